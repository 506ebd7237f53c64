package com.beldetra.videotomp3.activities;

import com.beldetra.videotomp3.R;

/**
 * Video motion (slow or fast): the trimmer's type 2, output type 5.
 */
public class MotionVideoActivity extends VideoTrimmerActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_motion;
    }

    @Override
    protected int getOutputType() {
        return 5;
    }
}
