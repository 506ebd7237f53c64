package testutil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import com.beldetra.videotomp3.R;
import com.beldetra.videotomp3.activities.FinalOutputActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * Runs the real screens under Robolectric, playing the device's part where the host has none: the
 * video view's prepared call and the media player's media info.
 */
public final class Screens {

    private Screens() {
    }

    /**
     * A 3 s 320x240 clip, with a 440 Hz tone when withAudio.
     */
    public static File clip(File dir, String name, boolean withAudio) throws Exception {
        String video = "testsrc=duration=3:size=320x240:rate=25";
        return withAudio
                ? Media.make(dir, name, "-f", "lavfi", "-i", video, "-f", "lavfi", "-i", "sine=frequency=440:duration=3",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest")
                : Media.make(dir, name, "-f", "lavfi", "-i", video, "-c:v", "libx264", "-pix_fmt", "yuv420p");
    }

    /**
     * A mono tone of the given length as an mp3.
     */
    public static File tone(File dir, String name, int seconds) throws Exception {
        return Media.make(dir, name, "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-c:a", "libmp3lame");
    }

    /**
     * Lets the media player open path as media of the given length.
     */
    public static void playable(String path, long durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
    }

    /**
     * Idles the main looper until done holds, failing after a minute.
     */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The trimmer's video view reports its video prepared, as the device's player would.
     */
    public static void prepareVideo(Activity activity) throws InterruptedException {
        VideoView video = activity.findViewById(R.id.video_loader);
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        waitUntil(() -> true);
    }

    /**
     * Opens the output screen with the intent a tool started and waits for its ffmpeg job to end.
     */
    public static FinalOutputActivity runOutput(Intent started) throws InterruptedException {
        playable(started.getStringExtra("outputPath"), started.getLongExtra("duration", 0));
        FinalOutputActivity output = Robolectric.buildActivity(FinalOutputActivity.class, started).setup().get();
        TextView size = output.findViewById(R.id.tvFileSize);
        waitUntil(() -> !size.getText().toString().startsWith("Conversion in progress"));
        return output;
    }

    /**
     * The screen started last by activity.
     */
    public static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
