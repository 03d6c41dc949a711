// Stand-in for CheckVersionLib v2 (com.allenliu.versionchecklib), not served here: only the members this app calls.
package com.allenliu.versionchecklib.v2.builder;

import com.allenliu.versionchecklib.core.http.HttpParams;
import com.allenliu.versionchecklib.core.http.HttpRequestMethod;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;

/**
 * The method field is stored but never read, so DownloadBuilder always sends POST with a JSON body
 * in this stub, while the library sends GET, POST or POSTJSON as chosen.
 */
public class RequestVersionBuilder {
    String url;
    HttpRequestMethod method = HttpRequestMethod.POSTJSON;
    HttpParams params = new HttpParams();

    public RequestVersionBuilder setRequestUrl(String url) {
        this.url = url;
        return this;
    }

    public RequestVersionBuilder setRequestMethod(HttpRequestMethod method) {
        this.method = method;
        return this;
    }

    public RequestVersionBuilder setRequestParams(HttpParams params) {
        this.params = params;
        return this;
    }

    /** Nothing is sent until DownloadBuilder.executeMission. */
    public DownloadBuilder request(RequestVersionListener listener) {
        return new DownloadBuilder(this, listener);
    }
}
