/*
 * Drives the audio cutting activity with a generated tone and checks the files and player state it
 * leaves behind. Every test except the extensionless one goes through open, which makes a 3 s
 * tone, starts the activity with its path as the audio_path extra and blocks until the waveform is
 * ready. The controller that open keeps lets a test run the lifecycle down to destroy. The cut
 * test walks the markers, the advanced dialog and tagging, then runs the output screen that was
 * started and inspects the resulting file.
 */
package com.beldetra.videotomp3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Screens.runOutput;
import static testutil.Screens.started;
import static testutil.Screens.waitUntil;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.beldetra.videotomp3.R;
import com.beldetra.videotomp3.views.waveform.view.WaveformView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import app.storage.StorageLocations;
import dormetix.ui.WaveformFragment;

import testutil.Media;
import testutil.Screens;

/**
 * The audio cutter: the waveform editor of DormeTixActivity cutting a range of a file.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCutterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File tone;
    private ActivityController<DormeTixActivity> controller;

    private DormeTixActivity open() throws Exception {
        tone = Screens.tone(tmp.getRoot(), "tone.mp3", 3);
        // Passes the tone's path together with 3000, its length in milliseconds.
        Screens.playable(tone.getPath(), 3000);
        controller = Robolectric.buildActivity(DormeTixActivity.class, new Intent().putExtra("audio_path", tone.getPath())).setup();
        DormeTixActivity activity = controller.get();
        WaveformView waveform = activity.findViewById(R.id.waveform);
        // Blocks until the waveform is loaded, before any marker or button is touched.
        waitUntil(waveform::isReady);
        return activity;
    }

    /**
     * Reads the private player field of the WaveformFragment shown in fragmentContainer by
     * reflection, so tests can check its position and its shadow's state.
     */
    private static MediaPlayer player(DormeTixActivity activity) throws ReflectiveOperationException {
        Field player = WaveformFragment.class.getDeclaredField("player");
        player.setAccessible(true);
        return (MediaPlayer) player.get(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer));
    }

    @Test
    public void cutGivesTheSelectedRangeWithTagsAndFades() throws Exception {
        DormeTixActivity activity = open();
        // Each + on the start marker moves it 100 ms later, each - on the end marker 100 ms earlier.
        for (int i = 0; i < 5; i++) {
            activity.findViewById(R.id.btnPlusLeft).performClick();
        }
        activity.findViewById(R.id.btnMinusRight).performClick();
        activity.findViewById(R.id.btnMinusRight).performClick();
        activity.findViewById(R.id.btnAdvanced).performClick();
        Dialog advanced = ShadowDialog.getLatestDialog();
        Screens.selectCodec(advanced.findViewById(R.id.spinnerFormat), "libmp3lame");
        ((Spinner) advanced.findViewById(R.id.spinnerFadeIn)).setSelection(1);
        ((Spinner) advanced.findViewById(R.id.spinnerFadeOut)).setSelection(1);
        // Bitrate and rate open unselected (-1 is in neither list), so OK needs a choice.
        ((Spinner) advanced.findViewById(R.id.spinnerBitrate)).setSelection(0);
        ((Spinner) advanced.findViewById(R.id.spinnerFrequency)).setSelection(0);
        ((Spinner) advanced.findViewById(R.id.spinnerChannel)).setSelection(1);
        ((SeekBar) advanced.findViewById(R.id.seekbar)).setProgress(150);
        advanced.findViewById(R.id.btnOk).performClick();
        Screens.tag(activity, tmp.getRoot());
        activity.findViewById(R.id.btnCutAudio).performClick();

        // The cut click only starts the output screen; runOutput runs that screen's job, so the
        // file named in its outputPath extra exists by the time it is read.
        File cut = new File(runOutput(started(activity)).getIntent().getStringExtra("outputPath"));
        assertEquals("DormeTix_tone.mp3", cut.getName());
        // Five steps of 100 ms move the start to 0.5 s, and two steps move the end from 3.0 s to
        // 2.8 s, leaving 2.3 s, checked within 0.1 s.
        assertEquals(2.3, Media.duration(cut), 0.1);
        Screens.assertTagged(cut);
        Screens.assertFaded(cut, tone, 150);
    }

    @Test
    public void rewindWhilePlayingStopsAtTheSelectionsStart() throws Exception {
        // The player may open the selection's bytes alone, as the device's does.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        DormeTixActivity activity = open();
        for (int i = 0; i < 5; i++) {
            activity.findViewById(R.id.btnPlusLeft).performClick();
        }
        activity.findViewById(R.id.play).performClick();
        // After five steps the start sits at 500 ms, so a position of 0 rather than 500 shows that
        // rewind went to the selection's start.
        activity.findViewById(R.id.rew).performClick();
        waitUntil(() -> true);
        // The player counts from the selection's start.
        assertEquals(0, player(activity).getCurrentPosition());
    }

    @Test
    public void fileWithoutExtensionIsConvertedToMp3First() throws Exception {
        // A 2 s WAV written under a name with no extension, the case in which the activity offers
        // to convert.
        File recording = Media.make(tmp.getRoot(), "recording", "-f", "lavfi", "-i", "sine=frequency=440:duration=2", "-f", "wav");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        DormeTixActivity activity = Robolectric.buildActivity(DormeTixActivity.class,
                new Intent().putExtra("audio_path", recording.getPath())).setup().get();
        // The conversion offer appears as an AlertDialog; its positive button starts the
        // conversion, after which the waveform loads the result.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        WaveformView waveform = activity.findViewById(R.id.waveform);
        waitUntil(waveform::isReady);
        // The converted copy is written to the storage directory as recording.mp3, and its stream
        // must probe as mp3.
        File mp3 = new File(StorageLocations.getStorageDir(activity), "recording.mp3");
        assertEquals("mp3", Media.probe(mp3, "stream=codec_name"));
    }

    @Test
    public void closingReleasesThePlayerAndStopsTheTimeLabels() throws Exception {
        MediaPlayer player = player(open());
        // Runs the lifecycle from resumed down to destroyed, which must release the player into
        // the END state.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a second of idling, a next task time of zero means that no repeating label update
        // is still scheduled.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        DormeTixActivity activity = open();
        EditText name = activity.findViewById(R.id.etFileName);
        name.setText("");
        activity.findViewById(R.id.btnCutAudio).performClick();

        // The field shows the error, its text stays empty, and no screen is started.
        assertEquals("Please enter file name", name.getError().toString());
        assertEquals("", name.getText().toString());
        assertNull(started(activity));
    }
}
