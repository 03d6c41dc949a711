// Stand-in for Aliyun one-key login (com.mobile.auth.gatewayauth), not served here: only the members this app calls.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One-key login is not available here (no carrier gateway): this helper holds the page
 * configuration the app gives it, never opens a login page, and answers every token request with
 * a failure through the token listener, on the main thread.
 */
public class PhoneNumberAuthHelper {
    private final Map<String, AuthRegisterViewConfig> registeredViews = new LinkedHashMap<>();
    private AuthUIConfig uiConfig;
    private TokenResultListener listener;

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        PhoneNumberAuthHelper helper = new PhoneNumberAuthHelper();
        helper.listener = listener;
        return helper;
    }

    public void getLoginToken(Context context, int timeout) {
        TokenResultListener l = listener;
        if (l != null) new Handler(Looper.getMainLooper()).post(() -> l.onTokenFailed("{\"msg\":\"本机号码一键登录不可用\"}"));
    }

    public void removeAuthRegisterXmlConfig() {
        // No XML views can be registered with this stand-in, so there is nothing to remove.
    }

    public void removeAuthRegisterViewConfig() {
        registeredViews.clear();
    }

    public void addAuthRegistViewConfig(String viewId, AuthRegisterViewConfig config) {
        registeredViews.put(viewId, config);
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config;
    }

    public void quitLoginPage() {
        // No login page is ever shown.
    }
}
