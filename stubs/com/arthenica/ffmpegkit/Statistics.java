// Stand-in for ffmpeg-kit's Statistics: the progress time parsed from one ffmpeg stderr
// progress line.
package com.arthenica.ffmpegkit;

public class Statistics {
    private final double time;

    Statistics(double time) {
        this.time = time;
    }

    /**
     * Position reached in the output, in milliseconds.
     */
    public double getTime() {
        return time;
    }
}
