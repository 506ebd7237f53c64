/*
 * Builds SafeParcelWriter parcels by hand and feeds them to PendingActionCreator and
 * TrackInfoCreator. Each creator is expected to assign fields by id in any order, skip ids it does
 * not know and leave absent fields at their defaults. Robolectric supplies a working Parcel.
 */
package app.parcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreatorsTest {

    @Test
    public void actionCreatorReadsFieldsSkipsUnknownAndKeepsDefaults() {
        Parcel parcel = Parcel.obtain();
        // finishObjectHeader later fills in the object's size, which tells the creator where its
        // fields end.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 2, 40);
        // Id 9 carries a string that no field takes; the creator must skip it and still read ids 1
        // and 4, which come after it.
        SafeParcelWriter.writeString(parcel, 9, "unknown", false);
        SafeParcelWriter.writeInt(parcel, 1, 7);
        SafeParcelWriter.writeString(parcel, 4, "Play", false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        parcel.setDataPosition(0);

        ActionInfo info = new PendingActionCreator().createFromParcel(parcel);
        assertEquals(7, info.visibility);
        assertEquals(40, info.maxLength);
        assertEquals("Play", info.label);
        // Nothing was written for the action, so it stays null.
        assertNull(info.action);
        parcel.recycle();
    }

    @Test
    public void trackCreatorReadsFieldsSkipsUnknownAndKeepsDefaults() {
        Parcel parcel = Parcel.obtain();
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeLong(parcel, 7, 99L);
        SafeParcelWriter.writeString(parcel, 1, "Voice", false);
        SafeParcelWriter.writeInt(parcel, 2, 3);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        parcel.setDataPosition(0);

        TrackInfo info = new TrackInfoCreator().createFromParcel(parcel);
        assertEquals("Voice", info.name);
        assertEquals(3, info.index);
        // No field with id 3 was written, so maxDuration keeps its -1 default; id 7 is skipped
        // like any other unknown id.
        assertEquals(-1, info.maxDuration);

        // A present duration replaces the -1 default; the parcel's following data is left unread.
        parcel = Parcel.obtain();
        header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeLong(parcel, 3, 90000L);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        // Written after the object's end, so it shows whether the creator stops at the size
        // recorded in the header.
        parcel.writeInt(12345);
        parcel.setDataPosition(0);
        assertEquals(90000L, new TrackInfoCreator().createFromParcel(parcel).maxDuration);
        // Reading 12345 next shows the creator left the parcel's position right after the object.
        assertEquals(12345, parcel.readInt());
        parcel.recycle();
    }
}
