// Stand-in for ffmpeg-kit's FFmpegKitConfig: holds the one global statistics callback used by
// FFmpegKit.
package com.arthenica.ffmpegkit;

public class FFmpegKitConfig {
    private static volatile StatisticsCallback statisticsCallback;

    private FFmpegKitConfig() {
    }

    /**
     * Sets the callback that every running ffmpeg job reports to; null clears it.
     */
    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    static StatisticsCallback getStatisticsCallback() {
        return statisticsCallback;
    }
}
