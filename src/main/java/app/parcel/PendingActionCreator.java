/*
 * Rebuilds an ActionInfo from a Parcel written in the SafeParcel layout. The object header yields
 * the end position, and each field header's id then picks which value to read until that position
 * is reached. Fields absent from the parcel keep their defaults of 0 or null, and unknown ids are
 * skipped.
 */
package app.parcel;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class PendingActionCreator implements Parcelable.Creator<ActionInfo>
{

    @Override
    public final ActionInfo createFromParcel( Parcel parcel )
    {
        PendingIntent action = null;
        int maxLength = 0, visibility = 0;
        String label = null;
        // validateObjectHeader returns the end offset of this object rather than its length, which
        // is why the loop compares it with dataPosition.
        int parcelSize = SafeParcelReader.validateObjectHeader( parcel );
        while ( parcel.dataPosition() < parcelSize )
        {
            int blockStart = SafeParcelReader.readHeader( parcel );
            switch ( SafeParcelReader.getFieldId( blockStart ) )
            {
                case 1:
                    visibility = SafeParcelReader.readInt( parcel, blockStart );
                    break;
                case 2:
                    maxLength = SafeParcelReader.readInt( parcel, blockStart );
                    break;
                case 3:
                    // The PendingIntent is rebuilt through its own CREATOR from the bytes inside
                    // this field's block.
                    action = (PendingIntent) SafeParcelReader.createParcelable( parcel, blockStart, PendingIntent.CREATOR );
                    break;
                case 4:
                    label = SafeParcelReader.createString( parcel, blockStart );
                    break;
                default:
                    SafeParcelReader.skipUnknownField( parcel, blockStart );
            }
        }
        // Throws if reading stopped anywhere but the end offset, so a wrong field length is not
        // silently accepted.
        SafeParcelReader.ensureAtEnd( parcel, parcelSize );
        return new ActionInfo( visibility, maxLength, action, label );
    }

    @Override
    public final ActionInfo[] newArray( int size )
    {
        return new ActionInfo[size];
    }
}
