/*
 * Asks for the output file name before a merge, starting from the source file's base name with an
 * "AudioMerger_" prefix. onCreate fills the field and shows the keyboard. A valid name gets ".mp3"
 * appended and goes to the FilenameListener. dismiss is overridden so the keyboard is hidden on
 * every close path.
 */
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

import com.beldetra.videotomp3.R;

import java.io.File;

public class MergeFilenameDialog extends Dialog implements View.OnClickListener {

	// Member
	private Context context;
	private File sourceFile;
	private EditText fileNameEdit;
	private Button cancelButton;
	private Button mergeButton;
	private FilenameListener listener;
	private String baseName;

	public MergeFilenameDialog(Context context, File sourceFile, FilenameListener listener) {
		super(context);
		this.context = context;
		this.sourceFile = sourceFile;
		this.listener = listener;
	}

	@Override
	public void dismiss() {
		// fileNameEdit is assigned in onCreate, so this override needs the dialog to have been
		// created first.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard that onCreate showed, if the user has not hidden it already.
		imm.hideSoftInputFromWindow(fileNameEdit.getWindowToken(), 0);
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		if (v == mergeButton) {
			String name = fileNameEdit.getText().toString().trim();
			// An empty name shows an error and returns early, so the dialog stays open for another
			// try.
			if (TextUtils.isEmpty(name)) {
				fileNameEdit.setError("File name can't be empty!");
				return;
			}
			// For example, "song" becomes "song.mp3". An extension the user typed is kept, so
			// "song.wav" becomes "song.wav.mp3".
			name += "." + "mp3";
			Log.e("After FIle", name);
			listener.onFileName(name);
		}
		// Any click other than a valid merge, such as cancel, reaches this line and closes the
		// dialog.
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_merge_filename);

		// Set dialog layout
		if (getWindow() != null) {
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// Set up views
		fileNameEdit = findViewById(R.id.etFileName);
		// The cut is at the last dot, so "clip.final.mp4" gives "clip.final". A name with no dot
		// is used whole.
		int sep = sourceFile.getName().lastIndexOf(".");
		if (sep != -1) {
			baseName = sourceFile.getName().substring(0, sep);
		} else {
			baseName = sourceFile.getName();
		}
		baseName = "AudioMerger_" + baseName;
		fileNameEdit.setText(baseName);
		fileNameEdit.requestFocus();
		// The keyboard request is posted so that it runs after the view is attached and has a
		// window token.
		fileNameEdit.post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInputFromWindow(fileNameEdit.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
			}
		});
		cancelButton = findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(this);
		mergeButton = findViewById(R.id.btnMerge);
		mergeButton.setOnClickListener(this);
	}

	public interface FilenameListener {
		public void onFileName(String name);
	}
}
