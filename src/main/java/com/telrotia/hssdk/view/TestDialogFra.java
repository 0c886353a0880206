/*
 * Shows a small floating dialog window holding a draggable button, placed over the activity
 * without dimming it or taking focus. The window is captured in onActivityCreated, configured in
 * onStart, and handed to the DragFloatActionButton with its layout params so that dragging can
 * move the window. A static field holds the instance registered by show for getInstance and is
 * cleared in onDismiss. The static testX and testY give the start position, and 0 means use the
 * default spot.
 */
package com.telrotia.hssdk.view;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.telrotia.hssdk.blankj.ConvertUtils;
import com.telrotia.hssdk.blankj.LogUtils;
import com.telrotia.hssdk.blankj.ScreenUtils;
import com.telrotia.hssdk.util.ResourceUtil;

public class TestDialogFra extends MyDiagFragment {
    DragFloatActionButton dragFloatActionButton;
    private Window window;
    private android.view.WindowManager.LayoutParams windowParams;
    /**
     * Set in show only when empty and reset to null in onDismiss, so getInstance returns null
     * after a dismiss.
     */
    private static TestDialogFra testDialogFra;
    public static int testX;
    public static int testY;

    public static TestDialogFra getInstance() {
        return testDialogFra;
    }

    public TestDialogFra() {
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {

        android.view.View view = inflater.inflate(ResourceUtil.getLayoutId(getActivity().getApplicationContext(), "dialog_test"), container, false);
        dragFloatActionButton = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "drag"));
        // window and windowParams are still null here for a new fragment, because
        // onActivityCreated runs after this method. onStart passes both again once they exist.
        dragFloatActionButton.setWindow(window);
        dragFloatActionButton.setWindowParams(windowParams);
        dragFloatActionButton.setShouldInHalf(true);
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
        // The default x is the screen width minus 44dp: on a 1080px-wide screen at density 3 that
        // is 1080 - 132 = 948. The default y is -50 px.
        windowParams.x = testX == 0 ? ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(44) : testX;
        windowParams.y = testY == 0 ? -50 : testY;
        windowParams.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE and NOT_TOUCH_MODAL let key input and touches outside this small window
        // reach the activity underneath.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        window.setAttributes(windowParams);
        if (dragFloatActionButton != null) {
            dragFloatActionButton.setShouldInHalf(true);
            dragFloatActionButton.setWindowParams(windowParams);
            dragFloatActionButton.setWindow(window);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The window is fetched and the no-title feature requested before super, because
        // super.onActivityCreated sets the dialog's content, and requestFeature must come first.
        window = getDialog().getWindow();

        window.requestFeature(Window.FEATURE_NO_TITLE);

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        LogUtils.e("testDialogFra--3" + (testDialogFra == null));
        if (testDialogFra == null)
            testDialogFra = this;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clears the static reference on every dismiss, so the next show registers its own
        // instance.
        testDialogFra = null;

    }
}
