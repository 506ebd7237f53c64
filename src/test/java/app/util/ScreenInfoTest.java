/*
 * Checks the ffmpeg argument lists that ScreenInfo's cut, motion and reverse builders report
 * through OnTrimVideoListener. Two small test videos, one with an audio track and one without, are
 * made once for the class. A Recorder captures the events and the command, and after looks up an
 * option's value. The last test runs a built command with FFmpegKit to confirm the output length
 * the builder predicts.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import listeners.OnTrimVideoListener;
import testutil.Media;

@RunWith(RobolectricTestRunner.class)
public class ScreenInfoTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    private static String withAudio;
    private static String silent;

    @BeforeClass
    public static void makeVideos() throws Exception {
        // 4 s of 160x120 test pattern at 10 fps with a 4 s sine encoded as AAC; -shortest ends the
        // file with the shorter stream.
        withAudio = Media.make(tmp.getRoot(), "talk.mp4", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=4",
                "-f", "lavfi", "-i", "sine=duration=4", "-c:v", "libx264", "-c:a", "aac", "-shortest").getPath();
        // The same picture with no audio input, for the paths that must cope with a missing audio
        // stream.
        silent = Media.make(tmp.getRoot(), "mute.mp4", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=4",
                "-c:v", "libx264").getPath();
    }

    /** Records what a builder reports. */
    static class Recorder implements OnTrimVideoListener {
        final List<String> events = new ArrayList<>();
        List<String> args;
        String output;
        long duration;

        public void onTrimStarted() {
            events.add("started");
        }

        public void onTrimFinished(String[] command, String outputPath, long durationMs) {
            events.add("finished");
            args = Arrays.asList(command);
            output = outputPath;
            duration = durationMs;
        }

        public void onCancel() {
            events.add("cancel");
        }

        public void onError(int error) {
            events.add("error " + error);
        }

        /** The value that follows option in the arguments. */
        String after(String option) {
            // Only the first occurrence of option is used.
            return args.get(args.indexOf(option) + 1);
        }
    }

    /**
     * Cuts 1000 to 3500 ms of the video with audio into /out/clip.mp4; the resolution and fast
     * mode vary from call to call.
     */
    private static Recorder cut(String resolution, boolean fast) {
        Recorder r = new Recorder();
        ScreenInfo.cutVideoWithResolution(withAudio, "/out/", 1000, 3500, r, resolution, "clip", fast);
        return r;
    }

    @Test
    public void cutCopiesInFastModeOtherwiseReencodesAndScalesToEvenSizes() {
        Recorder fast = cut("640x360", true);
        assertEquals(Arrays.asList("started", "finished"), fast.events);
        assertEquals("/out/clip.mp4", fast.output);
        // The expected length is end minus start: 3500 - 1000 = 2500 ms.
        assertEquals(2500, fast.duration);
        assertEquals("00:00:01.000", fast.after("-ss"));
        assertEquals("00:00:03.500", fast.after("-to"));
        // Both times sit before -i, which makes them input options, so they apply to reading the
        // input.
        assertTrue(fast.args.indexOf("-to") < fast.args.indexOf("-i"));
        // Fast mode copies the streams and adds no scale filter, even though a resolution was
        // given.
        assertEquals("copy", fast.after("-c"));
        assertFalse(fast.args.contains("-vf"));

        Recorder original = cut(null, false);
        // Without fast mode the video is re-encoded with libx264 and the audio with AAC, and a
        // null resolution adds no scale filter.
        assertEquals("libx264", original.after("-c:v"));
        assertEquals("aac", original.after("-c:a"));
        assertFalse(original.args.contains("-vf") || original.args.contains("copy"));

        // 81x61 becomes 80x60: odd sizes are brought down to even ones.
        assertEquals("scale=80:60", cut("81x61", false).after("-vf"));
    }

    @Test
    public void motionKeepsAudioInStepAndWorksWithoutAudio() {
        Recorder slow = new Recorder();
        ScreenInfo.convertMotion(withAudio, "/out/", 1000, 3000, slow, 0.5f, "slow", true);
        // Speed 0.5 divides the timestamps by 0.5, which doubles them, so playback runs at half
        // speed.
        assertEquals("setpts=PTS/0.5", slow.after("-filter:v"));
        assertEquals("atempo=0.5", slow.after("-filter:a"));
        // The last -map picks the first audio stream of input 0.
        assertEquals("0:a:0", slow.args.get(slow.args.lastIndexOf("-map") + 1));
        // A 2000 ms range at half speed lasts 2000 / 0.5 = 4000 ms, which -t also gives in
        // seconds.
        assertEquals(4000, slow.duration);
        assertEquals("4.000", slow.after("-t"));

        Recorder whole = new Recorder();
        ScreenInfo.convertMotion(withAudio, "/out/", 1000, 3000, whole, 5f, "fast", false);
        // With the last argument false no -ss is added, so the whole input is used.
        assertFalse(whole.args.contains("-ss"));
        assertEquals("setpts=PTS/5", whole.after("-filter:v"));
        // The audio tempo is chained in steps of at most 2: 2 * 2 * 1.25 = 5.
        assertEquals("atempo=2,atempo=2,atempo=1.25", whole.after("-filter:a"));
        // The whole 4 s input at five times speed gives about 4000 / 5 = 800 ms, within 20 ms.
        assertEquals(800, whole.duration, 20);

        Recorder slower = new Recorder();
        ScreenInfo.convertMotion(withAudio, "/out/", 0, 2000, slower, 0.3f, "slower", true);
        // Below 0.5 the tempo is split as well: 0.5 * 0.6 = 0.3.
        assertEquals("atempo=0.5,atempo=0.6", slower.after("-filter:a"));

        Recorder mute = new Recorder();
        ScreenInfo.convertMotion(silent, "/out/", 0, 2000, mute, 2f, "mute", true);
        // The silent video gets -an and neither an audio filter nor an audio map, so the command
        // names no missing stream.
        assertTrue(mute.args.contains("-an"));
        assertFalse(mute.args.contains("-filter:a") || mute.args.contains("0:a:0"));
    }

    @Test
    public void reverseReversesAudioOnlyWhenAsked() {
        Recorder both = new Recorder();
        ScreenInfo.reverseVideo(withAudio, "/out/", 500, 2500, both, "back", true);
        assertEquals("reverse", both.after("-filter:v"));
        assertEquals("areverse", both.after("-filter:a"));
        // 2500 - 500 = 2000 ms of reversed output.
        assertEquals(2000, both.duration);

        Recorder videoOnly = new Recorder();
        ScreenInfo.reverseVideo(withAudio, "/out/", 500, 2500, videoOnly, "back", false);
        // When audio reversal is not asked for, the audio is dropped with -an rather than kept
        // playing forward.
        assertTrue(videoOnly.args.contains("-an"));
        assertFalse(videoOnly.args.contains("areverse"));
    }

    @Test
    public void builtMotionCommandRunsToTheExpectedLength() throws Exception {
        Recorder r = new Recorder();
        ScreenInfo.convertMotion(withAudio, tmp.getRoot().getPath() + "/", 0, 3000, r, 2f, "double", true);
        // Runs the built arguments with FFmpegKit; on failure the session's output becomes the
        // assertion message.
        FFmpegSession session = FFmpegKit.executeWithArguments(r.args.toArray(new String[0]));
        assertTrue(session.getOutput(), ReturnCode.isSuccess(session.getReturnCode()));
        // 3000 ms at double speed should give about 1.5 s, matching the measured duration within
        // 0.15 s.
        assertEquals(r.duration / 1000.0, Media.duration(new File(r.output)), 0.15);
    }
}
