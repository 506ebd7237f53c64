package util;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

/**
 * The dialog that tells how a job ended.
 */
public final class ResultDialogs {

    private ResultDialogs() {
    }

    /**
     * Shows "Success" or "Failed" with message, the output's file name and, when path is known,
     * the folder it was saved in. Does nothing for an activity that is gone or finishing.
     */
    public static void showResult(Activity activity, String path, boolean success, String message, String fileName) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        StringBuilder text = new StringBuilder();
        if (message != null) {
            text.append(message);
        }
        if (fileName != null) {
            text.append(text.length() > 0 ? "\n\n" : "").append(fileName);
        }
        if (success && path != null && new File(path).getParent() != null) {
            text.append("\n\nSaved in ").append(new File(path).getParent());
        }
        new AlertDialog.Builder(activity)
                .setTitle(success ? "Success" : "Failed")
                .setMessage(text.toString())
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
