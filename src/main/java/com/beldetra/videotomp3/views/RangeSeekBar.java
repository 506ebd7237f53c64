package com.beldetra.videotomp3.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.Locale;

/**
 * A two-thumb bar selecting a range of milliseconds between an absolute minimum and maximum.
 * Values map onto the line from x = thumbWidth to x = width - thumbWidth; the min thumb sits to
 * the left of its value position and the max thumb to the right of its own, so the thumbs never
 * cover the selected span.
 * <p>
 * The reported values (getSelectedMinValue/getSelectedMaxValue) and the drawn thumb positions are
 * kept separately: dragging moves both, setSelectedMinValue/setSelectedMaxValue set the value only
 * and setNormalizedMinValueTime/setNormalizedMaxValueTime move the drawn thumb by one STEP_MS.
 */
public class RangeSeekBar extends View {

    /**
     * The step the drawn thumbs move by in setNormalizedMinValueTime/setNormalizedMaxValueTime.
     */
    private static final long STEP_MS = 100;

    private static final int THUMB_COLOR = Color.WHITE;
    private static final int FRAME_COLOR = Color.WHITE;
    private static final int PRESSED_COLOR = 0xFFFFC107;
    private static final int SHADE_COLOR = 0x99000000;
    private static final int GRIP_COLOR = 0xFF757575;
    private static final int LABEL_COLOR = Color.WHITE;

    /**
     * Width of each thumb in pixels.
     */
    public int thumbWidth;

