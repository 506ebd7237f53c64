package com.beldetra.videotomp3.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.beldetra.videotomp3.R;

import dormetix.ui.WaveformFragment;

/**
 * Audio cutter: hosts the waveform editor for the "audio_path" extra.
 */
public class DormeTixActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dormetix);
        // A recreated activity gets its retained fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, new AudioCutterFragment())
                    .commit();
        }
    }

    /**
     * The waveform editor reading its source from the host's "audio_path" extra.
     */
    public static class AudioCutterFragment extends WaveformFragment {
        @Override
        protected String getSourcePath() {
            return requireActivity().getIntent().getStringExtra("audio_path");
        }
    }
}
