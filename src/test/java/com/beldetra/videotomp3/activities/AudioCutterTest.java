package com.beldetra.videotomp3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static testutil.Screens.runOutput;
import static testutil.Screens.started;
import static testutil.Screens.waitUntil;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.beldetra.videotomp3.R;
import com.beldetra.videotomp3.views.waveform.view.WaveformView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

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

    private DormeTixActivity open() throws Exception {
        tone = Screens.tone(tmp.getRoot(), "tone.mp3", 3);
        Screens.playable(tone.getPath(), 3000);
        DormeTixActivity activity = Robolectric.buildActivity(DormeTixActivity.class,
                new Intent().putExtra("audio_path", tone.getPath())).setup().get();
        WaveformView waveform = activity.findViewById(R.id.waveform);
        waitUntil(waveform::isReady);
        return activity;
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

        File cut = new File(runOutput(started(activity)).getIntent().getStringExtra("outputPath"));
        assertEquals("DormeTix_tone.mp3", cut.getName());
        assertEquals(2.3, Media.duration(cut), 0.1);
        Screens.assertTagged(cut);
        Screens.assertFaded(cut, tone, 150);
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        DormeTixActivity activity = open();
        EditText name = activity.findViewById(R.id.etFileName);
        name.setText("");
        activity.findViewById(R.id.btnCutAudio).performClick();

        assertEquals("Please enter file name", name.getError().toString());
        assertEquals("", name.getText().toString());
        assertNull(started(activity));
    }
}
