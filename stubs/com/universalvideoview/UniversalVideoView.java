// Stand-in for UniversalVideoView's UniversalVideoView: the platform VideoView plus the hookup to
// the UniversalMediaController stand-in.
package com.universalvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class UniversalVideoView extends VideoView {
    public UniversalVideoView(Context context) {
        super(context);
    }

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UniversalVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Makes this view the player the controller's play/pause button toggles.
     */
    public void setMediaController(UniversalMediaController controller) {
        controller.setMediaPlayer(this);
    }
}
