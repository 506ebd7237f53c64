package app.flac;

import java.io.File;

import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.generic.f_2;
import org.jaudiotagger.tag.Tag;

/**
 * Writes a Tag for a FLAC File
 */
public class FlacFileWriter extends f_2 {

    private FlacTagWriter tagWriter;

    /**
     * One FlacTagWriter handles both writing and deleting tags.
     */
    public FlacFileWriter() {
        tagWriter = new FlacTagWriter();
    }

    /**
     * f passes to write and g passes to delete, each with the same tag and file.
     */
    @Override
    protected void f(Tag tag, File file)
            throws CannotWriteException {
        tagWriter.write(tag, file);
    }

    @Override
    protected void g(Tag tag, File file) throws CannotWriteException {
        tagWriter.delete(tag, file);
    }

}
