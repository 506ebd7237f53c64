/*
 * Runs an FFmpeg argument list handed over in the launching intent, shows its progress, and then
 * presents the finished file with playback and file actions. onCreate reads the output path,
 * expected duration, operation type and argument array from the intent, wires the views, and calls
 * startConversion. startConversion runs the arguments on an AsyncTask while a global statistics
 * callback updates a percentage. On the main thread, the session result either writes tags,
 * broadcasts a media scan and switches the screen through updateProgressState(false), or shows an
 * error. inProgress puts back and home navigation behind a confirmation dialog that cancels the
 * job, and the one MediaPlayer is shared by the seek bar listener, togglePlayback and the timer
 * thread running run().
 */
package com.beldetra.videotomp3.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;
import com.arthenica.ffmpegkit.Statistics;
import com.arthenica.ffmpegkit.StatisticsCallback;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.beldetra.videotomp3.R;
import com.beldetra.videotomp3.helper.CustomException;
import com.beldetra.videotomp3.nativetemplates.TemplateView;

import util.ActivityHelper;
import app.util.AnalyticsEvents;
import app.util.FileActions;
import util.ResultDialogs;
import com.beldetra.videotomp3.app.callbacks.ResultCallback;
import logging.ErrorReporter;
import app.storage.StorageLocations;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.flac.FlacTag;
import org.jaudiotagger.tag.id3.valuepair.ImageFormats;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.jaudiotagger.tag.reference.PictureTypes;

/**
 * Implements Runnable so togglePlayback can start a thread that drives the seek bar from this
 * activity's run(), and OnClickListener so one onClick serves every action button and the cancel
 * button.
 */
public class FinalOutputActivity extends AppCompatActivity implements Runnable, View.OnClickListener{
    private static final String LOG_TAG = FinalOutputActivity.class.getSimpleName();

    private Toolbar toolbar;
    /**
     * Raw map from the "audiometadata" extra, read by writeTags through lowercase FieldKey names
     * plus a "cover" key. It is null when the extra is absent, and then no tags are written.
     */
    private HashMap audioMetadata;
    private String outputPath;
    /**
     * Expected length from the "duration" extra, in the same unit as the FFmpeg statistics time,
     * because it is the denominator of the progress percentage; 0 when the extra is missing.
     */
    private long duration = 0;
    /**
     * Operation code from the "type" extra, -1 when missing. It selects the analytics event, the
     * success and error texts, and the video flag, which is set for 2, 5 and 6.
     */
    private int operationType = -1;
    /**
     * Cleared on success (through updateProgressState), on cancel and on failure. While true, back
     * and home ask for confirmation first.
     */
    private boolean inProgress = true;


    private ShimmerFrameLayout shimmerView;

    private TemplateView nativeAdContainer;
    /**
     * Goes true the first time playback is started or paused here and is never set back to false,
     * so from then on the seek bar listener's pause check depends only on the player state.
     */
    boolean wasPlaying=false;
    ImageView playPauseButton,coverImage;
    private TextView fileNameView, fileSizeView, savedToView, timerView,percentageView,errorView;
    private ImageButton shareButton, setAsButton, openWithButton,convertToAudioButton,cutAudioButton;
    private Button cancelButton;
    private ProgressBar progressBar;
    SeekBar seekBar;
    MediaPlayer mediaPlayer;
    /**
     * Set in onCreate for types 2, 5 and 6. It chooses a thumbnail over embedded artwork, hides
     * the player controls, and decides the audio flag passed to openWith and share.
     */
    private boolean isVideoOutput=false;

