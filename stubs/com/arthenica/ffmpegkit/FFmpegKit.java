// Stand-in for ffmpeg-kit's FFmpegKit: runs Debian's /usr/bin/ffmpeg with the given arguments
// through ProcessBuilder and reports progress parsed from its stderr.
package com.arthenica.ffmpegkit;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegKit {
    private static final String TAG = "FFmpegKit";
    private static final String FFMPEG = "/usr/bin/ffmpeg";
    // e.g. "time=00:01:02.50"; "time=N/A" does not match.
    private static final Pattern TIME = Pattern.compile("time=(-?)(\\d+):(\\d{2}):(\\d{2}(?:\\.\\d+)?)");

    private static final Set<FFmpegSession> RUNNING = new LinkedHashSet<>();

    private FFmpegKit() {
    }

    /**
     * Runs ffmpeg with exactly these arguments and blocks until it ends. Thread interrupts are
     * ignored; only cancel() stops a job.
     */
    public static FFmpegSession executeWithArguments(String[] arguments) {
        FFmpegSession session = new FFmpegSession(arguments);
        synchronized (RUNNING) {
            RUNNING.add(session);
        }
        try {
            List<String> command = new ArrayList<>();
            command.add(FFMPEG);
            for (String argument : arguments) {
                command.add(argument);
            }
            ProcessBuilder builder = new ProcessBuilder(command)
                    .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
                    .redirectErrorStream(true);
            Process process;
            try {
                process = session.start(builder);
            } catch (IOException e) {
                session.appendOutput("Cannot run " + FFMPEG + ": " + e.getMessage());
                session.complete(1);
                return session;
            }
            if (process == null) {
                // Cancelled before it started.
                session.complete(ReturnCode.CANCEL);
                return session;
            }
            readOutput(session, process);
            session.complete(waitUninterruptibly(process));
            return session;
        } finally {
            synchronized (RUNNING) {
                RUNNING.remove(session);
            }
        }
    }

    /**
     * Ends every running ffmpeg process; their sessions report 255.
     */
    public static void cancel() {
        List<FFmpegSession> sessions;
        synchronized (RUNNING) {
            sessions = new ArrayList<>(RUNNING);
        }
        for (FFmpegSession session : sessions) {
            session.cancel();
        }
    }

    /**
     * Reads ffmpeg's output until it closes, splitting at \r and \n, and reports each progress line.
     */
    private static void readOutput(FFmpegSession session, Process process) {
        StringBuilder line = new StringBuilder();
        char[] buffer = new char[4096];
        try (Reader reader = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)) {
            int count;
            while ((count = reader.read(buffer)) != -1) {
                for (int i = 0; i < count; i++) {
                    char c = buffer[i];
                    if (c == '\r' || c == '\n') {
                        handleLine(session, line.toString());
                        line.setLength(0);
                    } else {
                        line.append(c);
                    }
                }
            }
        } catch (IOException e) {
            // The stream closes early when the process is destroyed.
            session.appendOutput("Output read failed: " + e.getMessage());
        }
        handleLine(session, line.toString());
    }

    private static void handleLine(FFmpegSession session, String line) {
        if (line.isEmpty()) {
            return;
        }
        session.appendOutput(line);
        StatisticsCallback callback = FFmpegKitConfig.getStatisticsCallback();
        if (callback == null) {
            return;
        }
        Matcher matcher = TIME.matcher(line);
        if (!matcher.find()) {
            return;
        }
        double seconds = Long.parseLong(matcher.group(2)) * 3600.0
                + Long.parseLong(matcher.group(3)) * 60.0
                + Double.parseDouble(matcher.group(4));
        if (!matcher.group(1).isEmpty()) {
            seconds = -seconds;
        }
        try {
            // Only the time, in milliseconds, is passed here. The ffmpeg-kit class fills its
            // Statistics with frame number, fps, size, bitrate and speed as well.
            callback.apply(new Statistics(seconds * 1000.0));
        } catch (RuntimeException e) {
            // A faulty callback must not stop the output from being drained.
            Log.w(TAG, "Statistics callback failed", e);
        }
    }

    static int waitUninterruptibly(Process process) {
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return process.waitFor();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
