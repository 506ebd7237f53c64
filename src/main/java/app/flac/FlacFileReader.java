/*
 * Supplies the two FLAC-specific hooks of jaudiotagger's AudioFileReader2, both given the same
 * path. The audio header comes from a FlacStreamReader and the tag from a FlacTagReader.
 */
package app.flac;

import java.io.IOException;
import java.nio.file.Path;

import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.flac.FlacTagReader;
import org.jaudiotagger.audio.generic.AudioFileReader2;
import org.jaudiotagger.audio.generic.GenericAudioHeader;
import org.jaudiotagger.tag.Tag;

/**
 * Reads tag and audio data from a FLAC File
 */
public class FlacFileReader extends AudioFileReader2 {
    private FlacStreamReader streamReader;
    private FlacTagReader tagReader;

    /**
     * Both readers are built once here and reused by every call on this instance.
     */
    public FlacFileReader() {
        streamReader = new FlacStreamReader();
        tagReader = new FlacTagReader();
    }

    @Override
    protected GenericAudioHeader getEncodingInfo(Path f)
            throws IOException, CannotReadException {
        return streamReader.read(f);
    }

    @Override
    protected Tag getTag(Path f) throws IOException, CannotReadException {
        return tagReader.read(f);
    }

}
