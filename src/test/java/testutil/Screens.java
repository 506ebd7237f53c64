package testutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.beldetra.videotomp3.R;
import com.beldetra.videotomp3.app.codec.AudioCodec;
import com.beldetra.videotomp3.activities.FinalOutputActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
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
     * A 3.5 s 320x240 clip, with a 440 Hz tone when withAudio.
     */
    public static File clip(File dir, String name, boolean withAudio) throws Exception {
        String video = "testsrc=duration=3.5:size=320x240:rate=25";
        return withAudio
                ? Media.make(dir, name, "-f", "lavfi", "-i", video, "-f", "lavfi", "-i", "sine=frequency=440:duration=3.5",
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
     * Selects the format spinner's entry that encodes with ffmpegCodec.
     */
    public static void selectCodec(Spinner format, String ffmpegCodec) {
        for (int i = 0; i < format.getCount(); i++) {
            if (((AudioCodec) format.getItemAtPosition(i)).ffmpegCodec.equals(ffmpegCodec)) {
                format.setSelection(i);
            }
        }
    }

    /**
     * Fills the tags dialog that activity's Edit Tags button opens, picking a red square as the
     * cover; assertTagged checks the output for them.
     */
    public static void tag(Activity activity, File dir) throws Exception {
        File cover = Media.make(dir, "cover.png", "-f", "lavfi", "-i", "color=red:size=64x48", "-frames:v", "1");
        activity.findViewById(R.id.btnEditTags).performClick();
        Dialog tags = ShadowDialog.getLatestDialog();
        tags.findViewById(R.id.btnPickImage).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cover)));
        ((EditText) tags.findViewById(R.id.etTitle)).setText("A Title");
        ((EditText) tags.findViewById(R.id.etArtist)).setText("An Artist");
        ((EditText) tags.findViewById(R.id.etAlbum)).setText("An Album");
        ((EditText) tags.findViewById(R.id.etYear)).setText("2024");
        ((Spinner) tags.findViewById(R.id.spinnerGenre)).setSelection(1);
        tags.findViewById(R.id.btnOk).performClick();
    }

    public static void assertTagged(File audio) throws Exception {
        String[][] expected = {{"title", "A Title"}, {"artist", "An Artist"}, {"album", "An Album"}, {"date", "2024"}, {"genre", "Blues"}};
        for (String[] tag : expected) {
            assertEquals(tag[0], tag[1], Media.probe(audio, "format_tags=" + tag[0]));
        }
        assertEquals("64\n48", Media.probe(audio, "stream=width,height"));
    }

    /**
     * Checks that mono audio, cut from source with fades of 1 s at both ends and the volume in percent,
     * rises from near silence, is at the volume in the middle and still sounds near its end.
     */
    public static void assertFaded(File audio, File source, int volume) throws Exception {
        double length = Media.duration(audio);
        double middle = Media.level(audio, length / 2 - 0.1, length / 2 + 0.1);
        assertEquals(Media.level(source, 1.4, 1.6) + 20 * Math.log10(volume / 100.0), middle, 1.0);
        assertTrue("fades in", Media.level(audio, 0, 0.2) < middle - 10);
        assertTrue("fades out to the end", Media.level(audio, length - 0.35, length - 0.15) > middle - 20);
    }

    /**
     * The screen started last by activity.
     */
    public static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
