// Stand-in for ffmpeg-kit's FFprobeKit: runs Debian's /usr/bin/ffprobe through ProcessBuilder and
// parses its JSON output with org.json.
package com.arthenica.ffmpegkit;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class FFprobeKit {
    private static final String TAG = "FFprobeKit";
    private static final String FFPROBE = "/usr/bin/ffprobe";

    private FFprobeKit() {
    }

    /**
     * Probes the file's format and streams; blocks until ffprobe ends.
     */
    public static MediaInformationSession getMediaInformation(String path) {
        if (path == null) {
            return new MediaInformationSession(null);
        }
        // ffmpeg-kit's own getMediaInformation also passes -show_chapters; this stub asks only for
        // format and streams.
        ProcessBuilder builder = new ProcessBuilder(FFPROBE, "-v", "error", "-print_format", "json",
                "-show_format", "-show_streams", path)
                .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
                .redirectError(ProcessBuilder.Redirect.DISCARD);
        try {
            Process process = builder.start();
            String json = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            int exitCode = FFmpegKit.waitUninterruptibly(process);
            if (exitCode != 0) {
                Log.w(TAG, "ffprobe failed with exit code " + exitCode + " for " + path);
                return new MediaInformationSession(null);
            }
            return new MediaInformationSession(new MediaInformation(new JSONObject(json)));
        } catch (IOException | JSONException e) {
            Log.w(TAG, "ffprobe gave no media information for " + path, e);
            return new MediaInformationSession(null);
        }
    }
}
