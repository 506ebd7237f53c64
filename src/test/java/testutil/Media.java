package testutil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
     * Mean level in dB of the audio from fromS to toS seconds, as ffmpeg's volumedetect reads it.
     */
    public static double level(File file, double fromS, double toS) throws IOException, InterruptedException {
        // Decoded from the start and trimmed: an MP3 decoded from a seek point starts with a short silence.
        Process process = new ProcessBuilder("ffmpeg", "-v", "info", "-i", file.getAbsolutePath(),
                "-af", "atrim=" + fromS + ":" + toS + ",volumedetect", "-f", "null", "-").redirectErrorStream(true).start();
        String log = new String(process.getInputStream().readAllBytes());
        process.waitFor();
        Matcher mean = Pattern.compile("mean_volume: (-?[0-9.]+) dB").matcher(log);
        if (!mean.find()) {
            throw new IOException("no level in " + file + " from " + fromS + " to " + toS + "\n" + log);
        }
        return Double.parseDouble(mean.group(1));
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
