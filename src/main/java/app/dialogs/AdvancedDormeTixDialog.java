/*
 * Shows a dialog of audio output options (format, fade in, fade out, bitrate, frequency, channel
 * and a 0–100 seek bar value) and hands the chosen values to an AdvancedCutListener when OK is
 * pressed. onCreate binds the views, fills the format spinner from dataModel.codecs and preselects
 * dataModel.codec. setSettings can then push earlier values back into the widgets, turning each
 * int into a spinner position with findValueIndex. onClick does the reverse, reading each spinner
 * position as an index into the matching int array resource. Picking a codec whose ffmpegCodec is
 * "copy" greys out every other control.
 */
package app.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import com.beldetra.videotomp3.R;

import java.util.List;

import adapters.TextItemAdapter;
import com.beldetra.videotomp3.app.codec.AudioCodec;
import com.beldetra.videotomp3.app.codec.AudioCodecs;

public class AdvancedDormeTixDialog extends AppCompatDialog implements View.OnClickListener {

	// Member variables
	private Activity activity;

	private SeekBar progressSeekBar;
	private TextView percentageView;
	private TextView disableInfoView;
	private AppCompatSpinner bitrateSpinner;
	private AppCompatSpinner channelSpinner;
	private Spinner fadeInSpinner;
	private Spinner fadeOutSpinner;

	private AppCompatSpinner frequencySpinner;
	private Button cancelButton;
	private Button okButton;

	/**
	 * These hold -1 until setSettings or an OK click fills them, and are overwritten on each OK
	 * press.
	 */
	private int fadeInValue = -1;
	private int fadeOutValue = -1;
	private int progressValue = 100;
	private int bitrateValue = -1;
	private int frequencyValue = -1;
	private int channelValue = -1;
	private AdvancedCutListener listener;
	private AudioCodec selectedFormat;
	private List formats;
	private AudioCodecs dataModel;
	private AppCompatSpinner formatSpinner;


	public AdvancedDormeTixDialog(Activity activity, AdvancedCutListener listener, AudioCodecs dataModel) {
		super(activity);
		this.activity = activity;
		this.listener = listener;
		this.dataModel = dataModel;
	}

	// Find the index of a value in the given int array resource
	private int findValueIndex(int value, int array_id) {
		// Linear search that returns the first matching position, or -1 when the value is not in
		// the array resource.
		int len, i, value_index = -1;
		int[] values = activity.getResources().getIntArray(array_id);
		len = values.length;
		for (i = 0; i < len; i++) {
			if (values[i] == value) {
				value_index = i;
				break;
			}
		}

		return value_index;
	}

	@Override
	public void onClick(View v) {

		if (v == okButton) {

			if (listener != null) {
				// Each spinner's position is used directly as an index into its int array, so a
				// spinner's entries must line up one-to-one with that array. For example, position
				// 2 in the bitrate spinner sends audio_bitrate_values[2].
				progressValue = progressSeekBar.getProgress();
				selectedFormat = (AudioCodec) formats.get(formatSpinner.getSelectedItemPosition());
				fadeInValue = activity.getResources().getIntArray(R.array.fade_in_out_values)[fadeInSpinner.getSelectedItemPosition()];
				fadeOutValue = activity.getResources().getIntArray(R.array.fade_in_out_values)[fadeOutSpinner.getSelectedItemPosition()];
				bitrateValue = activity.getResources().getIntArray(R.array.audio_bitrate_values)[bitrateSpinner.getSelectedItemPosition()];
				frequencyValue = activity.getResources().getIntArray(R.array.audio_frequency_values)[frequencySpinner.getSelectedItemPosition()];
				channelValue = activity.getResources().getIntArray(R.array.audio_channel_values)[channelSpinner.getSelectedItemPosition()];
				// This call is the only place the dialog hands values out.
				listener.onCut(fadeInValue, fadeOutValue, progressValue, selectedFormat, bitrateValue, frequencyValue, channelValue);
			}
			// The dialog closes on OK even when no listener was given, so the selection is then
			// simply dropped.
			dismiss();
		} else if (v == cancelButton) {
			dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_advanced_audio_cutter);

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
		disableInfoView = findViewById(R.id.tvAdvDisableInfo);
		progressSeekBar = findViewById(R.id.seekbar);
		// The change listener is attached after this call, so setting 100 here does not update
		// percentageView's text.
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
		frequencySpinner = findViewById(R.id.spinnerFrequency);
		bitrateSpinner = findViewById(R.id.spinnerBitrate);
		channelSpinner = findViewById(R.id.spinnerChannel);
		// The same list object backs the adapter, the cast in onClick and the indexOf lookups, so
		// positions agree across all three.
		formats = dataModel.codecs;
		formatSpinner = findViewById(R.id.spinnerFormat);
		formatSpinner.setAdapter(new TextItemAdapter(getContext(), R.layout.spinner_textview, formats));
		formatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// This also runs for the initial setSelection in onCreate and for the one in
				// setSettings, so the enabled state always follows the current format.
				AudioCodec item = (AudioCodec) formats.get(position);
				// contentEquals is an exact, case-sensitive match on the ffmpeg codec "copy".
				if (item.ffmpegCodec.contentEquals("copy")) {
					// Disable the other options when the copy codec is selected
					fadeInSpinner.setEnabled(false);
					fadeOutSpinner.setEnabled(false);
					frequencySpinner.setEnabled(false);
					bitrateSpinner.setEnabled(false);
					channelSpinner.setEnabled(false);
					progressSeekBar.setEnabled(false);
					disableInfoView.setVisibility(View.VISIBLE);
					percentageView.setTextColor(activity.getResources().getColor(R.color.txt_grey));
				} else {
					fadeInSpinner.setEnabled(true);
					fadeOutSpinner.setEnabled(true);
					frequencySpinner.setEnabled(true);
					bitrateSpinner.setEnabled(true);
					channelSpinner.setEnabled(true);
					progressSeekBar.setEnabled(true);
					disableInfoView.setVisibility(View.GONE);
					percentageView.setTextColor(activity.getResources().getColor(R.color.colorAccent));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// indexOf uses AudioCodec equality against the list, and gives -1 if dataModel.codec is
		// not in it.
		formatSpinner.setSelection(formats.indexOf(dataModel.codec));
	}

	// Set the previously selected settings
	public void setSettings(int fadeIn, int fadeOut, int progress, AudioCodec format,  int bitrate, int frequency, int channel) {
		// The views are assigned in onCreate, so this method must be called after the dialog has
		// been created.
		fadeInValue = fadeIn;
		fadeOutValue = fadeOut;
		progressValue = progress;
		selectedFormat = format;
		bitrateValue = bitrate;
		frequencyValue = frequency;
		channelValue = channel;
		fadeInSpinner.setSelection(findValueIndex(fadeIn, R.array.fade_in_out_values));
		fadeOutSpinner.setSelection(findValueIndex(fadeOut, R.array.fade_in_out_values));
		formatSpinner.setSelection(formats.indexOf(format));
		bitrateSpinner.setSelection(findValueIndex(bitrate, R.array.audio_bitrate_values));
		frequencySpinner.setSelection(findValueIndex(frequency, R.array.audio_frequency_values));
		channelSpinner.setSelection(findValueIndex(channel, R.array.audio_channel_values));
		// The seek bar listener is attached by now, so this also updates the percentage text.
		progressSeekBar.setProgress(progress);
	}

	public interface AdvancedCutListener {
		public void onCut(int fadeIn, int fadeOut, int progress, AudioCodec codec, int bitrate, int frequency, int channel);
	}
}