    @Override
    protected void onDestroy() {
        // Releases the player before the activity goes away so the prepared player does not
        // outlive it.
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Stops, releases and then nulls the player. run() re-reads the field in its loop condition,
     * so nulling it also ends a running timer loop, and togglePlayback then builds a fresh player.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    /**
     * Shows the progress layout, registers the statistics callback, builds the task with its
     * result callback, and starts it. The statistics callback is global to FFmpegKitConfig, so
     * every outcome below clears it again.
     */
    private void startConversion(String[] commands) {
        updateProgressState(true);
        FFmpegKitConfig.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics statistics) {
                try {
                    // Percentage of the expected duration. For example, time 15000 against
                    // duration 60000 gives 25. With duration 0, a positive time gives infinity,
                    // which casts to Integer.MAX_VALUE and is filtered below, and 0/0 gives NaN,
                    // which casts to 0.
                    final int progress = (int)(((float)statistics.getTime() / (float) duration) * 100.0f );
                    // Statistics arrive off the main thread, so the views are only touched inside
                    // runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Drops readings past 100, which occur when encoding time runs beyond
                            // the given duration, so the bar never overshoots.
                            if(progress<=100){
                                percentageView.setText(progress+"%");
                                progressBar.setProgress(progress);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The callback is invoked from onPostExecute, so it runs on the main thread and can change
        // views directly.
        converterTask = new ConversionTask(commands,new ResultCallback()
        {
            @Override
            public void onResult(Object object)
            {
                FFmpegSession session = (FFmpegSession) object;
                Log.e("Convertionnn","After Compete : "+session.getReturnCode()+" ");
                // Three outcomes are handled: success, cancellation, and any other return code as
                // a failure.
                if (ReturnCode.isSuccess(session.getReturnCode())) {
                    // SUCCESS
                    Log.i(LOG_TAG, "Command execution completed successfully.");
                    FFmpegKitConfig.enableStatisticsCallback(null);
                    // Tags are written before the media scan so the scanner indexes them, and
                    // before updateProgressState(false) so showFileInfo can read the embedded
                    // cover just written.
                    writeTags();
                    String resultString = "Converted Successfully";
                    // Each type picks its analytics event and message. Type 5 keeps the default
                    // "Converted Successfully", and an unknown type gets no scan and no event.
                    if (operationType == 2) {
                        AnalyticsEvents.logVideoCutter(FinalOutputActivity.this);
                        resultString = "Video Cut Successfully";
                        scanMediaFile();
                    } else if (operationType == 3) {
                        AnalyticsEvents.logDormeTix(FinalOutputActivity.this);
                        resultString = "Audio Cut Successfully";
                        scanMediaFile();
                    } else if (operationType == 1) {
                        scanMediaFile();
                        AnalyticsEvents.logVideoToAudio(FinalOutputActivity.this);
                        resultString = "Converted Successfully";
                    } else if (operationType == 4) {
                        scanMediaFile();
                        AnalyticsEvents.logAudioMerge(FinalOutputActivity.this);
                        resultString = "Merged Successfully";
                    } else if (operationType == 6) {
                        scanMediaFile();
                        AnalyticsEvents.logVideoReverse(FinalOutputActivity.this);
                        resultString = "Reversed Successfully";
                    } else if (operationType == 5) {

                        scanMediaFile();
                        AnalyticsEvents.logVideoMotion(FinalOutputActivity.this);
                    }
                    // Switches to the result layout, which clears inProgress, fills in the file
                    // info and, for audio, prepares the player before the result dialog appears.
                    updateProgressState(false);
                    ResultDialogs.showResult(FinalOutputActivity.this, outputPath, true, resultString, new File(outputPath).getName());

                } else if (ReturnCode.isCancel(session.getReturnCode())) {

                    // CANCEL
                    inProgress = false;
                    // This branch only clears inProgress, so back navigation no longer prompts;
                    // the progress views keep their state.
                    Log.i(LOG_TAG, "Command execution cancelled by user.");
                    Snackbar.make(openWithButton, "Conversion Failed", Snackbar.LENGTH_SHORT).show();
                    FFmpegKitConfig.enableStatisticsCallback(null);

                } else {
                    inProgress = false;
                    Snackbar.make(openWithButton, "Conversion Failed", Snackbar.LENGTH_SHORT).show();
                    // Reports the return code and session text for every failure, whatever the
                    // type. The per-type branches below also record the argument list with a type
                    // label.
                    ErrorReporter.report(LOG_TAG + " " + String.format("Command execution failed with rc=%d and output=%s.", session.getReturnCode().getValue(), session.toString()));
                    String errorMessage = "Error while converting file";
                    if (operationType == 2) {
                        FirebaseCrashlytics.getInstance().recordException(new CustomException(
                                String.format("\"" + "VIDEO_CUTTER : " + "Command execution failed with rc=%d and output=%s and command=%s.", session.getReturnCode().getValue(), session.toString(), Arrays.toString(commands))));
                        errorMessage = "Error while cutting video";
                    } else if (operationType == 3) {
                        FirebaseCrashlytics.getInstance().recordException(new CustomException(
                                String.format("\"" + "AUDIO_CUTTER : " + "Command execution failed with rc=%d and output=%s and command=%s.", session.getReturnCode().getValue(), session.toString(), Arrays.toString(commands))));
                        errorMessage = "Error while cutting audio";
                    } else if (operationType == 1) {
                        FirebaseCrashlytics.getInstance().recordException(new CustomException(
                                String.format("\"" + "VIDEO_TO_AUDIO : " + "Command execution failed with rc=%d and output=%s and command=%s.", session.getReturnCode().getValue(), session.toString(), Arrays.toString(commands))));
                        errorMessage = "Error while converting video to audio";
                    } else if (operationType == 4) {
                        FirebaseCrashlytics.getInstance().recordException(new CustomException(
                                String.format("\"" + "AUDIO_MERGER : " + "Command execution failed with rc=%d and output=%s and command=%s.", session.getReturnCode().getValue(), session.toString(), Arrays.toString(commands))));
                        errorMessage = "Error while merging audio files";
                    } else if (operationType == 6) {
                        FirebaseCrashlytics.getInstance().recordException(new CustomException(
                                String.format("\"" + "VIDEO_REVERSE : " + "Command execution failed with rc=%d and output=%s and command=%s.", session.getReturnCode().getValue(), session.toString(), Arrays.toString(commands))));
                        errorMessage = "Error while reversing video file";
                    } else if (operationType == 5) {
                        FirebaseCrashlytics.getInstance().recordException(new CustomException(
                                String.format("\"" + "VIDEO_MOTION : " + "Command execution failed with rc=%d and output=%s and command=%s.", session.getReturnCode().getValue(), session.toString(), Arrays.toString(commands))));
                        errorMessage = "Error while motion video file";
                    }
                    // The progress views are hidden and the error text is shown, while the share
                    // and action row stays hidden because updateProgressState(false) is not called
                    // on this path.
                    progressBar.setVisibility(View.INVISIBLE);
                    cancelButton.setVisibility(View.INVISIBLE);
                    percentageView.setVisibility(View.INVISIBLE);
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setText(errorMessage);
                    fileSizeView.setText("Error");
                    FFmpegKitConfig.enableStatisticsCallback(null);
                }
            }
        });
        // Passes an empty String[] rather than an Object[] because doInBackground casts its params
        // to String[]. runCommand then ignores them and uses the arguments captured in the
        // constructor.
        converterTask.execute(new String[0]);
        Log.d ("Command",Arrays.toString(commands)+" <<" );

    }

    /**
     * Held so cancelConversion can cancel the running task; it is nulled afterwards, so a second
     * cancel only reaches FFmpegKit.cancel().
     */
    ConversionTask converterTask;

    /**
     * Raw AsyncTask that runs the FFmpeg arguments in the background and hands the resulting
     * FFmpegSession to the listener on the main thread.
     */
    public static class ConversionTask extends AsyncTask{

        private String[] commands;
        private ResultCallback listener;

        ConversionTask(String[] commands,ResultCallback listener) {
            this.commands = commands;
            this.listener = listener;
        }

        protected FFmpegSession runCommand(String... commands) {
            // executeWithArguments blocks until FFmpeg finishes and returns the session holding
            // the return code that onResult inspects.
            return FFmpegKit.executeWithArguments(this.commands);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runCommand((String[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            notifyResult((FFmpegSession) result);
        }

        /**
         * The listener may be null; then the session is dropped silently.
         */
        protected void notifyResult(FFmpegSession result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.onResult(result);
            }
        }

    }

    /**
     * FFmpegKit.cancel() with no session id cancels every running session, not just this one.
     * After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so the result
     * callback never runs, and the statistics callback is cleared here instead.
     */
    private void cancelConversion() {
        FFmpegKit.cancel();
        FFmpegKitConfig.enableStatisticsCallback(null);
        if(converterTask!=null) {
            // cancel(true) also interrupts the worker thread that is blocked in
            // executeWithArguments.
            converterTask.cancel(true);
            converterTask=null;
        }
    }


    /**
     * Writes the non-empty values of the "audiometadata" map into the output file's tag, and the
     * picked cover, a Uri string, as its artwork. A file whose tag can't be written keeps the
     * audio as converted.
     */
    private void writeTags() {
        if (audioMetadata == null) {
            return;
        }
        try {
            // Reads the output file in place. An unsupported format or I/O problem throws here and
            // is caught at the end, so the file keeps its converted audio untagged.
            AudioFile audioFile = AudioFileIO.read(new File(outputPath));
            Tag tag = audioFile.getTagOrCreateAndSetDefault();
            // Each key is looked up by its lowercase enum name; for example, FieldKey.YEAR reads
            // "year". Missing or empty values leave that field untouched.
            for (FieldKey key : new FieldKey[]{FieldKey.TITLE, FieldKey.ARTIST, FieldKey.ALBUM, FieldKey.YEAR, FieldKey.GENRE}) {
                // Values must be Strings; any other type throws ClassCastException, which the
                // outer catch records, and then nothing is committed.
                String value = (String) audioMetadata.get(key.name().toLowerCase(Locale.ROOT));
                if (!TextUtils.isEmpty(value)) {
                    tag.setField(key, value);
                }
            }
            String cover = (String) audioMetadata.get("cover");
            if (!TextUtils.isEmpty(cover)) {
                ByteArrayOutputStream image = new ByteArrayOutputStream();
                // The cover is a content or file Uri string opened through the ContentResolver. It
                // is copied fully into memory in 8 KB chunks until read returns -1.
                try (InputStream in = getContentResolver().openInputStream(Uri.parse(cover))) {
                    byte[] buffer = new byte[8192];
                    for (int read; (read = in.read(buffer)) > 0; ) {
                        image.write(buffer, 0, read);
                    }
                }
                byte[] bytes = image.toByteArray();
                // The MIME type is taken from the image's leading bytes, not from the Uri.
                String mimeType = ImageFormats.getMimeTypeForBinarySignature(bytes);
                // Removes any existing artwork so the picked cover replaces it instead of being
                // added beside it.
                tag.deleteArtworkField();
                if (tag instanceof FlacTag) {
                    // FLAC's picture block needs the image size; jaudiotagger's own reading of it
                    // uses javax.imageio, which Android lacks.
                    BitmapFactory.Options size = new BitmapFactory.Options();
                    // Bounds-only decoding fills outWidth and outHeight without allocating a
                    // bitmap; both stay -1 if the bytes cannot be decoded.
                    size.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.length, size);
                    tag.setField(((FlacTag) tag).createArtworkField(bytes, PictureTypes.DEFAULT_ID, mimeType, "",
                            size.outWidth, size.outHeight, 0, 0));
                } else {
                    Artwork artwork = ArtworkFactory.getNew();
                    artwork.setBinaryData(bytes);
                    artwork.setMimeType(mimeType);
                    artwork.setPictureType(PictureTypes.DEFAULT_ID);
                    tag.setField(artwork);
                }
            }
            // Writes the changed tag back to outputPath. Nothing reaches the file before this
            // call, so an earlier exception leaves it as FFmpeg produced it.
            audioFile.commit();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Asks the media scanner to index the output so it shows up in the device's media lists.
     */
    private void scanMediaFile() {
        File muxxedFile = new File(outputPath);
        Uri uri = Uri.fromFile(muxxedFile);
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        sendBroadcast(scanFileIntent);
    }

    /**
     * For video, a thumbnail is set as the cover background. For audio, the embedded picture
     * (including one written by writeTags) is set as the image, and without one the layout's image
     * stays. Both kinds then show name, size and path.
     */
    private void showFileInfo(String outputPath) {

        if(isVideoOutput) {
            //File is video
            //Generate thumbnail from video
            Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(outputPath,
                MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
            BitmapDrawable bitmapDrawable=new BitmapDrawable(getResources(),thumbnail);
            coverImage.setBackground(bitmapDrawable);
        } else {
            //File is Audio
            //Generate Artwork for audio file
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try
            {
                mediaMetadataRetriever.setDataSource(outputPath);
                byte[] artwork = mediaMetadataRetriever.getEmbeddedPicture();
                Log.e("ARTWORK","NOT NULL "+artwork);
                if (artwork != null)
                {
                    Log.e("ARTWORK","NOT NULL");
                    Bitmap bmp = BitmapFactory.decodeByteArray(artwork, 0, artwork.length);
                    coverImage.setImageBitmap(bmp);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally {
                try {
                    // The release call sits in finally so the retriever is freed even when
                    // setDataSource throws; it declares IOException, hence the inner catch.
                    mediaMetadataRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        File file = new File(outputPath);
        fileNameView.setText(file.getName());
        fileSizeView.setText(FileActions.formatSize(file.length()));
        savedToView.setText("Saved to : "+file.getPath());
    }

    /**
     * true shows the progress layout and hides the file actions and player controls. Video hides
     * the controls with GONE, while audio uses INVISIBLE so the layout keeps their space. false
     * shows the result layout and sets up the audio player.
     */
    private void updateProgressState(boolean inProgress) {
        this.inProgress = inProgress;
        if (inProgress) {
            File file = new File(outputPath);
            fileNameView.setText(file.getName());
            fileSizeView.setText("Conversion in progress..");
            savedToView.setText("Saved to : "+file.getPath());
            progressBar.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            percentageView.setVisibility(View.VISIBLE);
            findViewById(R.id.vLine1).setVisibility(View.INVISIBLE);
            findViewById(R.id.llFileShareAction).setVisibility(View.INVISIBLE);
            if(isVideoOutput){
                timerView.setVisibility(View.GONE);
                seekBar.setVisibility(View.GONE);
                playPauseButton.setVisibility(View.GONE);
                findViewById(R.id.vLine2).setVisibility(View.GONE);
            }else {
                timerView.setVisibility(View.INVISIBLE);
                seekBar.setVisibility(View.INVISIBLE);
                playPauseButton.setVisibility(View.INVISIBLE);
                findViewById(R.id.vLine2).setVisibility(View.INVISIBLE);
            }
        } else {

            // Everything is made visible first, then the video branch hides the player controls
            // again and the audio branch tunes the action buttons.
            progressBar.setVisibility(View.INVISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);
            percentageView.setVisibility(View.INVISIBLE);
            findViewById(R.id.vLine1).setVisibility(View.VISIBLE);
            findViewById(R.id.vLine2).setVisibility(View.VISIBLE);
            findViewById(R.id.llFileShareAction).setVisibility(View.VISIBLE);
            timerView.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.VISIBLE);
            playPauseButton.setVisibility(View.VISIBLE);
            showFileInfo(outputPath);
            if(isVideoOutput){
                timerView.setVisibility(View.GONE);
                seekBar.setVisibility(View.GONE);
                playPauseButton.setVisibility(View.GONE);
                findViewById(R.id.llSetAs).setVisibility(View.GONE);
                findViewById(R.id.llConvetToAudio).setVisibility(View.VISIBLE);
                findViewById(R.id.llCutAudio).setVisibility(View.GONE);
                findViewById(R.id.vLine2).setVisibility(View.GONE);
                findViewById(R.id.vLine1).setVisibility(View.VISIBLE);
            }else {
                findViewById(R.id.llConvetToAudio).setVisibility(View.GONE);
                // A file that came from the audio cutter (type 3) is not offered for cutting
                // again.
                if(operationType==3){
                    findViewById(R.id.llCutAudio).setVisibility(View.GONE);
                }else {
                    findViewById(R.id.llCutAudio).setVisibility(View.VISIBLE);
                }
                findViewById(R.id.llSetAs).setVisibility(View.VISIBLE);
                findViewById(R.id.vLine2).setVisibility(View.VISIBLE);
                findViewById(R.id.vLine1).setVisibility(View.VISIBLE);
                try {
                    // The player is built only once. prepare() is synchronous, so getDuration is
                    // valid right after, and the seek bar max equals the duration, which makes
                    // progress values positions in milliseconds.
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(outputPath);
                        mediaPlayer.prepare();
                        mediaPlayer.setVolume(0.5f, 0.5f);
                        mediaPlayer.setLooping(false);
                        seekBar.setMax(mediaPlayer.getDuration());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The total is captured once for the listener, so the timer text is always the
                // total, a separator, then the current position.
                final int duration = mediaPlayer.getDuration();
                timerView.setText(StorageLocations.formatDuration(duration) + " | 00:00");
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        timerView.setVisibility(View.VISIBLE);
                        timerView.setText(StorageLocations.formatDuration(duration) + " | " + StorageLocations.formatDuration(progress));
                        // Pauses when the bar moves while the player is not playing and playback
                        // has happened before, resetting the icon to play.
                        if (progress > 0 && mediaPlayer != null && !mediaPlayer.isPlaying() && wasPlaying) {
                            mediaPlayer.pause();
                            playPauseButton.setImageResource(android.R.drawable.ic_media_play);
                        }
                        // Rewind once playback reaches the end
                        if (mediaPlayer != null && (progress == mediaPlayer.getDuration())) {
                            mediaPlayer.seekTo(0);
                            seekBar.setProgress(0);
                        }
                    }

                    // onStartTrackingTouch and onStopTrackingTouch fire only for user drags, and
                    // the seek happens once on release rather than at every drag step.
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        timerView.setVisibility(View.VISIBLE);
                    }

                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if (mediaPlayer != null) {
                            mediaPlayer.seekTo(seekBar.getProgress());
                        }
                    }
                });
                // Play and pause go through togglePlayback, which also starts the timer thread.
                playPauseButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        togglePlayback();
                    }
                });

            }
        }
    }

    @Override
    public void onBackPressed() {
        // While work is running, back asks first; confirming cancels and finishes without going
        // home.
        if (inProgress) {
            showExitDialog(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity against the fields set in onCreate.
        if (v == openWithButton) {
            // The third argument is true for audio output and false for video.
            FileActions.openWith(outputPath, this, isVideoOutput==false);
        } else if (v == setAsButton) {
            FileActions.setAs(this, outputPath, seekBar);
        } else if (v == shareButton) {
            FileActions.share(outputPath, this, isVideoOutput==false);
        } else if (v == convertToAudioButton) {
            // The convert and cut actions hand the output path to the next screen under its extra
            // key and close this one.
            Intent in = new Intent(this, VideoToAudioActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            in.putExtra("video_path", outputPath);
            startActivity(in);
            finish();
        } else if (v == cutAudioButton) {
            Intent in = new Intent(this, DormeTixActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            in.putExtra("audio_path", outputPath);
            startActivity(in);
            finish();
        } else if(v == cancelButton) {
            // The cancel button stops the job and leaves at once, with no confirmation.
            cancelConversion();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fianl_output);

        ActivityHelper.instance.setup(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Output File");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Null when the extra is absent, which writeTags treats as nothing to tag.
        audioMetadata = (HashMap) getIntent().getSerializableExtra("audiometadata");


        outputPath = getIntent().getStringExtra("outputPath");
        duration = getIntent().getLongExtra("duration", 0);
        operationType = getIntent().getIntExtra("type", -1);
        // These three types produce video; every other value, including -1, is treated as audio.
        if(operationType==2|| operationType==5
                || operationType == 6) {
            isVideoOutput=true;
        }
        // "cdarr" holds the FFmpeg argument array. startConversion is called last because it uses
        // the views looked up below.
        String[] commands = getIntent().getStringArrayExtra("cdarr");

        playPauseButton=findViewById(R.id.btnPlayPause);
        fileNameView = findViewById(R.id.tvFileName);
        fileSizeView = findViewById(R.id.tvFileSize);
        savedToView = findViewById(R.id.tvFileSavedTo);
        progressBar = findViewById(R.id.prgProgress);
        percentageView = findViewById(R.id.tvPercentage);
        nativeAdContainer = findViewById(R.id.native_ad_container);
        shimmerView = findViewById(R.id.shimmer_view_container);
        shareButton = findViewById(R.id.btnShare);
        shareButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.btnCancelConversion);
        cancelButton.setOnClickListener(this);
        setAsButton = findViewById(R.id.btnSetAs);
        setAsButton.setOnClickListener(this);
        openWithButton = findViewById(R.id.btnOpenWith);
        openWithButton.setOnClickListener(this);
        convertToAudioButton=findViewById(R.id.btnConvertToAudio);
        convertToAudioButton.setOnClickListener(this);
        cutAudioButton=findViewById(R.id.btnCutAudio);
        cutAudioButton.setOnClickListener(this);
        coverImage=findViewById(R.id.ivCoverImage);
        timerView=findViewById(R.id.tvTimer);
        errorView=findViewById(R.id.tvError);
        this.seekBar = findViewById(R.id.seekbar);

        startConversion(commands);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_final_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {



        // The up arrow goes through onBackPressed so the same in-progress prompt applies. The home
        // item goes to HomeScreen directly, or asks first while a job runs.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }else if(item.getItemId() == R.id.action_home) {
            if (inProgress) {
                showExitDialog(true);
            } else {
                Intent intent = new Intent(FinalOutputActivity.this, HomeScreen.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses audio when the screen loses focus so it does not keep playing, and resets the
        // icon; video output has no player.
        if(!isVideoOutput && mediaPlayer!=null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            wasPlaying=true;
            playPauseButton.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    /**
     * Runs on a worker thread started by togglePlayback. It polls the position once a second and
     * pushes it to the seek bar until playback stops, reaches the total, or the player is nulled
     * or fails. ProgressBar posts refreshes made off the main thread, so the seek bar listener
     * still runs on the main thread.
     */
    public void run() {
        try
        {
            int currentPosition = mediaPlayer.getCurrentPosition();
            int total = mediaPlayer.getDuration();
            Log.e("MediaPlayerTimerThread", "" + (currentPosition < total) + " " + currentPosition + " " + total);
            while (mediaPlayer != null && mediaPlayer.isPlaying() && currentPosition < total)
            {
                Log.e("MediaPlayerTimerThread", "" + (currentPosition < total) + " " + currentPosition + " " + total);
                try
                {
                    // For example, with total 5000, positions 1000, 2000 and onward are pushed
                    // each second until playback stops or reaches 5000.
                    Thread.sleep(1000);
                    currentPosition = mediaPlayer.getCurrentPosition();
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                    return;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return;
                }
                seekBar.setProgress(currentPosition);
            }
        }
        catch (Exception ex)
        {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Pauses when playing. Otherwise it starts the existing player, or builds one the same way
     * updateProgressState does if none exists, and launches a new timer thread. Failures are only
     * printed.
     */
    public void togglePlayback()
    {
        try
        {
            Log.e("wasPlaying", "" + wasPlaying + " " + (mediaPlayer == null));
            if (mediaPlayer != null)
            {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    wasPlaying = true;
                    playPauseButton.setImageResource(android.R.drawable.ic_media_play);
                }
                else {
                    mediaPlayer.start();
                    new Thread(this).start();
                    wasPlaying = true;
                    playPauseButton.setImageDrawable(ContextCompat.getDrawable(this,android.R.drawable.ic_media_pause));
                }
            }
            else
            {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(outputPath);
                mediaPlayer.prepare();
                mediaPlayer.setVolume(0.5f, 0.5f);
                mediaPlayer.setLooping(false);
                seekBar.setMax(mediaPlayer.getDuration());
                playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
                mediaPlayer.start();
                new Thread(this).start();
                wasPlaying = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * goHome picks HomeScreen or a plain finish after "Exit" cancels the job. The dialog is not
     * cancelable, so only its two buttons close it.
     */
    public void showExitDialog(final boolean goHome) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Conversion in progress")
                .setMessage("Are you sure, want to cancel this conversion?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        cancelConversion();
                        if (goHome) {
                            Intent intent = new Intent(FinalOutputActivity.this, HomeScreen.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        } else {
                            finish();
                        }
                    }
                });
        dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = dialogBuilder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

}
