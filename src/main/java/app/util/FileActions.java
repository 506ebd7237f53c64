package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.arthenica.ffmpegkit.MediaInformation;
import com.arthenica.ffmpegkit.StreamInformation;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.beldetra.videotomp3.app.callbacks.ResultCallback;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.dialogs.SetAsDialog;

/**
 * The app's output folders and the actions on saved files: formatting, listing, opening,
 * sharing, setting as a sound, deleting, and opening store pages.
 */
public final class FileActions {

    /**
     * The app's folder on shared storage; every tool writes to its own folder in it.
     */
    private static final String APP_DIR =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoToMP3/";

    /**
     * Each tool's output folder, also read by the saved-files tabs: 1 video to audio, 2 video
     * cutter, 3 audio cutter, 4 audio merger, 5 video motion, 6 video reverse. Each ends in "/".
     */
    public static final String videoToAudioOutputDir = APP_DIR + "VideoToAudio/";
    public static final String cutOutputDir = APP_DIR + "VideoCutter/";
    public static final String audioCutterOutputDir = APP_DIR + "AudioCutter/";
    public static final String mergeOutputDir = APP_DIR + "AudioMerger/";
    public static final String motionOutputDir = APP_DIR + "VideoMotion/";
    public static final String reverseOutputDir = APP_DIR + "VideoReverse/";

    /**
     * Inputs converted to a readable format before a tool opens them.
     */
    public static final String fallbackDir = APP_DIR + "Converted/";

    private static final Set<String> AUDIO_EXTENSIONS = new HashSet<>(Arrays.asList(
            "mp3", "m4a", "aac", "wav", "flac", "ogg", "oga", "opus", "wma", "amr", "mka"));
    private static final Set<String> VIDEO_EXTENSIONS = new HashSet<>(Arrays.asList(
            "mp4", "m4v", "mkv", "webm", "avi", "mov", "3gp", "3gpp", "flv", "wmv", "mpg", "mpeg", "ts"));

    private FileActions() {
    }

    /**
     * forFfmpeg gives "HH:mm:ss.SSS" for ffmpeg's -ss/-to (3723004 gives "01:02:03.004");
     * otherwise mm:ss.S for display, keeping tenths, the step of the trimmers' +/- buttons, with
     * the hours in front from one hour on (3723004 gives "1:02:03.0"). The audio cutter hands the
     * display form to ffmpeg too, which reads it the same. Negative values read as 0.
     */
    public static String formatTime(long ms, boolean forFfmpeg) {
        long value = Math.max(0, ms);
        long seconds = value / 1000;
        if (forFfmpeg) {
            return String.format(Locale.US, "%02d:%02d:%02d.%03d",
                    seconds / 3600, (seconds / 60) % 60, seconds % 60, value % 1000);
        }
        String minutes = String.format(Locale.US, "%02d:%02d.%d", (seconds / 60) % 60, seconds % 60, (value % 1000) / 100);
        return seconds >= 3600 ? (seconds / 3600) + ":" + minutes : minutes;
    }

    /**
     * Size in 1024 steps with one decimal: 512 gives "512 B", 1572864 gives "1.5 MB".
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return Math.max(0, bytes) + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes / 1024.0;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    /**
     * True when the probe of path found an audio stream; false for no probe result.
     */
    public static boolean isValidMedia(MediaInformation info, String path) {
        if (info == null || info.getStreams() == null) {
            FirebaseCrashlytics.getInstance().log("No media information for " + path);
            return false;
        }
        for (StreamInformation stream : info.getStreams()) {
            if ("audio".equals(stream.getType())) {
                return true;
            }
        }
        FirebaseCrashlytics.getInstance().log("No audio stream in " + path);
        return false;
    }

