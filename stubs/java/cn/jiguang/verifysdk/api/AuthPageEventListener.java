// Stand-in for the JVerification SDK (one-key login): events of the authorization page.
package cn.jiguang.verifysdk.api;

public interface AuthPageEventListener {
    void onEvent(int cmd, String msg);
}
