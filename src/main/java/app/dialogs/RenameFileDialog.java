package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.beldetra.videotomp3.R;

import java.io.File;

/*Dialog containing EditText field and accepts user input. Attach a Listener callback in order to get the new updated files name*/
public class RenameFileDialog extends Dialog implements View.OnClickListener {

    private EditText nameInput;
    private Button cancelButton, renameButton;
    private RenameListener listener;
    private Context context;
    private File file;
    private String originalName;

    public RenameFileDialog(Context context, File file, RenameListener listener) {
        super(context);
        this.context = context;
        this.file = file;
        this.listener = listener;
    }

    /**
     * Returns false without trying when the source or its folder is missing, or when another file
     * already has the new name (a change of case only is the same file). Otherwise it returns
     * renameTo's result, which is false when the move fails.
     */
    private boolean renameFile(File file, File newFile){
        if(!file.getParentFile().exists())
            return false;
        if(!file.exists())
            return false;
        if(newFile.exists() && !newFile.getName().equalsIgnoreCase(file.getName()))
            return false;
        return file.renameTo(newFile);
    }

    @Override
    public void dismiss() {
        // Hides the keyboard that onCreate showed, if the user has not hidden it already.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        if(v == renameButton){
            String finalName = nameInput.getText().toString().trim();
            if(TextUtils.isEmpty(finalName)) {
                nameInput.setError("File name can't be empty!");
                return;
            }

            // The comparison ignores the extension. "song.mp3" is shown as "song"; leaving it
            // unchanged shows a toast and keeps the dialog open.
            if(finalName.contentEquals(originalName)){
                Toast.makeText(context, "You didn't change name!", Toast.LENGTH_LONG).show();
                return;
            }

            // keep the original extension
            int loc = file.getName().lastIndexOf(".");
            // For example, "song.mp3" renamed to "track" becomes "track.mp3". A file with no dot
            // gets nothing appended.
            if(loc != -1){
                finalName += file.getName().substring(loc);
            }
            Log.e("After FIle", finalName);
            if(!renameFile(file,new File(file.getParent(),finalName))) {
                Toast.makeText(context, "Can't rename! The name may already be in use.", Toast.LENGTH_LONG).show();
                return;
            }
            listener.onRenamed(finalName);
        }
        // Any other click, cancel included, closes the dialog. The returns above keep it open on
        // invalid input or a failed rename.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rename_file);

        if(getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        nameInput = findViewById(R.id.etFileName);
        // originalName excludes the extension, so the user edits only the base name, and onClick
        // compares against it.
        int loc = file.getName().lastIndexOf(".");
        if(loc != -1)
            originalName = file.getName().substring(0, loc);
        else
            originalName = file.getName();

        nameInput.setText(originalName);
        nameInput.requestFocus();
        // Posted so the request runs once the view sits in a window and can supply its token.
        nameInput.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInputFromWindow(nameInput.getApplicationWindowToken(),
                        InputMethodManager.SHOW_FORCED, 0);
            }
        });

        cancelButton = findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this);
        renameButton = findViewById(R.id.btnRename);
        renameButton.setOnClickListener(this);
    }

    public interface RenameListener {
        void onRenamed(String renamedFileName);
    }
}
