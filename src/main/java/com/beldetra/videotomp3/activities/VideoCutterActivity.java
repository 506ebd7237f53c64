package com.beldetra.videotomp3.activities;

import android.app.Activity;
import android.content.Intent;

import com.beldetra.videotomp3.R;

/**
 * Video cutter: the trimmer's type 0, output type 2. The cut's output path is also handed back as
 * the "video_path" result that VideoToAudioActivity reads.
 */
public class VideoCutterActivity extends VideoTrimmerActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_cutter;
    }

    @Override
    protected int getOutputType() {
        return 2;
    }

    @Override
    public void onTrimFinished(String[] command, String outputPath, long durationMs) {
        setResult(Activity.RESULT_OK, new Intent().putExtra("video_path", outputPath));
        super.onTrimFinished(command, outputPath, durationMs);
    }
}
