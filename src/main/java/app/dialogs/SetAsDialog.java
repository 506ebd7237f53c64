/*
 * Offers to set the audio file at path as ringtone, notification sound or alarm. Each choice calls
 * FileActions.setAs with a different flag pattern, and the boolean result goes to the
 * SetAsListener. Every click closes the dialog, cancel included.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.beldetra.videotomp3.R;

import app.util.FileActions;

public class SetAsDialog extends Dialog implements View.OnClickListener {

	// Member
	private Context context;
	private String path;
	private TextView ringtoneView;
	private TextView notificationView;
	private TextView alarmView;
	private Button cancelButton;
	private SetAsListener listener;

	public SetAsDialog(Context context, String path, SetAsListener listener) {
		super(context);
		this.context = context;
		this.path = path;
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v == ringtoneView) {
			// Ringtone passes (false, true, false), notification (false, false, true) and alarm
			// (true, false, false). Each choice turns on exactly one flag.
			boolean isSet = FileActions.setAs(path, context, false, true, false);
			if(listener != null) {
				listener.onResult(isSet);
			}
		} else if (v == notificationView) {
			boolean isSet = FileActions.setAs(path, context, false, false, true);
			if(listener != null) {
				listener.onResult(isSet);
			}
		} else if (v == alarmView) {
			boolean isSet = FileActions.setAs(path, context, true, false, false);
			if(listener != null) {
				listener.onResult(isSet);
			}
		}
		// The cancel button matches none of the branches above, so it closes the dialog without
		// calling the listener.
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_audio_set_as);

		// Set dialog layout
		if (getWindow() != null) {
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// Set up views
		ringtoneView = findViewById(R.id.tvSetAsRingtone);
		// The three text views act as the option buttons and share this dialog's onClick.
		ringtoneView.setOnClickListener(this);
		notificationView = findViewById(R.id.tvSetAsNotification);
		notificationView.setOnClickListener(this);
		alarmView = findViewById(R.id.tvSetAsAlarm);
		alarmView.setOnClickListener(this);
		cancelButton = findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(this);
	}

	public interface SetAsListener {
		public void onResult(boolean isSet);
	}
}
