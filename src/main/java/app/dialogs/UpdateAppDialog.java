/*
 * Shows a title, an HTML-formatted message and an update button that opens storeUrl through
 * FileActions. The cancelable flag passed at construction decides three things together: whether
 * back and outside taps close the dialog, whether the cancel button is shown, and whether pressing
 * update also stores the fixed preference value and closes the dialog.
 */
package app.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.beldetra.videotomp3.R;

import app.util.AppPreferences;
import app.util.FileActions;

/*Shows an update message with a button that opens the store page. The cancel button is only visible when the dialog is cancelable*/
public class UpdateAppDialog extends AppCompatDialog {

    private Context context;
    private String title, message, storeUrl, updateButtonText;
    private boolean cancelable;

    public UpdateAppDialog(Context context, String title, String message, String storeUrl, String updateButtonText, boolean cancelable) {
        super(context);
        this.context = context;
        this.title = title;
        this.message = message;
        this.storeUrl = storeUrl;
        this.updateButtonText = updateButtonText;
        this.cancelable = cancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update_app);
        // Applied in onCreate from the stored flag, so a non-cancelable dialog ignores the back
        // key and outside taps.
        setCancelable(cancelable);

        TextView tvTitle = findViewById(R.id.tvTitle);
        TextView tvMessage = findViewById(R.id.tvMessage);
        Button btnUpdate = findViewById(R.id.btnUpdate);
        Button btnCancel = findViewById(R.id.btnCancel);

        if (tvTitle != null) {
            tvTitle.setText(title);
        }

        if (tvMessage != null) {
            // Html.fromHtml parses tags in message, so the caller can pass markup such as bold
            // text; plain text shows as it is.
            tvMessage.setText(Html.fromHtml(message));
        }

        if (btnUpdate != null) {
            btnUpdate.setText(updateButtonText);
            btnUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a cancelable dialog is closed here. A non-cancelable one stays open
                    // after the store opens, so the user meets it again on return.
                    if (cancelable) {
                        AppPreferences.getInstance(context).setNeverOnUpdateVersion("5.5");
                        dismiss();
                    }
                    FileActions.openInStore(context, storeUrl);
                }
            });
        }

        if (btnCancel != null) {
            if (!cancelable) {
                // INVISIBLE, unlike GONE, keeps the button's space in the layout.
                btnCancel.setVisibility(View.INVISIBLE);
            }

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppPreferences.getInstance(context).setNeverOnUpdateVersion("5.5");
                    dismiss();
                }
            });
        }
    }
}
