/*
 * Collects the options for cutting a video (an output title, a target size from a dropdown, and a
 * stable or fast mode), then hands them to CutConfirmListener.onConfirm and closes. onCreate
 * builds the views, prefills the title from the file name and calls loadResolutions. That method
 * finds the source width and height from the ffmpeg media information, then from
 * MediaMetadataRetriever, then from a decoded frame, and turns them into dropdown entries. The
 * sizes stay in fields so that onClick can check a custom size against them.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.arthenica.ffmpegkit.MediaInformation;
import com.arthenica.ffmpegkit.StreamInformation;
import com.beldetra.videotomp3.R;
import com.beldetra.videotomp3.helper.CustomException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/*
 * Dialog for cutting a video. Contains the input fields like the title, the resolution dropdown and
 * the conversion mode radio buttons and passes the user's choice to the listener
 * */
public class VideoCutDialog extends Dialog implements View.OnClickListener {

    private EditText titleInput, widthInput, heightInput;
    private Button cancelButton, convertButton;
    private CutConfirmListener listener;
    private Context context;
    private Spinner resolutionSpinner;
    private LinearLayout customContainer, stableLayout, fastLayout;
    /**
     * Holds the dropdown strings in the order shown, so a spinner position indexes straight into
     * it. The last entry is the literal "Custom" that both onClick and the spinner listener test
     * for.
     */
    private ArrayList resolutions;
    private AppCompatRadioButton stableRadio, fastRadio;
    private String filePath;
    private MediaInformation mediaInfo;
    /**
     * Stay 0 until loadResolutions finds a size. onClick later rejects custom sizes larger than
     * these.
     */
    private int originalWidth = 0, originalHeight = 0;

