// Stand-in for CheckVersionLib v2 (com.allenliu.versionchecklib), not served here: only the members this app calls.
package com.allenliu.versionchecklib.v2.builder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * executeMission POSTs the parameters as JSON on a background thread, then, on the main thread,
 * hands the body to the listener and shows an update dialog for the UIData it returns.
 */
public class DownloadBuilder {
    /**
     * Sends the version request and, for a UIData the listener returns, shows a plain AlertDialog;
     * the library itself shows its own update dialog and runs its own download flow instead.
     */
    private final RequestVersionBuilder request;
    private final RequestVersionListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    DownloadBuilder(RequestVersionBuilder request, RequestVersionListener listener) {
        this.request = request;
        this.listener = listener;
    }

    public void executeMission(Context context) {
        new Thread(() -> {
            try {
                String body = post();
                main.post(() -> {
                    UIData ui = listener.onRequestVersionSuccess(this, body);
                    if (ui != null) showDialog(context, ui);
                });
            } catch (Exception e) {
                main.post(() -> listener.onRequestVersionFailure(String.valueOf(e.getMessage())));
            }
        }, "version-check").start();
    }

    private String post() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(new JSONObject(request.params).toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) throw new Exception("HTTP " + code);
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
                return buf.toString("UTF-8");
            }
        } finally {
            conn.disconnect();
        }
    }

    private static void showDialog(Context context, UIData ui) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        new AlertDialog.Builder(context)
                .setTitle(ui.getTitle())
                .setMessage(ui.getContent())
                .setPositiveButton("立即更新", (d, w) -> {
                    try {
                        // This stub only opens the download URL in a browser, whereas
                        // CheckVersionLib downloads the APK itself and then offers to install it.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ui.getDownloadUrl())));
                    } catch (ActivityNotFoundException ignored) {
                        // no browser: nothing opens
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
