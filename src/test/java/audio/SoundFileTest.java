/*
 * Tests SoundFile.create, which decodes a file into per-frame gains and reports progress to a
 * listener that can cancel the load. A generated tone with a louder second half checks the gains,
 * the frame count and the byte offsets; other inputs check cancellation, the refusal of an
 * unsupported extension and the failure on bytes that are not audio.
 */
package audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testutil.Media;

public class SoundFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Records what create reports and answers onProgress with keepGoing.
     */
    private static class Recorder implements SoundFile.ProgressListener {
        /**
         * Fixed per recorder: true lets a load run to the end, while false asks create to stop at
         * the first report.
         */
        final boolean keepGoing;
        final List<Double> progress = new ArrayList<>();
        final List<Integer> errors = new ArrayList<>();

        Recorder(boolean keepGoing) {
            this.keepGoing = keepGoing;
        }

        @Override
        public boolean onProgress(double fractionComplete) {
            progress.add(fractionComplete);
            return keepGoing;
        }

        @Override
        public void onLoadError(int type) {
            errors.add(type);
        }
    }

    @Test
    public void decodesFrameGainsThatFollowTheLoudness() throws Exception {
        // 3 s of 440 Hz, four times louder from 1.5 s on.
        File tone = Media.make(tmp.getRoot(), "Tone.MP3", "-f", "lavfi", "-i",
                "aevalsrc=0.1*sin(2*PI*440*t)*(1+1.5*(1+sgn(t-1.5))):s=44100:d=3");
        Recorder recorder = new Recorder(true);
        SoundFile sound = SoundFile.create(tone.getPath(), recorder);

        // At 1024 samples per frame, 3 s at 44100 Hz is 132300 samples, or 129.2 frames, rounded
        // up to 130; one frame either way is allowed.
        int expectedFrames = (int) Math.ceil(3 * 44100 / 1024.0);
        assertEquals(expectedFrames, sound.getNumFrames(), 1);
        int[] gains = sound.getFrameGains();
        assertEquals(sound.getNumFrames(), gains.length);
        double quiet = 0;
        double loud = 0;
        // Frames 5 to 44 counted from each end avoid the edges and the step at 1.5 s, giving 40
        // quiet frames from the start and 40 loud ones from the end.
        for (int i = 5; i < 45; i++) {
            quiet += gains[i];
            loud += gains[gains.length - 1 - i];
        }
        // The amplitude rises from 0.1 to 0.4, so the loud sum must exceed three times the quiet
        // one.
        assertTrue("quiet " + quiet + " loud " + loud, loud > 3 * quiet && quiet > 0);
        // The last progress report must be exactly complete, 1.0.
        assertEquals(1.0, recorder.progress.get(recorder.progress.size() - 1), 1e-9);
        assertTrue(recorder.errors.isEmpty());

        // Byte offsets are proportional to the file and clamped to it.
        long size = tone.length();
        // The middle frame maps to half the file size, within one frame's share of the bytes.
        assertEquals(size / 2, sound.getByteOffset(sound.getNumFrames() / 2), size / sound.getNumFrames() + 1);
        // Frames past the end clamp to the file size, and negative frames clamp to 0.
        assertEquals(size, sound.getByteOffset(sound.getNumFrames() + 10));
        assertEquals(0, sound.getByteOffset(-3));

        // A listener that answers false stops the load after its first report.
        Recorder cancelling = new Recorder(false);
        assertNull(SoundFile.create(tone.getPath(), cancelling));
        // create returns null after the single report that answered false.
        assertEquals(1, cancelling.progress.size());
    }

    @Test
    public void rejectsUnsupportedAndUndecodableFiles() throws Exception {
        Recorder recorder = new Recorder(true);
        File video = Media.make(tmp.getRoot(), "clip.mkv", "-f", "lavfi", "-i", "sine=duration=1");
        // An .mkv file yields null and a single error of type 1.
        assertNull(SoundFile.create(video.getPath(), recorder));
        assertEquals(List.of(1), recorder.errors);

        File broken = tmp.newFile("broken.mp3");
        Files.write(broken.toPath(), "not audio at all".getBytes());
        try {
            SoundFile.create(broken.getPath(), recorder);
            fail("decoded a text file");
        } catch (IOException expected) {
            // A .mp3 holding plain text throws IOException, and no further error is added to the
            // list.
            assertEquals(List.of(1), recorder.errors);
        }
    }
}
