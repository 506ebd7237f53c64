/*
 * Asks for an output title and a cut option before a motion conversion, then passes both to
 * MotionConfirmListener.onConfirm and closes. onCreate prefills the title from the video's file
 * name with a "VideoMotion_" prefix. onClick rejects an empty title by setting an error on the
 * field and keeps the dialog open.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.beldetra.videotomp3.R;

import java.io.File;

/*Dialog for the video motion conversion. Asks for the output file name and whether the video
* should be cut, and passes both to the listener*/
public class VideoMotionDialog extends Dialog implements View.OnClickListener {

    private EditText titleInput;
    private Button cancelButton, convertButton;
    private MotionConfirmListener listener;
    private Context context;
    private AppCompatCheckBox cutCheckBox;
    private String filePath;

    public VideoMotionDialog(Context context, MotionConfirmListener listener, String filePath) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.filePath = filePath;
    }

    @Override
    public void onClick(View v) {
        if (v == convertButton) {
            // With no listener set, convert has no effect and the dialog stays open; cancel still
            // closes it.
            if (listener != null) {
                String title = titleInput.getText().toString().trim();
                if (TextUtils.isEmpty(title)) {
                    titleInput.setError("Please Enter File Name");
                    return;
                }
                // The box's checked state is read at click time, so the listener gets whatever the
                // user last set.
                listener.onConfirm(title, cutCheckBox.isChecked());
                dismiss();
            }
        } else if (v == cancelButton) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_video_motion);

        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        titleInput = findViewById(R.id.etTitle);
        String filename = "";
        try {
            File videoFile = new File(filePath);
            filename = "VideoMotion_" + videoFile.getName();
            // For "/sdcard/run.mp4" the title becomes "VideoMotion_run". Without a dot, substring
            // throws and the prefixed full name stays; a null path leaves the field empty.
            filename = filename.substring(0, filename.lastIndexOf("."));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (titleInput != null) {
            titleInput.requestFocus();
            titleInput.setText(filename);
        }

        cancelButton = findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this);
        convertButton = findViewById(R.id.btnConvert);
        convertButton.setOnClickListener(this);
        // Clicks arrive only after onCreate has returned, so onClick always finds this field set
        // even though it is assigned after the button listeners.
        cutCheckBox = findViewById(R.id.radio_cut_video);
    }

    public interface MotionConfirmListener {
        void onConfirm(String title, boolean cut);
    }
}
