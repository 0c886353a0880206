/*
 * Shows a non-cancelable update prompt that either downloads a new package or installs one already
 * downloaded. The download URL and the forced-update flag are read from SPUtils under Constant
 * keys. The target file is the URL's last path segment, placed in InstallUtil's cache directory.
 * The main button's label acts as its state: the install text makes a click install from the
 * cached path, and any other text starts a FileDownloader task. That task shows the percentage as
 * it runs and switches the label to install when it completes. The cancel button exits the process
 * when the update is forced and dismisses the dialog otherwise.
 */
package com.telrotia.hssdk.view;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.telrotia.hssdk.Constant;
import com.telrotia.hssdk.blankj.SPUtils;
import com.telrotia.hssdk.notproguard.HSSDK;
import com.telrotia.hssdk.util.CommonUtils;
import com.telrotia.hssdk.util.InstallUtil;
import com.telrotia.hssdk.util.ResourceUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

public class ShowDialogUpdate extends DialogFragment {
    private TextView showTitle;
    private TextView showMessage;
    private TextView showButton;
    private String titleStr;
    private String messageStr;
    private TextView download_rate_text;
    private InstallUtil mInstallUtil;
    private TextView showCancel;
    private ProgressButton progressButton;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the SDK's stored context rather than the inflater passed in. The no-title
        // feature is requested here because the dialog's content has not been set yet.
        View view = LayoutInflater.from(HSSDK.getContext()).inflate(ResourceUtil.getLayoutId(HSSDK.getContext(), "dia_update_layout"), container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        showTitle = view.findViewById(ResourceUtil.getId(HSSDK.getContext(), "show_title"));
        showMessage = view.findViewById(ResourceUtil.getId(HSSDK.getContext(), "show_message"));
        showButton = view.findViewById(ResourceUtil.getId(HSSDK.getContext(), "show_update"));
        showCancel = view.findViewById(ResourceUtil.getId(HSSDK.getContext(), "show_cancel"));
        progressButton = view.findViewById(ResourceUtil.getId(HSSDK.getContext(), "download_rate"));
        download_rate_text = view.findViewById(ResourceUtil.getId(HSSDK.getContext(), "download_rate_text"));
        download_rate_text.setVisibility(View.INVISIBLE);


        int isUpdate = SPUtils.getInstance().getInt(Constant.isUpdate);
        String url = SPUtils.getInstance().getString(Constant.APPDOWNLOADPATH);

        // A stored value of 1 makes the update mandatory by relabelling the cancel button to the
        // exit text ("退出").
        if (isUpdate == 1) {
            showCancel.setText("退出");
        } else {
            showCancel.setVisibility(View.VISIBLE);
        }
        showCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button text doubles as the mode flag, so this comparison must use exactly
                // the text set above. The exit path finishes the activity and then ends the
                // process with System.exit(0).
                if (showCancel.getText().equals("退出")) {
                    getActivity().finish();
                    System.exit(0);
                } else {
                    dismiss();
                }
            }
        });

        // For "a/b/game.apk" the split gives "game.apk". For "a/b/" the trailing empty piece is
        // dropped, giving "b". A URL with no slash leaves the name empty, so the path ends in a
        // bare slash.
        String fileName = "";
        if (url.contains("/")) {
            String[] str = url.split("/");
            fileName = str[str.length - 1];
        }
        final String tempPath = InstallUtil.getMyCacheDir() + "/" + fileName;
        progressButton.setVisibility(View.GONE);

        // If a finished file already sits at tempPath, the button starts in install mode and the
        // earlier download is reused instead of fetched again.
        if (InstallUtil.ifDownloadComplete(tempPath)) {
            showButton.setText("安装");
        }
        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check against the label works only because both this line and completed set
                // exactly the same install text ("安装").
                if (showButton.getText().equals("安装")) {
                    Log.e("path_install", tempPath);
                    // A new InstallUtil is built on each click from the host activity and the same
                    // cached path the download wrote to.
                    mInstallUtil = new InstallUtil(getActivity(), tempPath);
                    mInstallUtil.install();
                } else {
                    //下载

                    Log.e("path_download", tempPath);
                    // The progress label is visible only while a download runs; completed and
                    // error both hide it again.
                    download_rate_text.setVisibility(View.VISIBLE);
                    FileDownloader.getImpl().create(url)
                            .setPath(tempPath)
                            .setListener(new FileDownloadListener() {
                                @Override
                                protected void pending(BaseDownloadTask task, int i, int i1) {
                                    Log.d("pending:", i + "--" + i1);
                                }

                                @Override
                                protected void connected(BaseDownloadTask task, String s, boolean b, int i, int i1) {

                                }

                                @Override
                                protected void progress(BaseDownloadTask task, int i, int i1) {
                                    // Progress is bytes so far over total bytes, computed in
                                    // double: 512 of 2048 gives 100 * 0.25 = 25. Because the
                                    // division is in double, a zero total does not throw.
                                    int idown = (int) (100 * ((double) i / (double) i1));
                                    Log.e("正在下载：", idown + "%");
                                    download_rate_text.setText("下载：" + idown + "%");

                                }

                                @Override
                                protected void blockComplete(BaseDownloadTask task) {

                                }

                                @Override
                                protected void completed(BaseDownloadTask task) {
                                    // Relabelling to the install text makes the next click take
                                    // the install branch with the same tempPath.
                                    showButton.setText("安装");
                                    download_rate_text.setVisibility(View.INVISIBLE);

                                }

                                @Override
                                protected void paused(BaseDownloadTask task, int i, int i1) {

                                }

                                @Override
                                protected void error(BaseDownloadTask task, Throwable throwable) {
                                    // On failure the label keeps its download text, so the next
                                    // click starts the download again.
                                    CommonUtils.showToast("下载失败，请稍后重试");
                                    download_rate_text.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                protected void warn(BaseDownloadTask task) {

                                }

                                @Override
                                protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
                                }
                            }).start();

                }
            }
        });

        showTitle.setText(titleStr);
        showMessage.setText(messageStr);

        return view;
    }


    /**
     * Must be called before the view is created, because onCreateView copies these strings into
     * the views only once.
     */
    public void setMessage(String title, String message) {
        titleStr = title;
        messageStr = message;
    }

    /**
     * Adds the fragment with a commit that tolerates state loss, so showing it after the activity
     * has saved its state does not throw.
     */
    public void shows(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
