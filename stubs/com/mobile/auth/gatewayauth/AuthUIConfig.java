// Stand-in for Aliyun one-key login (com.mobile.auth.gatewayauth), not served here: only the members this app calls.
package com.mobile.auth.gatewayauth;

/**
 * Styling of the one-key login page. No such page can be shown here, so the builder takes the
 * settings and keeps none of them.
 */
public class AuthUIConfig {
    public static class Builder {
        public Builder setAppPrivacyOne(String name, String url) { return this; }
        public Builder setAppPrivacyTwo(String name, String url) { return this; }
        public Builder setAppPrivacyColor(int baseColor, int protocolColor) { return this; }
        public Builder setSwitchAccHidden(boolean hidden) { return this; }
        public Builder setLogBtnToastHidden(boolean hidden) { return this; }
        public Builder setStatusBarColor(int color) { return this; }
        public Builder setStatusBarUIFlag(int flag) { return this; }
        public Builder setLightColor(boolean light) { return this; }
        public Builder setNavColor(int color) { return this; }
        public Builder setNavText(String text) { return this; }
        public Builder setNavReturnImgPath(String path) { return this; }
        public Builder setWebNavTextSizeDp(int size) { return this; }
        public Builder setWebViewStatusBarColor(int color) { return this; }
        public Builder setWebNavColor(int color) { return this; }
        public Builder setAuthPageActIn(String enterAnim, String exitAnim) { return this; }
        public Builder setAuthPageActOut(String enterAnim, String exitAnim) { return this; }
        public Builder setVendorPrivacyPrefix(String prefix) { return this; }
        public Builder setVendorPrivacySuffix(String suffix) { return this; }
        public Builder setLogoImgPath(String path) { return this; }
        public Builder setLogBtnBackgroundPath(String path) { return this; }
        public Builder setLogBtnHeight(int height) { return this; }
        public Builder setLogBtnMarginLeftAndRight(int margin) { return this; }
        public Builder setCheckboxHidden(boolean hidden) { return this; }
        public Builder setCheckedImgPath(String path) { return this; }
        public Builder setUncheckedImgPath(String path) { return this; }
        public Builder setScreenOrientation(int orientation) { return this; }

        /**
         * Each call returns an empty config, so the app's styling never reaches any page, whereas
         * the SDK's config styles its login page once passed to setAuthUIConfig.
         */
        public AuthUIConfig create() {
            return new AuthUIConfig();
        }
    }
}
