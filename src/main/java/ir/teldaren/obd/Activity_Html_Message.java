/*
 * Shows HTML text looked up from the database by the "Propid" extra, in a WebView whose window is
 * sized to 99% of the screen width and 80% of its height. An OK button closes the screen. A static
 * listener set through setProgressListener is notified just before the screen finishes; being
 * static, it is shared by every instance and stays until replaced.
 */
package ir.teldaren.obd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.LocalDataBase;

public class Activity_Html_Message extends Activity {
    private WebView myWebView;
    private Button btn_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            String html = "";
            setContentView(R.layout.layout_message);
            btn_ok = findViewById(R.id.btn_ok);

            Intent in = getIntent();
            // With no extras, or a Propid of 0 or less, html stays empty and an empty page loads.
            int proid = 0;
            if (in.getExtras() != null) {
                proid = in.getExtras().getInt("Propid");
            }

            if (proid > 0) {
                html = LocalDataBase.get_propName(proid);
            }

            myWebView = findViewById(R.id.dialog_web_view);
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            double width2 = (size.x * 0.99);

            int width = G.to_int(width2);
            double height2 = (size.y * 0.80);
            int height = G.to_int(height2);
            // Resizes the window itself; for example a 1080 by 1920 screen gives about 1069 by
            // 1536 after G.to_int.
            getWindow().setLayout(width, height);

            final WebSettings webSettings = myWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDefaultTextEncodingName("utf-8");

            // the base64 path is disabled: flags is always 0
            final int flags = (Build.VERSION.SDK_INT >= 8 ? 1 : 0) & 0;
            if (flags != 0) {
                final byte[] bytePage = html.getBytes();
                String base64EncodedPage = Base64.encodeToString(bytePage, Base64.DEFAULT);
                myWebView.loadData(base64EncodedPage, "text/html; charset=utf-8", "base64");
            } else {
                // Loads the HTML as UTF-8 text with an empty base URL.
                myWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
            }
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional; the screen closes whether or not one is set.
                    if (OkListener != null)
                        OkListener.OnMessageOk();
                    finish();
                }
            });

        } catch (Exception e) {
            G.ExceptionHandel(e);
        }
    }

    /**
     * Static, so it outlives this activity and serves whichever instance's OK button is pressed
     * next.
     */
    private static MsgBoxOKListener OkListener;

    public interface MsgBoxOKListener {
        void OnMessageOk();
    }

    public static void setProgressListener(MsgBoxOKListener listener) {
        OkListener = listener;
    }

}
