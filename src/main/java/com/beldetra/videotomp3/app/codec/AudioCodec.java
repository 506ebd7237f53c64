package com.beldetra.videotomp3.app.codec;

/**
 * One output format offered in the format spinners: the label shown, the encoder given to
 * ffmpeg's -acodec ("copy" for a stream copy) and the extension of the output file.
 */
public final class AudioCodec {

    /**
     * AAC in an .m4a file with ffmpeg's native encoder: quick to encode and plays everywhere, so it
     * is preselected when the input's codec is not known.
     */
    public static final AudioCodec AAC_QUICK = new AudioCodec("M4A (AAC)", "aac", "m4a");

    public final String name;
    public final String ffmpegCodec;
    public final String extension;

    AudioCodec(String name, String ffmpegCodec, String extension) {
        this.name = name;
        this.ffmpegCodec = ffmpegCodec;
        this.extension = extension;
    }

    @Override
    public String toString() {
        return name;
    }
}
