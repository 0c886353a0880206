/*
 * A started, unbound Service: each start command takes the url extra, downloads it with
 * FileDownloader into the cache directory under the url's last path segment, then installs it
 * through InstallUtil and stops itself. On error it shows a toast and stops, and the intermediate
 * listener events do nothing.
 */
package com.telrotia.hssdk.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

/**
 * 后台下载更新包（启动参数 "url"），下载完成后安装并结束服务
 */
public class VersionControl extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; returning null means no client can bind.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing url stops the service at once.
        String url = intent == null ? null : intent.getStringExtra("url");
        if (url == null || url.isEmpty()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // 与 ShowDialogUpdate 相同的保存路径：缓存目录 + url 的文件名
        final String path = InstallUtil.getMyCacheDir() + "/" + url.substring(url.lastIndexOf('/') + 1);
        // e.g. a url ending in /game.apk is saved as the cache directory plus /game.apk, the same
        // file that ifDownloadComplete checks.
        FileDownloader.getImpl().create(url)
                .setPath(path)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // The service itself is the install context, which is why InstallUtil adds
                        // NEW_TASK.
                        new InstallUtil(VersionControl.this, path).install();
                        stopSelf();
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        CommonUtils.showToast("下载失败，请稍后重试");
                        stopSelf();
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                    }
                }).start();
        // NOT_STICKY: if the process dies mid-download, the system does not restart the service to
        // resume.
        return START_NOT_STICKY;
    }
}
