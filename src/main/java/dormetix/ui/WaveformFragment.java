/*
 * Lets the user pick a span of an audio or video file on a scrolling waveform, preview it and
 * export it as a cut through ffmpeg. Loading runs ffprobe to choose a container format, then
 * starts two threads: one prepares a MediaPlayer and reads the duration, the other decodes a
 * SoundFile and posts setupWaveform to uiHandler when done. The selection is held in startPos and
 * endPos, pixel positions at the waveform's current zoom. Marker drags, nudges, button ticks,
 * flings and zooms change these and then call updateMarkers, which eases the scroll offset, moves
 * the playback cursor and lays out both markers. Export turns the selection and the advanced
 * settings into ffmpeg arguments for FinalOutputActivity, and an unsupported input can first be
 * converted to mp3 and reloaded.
 */
package dormetix.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.dialogs.AdvancedDormeTixDialog;
import app.dialogs.EditTagsDialog;
import app.dialogs.ProgressDialog2;
import app.util.FileActions;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.FFprobeKit;
import com.arthenica.ffmpegkit.MediaInformation;
import com.arthenica.ffmpegkit.ReturnCode;
import com.arthenica.ffmpegkit.Statistics;
import com.arthenica.ffmpegkit.StatisticsCallback;
import com.arthenica.ffmpegkit.StreamInformation;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.beldetra.videotomp3.R;
import com.beldetra.videotomp3.activities.FinalOutputActivity;
import com.beldetra.videotomp3.helper.CustomException;
import com.beldetra.videotomp3.views.waveform.view.MarkerView;
import com.beldetra.videotomp3.views.waveform.view.WaveformView;

import com.beldetra.videotomp3.app.codec.AudioCodec;
import com.beldetra.videotomp3.app.codec.AudioCodecs;

import com.beldetra.videotomp3.app.callbacks.ResultCallback;

import app.storage.StorageLocations;

import audio.SoundFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Abstract: subclasses supply getSourcePath and may override onWaveformLoaded, the rewind and
 * fast-forward listeners and the scrolling helpers. The fragment is the listener for both marker
 * views, the waveform view and its own buttons.
 */
