/*
 * Shows a progress message with a bar and a percentage, and only the cancel button can close it.
 * The caller feeds progress through updateProgress. Cancel first calls the CancelListener and then
 * dismisses.
 */
package app.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.beldetra.videotomp3.R;

public class ProgressDialog2 extends AppCompatDialog implements View.OnClickListener {

	private Context context;
	private String message;
	private Button cancelButton;
	private ProgressBar progressBar;
	private TextView percentageView;

	private CancelListener listener;

	public ProgressDialog2(Context context, CancelListener listener, String message) {
		super(context);
		this.context = context;
		this.message = message;
		this.listener = listener;
	}

	@Override
	public void dismiss() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard before closing, on every dismiss path, cancel included.
		imm.hideSoftInputFromWindow(cancelButton.getWindowToken(), 0);
		super.dismiss();
	}

	public void updateProgress(int progress) {
		// Values above 100 are ignored, which leaves the last shown progress in place. Values at
		// or below 100 are shown as given.
		if (progress <= 100) {
			percentageView.setText(progress + "%");
			progressBar.setProgress(progress);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == cancelButton) {
			if (listener != null) {
				// The listener is told before the dialog closes.
				listener.onCancel();
			}
			dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back presses and taps outside do not close the dialog, so the cancel button is the way
		// out for the user.
		setCancelable(false);
		setContentView(R.layout.dialog_native_ad);

		// Set dialog layout
		if (getWindow() != null) {
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// Set up views
		TextView msgView = findViewById(R.id.tvConvText);
		// message is fixed at construction and set once here.
		msgView.setText(message);

		cancelButton = findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(this);
		progressBar = findViewById(R.id.prgProgress);
		percentageView = findViewById(R.id.tvPercentage);
	}

	public interface CancelListener {
		public void onCancel();
	}
}
