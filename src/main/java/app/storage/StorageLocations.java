package app.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * App-private folders for files the app makes for itself, and the player's time format.
 */
public final class StorageLocations {

    private StorageLocations() {
    }

    /**
     * Folder for images the app saves (e.g. FileUtils.saveBitmap): the app's external Pictures
     * folder, or Pictures in internal storage when no external storage is mounted. Created if
     * missing.
     */
    public static File getOutputDirectory(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Folder for inputs converted to MP3 before the audio cutter opens them: the app's external
     * Music folder. Created if missing; null when there is no external storage or it can't be
     * made.
     */
    public static File getStorageDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (dir == null) {
            return null;
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    /**
     * Milliseconds as mm:ss, e.g. 65000 gives "01:05"; minutes go past 59 for long files and
     * negative values read as 0.
     */
    public static String formatDuration(int ms) {
        long seconds = Math.max(0, ms) / 1000L;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
