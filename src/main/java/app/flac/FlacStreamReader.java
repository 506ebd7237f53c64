/*
 * Opens the file, lets FlacHeaderReader parse its header, then walks the metadata blocks from just
 * past the marker until one carries the last-block flag, keeping the first STREAMINFO block. Its
 * packed fields become a FlacAudioFile, with everything from the end of the metadata to the end of
 * the file counted as audio data. The channel is closed by try-with-resources on every path,
 * including the thrown refusals.
 */
package app.flac;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Path;

import org.jaudiotagger.audio.SupportedFileFormat;
import org.jaudiotagger.audio.exceptions.CannotReadException;

/**
 * Reads the audio header of a FLAC file from its STREAMINFO metadata block.
 */
public class FlacStreamReader {
    private static final int BLOCK_HEADER_LENGTH = 4;
    private static final int STREAMINFO_TYPE = 0;
    private static final int STREAMINFO_LENGTH = 34;

    public FlacAudioFile read(Path path) throws CannotReadException, IOException {
        try (FileChannel channel = FileChannel.open(path)) {
            FlacHeaderReader headerReader = new FlacHeaderReader(channel, path.toString());
            headerReader.parseFlacHeader();
            // The metadata blocks follow the "fLaC" marker.
            channel.position(headerReader.getAudioStartOffset() + 4L);

            ByteBuffer streamInfo = null;
            boolean lastBlock = false;
            while (!lastBlock) {
                ByteBuffer header = readFully(channel, BLOCK_HEADER_LENGTH, path);
                int flagAndType = header.get() & 0xff;
                // The first header byte holds the last-block flag in its top bit and the block
                // type in the other seven.
                lastBlock = (flagAndType & 0x80) != 0;
                // Block length is 24 bits big-endian: bytes 00 00 22 give 34.
                int length = ((header.get() & 0xff) << 16) | ((header.get() & 0xff) << 8) | (header.get() & 0xff);
                // Only the first STREAMINFO is kept; any later one is skipped like other blocks.
                if ((flagAndType & 0x7f) == STREAMINFO_TYPE && streamInfo == null) {
                    if (length < STREAMINFO_LENGTH) {
                        throw new CannotReadException(path + ": FLAC STREAMINFO too short: " + length);
                    }
                    streamInfo = readFully(channel, length, path);
                } else {
                    // Skips the body without reading it; a length past the end of the file shows
                    // up as the next header read hitting end of file.
                    channel.position(channel.position() + length);
                }
            }
            if (streamInfo == null) {
                throw new CannotReadException(path + ": no FLAC STREAMINFO block");
            }
            // The channel now sits just past the last metadata block, which is taken as the start
            // of the audio.
            return toAudioFile(streamInfo, channel.position(), channel.size(), path);
        }
    }

    /**
     * Bytes 10 to 17 of STREAMINFO hold, big-endian: sample rate (20 bits), channels - 1 (3),
     * bits per sample - 1 (5) and total samples (36, 0 when unknown).
     */
    private static FlacAudioFile toAudioFile(ByteBuffer streamInfo, long audioStart, long fileSize, Path path)
            throws CannotReadException {
        long packed = streamInfo.getLong(10);
        // The top 20 bits of the eight bytes; the unsigned shift keeps the value non-negative.
        int sampleRate = (int) (packed >>> 44);
        if (sampleRate == 0) {
            throw new CannotReadException(path + ": FLAC STREAMINFO has no sample rate");
        }
        int channels = (int) ((packed >>> 41) & 0x7) + 1;
        int bitsPerSample = (int) ((packed >>> 36) & 0x1f) + 1;
        long totalSamples = packed & 0xfffffffffL;
        double seconds = (double) totalSamples / sampleRate;
        long audioLength = fileSize - audioStart;

        FlacAudioFile audio = new FlacAudioFile();
        audio.setSamplingRate(sampleRate);
        audio.setChannelNumber(channels);
        audio.setBitsPerSample(bitsPerSample);
        audio.setNoOfSamples(totalSamples);
        audio.setPreciseLength(seconds);
        audio.setAudioDataLength(audioLength);
        // Kilobits per second: 4000000 audio bytes over 10 seconds give 4000000 * 8 / 1000 / 10 =
        // 3200; an unknown length (0 samples) gives 0.
        audio.setBitRate(seconds > 0 ? (int) Math.round(audioLength * 8 / 1000.0 / seconds) : 0);
        audio.setEncodingType("FLAC " + bitsPerSample + " bits");
        audio.setFormat(SupportedFileFormat.FLAC.getDisplayName());
        audio.setLossless(true);
        audio.setAudioDataStartPosition(audioStart);
        audio.setAudioDataEndPosition(fileSize);
        return audio;
    }

    /**
     * Reads exactly length bytes at the channel's position; a file that ends first is refused.
     */
    private static ByteBuffer readFully(FileChannel channel, int length, Path path)
            throws IOException, CannotReadException {
        ByteBuffer buffer = ByteBuffer.allocate(length);
        // One read may fill only part of the buffer, so it loops until full; -1 from read means
        // end of file.
        while (buffer.hasRemaining()) {
            if (channel.read(buffer) < 0) {
                throw new CannotReadException(path + ": FLAC metadata ends early");
            }
        }
        buffer.flip();
        return buffer;
    }
}
