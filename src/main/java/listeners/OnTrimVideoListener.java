package listeners;

/**
 * Hears the trimmer's jobs: a command builder reports the ffmpeg arguments it built, the output
 * path and the output's expected length in milliseconds.
 */
public interface OnTrimVideoListener {
    void onTrimStarted();

    void onTrimFinished(String[] command, String outputPath, long durationMs);

    void onCancel();

    /**
     * error 0 means the input video cannot be used.
     */
    void onError(int error);
}