public abstract class WaveformFragment extends Fragment implements
        MarkerView.MarkerListener,
        WaveformView.WaveformListener, View.OnClickListener {

    /**
     * Loading progress for SoundFile decoding; created in loadAudioFile and dismissed by
     * setupWaveform or on a load error.
     */
    protected ProgressDialog progressDialog;
    protected Handler uiHandler;
    /**
     * Time of the last progress bar update, so decoding progress is pushed at most once per 100
     * ms.
     */
    protected long lastUpdateTime;
    /**
     * Set when a load starts and cleared if the user cancels the loading dialog; the decode thread
     * sets up the waveform only while it is still true.
     */
    protected boolean loadingActive;
    protected MarkerView startMarker;
    protected MarkerView endMarker;
    protected WaveformView waveformView;
    protected ImageButton playButton;
    protected ImageButton rewindButton;
    protected ImageButton ffwdButton;
    protected String inputPath;
    /**
     * Decoded audio, null until the decode thread finishes. Because the instance is retained, it
     * can outlive a view, and onCreateView then only re-runs setupWaveform.
     */
    protected SoundFile soundFile;
    /**
     * Created and prepared on a background thread in loadAudioFile; playFrom does nothing while it
     * is still null.
     */
    protected MediaPlayer player;
    /**
     * True during a marker nudge, until onMarkerMoveFinished or onWaveformReleased clears it;
     * onLayoutChanged skips easing redraws while it is set.
     */
    protected boolean userMoving;
    /**
     * Selection start and end in waveform pixels at the current zoom, kept within 0..maxPos by
     * clampPosition; waveformView converts them to milliseconds.
     */
    protected float startPos;
    protected float endPos;
    /**
     * Width in pixels of the whole waveform at the current zoom; 0 until a sound file is attached.
     */
    protected float maxPos;
    /**
     * Positions last written to the time labels, compared by timeUpdater to skip unchanged text.
     */
    protected float lastStartPos;
    protected float lastEndPos;
    /**
     * Bounds of the current playback in milliseconds of the whole file, set by playFrom.
     */
    protected int playStartMs;
    /**
     * Milliseconds of the file that lie before the player's data source: playStartMs when only the
     * segment's bytes were loaded, 0 when the whole file was.
     */
    protected int playStartOffset;
    protected int playEndMs;
    /**
     * Measured width of the waveform view, updated in onLayoutChanged; half of it is subtracted to
     * centre a marker when scrolling.
     */
    protected int viewWidth;
    protected float density;
    /**
     * Marker placement in pixels, derived from the screen density in bindViews.
     */
    protected int leftMarkerInset;
    protected int rightMarkerInset;
    protected int markerTop;
    protected int markerBottomOffset;
    /**
     * offset is the current scroll position in pixels and offsetGoal the position updateMarkers
     * eases it toward.
     */
    protected float offsetGoal;
    protected float offset;
    /**
     * Fling speed from onScroll; each redraw adds a thirtieth of it to the goal and shrinks it by
     * a fifth.
     */
    protected int touchDelta;
    /**
     * Touch x and selection captured at marker press; onMarkerDrag adds the drag distance to
     * these.
     */
    protected float touchStartX;
    protected float touchStartPos;
    protected float touchStartEndPos;
    protected boolean isPlaying;
    /**
     * True between onMarkerPress and onMarkerReleased; it freezes offset easing and makes
     * setOffsetGoal ignore new goals.
     */
    protected boolean touchDragging;
    /**
     * Whether each marker is drawn opaque; updateMarkers hides a marker that has scrolled wholly
     * past the left edge.
     */
    protected boolean startMarkerVisible;
    protected boolean endMarkerVisible;
    protected File inputFile;
    private String fileExtension;
    /**
     * Settings from the advanced dialog. Fades are in seconds, with 0 or -1 adding none; volume is
     * a percentage where 100 leaves the level unchanged.
     */
    private int fadeIn = -1, fadeOut = -1, volume = 100;
    /**
     * A value of -1 leaves the matching option out of the ffmpeg command, so ffmpeg chooses it.
     */
    private int bitrate = -1;
    private int sampleRate = -1;
    private int channels = -1;
    /**
     * ffprobe result for the input; the last video stream and last audio stream found are kept
     * below it.
     */
    private MediaInformation mediaInfo;
    private StreamInformation videoStream;
    private StreamInformation audioStream;
    /**
     * Separate handler used only for the NudgeTicker repeats.
     */
    private Handler updateHandler = new Handler();
    /**
     * Set by a long press on a plus or minus button and cleared on release; NudgeTicker keeps
     * repeating while either is set.
     */
    private boolean plusHeld = false;
    private boolean minusHeld = false;
    /**
     * Which marker a nudge moves: seekingLeft the start marker, seekingRight the end marker.
     */
    private boolean seekingLeft = false;
    private boolean seekingRight = false;
    /**
     * Progress for convertToMp3; cancelling it stops ffmpeg and finishes the activity.
     */
    private ProgressDialog2 convertDialog;
    private Button minusLeftButton;
    private Button plusLeftButton;
    private Button minusRightButton;
    private Button plusRightButton;
    private Button cutButton;
    private Button advancedButton;
    private Button editTagsButton;
    private TextView rightTimeText;
    private TextView leftTimeText;
    private EditText fileNameEdit;
    private AdvancedDormeTixDialog advancedDialog;
    private EditTagsDialog tagsDialog;
    /**
     * Codec for the exported cut; starts as the input's container format codec and can be changed
     * in the advanced dialog.
     */
    private AudioCodec outputFormat;
    private AudioCodecs containerFormat;
    /**
     * Tag values from EditTagsDialog, null until saved; exportCut passes them on as metadata.
     * coverPath is the cropped image URI string, or empty after removal.
     */
    private String title;
    private String artist;
    private String album;
    private String year;
    private String genre;
    private String coverPath;
    /**
     * Task running the current conversion, kept so cancelConversion can cancel it.
     */
    private CommandTask commandTask;
    /**
     * Duration of the input in milliseconds, as reported by the media player.
     */
    int durationMs = 0;
    /**
     * Denominator for conversion progress, fixed when runCommand starts.
     */
    private float playerDuration = 0;
    /**
     * Runs every 100 ms from creation until destroy, rewriting a time label only when its marker
     * has moved. Setting lastStartPos or lastEndPos to -1 forces the next rewrite.
     */
    protected Runnable timeUpdater = new Runnable() {
        @Override
        public void run() {
            if (startPos != lastStartPos)
                leftTimeText.setText(formatTime(startPos));
            lastStartPos = startPos;
            if (endPos != lastEndPos)
                rightTimeText.setText(formatTime(endPos));
            lastEndPos = endPos;

            // Reposts itself every pass; onDestroy removes it from uiHandler.
            uiHandler.postDelayed(timeUpdater, 100);
        }
    };

    /**
     * Works as a toggle, since playFrom pauses when already playing; otherwise playback starts at
     * the start marker.
     */
    protected View.OnClickListener playClickListener = new View.OnClickListener() {
        public void onClick(View sender) {
            playFrom(startPos);
        }
    };

    protected View.OnClickListener rewindListener = new View.OnClickListener() {
        public void onClick(View sender) {
            if (isPlaying) {
                // While playing, jump 5 s back but not before playStartMs. playStartOffset turns
                // the player's position into a position in the whole file, and back.
                int newPos = player.getCurrentPosition() + playStartOffset - 5000; // -5 seconds
                if (newPos < playStartMs)
                    newPos = playStartMs;
                player.seekTo(newPos - playStartOffset);
            } else {
                // When stopped, rewind moves only the start marker back by getSeekIncrement
                // seconds converted to pixels, clamped at 0, then finishes the move so the view
                // scrolls to it.
                startPos = clampPosition(startPos - waveformView.secondsToPixels(getSeekIncrement()));
                updateMarkers();
                startMarker.requestFocus();
                onMarkerMoveFinished(startMarker);
            }
        }
    };

    protected View.OnClickListener ffwdListener = new View.OnClickListener() {
        public void onClick(View sender) {
            if (isPlaying) {
                // While playing, jump 5 s ahead but not past playEndMs, in the whole file's time
                // as in rewind.
                int newPos = player.getCurrentPosition() + playStartOffset + 5000; // +5 seconds
                if (newPos > playEndMs)
                    newPos = playEndMs;
                player.seekTo(newPos - playStartOffset);
            } else {
                // When stopped, fast-forward moves only the start marker ahead by the same step,
                // clamped at maxPos, then scrolls to it as rewind does.
                startPos = clampPosition(startPos + waveformView.secondsToPixels(getSeekIncrement()));
                updateMarkers();
                startMarker.requestFocus();
                onMarkerMoveFinished(startMarker);
            }
        }
    };

    /**
     * Wires all four nudge buttons the same way: minus buttons set minusHeld and plus buttons
     * plusHeld, and Left or Right in the name picks the start or end marker.
     */
    private void setupButtonListeners() {
        // A long press sets the held flag and the side, then starts NudgeTicker. Returning
        // false leaves the long press unconsumed, so the click handler also runs on release.
        minusLeftButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                minusHeld = true;
                seekingLeft = true;
                seekingRight = false;
                updateHandler.post(new NudgeTicker());
                return false;
            }
        });

        // Releasing or cancelling the touch clears the flags, which stops NudgeTicker from
        // posting itself again. Returning false lets the button handle the touch as usual.
        minusLeftButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP ||
                        event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (minusHeld) {
                        minusHeld = false;
                        seekingLeft = false;
                        seekingRight = false;
                    }
                }
                return false;
            }
        });

        //PLUS BUTTON FOR LEFT SIDE
        plusLeftButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                plusHeld = true;
                seekingLeft = true;
                seekingRight = false;
                updateHandler.post(new NudgeTicker());
                return false;
            }
        });

        plusLeftButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP ||
                        event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (plusHeld) {
                        plusHeld = false;
                        seekingLeft = false;
                        seekingRight = false;
                    }
                }
                return false;
            }
        });
        //MINUS BUTTON FOR RIGHT SIDE
        minusRightButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                minusHeld = true;
                seekingLeft = false;
                seekingRight = true;
                updateHandler.post(new NudgeTicker());
                return false;
            }
        });

        minusRightButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP ||
                        event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (minusHeld) {
                        minusHeld = false;
                        seekingLeft = false;
                        seekingRight = false;
                    }
                }
                return false;
            }
        });
        //PLUS BUTTON FOR RIGHT SIDE
        plusRightButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                plusHeld = true;
                seekingLeft = false;
                seekingRight = true;
                updateHandler.post(new NudgeTicker());
                return false;
            }
        });

        plusRightButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP ||
                        event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (plusHeld) {
                        plusHeld = false;
                        seekingLeft = false;
                        seekingRight = false;
                    }
                }
                return false;
            }
        });
    }


    /**
     * The dialog can't be cancelled, so Ok, which also finishes the host activity, is the only way
     * out; it follows an empty path and a failed conversion.
     */
    private void showFileErrorDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(requireContext()).create();
        alertDialog.setCancelable(false);
        alertDialog.setMessage("Something wrong with this file, Please check.");
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        alertDialog.show();

    }

    private void exportCut() {
        // The trimmed name field text becomes the file name, with the output format's extension
        // appended.
        String filename = fileNameEdit.getText().toString().trim();
        // Cut length in milliseconds; a zero-width selection gives 0 and is refused below.
        long length = waveformView.pixelsToMs(endPos) - waveformView.pixelsToMs(startPos);
        if (TextUtils.isEmpty(filename)) {
            // An empty name shows the prompt as the name field's error and stops.
            fileNameEdit.setError("Please enter file name");
            return;
        } else if (length <= 0) {
            Toast.makeText(requireContext(), "Audio length can't be Zero!", Toast.LENGTH_LONG).show();
            return;
        }
        // Example: a name of DormeTix_song and an extension field of mp3 give the cutter output
        // directory followed by DormeTix_song.mp3.
        String outputPath = FileActions.audioCutterOutputDir + filename + "." + outputFormat.extension;

        // The directory is made before the command is handed on, since ffmpeg does not create
        // missing output folders.
        if (!(new File(FileActions.audioCutterOutputDir).exists())) {
            new File(FileActions.audioCutterOutputDir).mkdirs();
        }

        String fadeCommand = null;
        Log.e("FadeINOUT", fadeIn + " " + this.fadeOut + " " + volume);
        // A fade-in starts at 0, the first moment of the cut, and lasts fadeIn seconds.
        if (fadeIn > 0) {
            fadeCommand = "afade=in:st=0:d=" + fadeIn;
        }

        if (this.fadeOut > 0) {

            // Fade-out start is in seconds from the start of the cut. A length of 12500 ms with a
            // 3 s fade gives 12.5 - 3 = 9.5. A fade longer than the cut starts at 0.
            double startFadeout = (length - fadeOut * 1000L) / 1000.0;

            if (startFadeout < 0)
                startFadeout = 0;
            if (fadeCommand != null)
                fadeCommand += (",afade=out:st=" + startFadeout + ":d=" + this.fadeOut);
            else
                fadeCommand = ("afade=out:st=" + startFadeout + ":d=" + this.fadeOut);
        }
        String ffmpegCodec = outputFormat.ffmpegCodec;
        // Start and end go in as text from formatTime; sampleRate, bitrate and channels of -1
        // leave their options out.
        List commandToExecute = buildCutArgs(inputFile.getPath(), outputPath, ffmpegCodec, formatTime(startPos), formatTime(endPos), sampleRate, bitrate, channels, fadeCommand, volume);
        Log.d("commandToExecute", commandToExecute.toString());
        String[] command = (String[]) commandToExecute.toArray(new String[commandToExecute.size()]);
        // Tag values go in as they are, including null for any tag never saved.
        HashMap<String, String> metadata = new HashMap<>();
        metadata.put("artist", artist);
        metadata.put("title", title);
        metadata.put("album", album);
        metadata.put("year", year);
        metadata.put("genre", genre);
        metadata.put("cover", coverPath);
        // Preview stops before leaving. No ffmpeg runs here: the argument array goes to
        // FinalOutputActivity under cdarr, with the cut length under duration.
        pausePlayback();
        Intent finalOutputIntent = new Intent(getActivity(), FinalOutputActivity.class);
        finalOutputIntent.putExtra("outputPath", outputPath);
        finalOutputIntent.putExtra("type", 3);
        finalOutputIntent.putExtra("cdarr", command);
        finalOutputIntent.putExtra("duration", length);
        finalOutputIntent.putExtra("audiometadata", metadata);
        startActivity(finalOutputIntent);

    }

    /**
     * Moves the marker chosen by seekingLeft or seekingRight 100 ms earlier, stepping through
     * milliseconds so the step is the same time at any zoom. Labels are written here and the last
     * positions stored, so timeUpdater does not rewrite them.
     */
    private void nudgeLeftMarker() {
        if (soundFile == null) {
            return;
        }
        if (seekingLeft) {
            float offset = waveformView.msToPixels(waveformView.pixelsToMs(startPos) - 100);
            if (offset < 0.0F) {
                startPos = 0.0F;
            } else {
                startPos = clampPosition(offset);
            }

            leftTimeText.setText(formatTime(startPos));
            lastStartPos = startPos;
            updateMarkers();

        } else if (seekingRight) {
            float offset = waveformView.msToPixels(waveformView.pixelsToMs(endPos) - 100);
            // The end marker stops at the start marker, leaving an empty selection at worst.
            if (offset < startPos) {
                endPos = clampPosition(startPos);
            } else {
                endPos = clampPosition(offset);
            }
            rightTimeText.setText(formatTime(endPos));
            lastEndPos = endPos;
            updateMarkers();

        }

    }

    /**
     * Runs an ffmpeg conversion under convertDialog and, on success, reloads the fragment from the
     * converted file.
     */
    private void runCommand(String[] command, String outputPath) {
        // Duration for progress comes from the prepared player if there is one, else from
        // durationMs.
        playerDuration = 0.0F;
        if (player != null) {
            playerDuration = player.getDuration();
        } else {
            playerDuration = durationMs;
        }
        Log.d("Command", Arrays.toString(command) + " <<");
        if (convertDialog != null && !convertDialog.isShowing()) {
            convertDialog.show();
        }
        // The statistics callback is FFmpegKit-wide configuration; it is set for this run and set
        // back to null in each result branch.
        FFmpegKitConfig.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics statistics) {
                try {
                    // Progress is elapsed time over duration as a percentage: 30000 against 120000
                    // gives 25. The dialog update is posted to the UI thread.
                    int progress = (int) (statistics.getTime() / playerDuration * 100.0F);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (convertDialog != null && convertDialog.isShowing()) {
                                convertDialog.updateProgress(progress);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        (commandTask = new CommandTask(command, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                // Runs on the UI thread once ffmpeg returns; the dialog is closed before the
                // outcome is handled.
                if (convertDialog != null && convertDialog.isShowing() && !getActivity().isFinishing()) {
                    convertDialog.dismiss();
                }
                FFmpegSession session = (FFmpegSession) result;
                Log.i("WaveformFragment",
                        String.format("Command executed with rc=%d and output=%s.", session.getReturnCode().getValue(),
                                session.toString()));
                if (ReturnCode.isSuccess(session.getReturnCode())) {
                    Log.i("WaveformFragment", "Command execution completed successfully.");
                    // Success makes the converted file the input and repeats the whole load on it,
                    // including a new ffprobe and decode.
                    inputPath = outputPath;
                    loadAudioFile();
                    FFmpegKitConfig.enableStatisticsCallback(null);
                } else if (ReturnCode.isCancel(session.getReturnCode())) {
                    Log.i("WaveformFragment", "Command execution cancelled by user.");
                    Snackbar.make(playButton, "Conversion Failed", Snackbar.LENGTH_SHORT).show();
                    FFmpegKitConfig.enableStatisticsCallback(null);
                } else {
                    Snackbar.make(playButton, "Conversion Failed", Snackbar.LENGTH_SHORT).show();
                    String output = session.toString();
                    Log.i("WaveformFragment",
                            String.format("Command execution failed with rc=%d and output=%s.",
                                    session.getReturnCode().getValue(), output));
                    // A failure is recorded in Crashlytics with the return code, session text and
                    // full argument list, then the file error dialog ends the activity.
                    FirebaseCrashlytics.getInstance()
                            .recordException(new CustomException(String.format("\"AUDIO_FORMAT_CHANGE : Command execution failed with rc=%d and output=%s and command=%s.",
                                    session.getReturnCode().getValue(), output, Arrays.toString(command))));
                    FFmpegKitConfig.enableStatisticsCallback(null);
                    showFileErrorDialog();
                }
            }
        })).execute(new String[0]);
    }


    /**
     * Called from convertDialog's cancel: asks FFmpegKit to cancel, then cancels the task and
     * drops the reference.
     */
    private void cancelConversion() {
        FFmpegKit.cancel();
        if (commandTask != null) {
            commandTask.cancel(true);
            commandTask = null;
        }

    }

    /**
     * Whole-file conversion: overwrite (-y), input, drop video (-vn), then codec, rate, channels
     * and bitrate only when given. convertToMp3 passes libmp3lame and -1 for the rest, giving -y
     * -accurate_seek -i input -vn -acodec libmp3lame output.
     */
    private List buildMp3Args(String dataPath, String format, int sampleRate, int channels, int bitrate, String outputPath) {
        List commandToExecute = new LinkedList();
        commandToExecute.add("-y");
        commandToExecute.add("-accurate_seek");
        commandToExecute.add("-i");
        commandToExecute.add(dataPath);
        commandToExecute.add("-vn");

        if (!TextUtils.isEmpty(format)) {
            commandToExecute.add("-acodec");
            commandToExecute.add(format);
        }
        if (sampleRate > 0) {
            commandToExecute.add("-ar");
            commandToExecute.add(Integer.toString(sampleRate));
        }
        if (channels > 0) {
            commandToExecute.add("-ac");
            commandToExecute.add(Integer.toString(channels));
        }
        if (bitrate > 0) {
            commandToExecute.add("-b:a");
            commandToExecute.add(bitrate + "k");
        }
        commandToExecute.add(outputPath);

        return commandToExecute;
    }

    /**
     * Builds the cut command with the output path always last; an empty format leaves out -acodec
     * but keeps filters and rate options.
     */
    private List buildCutArgs(String dataPath, String outFilePath, String format, String from, String to, int sampleRate, int bitrate, int channel, String filter, int volume) {
        List commandToExecute = new LinkedList();

        commandToExecute.add("-y");
        commandToExecute.add("-accurate_seek");
        // -ss and -to precede -i, so they act as input options: the output, and the fades' times,
        // start at the cut's start.
        commandToExecute.add("-ss");
        commandToExecute.add(from);
        commandToExecute.add("-to");
        commandToExecute.add(to);
        commandToExecute.add("-i");
        commandToExecute.add(dataPath);
        commandToExecute.add("-vn");
        if (!TextUtils.isEmpty(format)) {
            commandToExecute.add("-acodec");
            commandToExecute.add(format);
        }
        // With the copy codec the audio is not re-encoded, and ffmpeg can't filter a copied
        // stream, so volume, fades, rate, channels and bitrate are all left out.
        if (TextUtils.isEmpty(format) || !format.contentEquals("copy")) {
            // 100 means unchanged. 150 becomes volume=1.5, and 0 becomes volume=0.0. It joins the
            // fades' chain, since ffmpeg keeps only the last -filter:a.
            if (volume != 100) {
                float vol = volume / 100.0F;
                filter = TextUtils.isEmpty(filter) ? "volume=" + vol : filter + ",volume=" + vol;
            }
            if (!TextUtils.isEmpty(filter)) {
                commandToExecute.add("-filter:a");
                commandToExecute.add(filter);
            }
            if (sampleRate > 0) {
                commandToExecute.add("-ar");
                commandToExecute.add(Integer.toString(sampleRate));
            }
            if (channel > 0) {
                commandToExecute.add("-ac");
                commandToExecute.add(Integer.toString(channel));
            }
            if (bitrate > 0) {
                commandToExecute.add("-b:a");
                commandToExecute.add(bitrate + "k");
            }
        }
        commandToExecute.add(outFilePath);

        return commandToExecute;
    }

    /**
     * Counterpart of nudgeLeftMarker stepping 100 ms later. The start marker stops at the end
     * marker; the end marker stops at durationMs converted to pixels and then at maxPos through
     * clampPosition.
     */
    private void nudgeRightMarker() {
        if (soundFile == null) {
            return;
        }
        if (seekingLeft) {
            float offset = waveformView.msToPixels(waveformView.pixelsToMs(startPos) + 100);

            if (offset > endPos) {
                startPos = clampPosition(endPos);
            } else {
                startPos = clampPosition(offset);
            }
            leftTimeText.setText(formatTime(startPos));
            lastStartPos = startPos;
            updateMarkers();

        } else if (seekingRight) {
            float newEnd = waveformView.msToPixels(waveformView.pixelsToMs(endPos) + 100);
            float limit = waveformView.msToPixels(durationMs);
            if (newEnd > limit) {
                endPos = clampPosition(limit);
            } else {
                endPos = clampPosition(newEnd);
            }
            rightTimeText.setText(formatTime(endPos));
            lastEndPos = endPos;
            updateMarkers();

        }

    }


    /**
     * Posted from updateMarkers; it only restores opacity, while updateMarkers sets the position.
     */
    private void showStartMarker() {
        startMarkerVisible = true;
        startMarker.setImageAlpha(255);
    }


    private void showEndMarker() {
        endMarkerVisible = true;
        endMarker.setImageAlpha(255);
    }

    /**
     * Handles decoder load errors: type 1 offers conversion to mp3 or exit, type 0 offers only
     * exit, and any other type just closes the loading dialog.
     */
    private void showLoadErrorDialog(int type) {

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        if (type == 1) {

            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setTitle("Convert").setMessage("File format not supported, You need to convert this file first.").setPositiveButton("Convert", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Conversion runs through runCommand, which reloads from the new file if
                    // ffmpeg succeeds.
                    convertToMp3();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
            final Dialog alertDialog = builder.create();

            alertDialog.setCancelable(false);
            alertDialog.show();

        } else if (type == 0) {
            //Error while loading file

            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setTitle("Invalid File").setMessage("There is some problem with file, please check.").setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (getActivity() != null)
                        getActivity().finish();
                }
            });
            final Dialog alertDialog = builder.create();

            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    /**
     * Input path for the first load, read once in onCreate.
     */
    protected abstract String getSourcePath();


    /**
     * Centres the view on the start marker: startPos 800 and viewWidth 600 give a goal of 500
     * before setOffsetGoal's limits. This one redraws at once; scrollOffsetToStart only sets the
     * goal.
     */
    protected void scrollToStartMarker() {
        scrollTo(startPos - viewWidth / 2);
    }

    protected void scrollOffsetToStart() {
        setOffsetGoal(startPos - viewWidth / 2);
    }

    /**
     * Handles the crop started from the tags dialog; the cropped image becomes the cover only
     * while that dialog is still showing, otherwise the result is dropped.
     */
    @Override
    public void onActivityResult(
            int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        if (resultCode == Activity.RESULT_OK && requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult cropResult = CropImage.getActivityResult(result);
            if (cropResult != null && cropResult.getUri() != null) {

                if (tagsDialog != null && tagsDialog.isShowing()) {
                    coverPath = cropResult.getUri().toString();
                    tagsDialog.setCoverImage(coverPath);

                }


            }
        }
    }

    /**
     * Keeps a pixel position in 0..maxPos; with maxPos still 0 before a load, every value becomes
     * 0.
     */
    protected float clampPosition(float in) {
        if (in < 0.0F) {
            return 0.0F;
        } else {
            return in > maxPos ? maxPos : in;
        }
    }

    /**
     * Redraws the selection and places both markers in view coordinates, scrolling the offset
     * toward its goal. While playing, it also moves the playback position, aims the scroll goal at
     * it and pauses at playEndMs.
     */
    protected synchronized void updateMarkers() {
        int startX;
        if (isPlaying) {
            // Player position plus playStartOffset is the time in the whole file: a segment player
            // at 2000 ms with an offset of 30000 is at 32000 ms.
            int now = player.getCurrentPosition() + playStartOffset;
            float nowPx = waveformView.msToPixels(now);
            waveformView.setPlayback(nowPx);
            setOffsetGoal(nowPx - viewWidth / 2);
            if (now >= playEndMs) {
                pausePlayback();
            }
        }

        // Each redraw moves the offset a tenth of the way to offsetGoal, and a fling's touchDelta
        // coasts it on, slowing until it stops; a marker drag holds both.
        if (!touchDragging) {
            if (touchDelta != 0) {
                setOffsetGoal(offset + touchDelta / 30f);
                // Integer decay runs 300, 240, 192 and so on down to 4, 3, 2, 1, 0, so coasting
                // always ends; negative speeds truncate toward 0 the same way.
                touchDelta = touchDelta * 4 / 5;
            }
            if (offsetGoal != offset) {
                // Example: offset 0 and goal 100 step by 10, then 9, then 8.1; once a step is
                // under one pixel the offset snaps to the goal.
                float step = (offsetGoal - offset) / 10;
                offset = Math.abs(step) < 1 ? offsetGoal : offset + step;
            }
        }
        waveformView.setSelection(startPos, endPos, offset, maxPos);
        waveformView.invalidate();

        // Content descriptions carry the marker times for accessibility services.
        startMarker.setContentDescription(getResources().getText(R.string.start_marker) + " " + formatTime(startPos));
        endMarker.setContentDescription(getResources().getText(R.string.end_marker) + " " + formatTime(endPos));
        // startX is the marker's left edge in view pixels, shifted left by leftMarkerInset. A
        // marker lying wholly past the left edge is made transparent and parked at x 0; a hidden
        // one that comes back is shown on the next handler pass.
        startX = (int) (startPos - offset - (float) leftMarkerInset);
        int endX;
        int endTopY;
        if (startX + startMarker.getWidth() >= 0) {
            if (!startMarkerVisible) {
                uiHandler.postDelayed(() -> showStartMarker(), 0);
            }
        } else {
            if (startMarkerVisible) {
                startMarker.setImageAlpha(0);
                startMarkerVisible = false;
            }
            startX = 0;
        }

        // The end marker's right edge sits rightMarkerInset pixels right of endPos.
        endX = (int) (endPos - offset - (float) endMarker.getWidth() + (float) rightMarkerInset);
        if (endX + endMarker.getWidth() >= 0) {
            if (!endMarkerVisible)
                uiHandler.postDelayed(() -> showEndMarker(), 0);

        } else {
            if (endMarkerVisible) {
                endMarker.setImageAlpha(0);
                endMarkerVisible = false;
            }
            endX = 0;
        }
        // The end marker is placed markerBottomOffset above the waveform's bottom, while the start
        // marker stays at markerTop.
        endTopY = waveformView.getMeasuredHeight() - endMarker.getHeight() - markerBottomOffset;

        // Both markers are 35 dp square and placed by x and y in an AbsoluteLayout.
        startMarker.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (35 * density), (int) (35 * density), startX, markerTop));
        endMarker.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (35 * density), (int) (35 * density), endX, endTopY));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps soundFile, the player and the selection across activity
        // recreation, and onCreate is not repeated then, so the time ticker is started once.
        setRetainInstance(true);
        player = null;
        isPlaying = false;

        inputPath = getSourcePath();
        soundFile = null;
        userMoving = false;

        // uiHandler carries timeUpdater, the posted waveform setup and delayed marker redraws.
        uiHandler = new Handler();
        uiHandler.postDelayed(timeUpdater, 100);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);
        View rootView = inflater
                .inflate(R.layout.fragment_waveform, parent, false);


        bindViews(rootView);
        // A first view starts a load; a view rebuilt around an already decoded soundFile is set up
        // on the next handler pass.
        if (soundFile == null) {
            loadAudioFile();
        } else {
            uiHandler.post(() -> setupWaveform());
        }

        convertDialog = new ProgressDialog2(requireContext(), new ProgressDialog2.CancelListener() {

            @Override
            public void onCancel() {
                if (getActivity() != null) {
                    cancelConversion();
                    getActivity().finish();
                }
            }
        }, "Converting Audio, Please wait...");
        // On API 21 and up the dialog is created ahead of its first show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            convertDialog.create();
        }
        return rootView;

    }

    @Override
    public void onDestroy() {
        // The ticker stops and the player is released; clearing waveformView makes later
        // pausePlayback calls return early.
        uiHandler.removeCallbacks(timeUpdater);
        if (player != null) {
            if (player.isPlaying())
                player.stop();
            player.release();
            player = null;
        }
        soundFile = null;
        waveformView = null;
        super.onDestroy();

    }

    /**
     * Converts the input to mp3 with libmp3lame into the app storage folder, or the fallback
     * folder when StorageLocations gives none. Example: clip.m4a becomes clip.mp3 there.
     */
    public void convertToMp3() {
        if (inputFile != null) {
            String inputFileName = inputFile.getName().trim();
            // A name without a dot has no extension to replace, so ".mp3" is appended.
            int dot = inputFileName.lastIndexOf(".");
            String ext = dot == -1 ? "" : inputFileName.substring(dot);
            Log.e("AudioConvertt", inputFileName + " " + ext);
            String outputFileName = ext.isEmpty() ? inputFileName + ".mp3" : inputFileName.replace(ext, ".mp3");
            File storageDir = StorageLocations.getStorageDir(requireContext());
            String outputPath;
            if (storageDir != null) {
                outputPath = storageDir.getPath() + "/";
            } else {
                outputPath = FileActions.fallbackDir;
                if (!(new File(outputPath).exists())) {
                    new File(outputPath).mkdirs();
                }

            }
            outputPath += outputFileName;

            List commandToExecute = buildMp3Args(inputFile.getPath(), "libmp3lame", -1, -1, -1, outputPath);
            Log.d("commandToExecute", commandToExecute.toString());
            String[] command = (String[]) commandToExecute.toArray(new String[commandToExecute.size()]);
            runCommand(command, outputPath);

        }
    }

    /**
     * Shows pause while playing and play otherwise, with matching content descriptions.
     */
    protected void updatePlayButton() {
        if (isPlaying) {
            playButton.setImageResource(R.drawable.ic_video_pause_black);
            playButton.setContentDescription(getResources().getText(R.string.stop));
        } else {
            playButton.setImageResource(R.drawable.ic_video_play_black);
            playButton.setContentDescription(getResources().getText(R.string.play));
        }
    }

    /**
     * Hook for subclasses, called after each zoom; empty here.
     */
    protected void onWaveformLoaded() {
    }

    /**
     * Dragging the start marker moves the whole selection by the drag distance; dragging the end
     * marker changes only the end, never below the start. Example: pressed at x 100 and dragged to
     * 130, a selection of 200..500 becomes 230..530. Positions are truncated to whole pixels
     * before clamping.
     */
    @Override
    public void onMarkerDrag(MarkerView marker, float pos) {
        float delta = pos - touchStartX;
        if (marker == startMarker) {
            startPos = clampPosition((int) (touchStartPos + delta));
            endPos = clampPosition((int) (touchStartEndPos + delta));
        } else {
            endPos = clampPosition((int) (touchStartEndPos + delta));
            if (endPos < startPos) {
                endPos = startPos;
            }
        }
        updateMarkers();
    }

    /**
     * Runs on the UI thread after decoding or a view rebuild: attaches the sound, resets scroll
     * state, selects the whole file, closes the loading dialog and draws.
     */
    protected void setupWaveform() {
        SoundFile file = soundFile;
        if (file == null)
            return;

        waveformView.setSoundFile(file);
        waveformView.initZoom(density);
        maxPos = waveformView.getMaxPos();
        lastStartPos = -1;
        lastEndPos = -1;

        touchDragging = false;
        offset = 0.0F;
        offsetGoal = 0.0F;
        touchDelta = 0;

        resetSelection();
        progressDialog.dismiss();
        updateMarkers();
    }

    /**
     * A fling from the waveform: easing stops by matching the goal to the offset, and the negated
     * speed goes to touchDelta for coasting in updateMarkers.
     */
    @Override
    public void onScroll(float pos) {
        touchDragging = false;
        offsetGoal = offset;
        touchDelta = (int) (-pos);
        updateMarkers();
    }

    /**
     * Converts a pixel position to display text through FileActions.formatTime; empty until the
     * waveform is ready. exportCut also uses it for ffmpeg's -ss and -to.
     */
    protected String formatTime(float pixels) {
        if (waveformView != null && waveformView.isReady()) {
            return FileActions.formatTime(waveformView.pixelsToMs(pixels), false);
        } else {
            return "";
        }
    }

    /**
     * Records the new width and redraws only while something moves: easing toward the goal outside
     * a nudge, playback, or fling coasting.
     */
    @Override
    public void onLayoutChanged() {
        viewWidth = waveformView.getMeasuredWidth();

        if (offsetGoal != offset && !userMoving) {
            updateMarkers();
        } else if (isPlaying) {
            updateMarkers();
        } else if (touchDelta != 0) {
            updateMarkers();
        }
    }

    @Override
    public void onMarkerFocusChanged(MarkerView marker) {
    }

    /**
     * Zooming changes the pixel scale, so the selection, maxPos and offset are read back from the
     * view, and the goal is set to the offset so no easing follows.
     */
    @Override
    public void onZoomedIn() {
        waveformView.zoomIn();
        startPos = waveformView.getStart();
        endPos = waveformView.getEnd();
        maxPos = waveformView.getMaxPos();
        offset = waveformView.getOffset();
        offsetGoal = offset;
        onWaveformLoaded();
        updateMarkers();
    }

    protected View.OnClickListener getFfwdListener() {
        return ffwdListener;
    }

    protected View.OnClickListener getRewindListener() {
        return rewindListener;
    }

    /**
     * Step size in seconds from the whole waveform's length: an hour or more gives 600, half an
     * hour 300, five minutes 60, else 5. Example: 2000 s divided by 3600 is 0 but by 1800 is 1, so
     * 300.
     */
    protected int getSeekIncrement() {
        int seekIncrementInsecond = (int) waveformView.pixelsToSeconds(waveformView.getMaxPos());
        if (seekIncrementInsecond / 3600 > 0) {
            return 600; //10 Minutes
        } else if (seekIncrementInsecond / 1800 > 0) {
            return 300; //5 minutes
        } else if (seekIncrementInsecond / 300 > 0) {
            return 60; //1 minute
        } else {
            return 5; //5 seconds
        }
    }

    /**
     * Synchronized with updateMarkers and playFrom, which also read or change isPlaying and the
     * player.
     */
    protected synchronized void pausePlayback() {
        if (waveformView == null)
            return;

        if (player != null && player.isPlaying()) {
            player.pause();
        }

        waveformView.setPlayback(-1);
        isPlaying = false;
        updatePlayButton();
    }

    /**
     * Ends a nudge: sets the goal to centre the moved marker and redraws 100 ms later so the
     * easing starts.
     */
    @Override
    public void onMarkerMoveFinished(MarkerView marker) {
        userMoving = false;
        if (marker == startMarker) {
            scrollOffsetToStart();
        } else {
            scrollOffsetToEnd();
        }
        uiHandler.postDelayed(() -> updateMarkers(), 100);
    }


    @Override
    public void onMarkerIdle() {
    }

    /**
     * A start marker nudge shifts the whole selection, the end moving by what the start actually
     * moved after clamping: at start 10, a 30 pixel nudge leaves start 0 and the end 10 pixels
     * lower. For the end marker an empty selection moves both together, otherwise only the end
     * moves.
     */
    @Override
    public void onMarkerNudgeLeft(MarkerView marker, int pixels) {
        userMoving = true;
        if (marker == startMarker) {
            float oldStart = startPos;
            startPos = clampPosition(startPos - pixels);
            endPos = clampPosition(endPos - (oldStart - startPos));
            scrollToStartMarker();
        }

        if (marker == endMarker) {
            if (endPos == startPos) {
                startPos = clampPosition(startPos - pixels);
                endPos = startPos;
            } else {
                endPos = clampPosition(endPos - pixels);
            }
            scrollToEndMarker();
        }
        updateMarkers();
    }

    @Override
    public void onClick(View v) {
        // Minus buttons call nudgeLeftMarker (earlier), plus buttons call nudgeRightMarker
        // (later); Left and Right pick the marker. The side flags are set only for this one nudge
        // and cleared after, so they don't stay set for NudgeTicker.
        if (v == minusLeftButton) {
            seekingLeft = true;
            seekingRight = false;
            nudgeLeftMarker();
            seekingLeft = false;
            seekingRight = false;
        } else if (v == plusLeftButton) {
            seekingLeft = true;
            seekingRight = false;
            nudgeRightMarker();
            seekingLeft = false;
            seekingRight = false;

        } else if (v == plusRightButton) {
            seekingLeft = false;
            seekingRight = true;
            nudgeRightMarker();
            seekingLeft = false;
            seekingRight = false;

        } else if (v == minusRightButton) {
            seekingLeft = false;
            seekingRight = true;
            nudgeLeftMarker();
            seekingLeft = false;
            seekingRight = false;

        } else if (v == cutButton) {
            exportCut();
        } else if (v == advancedButton) {
            String extension = inputPath.substring(inputPath.lastIndexOf(".") + 1);
            // onCut stores the chosen settings for the next exportCut; nothing is cut here.
            advancedDialog = new AdvancedDormeTixDialog(getActivity(), new AdvancedDormeTixDialog.AdvancedCutListener() {
                @Override
                public void onCut(int fadeIn, int fadeOut, int volume, AudioCodec format, int bitrate, int samplerate, int numChannels) {
                    WaveformFragment.this.fadeIn = fadeIn;
                    WaveformFragment.this.fadeOut = fadeOut;
                    WaveformFragment.this.volume = volume;
                    outputFormat = format;
                    WaveformFragment.this.bitrate = bitrate;
                    sampleRate = samplerate;
                    channels = numChannels;
                    Log.e("DialogData", "onOkButtonClick : " + fadeIn + " " + fadeOut + " " + volume + " " + bitrate + " " + sampleRate + " " + channels);
                }
            }, containerFormat);


            // show() creates the dialog, then the current settings are filled in.
            advancedDialog.show();
            advancedDialog.setSettings(fadeIn, fadeOut, volume, outputFormat, bitrate, sampleRate, channels);
        } else if (v == editTagsButton) {
            // A new tags dialog is built on each press and filled with the saved values after it
            // is shown; onSave copies the edits back to the fragment.
            tagsDialog = new EditTagsDialog(getActivity(), new EditTagsDialog.EditTagsListener() {
                @Override
                public void onPickImage() {
                    // Starts the cropper with this fragment as the result target, so the crop
                    // returns through onActivityResult.
                    CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).start(requireContext(), WaveformFragment.this);

                }

                @Override
                public void onRemoveImage() {
                    coverPath = "";
                }

                @Override
                public void onSave(String artist, String album, String title, String genre, String year) {

                    WaveformFragment.this.album = album;
                    WaveformFragment.this.artist = artist;
                    WaveformFragment.this.title = title;
                    WaveformFragment.this.genre = genre;
                    WaveformFragment.this.year = year;


                }
            });
            tagsDialog.show();
            tagsDialog.fillFields(artist, album, title, genre, coverPath, year);
        }
    }

    /**
     * Ends a drag and centres the released marker; touchDragging is cleared first because
     * setOffsetGoal ignores goals while it is set.
     */
    @Override
    public void onMarkerReleased(MarkerView marker) {
        touchDragging = false;
        if (marker == startMarker) {
            scrollToStartMarker();

        } else {
            scrollToEndMarker();
        }
    }

    /**
     * Begins a drag; the stored touch x and selection are the base onMarkerDrag adds distances to.
     */
    @Override
    public void onMarkerPress(MarkerView marker, float pos) {
        touchDragging = true;
        touchStartX = pos;
        touchStartPos = startPos;
        touchStartEndPos = endPos;
    }

    /**
     * Loads inputPath: sets the default output name, shows the loading dialog, runs ffprobe on the
     * calling thread to pick the container format, then starts the player and decode threads. The
     * waveform appears only if decoding finishes while loadingActive is still set.
     */
    protected void loadAudioFile() {
        if (TextUtils.isEmpty(inputPath)) {
            showFileErrorDialog();
            FirebaseCrashlytics.getInstance().recordException(new CustomException("Path of File :: " + inputPath));
            return;
        }
        inputFile = new File(inputPath);
        String name = inputFile.getName();
        int dotIdx = name.lastIndexOf(".");
        // The default output name is "DormeTix_" plus the file name without its last extension,
        // so "song.mp3" gives "DormeTix_song".
        String title;
        if (dotIdx != -1) {
            title = name.substring(0, dotIdx);
            fileNameEdit.setText("DormeTix_" + title);
        } else {
            title = name;
            fileNameEdit.setText("DormeTix_" + title);
        }
        // Text after the last dot: /music/song.mp3 gives mp3; with no dot lastIndexOf is -1 and
        // the whole path is kept.
        fileExtension = inputPath.substring(inputPath.lastIndexOf(".") + 1);
        lastUpdateTime = System.currentTimeMillis();
        loadingActive = true;
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(R.string.progress_dialog_loading);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(dialogInterface -> loadingActive = false);
        progressDialog.show();

        try {

            // Each stream overwrites the previous one of its type, so the last video and audio
            // streams are kept; an exception is logged and loading goes on with whatever was
            // found.
            mediaInfo = FFprobeKit.getMediaInformation(inputPath).getMediaInformation();
            List streams = mediaInfo.getStreams();
            int i = 0;
            while (i < streams.size()) {
                StreamInformation stream = (StreamInformation) streams.get(i);
                if (stream.getType() != null) {
                    if (stream.getType().contentEquals("video")) {
                        videoStream = stream;
                    } else if (stream.getType().contentEquals("audio")) {
                        audioStream = stream;
                    }

                }
                i++;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("AdvanceAudio", "MEdiaContainer 1");
        if (audioStream != null) {
            Log.e("AdvanceAudio", "MEdiaContainer 2");
            if (!TextUtils.isEmpty(audioStream.getCodec())) {
                Log.e("AdvanceAudio", "MEdiaContainer 3");
                containerFormat = AudioCodecs.fromCodecName(audioStream.getCodec());
            }
        }
        // Format lookup order: the audio stream's codec name, then the file extension, then
        // DEFAULT_AUDIO_CODECS.
        if (containerFormat == null) {
            Log.e("AdvanceAudio", "MEdiaContainer 4");
            containerFormat = AudioCodecs.fromExtension(fileExtension);
        }
        if (containerFormat == null) {
            Log.e("AdvanceAudio", "MEdiaContainer 5");
            containerFormat = AudioCodecs.DEFAULT_AUDIO_CODECS;
        }

        outputFormat = containerFormat.codec;
        SoundFile.ProgressListener listener = new SoundFile.ProgressListener() {
            @Override
            public boolean onProgress(double fractionComplete) {
                // Progress is pushed at most once per 100 ms; the return value is loadingActive,
                // which cancelling the dialog clears.
                long now = System.currentTimeMillis();
                if (now - lastUpdateTime > 100) {
                    progressDialog.setProgress((int) (progressDialog.getMax() * fractionComplete));
                    lastUpdateTime = now;
                }
                return loadingActive;
            }

            @Override
            public void onLoadError(int type) {
                // The error dialog is posted to the UI thread and skipped when the fragment has no
                // activity.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoadErrorDialog(type);
                        }
                    });

                }
            }

        };

        // start thread to get audio duration

        new Thread() {
            public void run() {
                try {
                    MediaPlayer mp = new MediaPlayer();
                    // player stays null if preparation throws, so playback stays unavailable for
                    // this load.
                    mp.setDataSource(inputFile.getAbsolutePath());
                    mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mp.prepare();
                    // assign to member
                    player = mp;
                    // get duration
                    durationMs = player.getDuration();
                } catch (final IOException e) {
                    Log.e("WaveformFragment", "Error while creating media player", e);
                }
            }
        }.start();

        new Thread() {
            public void run() {
                try {
                    // SoundFile.create blocks this thread while decoding; an exception is
                    // recorded, the loading dialog closed and the invalid-file dialog shown.
                    soundFile = SoundFile.create(inputFile.getAbsolutePath(), listener);
                } catch (final Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    progressDialog.dismiss();
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoadErrorDialog(0);
                            }
                        });

                    }
                    return;
                }
                // A cancelled load never sets up the waveform.
                if (loadingActive) {
                    uiHandler.post(() -> setupWaveform());
                }

            }
        }.start();
    }

    /**
     * Looks up views and wires listeners; the fragment handles clicks on the nudge, cut, advanced
     * and tag buttons. At density 2 both insets are 30 px and markerTop and markerBottomOffset are
     * 60 px.
     */
    protected void bindViews(View rootView) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        leftMarkerInset = (int) (15 * density);
        rightMarkerInset = (int) (15 * density);
        markerTop = (int) (30 * density);
        markerBottomOffset = (int) (30 * density);

        minusLeftButton = rootView.findViewById(R.id.btnMinusLeft);
        minusLeftButton.setOnClickListener(this);
        plusLeftButton = rootView.findViewById(R.id.btnPlusLeft);
        plusLeftButton.setOnClickListener(this);
        minusRightButton = rootView.findViewById(R.id.btnMinusRight);
        minusRightButton.setOnClickListener(this);
        plusRightButton = rootView.findViewById(R.id.btnPlusRight);
        plusRightButton.setOnClickListener(this);
        cutButton = rootView.findViewById(R.id.btnCutAudio);
        cutButton.setOnClickListener(this);
        advancedButton = rootView.findViewById(R.id.btnAdvanced);
        advancedButton.setOnClickListener(this);
        editTagsButton = rootView.findViewById(R.id.btnEditTags);
        editTagsButton.setOnClickListener(this);
        rightTimeText = rootView.findViewById(R.id.tvRightTimeValue);
        leftTimeText = rootView.findViewById(R.id.tvLeftTimeValue);
        fileNameEdit = rootView.findViewById(R.id.etFileName);
        setupButtonListeners();


        playButton = rootView.findViewById(R.id.play);
        playButton.setOnClickListener(playClickListener);
        rewindButton = rootView.findViewById(R.id.rew);
        rewindButton.setOnClickListener(getRewindListener());
        ffwdButton = rootView.findViewById(R.id.ffwd);
        ffwdButton.setOnClickListener(getFfwdListener());
        updatePlayButton();

        waveformView = rootView.findViewById(R.id.waveform);
        waveformView.setListener(this);

        maxPos = 0;
        lastStartPos = -1;
        lastEndPos = -1;

        // A retained soundFile meeting a fresh waveform view is attached here so maxPos is known
        // before the first updateMarkers.
        if (soundFile != null && !waveformView.hasSoundFile()) {
            waveformView.setSoundFile(soundFile);
            waveformView.initZoom(density);
            maxPos = waveformView.getMaxPos();
        }

        startMarker = rootView.findViewById(R.id.startmarker);
        startMarker.setListener(this);
        startMarker.setImageAlpha(255);
        startMarker.setFocusable(true);
        startMarker.setFocusableInTouchMode(true);
        startMarkerVisible = true;

        endMarker = rootView.findViewById(R.id.endmarker);
        endMarker.setListener(this);
        endMarker.setImageAlpha(255);
        endMarker.setFocusable(true);
        endMarker.setFocusableInTouchMode(true);
        endMarkerVisible = true;

        updateMarkers();
    }

    @Override
    public void onWaveformReleased() {
        userMoving = false;
        updateMarkers();
    }

    protected synchronized void playFrom(float pos) {
        if (isPlaying) {
            pausePlayback();
            return;
        }

        if (player == null) {
            // not initialized
            return;
        }

        try {
            // The end depends on where pos lies: before the selection playback stops at the start
            // marker, after it at the file's end, inside it at the end marker. Example: a 10..20 s
            // selection played from 15 s stops at 20 s.
            playStartMs = waveformView.pixelsToMs(pos);
            if (pos < startPos) {
                playEndMs = waveformView.pixelsToMs(startPos);
            } else if (pos > endPos) {
                playEndMs = waveformView.pixelsToMs(maxPos);
            } else {
                playEndMs = waveformView.pixelsToMs(endPos);
            }
            playStartOffset = 0;

            // Frames and then byte offsets bound the segment, so the player can be given only
            // those bytes of the file.
            int startFrame = waveformView.secondsToFrame(playStartMs * 0.001);
            int endFrame = waveformView.secondsToFrame(playEndMs * 0.001);
            int startByte = soundFile.getByteOffset(startFrame);
            int endByte = soundFile.getByteOffset(endFrame);
            if (startByte >= 0 && endByte >= 0) {
                try {
                    player.reset();
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    FileInputStream subsetInputStream = new FileInputStream(
                            inputFile.getAbsolutePath());
                    player.setDataSource(subsetInputStream.getFD(), startByte,
                            endByte - startByte);
                    subsetInputStream.close();
                    player.prepare();
                    // With the segment loaded the player's time 0 is playStartMs, so that becomes
                    // the offset; on any exception the whole file is loaded with offset 0.
                    playStartOffset = playStartMs;

                } catch (Exception e) {
                    Log.e("WaveformFragment", "Exception trying to play file subset",
                            e);
                    player.reset();
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.setDataSource(inputFile.getAbsolutePath());
                    player.prepare();
                    playStartOffset = 0;
                }
            }

            // Reaching the end of the data source pauses, as the playEndMs check in updateMarkers
            // does.
            player.setOnCompletionListener(mediaPlayer -> pausePlayback());
            isPlaying = true;

            // With offset 0 the player holds the whole file, or its previous source when a byte
            // offset was negative, so it seeks to playStartMs; a loaded segment already starts
            // there.
            if (playStartOffset == 0) {
                player.seekTo(playStartMs);
            }
            player.start();
            updateMarkers();
            updatePlayButton();
        } catch (Exception e) {
            Log.e("WaveformFragment", "Exception while playing file", e);
        }
    }

    @Override
    public void onZoomedOut() {
        waveformView.zoomOut();
        startPos = waveformView.getStart();
        endPos = waveformView.getEnd();
        maxPos = waveformView.getMaxPos();
        offset = waveformView.getOffset();
        offsetGoal = offset;
        onWaveformLoaded();
        updateMarkers();
    }

    /**
     * Moves right, capping at maxPos only: a start marker nudge shifts the whole selection, an end
     * marker nudge only the end. Example: start 950, end 990, maxPos 1000 and a 20 pixel nudge of
     * the start give start 970 and end 1000.
     */
    @Override
    public void onMarkerNudgeRight(MarkerView marker, int pixels) {
        userMoving = true;
        if (marker == startMarker) {
            float oldStart = startPos;
            startPos = pixels + startPos;
            if (startPos > maxPos)
                startPos = maxPos;
            endPos = endPos + (startPos - oldStart);
            if (endPos > maxPos)
                endPos = maxPos;
            scrollToStartMarker();
        }

        if (marker == endMarker) {

            endPos = endPos + (float) pixels;
            if (endPos > maxPos)
                endPos = maxPos;

            scrollToEndMarker();
        }

        updateMarkers();
    }

    /**
     * Selects the whole waveform, 0 to maxPos.
     */
    protected void resetSelection() {
        startPos = 0;
        endPos = maxPos;
    }

    /**
     * Sets the goal and redraws once; later redraws carry the easing on.
     */
    protected void scrollTo(float pos) {
        setOffsetGoal(pos);
        updateMarkers();
    }

    protected void scrollToEndMarker() {
        scrollTo(endPos - viewWidth / 2);
    }

    protected void scrollOffsetToEnd() {
        setOffsetGoal(endPos - viewWidth / 2);
    }

    /**
     * Ignored during a marker drag. The goal keeps the view's centre within 0..maxPos: with
     * viewWidth 1000 and maxPos 3000, a goal of 2800 becomes 2500, and any negative result becomes
     * 0.
     */
    protected void setOffsetGoal(float offset) {
        if (touchDragging) {
            return;
        }

        offsetGoal = offset;
        if (offsetGoal + (viewWidth / 2) > maxPos)
            offsetGoal = maxPos - (viewWidth / 2);
        if (offsetGoal < 0)
            offsetGoal = 0;
    }

    /**
     * AsyncTask running one ffmpeg command in the background and handing the finished session to
     * the callback on the UI thread.
     */
    public static class CommandTask extends AsyncTask {

        private String[] commandArgs;
        private ResultCallback callback;

        CommandTask(String[] command, ResultCallback callback) {
            commandArgs = command;
            this.callback = callback;
        }

        /**
         * Runs synchronously and returns the finished session; the strings passed in are not used.
         */
        protected FFmpegSession executeCommand(String... strings) {
            return FFmpegKit.executeWithArguments(commandArgs);

        }

        /**
         * Reached from onPostExecute, on the UI thread.
         */
        protected void notifyResult(FFmpegSession session) {
            super.onPostExecute(session);
            if (callback != null) {
                callback.onResult(session);
            }
        }

        @Override
        protected Object doInBackground(Object[] objArr) {
            return executeCommand((String[]) objArr);
        }

        @Override
        protected void onPostExecute(Object session) {
            notifyResult((FFmpegSession) session);
        }
    }

    /**
     * Repeats the held plus or minus nudge every 100 ms while the button stays pressed.
     */
    class NudgeTicker implements Runnable {
        public void run() {
            // Each pass posts a fresh ticker 100 ms later; once the touch listener clears both
            // flags the next pass posts nothing and the chain ends. plusHeld is checked first.
            if (plusHeld) {
                nudgeRightMarker();
                updateHandler.postDelayed(new NudgeTicker(), 100L);
            } else if (minusHeld) {
                nudgeLeftMarker();
                updateHandler.postDelayed(new NudgeTicker(), 100L);
            }
        }
    }


}
