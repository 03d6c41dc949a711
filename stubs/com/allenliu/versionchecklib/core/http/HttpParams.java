// Stand-in for CheckVersionLib v2 (com.allenliu.versionchecklib), not served here: only the members this app calls.
package com.allenliu.versionchecklib.core.http;

import java.util.LinkedHashMap;

/** The request's parameters, sent as one JSON object. */
public class HttpParams extends LinkedHashMap<String, Object> {
}
