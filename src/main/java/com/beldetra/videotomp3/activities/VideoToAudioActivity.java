/*
 * Probes the chosen video with FFprobeKit, picks the audio formats to offer from its audio
 * stream's codec or the file extension, and lets the user trim, tag, fade and set the volume
 * before handing an ffmpeg argument list to FinalOutputActivity. onCreate reads the path from
 * saved state or the intent, probes and checks it, fills codecList and only then calls initViews.
 * onClick sends each button to the cutter screen, a fade dialog, a tag dialog or startConversion.
 * The dialogs write into fields that buildCommand reads, and a cut video comes back through
 * onActivityResult, which rebuilds the screen around the new path.
 */
package com.beldetra.videotomp3.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;

import com.arthenica.ffmpegkit.FFprobeKit;
import com.arthenica.ffmpegkit.MediaInformation;
import com.arthenica.ffmpegkit.StreamInformation;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.beldetra.videotomp3.R;
import com.beldetra.videotomp3.views.VideoTrimmerView;

import adapters.TextItemAdapter;

import app.dialogs.AdvancedFadeDialog;
import app.dialogs.EditTagsDialog;

import app.util.AnalyticsEvents;
import app.util.FileActions;

import com.beldetra.videotomp3.app.codec.AudioCodec;
import com.beldetra.videotomp3.app.codec.AudioCodecs;

import listeners.OnTrimVideoListener;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds the user's choices between the dialogs and the conversion, and receives trim callbacks
 * from VideoTrimmerView.
 */
public class VideoToAudioActivity extends AppCompatActivity implements View.OnClickListener, OnTrimVideoListener {
    private Button videoCutterButton, editTagsButton, advancedButton, convertButton;
    private AppCompatSpinner formatSpinner, bitrateSpinner, frequencySpinner, channelSpinner;
    private List codecList;
    private MediaInformation mediaInfo;
    private StreamInformation audioStream;
    private AudioCodecs audioCodecs;
    private EditText fileNameInput;
    private VideoTrimmerView trimmerView;
    /**
     * Tag fields stay null until the tag dialog saves, and coverPath is empty or null when there
     * is no cover; buildCommand treats both alike through TextUtils.isEmpty.
     */
    private String videoPath, fileExtension, fileName, outputPath, title, artist, album, year, genre, coverPath;
    private EditTagsDialog tagEditorDialog;
    private AdvancedFadeDialog fadeDialog;
    private final int videoRequestCode = 1000, audioRequestCode = 1001;
    /**
     * Fade lengths are whole seconds, and any value of 0 or less adds no fade; volume is a
     * percentage where 100 leaves the level unchanged.
     */
    private int fadeInDuration = -1, fadeOutDuration = -1, volume = 100;

