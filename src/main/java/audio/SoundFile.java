package audio;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * An audio file reduced to one gain value per frame, for drawing its waveform. The audio is
 * decoded by ffmpeg to mono 16-bit PCM at SAMPLE_RATE; each frame holds SAMPLES_PER_FRAME samples
 * and its gain is their root mean square (0 to 32768).
 */
public class SoundFile {

    public static final int SAMPLE_RATE = 44100;
    public static final int SAMPLES_PER_FRAME = 1024;

    /**
     * Extensions the platform media player plays; anything else is reported as load error 1.
     */
    private static final Set<String> SUPPORTED_EXTENSIONS = new HashSet<>(Arrays.asList(
            "mp3", "wav", "m4a", "aac", "ogg", "flac", "3gp", "amr"));

    private final File inputFile;
    private final int numFrames;
    private final int[] frameGains;

    /**
     * Reports decoding progress; returning false from onProgress stops the load.
     */
    public interface ProgressListener {
        boolean onProgress(double fractionComplete);

        /**
         * type 1: the file's format is not one the player supports.
         */
        void onLoadError(int type);
    }

    private SoundFile(File inputFile, int[] frameGains) {
        this.inputFile = inputFile;
        this.frameGains = frameGains;
        this.numFrames = frameGains.length;
    }

    /**
     * Decodes the file at path. Returns null when its extension is not supported (after
     * listener.onLoadError(1)) or when the listener stops the load; throws IOException when the
     * file is missing or ffmpeg cannot decode its audio.
     */
    public static SoundFile create(String path, ProgressListener listener) throws IOException {
        File file = new File(path);
        if (!isSupported(file.getName())) {
            listener.onLoadError(1);
            return null;
        }
        if (!file.isFile()) {
            throw new FileNotFoundException(path);
        }

        File pcm = File.createTempFile("soundfile", ".pcm");
        try {
            decode(file, pcm);
            int[] gains = readGains(pcm, listener);
            return gains == null ? null : new SoundFile(file, gains);
        } finally {
            pcm.delete();
        }
    }

    private static boolean isSupported(String name) {
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        return SUPPORTED_EXTENSIONS.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    /**
     * Writes the first audio stream of input to pcm as raw mono s16le at SAMPLE_RATE.
     */
    private static void decode(File input, File pcm) throws IOException {
        String[] args = {
                "-y", "-hide_banner", "-nostats", "-v", "error",
                "-i", input.getAbsolutePath(),
                "-map", "0:a:0", "-vn",
                "-ac", "1", "-ar", Integer.toString(SAMPLE_RATE),
                "-acodec", "pcm_s16le", "-f", "s16le",
                pcm.getAbsolutePath()
        };
        FFmpegSession session = FFmpegKit.executeWithArguments(args);
        if (!ReturnCode.isSuccess(session.getReturnCode())) {
            throw new IOException("Cannot decode " + input + ": " + session);
        }
    }

    /**
     * One RMS gain per frame; a last partial frame is averaged over the samples it has. Returns
     * null when the listener asks to stop.
     */
    private static int[] readGains(File pcm, ProgressListener listener) throws IOException {
        long numSamples = pcm.length() / 2;
        int frames = (int) ((numSamples + SAMPLES_PER_FRAME - 1) / SAMPLES_PER_FRAME);
        int[] gains = new int[frames];
        byte[] buffer = new byte[SAMPLES_PER_FRAME * 2];

        try (InputStream in = new BufferedInputStream(new FileInputStream(pcm))) {
            for (int frame = 0; frame < frames; frame++) {
                int length = readFully(in, buffer);
                int samples = length / 2;
                double sumOfSquares = 0;
                for (int i = 0; i < samples; i++) {
                    int sample = (short) ((buffer[2 * i] & 0xff) | (buffer[2 * i + 1] << 8));
                    sumOfSquares += (double) sample * sample;
                }
                gains[frame] = samples == 0 ? 0 : (int) Math.sqrt(sumOfSquares / samples);

                if (!listener.onProgress((double) (frame + 1) / frames)) {
                    return null;
                }
            }
        }
        return gains;
    }

    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        while (total < buffer.length) {
            int count = in.read(buffer, total, buffer.length - total);
            if (count < 0) {
                break;
            }
            total += count;
        }
        return total;
    }

    public int getSampleRate() {
        return SAMPLE_RATE;
    }

    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    /**
     * Estimated byte position of a frame in the input file, in proportion to its size: frame
     * numFrames (or later) is the file's end, frame 0 (or earlier) its start.
     */
    public int getByteOffset(int frame) {
        long size = inputFile.length();
        if (numFrames == 0 || frame <= 0) {
            return 0;
        }
        if (frame >= numFrames) {
            return (int) Math.min(size, Integer.MAX_VALUE);
        }
        return (int) Math.min(size * frame / numFrames, Integer.MAX_VALUE);
    }
}
