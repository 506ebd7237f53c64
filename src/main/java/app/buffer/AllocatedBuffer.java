/*
 * Supplies a fresh zero-filled heap buffer of the fixed size on every getBuffer call.
 */
package app.buffer;

import java.nio.ByteBuffer;

public class AllocatedBuffer implements BufferSource {

    private int size;

    public AllocatedBuffer(int size) {
        this.size = size;
    }

    @Override
    public ByteBuffer getBuffer() {
        return ByteBuffer.allocate(size);
    }
}