    /**
     * Builds the ffmpeg arguments in order: input options, inputs, output options, output path.
     * The tags and coverPath come from fields, not parameters. A frequency, channel count or
     * bitrate of 0 or less leaves that option out.
     */
    private List buildCommand(String orignal, String codec, int frequency, int channels, int bitrate, String output, String from, String to, String filter, int volume) {
        List list = new LinkedList();
        list.add("-y");
        // Because -ss and -to come before the first -i, they act as input options and limit how
        // much of the source is read.
        list.add("-ss");
        list.add(from);
        list.add("-to");
        list.add(to);

        list.add("-i");
        list.add(orignal);

        // The cover image becomes a second input, so the tag options below can refer to it.
        if (!TextUtils.isEmpty(coverPath)) {
            list.add("-i");
            list.add(coverPath);

        }

        list.add("-vn");

        // An empty codec adds no -acodec, and ffmpeg then picks the encoder it uses for the
        // output's extension.
        if (!TextUtils.isEmpty(codec)) {
            list.add("-acodec");
            list.add(codec);
        }

        // Stream copy cannot be filtered, so the fade and volume chain is added only when
        // re-encoding; an empty codec counts as re-encoding.
        if (TextUtils.isEmpty(codec) || !codec.contentEquals("copy")) {
            // Volume is a percentage, and 100 means unchanged. For example, 150 gives "volume=1.5"
            // and 40 gives "volume=0.4". It joins the fades' chain, since ffmpeg keeps only the
            // last -filter:a.
            if (volume != 100) {
                float vol = (float) volume / 100;
                filter = TextUtils.isEmpty(filter) ? "volume=" + vol : filter + ",volume=" + vol;
            }

            if (!TextUtils.isEmpty(filter)) {
                list.add("-filter:a");
                list.add(filter);

            }
        }

        // startConversion passes -1 here in copy mode, so these three options are skipped.
        if (frequency > 0) {
            list.add("-ar");
            list.add(Integer.toString(frequency));
        }

        if (channels > 0) {
            list.add("-ac");
            list.add(Integer.toString(channels));
        }

        if (bitrate > 0) {
            list.add("-b:a");
            // The bitrate is in kilobits per second, so 192 becomes "192k".
            list.add(bitrate + "k");

        }

        // Each tag is written as metadata on the audio stream, and only when it is non-empty.
        if (!TextUtils.isEmpty(album)) {
            list.add("-metadata:s:a");
            list.add("album=" + album);
        }

        if (!TextUtils.isEmpty(artist)) {
            list.add("-metadata:s:a");
            list.add("artist=" + artist);
        }

        if (!TextUtils.isEmpty(genre)) {
            list.add("-metadata:s:a");
            list.add("genre=" + genre);
        }

        if (!TextUtils.isEmpty(title)) {
            list.add("-metadata:s:a");
            list.add("title=" + title);
        }

        if (!TextUtils.isEmpty(year)) {
            list.add("-metadata:s:a");
            list.add("year=" + year);
        }

        if (!TextUtils.isEmpty(coverPath)) {
            list.add("-metadata:s:v");
            list.add("comment=Cover (front)");
        }

        // Forces ID3v2.3 whenever any tag or a cover is set; with no tags, the muxer's default ID3
        // version is used.
        if (!TextUtils.isEmpty(album) || !TextUtils.isEmpty(artist) || !TextUtils.isEmpty(genre) || !TextUtils.isEmpty(title) ||
                !TextUtils.isEmpty(year) || !TextUtils.isEmpty(coverPath)) {
            list.add("-id3v2_version");
            list.add("3");
        }

        // The output path goes last, where ffmpeg expects the output file.
        list.add(output);
        return list;
    }

