/*
 * Tests FileActions' time formatting, media file filtering and delete confirmation under
 * Robolectric. deleteAndPress opens the confirmation dialog on a real activity, presses one button
 * and drains the main looper, so the callback's results and the files on disk can be checked
 * afterwards.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileActionsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void formatTimeForFfmpegAndForDisplay() {
        // 3723004 ms is 1 h 2 min 3 s 4 ms: the ffmpeg form pads every unit and keeps three
        // decimals, while the display form leaves the hour unpadded and keeps one decimal.
        assertEquals("01:02:03.004", FileActions.formatTime(3723004, true));
        assertEquals("1:02:03.0", FileActions.formatTime(3723004, false));
        // With no hours the display form shows only minutes and seconds, so 1550 ms becomes
        // 00:01.5.
        assertEquals("00:01.5", FileActions.formatTime(1550, false));
        assertEquals("00:00:00.000", FileActions.formatTime(0, true));
    }

    @Test
    public void filterMediaFilesKeepsAudioAndVideoNewestFirst() throws Exception {
        File old = tmp.newFile("old.mp3");
        File recent = tmp.newFile("recent.MP4");
        File text = tmp.newFile("notes.txt");
        File folder = tmp.newFolder("album.mp3");
        old.setLastModified(1_000_000L);
        recent.setLastModified(2_000_000L);

        // The text file and the folder named like an MP3 are dropped, the uppercase .MP4 is kept,
        // and the newer file comes first.
        File[] media = FileActions.filterMediaFiles(new File[]{old, text, folder, recent});
        assertArrayEquals(new File[]{recent, old}, media);
        // A null listing gives null rather than an empty array.
        assertNull(FileActions.filterMediaFiles(null));
    }

    private List<Object> deleteAndPress(ArrayList<String> paths, int button) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> results = new ArrayList<>();
        FileActions.deleteFiles(paths, activity, results::add);
        // No result yet, because deleteFiles only asks; the callback runs once a button is
        // pressed.
        assertTrue(results.isEmpty());
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idles the main looper so work posted by the click runs before the results are returned.
        shadowOf(Looper.getMainLooper()).idle();
        return results;
    }

    @Test
    public void deleteFilesDeletesOnlyAfterConfirming() throws Exception {
        File a = tmp.newFile("a.mp3");
        File b = tmp.newFile("b.mp4");
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(a.getPath(), b.getPath()));

        // Cancelling reports a single false and leaves both files in place.
        assertEquals(Arrays.asList(false), deleteAndPress(paths, AlertDialog.BUTTON_NEGATIVE));
        assertTrue(a.exists() && b.exists());

        // Confirming reports a single true and removes both files.
        assertEquals(Arrays.asList(true), deleteAndPress(paths, AlertDialog.BUTTON_POSITIVE));
        assertFalse(a.exists() || b.exists());
    }
}
