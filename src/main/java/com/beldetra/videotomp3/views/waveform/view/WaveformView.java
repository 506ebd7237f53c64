package com.beldetra.videotomp3.views.waveform.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.Locale;

import audio.SoundFile;

/**
 * Draws a SoundFile's frame gains as a waveform, with the selection and the playback position.
 * Positions are pixels at the current zoom: pixelsPerFrame is a power of two, so zooming in
 * doubles every position and zooming out halves it. Gestures are only reported to the listener;
 * it decides what to zoom or scroll.
 */
public class WaveformView extends View {

    /**
     * Zoom limits as powers of two of pixels per frame. Zooming in stops at 16 pixels per frame
     * (about 23 ms of audio), or at the level that fits the file if that is larger.
     */
    private static final int MAX_ZOOM_IN = 4;
    private static final int MAX_FIT = 10;
    private static final int MIN_FIT = -24;

    private static final int WAVEFORM_COLOR = 0xFF90A4AE;
    private static final int SELECTED_COLOR = 0xFF1E88E5;
    private static final int SELECTION_BACKGROUND_COLOR = 0x331E88E5;
    private static final int BORDER_COLOR = 0xFF1565C0;
    private static final int PLAYBACK_COLOR = 0xFFE53935;
    private static final int TIMECODE_COLOR = 0xFF757575;

    /**
     * Candidate spacings of the time labels, in seconds.
     */
    private static final int[] TIMECODE_STEPS = {1, 2, 5, 10, 15, 30, 60, 120, 300, 600, 900, 1800, 3600};

    public interface WaveformListener {
        /**
         * A fling, with its horizontal velocity in pixels per second.
         */
        void onScroll(float velocity);

        /**
         * Called after every draw.
         */
        void onLayoutChanged();

        void onZoomedIn();

        void onZoomedOut();

        /**
         * The finger left the waveform.
         */
        void onWaveformReleased();
    }

    private SoundFile soundFile;
    /**
     * Frame gains scaled to [0, 1] by the loudest frame.
     */
    private float[] heights;
    private boolean zoomed;
    private int zoomLevel;
    private int minZoomLevel;
    private int maxZoomLevel;
    private float pixelsPerFrame;

    private float selectionStart;
    private float selectionEnd;
    private float offset;
    private float playback = -1;
    private float density;

    private WaveformListener listener;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private float initialSpan;

