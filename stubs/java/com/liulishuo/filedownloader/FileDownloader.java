package com.liulishuo.filedownloader;

import android.app.Application;

import okhttp3.OkHttpClient;

/**
 * Stand-in for FileDownloader (com.liulishuo.filedownloader), a small replacement: tasks created
 * here download a url to a file over one shared OkHttp client.
 */
public class FileDownloader {
    private static FileDownloader impl;

    final OkHttpClient client = new OkHttpClient();

    private FileDownloader() {
    }

    /** Called from Application.onCreate before any task is created. */
    public static void setupOnApplicationOnCreate(Application application) {
        if (impl == null) {
            impl = new FileDownloader();
        }
    }

    public static FileDownloader getImpl() {
        return impl;
    }

    public BaseDownloadTask create(String url) {
        return new BaseDownloadTask(client, url);
    }
}
