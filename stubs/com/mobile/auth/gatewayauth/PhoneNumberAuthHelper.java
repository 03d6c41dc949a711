// Stand-in for Aliyun one-key login (com.mobile.auth.gatewayauth), not served here: only the members this app calls.
package com.mobile.auth.gatewayauth;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One-key login is not available here: this helper holds the page configuration the app gives it,
 * but never opens a login page, so there is none to quit.
 */
public class PhoneNumberAuthHelper {
    private final Map<String, AuthRegisterViewConfig> registeredViews = new LinkedHashMap<>();
    private AuthUIConfig uiConfig;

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
