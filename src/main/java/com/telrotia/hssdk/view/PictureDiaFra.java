/*
 * Shows one image, given as a string that Glide loads, in a full-screen dialog that closes when
 * the image is tapped. show() packs the image and an animation switch into the arguments.
 * onActivityCreated stores the dialog window and drops its title bar, and onCreateView builds the
 * view and starts the load. onStart, which runs after onActivityCreated, then makes the stored
 * window fill the screen. When the switch is non-zero the image grows in from the center on open
 * and shrinks back before the dialog closes; when it is zero the dialog closes at once.
 */
package com.telrotia.hssdk.view;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.bumptech.glide.Glide;
import com.telrotia.hssdk.notproguard.HSSDK;
import com.telrotia.hssdk.util.ResourceUtil;

public class PictureDiaFra extends MyDiagFragment{

    /**
     * Set in onActivityCreated and read in onStart; onStart relies on that order, since the field
     * is null before it.
     */
    private Window window;
    /**
     * Holds whichever scale animation was started last, either the opening grow or the closing
     * shrink.
     */
    ScaleAnimation scaleAnimation;

    /**
     * 展现图片dialog
     * @param fragmentManager
     * @param img
     */
    public static void show(FragmentManager fragmentManager,String img,int isAnim){
        // Any non-zero isAnim turns on both the opening and the closing animation; the empty tag
        // is passed as is.
        PictureDiaFra pictureDiaFra = new PictureDiaFra();
        Bundle b = new Bundle();

        b.putString("img",img);
        b.putInt("isAnim",isAnim);
        pictureDiaFra.setArguments(b);
        pictureDiaFra.show(fragmentManager,"");
    }

    @Override
    public void onStart() {
        super.onStart();
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Assigning flags replaces every flag the window had with these four; FLAG_NOT_FOCUSABLE
        // keeps key input going to the window underneath.
        params.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        window.setAttributes(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(ResourceUtil.getLayoutId(getActivity().getApplicationContext(), "fra_picture"), container, false);
        final PhotoView  photoView = (PhotoView) rootView.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(),"img"));
        // The window transition style is set whether or not isAnim is set; the scale animation
        // below is added on top of it, on the root view.
        getDialog().getWindow().setWindowAnimations(ResourceUtil.getStyleId(HSSDK.getContext(), "animate_dialog_scale_center"));
        final int isAnim = getArguments().getInt("isAnim",0);
        if(isAnim!=0){
            // Scales both axes from 0 to 1 around the view's center (pivot 0.5, 0.5 of its own
            // size) over 500 ms.
            scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(500);
            rootView.startAnimation(scaleAnimation);
        }
        Glide.with(this).load(getArguments().getString("img")).into(photoView);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isAnim!=0){
                    scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(500);
                    rootView.startAnimation(scaleAnimation);

                    // Sleeps the same 500 ms as the shrink animation, so dismiss runs only after
                    // the image has shrunk away; it runs on the main thread, and not once the
                    // dialog is gone.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            rootView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded()) dismissAllowingStateLoss();
                                }
                            });
                        }
                    }).start();
                }else {
                    // Without animation the dialog is dismissed straight away, with no delay.
                    dismiss();
                }
            }
        });
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        window = getDialog().getWindow();
        // requestFeature must come before the dialog's content is set, which the super call does,
        // so it runs first.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
    }
}
