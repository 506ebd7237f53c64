/*
 * Runs ffmpeg argument lists through the output screen and checks what the screen shows for each
 * outcome. The job helper packs the extras the screen reads: the output path, a type, a 2000 ms
 * duration and the argument array under cdarr. Success and failure go through runOutput, which
 * returns the screen once its job has ended. The cancel test instead builds the screen directly
 * and watches the operating system's process list to see the job start and then vanish.
 */
package com.beldetra.videotomp3.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testutil.Screens.runOutput;
import static testutil.Screens.waitUntil;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.beldetra.videotomp3.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import app.util.FileActions;

/**
 * The output screen running a job's ffmpeg command: success, failure and cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class FinalOutputActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Intent job(File output, int type, String... command) {
        return new Intent(Intent.ACTION_VIEW).putExtra("outputPath", output.getPath()).putExtra("type", type)
                .putExtra("duration", 2000L).putExtra("cdarr", command);
    }

    @Test
    public void successShowsTheFileAndItsActions() throws Exception {
        File output = new File(tmp.getRoot(), "cut.mp3");
        // Type 3 is reported as an audio cut; the lavfi sine source writes 2 s of tone straight to
        // the output path.
        FinalOutputActivity screen = runOutput(job(output, 3, "-y", "-f", "lavfi", "-i", "sine=duration=2", output.getPath()));

        assertEquals("cut.mp3", ((TextView) screen.findViewById(R.id.tvFileName)).getText().toString());
        // The size label must match FileActions' own formatting of the written file's length.
        assertEquals(FileActions.formatSize(output.length()), ((TextView) screen.findViewById(R.id.tvFileSize)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llFileShareAction).getVisibility());
        // An audio cut offers set-as but not cutting itself again.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llSetAs).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.llCutAudio).getVisibility());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("Audio Cut Successfully\n\ncut.mp3"));

        // Set As registers the file as a sound and makes it the default ringtone.
        screen.findViewById(R.id.btnSetAs).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSetAsRingtone).performClick();
        // Reading the default ringtone Uri back must give the file's exact bytes.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE);
        try (InputStream sound = screen.getContentResolver().openInputStream(ringtone)) {
            assertArrayEquals(Files.readAllBytes(output.toPath()), sound.readAllBytes());
        }
    }

    @Test
    public void failureShowsTheJobsError() throws Exception {
        File output = new File(tmp.getRoot(), "cut.mp4");
        // The input file never exists, so the command fails; type 2 makes the screen report a
        // video cut error and hide the share actions.
        FinalOutputActivity screen = runOutput(job(output, 2, "-y", "-i", new File(tmp.getRoot(), "missing.mp4").getPath(), output.getPath()));

        TextView error = screen.findViewById(R.id.tvError);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Error while cutting video", error.getText().toString());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.llFileShareAction).getVisibility());
    }

    @Test
    public void cancelEndsTheRunningJob() throws Exception {
        File output = new File(tmp.getRoot(), "long.mp3");
        FinalOutputActivity screen = Robolectric.buildActivity(FinalOutputActivity.class,
                job(output, 1, "-y", "-re", "-f", "lavfi", "-i", "sine=duration=600", output.getPath())).setup().get();
        // Waits for an operating system process whose command line contains the output path, the
        // sign that the job has started.
        waitUntil(() -> ProcessHandle.allProcesses().anyMatch(p -> isJob(p, output)));

        // Back asks first; the dialog's Exit cancels.
        screen.onBackPressed();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(screen::isFinishing);
        // The process must also disappear, not just the screen finish.
        waitUntil(() -> ProcessHandle.allProcesses().noneMatch(p -> isJob(p, output)));
    }

    private static boolean isJob(ProcessHandle process, File output) {
        // A process whose command line the system does not report counts as not being the job.
        return process.info().commandLine().map(line -> line.contains(output.getPath())).orElse(false);
    }
}
