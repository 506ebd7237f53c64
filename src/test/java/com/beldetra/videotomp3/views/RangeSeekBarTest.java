/*
 * Drives RangeSeekBar over a 0 to 10000 range, laid out 1000 px wide, with synthetic touches. The
 * listener records each report it sends. A min-thumb drag must map position to value linearly. A
 * max thumb pulled below the min must stop minShootTime above it. A touch on neither thumb must
 * not be consumed.
 */
package com.beldetra.videotomp3.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RangeSeekBarTest {

    private static boolean touch(RangeSeekBar bar, int action, float x) {
        // y 50 is the vertical middle of the 100 px layout. The event comes from the MotionEvent
        // pool, so it is recycled once the bar has handled it.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, 50, 0);
        boolean handled = bar.onTouchEvent(event);
        event.recycle();
        return handled;
    }

    private static void drag(RangeSeekBar bar, float from, float to) {
        touch(bar, MotionEvent.ACTION_DOWN, from);
        touch(bar, MotionEvent.ACTION_MOVE, to);
        touch(bar, MotionEvent.ACTION_UP, to);
    }

    @Test
    public void dragReportsNewValuesAndKeepsMinimumSpan() {
        RangeSeekBar bar = new RangeSeekBar(RuntimeEnvironment.getApplication(), 0, 10000);
        bar.setMinShootTime(1000);
        bar.setNotifyWhileDragging(true);
        // {min, max, action, thumb}
        List<long[]> reports = new ArrayList<>();
        bar.setOnRangeSeekBarChangeListener((b, min, max, action, dragging, thumb) ->
                reports.add(new long[]{min, max, action, thumb.ordinal()}));
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 100);
        int thumb = bar.thumbWidth;
        // The track the thumbs travel is the width less one thumb at each end. The min thumb's
        // centre at value 0 is thumb / 2. For example, with a 60 px thumb the line is 880 px, and
        // 30 % lands at x 30 + 264 = 294, which should read 3000.
        float line = 1000 - 2f * thumb;

        // The min thumb dragged 30 % along the line.
        drag(bar, thumb / 2f, thumb / 2f + 0.3f * line);
        // With notifyWhileDragging on, the down, move and up of one drag give one report each.
        assertEquals(3, reports.size());
        assertEquals(MotionEvent.ACTION_MOVE, reports.get(1)[2]);
        assertEquals(3000, reports.get(1)[0], 1);
        long[] up = reports.get(2);
        assertEquals(MotionEvent.ACTION_UP, up[2]);
        assertEquals(RangeSeekBar.Thumb.MIN.ordinal(), up[3]);
        assertEquals(3000, up[0], 1);
        // The max thumb was not touched, so it stays at the range's top.
        assertEquals(10000, up[1]);

        // The max thumb dragged past the min one stops 1000 ms above it.
        drag(bar, 1000 - thumb / 2f, 0);
        up = reports.get(reports.size() - 1);
        assertEquals(RangeSeekBar.Thumb.MAX.ordinal(), up[3]);
        assertEquals(up[0] + 1000, up[1], 1);
        assertEquals(bar.getSelectedMaxValue(), up[1]);

        // A touch away from both thumbs is left to the views below.
        assertFalse(touch(bar, MotionEvent.ACTION_DOWN, 900));
        // The off-thumb touch adds no report, so there are only the 3 + 3 reports from the two
        // drags.
        assertEquals(6, reports.size());
    }
}
