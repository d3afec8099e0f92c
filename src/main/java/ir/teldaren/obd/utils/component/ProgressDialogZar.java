package ir.teldaren.obd.utils.component;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;

import java.text.NumberFormat;

/**
 * A horizontal progress dialog whose bar shows for a running step (message type 0) and hides for a
 * plain message (type 1). The theme is AlertDialog's theme constant or a style.
 */
public class ProgressDialogZar extends ProgressDialog {
    private int messageType;

    public ProgressDialogZar(Activity activity, int theme) {
        super(activity, theme);
        setProgressStyle(STYLE_HORIZONTAL);
    }

    public void setMessageType(int type) {
        messageType = type;
        applyType();
    }

    @Override
    public void onStart() {
        super.onStart();
        applyType();
    }

    private void applyType() {
        View bar = findViewById(android.R.id.progress);
        if (bar != null) bar.setVisibility(messageType == 0 ? View.VISIBLE : View.GONE);
        setProgressNumberFormat(messageType == 0 ? "%1d/%2d" : null);
        setProgressPercentFormat(messageType == 0 ? NumberFormat.getPercentInstance() : null);
    }
}
