/*
 * Draws a storage ring chart. A background circle is drawn first, then coloured arc segments built
 * by setList, then the used-storage percentage of the external storage directory as centred text.
 * The constructor computes that percentage and reads styled attributes, whose indices must follow
 * the order of R.styleable.RoundRateView. setList turns a list of values into two parallel lists
 * of sweep angles and colours, and onDraw walks them clockwise starting from the top. onMeasure
 * keeps the view square so the ring and the vertically centred text line up.
 */
package com.valtetor.server.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.valtetor.server.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;


public class RoundRateView extends View {

    private static final int DEFAULT_TEXT_SIZE = 60; // 默認文字大小

    private static final int BORDER_SIZE = 1; // 邊界的寬度

    private static final int THIN_LINE_HEIGHT = 2; // 線的最小寬度

    private static final int DEFAULT_START_ANGLE = -90; // 起始角度

    private static final int DEFAULT_TOTAL_ANGLE = 360; // 總角度

    /**
     * Read from XML as a pixel dimension, but setList adds it to segmentAngles as a sweep in
     * degrees.
     */
    public float segmentGap = 4;

    public int arcBackColor = Color.GRAY;

    public int textColor = Color.GRAY;

    public int textSize = DEFAULT_TEXT_SIZE;

    public boolean isShowText = true;

    public Paint arcPaint;

    public Paint textPaint;

    public int strokeWidth;

    /**
     * Computed once in the constructor from free and total space. The text shows it with two
     * decimals, and setList does not change it.
     */
    public double percent;

    /**
     * Sum of the values from the last accepted setList call, used as the denominator for each
     * slice.
     */
    public double total;

    /**
     * One colour for each possible position in setList's values. Its length of five is the maximum
     * list size setList accepts. Field initialisers run after super(context, attrs), so
     * getResources is already usable.
     */
    public final int[] segmentColors = new int[]{
            getResources().getColor(R.color.volume_video),
            getResources().getColor(R.color.volume_audio),
            getResources().getColor(R.color.volume_image),
            getResources().getColor(R.color.volume_doc),
            getResources().getColor(R.color.volume_other)
    };

    /**
     * Parallel to segmentColorList: onDraw pairs entry i of each list, so both must always grow
     * together.
     */
    public final ArrayList<Float> segmentAngles = new ArrayList<>();

    public final ArrayList<Integer> segmentColorList = new ArrayList<>();

    /**
     * Built on the first draw from the size at that time and then reused by every later draw.
     */
    public RectF arcBounds;

