package app.flac;

import org.jaudiotagger.audio.generic.h_2;

/**
 * Audio header of a FLAC file that also holds a settable encoding type.
 */
public class FlacAudioFile extends h_2 {
    /**
     * Stays null until setEncodingType is called.
     */
    private String encodingType;

    public void setEncodingType(String encodingType) {
        this.encodingType = encodingType;
    }
}