    /**
     * The audio and video files of a folder listing, judged by extension, newest first; null for
     * a null listing.
     */
    public static File[] filterMediaFiles(File[] files) {
        if (files == null) {
            return null;
        }
        List<File> media = new ArrayList<>();
        for (File file : files) {
            if (file != null && file.isFile()) {
                String ext = extensionOf(file.getName());
                if (AUDIO_EXTENSIONS.contains(ext) || VIDEO_EXTENSIONS.contains(ext)) {
                    media.add(file);
                }
            }
        }
        media.sort(new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return media.toArray(new File[0]);
    }

    /**
     * Opens the file in an app the user picks, granting it read access.
     */
    public static void openWith(String path, Context context, boolean isAudio) {
        Uri uri = providerUri(context, path);
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, isAudio ? "audio/*" : "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, intent, "No app found to open this file");
    }

    public static void share(String path, Context context, boolean isAudio) {
        Uri uri = providerUri(context, path);
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(isAudio ? "audio/*" : "video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, Intent.createChooser(intent, "Share via"), "No app found to share this file");
    }

    /**
     * Shares several files. The uris may be plain paths (Uri.parse of a path) or file uris, which
     * are turned into provider uris; content uris are passed on as they are.
     */
    public static void shareFiles(ArrayList<Uri> uris, Context context, boolean isAudio) {
        ArrayList<Uri> streams = new ArrayList<>();
        for (Uri uri : uris) {
            if (uri == null) {
                continue;
            }
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                streams.add(uri);
            } else {
                Uri shared = providerUri(context, uri.getPath());
                if (shared == null) {
                    return;
                }
                streams.add(shared);
            }
        }
        if (streams.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType(isAudio ? "audio/*" : "video/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, Intent.createChooser(intent, "Share via"), "No app found to share these files");
    }

    /**
     * Makes the file the default alarm, ringtone or notification sound (each flag set picks one).
     * Returns false when the app may not change system settings (the settings page for granting
     * it is opened) or the file can't be registered as a sound.
     */
    public static boolean setAs(String path, Context context, boolean alarm, boolean ringtone, boolean notification) {
        if (path == null || !new File(path).isFile() || !(alarm || ringtone || notification)) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
            start(context, intent, "Please allow modifying system settings");
            return false;
        }
        try {
            Uri soundUri = registerSound(context, new File(path), alarm, ringtone, notification);
            if (soundUri == null) {
                return false;
            }
            if (ringtone) {
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, soundUri);
            }
            if (notification) {
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, soundUri);
            }
            if (alarm) {
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, soundUri);
            }
            return true;
        } catch (RuntimeException | IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * Offers the set-as choices for the file and reports the outcome on a snackbar at anchor.
     */
    public static void setAs(Context context, String path, final View anchor) {
        new SetAsDialog(context, path, new SetAsDialog.SetAsListener() {
            @Override
            public void onResult(boolean isSet) {
                Snackbar.make(anchor, isSet ? "Set successfully" : "Could not set", Snackbar.LENGTH_SHORT).show();
            }
        }).show();
    }

    /**
     * Asks before deleting the files. Delete removes them and reports Boolean true when every
     * one is gone; Cancel, or backing out of the dialog, reports false.
     */
    public static void deleteFiles(final ArrayList<String> paths, final Context context, final ResultCallback callback) {
        int count = paths.size();
        new AlertDialog.Builder(context)
                .setTitle("Delete")
                .setMessage(count == 1 ? "Delete this file?" : "Delete these " + count + " files?")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean allGone = true;
                        for (String path : paths) {
                            File file = new File(path);
                            if (file.delete()) {
                                // Lets the media index drop the deleted file.
                                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                            } else if (file.exists()) {
                                allGone = false;
                            }
                        }
                        if (callback != null) {
                            callback.onResult(allGone);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                })
                .show();
    }

    public static boolean isAppInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the package's page in the store app, or in the browser when there is no store app.
     */
    public static void openInStore(Context context, String packageName) {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (!tryStart(context, market)) {
            Intent web = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            start(context, web, "No app found to open the store");
        }
    }

    /**
     * Finds the file in the media index or adds it, marked as the chosen kinds of sound. Null
     * when the index won't take it.
     */
    private static Uri registerSound(Context context, File file, boolean alarm, boolean ringtone, boolean notification)
            throws IOException {
        ContentResolver resolver = context.getContentResolver();
        Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.IS_RINGTONE, ringtone);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, notification);
        values.put(MediaStore.Audio.Media.IS_ALARM, alarm);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        String[] selectionArgs = {file.getAbsolutePath()};
        try (Cursor cursor = resolver.query(table, new String[]{MediaStore.Audio.Media._ID},
                MediaStore.MediaColumns.DATA + "=?", selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                Uri existing = Uri.withAppendedPath(table, String.valueOf(cursor.getLong(0)));
                resolver.update(existing, values, null, null);
                return existing;
            }
        }
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionOf(file.getName()));
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime != null ? mime : "audio/mpeg");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            return resolver.insert(table, values);
        }
        // Scoped storage refuses _data: the index gets a copy of the file in the sound's folder.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, (ringtone ? Environment.DIRECTORY_RINGTONES
                : notification ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_ALARMS) + "/");
        Uri sound = resolver.insert(table, values);
        if (sound != null) {
            try (OutputStream out = resolver.openOutputStream(sound)) {
                Files.copy(file.toPath(), out);
            }
        }
        return sound;
    }

    /**
     * A provider uri for the file, or null after a toast when the path is outside the provider's
     * folders.
     */
    private static Uri providerUri(Context context, String path) {
        if (path == null) {
            return null;
        }
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path));
        } catch (IllegalArgumentException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Toast.makeText(context, "This file can't be shared", Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    private static void start(Context context, Intent intent, String failureMessage) {
        if (!tryStart(context, intent)) {
            Toast.makeText(context, failureMessage, Toast.LENGTH_SHORT).show();
        }
    }

    private static boolean tryStart(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    private static String extensionOf(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
}
