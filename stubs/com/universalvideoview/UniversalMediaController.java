// Stand-in for UniversalVideoView's UniversalMediaController: a plain row, built in code, with a
// "Back" button and a "Play"/"Pause" button that toggles the player it was given.
package com.universalvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;

public class UniversalMediaController extends FrameLayout {
    /**
     * Told when the Back button is clicked.
     */
    public interface BackButtonListener {
        void onBackClicked();
    }

    private final LinearLayout controlRow;
    private final Button playPauseButton;
    private MediaController.MediaPlayerControl player;
    private BackButtonListener backButtonListener;

    public UniversalMediaController(Context context) {
        this(context, null);
    }

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        controlRow = new LinearLayout(context);
        controlRow.setOrientation(LinearLayout.HORIZONTAL);
        controlRow.setGravity(Gravity.CENTER_VERTICAL);
        // Hidden until show() shows it.
        controlRow.setVisibility(View.GONE);

        Button backButton = new Button(context);
        backButton.setText("Back");
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backButtonListener != null) {
                    backButtonListener.onBackClicked();
                }
            }
        });

        playPauseButton = new Button(context);
        playPauseButton.setText("Play");
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });

        controlRow.addView(backButton);
        controlRow.addView(playPauseButton);
        addView(controlRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
    }

    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        this.player = player;
        updatePlayPauseLabel();
    }

    /**
     * Shows the controller row.
     */
    public void show() {
        // Unlike the library's controller, which hides itself again after a few seconds, this stub
        // sets no timeout, so once shown the row stays visible.
        updatePlayPauseLabel();
        controlRow.setVisibility(View.VISIBLE);
    }

    public void setBackButtonListener(BackButtonListener listener) {
        this.backButtonListener = listener;
    }

    private void togglePlayback() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
        updatePlayPauseLabel();
    }

    private void updatePlayPauseLabel() {
        playPauseButton.setText(player != null && player.isPlaying() ? "Pause" : "Play");
    }
}
