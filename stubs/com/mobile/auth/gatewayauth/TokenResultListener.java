// Stand-in for Aliyun one-key login (com.mobile.auth.gatewayauth), not served here: only the members this app calls.
package com.mobile.auth.gatewayauth;

/** Receives the result of a token request as the SDK's JSON text. */
public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
