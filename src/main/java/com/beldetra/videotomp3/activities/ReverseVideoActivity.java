package com.beldetra.videotomp3.activities;

import com.beldetra.videotomp3.R;

/**
 * Video reverse: the trimmer's type 3, output type 6.
 */
public class ReverseVideoActivity extends VideoTrimmerActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_reverse;
    }

    @Override
    protected int getOutputType() {
        return 6;
    }
}
