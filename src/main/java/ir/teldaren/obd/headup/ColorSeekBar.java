/*
 * A bar painted with a gradient through eight colour stops from black to white. A touch takes the
 * colour under the finger from colorAt, stores it, redraws and reports it to the listener with its
 * position in percent. colorAt blends between the same evenly spaced stops that the gradient uses,
 * so the reported colour matches the drawn one.
 */
package ir.teldaren.obd.headup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of hues: touching it picks the colour under the finger and tells the listener.
 */
public class ColorSeekBar extends View {

    public interface OnColorChangeListener {
        void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
    }

    /**
     * Shared by the drawn gradient and colorAt. A null positions array spaces the stops evenly, as
     * colorAt assumes.
     */
    private static final int[] COLORS = {Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.WHITE};
    private final Paint paint = new Paint();
    private OnColorChangeListener listener;
    private int color = Color.BLACK;

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    /** The colour at a position of 0..1 along the bar, blended between the two nearest stops. */
    static int colorAt(float position) {
        // Example: position 0.5 gives p = 3.5, i = 3, f = 0.5, a blend of GREEN and CYAN, which is
        // rgb(0, 255, 127).
        float p = Math.max(0f, Math.min(1f, position)) * (COLORS.length - 1);
        // The cap keeps i + 1 in range: position 1 gives i = 6 and f = 1, which is WHITE.
        int i = Math.min((int) p, COLORS.length - 2);
        float f = p - i;
        int a = COLORS[i], b = COLORS[i + 1];
        return Color.rgb((int) (Color.red(a) + (Color.red(b) - Color.red(a)) * f),
                (int) (Color.green(a) + (Color.green(b) - Color.green(a)) * f),
                (int) (Color.blue(a) + (Color.blue(b) - Color.blue(a)) * f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The gradient is rebuilt on each draw so it follows the current width.
        paint.setShader(new LinearGradient(0, 0, getWidth(), 0, COLORS, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before layout the width is 0 and the divisions below would fail.
        if (getWidth() == 0) return false;
        // Not clamped, unlike colorAt: x = 150 on a width of 300 gives 50, and a touch past either
        // edge can give a value below 0 or above 100.
        int position = (int) (100 * event.getX() / getWidth());
        setColor(colorAt(event.getX() / getWidth()));
        // Alpha is always reported as 255.
        if (listener != null) listener.onColorChangeListener(position, 255, color);
        return true;
    }
}
