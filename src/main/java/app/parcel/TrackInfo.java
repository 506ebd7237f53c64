package app.parcel;

/**
 * A track read from a parcel by TrackInfoCreator; maxDuration is -1 when the parcel has none.
 */
public class TrackInfo
{
    public final String name;
    public final int index;
    public final long maxDuration;

    public TrackInfo( String name, int index, long maxDuration )
    {
        this.name = name;
        this.index = index;
        this.maxDuration = maxDuration;
    }
}
