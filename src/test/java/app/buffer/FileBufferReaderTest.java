/*
 * Checks that FileBufferReader reads a body whose length comes from a ChunkHeader, starting at the
 * channel's current position, and returns fewer bytes when the file ends first.
 */
package app.buffer;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileBufferReaderTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void readsHeaderSizedBodyAndLessAtEndOfFile() throws Exception {
        File f = dir.newFile("chunks.bin");
        Files.write(f.toPath(), new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9});
        try (FileChannel channel = FileChannel.open(f.toPath())) {
            channel.position(2);
            // Positioned at byte 2 with a header size of 4, the buffer holds bytes 2 through 5, so
            // index 0 is 2 and index 3 is 5.
            ByteBuffer body = new FileBufferReader(new ChunkHeader(4), channel).getBuffer();
            assertEquals(4, body.remaining());
            assertEquals(2, body.get(0));
            assertEquals(5, body.get(3));

            // From position 8 only bytes 8 and 9 remain, so the 4-byte request yields 2 bytes with
            // 9 last.
            ByteBuffer tail = new FileBufferReader(new ChunkHeader(4), channel.position(8)).getBuffer();
            assertEquals(2, tail.remaining());
            assertEquals(9, tail.get(1));
        }
    }
}
