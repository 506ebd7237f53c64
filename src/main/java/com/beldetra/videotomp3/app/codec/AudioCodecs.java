package com.beldetra.videotomp3.app.codec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The output formats offered for one input. A known audio family starts with a stream copy into
 * its own container, which is preselected; every list then offers the same encoders. There is no
 * OPUS encoder, since libopus refuses the 44.1, 32 and 22.05 kHz rates of the rate spinner; an
 * opus source is still offered as a stream copy.
 */
public final class AudioCodecs {

    // Encoders shared by every list, in spinner order.
    private static final AudioCodec MP3 = new AudioCodec("MP3 (LAME)", "libmp3lame", "mp3");
    private static final AudioCodec WAV = new AudioCodec("WAV (PCM 16 bit)", "pcm_s16le", "wav");
    private static final AudioCodec FLAC = new AudioCodec("FLAC", "flac", "flac");
    private static final AudioCodec OGG = new AudioCodec("OGG (Vorbis)", "libvorbis", "ogg");
    private static final AudioCodec[] ENCODERS = {MP3, AudioCodec.AAC_QUICK, WAV, FLAC, OGG};

    private static final AudioCodecs MP3_FAMILY = family("MP3", "mp3");
    private static final AudioCodecs AAC_FAMILY = family("M4A", "m4a");
    private static final AudioCodecs WAV_FAMILY = family("WAV", "wav");
    private static final AudioCodecs FLAC_FAMILY = family("FLAC", "flac");
    private static final AudioCodecs OGG_FAMILY = family("OGG", "ogg");
    private static final AudioCodecs OPUS_FAMILY = family("OPUS", "opus");

    /**
     * Used when neither the probed codec nor the extension names a family: the encoders only,
     * with AAC_QUICK preselected.
     */
    public static final AudioCodecs DEFAULT_AUDIO_CODECS = new AudioCodecs("Default", null);

    /**
     * The entries of the format spinner; unmodifiable.
     */
    public final List<AudioCodec> codecs;
    /**
     * The preselected entry, always an element of codecs.
     */
    public final AudioCodec codec;
    private final String label;

    /**
     * copy is the stream-copy entry put first and preselected, or null for the default list.
     */
    private AudioCodecs(String label, AudioCodec copy) {
        List<AudioCodec> list = new ArrayList<>();
        if (copy != null) {
            list.add(copy);
        }
        Collections.addAll(list, ENCODERS);
        this.label = label;
        this.codecs = Collections.unmodifiableList(list);
        this.codec = copy != null ? copy : AudioCodec.AAC_QUICK;
    }

    private static AudioCodecs family(String label, String extension) {
        return new AudioCodecs(label, new AudioCodec(label + " (Same as source)", "copy", extension));
    }

    /**
     * The family of a codec name as ffprobe reports it (mp3, aac, vorbis, opus, flac,
     * pcm_s16le); null for any other codec or null.
     */
    public static AudioCodecs fromCodecName(String probeCodecName) {
        if (probeCodecName == null) {
            return null;
        }
        switch (probeCodecName.trim().toLowerCase(Locale.ROOT)) {
            case "mp3":
                return MP3_FAMILY;
            case "aac":
                return AAC_FAMILY;
            case "vorbis":
                return OGG_FAMILY;
            case "opus":
                return OPUS_FAMILY;
            case "flac":
                return FLAC_FAMILY;
            case "pcm_s16le":
                return WAV_FAMILY;
            default:
                return null;
        }
    }

    /**
     * The family of a file extension without the dot, in any case; null for any other extension
     * or null.
     */
    public static AudioCodecs fromExtension(String ext) {
        if (ext == null) {
            return null;
        }
        switch (ext.trim().toLowerCase(Locale.ROOT)) {
            case "mp3":
                return MP3_FAMILY;
            case "m4a":
            case "aac":
                return AAC_FAMILY;
            case "ogg":
                return OGG_FAMILY;
            case "opus":
                return OPUS_FAMILY;
            case "flac":
                return FLAC_FAMILY;
            case "wav":
                return WAV_FAMILY;
            default:
                return null;
        }
    }

    @Override
    public String toString() {
        return "AudioCodecs{" + label + ", selected=" + codec.name + ", codecs=" + codecs + "}";
    }
}