    public RoundRateView(Context context, AttributeSet attrs) {
        super(context, attrs);

        long freeSpace = Environment.getExternalStorageDirectory().getFreeSpace();
        long totalSpace = Environment.getExternalStorageDirectory().getTotalSpace();
        double d_total = totalSpace * 1.0;
        double d_free = freeSpace * 1.0;
        // For example, 128 GB total and 32 GB free gives (128 - 32) / 128 * 100 = 75.0, which the
        // text shows as "75.00%".
        double d_percent = (d_total - d_free) / d_total * 100.0;
        percent = d_percent;

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RoundRateView, 0, 0);
        int N = a.getIndexCount();
        // TypedArray.getIndex returns a position in R.styleable.RoundRateView, so each case number
        // must match that array's order.
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case 0:
                    // text color of percent
                    textColor = a.getColor(attr, Color.GRAY);
                    break;
                case 1:
                    // how large the text is
                    textSize = a.getDimensionPixelSize(attr, (int) dpToPx(DEFAULT_TEXT_SIZE));
                    break;
                case 2:
                    a.getColor(attr, Color.GRAY);
                    break;
                case 3:
                    a.getDimensionPixelSize(attr, (int) dpToPx(40));
                    break;
                case 4:
                    strokeWidth = a.getDimensionPixelSize(attr, (int) dpToPx(20));
                    // Keeps the ring at least 2 px thick even if the XML gives a smaller or zero
                    // width.
                    if (strokeWidth < THIN_LINE_HEIGHT) {
                        strokeWidth = THIN_LINE_HEIGHT;
                    }
                    break;
                case 5:
                    segmentGap = a.getDimensionPixelSize(attr, (int) dpToPx(4));
                    break;
                case 6:
                    // the color of background
                    arcBackColor = a.getColor(attr, Color.GRAY);
                    break;
                case 7:
                    isShowText = a.getBoolean(attr, true);
                    break;
            }
        }
        // A TypedArray must be recycled once read, and every value needed later has already been
        // copied into fields.
        a.recycle();

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true); // antialias
        arcPaint.setStyle(Paint.Style.STROKE); // the line
        arcPaint.setStrokeWidth(strokeWidth);

        textPaint = new Paint();
        textPaint.setAntiAlias(true); // anti_alias text
        textPaint.setDither(true);
    }

    public static float dpToPx(float dp) {
        // Uses the system display density, not the view's context. Adding 0.5 makes the later int
        // cast round to the nearest pixel: 20 dp at density 2.625 gives 52.5 + 0.5 = 53.
        return dp * Resources.getSystem().getDisplayMetrics().density + 0.5F;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // the view is a square of the smallest of screen and measured sizes
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int widthMetrics = metrics.widthPixels;
        int heightMetrics = metrics.heightPixels;
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Takes the smallest of the screen width, the spec width, the screen height and the spec
        // height, so the square never exceeds the screen or the parent's limits.
        int min = Math.min(widthMetrics, widthSize);
        min = Math.min(min, heightMetrics);
        min = Math.min(min, heightSize);
        setMeasuredDimension(min, min);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw background
        if (arcBounds == null) {
            // Get the width/height of view
            int w = getWidth();
            int h = getHeight();
            // Insets the arc by half the stroke so the stroke, which is centred on the path, stays
            // inside the view. For a 200 px square with a 20 px stroke, the rect runs from 10 to
            // 190.
            int size = Math.min(w - strokeWidth / 2, h - strokeWidth / 2);
            arcBounds = new RectF(strokeWidth / 2f, strokeWidth / 2f, size, size);
        }
        arcPaint.setColor(arcBackColor);
        // The background ring is drawn one BORDER_SIZE thinner than the coloured arcs, so the arcs
        // drawn over it cover its edges.
        arcPaint.setStrokeWidth(strokeWidth - BORDER_SIZE);
        canvas.drawArc(arcBounds, DEFAULT_START_ANGLE, 360, false, arcPaint);

        // Draw arc
        arcPaint.setStrokeWidth(strokeWidth);
        // Canvas angles run clockwise from 3 o'clock, so -90 starts the first segment at 12
        // o'clock.
        float startAngle = DEFAULT_START_ANGLE;
        for (int i = 0; i < segmentAngles.size(); i++) {
            arcPaint.setColor(segmentColorList.get(i));
            if (i > 0) {
                // Each segment starts where the one before it ended. Gap entries are segments too,
                // so slices and gaps alternate around the ring.
                startAngle += segmentAngles.get(i - 1);
            }
            canvas.drawArc(arcBounds, startAngle, segmentAngles.get(i), false, arcPaint);
        }

        // Draw text
        if (isShowText) {
            int halfWidth = getWidth() / 2;
            String text = String.format(Locale.getDefault(), "%.2f%%", percent);
            textPaint.setTextSize(textSize);
            float textWidth = textPaint.measureText(text);
            // Shrinks the text one pixel at a time until it fits inside the ring's inner width.
            // The smaller textSize is kept, so later draws start from it.
            while (textWidth > (getWidth() - strokeWidth * 2f)) {
                textSize--;
                textPaint.setTextSize(textSize);
                textWidth = textPaint.measureText(text);
            }
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(textColor);
            textPaint.setStrokeWidth(0);
            Rect bounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
            // Centres the text vertically around halfWidth, which relies on the view being square.
            // For example, a top of -50 and a bottom of 12 gives 62 / 2 - 12 = 19 below the
            // centre.
            int baseline = halfWidth + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
            canvas.drawText(text, halfWidth, baseline, textPaint);
        }
    }

    /**
     * Lists longer than five are ignored. Zero values are skipped, and each non-zero value gets a
     * proportional slice followed by a gap in arcBackColor. Example: [3, 1] with gap 4 leaves 352
     * degrees, split into 264, then 352 - 264 = 88. When the list has one entry, or only one
     * non-zero value, one full ring is drawn in that entry's colour. An empty list leaves no
     * segments.
     */
    public void setList(List<Double> values) {
        if (values.size() > segmentColors.length) {
            // The previous segments and total stay as they were, and no redraw is requested.
            return;
        }
        segmentAngles.clear();
        segmentColorList.clear();
        total = 0;
        for (int i = 0; i < values.size(); i++) {
            total += values.get(i);
        }
        if (values.size() == 1) {
            // With one entry the ring is always full and uses the first colour, even when that
            // entry is 0.
            segmentAngles.add((float) DEFAULT_TOTAL_ANGLE);
            segmentColorList.add(segmentColors[0]);
        } else {
            float angle = DEFAULT_TOTAL_ANGLE;
            float entryAngle = 0;
            float totalSegmentGapAngle = 0;
            for (int i = 0; i < values.size(); i++) {
                if (values.get(i) == 0) {
                    continue;
                }
                totalSegmentGapAngle += segmentGap;
            }
            // The sum equals one gap only when exactly one value is non-zero. With no non-zero
            // values the sum is 0, so the loop below adds nothing and the ring shows only its
            // background.
            if (totalSegmentGapAngle != segmentGap) {
                angle -= totalSegmentGapAngle;
                for (int i = 0; i < values.size(); i++) {
                    if (values.get(i) == 0) {
                        continue;
                    }
                    float entryAngleVal = (float) ((values.get(i) / total) * angle);
                    // The last slice takes the remaining angle rather than its own ratio, so float
                    // rounding cannot leave the slices and gaps short of a full circle.
                    if (i == values.size() - 1) {
                        entryAngleVal = angle - entryAngle;
                    } else {
                        entryAngle += entryAngleVal;
                    }
                    segmentAngles.add(entryAngleVal);
                    segmentAngles.add(segmentGap);
                    segmentColorList.add(segmentColors[i]);
                    segmentColorList.add(arcBackColor);
                }
            } else {
                segmentAngles.add((float) DEFAULT_TOTAL_ANGLE);
                int only = 0;
                for (int i = 0; i < values.size(); i++) {
                    // Keeps the index of the last non-zero value, so the full ring takes that
                    // value's colour.
                    if (values.get(i) != 0) only = i;
                }
                segmentColorList.add(segmentColors[only]);
            }
        }
        invalidate();
    }

    public void setIsShowNumber(boolean show) {
        invalidate();
    }

    public void setIsShowText(boolean show) {
        // The flag is read on each onDraw, so invalidate is enough to show or hide the text.
        isShowText = show;
        invalidate();
    }
}
