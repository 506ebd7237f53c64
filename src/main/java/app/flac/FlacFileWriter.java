package app.flac;

import java.nio.file.Path;

import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.flac.FlacTagWriter;
import org.jaudiotagger.audio.generic.AudioFileWriter2;
import org.jaudiotagger.tag.Tag;

/**
 * Writes a Tag for a FLAC File
 */
public class FlacFileWriter extends AudioFileWriter2 {

    private FlacTagWriter tagWriter;

    /**
     * One FlacTagWriter handles both writing and deleting tags.
     */
    public FlacFileWriter() {
        tagWriter = new FlacTagWriter();
    }

    /**
     * writeTag passes to write and deleteTag passes to delete, each with the same tag and file.
     */
    @Override
    protected void writeTag(Tag tag, Path file)
            throws CannotWriteException {
        tagWriter.write(tag, file);
    }

    @Override
    protected void deleteTag(Tag tag, Path file) throws CannotReadException, CannotWriteException {
        tagWriter.delete(tag, file);
    }

}