    public VideoCutDialog(Context context, CutConfirmListener listener, String filePath, MediaInformation mediaInfo) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.filePath = filePath;
        this.mediaInfo = mediaInfo;
    }

    /*
    * Load all resolution sizes for user input*/
    private ArrayList loadResolutions(String filePath) {
        // Leaves the file path as a Crashlytics breadcrumb, so a crash report from the probing
        // below shows which file was being read.
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("getVideoResolution >> " + filePath);
        ArrayList res = new ArrayList();
        try {
            if(mediaInfo != null) {
                List streamArray = mediaInfo.getStreams();
                for (int i = 0; i < streamArray.size(); i++) {
                    // Only the first stream whose getType() is "video" is examined. The loop breaks
                    // there even if its sizes are not both positive.
                    if (((StreamInformation) streamArray.get(i)).getType() != null && ((StreamInformation) streamArray.get(i)).getType().contentEquals("video")) {
                        StreamInformation stream = (StreamInformation) streamArray.get(i);
                        // The sizes are boxed objects, so a null one throws on unboxing here. That
                        // exception is caught below and leaves both fields at 0, which sends
                        // control to the fallbacks.
                        if (stream.getHeight() > 0 && stream.getWidth() > 0) {
                            originalHeight = stream.getHeight().intValue();
                            originalWidth = stream.getWidth().intValue();
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }

        Log.e("VideoInfo", originalHeight + " " + originalWidth);
        if (originalWidth <= 0 || originalHeight <= 0) {
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            try {
                media.setDataSource(filePath);
                String height = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String width = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                // extractMetadata can return null for a missing key, and Integer.parseInt(null)
                // throws NumberFormatException. Either failure sends control to the frame-based
                // probe.
                originalHeight = Integer.parseInt(height);
                originalWidth = Integer.parseInt(width);
            } catch (Exception e) {
                int dim[] = probeVideoSize(new File(filePath));
                originalHeight = dim[1];
                originalWidth = dim[0];
                // Records the sizes the frame probe produced, which are 0x0 when it failed too, so
                // such files show up in crash reporting.
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(new CustomException("VideoResolution >> " + originalWidth + " " + originalHeight));
            }
            try {
                media.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        // Entries are width by height: for 1920x1080 they read "1920x1080 (Original)", "960x540",
        // "480x270" and "Custom". Integer division truncates, so a width of 854 gives 427 and 213.
        res.add(originalWidth + "x" + originalHeight + " (Original)");
        res.add((originalWidth / 2) + "x" + (originalHeight / 2));
        res.add((originalWidth / 4) + "x" + (originalHeight / 4));
        res.add("Custom");
        return res;
    }

    // Fall back option if specified media information couldn't be retrieved
    public int[] probeVideoSize(File file) {
        // Returns {width, height} of the frame that getFrameAtTime decodes through a file
        // descriptor. On an I/O or runtime failure, including a null frame, the array stays {0,
        // 0}. The finally block releases the retriever and closes the stream on both paths.
        MediaMetadataRetriever retriever = null;
        FileInputStream is = null;
        int dim[] = new int[2];
        try {
            retriever = new MediaMetadataRetriever();
            is = new FileInputStream(file.getAbsolutePath());
            retriever.setDataSource(is.getFD());
            Bitmap bitmap = retriever.getFrameAtTime();
            dim[0] = bitmap.getWidth();
            dim[1] = bitmap.getHeight();
        } catch (IOException | RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return dim;
    }

    @Override
    public void onClick(View v) {
        if (v == convertButton) {
            if (listener != null) {
                String title = titleInput.getText().toString().trim();
                if(TextUtils.isEmpty(title)){
                    titleInput.setError("Please Enter File Name");
                    return;
                }
                int selectedPosition = resolutionSpinner.getSelectedItemPosition();
                String selectedRes = null;
                // Position 0 is the original size and leaves selectedRes null, so the listener
                // receives null instead of a size string. The halved entries pass through as their
                // display text, such as "960x540".
                if (selectedPosition != 0) {
                    selectedRes = (String)resolutions.get(selectedPosition);
                    if (selectedRes.contentEquals("Custom")) {
                        try {
                            int desW = Integer.parseInt(widthInput.getText().toString().trim());
                            int desH = Integer.parseInt(heightInput.getText().toString().trim());
                            // Each custom dimension is compared with the original. With a
                            // 1920x1080 source, 1280x720 becomes "1280x720", while 2000x720 shows
                            // the toast and keeps the dialog open.
                            if (desW > originalWidth || desH > originalHeight) {
                                Toast.makeText(context, "Resolution can't be greater than Original(" + originalWidth + "x" + originalHeight + ")", Toast.LENGTH_LONG).show();
                                return;
                            }
                            selectedRes = desW + "x" + desH;
                        } catch (NumberFormatException e) {
                            Toast.makeText(context, "Width or Height must be Number", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                            return;
                        }
                    }
                }
                // Only fastRadio decides the mode, so if neither radio is checked the mode is
                // reported as not fast.
                listener.onConfirm(selectedRes,title, fastRadio.isChecked());
                dismiss();
            }
        } else if (v == cancelButton) {
            dismiss();
        }else if(v == stableLayout){
            // Both changes are posted to the views' message queues rather than applied at once.
            // Each radio's check listener also unchecks the other, so the posted calls and the
            // listeners agree on the final state.
            fastRadio.post(new Runnable() {
                @Override
                public void run() {
                    fastRadio.setChecked(false);
                }
            });
            stableRadio.post(new Runnable() {
                @Override
                public void run() {
                    stableRadio.setChecked(true);
                }
            });
        }else if(v == fastLayout){
            fastRadio.post(new Runnable() {
                @Override
                public void run() {
                    fastRadio.setChecked(true);
                }
            });
            stableRadio.post(new Runnable() {
                @Override
                public void run() {
                    stableRadio.setChecked(false);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_video_cut_confirm);

        if(getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        widthInput = findViewById(R.id.etCWidth);
        heightInput = findViewById(R.id.etCHeight);
        customContainer = findViewById(R.id.llCustomReslutionContainer);
        stableLayout = findViewById(R.id.llStableConversion);
        stableLayout.setOnClickListener(this);
        fastLayout = findViewById(R.id.llFastConversion);
        fastLayout.setOnClickListener(this);
        fastRadio = findViewById(R.id.radio_fast);
        stableRadio = findViewById(R.id.radio_stable);
        // These two listeners make the pair act as one group: checking either radio, by touch or
        // through the posted calls in onClick, unchecks the other.
        stableRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    fastRadio.setChecked(false);
                }
            }
        });
        fastRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    stableRadio.setChecked(false);
                }
            }
        });
        titleInput = findViewById(R.id.etTitle);
        String filename = "";
        try {
            File videoFile = new File(filePath);
            // For "/sdcard/clip.mp4" this yields "VideoCutter_clip". A name without a dot makes
            // substring(0, -1) throw, which leaves the prefix plus the full name. A null path
            // throws earlier and leaves the field empty.
            filename = "VideoCutter_" + videoFile.getName();
            filename = filename.substring(0, filename.lastIndexOf("."));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(titleInput != null) {
            titleInput.requestFocus();
            titleInput.setText(filename);
        }

        cancelButton = findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this);
        convertButton = findViewById(R.id.btnConvert);
        convertButton.setOnClickListener(this);
        resolutionSpinner = findViewById(R.id.spinnerResolution);
        // Runs the file probing synchronously while the dialog is created. It must run before
        // onClick, which reads the sizes it stores.
        resolutions = loadResolutions(filePath);
        resolutionSpinner.setAdapter(new ArrayAdapter(context,R.layout.spinner_textview, resolutions));
        resolutionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner reports its initial selection as well, and position 0 is the original
                // size, so the custom fields start hidden.
                if(((String) resolutions.get(position)).contentEquals("Custom")){
                    customContainer.setVisibility(View.VISIBLE);
                }else
                    customContainer.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public interface CutConfirmListener {
        /**
         * resolution is null for the original size and otherwise a "WxH" string. title is the
         * trimmed, non-empty text of the title field.
         */
        void onConfirm(String resolution,String title, boolean fastMode);
    }
}
