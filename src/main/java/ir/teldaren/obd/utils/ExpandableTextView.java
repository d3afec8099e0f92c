package ir.teldaren.obd.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text that shows its first lines and opens to the whole text on a tap (and closes on the next).
 */
public class ExpandableTextView extends TextView {
    private int collapsedLines = Integer.MAX_VALUE;
    private boolean expanded;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            expanded = !expanded;
            setMaxLines(expanded ? Integer.MAX_VALUE : collapsedLines);
        });
    }

    public void makeExpandable(String text, int lines) {
        collapsedLines = lines;
        expanded = false;
        setText(text);
        setMaxLines(lines);
    }
}
