// Stand-in for ffmpeg-kit's ReturnCode: the exit value of an ffmpeg job, 255 meaning cancelled.
package com.arthenica.ffmpegkit;

/**
 * Wraps an ffmpeg job's exit value; null counts as neither success nor cancel.
 */
public class ReturnCode {
    static final int SUCCESS = 0;
    static final int CANCEL = 255;

    private final int value;

    ReturnCode(int value) {
        this.value = value;
    }

    public static boolean isSuccess(ReturnCode returnCode) {
        return returnCode != null && returnCode.value == SUCCESS;
    }

    public static boolean isCancel(ReturnCode returnCode) {
        return returnCode != null && returnCode.value == CANCEL;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
