/*
 * Launches the app's tools and lists their saved output. A tool button starts the system content
 * picker with the tool number as request code, and onActivityResult turns the picked Uris into
 * files. It opens the matching editing screen with the first file, or, for the audio merger,
 * builds an ffmpeg concat command and hands it to FinalOutputActivity. The tabs hold
 * SavedMediaFragment pages, which drive the action bar through onSelectionChanged and get the back
 * press first.
 */
package com.beldetra.videotomp3.activities;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.arthenica.ffmpegkit.FFprobeKit;
import com.arthenica.ffmpegkit.MediaInformation;
import com.beldetra.videotomp3.R;
import com.google.android.material.tabs.TabLayout;

import adapters.ToolsPagerAdapter;
import app.dialogs.MergeFilenameDialog;
import app.savedmedia.SavedMediaFragment;
import app.update.RemoteConfigHelper;
import app.util.AppPreferences;
import app.util.FileActions;
import app.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: six tool buttons, each picking its input from the system picker, and under them a
 * tab per tool with that tool's saved files.
 */
public class HomeScreen extends AppCompatActivity implements View.OnClickListener, SavedMediaFragment.SavedMediaListener {

    /**
     * Request codes are the tool types: 1 video to audio, 2 video cutter, 3 audio cutter, 4 audio
     * merger, 5 video motion, 6 video reverse.
     */
    private static final int[] TOOL_BUTTONS = {R.id.btnVideoToAudio, R.id.btnVideoCutter, R.id.btnAudioCutter,
            R.id.btnAudioMerger, R.id.btnVideoMotion, R.id.btnVideoReverse};

    /**
     * Kept so onBackPressed can rebuild the tag of the page on screen from its id and current
     * item.
     */
    private ViewPager viewPager;
    private ToolsPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // A button's position in TOOL_BUTTONS decides its tool number in onClick.
        for (int id : TOOL_BUTTONS) {
            findViewById(id).setOnClickListener(this);
        }
        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new ToolsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);

        AppPreferences preferences = AppPreferences.getInstance(this);
        RemoteConfigHelper remoteConfig = RemoteConfigHelper.getInstance();
        // The remote config is fetched before the update and ad checks that follow.
        remoteConfig.fetchConfig(preferences.isCallFirebaseConfig());
        remoteConfig.checkForceUpdate(this);
        // "5.5" is what UpdateAppDialog records when the user declines or takes the update.
        if (!"5.5".equals(preferences.getNeverOnUpdateVersion())) {
            remoteConfig.checkNormalUpdate(this);
        }
        if (!preferences.isRemoveAds()) {
            remoteConfig.checkSpecialAd(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Stays 0 if the view is not one of the tool buttons.
        int tool = 0;
        for (int i = 0; i < TOOL_BUTTONS.length; i++) {
            if (v.getId() == TOOL_BUTTONS[i]) {
                tool = i + 1;
            }
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Tools 3 and 4 pick audio; every other tool picks video.
        intent.setType(tool == 3 || tool == 4 ? "audio/*" : "video/*");
        // Only the merger lets the user pick several files at once.
        if (tool == 4) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        // The tool number comes back as requestCode in onActivityResult.
        startActivityForResult(intent, tool);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no data, does nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        List<File> files = new ArrayList<>();
        // Several picks arrive as ClipData; a single pick arrives as the data Uri.
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                addPickedFile(files, clipData.getItemAt(i).getUri());
            }
        } else {
            addPickedFile(files, data.getData());
        }
        // Reached when no picked Uri resolved to a file, so nothing can be opened.
        if (files.isEmpty()) {
            Toast.makeText(this, "Can't open the selected file", Toast.LENGTH_LONG).show();
            return;
        }
        if (requestCode == 4) {
            askMergeName(files);
            return;
        }
        // Codes 1, 2, 3 and 5 pick their own screens; any other code reaches ReverseVideoActivity.
        Class<?> screen = requestCode == 1 ? VideoToAudioActivity.class : requestCode == 2 ? VideoCutterActivity.class
                : requestCode == 3 ? DormeTixActivity.class : requestCode == 5 ? MotionVideoActivity.class
                : ReverseVideoActivity.class;
        Intent intent = new Intent(this, screen);
        // Only the first file is used; the audio cutter reads "audio_path" and the video tools
        // read "video_path".
        intent.putExtra(requestCode == 3 ? "audio_path" : "video_path", files.get(0).getPath());
        startActivity(intent);
    }

    private void addPickedFile(List<File> files, Uri uri) {
        // A null Uri, or one that resolves to no path, adds nothing.
        File file = uri == null ? null : FileUtils.getFilePath(this, uri);
        if (file != null) {
            files.add(file);
        }
    }

    /**
     * Names the merged file after the first pick, then hands FinalOutputActivity an ffmpeg concat
     * of every picked file's audio, in pick order.
     */
    private void askMergeName(final List<File> files) {
        new MergeFilenameDialog(this, files.get(0), new MergeFilenameDialog.FilenameListener() {
            @Override
            public void onFileName(String name) {
                new File(FileActions.mergeOutputDir).mkdirs();
                // The name is appended to mergeOutputDir as it stands, with no separator added.
                String outputPath = FileActions.mergeOutputDir + name;
                List<String> command = new ArrayList<>();
                command.add("-y");
                StringBuilder filter = new StringBuilder();
                // Total length in milliseconds, e.g. files of 2.5 s and 1.25 s give 2500 + 1250 =
                // 3750; a file that ffprobe cannot read adds 0.
                long duration = 0;
                for (int i = 0; i < files.size(); i++) {
                    command.add("-i");
                    command.add(files.get(i).getPath());
                    // Input i contributes its audio pad, so two files give
                    // "[0:a][1:a]concat=n=2:v=0:a=1[out]".
                    filter.append("[").append(i).append(":a]");
                    MediaInformation info = FFprobeKit.getMediaInformation(files.get(i).getPath()).getMediaInformation();
                    if (info != null && info.getDuration() != null) {
                        duration += (long) (Double.parseDouble(info.getDuration()) * 1000);
                    }
                }
                filter.append("concat=n=").append(files.size()).append(":v=0:a=1[out]");
                command.add("-filter_complex");
                command.add(filter.toString());
                command.add("-map");
                command.add("[out]");
                command.add("-acodec");
                command.add("libmp3lame");
                command.add(outputPath);

                Intent intent = new Intent(HomeScreen.this, FinalOutputActivity.class);
                intent.putExtra("outputPath", outputPath);
                intent.putExtra("type", 4);
                // The command holds only ffmpeg's arguments, starting with "-y", and not the
                // program name.
                intent.putExtra("cdarr", command.toArray(new String[0]));
                intent.putExtra("duration", duration);
                startActivity(intent);
            }
        }).show();
    }

    @Override
    public void onSelectionChanged(String fileSelected, boolean selectionMode) {
        // The action bar can be absent, and then the selection state is not shown.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(fileSelected);
            getSupportActionBar().setDisplayHomeAsUpEnabled(selectionMode);
        }
    }

    /**
     * The page on screen gets the back press first, so it can leave selection mode.
     */
    @Override
    public void onBackPressed() {
        // Restored pages skip getItem, so the page is looked up under FragmentPagerAdapter's tag.
        SavedMediaFragment page = (SavedMediaFragment) getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + viewPager.getId() + ":" + viewPager.getCurrentItem());
        // The page returns true when it handled the press itself, for example by leaving selection
        // mode; otherwise the activity handles it as usual.
        if (page == null || !page.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
