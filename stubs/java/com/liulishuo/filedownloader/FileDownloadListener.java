package com.liulishuo.filedownloader;

/**
 * Stand-in for FileDownloader's FileDownloadListener (com.liulishuo.filedownloader), a small
 * replacement. All methods run on the main thread except blockComplete, which runs on the download
 * thread just before completed. The byte counts are -1 for a total the server does not send.
 */
public abstract class FileDownloadListener {

    protected abstract void pending(BaseDownloadTask task, int soFarBytes, int totalBytes);

    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
    }

    protected abstract void progress(BaseDownloadTask task, int soFarBytes, int totalBytes);

    protected void blockComplete(BaseDownloadTask task) {
    }

    protected abstract void completed(BaseDownloadTask task);

    /** This replacement cannot pause a task, so it never calls this. */
    protected abstract void paused(BaseDownloadTask task, int soFarBytes, int totalBytes);

    protected abstract void error(BaseDownloadTask task, Throwable e);

    /** Called instead of starting when a task for the same path is still running. */
    protected abstract void warn(BaseDownloadTask task);

    /** This replacement does not retry, so it never calls this. */
    protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
    }
}
