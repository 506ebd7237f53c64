// Stand-in for ffmpeg-kit's FFmpegSession: one run of Debian's ffmpeg, with its arguments,
// output text and return code.
package com.arthenica.ffmpegkit;

import java.util.Arrays;

public class FFmpegSession {
    private final String[] arguments;
    // Appended by the running thread, read by any thread.
    private final StringBuffer output = new StringBuffer();
    private Process process;
    private boolean cancelled;
    private volatile ReturnCode returnCode;

    FFmpegSession(String[] arguments) {
        this.arguments = arguments.clone();
    }

    /**
     * Null until the job has ended.
     */
    public ReturnCode getReturnCode() {
        return returnCode;
    }

    /**
     * What ffmpeg printed (its log and progress lines), one line per update.
     */
    public String getOutput() {
        return output.toString();
    }

    void appendOutput(String line) {
        output.append(line).append('\n');
    }

    /**
     * Starts the process unless the session was cancelled first; returns null in that case.
     */
    synchronized Process start(ProcessBuilder builder) throws java.io.IOException {
        if (cancelled) {
            return null;
        }
        process = builder.start();
        return process;
    }

    synchronized void cancel() {
        cancelled = true;
        if (process != null) {
            process.destroy();
        }
    }

    /**
     * A cancelled session reports 255 whatever the process exit code was.
     */
    synchronized void complete(int exitCode) {
        returnCode = new ReturnCode(cancelled ? ReturnCode.CANCEL : exitCode);
    }

    @Override
    public String toString() {
        return "FFmpegSession{arguments=" + Arrays.toString(arguments)
                + ", returnCode=" + returnCode
                + ", output=" + output + "}";
    }
}
