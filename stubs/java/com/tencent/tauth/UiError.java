// Stand-in for the Tencent QQ SDK (com.tencent.tauth.UiError): a failed QQ call; the project reads
// none of its details.
package com.tencent.tauth;

public class UiError {
}
