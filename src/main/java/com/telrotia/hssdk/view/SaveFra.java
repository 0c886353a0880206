/*
 * Shows a dialog with a username and password passed in as arguments, then captures the rendered
 * dialog as a bitmap and stores it in the gallery. The static show puts both strings into the
 * argument bundle and adds the fragment with a commit that tolerates state loss. onCreateView
 * binds the views by resource name, and onViewCreated fills in the text and captures the image
 * once layout is done. If read-storage permission is already granted, the image is saved at once
 * and the button only closes the dialog. Otherwise the button requests the storage group and saves
 * the same bitmap when access is granted.
 */
package com.telrotia.hssdk.view;

import android.Manifest;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.telrotia.hssdk.blankj.ImageUtils;
import com.telrotia.hssdk.blankj.PermissionUtils;
import com.telrotia.hssdk.notproguard.HSSDK;
import com.telrotia.hssdk.util.CommonUtils;
import com.telrotia.hssdk.util.ResourceUtil;

public class SaveFra extends MyDiagFragment {

    private TextView username;
    private TextView passowrd;
    private TextView to_login;
    private Button ok;
    private View view;

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        // requestFeature only works before the window's content is set, and a dialog fragment sets
        // it after this view is returned. The null checks skip the call when the fragment has no
        // dialog window.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        // Layout and ids are looked up by name through ResourceUtil, so "login_tip", "username",
        // "password", "ok" and "to_login" must exist in the host's resources.
        view = inflater.inflate(ResourceUtil.getLayoutId(getActivity().getApplicationContext(), "login_tip"), container, false);
        username = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "username"));
        passowrd = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "password"));
        ok = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "ok"));
        to_login = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "to_login"));

        return view;
    }

    /**
     * The credentials travel in the arguments bundle, which survives fragment recreation.
     * onViewCreated reads them back under the same keys and falls back to empty strings when a key
     * is absent.
     */
    public static void show(FragmentManager manager, String userName, String password) {
        SaveFra mMyDialogFragment = new SaveFra();
        Bundle bundle = new Bundle();
        bundle.putString("username", userName);
        bundle.putString("password", password);
        mMyDialogFragment.setArguments(bundle);
        mMyDialogFragment.show(manager, "saveFra");
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, where the plain DialogFragment.show would throw; the trade-off is that this add
        // can be lost on restore.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        username.setText(getArguments().getString("username", ""));
        passowrd.setText(getArguments().getString("password", ""));
        // The capture is posted so it runs after the view has been measured and laid out with the
        // credential text already set.
        view.post(new Runnable() {
            @Override
            public void run() {
                // The bitmap is taken once and reused by both branches. A save after a later grant
                // therefore records the dialog as it looked before the label and button text
                // change below.
                final Bitmap bitmap = ImageUtils.view2Bitmap(view);
                boolean granted = PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE);
                if (granted) {
                    saveImg(bitmap);
                    // With permission already present, the save has happened by the time this
                    // label is set, and the button is left only to close the dialog.
                    to_login.setText("账号密码已经截图保存至您的相册");
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismiss();
                        }
                    });
                } else {
                    // Without permission nothing is saved yet. The label and button are relabelled
                    // to offer saving, and the save runs only from the onGranted callback.
                    to_login.setText("账号密码将保存至您的相册");
                    ok.setText("保存到相册");
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PermissionUtils.permission(Manifest.permission_group.STORAGE)
                                    .callback(new PermissionUtils.SimpleCallback() {
                                        @Override
                                        public void onGranted() {
                                            saveImg(bitmap);

                                            CommonUtils.showToast("保存成功");
                                        }

                                        @Override
                                        public void onDenied() {
                                            CommonUtils.showToast("请同意权限以保存图片");
                                        }
                                    })
                                    .request();


                        }
                    });
                }

            }
        });
    }

    /**
     * Every save goes through the game activity held by HSSDK, whichever activity hosts this
     * dialog.
     */
    private void saveImg(Bitmap bitmap) {
        CommonUtils.saveBmp2Gallery(HSSDK.getGameActivity(), bitmap, "122");
    }
}
