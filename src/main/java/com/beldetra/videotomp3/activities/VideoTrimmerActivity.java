package com.beldetra.videotomp3.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.ffmpegkit.FFprobeKit;
import com.beldetra.videotomp3.R;
import com.beldetra.videotomp3.views.VideoTrimmerView;

import listeners.OnTrimVideoListener;

/**
 * Shared screen of the video tools: a VideoTrimmerView of the subclass's type for the "video_path"
 * extra, whose finished command goes to FinalOutputActivity as the subclass's output type.
 */
public abstract class VideoTrimmerActivity extends AppCompatActivity implements OnTrimVideoListener {

    protected VideoTrimmerView trimmerView;

    /**
     * A layout whose VideoTrimmerView R.id.vtTrimmerView has this tool's trimmerType.
     */
    protected abstract int getLayoutId();

    /**
     * FinalOutputActivity's "type": 2 cut, 5 motion, 6 reverse.
     */
    protected abstract int getOutputType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        String videoPath = getIntent().getStringExtra("video_path");
        trimmerView = findViewById(R.id.vtTrimmerView);
        trimmerView.setOnTrimVideoListener(this);
        trimmerView.setupMediaController();
        // VideoCutDialog reads the original size from the probe; a null probe falls back there.
        trimmerView.loadVideoByPath(videoPath, FFprobeKit.getMediaInformation(videoPath).getMediaInformation());
    }

    @Override
    public void onTrimStarted() {
        Log.d("VideoTrimmerActivity", "Command built for type " + getOutputType());
    }

    @Override
    public void onTrimFinished(String[] command, String outputPath, long durationMs) {
        Intent intent = new Intent(this, FinalOutputActivity.class);
        intent.putExtra("outputPath", outputPath);
        intent.putExtra("type", getOutputType());
        intent.putExtra("cdarr", command);
        intent.putExtra("duration", durationMs);
        startActivity(intent);
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    public void onError(int error) {
        // Error 0 is a file the player could not measure.
        if (error == 0) {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setCancelable(false);
            dialog.setMessage("Something wrong with this file. This file may be broken, Please check.");
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onPause() {
        trimmerView.stopAtStart();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        trimmerView.releaseResources();
        super.onDestroy();
    }
}