    public enum Thumb {MIN, MAX}

    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, long minValue, long maxValue, int action,
                                         boolean isDragging, Thumb pressedThumb);
    }

    private final long absoluteMin;
    private final long absoluteMax;
    private long selectedMin;
    private long selectedMax;
    /**
     * Drawn thumb positions in [0, 1] over the absolute range.
     */
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    private long minShootTime;
    private boolean notifyWhileDragging;
    private OnRangeSeekBarChangeListener listener;

    /**
     * Absolute times of the selection, shown as its duration.
     */
    private long rangeStart;
    private long rangeEnd;

    private Thumb pressedThumb;
    private float downX;
    private double downNormalized;

    private final float density;
    private final int barHeight;
    private final float frameWidth;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public RangeSeekBar(Context context, long absoluteMin, long absoluteMax) {
        super(context);
        this.absoluteMin = absoluteMin;
        this.absoluteMax = absoluteMax;
        this.selectedMin = absoluteMin;
        this.selectedMax = absoluteMax;
        this.rangeStart = absoluteMin;
        this.rangeEnd = absoluteMax;

        density = context.getResources().getDisplayMetrics().density;
        thumbWidth = Math.round(12 * density);
        barHeight = Math.round(56 * density);
        frameWidth = 2 * density;

        labelPaint.setColor(LABEL_COLOR);
        labelPaint.setTextSize(12 * density);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setShadowLayer(2 * density, 0, 0, Color.BLACK);

        setFocusable(true);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Whether ACTION_MOVE is reported while a thumb is dragged; DOWN and UP always are.
     */
    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    /**
     * The least span, in ms, that dragging keeps between the thumbs.
     */
    public void setMinShootTime(long minShootTime) {
        this.minShootTime = minShootTime;
    }

    public long getSelectedMinValue() {
        return selectedMin;
    }

    public long getSelectedMaxValue() {
        return selectedMax;
    }

    /**
     * Sets the reported minimum, clamped to the absolute range. The drawn thumb is not moved.
     */
    public void setSelectedMinValue(long value) {
        selectedMin = clampValue(value);
    }

    /**
     * Sets the reported maximum, clamped to the absolute range. The drawn thumb is not moved.
     */
    public void setSelectedMaxValue(long value) {
        selectedMax = clampValue(value);
    }

    /**
     * Moves the drawn min thumb one STEP_MS in the sign of direction (-1 left, 1 right), within
     * the bar.
     */
    public void setNormalizedMinValueTime(long direction) {
        normalizedMin = clampNormalized(normalizedMin + Long.signum(direction) * stepNormalized());
        invalidate();
    }

    /**
     * Moves the drawn max thumb one STEP_MS in the sign of direction (-1 left, 1 right), within
     * the bar.
     */
    public void setNormalizedMaxValueTime(long direction) {
        normalizedMax = clampNormalized(normalizedMax + Long.signum(direction) * stepNormalized());
        invalidate();
    }

    /**
     * The selection's absolute start and end in ms; their difference is drawn over the span. The
     * absolute range of the bar is unchanged.
     */
    public void setRange(long start, long end) {
        rangeStart = start;
        rangeEnd = end;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Math.round(200 * density) : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(barHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        float minX = normalizedToScreen(normalizedMin);
        float maxX = normalizedToScreen(normalizedMax);

        // Shade what lies outside the selection.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(SHADE_COLOR);
        if (minX > thumbWidth) {
            canvas.drawRect(thumbWidth, 0, minX - thumbWidth, height, paint);
        }
        if (maxX < getWidth() - thumbWidth) {
            canvas.drawRect(maxX + thumbWidth, 0, getWidth() - thumbWidth, height, paint);
        }

        // Top and bottom edges of the selected span.
        paint.setColor(FRAME_COLOR);
        canvas.drawRect(minX, 0, maxX, frameWidth, paint);
        canvas.drawRect(minX, height - frameWidth, maxX, height, paint);

        drawThumb(canvas, minX - thumbWidth, pressedThumb == Thumb.MIN);
        drawThumb(canvas, maxX, pressedThumb == Thumb.MAX);

        String label = formatDuration(Math.max(0, rangeEnd - rangeStart));
        float labelY = frameWidth + 4 * density - labelPaint.ascent();
        canvas.drawText(label, (minX + maxX) / 2, labelY, labelPaint);
    }

    private void drawThumb(Canvas canvas, float left, boolean pressed) {
        float radius = thumbWidth / 3f;
        rect.set(left, 0, left + thumbWidth, getHeight());
        paint.setColor(pressed ? PRESSED_COLOR : THUMB_COLOR);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // A short grip line in the middle of the thumb.
        paint.setColor(GRIP_COLOR);
        float centerX = left + thumbWidth / 2f;
        float gripHalf = getHeight() / 6f;
        rect.set(centerX - density, getHeight() / 2f - gripHalf, centerX + density, getHeight() / 2f + gripHalf);
        canvas.drawRect(rect, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = findThumb(event.getX());
                if (pressedThumb == null) {
                    // Not on a thumb: let the views below handle the touch.
                    return false;
                }
                downX = event.getX();
                downNormalized = pressedThumb == Thumb.MIN ? normalizedMin : normalizedMax;
                setPressed(true);
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                invalidate();
                notifyListener(action, false);
                return true;

            case MotionEvent.ACTION_MOVE:
                if (pressedThumb == null) {
                    return false;
                }
                dragTo(event.getX());
                if (notifyWhileDragging) {
                    notifyListener(action, true);
                }
                return true;

            case MotionEvent.ACTION_UP:
                if (pressedThumb == null) {
                    return false;
                }
                dragTo(event.getX());
                Thumb released = pressedThumb;
                endTouch();
                notifyListener(action, false, released);
                return true;

            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb == null) {
                    return false;
                }
                endTouch();
                return true;

            default:
                return pressedThumb != null;
        }
    }

    private void endTouch() {
        pressedThumb = null;
        setPressed(false);
        invalidate();
    }

    private void notifyListener(int action, boolean isDragging) {
        notifyListener(action, isDragging, pressedThumb);
    }

    private void notifyListener(int action, boolean isDragging, Thumb thumb) {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, selectedMin, selectedMax, action, isDragging, thumb);
        }
    }

    /**
     * Moves the pressed thumb by the finger's travel since ACTION_DOWN, keeping it on the bar and
     * at least minShootTime from the other thumb, and updates that thumb's value.
     */
    private void dragTo(float x) {
        float lineLength = getWidth() - 2f * thumbWidth;
        if (lineLength <= 0) {
            return;
        }
        double target = downNormalized + (x - downX) / lineLength;
        double span = Math.min(1d, spanNormalized(minShootTime));
        if (pressedThumb == Thumb.MIN) {
            normalizedMin = clampNormalized(Math.min(target, normalizedMax - span));
            selectedMin = normalizedToValue(normalizedMin);
        } else {
            normalizedMax = clampNormalized(Math.max(target, normalizedMin + span));
            selectedMax = normalizedToValue(normalizedMax);
        }
        invalidate();
    }

    /**
     * The thumb whose body is nearest to x, if it is within reach (one and a half thumb widths, at
     * least 16 dp); when the thumbs overlap, the side of x picks.
     */
    private Thumb findThumb(float x) {
        float minCenter = normalizedToScreen(normalizedMin) - thumbWidth / 2f;
        float maxCenter = normalizedToScreen(normalizedMax) + thumbWidth / 2f;
        float reach = Math.max(1.5f * thumbWidth, 16 * density);
        float minDistance = Math.abs(x - minCenter);
        float maxDistance = Math.abs(x - maxCenter);
        boolean minInReach = minDistance <= reach;
        boolean maxInReach = maxDistance <= reach;
        if (minInReach && maxInReach) {
            if (minDistance == maxDistance) {
                return x < (minCenter + maxCenter) / 2 ? Thumb.MIN : Thumb.MAX;
            }
            return minDistance < maxDistance ? Thumb.MIN : Thumb.MAX;
        }
        if (minInReach) {
            return Thumb.MIN;
        }
        return maxInReach ? Thumb.MAX : null;
    }

    private float normalizedToScreen(double normalized) {
        return (float) (thumbWidth + normalized * (getWidth() - 2 * thumbWidth));
    }

    private long normalizedToValue(double normalized) {
        return absoluteMin + Math.round(normalized * (absoluteMax - absoluteMin));
    }

    private double spanNormalized(long ms) {
        long range = absoluteMax - absoluteMin;
        return range <= 0 ? 0d : (double) ms / range;
    }

    private double stepNormalized() {
        return spanNormalized(STEP_MS);
    }

    private long clampValue(long value) {
        return Math.max(absoluteMin, Math.min(absoluteMax, value));
    }

    private static double clampNormalized(double value) {
        return Math.max(0d, Math.min(1d, value));
    }

    /**
     * m:ss.s, e.g. 0:12.3 or 2:05.0.
     */
    private static String formatDuration(long ms) {
        long tenths = Math.round(ms / 100d);
        long minutes = tenths / 600;
        long rest = tenths % 600;
        return String.format(Locale.US, "%d:%02d.%d", minutes, rest / 10, rest % 10);
    }
}
