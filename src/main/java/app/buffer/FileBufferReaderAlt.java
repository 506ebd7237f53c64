/*
 * Loads a chunk body from the channel at its current position into a buffer sized by the header.
 */
package app.buffer;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FileBufferReaderAlt implements BufferSource {

    private ByteBuffer buffer;

    public FileBufferReaderAlt(ChunkHeader chunkHeader, FileChannel channel) throws IOException {
        buffer = ByteBuffer.allocate(chunkHeader.getSize());
        // One read call advances the channel; flip then limits the buffer to the bytes actually
        // read.
        channel.read(buffer);
        ((Buffer) buffer).flip();
    }

    @Override
    public ByteBuffer getBuffer() {
        return buffer;
    }
}
