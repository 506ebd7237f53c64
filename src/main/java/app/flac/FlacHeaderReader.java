package app.flac;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.logging.Logger;

import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.generic.Utils;
import org.jaudiotagger.logging.ErrorMessage;
import org.jaudiotagger.tag.id3.AbstractID3v2Tag;

/**
 * Represents the header part of the flac file
 */
public class FlacHeaderReader {
    // Logger Object
    public static Logger logger = Logger.getLogger("org.jaudiotagger.audio.flac");

    private FileChannel channel;
    private String fileName;

    // Where can flac start
    private int audioStartOffset;

    public FlacHeaderReader(FileChannel f, String fileName){
        this.channel=f;
        this.fileName=fileName;
    }

    private boolean hasFlacMarker() throws IOException
    {
        //Reads the next four bytes and checks for the "fLaC" marker
        return Utils.readFourBytesAsChars(Utils.readFileDataIntoBufferBE(channel, 4)).equals("fLaC");
    }

    private boolean hasId3ThenFlacMarker() throws IOException
    {
        // The first marker check moved the position, so the ID3 check must restart from the
        // beginning.
        channel.position(0);
        if(AbstractID3v2Tag.isId3Tag(channel))
        {
            //An ID3 tag may come before the FLAC marker
            logger.warning(fileName +   ErrorMessage.FLAC_CONTAINS_ID3TAG.getMsg(channel.position() ));
            return hasFlacMarker();
        }
        return false;
    }

    public void parseFlacHeader() throws IOException,CannotReadException
    {
        // An empty file is rejected before any bytes are read.
        if(channel.size()==0)
        {
            throw new CannotReadException("Error: File empty " + fileName);
        }

        //"fLaC", a four-byte literal ASCII string
        channel.position(0);

        if(hasFlacMarker())
        {
            audioStartOffset=0;
        }
        else if(hasId3ThenFlacMarker())
        {
            // The marker read leaves the position just past "fLaC". For example, if the ID3 tag
            // ends at byte 1034, the position is 1038 and the offset is 1034.
            audioStartOffset = (int)(channel.position() -4);
        }
        else
        {
            throw new CannotReadException(fileName + ErrorMessage.FLAC_NO_FLAC_HEADER_FOUND.getMsg());
        }
    }

    public int getAudioStartOffset()
    {
        return audioStartOffset;
    }
}
