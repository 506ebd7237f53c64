package com.beldetra.videotomp3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static testutil.Screens.runOutput;
import static testutil.Screens.started;
import static testutil.Screens.waitUntil;

import android.content.Intent;
import android.widget.EditText;

import com.beldetra.videotomp3.R;
import com.beldetra.videotomp3.views.waveform.view.WaveformView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

    private DormeTixActivity open() throws Exception {
        File tone = Screens.tone(tmp.getRoot(), "tone.mp3", 3);
        Screens.playable(tone.getPath(), 3000);
        DormeTixActivity activity = Robolectric.buildActivity(DormeTixActivity.class,
                new Intent().putExtra("audio_path", tone.getPath())).setup().get();
        WaveformView waveform = activity.findViewById(R.id.waveform);
        waitUntil(waveform::isReady);
        return activity;
    }

    @Test
    public void cutGivesTheSelectedRange() throws Exception {
        DormeTixActivity activity = open();
        // Each + on the start marker moves it 100 ms later.
        for (int i = 0; i < 10; i++) {
            activity.findViewById(R.id.btnPlusLeft).performClick();
        }
        activity.findViewById(R.id.btnCutAudio).performClick();

        File cut = new File(runOutput(started(activity)).getIntent().getStringExtra("outputPath"));
        assertEquals("DormeTix_tone.mp3", cut.getName());
        assertEquals(2.0, Media.duration(cut), 0.15);
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        DormeTixActivity activity = open();
        EditText name = activity.findViewById(R.id.etFileName);
        name.setText("");
        activity.findViewById(R.id.btnCutAudio).performClick();

        assertEquals("Please enter file name", name.getText().toString());
        assertNull(started(activity));
    }
}
