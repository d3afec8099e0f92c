package ir.teldaren.obd.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import net.idik.lib.cipher.so.CipherClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * JSON over HTTP POST to the vendor server. performPostCall blocks and must run off the UI thread;
 * GetJsonFormService runs on its own thread and answers its listener on the main thread, valid when
 * the reply's "Success" holds true.
 */
public class Webservice {

    public interface WSReceiveDateListener {
        void OnServiceReceiveData(boolean valid, JSONObject result);

        void OnServiceReceiveDataError();
    }

    private WSReceiveDateListener listener;
    private ProgressDialog progress;

    public void setWSReceiveDateListener(WSReceiveDateListener listener) {
        this.listener = listener;
    }

    /** Shows a progress dialog with this text while the next request runs. */
    public void setProgressTxt(String text, Activity activity) {
        progress = new ProgressDialog(activity);
        progress.setMessage(text);
        progress.setCancelable(false);
    }

    /** Posts the JSON text; returns the reply's body, or null when the server cannot be reached. */
    public String performPostCall(String url, String json) {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                return body.toString("UTF-8");
            }
        } catch (IOException e) {
            G.ExceptionHandel(e);
            return null;
        } finally {
            if (c != null) c.disconnect();
        }
    }

    /** Puts the action into the JSON and posts it to the server's path. */
    public void GetJsonFormService(String action, String path, JSONObject json) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (progress != null) progress.show();
        new Thread(() -> {
            JSONObject reply = null;
            try {
                json.put(CipherClient.action(), action);
                String body = performPostCall(CipherClient.DomainSarviceURL() + path.replaceFirst("^/", ""), json.toString());
                if (body != null) reply = new JSONObject(body);
            } catch (JSONException e) {
                G.ExceptionHandel(e);
            }
            final JSONObject result = reply;
            main.post(() -> {
                if (progress != null) progress.dismiss();
                if (listener == null) return;
                if (result == null) listener.OnServiceReceiveDataError();
                else listener.OnServiceReceiveData(result.optString("Success").contains("true"), result);
            });
        }).start();
    }
}
