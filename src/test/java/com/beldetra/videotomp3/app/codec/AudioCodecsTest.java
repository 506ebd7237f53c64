/*
 * Checks that a probed codec name and a file extension lead to the same AudioCodecs family. Each
 * known family must preselect its first entry, a stream copy, and must also offer all five
 * encoders. Unknown or null names and extensions must give null. DEFAULT_AUDIO_CODECS must
 * preselect AAC_QUICK and hold no copy entry.
 */
package com.beldetra.videotomp3.app.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AudioCodecsTest {

    private static final String[] ENCODERS = {"libmp3lame", "aac", "pcm_s16le", "flac", "libvorbis"};

    @Test
    public void probedCodecAndExtensionPickTheSameFamilyWithStreamCopyFirst() {
        // Each case is {probed codec name, extension, extension of the copy entry}. Mixed case
        // such as "MP3", "WAV" or "AAC" must still match. An AAC stream is copied into ".m4a" even
        // when the extension given is "aac".
        String[][] cases = {{"mp3", "MP3", "mp3"}, {"aac", "m4a", "m4a"}, {"AAC", "aac", "m4a"},
                {"vorbis", "ogg", "ogg"}, {"opus", "Opus", "opus"}, {"flac", "flac", "flac"},
                {"pcm_s16le", "WAV", "wav"}};
        for (String[] c : cases) {
            AudioCodecs family = AudioCodecs.fromCodecName(c[0]);
            assertNotNull(c[0], family);
            assertSame(c[1], family, AudioCodecs.fromExtension(c[1]));
            // The preselection must be the same instance as the first list entry, not an equal
            // copy.
            assertSame(family.codecs.get(0), family.codec);
            assertEquals("copy", family.codec.ffmpegCodec);
            assertEquals(c[2], family.codec.extension);
            for (String encoder : ENCODERS) {
                assertTrue(c[0] + " offers " + encoder,
                        family.codecs.stream().anyMatch(codec -> codec.ffmpegCodec.equals(encoder)));
            }
        }
    }

    @Test
    public void unknownInputsFallToTheDefaultWithAacQuickPreselected() {
        assertNull(AudioCodecs.fromCodecName("ac3"));
        assertNull(AudioCodecs.fromCodecName(null));
        assertNull(AudioCodecs.fromExtension("mkv"));
        assertNull(AudioCodecs.fromExtension(null));

        AudioCodecs fallback = AudioCodecs.DEFAULT_AUDIO_CODECS;
        assertSame(AudioCodec.AAC_QUICK, fallback.codec);
        assertTrue(fallback.codecs.contains(AudioCodec.AAC_QUICK));
        assertFalse(fallback.codecs.stream().anyMatch(codec -> codec.ffmpegCodec.equals("copy")));
        // Only the size is checked here, so a default list with five entries and no copy entry
        // passes.
        assertEquals(ENCODERS.length, fallback.codecs.size());
    }
}
