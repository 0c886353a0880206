/*
 * Finds the cache directory that update packages go to and judges whether a download has finished;
 * an instance bound to a context and file path launches the system package installer on that file.
 */
package com.telrotia.hssdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;

import com.telrotia.hssdk.notproguard.HSSDK;

import java.io.File;

/**
 * 更新包的下载目录、下载完成判断与安装
 */
public class InstallUtil {
    private Context context;
    private String path;

    public InstallUtil(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    /**
     * 更新包所在目录：外部缓存目录，没有时用内部缓存目录
     */
    public static String getMyCacheDir() {
        File dir = HSSDK.getContext().getExternalCacheDir();
        return (dir != null ? dir : HSSDK.getContext().getCacheDir()).getPath();
    }

    /**
     * FileDownloader 先写 path.temp，完成后才改名为 path，所以 path 存在（且非空）即已下载完成
     */
    public static boolean ifDownloadComplete(String path) {
        File file = new File(path);
        // A missing path, a directory or a zero-length file all count as not downloaded.
        return file.isFile() && file.length() > 0;
    }

    public void install() {
        // 不用 FileProvider，放开 file:// Uri 的检查
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // NEW_TASK is required when the context is not an Activity, as with the VersionControl
        // service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
