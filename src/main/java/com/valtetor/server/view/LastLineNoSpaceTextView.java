/*
 * A TextView that removes the empty space below the last line of text from its measured height.
 * After the normal measurement, onMeasure subtracts the gap that getLastLineSpace finds between
 * the last line's bounds and the bottom of its glyphs, so nothing below the text takes up height.
 */
package com.valtetor.server.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class LastLineNoSpaceTextView extends AppCompatTextView {
    public Rect lastLineRect = new Rect();

    public LastLineNoSpaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the distance from the lowest point of the last line's glyphs down to the bottom of
     * that line's bounds. With no lines, or when the text area and the layout differ in height, it
     * returns 0.
     */
    public int getLastLineSpace() {
        int lineCount = getLineCount();
        int lastLineIndex = lineCount - 1;
        if (lastLineIndex < 0) {
            // no line exists
            return 0;
        }
        Layout layout = getLayout();
        // getLineBounds fills lastLineRect and returns the line's baseline, not its top, so adding
        // the descent below gives the bottom of the glyphs. For example, a baseline of 100, a
        // descent of 8 and a rect bottom of 120 gives a gap of 12.
        int lastLineTop = getLineBounds(lastLineIndex, lastLineRect);
        int textHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int layoutHeight = layout.getHeight();
        if (textHeight != layoutHeight) {
            // the laid-out text does not fill the measured height
            return 0;
        }
        Paint paint = layout.getPaint();
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        int descent = fontMetrics.descent;
        int lastLineRealBottom = lastLineTop + descent;
        return lastLineRect.bottom - lastLineRealBottom;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int lastGap = getLastLineSpace();
        // The gap is removed from the height that super.onMeasure already set, so when
        // getLastLineSpace returns 0 the view keeps its normal size.
        int modifiedHeight = getMeasuredHeight() - lastGap;
        setMeasuredDimension(getMeasuredWidth(), modifiedHeight);
    }
}
