// Stand-in for the Tencent GDT action SDK (com.qq.gdt.action.ActionUtils): register and login
// actions, recorded in GDTAction.events.
package com.qq.gdt.action;

public class ActionUtils {

    public static void onRegister(String method, boolean isSuccess) {
        GDTAction.record("onRegister " + method + " " + isSuccess);
    }

    public static void onLogin(String method, boolean isSuccess) {
        GDTAction.record("onLogin " + method + " " + isSuccess);
    }
}
