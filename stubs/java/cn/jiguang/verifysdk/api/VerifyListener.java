// Stand-in for the JVerification SDK (one-key login): callback of JVerificationInterface.loginAuth.
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    /** code 6000: content is the login token; 6002: the user closed the page; others: failure. */
    void onResult(int code, String content, String operator);
}
