/*
 * Shows a floating image dialog that takes its size and place from fragment arguments, with an
 * optional on-screen countdown that closes it. show() reads the size from arguments and the
 * position from HSSDK.dialogMap before the dialog exists. onActivityCreated captures the dialog
 * window, onCreateView builds the image button and starts the timer, and onStart applies size,
 * offset and flags to the window and hands them to the button. The instance last shown is kept in
 * a static field so noShow() can close it, and both dismiss() and onDestroyView() cancel the
 * timer.
 */
package com.telrotia.hssdk.view;

import android.app.FragmentManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telrotia.hssdk.blankj.ConvertUtils;
import com.telrotia.hssdk.blankj.ScreenUtils;
import com.telrotia.hssdk.notproguard.HSSDK;
import com.telrotia.hssdk.notproguard.HSUtil;
import com.telrotia.hssdk.util.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeDialogFraRepNew extends MyDiagFragment {
    /**
     * Window height in dp, parsed in show() and never below 60; the button inside is 18 dp
     * smaller.
     */
    int height;
    String tempHeight;
    String tempWidth;
    int width;
    private Window window;
    private WindowManager.LayoutParams windowParams;
    /**
     * Position as a percentage of the screen, read from HSSDK.dialogMap in show(); stays 0 when
     * the activity id has no entry there.
     */
    private int left;
    private int top;
    private DragFloatActionButton dragFloatActionButton;
    /**
     * Set by show() and cleared by dismiss(), so noShow() only acts on a float that has not been
     * dismissed yet.
     */
    private static TimeDialogFraRepNew timeDialogFra;

    private TimeCounter timeCounter;
    public static int timeX;
    public static int timeY;
    private String id = "0";

    /**
     * Closes the float shown last. Does nothing when no dialog is being tracked.
     */
    public static void noShow() {
        Log.e("111111111", "noShow");
        if (timeDialogFra != null) {
            timeDialogFra.dismiss();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("dragFloatActionButton", "onCreateView");

        View root = inflater.inflate(ResourceUtil.getLayoutId(getActivity().getApplicationContext(), "dialog_test_more"), container, false);

        dragFloatActionButton = root.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "drag_more"));
        // onStart passes the window and its updated params again, after onActivityCreated has set
        // the window.
        dragFloatActionButton.setWindow(window);
        dragFloatActionButton.setWindowParams(windowParams);
        ViewGroup.LayoutParams layoutParams = dragFloatActionButton.getLayoutParams();
        // Inset 18 dp from the window size applied in onStart; with the 60 dp minimum the button
        // is at least 42 dp.
        layoutParams.height = HSUtil.dp2px(HSSDK.getContext(), height - 18);
        layoutParams.width = HSUtil.dp2px(HSSDK.getContext(), width - 18);
        dragFloatActionButton.setLayoutParams(layoutParams);


        dragFloatActionButton.setType(3);
        dragFloatActionButton.setUrl(getArguments().getString("url"), getArguments().getInt("type"));
        dragFloatActionButton.setActivityID(getArguments().getString("activity_id"));
        // Defaults to 1, which shows the countdown text; 0 hides it on every tick.
        int isShowCountdown = getArguments().getInt("is_show_countdown", 1);

        Glide.with(this).load(getArguments().getString("img")).into(dragFloatActionButton);
        TextView time = root.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "time"));
        // Countdown length in seconds; 0 or a missing value starts no timer and leaves the text
        // view as the layout defines it.
        Long timeSeconds = (long) getArguments().getInt("time", 0);

        if (timeSeconds > 0) {
            time.setVisibility(View.VISIBLE);
            // Tick interval is 1 ms; for example a time of 90 gives a 90000 ms countdown.
            timeCounter = new TimeCounter(timeSeconds * 1000, 1, time, isShowCountdown);
            timeCounter.start();
        }

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back and outside touches cannot close the float; it ends only through dismiss(),
        // noShow() or the timer.
        setCancelable(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("dragFloatActionButton", "onStart");
        windowParams = window.getAttributes();
        // No dimming, so the activity behind the float keeps its normal look.
        windowParams.dimAmount = 0.0f;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Replaces the MATCH_PARENT values just set with the dp size converted to pixels.
        windowParams.height = HSUtil.dp2px(HSSDK.getContext(), height);
        windowParams.width = HSUtil.dp2px(HSSDK.getContext(), width);

        Log.e("windowParams.x_1", ScreenUtils.getScreenWidth() + "-" + ScreenUtils.getScreenHeight());
        Log.e("windowParams.x_2", ConvertUtils.dp2px(ScreenUtils.getScreenWidth()) + "-" + ConvertUtils.dp2px(ScreenUtils.getScreenHeight()));
        Log.e("windowParams.x_3", ConvertUtils.dp2px(left) + "+++" + ConvertUtils.dp2px(top));

        // 位置按屏幕百分比换算，相对屏幕中心
        int wtw = ScreenUtils.getScreenWidth() * left / 100 - ScreenUtils.getScreenWidth() / 2;
        // Example: a screen 1920 px high with top 25 gives 480 - 960 = -480, while top 50 gives 0,
        // the centre; integer division truncates.
        int hth = ScreenUtils.getScreenHeight() * top / 100 - ScreenUtils.getScreenHeight() / 2;

        Log.e("windowParams.x_3", wtw + "+++" + hth);
        windowParams.x = wtw;
        windowParams.y = hth;
        windowParams.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal: key input stays with the activity and touches outside
        // the float pass through to it.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        window.setAttributes(windowParams);
        if (dragFloatActionButton != null) {
            Log.e("dragFloatActionButton", windowParams.width + "--" + windowParams.height);
            dragFloatActionButton.setWindowParams(windowParams);
            dragFloatActionButton.setWindow(window);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (getDialog() != null) {
            // 去掉标题栏
            window = getDialog().getWindow();
            // requestFeature must run before the dialog's content is set, which
            // super.onActivityCreated does, so it comes first.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        tempWidth = getArguments().getString("width");
        tempHeight = getArguments().getString("height");
        // Keeps the part before the decimal point, so "120.5" gives 120; a missing argument or
        // non-numeric text throws here.
        width = Integer.parseInt(tempWidth.split("\\.")[0]);
        height = Integer.parseInt(tempHeight.split("\\.")[0]);
        id = getArguments().getString("activity_id");

        // Any size of 60 dp or less is raised to 60.
        if (width <= 60) {
            width = 60;
        }
        if (height <= 60) {
            height = 60;
        }
        if (HSSDK.dialogMap.containsKey(id)) {
            top = Integer.parseInt(HSSDK.dialogMap.get(id).getPosition_top().split("\\.")[0]);
            left = Integer.parseInt(HSSDK.dialogMap.get(id).getPosition_left().split("\\.")[0]);

        }

        Log.e("dragFloat_top", "show" + top);
        Log.e("dragFloat_left", "show" + left);

        // Recorded before super.show so noShow() can reach the float from the moment it is shown.
        timeDialogFra = this;
        super.show(manager, tag);
    }

    @Override
    public void dismiss() {
        Log.e("TIme...", "dismiss");
        // Allows state loss so that a timer finishing after the activity saved its state does not
        // throw.
        dismissAllowingStateLoss();
        timeDialogFra = null;
        // Cancelling stops onFinish from dismissing it again later.
        if (timeCounter != null) {
            timeCounter.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The countdown belongs to this view: when the activity goes without dismiss(), it stops
        // too, and cannot dismiss a fragment that is gone.
        if (timeCounter != null) {
            timeCounter.cancel();
        }
    }

    /**
     * 倒计时类
     */
    private class TimeCounter extends CountDownTimer {
        private TextView textView;
        private int isShowText;

        /**
         * @param millisInFuture    总时间
         * @param countDownInterval 间隔时间
         * @param textView          显示时间的控件
         */
        public TimeCounter(long millisInFuture, long countDownInterval, TextView textView, int showText) {
            super(millisInFuture, countDownInterval);
            this.textView = textView;
            this.isShowText = showText;

        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Whole hours; the mm:ss part supplies the rest, so 3725000 ms shows as 1:02:05.
            Long time = millisUntilFinished / (60 * 60 * 1000);
            SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
            // UTC stops the formatter from adding a local time-zone offset, so minutes and seconds
            // come from the duration alone.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String str = sdf.format(new Date(millisUntilFinished));

            // With showText 0 the text is hidden on each tick instead of updated.
            if (isShowText == 0) {
                textView.setVisibility(View.GONE);

            } else {
                textView.setText(time + ":" + str);
            }

        }

        @Override
        public void onFinish() {

            textView.setVisibility(View.GONE);
            // Closes the float when the countdown ends; dismiss() also clears the reference
            // noShow() uses.
            TimeDialogFraRepNew.this.dismiss();
        }
    }

}
