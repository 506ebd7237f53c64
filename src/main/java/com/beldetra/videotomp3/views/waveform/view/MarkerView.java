/*
 * Turns touches, focus changes and arrow keys on a waveform selection marker into listener
 * callbacks; the marker never moves itself, and the listener repositions it. Every touch is
 * consumed and reported as press, drag and release with screen x, and a press takes focus first.
 * Arrow keys send nudges that grow while a key repeats, and releasing the key resets them and
 * reports that the move finished. A focused marker draws a ring that fades with its image alpha.
 */
package com.beldetra.videotomp3.views.waveform.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A selection marker over the waveform. It reports touches (in raw screen x) and arrow-key nudges
 * to its listener, which moves it. A focused marker gets a ring.
 */
public class MarkerView extends AppCompatImageView {

    /**
     * Largest nudge, in pixels, that a held arrow key reaches.
     */
    private static final int MAX_NUDGE_PIXELS = 20;

    private static final int FOCUS_COLOR = 0xFFFFC107;

    public interface MarkerListener {
        void onMarkerPress(MarkerView marker, float x);

        void onMarkerDrag(MarkerView marker, float x);

        void onMarkerReleased(MarkerView marker);

        void onMarkerFocusChanged(MarkerView marker);

        void onMarkerNudgeLeft(MarkerView marker, int pixels);

        void onMarkerNudgeRight(MarkerView marker, int pixels);

        void onMarkerMoveFinished(MarkerView marker);

        void onMarkerIdle();
    }

    /**
     * May be null; every callback is then skipped, but touches and keys are still consumed as
     * usual.
     */
    private MarkerListener listener;
    /**
     * Arrow-key presses since the last key release; the nudge grows with it.
     */
    private int keyPresses;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Focus is needed to receive arrow-key events and to draw the ring.
        setFocusable(true);
        paint.setStyle(Paint.Style.STROKE);
        // The 2 dp stroke width is also subtracted from the ring radius in onDraw.
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Taking focus before reporting the press means onMarkerFocusChanged can fire
                // ahead of onMarkerPress when the marker was not focused.
                requestFocus();
                if (listener != null) {
                    // Raw x is in screen coordinates, so it does not depend on where the listener
                    // has moved this view.
                    listener.onMarkerPress(this, event.getRawX());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (listener != null) {
                    listener.onMarkerDrag(this, event.getRawX());
                }
                break;
            case MotionEvent.ACTION_UP:
            // A cancel is reported the same way as a release, so the listener ends the drag in
            // either case.
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onMarkerReleased(this);
                }
                break;
            default:
                break;
        }
        // Returning true for every action, including unhandled ones, keeps the rest of the gesture
        // coming to this view.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (listener != null) {
            listener.onMarkerFocusChanged(this);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Left and right share one counter, so switching keys without a release keeps the
                // larger nudge.
                keyPresses++;
                // 1, 1, 2, 2, 3 ... pixels, up to MAX_NUDGE_PIXELS, while the key repeats.
                int pixels = Math.min(1 + (keyPresses - 1) / 2, MAX_NUDGE_PIXELS);
                // For example, the fifth press gives 1 + 4 / 2 = 3 pixels, and the 39th and later
                // presses give the cap of 20.
                if (listener != null) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        listener.onMarkerNudgeLeft(this, pixels);
                    } else {
                        listener.onMarkerNudgeRight(this, pixels);
                    }
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Center and Enter are consumed and only report that the marker is idle, with no
                // nudge.
                if (listener != null) {
                    listener.onMarkerIdle();
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Resetting here makes the next press start again at 1 pixel.
            keyPresses = 0;
            if (listener != null) {
                listener.onMarkerMoveFinished(this);
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke is centred on the circle, so subtracting its full width keeps the ring inside
        // the view; a view too small for it draws nothing.
        float radius = Math.min(cx, cy) - paint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        // The hidden state (image alpha 0) hides the focus ring too.
        if (isFocused()) {
            paint.setColor(FOCUS_COLOR);
            // setColor also sets the alpha from the colour, so the image alpha must be applied
            // after it.
            paint.setAlpha(getImageAlpha());
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }
}
