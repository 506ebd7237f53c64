/*
 * Common contract for anything that hands out a chunk body's ByteBuffer.
 */
package app.buffer;

import java.nio.ByteBuffer;

public interface BufferSource {
    ByteBuffer getBuffer();
}