    /**
     * Must run after onCreate has set codecList, fileName, videoPath and mediaInfo. The format
     * spinner starts on the source's own codec, or on AAC_QUICK when none was found.
     */
    private void initViews() {
        formatSpinner = findViewById(R.id.spinnerFormat);
        formatSpinner.setAdapter(new TextItemAdapter(VideoToAudioActivity.this, R.layout.spinner_textview, codecList));
        if (audioCodecs == null) {
            formatSpinner.setSelection(codecList.indexOf(AudioCodec.AAC_QUICK));
        } else {
            formatSpinner.setSelection(codecList.indexOf(audioCodecs.codec));
        }

        channelSpinner = findViewById(R.id.spinnerChannel);
        frequencySpinner = findViewById(R.id.spinnerFrequency);
        bitrateSpinner = findViewById(R.id.spinneBitrate);
        fileNameInput = findViewById(R.id.etFileName);
        fileNameInput.setText(fileName);

        convertButton = findViewById(R.id.btnConvert);
        convertButton.setOnClickListener(this);

        videoCutterButton = findViewById(R.id.btnVideoCutter);
        videoCutterButton.setOnClickListener(this);
        editTagsButton = findViewById(R.id.btnEditTags);
        editTagsButton.setOnClickListener(this);
        advancedButton = findViewById(R.id.btnAdvanced);
        advancedButton.setOnClickListener(this);

        trimmerView = findViewById(R.id.vtTrimmerView);
        trimmerView.setOnTrimVideoListener(this);
        trimmerView.setupMediaController();
        trimmerView.loadVideoByPath(videoPath, mediaInfo);

        // Copy mode disables the bitrate, channel, frequency and advanced controls, because
        // startConversion and buildCommand ignore those settings when copying.
        formatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (((AudioCodec) codecList.get(position)).ffmpegCodec.contentEquals("copy")) {
                    bitrateSpinner.setEnabled(false);
                    channelSpinner.setEnabled(false);
                    frequencySpinner.setEnabled(false);
                    advancedButton.setEnabled(false);
                    advancedButton.setTextColor(getResources().getColor(R.color.txt_grey));
                } else {
                    bitrateSpinner.setEnabled(true);
                    channelSpinner.setEnabled(true);
                    frequencySpinner.setEnabled(true);
                    advancedButton.setEnabled(true);
                    advancedButton.setTextColor(getResources().getColor(R.color.colorAccent));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The dialog cannot be cancelled, so the only way out is OK, which closes the activity.
     */
    private void showBrokenFileDialog() {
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

    /**
     * Shown when FileActions.isValidMedia rejects the file. onCreate returns right after, so the
     * views are never set up and OK is the only way out.
     */
    private void showNoAudioDialog(){
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        dialog.setMessage("No Audio Found in this file.");
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Takes the text after the last slash and before the last dot, then the extension after the
     * last dot; for example "/x/clip.mp4" gives "clip" and "mp4".
     */
    private void parseFileName(String videoPath) {
        if (videoPath != null) {
            fileName = videoPath.substring(videoPath.lastIndexOf("/") + 1);
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
            fileExtension = videoPath.substring(videoPath.lastIndexOf(".") + 1);
            Log.e("fileNameExt", fileName + " - " + fileExtension);
        }

    }

    @Override
    public void onTrimStarted() {

    }

    @Override
    public void onError(int error) {


        // Only error code 0 is handled, as an unreadable file; other codes are ignored.
        if (error == 0) {
            showBrokenFileDialog();
        }
    }

    @Override
    public void onTrimFinished(String[] finalcommand, String output, long duration) {

    }

    @Override
    public void onCancel() {
        // Cancelling the trimmer closes this screen.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from the cutter or the cropper change nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == videoRequestCode) {
                // The cutter returns the new file under the same "video_path" key this activity
                // uses.
                String returnPath = data.getStringExtra("video_path");
                parseFileName(returnPath);
                // The screen is built again for the cut video, which onSaveInstanceState hands on.
                videoPath = returnPath;
                recreate();
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImageView.CropResult result = CropImage.getActivityResult(data);
                // The crop is kept only while the tag dialog is still open, so the dialog can show
                // it at once; a crop that arrives after the dialog closes is dropped.
                if (result != null && result.getUri() != null)
                    if (tagEditorDialog != null && tagEditorDialog.isShowing()) {
                        coverPath = result.getUri().toString();
                        tagEditorDialog.setCoverImage(coverPath);

                    }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity against the fields set in initViews.
        if (v == convertButton) {
            startConversion();
        } else if (v == videoCutterButton) {
            Intent intent = new Intent(VideoToAudioActivity.this, VideoCutterActivity.class);
            Log.d("VideoCLipperactivitty", videoPath);
            intent.putExtra("video_path", videoPath);
            startActivityForResult(intent, videoRequestCode);
        } else if (v == advancedButton) {
            // A new dialog is built on each click. Its listener overwrites the fade and volume
            // fields, which startConversion reads later.
            fadeDialog = new AdvancedFadeDialog(this, new AdvancedFadeDialog.FadeListener() {
                @Override
                public void onFade(int newFadeIN, int newFadeout, int newVolume) {
                    fadeInDuration = newFadeIN;
                    fadeOutDuration = newFadeout;
                    volume = newVolume;
                }
            });
            fadeDialog.show();
            // The current values are pushed in after show, so the dialog opens with the last saved
            // fade and volume.
            fadeDialog.setSettings(fadeInDuration, fadeOutDuration, volume);
        } else if (v == editTagsButton) {

            // The listener writes the tags back into the fields that buildCommand and the metadata
            // map in startConversion read.
            tagEditorDialog = new EditTagsDialog(VideoToAudioActivity.this, new EditTagsDialog.EditTagsListener() {
                @Override
                public void onPickImage() {
                    // The cropper's result comes back through onActivityResult under
                    // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                    CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).start(VideoToAudioActivity.this);
                }

                @Override
                public void onRemoveImage() {
                    // An empty string counts as no cover in buildCommand.
                    coverPath = "";
                }

                @Override
                public void onSave(String newArtist, String newAlbum, String newTitle, String newGenre, String newYear) {
                    album = newAlbum;
                    artist = newArtist;
                    title = newTitle;
                    genre = newGenre;
                    year = newYear;
                }
            });
            tagEditorDialog.show();
            tagEditorDialog.fillFields(artist, album, title, genre, coverPath, year);
        }

    }

    /**
     * After recreate or a configuration change, the saved path takes precedence over the intent,
     * so a cut video replaces the one first opened.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_to_audio);

        if (savedInstanceState == null) {
            if (getIntent().getExtras() == null) {
                videoPath = null;
            } else {
                videoPath = getIntent().getStringExtra("video_path");
            }
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("VideoToAudioActivity Path onCreate 1 :: " + videoPath);
        } else {
            videoPath = savedInstanceState.getString("video_path");
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("VideoToAudioActivity Path onCreate 2 :: " + videoPath);
        }

        // Any probe failure is logged and recorded, and mediaInfo may then stay null;
        // FileActions.isValidMedia decides below whether the file can be used.
        try {
            mediaInfo = FFprobeKit.getMediaInformation(videoPath).getMediaInformation();
            List<StreamInformation> sts = mediaInfo.getStreams();
            // When there are several audio streams, the last one wins because each match
            // overwrites audioStream.
            for (int i = 0; i < sts.size(); i++) {
                if (sts.get(i).getType() != null) {
                    if (!sts.get(i).getType().contentEquals("video")) {
                        if (sts.get(i).getType().contentEquals("audio"))
                            audioStream = sts.get(i);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }

        // With no path, checking and naming are skipped, and fileName and fileExtension stay null.
        if (videoPath != null) {
            if(!FileActions.isValidMedia(mediaInfo,videoPath)){
                showNoAudioDialog();
                return;
            }
            // get filename from path
            fileName = videoPath.substring(videoPath.lastIndexOf("/") + 1);
            // A name with no dot makes lastIndexOf return -1, so substring throws and the
            // broken-file dialog is shown instead.
            try {fileName = fileName.substring(0, fileName.lastIndexOf("."));}
            catch (Exception e) {showBrokenFileDialog();
                e.printStackTrace();
                return;}
            fileExtension = videoPath.substring(videoPath.lastIndexOf(".") + 1);
            Log.e("fileNameExt", fileName + " - " + fileExtension);
        }

        // The detected codec name is tried first, then the file extension; if both fail, the
        // default codec list is offered.
        if (audioStream != null) {
            String codecType = audioStream.getCodec();

            if (!TextUtils.isEmpty(codecType)) {
                audioCodecs = AudioCodecs.fromCodecName(codecType);
            }
            if (audioCodecs == null) {
                audioCodecs = AudioCodecs.fromExtension(fileExtension);
            }
        } else {
            audioCodecs = AudioCodecs.fromExtension(fileExtension);
        }


        if (audioCodecs == null) {
            Log.d("MEdiaCodec", "null");
            codecList = AudioCodecs.DEFAULT_AUDIO_CODECS.codecs;
        } else {
            Log.d("MEdiaCodec", audioCodecs.toString());
            codecList = audioCodecs.codecs;
        }
        Log.d("Path>>4", videoPath + " <<");
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("VideoCutterActivity path selected VtoA " + videoPath);
        // Views are set up last because they need codecList, fileName and mediaInfo.
        initViews();
        AnalyticsEvents.logScreenOpen("VideoToAudioActivity",this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // trimmerView is null when onCreate returned early from a dialog.
        if (trimmerView != null)
            trimmerView.stopAtStart();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Keeps the current path, including a cut video's path, across recreate.
        savedInstanceState.putString("video_path", videoPath);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Checks the file name and trim length, works out the output path and codec settings, builds
     * the fade filter and the ffmpeg arguments, then starts FinalOutputActivity with the
     * arguments, tags and duration.
     */
    public void startConversion() {
        String fileName = fileNameInput.getText().toString().trim();
        if (!TextUtils.isEmpty(fileName)) {
            String from_time = FileActions.formatTime(trimmerView.getStartTime(), true);
            String to_time = FileActions.formatTime(trimmerView.getEndTime(), true);
            long duration = trimmerView.getEndTime() - trimmerView.getStartTime();
            // Trim times are in milliseconds, so clips shorter than one second are refused.
            if (duration < 1000) {
                Toast.makeText(VideoToAudioActivity.this, "Audio Must be atleast 1 Sec Long!", Toast.LENGTH_SHORT).show();
                return;
            } else {

                // The output extension follows the chosen codec, so the same name can give
                // "song.mp3" or "song.m4a".
                String newFileName = fileName + "." + ((AudioCodec) codecList.get(formatSpinner.getSelectedItemPosition())).extension;
                outputPath = FileActions.videoToAudioOutputDir + newFileName;
                File converted = new File(FileActions.videoToAudioOutputDir);
                // Creates the output folder, along with any missing parents, before the path is
                // used.
                if (!converted.exists()) {
                    converted.mkdirs();
                }

                AudioCodec audioCodec = (AudioCodec) codecList.get(formatSpinner.getSelectedItemPosition());

                // -1 marks "not set", so a copy codec leaves rate, channels and bitrate to the
                // source.
                int bitrate = -1;
                int audio_frequency = -1;
                int channels = -1;
                if (!audioCodec.ffmpegCodec.contentEquals("copy")) {
                    // Each spinner's position indexes a matching integer array in resources, so
                    // the arrays and the spinner items must stay the same length and in the same
                    // order.
                    bitrate = getResources().getIntArray(R.array.audio_bitrate_values)[bitrateSpinner.getSelectedItemPosition()];
                    audio_frequency = getResources().getIntArray(R.array.audio_frequency_values)[frequencySpinner.getSelectedItemPosition()];
                    channels = getResources().getIntArray(R.array.audio_channel_values)[channelSpinner.getSelectedItemPosition()];
                }

                double fadeOutReal;
                String filter = null;

                Log.e("FadeINOUT", fadeInDuration + " " + fadeOutDuration + " " + volume);
                // Fade-in always starts at the beginning of the trimmed clip.
                if (fadeInDuration > 0)
                    filter = "afade=in:st=0:d=" + fadeInDuration;

                if (fadeOutDuration > 0) {
                    // fade-out starts so that it ends with the trimmed clip
                    fadeOutReal = (duration - fadeOutDuration * 1000L) / 1000.0;
                    if (fadeOutReal < 0)
                        fadeOutReal = 0;

                    if (filter != null)
                        filter = filter + ",afade=out:st=" + fadeOutReal + ":d=" + fadeOutDuration;
                    else
                        filter = "afade=out:st=" + fadeOutReal + ":d=" + fadeOutDuration;
                }


                List commandlist = buildCommand(videoPath, audioCodec.ffmpegCodec, audio_frequency, channels, bitrate, outputPath, from_time, to_time, filter, volume);
                Log.d("commandToExecute", commandlist.toString());

                // Converted to String[] so it can go into the Intent as an array extra.
                String[] commandtoexecute = new String[commandlist.size()];
                commandtoexecute = (String[]) commandlist.toArray(commandtoexecute);

                // Unset tags are stored as null values.
                HashMap metaData = new HashMap();
                metaData.put("artist", artist);
                metaData.put("title", title);
                metaData.put("album", album);
                metaData.put("year", year);
                metaData.put("genre", genre);
                metaData.put("cover", coverPath);

                Intent finalOpIntent = new Intent(VideoToAudioActivity.this, FinalOutputActivity.class);

                finalOpIntent.putExtra("outputPath", outputPath);
                finalOpIntent.putExtra("type", 1);
                finalOpIntent.putExtra("cdarr", commandtoexecute);
                finalOpIntent.putExtra("audiometadata", metaData);
                // The duration passed on is the trimmed length in milliseconds.
                finalOpIntent.putExtra("duration", duration);
                startActivity(finalOpIntent);
            }
        } else {
            // An empty or blank name shows an error on the field and nothing is started.
            fileNameInput.setError("Please enter file name.");
        }
    }
}
