// Stand-in for ffmpeg-kit's StatisticsCallback: receives the progress of a running ffmpeg job.
package com.arthenica.ffmpegkit;

/**
 * Called on the thread that runs the ffmpeg job, once per progress line ffmpeg prints.
 */
public interface StatisticsCallback {
    void apply(Statistics statistics);
}
