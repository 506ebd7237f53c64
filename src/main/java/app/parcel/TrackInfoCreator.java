/*
 * Rebuilds a TrackInfo from a SafeParcel-layout Parcel by reading field headers until the end
 * offset from the object header. Field 1 fills the name, field 2 the index and field 3 the
 * duration, and any other id is skipped.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class TrackInfoCreator implements Parcelable.Creator
{

    @Override
    public final TrackInfo createFromParcel( Parcel parcel )
    {
        String name = null;
        int parcelSize = SafeParcelReader.validateObjectHeader( parcel );
        // Stays -1 when the parcel carries no field 3, while name and index default to null and 0.
        long maxDuration = -1;
        int index = 0;
        while ( parcel.dataPosition() < parcelSize )
        {
            int blockStart = SafeParcelReader.readHeader( parcel );
            switch ( SafeParcelReader.getFieldId( blockStart ) )
            {
                case 1:
                    name = SafeParcelReader.createString( parcel, blockStart );
                    break;
                case 2:
                    index = SafeParcelReader.readInt( parcel, blockStart );
                    break;
                case 3:
                    maxDuration = SafeParcelReader.readLong( parcel, blockStart );
                    break;
                default:
                    SafeParcelReader.skipUnknownField( parcel, blockStart );
            }
        }
        // Fails unless reading ended exactly at the object's end offset.
        SafeParcelReader.ensureAtEnd( parcel, parcelSize );
        return new TrackInfo( name, index, maxDuration );
    }

    /**
     * The raw Creator type makes the declared return type Object[], but the array created is a
     * TrackInfo[], so callers can cast it.
     */
    @Override
    public final Object[] newArray( int size )
    {
        return new TrackInfo[size];
    }
}
