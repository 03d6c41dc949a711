// Stand-in for CheckVersionLib v2 (com.allenliu.versionchecklib), not served here: only the members this app calls.
package com.allenliu.versionchecklib.core.http;

public enum HttpRequestMethod {
    /** POST with the parameters as a JSON body. */
    POSTJSON
}
