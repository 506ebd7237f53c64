package app.flac;

import java.io.File;
import java.io.IOException;

import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.generic.d_2;
import org.jaudiotagger.audio.generic.h_2;
import org.jaudiotagger.tag.Tag;

/**
 * Reads tag and audio data from a FLAC File
 */
public class FlacFileReader extends d_2 {
    private FlacStreamReader streamReader;
    private FlacTagReader tagReader;

    /**
     * Both readers are created once and reused for every file this reader handles.
     */
    public FlacFileReader() {
        streamReader = new FlacStreamReader();
        tagReader = new FlacTagReader();
    }

    /**
     * Audio data and tags come from separate readers. Their exceptions propagate unchanged.
     */
    @Override
    protected h_2 a(File f)
            throws IOException, CannotReadException {
        return streamReader.read(f);
    }

    @Override
    protected Tag b(File f) throws IOException, CannotReadException {
        return tagReader.read(f);
    }

}
