package ir.teldaren.obd.utils.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round gauge: an arc of 270 degrees from the minimum to the maximum with a tick every
 * valuePerNick, a needle at the value, the upper text above the centre and the lower text below.
 */
public class Gauge_lib extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float minValue = 0, maxValue = 100, value = 0, valuePerNick = 1;
    private String upperText = "", lowerText = "";
    private float upperTextSize = 30f, lowerTextSize = 48f;

    public Gauge_lib(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMinValue(float v) { minValue = v; invalidate(); }

    public void setMaxValue(float v) { maxValue = v; invalidate(); }

    public void setValuePerNick(float v) { valuePerNick = v; invalidate(); }

    public void setUpperText(String t) { upperText = t; invalidate(); }

    public void setLowerText(String t) { lowerText = t; invalidate(); }

    public void setUpperTextSize(float s) { upperTextSize = s; invalidate(); }

    public void setLowerTextSize(float s) { lowerTextSize = s; invalidate(); }

    /** Moves the needle; a value outside the range stops at its end. */
    public void moveToValue(float v) {
        value = Math.max(Math.min(minValue, maxValue), Math.min(Math.max(minValue, maxValue), v));
        invalidate();
    }

    /** The needle's angle in degrees, 135 at the minimum to 405 at the maximum. */
    float angleOf(float v) {
        float range = maxValue - minValue;
        return 135f + (range == 0 ? 0 : 270f * (v - minValue) / range);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f - 8, cx = getWidth() / 2f, cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(Color.GRAY);
        canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r), 135, 270, false, paint);
        float nicks = Math.min(200, Math.abs(maxValue - minValue) / (valuePerNick == 0 ? 1 : valuePerNick));
        for (int i = 0; i <= nicks; i++) {
            double a = Math.toRadians(135 + 270 * i / Math.max(1, nicks));
            canvas.drawLine(cx + (float) Math.cos(a) * r * 0.9f, cy + (float) Math.sin(a) * r * 0.9f,
                    cx + (float) Math.cos(a) * r, cy + (float) Math.sin(a) * r, paint);
        }
        double a = Math.toRadians(angleOf(value));
        paint.setColor(Color.RED);
        canvas.drawLine(cx, cy, cx + (float) Math.cos(a) * r * 0.8f, cy + (float) Math.sin(a) * r * 0.8f, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(upperTextSize);
        canvas.drawText(upperText, cx, cy - r / 3, paint);
        paint.setTextSize(lowerTextSize);
        canvas.drawText(lowerText.split("\n")[0], cx, cy + r / 2, paint);
    }
}
