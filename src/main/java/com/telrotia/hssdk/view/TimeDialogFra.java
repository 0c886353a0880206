/*
 * Shows a floating, draggable image button with an optional countdown label; the image comes from
 * one argument and a target url from another. The static show dismisses any current instance
 * before creating a new one, so the static field tracks at most one, and noShow dismisses it from
 * anywhere. The window is taken in onActivityCreated, configured in onStart as an overlay that
 * neither dims nor takes focus, and passed to the DragFloatActionButton so that dragging moves it.
 * When the time argument is positive, a TimeCounter updates the label each second and hides it at
 * the end. dismiss cancels the counter and clears the static reference.
 */
package com.telrotia.hssdk.view;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telrotia.hssdk.blankj.ConvertUtils;
import com.telrotia.hssdk.blankj.ScreenUtils;
import com.telrotia.hssdk.util.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeDialogFra extends MyDiagFragment {
    private Window window;
    private android.view.WindowManager.LayoutParams windowParams;
    private static TimeDialogFra timeDialogFra;
    public static int timeX;
    public static int timeY;
    private DragFloatActionButton dragFloatActionButton;
    private TimeCounter timeCounter;

    public static TimeDialogFra getInstance() {
        return timeDialogFra;
    }

    public TimeDialogFra() {
    }

    /**
     * time is in seconds. Any instance already showing is dismissed first, so calling this again
     * replaces the dialog instead of stacking a second one.
     */
    public static void show(FragmentManager manager, String img, String url, int time) {
        if (timeDialogFra != null) {
            timeDialogFra.dismiss();
            timeDialogFra = null;
        }
        timeDialogFra = new TimeDialogFra();
        Bundle bundle = new Bundle();
        bundle.putString("img", img);
        bundle.putString("url", url);
        bundle.putInt("time", time);
        timeDialogFra.setArguments(bundle);
        timeDialogFra.show(manager, "tim");
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {

        android.view.View view = inflater.inflate(ResourceUtil.getLayoutId(getActivity().getApplicationContext(), "dialog_test"), container, false);
        dragFloatActionButton = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "drag"));
        // window and windowParams are still null for a new fragment, because onActivityCreated
        // runs after this method. onStart sets them on the button again once they exist.
        dragFloatActionButton.setWindow(window);

        dragFloatActionButton.setWindowParams(windowParams);
        dragFloatActionButton.setType(3);
        dragFloatActionButton.setUrl(getArguments().getString("url"), 1);
        // Glide is bound to this fragment, so the image load follows the fragment's lifecycle.
        Glide.with(TimeDialogFra.this)
                .load(getArguments().getString("img"))
                .into(dragFloatActionButton);
        TextView timeTextView = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "time"));
        // A missing or non-positive time means no countdown, and the label keeps its layout
        // visibility. For example, 90 gives a 90000 ms timer that ticks every 1000 ms.
        int time = getArguments().getInt("time", 0);
        if (time > 0) {
            timeTextView.setVisibility(View.VISIBLE);
            timeCounter = new TimeCounter(time * 1000, 1000, timeTextView);
            timeCounter.start();
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(false);
    }


    @Override
    public void onStart() {
        super.onStart();
        windowParams = window.getAttributes();
        windowParams.dimAmount = 0f;
        windowParams.width = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        // With no stored position, x is the full screen width and y is 80dp upward; at density 2
        // that is -160 px.
        windowParams.x = timeX == 0 ? ScreenUtils.getScreenWidth() : timeX;
        windowParams.y = timeY == 0 ? -ConvertUtils.dp2px(80) : timeY;
        windowParams.format = PixelFormat.RGBA_8888;
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        window.setAttributes(windowParams);
        if (dragFloatActionButton != null) {
            dragFloatActionButton.setWindowParams(windowParams);
            dragFloatActionButton.setWindow(window);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        window = getDialog().getWindow();

        window.requestFeature(Window.FEATURE_NO_TITLE);

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // Allows dismissal after state has been saved. Clearing the static field lets show and
        // noShow see that nothing is showing, and cancelling the timer stops its writes to the
        // label.
        dismissAllowingStateLoss();
        timeDialogFra = null;
        if (timeCounter != null) {
            timeCounter.cancel();
        }
    }

    public static void noShow() {
        if (timeDialogFra != null) {
            timeDialogFra.dismiss();
        }
    }

    /**
     * A static nested class holds only the TextView, not a reference to the fragment.
     */
    private static class TimeCounter extends CountDownTimer {

        private TextView textView;

        public TimeCounter(long millisInFuture, long countDownInterval, TextView textView) {
            super(millisInFuture, countDownInterval);
            this.textView = textView;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Hours come from integer division, and minutes and seconds from formatting the
            // remaining millis in UTC. For 3725000 ms, h = 3725000 / 1000 / 60 / 60 = 1 and the
            // format gives "02:05", so the label shows "1:02:05".
            int h = (int) millisUntilFinished / 1000 / 60 / 60;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");
            // remaining time is a duration, so format it without the device's zone offset
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String rs = simpleDateFormat.format(new Date(millisUntilFinished));
            // Hours are not zero-padded, so 59 seconds left shows "0:00:59".
            textView.setText(h + ":" + rs);
        }

        @Override
        public void onFinish() {
            // When the countdown ends only the label is hidden; the floating button stays until
            // dismissed.
            textView.setVisibility(View.GONE);
        }
    }
}
