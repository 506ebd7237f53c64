/*
 * Drives each video tool screen on a generated clip, from its controls to the file the output
 * screen writes, and checks length, streams, size and refusals. open starts a screen with the clip
 * as the video_path extra and runs prepareVideo before returning it; most tests then press
 * finishBtn or btnConvert and read the result through started and runOutput. The clips with sound
 * are 3.5 s long at 320x240, and each plus on the start marker trims 100 ms, which the expected
 * lengths below follow.
 */
package com.beldetra.videotomp3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Screens.prepareVideo;
import static testutil.Screens.runOutput;
import static testutil.Screens.started;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.beldetra.videotomp3.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import app.util.ScreenInfo;

import testutil.Media;
import testutil.Screens;

/**
 * The video tools from their screens to the output screen's finished file.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoToolsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private <T extends Activity> T open(Class<T> screen, File video) throws Exception {
        Intent intent = new Intent().putExtra("video_path", video.getPath());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        prepareVideo(activity);
        return activity;
    }

    @Test
    public void videoToAudioGivesTheChosenFormatNameTagsAndFades() throws Exception {
        File video = Screens.clip(tmp.getRoot(), "clip.mp4", true);
        VideoToAudioActivity activity = open(VideoToAudioActivity.class, video);
        Screens.selectCodec(activity.findViewById(R.id.spinnerFormat), "flac");
        ((Spinner) activity.findViewById(R.id.spinnerChannel)).setSelection(1);
        ((EditText) activity.findViewById(R.id.etFileName)).setText("my mp4 song");
        activity.findViewById(R.id.btnPlusLeft).performClick();
        activity.findViewById(R.id.btnPlusLeft).performClick();
        activity.findViewById(R.id.btnAdvanced).performClick();
        Dialog fades = ShadowDialog.getLatestDialog();
        ((Spinner) fades.findViewById(R.id.spinnerFadeIn)).setSelection(1);
        ((Spinner) fades.findViewById(R.id.spinnerFadeOut)).setSelection(1);
        ((SeekBar) fades.findViewById(R.id.seekbar)).setProgress(50);
        fades.findViewById(R.id.btnOk).performClick();
        // Screens.tag fills in the tag fields before converting, and assertTagged later checks
        // them on the output.
        Screens.tag(activity, tmp.getRoot());
        activity.findViewById(R.id.btnConvert).performClick();

        File audio = new File(runOutput(started(activity)).getIntent().getStringExtra("outputPath"));
        // The typed name is kept as it is, spaces included, with the flac codec giving the .flac
        // extension.
        assertEquals("my mp4 song.flac", audio.getName());
        // Two streams: the flac audio and a png picture.
        assertEquals("flac\npng", Media.probe(audio, "stream=codec_name"));
        // The whole 3.5 s less the 0.2 s trimmed off its start.
        assertEquals(3.3, Media.duration(audio), 0.1);
        Screens.assertTagged(audio);
        // The fades are compared with the source video, using the seekbar's value of 50.
        Screens.assertFaded(audio, video, 50);
    }

    @Test
    public void videoToAudioConvertsTheVideoCutFromItsScreen() throws Exception {
        Intent intent = new Intent().putExtra("video_path", Screens.clip(tmp.getRoot(), "clip.mp4", true).getPath());
        ActivityController<VideoToAudioActivity> controller = Robolectric.buildActivity(VideoToAudioActivity.class, intent).setup();
        prepareVideo(controller.get());
        // The converter opens the cutter for result; that intent is replayed into a real
        // VideoCutterActivity, whose result is later handed back.
        controller.get().findViewById(R.id.btnVideoCutter).performClick();
        Intent toCutter = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        VideoCutterActivity cutter = Robolectric.buildActivity(VideoCutterActivity.class, toCutter).setup().get();
        prepareVideo(cutter);
        // Ten steps of 100 ms trim the first 1.0 s of the 3.5 s clip.
        for (int i = 0; i < 10; i++) {
            cutter.findViewById(R.id.btnPlusLeft).performClick();
        }
        cutter.findViewById(R.id.finishBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConvert).performClick();
        // The cut must finish writing before its result intent is delivered to the converter.
        runOutput(started(cutter));
        shadowOf(controller.get()).receiveResult(toCutter, Activity.RESULT_OK, shadowOf(cutter).getResultIntent());
        Screens.waitUntil(() -> true);

        VideoToAudioActivity activity = controller.get();
        prepareVideo(activity);
        activity.findViewById(R.id.btnConvert).performClick();
        File audio = new File(runOutput(started(activity)).getIntent().getStringExtra("outputPath"));
        // The audio matches the 2.5 s cut, not the 3.5 s original, which shows that the converter
        // switched to the cut file.
        assertEquals(2.5, Media.duration(audio), 0.15);
    }

    @Test
    public void pausingWithAnimationsOffStopsFollowingThePlayer() throws Exception {
        // The user has turned animations off: the position icon's animation ends at once.
        ValueAnimator.setDurationScale(0);
        VideoCutterActivity activity = open(VideoCutterActivity.class, Screens.clip(tmp.getRoot(), "clip.mp4", true));
        View play = activity.findViewById(R.id.icon_video_play);
        play.performClick();
        // Advances the clock 100 ms and runs five tasks, so that playback's position polling gets
        // scheduled.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        play.performClick();
        // Runs at most 100 tasks: if polling kept rescheduling itself, the loop would end without
        // the looper idle and the assertion would fail instead of hanging.
        for (int i = 0; i < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue("still polling the paused video", shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void videoWithoutSoundIsRefused() throws Exception {
        Intent intent = new Intent().putExtra("video_path", Screens.clip(tmp.getRoot(), "silent.mp4", false).getPath());
        // A clip made without sound is refused at startup with an alert dialog.
        Robolectric.buildActivity(VideoToAudioActivity.class, intent).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No Audio Found in this file.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void videoCutKeepsTheRangeAtTheChosenSize() throws Exception {
        VideoCutterActivity activity = open(VideoCutterActivity.class, Screens.clip(tmp.getRoot(), "clip.mp4", true));
        for (int i = 0; i < 10; i++) {
            activity.findViewById(R.id.btnPlusLeft).performClick();
        }
        activity.findViewById(R.id.finishBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinnerResolution)).setSelection(1);
        dialog.findViewById(R.id.btnConvert).performClick();

        File cut = new File(runOutput(started(activity)).getIntent().getStringExtra("outputPath"));
        // Ten steps remove 1.0 s, leaving 2.5 s.
        assertEquals(2.5, Media.duration(cut), 0.15);
        assertEquals("160\n120", Media.probe(cut, "stream=width,height").trim());
    }

    @Test
    public void frameStripFitsBetweenTheRangeBarsInsets() throws Exception {
        VideoCutterActivity activity = open(VideoCutterActivity.class, Screens.clip(tmp.getRoot(), "clip.mp4", true));
        RecyclerView strip = activity.findViewById(R.id.video_frames_recyclerView);
        View thumb = strip.getAdapter().onCreateViewHolder(strip, 0).itemView.findViewById(R.id.thumb);
        int displayWidth = strip.getResources().getDisplayMetrics().widthPixels;
        // 8 thumbs fill the width between the two insets, short of it by the rounding only.
        assertEquals(displayWidth - 2 * ScreenInfo.horizontalPadding, 8 * thumb.getLayoutParams().width, 8);
    }

    @Test
    public void customSizeOverTheOriginalIsRefused() throws Exception {
        VideoCutterActivity activity = open(VideoCutterActivity.class, Screens.clip(tmp.getRoot(), "clip.mp4", true));
        activity.findViewById(R.id.finishBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinnerResolution)).setSelection(3);
        ((EditText) dialog.findViewById(R.id.etCWidth)).setText("640");
        ((EditText) dialog.findViewById(R.id.etCHeight)).setText("480");
        dialog.findViewById(R.id.btnConvert).performClick();

        assertEquals("Resolution can't be greater than Original(320x240)", ShadowToast.getTextOfLatestToast());
        // The dialog stays open and nothing is started.
        assertTrue(dialog.isShowing());
        assertNull(started(activity));
    }

    @Test
    public void motionAtTwiceTheSpeedHalvesTheVideo() throws Exception {
        MotionVideoActivity activity = open(MotionVideoActivity.class, Screens.clip(tmp.getRoot(), "clip.mp4", true));
        activity.findViewById(R.id.finishBtn).performClick();
        // Finishing at the unchanged speed is refused with a toast.
        assertEquals("Change Motion Speed!", ShadowToast.getTextOfLatestToast());

        ((SeekBar) activity.findViewById(R.id.seekMotionSpeed)).setProgress(200);
        // A progress of 200 means twice the speed, so the 3.5 s clip becomes 1.75 s.
        activity.findViewById(R.id.finishBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConvert).performClick();

        File motion = new File(runOutput(started(activity)).getIntent().getStringExtra("outputPath"));
        assertEquals(1.75, Media.duration(motion), 0.15);
    }

    @Test
    public void reverseKeepsTheLengthWithReversedSound() throws Exception {
        ReverseVideoActivity activity = open(ReverseVideoActivity.class, Screens.clip(tmp.getRoot(), "clip.mp4", true));
        activity.findViewById(R.id.finishBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.radio_reverse_audio)).setChecked(true);
        // With reverse audio checked, the length stays 3.5 s, and both a video stream and an audio
        // stream remain.
        dialog.findViewById(R.id.btnConvert).performClick();

        File reversed = new File(runOutput(started(activity)).getIntent().getStringExtra("outputPath"));
        assertEquals(3.5, Media.duration(reversed), 0.1);
        assertEquals("video\naudio", Media.probe(reversed, "stream=codec_type"));
    }
}
