/*
 * Pairs a chunk header with the BufferSource holding its body, and reports a total size derived
 * from the header's size.
 */
package app.buffer;

public class Chunk {
    private ChunkHeader header;
    private BufferSource body;

    public Chunk(ChunkHeader header, BufferSource body) {
        this.header = header;
        this.body = body;
    }

    public BufferSource getBody() {
        return body;
    }

    public ChunkHeader getHeader() {
        return header;
    }

    // header size plus 4 bytes
    public int getTotalSize() {
        return header.getSize() + 4;
    }
}
