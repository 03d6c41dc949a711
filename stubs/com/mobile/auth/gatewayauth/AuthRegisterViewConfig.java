// Stand-in for Aliyun one-key login (com.mobile.auth.gatewayauth), not served here: only the members this app calls.
package com.mobile.auth.gatewayauth;

import android.view.View;

/** A custom view for the login page: where it goes, the view, and its click handler. */
public class AuthRegisterViewConfig {
    public static class RootViewId {
        public static final int ROOT_VIEW_ID_BODY = 0;
    }

    final int rootViewId;
    final View view;
    final CustomInterface customInterface;

    private AuthRegisterViewConfig(Builder builder) {
        rootViewId = builder.rootViewId;
        view = builder.view;
        customInterface = builder.customInterface;
    }

    public static class Builder {
        private int rootViewId;
        private View view;
        private CustomInterface customInterface;

        public Builder setRootViewId(int rootViewId) {
            this.rootViewId = rootViewId;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setCustomInterface(CustomInterface customInterface) {
            this.customInterface = customInterface;
            return this;
        }

        public AuthRegisterViewConfig build() {
            return new AuthRegisterViewConfig(this);
        }
    }
}
