/*
 * Hosts a draggable floating image as a non-cancelable, undimmed dialog fragment whose current
 * instance is kept in a static field. show replaces any existing instance and passes two image
 * strings as arguments. The dialog window is captured in onActivityCreated, configured in onStart,
 * and handed with its params to the DragFloatActionButton. dismiss and noShow close the dialog
 * while tolerating saved state, and clear the static reference.
 */
package com.telrotia.hssdk.view;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.telrotia.hssdk.blankj.ConvertUtils;
import com.telrotia.hssdk.blankj.ScreenUtils;
import com.telrotia.hssdk.util.ResourceUtil;

public class ActivityFloat extends MyDiagFragment {
    /**
     * The shared instance: show replaces it, dismiss sets it to null, and getInstance exposes it.
     */
    private static ActivityFloat activityFloat;
    private Window window;
    private WindowManager.LayoutParams windowParams;
    private DragFloatActionButton dragFloatActionButton;

    public static ActivityFloat getInstance() {
        return activityFloat;
    }

    /**
     * A coordinate of 0 makes onStart use a default position on that axis. These fields are public
     * and static, so their values outlive any single instance.
     */
    public static int activityX = 0;
    public static int activityY = 0;

    public static void show(FragmentManager fragmentManager, String img, String showImg) {
        if (ActivityFloat.activityFloat != null) {
            ActivityFloat.activityFloat.dismiss();
            ActivityFloat.activityFloat = null;
        }
        ActivityFloat.activityFloat = new ActivityFloat();
        Bundle bundle = new Bundle();
        bundle.putString("img", img);
        bundle.putString("showImg", showImg);
        ActivityFloat.activityFloat.setArguments(bundle);
        ActivityFloat.activityFloat.show(fragmentManager, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(getActivity().getApplicationContext(), "dialog_test"), container, false);
        dragFloatActionButton = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "drag"));
        // window and windowParams are assigned later in the lifecycle, in onActivityCreated and
        // onStart, so on first creation they are still null here. onStart hands the real ones over
        // again.
        dragFloatActionButton.setWindow(window);
        dragFloatActionButton.setWindowParams(windowParams);
        dragFloatActionButton.setType(2);
        dragFloatActionButton.setImg(getArguments().getString("showImg"));
        // Glide loads the "img" string into the button itself and ties the request to this
        // fragment's lifecycle.
        Glide.with(this)
                .load(getArguments().getString("img"))
                .into(dragFloatActionButton);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches won't close the dialog; it closes through dismiss.
        setCancelable(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        windowParams = window.getAttributes();
        // No dim behind the dialog, wrap-content size, then position. For example, with activityX
        // at 0 on a 1080 px wide screen at density 3, x = 1080 − 300 = 780, and y = 60 dp = 180
        // px.
        windowParams.dimAmount = 0f;
        windowParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        windowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        windowParams.x = activityX == 0 ? ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(100) : activityX;
        windowParams.y = activityY == 0 ? ConvertUtils.dp2px(60) : activityY;
        windowParams.format = PixelFormat.RGBA_8888;
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE //不拦截事件，可以同时操作主页面
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL //不阻碍后面提示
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
        // Must run before super.onActivityCreated, which sets the dialog's content view.
        // requestFeature throws if called after content is added.
        window = getDialog().getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        // Replaces the standard show so the transaction uses commitAllowingStateLoss. This avoids
        // the IllegalStateException that commit throws once the host's state is saved.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // Also clears the static reference, so getInstance returns null afterwards and the next
        // show builds a fresh instance.
        this.dismissAllowingStateLoss();
        if (ActivityFloat.activityFloat != null) {
            ActivityFloat.activityFloat = null;
        }
    }

    public static void noShow() {
        if (ActivityFloat.activityFloat != null) {
            ActivityFloat.activityFloat.dismiss();
        }
    }
}