    private final Paint waveformPaint = new Paint();
    private final Paint selectedPaint = new Paint();
    private final Paint selectionBackgroundPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Paint playbackPaint = new Paint();
    private final Paint timecodePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        waveformPaint.setColor(WAVEFORM_COLOR);
        selectedPaint.setColor(SELECTED_COLOR);
        selectionBackgroundPaint.setColor(SELECTION_BACKGROUND_COLOR);
        borderPaint.setColor(BORDER_COLOR);
        playbackPaint.setColor(PLAYBACK_COLOR);
        timecodePaint.setColor(TIMECODE_COLOR);
        applyDensity(context.getResources().getDisplayMetrics().density);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (listener != null) {
                    listener.onScroll(velocityX);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Zooms in while it can; at the closest level a double tap zooms back out.
                if (listener != null && isReady()) {
                    if (zoomLevel < maxZoomLevel) {
                        listener.onZoomedIn();
                    } else {
                        listener.onZoomedOut();
                    }
                }
                return true;
            }
        });

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                initialSpan = Math.abs(detector.getCurrentSpanX());
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each 40 dp the fingers spread or close asks for one zoom level.
                float span = Math.abs(detector.getCurrentSpanX());
                float threshold = 40 * density;
                if (listener != null && isReady()) {
                    if (span - initialSpan > threshold) {
                        listener.onZoomedIn();
                        initialSpan = span;
                    } else if (initialSpan - span > threshold) {
                        listener.onZoomedOut();
                        initialSpan = span;
                    }
                }
                return true;
            }
        });
    }

    private void applyDensity(float density) {
        this.density = density;
        borderPaint.setStrokeWidth(2 * density);
        playbackPaint.setStrokeWidth(2 * density);
        timecodePaint.setTextSize(12 * density);
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    /**
     * Shows a new file; positions mean nothing until initZoom is called.
     */
    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        int[] gains = soundFile.getFrameGains();
        int max = 0;
        for (int gain : gains) {
            max = Math.max(max, gain);
        }
        heights = new float[gains.length];
        for (int i = 0; i < gains.length; i++) {
            heights[i] = max == 0 ? 0f : (float) gains[i] / max;
        }
        zoomed = false;
        invalidate();
    }

    public boolean hasSoundFile() {
        return soundFile != null;
    }

    /**
     * True once there is a sound file and a zoom level, so positions can be converted.
     */
    public boolean isReady() {
        return soundFile != null && zoomed;
    }

    /**
     * Picks the closest zoom at which the whole file fits the view's width (the display's width
     * when the view is not measured yet) and resets the selection to the whole file, the offset
     * to 0 and the playback line to none.
     */
    public void initZoom(float density) {
        applyDensity(density);
        if (soundFile == null) {
            return;
        }
        int width = viewWidth();
        int frames = soundFile.getNumFrames();
        int level = MAX_FIT;
        while (level > MIN_FIT && frames * (double) Math.scalb(1f, level) > width) {
            level--;
        }
        zoomLevel = level;
        minZoomLevel = level;
        maxZoomLevel = Math.max(level, MAX_ZOOM_IN);
        pixelsPerFrame = Math.scalb(1f, level);
        zoomed = true;

        selectionStart = 0;
        selectionEnd = getMaxPos();
        offset = 0;
        playback = -1;
        invalidate();
    }

    /**
     * Doubles the scale, up to the closest level. The selection keeps its times and the time at
     * the view's centre stays centred, within [0, maxPos - width / 2].
     */
    public void zoomIn() {
        if (isReady() && zoomLevel < maxZoomLevel) {
            rescale(zoomLevel + 1, 2f);
        }
    }

    /**
     * Halves the scale, down to the level that fits the whole file; otherwise as zoomIn.
     */
    public void zoomOut() {
        if (isReady() && zoomLevel > minZoomLevel) {
            rescale(zoomLevel - 1, 0.5f);
        }
    }

    private void rescale(int level, float factor) {
        float half = viewWidth() / 2f;
        float centre = offset + half;
        zoomLevel = level;
        pixelsPerFrame = Math.scalb(1f, level);
        selectionStart *= factor;
        selectionEnd *= factor;
        if (playback >= 0) {
            playback *= factor;
        }
        offset = Math.max(0f, Math.min(centre * factor - half, getMaxPos() - half));
        invalidate();
    }

    /**
     * The selection and scroll offset in pixels at the current zoom. maxPos is the caller's copy
     * of getMaxPos(); the view uses its own.
     */
    public void setSelection(float start, float end, float offset, float maxPos) {
        selectionStart = start;
        selectionEnd = end;
        this.offset = offset;
    }

    /**
     * The playback line's position in pixels, or -1 for none.
     */
    public void setPlayback(float pos) {
        playback = pos;
    }

    public float getStart() {
        return selectionStart;
    }

    public float getEnd() {
        return selectionEnd;
    }

    public float getOffset() {
        return offset;
    }

    /**
     * Width of the whole file in pixels at the current zoom; 0 until ready.
     */
    public float getMaxPos() {
        return isReady() ? soundFile.getNumFrames() * pixelsPerFrame : 0f;
    }

    public double pixelsToSeconds(float pixels) {
        if (!isReady()) {
            return 0;
        }
        return pixels * (double) soundFile.getSamplesPerFrame() / (soundFile.getSampleRate() * (double) pixelsPerFrame);
    }

    public float secondsToPixels(double seconds) {
        if (!isReady()) {
            return 0f;
        }
        return (float) (seconds * soundFile.getSampleRate() * pixelsPerFrame / soundFile.getSamplesPerFrame());
    }

    public int pixelsToMs(float pixels) {
        return (int) Math.round(pixelsToSeconds(pixels) * 1000);
    }

    public float msToPixels(int ms) {
        return secondsToPixels(ms / 1000.0);
    }

    /**
     * The SoundFile frame nearest to a time; the same at every zoom.
     */
    public int secondsToFrame(double seconds) {
        if (soundFile == null) {
            return 0;
        }
        return (int) Math.round(seconds * soundFile.getSampleRate() / soundFile.getSamplesPerFrame());
    }

    private int viewWidth() {
        int width = getMeasuredWidth();
        return width > 0 ? width : getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
            listener.onWaveformReleased();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isReady()) {
            drawWaveform(canvas);
        }
        if (listener != null) {
            listener.onLayoutChanged();
        }
    }

    private void drawWaveform(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        float maxPos = getMaxPos();
        float centerY = height / 2f;
        float amplitude = Math.max(1f, centerY - 2 * density);

        float selectionLeft = selectionStart - offset;
        float selectionRight = selectionEnd - offset;
        canvas.drawRect(Math.max(0, selectionLeft), 0, Math.min(width, selectionRight), height, selectionBackgroundPaint);

        for (int x = 0; x < width; x++) {
            float pos = offset + x;
            if (pos >= maxPos) {
                break;
            }
            float h = Math.max(0.5f, heightAt(pos) * amplitude);
            Paint paint = pos >= selectionStart && pos < selectionEnd ? selectedPaint : waveformPaint;
            canvas.drawLine(x + 0.5f, centerY - h, x + 0.5f, centerY + h, paint);
        }

        canvas.drawLine(selectionLeft, 0, selectionLeft, height, borderPaint);
        canvas.drawLine(selectionRight, 0, selectionRight, height, borderPaint);
        drawTimecodes(canvas, width, maxPos);

        if (playback >= 0) {
            float x = playback - offset;
            if (x >= 0 && x < width) {
                canvas.drawLine(x, 0, x, height, playbackPaint);
            }
        }
    }

    /**
     * Height at a pixel position, in [0, 1]: interpolated between frames when a frame spans
     * several pixels, the loudest of the frames under the pixel otherwise.
     */
    private float heightAt(float pos) {
        int frames = heights.length;
        if (frames == 0) {
            return 0f;
        }
        if (pixelsPerFrame >= 1f) {
            float framePos = pos / pixelsPerFrame;
            int i = Math.min((int) framePos, frames - 1);
            int next = Math.min(i + 1, frames - 1);
            float fraction = framePos - i;
            return heights[i] + (heights[next] - heights[i]) * fraction;
        }
        int first = Math.min((int) (pos / pixelsPerFrame), frames - 1);
        int last = Math.min((int) ((pos + 1) / pixelsPerFrame), frames);
        float max = heights[first];
        for (int i = first + 1; i < last; i++) {
            max = Math.max(max, heights[i]);
        }
        return max;
    }

    /**
     * Ticks with m:ss labels at a spacing of at least 64 dp.
     */
    private void drawTimecodes(Canvas canvas, int width, float maxPos) {
        int step = TIMECODE_STEPS[TIMECODE_STEPS.length - 1];
        for (int candidate : TIMECODE_STEPS) {
            if (secondsToPixels(candidate) >= 64 * density) {
                step = candidate;
                break;
            }
        }
        if (secondsToPixels(step) < 1f) {
            return;
        }
        long first = (long) Math.ceil(pixelsToSeconds(offset) / step) * step;
        float tick = 6 * density;
        for (long seconds = first; ; seconds += step) {
            float pos = secondsToPixels(seconds);
            float x = pos - offset;
            if (x >= width || pos > maxPos) {
                break;
            }
            canvas.drawLine(x, 0, x, tick, timecodePaint);
            canvas.drawText(formatTimecode(seconds), x + 2 * density, tick + timecodePaint.getTextSize(), timecodePaint);
        }
    }

    private static String formatTimecode(long seconds) {
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
