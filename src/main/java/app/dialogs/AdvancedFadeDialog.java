/*
 * Shows a smaller dialog with only fade in, fade out and a 0–100 seek bar, and passes the values
 * to a FadeListener on OK. As in the cutter dialog, setSettings maps stored ints to spinner
 * positions through fade_in_out_values, and onClick maps positions back through the same array.
 * setSettings depends on the views that onCreate assigns, so it has to run after the dialog is
 * created.
 */
package app.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.beldetra.videotomp3.R;

public class AdvancedFadeDialog extends AppCompatDialog implements View.OnClickListener {

	// Member variables
	private Activity activity;

	private SeekBar progressSeekBar;
	private TextView percentageView;
	private Spinner fadeInSpinner;
	private Spinner fadeOutSpinner;

	private Button cancelButton;
	private Button okButton;

	private int fadeInValue = -1;
	private int fadeOutValue = -1;
	private int progressValue = 100;
	private FadeListener listener;

	public AdvancedFadeDialog(Activity activity, FadeListener listener) {
		super(activity);
		this.activity = activity;
		this.listener = listener;
	}

	// Find the index of selected fade value
	private int findFadeIndex(int value) {
		// Returns the first index whose value equals value, or -1 when fade_in_out_values lacks
		// it.
		int len, i, fade_index = -1;
		int[] fade_values = activity.getResources().getIntArray(R.array.fade_in_out_values);
		len = fade_values.length;
		for (i = 0; i < len; i++) {
			if (fade_values[i] == value) {
				fade_index = i;
				break;
			}
		}

		return fade_index;
	}

	// Set the previously selected settings
	public void setSettings(int fadeIn, int fadeOut, int progress) {
		fadeInValue = fadeIn;
		fadeOutValue = fadeOut;
		progressValue = progress;
		// Both fade spinners share one value array, so the same int gives the same position in
		// either spinner.
		fadeInSpinner.setSelection(findFadeIndex(fadeIn));
		fadeOutSpinner.setSelection(findFadeIndex(fadeOut));
		progressSeekBar.setProgress(progress);
	}

	@Override
	public void onClick(View v) {

		if (v == okButton) {

			if (listener != null) {
				// A spinner position of 1 sends fade_in_out_values[1]. The spinner entries must
				// keep the same order as this array.
				fadeInValue = activity.getResources().getIntArray(R.array.fade_in_out_values)[fadeInSpinner.getSelectedItemPosition()];
				fadeOutValue = activity.getResources().getIntArray(R.array.fade_in_out_values)[fadeOutSpinner.getSelectedItemPosition()];
				progressValue = progressSeekBar.getProgress();
				listener.onFade(fadeInValue, fadeOutValue, progressValue);
			}
			// The dialog closes whether or not a listener was set.
			dismiss();
		} else if (v == cancelButton) {
			dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_advanced_vtoa);

		// Set dialog layout
		if (getWindow() != null) {
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// Set up views
		cancelButton = findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(this);
		okButton = findViewById(R.id.btnOk);
		okButton.setOnClickListener(this);
		percentageView = findViewById(R.id.tvPercentage);
		progressSeekBar = findViewById(R.id.seekbar);
		// Set before the listener exists, so the percentage text is not refreshed by this call.
		progressSeekBar.setProgress(100);
		progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				percentageView.setText(progress + "%");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		fadeInSpinner = findViewById(R.id.spinnerFadeIn);
		fadeOutSpinner = findViewById(R.id.spinnerFadeOut);
	}

	public interface FadeListener {
		public void onFade(int fadeIn, int fadeOut, int progress);
	}
}
