/*
 * Exercises the launcher activity end to end: each tool button's picker and the screen it then
 * starts, merging picked tones, the saved-files list with its row and selection menus, and the
 * dialogs driven by a remote config file. Tests use pick to answer the picker that a button opens,
 * and started to read the screen launched next. Saved-files tests empty the FileActions output
 * directory first, so that only the test's own files are listed, and then wait for the list to
 * show the expected rows. A test that sets the remoteconfig.file property relies on the After
 * method to reset those values.
 */
package com.beldetra.videotomp3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Screens.runOutput;
import static testutil.Screens.started;
import static testutil.Screens.waitUntil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldetra.videotomp3.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import adapters.SavedFilesAdapter;
import app.dialogs.SpecialAdDialog;
import app.dialogs.UpdateAppDialog;
import app.update.RemoteConfigHelper;
import app.util.AppPreferences;
import app.util.FileActions;
import testutil.Media;
import testutil.Screens;

/**
 * The launcher: its tool buttons and picker, the audio merger, the saved-files tabs and the remote
 * config dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HomeScreen open() {
        return Robolectric.buildActivity(HomeScreen.class).setup().get();
    }

    /**
     * Clicks the tool button and answers the picker it opens with data.
     */
    private Intent pick(HomeScreen home, int button, Intent data) {
        // The click must start an activity for result; its intent is answered with RESULT_OK and
        // the data, as if the user had chosen, and is returned so tests can check its type or
        // extras.
        home.findViewById(button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, data);
        return picker.intent;
    }

    @After
    public void clearRemoteConfig() throws Exception {
        // Acts only when a test set the property: the file is emptied, a forced fetch reloads the
        // now empty values, the looper runs the fetch's results, and the property is cleared, so
        // later tests start without the update and promotion values.
        if (System.getProperty("remoteconfig.file") != null) {
            Files.write(new File(System.getProperty("remoteconfig.file")).toPath(), "{}".getBytes());
            RemoteConfigHelper.getInstance().fetchConfig(true);
            shadowOf(Looper.getMainLooper()).idle();
            System.clearProperty("remoteconfig.file");
        }
    }

    @Test
    public void toolButtonsOpenThePickedFileInTheirScreen() throws Exception {
        HomeScreen home = open();
        File video = Screens.clip(tmp.getRoot(), "clip.mp4", false);
        assertEquals("video/*", pick(home, R.id.btnVideoCutter, new Intent().setData(Uri.fromFile(video))).getType());
        Intent cutter = started(home);
        assertEquals(VideoCutterActivity.class.getName(), cutter.getComponent().getClassName());
        assertEquals(video.getPath(), cutter.getStringExtra("video_path"));

        File audio = Screens.tone(tmp.getRoot(), "tone.mp3", 1);
        assertEquals("audio/*", pick(home, R.id.btnAudioCutter, new Intent().setData(Uri.fromFile(audio))).getType());
        Intent audioCutter = started(home);
        assertEquals(DormeTixActivity.class.getName(), audioCutter.getComponent().getClassName());
        assertEquals(audio.getPath(), audioCutter.getStringExtra("audio_path"));
    }

    @Test
    public void audioMergerJoinsThePickedFiles() throws Exception {
        HomeScreen home = open();
        // A 2 s tone and a 1 s tone picked together as clip data, the form in which a multi-select
        // picker returns them.
        ClipData picked = ClipData.newRawUri("", Uri.fromFile(Screens.tone(tmp.getRoot(), "a.mp3", 2)));
        picked.addItem(new ClipData.Item(Uri.fromFile(Screens.tone(tmp.getRoot(), "b.mp3", 1))));
        Intent data = new Intent();
        data.setClipData(picked);
        Intent picker = pick(home, R.id.btnAudioMerger, data);
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // The merge dialog opens on the picked files; its merge button starts the output screen
        // with the job.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnMerge).performClick();

        File merged = new File(runOutput(started(home)).getIntent().getStringExtra("outputPath"));
        assertEquals("AudioMerger_a.mp3", merged.getName());
        // 2 s plus 1 s gives 3.0 s within 0.15 s, and the name is the first file's name with an
        // AudioMerger_ prefix.
        assertEquals(3.0, Media.duration(merged), 0.15);
    }

    @Test
    public void savedFilesRenameSelectAndDelete() throws Exception {
        File dir = new File(FileActions.videoToAudioOutputDir);
        dir.mkdirs();
        // Empties the output directory so that only song.mp3 is listed.
        for (File old : dir.listFiles()) {
            old.delete();
        }
        Screens.tone(dir, "song.mp3", 1);
        ActivityController<HomeScreen> controller = Robolectric.buildActivity(HomeScreen.class).setup();
        HomeScreen home = controller.get();
        RecyclerView list = home.findViewById(R.id.recyclerMedia);
        // The list fills after setup returns, so the test waits for the single row.
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("song.mp3", ((TextView) list.getChildAt(0).findViewById(R.id.tvFileName)).getText().toString());

        // Rename from the row's menu.
        list.getChildAt(0).findViewById(R.id.ivMore).performClick();
        ListView menu = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < menu.getCount(); i++) {
            // Matches the Rename item by id or by title; the loop does not stop at the first
            // match, so every match is clicked.
            if (menu.getAdapter().getItemId(i) == R.id.action_rename || menu.getItemAtPosition(i).toString().equals("Rename")) {
                menu.performItemClick(null, i, 0);
            }
        }
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.etFileName)).setText("renamed");
        rename.findViewById(R.id.btnRename).performClick();
        // The row must show the new name with the .mp3 extension kept.
        waitUntil(() -> ((TextView) list.getChildAt(0).findViewById(R.id.tvFileName)).getText().toString().equals("renamed.mp3"));
        assertTrue(new File(dir, "renamed.mp3").exists());

        // After a rotation, selection mode: back leaves it first; select all then delete.
        home = controller.recreate().get();
        RecyclerView restored = home.findViewById(R.id.recyclerMedia);
        waitUntil(() -> restored.getChildCount() == 1);
        shadowOf(home).clickMenuItem(R.id.action_selection);
        assertEquals("0 File Selected", home.getSupportActionBar().getTitle().toString());
        // In selection mode, back only leaves the mode, restoring the Saved Files title without
        // finishing the activity.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals("Saved Files", home.getSupportActionBar().getTitle().toString());
        shadowOf(home).clickMenuItem(R.id.action_selection);
        shadowOf(home).clickMenuItem(R.id.action_select_all);
        assertEquals("1 File Selected", home.getSupportActionBar().getTitle().toString());
        shadowOf(home).clickMenuItem(R.id.action_delete);
        // Delete asks first; the positive button removes the file, empties the list and ends
        // selection mode.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> restored.getChildCount() == 0);
        assertFalse(new File(dir, "renamed.mp3").exists());
        assertEquals("Saved Files", home.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void savedFilesRenameKeepsAnotherFileOfThatName() throws Exception {
        HomeScreen home = openSaved("song.mp3", "other.mp3");
        RecyclerView list = home.findViewById(R.id.recyclerMedia);
        // Row order is not assumed, so the song row is found by its label.
        View songRow = ((TextView) list.getChildAt(0).findViewById(R.id.tvFileName)).getText().toString().equals("song.mp3")
                ? list.getChildAt(0) : list.getChildAt(1);
        songRow.findViewById(R.id.ivMore).performClick();
        ListView menu = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < menu.getCount(); i++) {
            if (menu.getItemAtPosition(i).toString().equals("Rename")) {
                menu.performItemClick(null, i, 0);
            }
        }
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.etFileName)).setText("other");
        rename.findViewById(R.id.btnRename).performClick();

        // Renaming song to other is refused with a toast; both files stay, and other.mp3 keeps the
        // 2 s length of its source in tmp, so it was not overwritten.
        assertEquals("Can't rename! The name may already be in use.", ShadowToast.getTextOfLatestToast());
        File dir = new File(FileActions.videoToAudioOutputDir);
        assertTrue(new File(dir, "song.mp3").exists());
        assertEquals(Media.duration(new File(tmp.getRoot(), "other.mp3")), Media.duration(new File(dir, "other.mp3")), 0.01);
    }

    @Test
    public void savedFilesShareKeepsTheWholeName() throws Exception {
        // A name with a space and a # checks that the shared Uri's decoded path keeps the whole
        // name; left unescaped, # would start a Uri fragment.
        HomeScreen home = openSaved("song #1.mp3");
        shadowOf(home).clickMenuItem(R.id.action_selection);
        shadowOf(home).clickMenuItem(R.id.action_select_all);

        // The Uris that the menu's Share hands on.
        RecyclerView list = home.findViewById(R.id.recyclerMedia);
        Uri shared = ((SavedFilesAdapter) list.getAdapter()).getSelectedUris().get(0);
        assertEquals(new File(FileActions.videoToAudioOutputDir, "song #1.mp3"), new File(shared.getPath()));
    }

    /**
     * The home screen on the first saved-files tab, which holds tones of the given names, 1 s and up.
     */
    private HomeScreen openSaved(String... names) throws Exception {
        File dir = new File(FileActions.videoToAudioOutputDir);
        dir.mkdirs();
        for (File old : dir.listFiles()) {
            old.delete();
        }
        for (int i = 0; i < names.length; i++) {
            // Each tone is made in tmp at i + 1 seconds and copied in, so the tmp file remains for
            // later comparison.
            Files.copy(Screens.tone(tmp.getRoot(), names[i], i + 1).toPath(), new File(dir, names[i]).toPath());
        }
        HomeScreen home = open();
        RecyclerView list = home.findViewById(R.id.recyclerMedia);
        waitUntil(() -> list.getChildCount() == names.length);
        return home;
    }

    /**
     * Depth-first search for the first ListView in a view tree, returning null when there is none;
     * the popup menu's list sits somewhere inside its content view.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void remoteConfigShowsTheForcedUpdateAndThePromotion() throws Exception {
        File config = tmp.newFile("config.json");
        // force_update holds its values as an escaped JSON string, while normal_update and
        // special_ad are plain objects.
        Files.write(config.toPath(), ("{\"force_update\": \"{\\\"title\\\":\\\"Update needed\\\",\\\"message\\\":\\\"New version\\\","
                + "\\\"buttonName\\\":\\\"Update\\\",\\\"package\\\":\\\"com.example.app\\\"}\","
                + "\"normal_update\": {\"isDialogShow\": true, \"title\": \"Optional\", \"message\": \"m\", \"buttonName\": \"b\", \"package\": \"p\"},"
                + "\"special_ad\": {\"isDialogShow\": true, \"appName\": \"Other App\", \"appDesc\": \"d\", \"package\": \"p\","
                + " \"appIcon\": \"\", \"appBigBanner\": \"\", \"buttonName\": \"Install\"}}").getBytes());
        System.setProperty("remoteconfig.file", config.getPath());
        AppPreferences preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.setCallFirebaseConfig(true);
        // The normal update was already answered.
        preferences.setNeverOnUpdateVersion("5.5");
        // The first launch fetches and activates the values; the next one shows them.
        open();
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        open();

        int updates = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof UpdateAppDialog) {
                updates++;
                assertEquals("Update needed", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
                assertEquals(View.INVISIBLE, dialog.findViewById(R.id.btnCancel).getVisibility());
            } else if (dialog instanceof SpecialAdDialog) {
                assertEquals("Other App", ((TextView) dialog.findViewById(R.id.tvAppName)).getText().toString());
            }
        }
        // Only the forced update shows, with its title taken from the config and no cancel button,
        // and the special ad dialog is the last one shown.
        assertEquals(1, updates);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SpecialAdDialog);
    }
}
