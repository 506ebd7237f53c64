package app.buffer;

/**
 * Header of a chunk: the size in bytes of the body that follows it.
 */
public class ChunkHeader {

    private final int size;

    public ChunkHeader(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
