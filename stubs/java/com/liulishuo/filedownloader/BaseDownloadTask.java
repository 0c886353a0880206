/*
 * Downloads the url into path + ".temp" from the first byte on each start and renames it to the
 * path when done. FileDownloader resumes a partial temp file, but this one never does, so
 * connected always reports isContinue false and soFar 0.
 */
package com.liulishuo.filedownloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for FileDownloader's BaseDownloadTask (com.liulishuo.filedownloader), a small
 * replacement: downloads the url on OkHttp's worker thread into "path.temp", renames it to the path
 * when done, and reports to the listener on the main thread (progress at most every 64 KB).
 */
public class BaseDownloadTask {
    private static final int PROGRESS_STEP = 64 * 1024;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** Paths being downloaded now; touched on the main thread only. */
    private static final Set<String> RUNNING = new HashSet<>();

    private final OkHttpClient client;
    private final String url;
    private String path;
    private FileDownloadListener listener;

    BaseDownloadTask(OkHttpClient client, String url) {
        this.client = client;
        this.url = url;
    }

    public BaseDownloadTask setPath(String path) {
        this.path = path;
        return this;
    }

    public BaseDownloadTask setListener(FileDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Returns nothing and treats a second start for the same path as a duplicate, whatever its
     * url. FileDownloader's start returns the task id and matches tasks by an id built from url
     * and path.
     */
    public void start() {
        if (!RUNNING.add(path)) {
            listener.warn(this);
            return;
        }
        listener.pending(this, 0, 0);
        final File target = new File(path);
        final File temp = new File(path + ".temp");
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    final int total = (int) response.body().contentLength();
                    final String etag = response.header("ETag");
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.connected(BaseDownloadTask.this, etag, false, 0, total);
                        }
                    });
                    File dir = target.getParentFile();
                    if (dir != null) {
                        dir.mkdirs();
                    }
                    int soFar = 0;
                    int reported = 0;
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(temp);
                    try {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            soFar += read;
                            if (soFar - reported >= PROGRESS_STEP) {
                                reported = soFar;
                                postProgress(soFar, total);
                            }
                        }
                    } finally {
                        out.close();
                    }
                    if (reported != soFar) {
                        postProgress(soFar, total);
                    }
                    if (!temp.renameTo(target)) {
                        throw new IOException("cannot rename " + temp + " to " + target);
                    }
                    listener.blockComplete(BaseDownloadTask.this);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            RUNNING.remove(path);
                            listener.completed(BaseDownloadTask.this);
                        }
                    });
                } catch (IOException e) {
                    temp.delete();
                    fail(e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void postProgress(final int soFar, final int total) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.progress(BaseDownloadTask.this, soFar, total);
            }
        });
    }

    private void fail(final Throwable e) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                RUNNING.remove(path);
                listener.error(BaseDownloadTask.this, e);
            }
        });
    }
}
