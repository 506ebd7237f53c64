/*
 * Builds a 3 s 440 Hz MP3 with ffmpeg at test time, loads it as a SoundFile and shows it in a
 * WaveformView laid out 1000 px wide. It checks that ms, second and pixel conversions invert each
 * other. It checks that one zoom-in doubles the width while the selection keeps its times. It
 * checks that zooming out stops at the level that fits the file.
 */
package com.beldetra.videotomp3.views.waveform.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import audio.SoundFile;
import testutil.Media;

@RunWith(RobolectricTestRunner.class)
public class WaveformViewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void conversionsRoundTripAndZoomKeepsSelectionTimes() throws Exception {
        // Needs an ffmpeg binary on the host; Media.make throws if ffmpeg fails or writes no file.
        File tone = Media.make(tmp.getRoot(), "tone.mp3", "-f", "lavfi", "-i", "sine=frequency=440:duration=3");
        SoundFile sound = SoundFile.create(tone.getPath(), new SoundFile.ProgressListener() {
            @Override
            public boolean onProgress(double fractionComplete) {
                return true;
            }

            @Override
            public void onLoadError(int type) {
            }
        });
        WaveformView view = new WaveformView(RuntimeEnvironment.getApplication(), null);
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 200);
        view.setSoundFile(sound);
        view.initZoom(1f);

        // The whole file fits, at the closest power-of-two zoom.
        float maxPos = view.getMaxPos();
        // Because zoom levels are powers of two, the level that fits puts the file in more than
        // half the width but no more than all of it.
        assertTrue("maxPos " + maxPos, maxPos <= 1000 && maxPos > 500);
        assertEquals(1234, view.pixelsToMs(view.msToPixels(1234)));
        assertEquals(1.5, view.pixelsToSeconds(view.secondsToPixels(1.5)), 1e-6);
        assertEquals(65, view.secondsToFrame(1.5));

        // The selection is given in pixels at the current zoom. The test then expects zoomIn to
        // rescale it so that its times stay 500 ms and 2000 ms.
        view.setSelection(view.msToPixels(500), view.msToPixels(2000), 0, maxPos);
        view.zoomIn();
        // One zoom-in step doubles the file's width in pixels.
        assertEquals(2 * maxPos, view.getMaxPos(), 0.01);
        assertEquals(500, view.pixelsToMs(view.getStart()));
        assertEquals(2000, view.pixelsToMs(view.getEnd()));
        assertEquals(1234, view.pixelsToMs(view.msToPixels(1234)));
        assertTrue(view.getOffset() >= 0 && view.getOffset() <= view.getMaxPos() - 500);

        // Zooming out stops at the level that fits the file.
        view.zoomOut();
        // Only one zoom-in was made, so the second zoomOut is expected to change nothing because
        // the fitting level is already reached.
        view.zoomOut();
        assertEquals(maxPos, view.getMaxPos(), 0.01);
        // The selection end must come back to the same time after zooming in and out.
        assertEquals(2000, view.pixelsToMs(view.getEnd()));
    }
}
