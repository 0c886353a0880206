package com.telrotia.hssdk.blankj;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限：已授权直接回调，否则由透明的 PermissionActivity 请求
 */
public final class PermissionUtils {

    /** The request waiting for PermissionActivity's result. */
    private static PermissionUtils sRequest;

    private final String[] permissions;
    private SimpleCallback callback;

    private PermissionUtils(String[] permissions) {
        this.permissions = permissions;
    }

    public static boolean isGranted(String... permissions) {
        Context app = Utils.getApp();
        for (String permission : permissions) {
            if (app.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Permissions or the groups STORAGE and PHONE. */
    public static PermissionUtils permission(String... permissions) {
        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            if (Manifest.permission_group.STORAGE.equals(permission)) {
                list.addAll(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE));
            } else if (Manifest.permission_group.PHONE.equals(permission)) {
                list.add(Manifest.permission.READ_PHONE_STATE);
            } else {
                list.add(permission);
            }
        }
        return new PermissionUtils(list.toArray(new String[0]));
    }

    public PermissionUtils callback(SimpleCallback callback) {
        this.callback = callback;
        return this;
    }

    /** Calls onGranted at once when all are granted, else asks the user. */
    public void request() {
        if (isGranted(permissions)) {
            callback.onGranted();
            return;
        }
        sRequest = this;
        Context app = Utils.getApp();
        app.startActivity(new Intent(app, PermissionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private void deliver() {
        if (isGranted(permissions)) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }

    public interface SimpleCallback {
        void onGranted();

        void onDenied();
    }

    /** Transparent Activity that shows the system request and reports the answer. */
    public static class PermissionActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (sRequest == null) {
                finish();
            } else if (savedInstanceState == null) {
                requestPermissions(sRequest.permissions, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            PermissionUtils request = sRequest;
            sRequest = null;
            finish();
            if (request != null) {
                request.deliver();
            }
        }
    }
}
