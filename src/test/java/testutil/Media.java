package testutil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Makes test media at test time with Debian's ffmpeg, so no media files live in the repository.
 */
public final class Media {

    private Media() {
    }

    /**
     * Runs "ffmpeg -y -v error [args] out" and returns out; fails the calling test when ffmpeg
     * fails. For example make(dir, "tone.mp3", "-f", "lavfi", "-i", "sine=frequency=440:duration=3").
     */
    public static File make(File dir, String name, String... args) throws IOException, InterruptedException {
        File out = new File(dir, name);
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error"));
        command.addAll(Arrays.asList(args));
        command.add(out.getAbsolutePath());
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String log = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0 || !out.isFile()) {
            throw new IOException("ffmpeg failed: " + command + "\n" + log);
        }
        return out;
    }

    /**
     * Duration in seconds as ffprobe reads it from the file's container.
     */
    public static double duration(File file) throws IOException, InterruptedException {
        return Double.parseDouble(probe(file, "format=duration"));
    }

    /**
     * The values ffprobe shows for entries (e.g. "stream=codec_name"), one per line.
     */
    public static String probe(File file, String entries) throws IOException, InterruptedException {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries,
                "-of", "default=noprint_wrappers=1:nokey=1", file.getAbsolutePath()).start();
        String out = new String(process.getInputStream().readAllBytes()).trim();
        process.waitFor();
        return out;
    }
}
