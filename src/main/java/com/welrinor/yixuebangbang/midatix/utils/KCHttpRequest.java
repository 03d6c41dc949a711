/*
 * Performs one blocking HTTP request per call with HttpURLConnection and hands the outcome to a
 * KCHttpResponseCallback on the calling thread. Both methods use the same timeouts and the same
 * result convention: true with the body text for status 200, false with "-1" for any other status,
 * and false with the exception's text for any thrown error.
 */
package com.welrinor.yixuebangbang.midatix.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class KCHttpRequest {

    /**
     * Used for both the connect and read timeouts, in milliseconds.
     */
    private int timeoutMillis = 5000;

    /**
     * Replaced by each call; with a null callback the request still runs but reports nothing.
     */
    private KCHttpResponseCallback callback;

    public KCHttpRequest() {

    }


    /**
     * The params string is written as the raw request body in the platform default charset; no
     * content type header is set.
     */
    public void post(String uri, String params, KCHttpResponseCallback _callback) {
    	this.callback = _callback;
        try {
            URL url = new URL(uri);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod("POST");
            conn.setConnectTimeout(timeoutMillis);
            conn.setReadTimeout(timeoutMillis);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.connect();

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            dos.write(params.getBytes());
            dos.flush();
            dos.close();

            int resultCode = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK == resultCode) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                InputStream inStream = conn.getInputStream();
                byte[] buff = new byte[1024];
                int len;
                // Reads to end of stream in 1024-byte chunks; baos.toString() then decodes the
                // body with the default charset.
                while ((len = inStream.read(buff)) != -1) {
                    baos.write(buff, 0, len);
                    baos.flush();
                }
                String responseData = baos.toString();

                if(callback!=null) this.callback.responseCallback(true, responseData);
            } else {
                if(callback!=null) this.callback.responseCallback(false, "-1");
            }
        } catch (Exception e) {
           if(callback!=null) this.callback.responseCallback(false, e.toString());
        }
    }

    public void get(String uri, KCHttpResponseCallback _callback) {
        this.callback = _callback;
        try {
            URL url = new URL(uri);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod("GET");
            conn.setConnectTimeout(timeoutMillis);
            conn.setReadTimeout(timeoutMillis);

            // getResponseCode() opens the connection implicitly, which is why GET has no explicit
            // connect() call.
            int resultCode = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK == resultCode) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                InputStream inStream = conn.getInputStream();
                byte[] buff = new byte[1024];
                int len;
                while ((len = inStream.read(buff)) != -1) {
                    baos.write(buff, 0, len);
                    baos.flush();
                }
                String responseData = baos.toString();

                if(callback!=null) this.callback.responseCallback(true, responseData);
            } else {
                if(callback!=null) this.callback.responseCallback(false, "-1");
            }
        } catch (Exception e) {
            if(callback!=null) this.callback.responseCallback(false, e.toString());
        }
    }

}
