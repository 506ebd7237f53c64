package app.flac;

import org.jaudiotagger.audio.generic.GenericAudioHeader;

/**
 * Audio header of a FLAC file that also holds a settable encoding type.
 */
public class FlacAudioFile extends GenericAudioHeader {
    /**
     * Stays null until setEncodingType is called.
     */
    private String encodingType;

    public void setEncodingType(String encodingType) {
        this.encodingType = encodingType;
    }
}
