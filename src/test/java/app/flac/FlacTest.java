/*
 * Exercises the FLAC readers and writer on a short sine tone made by Media.make and on hand-built
 * byte files. offset runs FlacHeaderReader to find where the stream marker starts,
 * FlacStreamReader and FlacFileReader parse the metadata blocks, and FlacFileWriter round-trips a
 * title tag. Empty, non-FLAC and malformed inputs are expected to raise CannotReadException.
 */
package app.flac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testutil.Media;

public class FlacTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * 1.5 s of 440 Hz at 22050 Hz mono, so the stream info tests can compare against known values.
     */
    private File tone() throws Exception {
        return Media.make(dir.getRoot(), "tone.flac", "-f", "lavfi", "-i", "sine=frequency=440:duration=1.5",
                "-ar", "22050", "-ac", "1");
    }

    /**
     * Each part is appended in order, so the file is their concatenation; with no parts it stays
     * empty.
     */
    private File file(String name, byte[]... parts) throws IOException {
        File f = dir.newFile(name);
        for (byte[] part : parts) {
            Files.write(f.toPath(), part, StandardOpenOption.APPEND);
        }
        return f;
    }

    /**
     * Parses from the start of the channel and returns the offset the reader found for the stream
     * marker.
     */
    private static int offset(File f) throws Exception {
        try (FileChannel channel = FileChannel.open(f.toPath())) {
            FlacHeaderReader reader = new FlacHeaderReader(channel, f.getName());
            reader.parseFlacHeader();
            return reader.getAudioStartOffset();
        }
    }

    @Test
    public void findsStreamAtStartOrAfterId3Tag() throws Exception {
        File plain = tone();
        assertEquals(0, offset(plain));

        // ID3v2.4 header with a sync-safe size of 1024 (0x00 0x00 0x08 0x00), then padding.
        byte[] id3 = {'I', 'D', '3', 4, 0, 0, 0, 0, 8, 0};
        File tagged = file("tagged.flac", id3, new byte[1024], Files.readAllBytes(plain.toPath()));
        // The 10 tag header bytes plus the 1024 padding bytes put the marker at 1034.
        assertEquals(1034, offset(tagged));

        // The stream reader walks the blocks from the same marker, wherever it starts.
        FlacStreamReader reader = new FlacStreamReader();
        FlacAudioFile a = reader.read(plain.toPath());
        FlacAudioFile b = reader.read(tagged.toPath());
        // The prepended tag shifts the audio start by exactly 1034 bytes, while the stream info
        // still gives 22050 Hz.
        assertEquals(a.getAudioDataStartPosition() + 1034, (long) b.getAudioDataStartPosition());
        assertEquals(22050, b.getSampleRateAsNumber());
    }

    @Test
    public void refusesEmptyNonFlacAndStreamWithoutStreamInfo() throws Exception {
        File empty = file("empty.flac");
        File text = file("text.flac", "not a flac file at all".getBytes());
        assertThrows(CannotReadException.class, () -> offset(empty));
        assertThrows(CannotReadException.class, () -> offset(text));

        // Only a last PADDING block (type 1, 16 bytes), or a block that runs past the end of the file.
        byte[] marker = {'f', 'L', 'a', 'C'};
        // The high bit of 0x81 is the last-metadata-block flag, its low bits give the block type,
        // and the next three bytes give the length, 16.
        File noInfo = file("noinfo.flac", marker, new byte[] {(byte) 0x81, 0, 0, 16}, new byte[16]);
        // The same block without the last flag, so the reader looks for another block header after
        // the 16 bytes and runs into the end of the file.
        File cut = file("cut.flac", marker, new byte[] {1, 0, 0, 16}, new byte[16]);
        assertThrows(CannotReadException.class, () -> new FlacStreamReader().read(noInfo.toPath()));
        assertThrows(CannotReadException.class, () -> new FlacStreamReader().read(cut.toPath()));
    }

    @Test
    public void readerReadsStreamInfo() throws Exception {
        File f = tone();
        AudioHeader header = new FlacFileReader().read(f).getAudioHeader();
        assertEquals(22050, header.getSampleRateAsNumber());
        assertEquals("1", header.getChannels());
        assertEquals(16, header.getBitsPerSample());
        // The length taken from the stream info must match what Media.duration reports to within
        // 10 ms.
        assertEquals(Media.duration(f), header.getPreciseTrackLength(), 0.01);
        // The audio data is expected to run to the end of the file, since nothing follows the
        // tone's frames.
        assertEquals(f.length(), (long) header.getAudioDataEndPosition());
        // 16-bit mono at 22050 Hz is 352.8 kbps raw; FLAC of a sine is smaller but not empty.
        long kbps = header.getBitRateAsNumber();
        assertEquals(true, kbps > 0 && kbps < 353);
    }

    @Test
    public void writerWritesAndDeletesTitle() throws Exception {
        File f = tone();
        FlacFileReader reader = new FlacFileReader();
        FlacFileWriter writer = new FlacFileWriter();

        AudioFile audio = reader.read(f);
        audio.getTag().setField(FieldKey.TITLE, "Sine 440");
        // The write goes back into f, so a fresh read of the same file shows the new title.
        writer.write(audio);
        AudioFile written = reader.read(f);
        assertEquals("Sine 440", written.getTag().getFirst(FieldKey.TITLE));

        // Deleting the tag leaves an empty title but keeps the audio readable with its sample rate
        // unchanged.
        writer.delete(written);
        assertEquals("", reader.read(f).getTag().getFirst(FieldKey.TITLE));
        assertEquals(22050, reader.read(f).getAudioHeader().getSampleRateAsNumber());
    }
}
