// Stand-in for Aliyun one-key login (com.mobile.auth.gatewayauth), not served here: only the members this app calls.
package com.mobile.auth.gatewayauth;

import android.content.Context;

/** Click handler of a view added to the one-key login page. */
public interface CustomInterface {
    void onClick(Context context);
}
