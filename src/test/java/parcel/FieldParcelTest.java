/*
 * Writes two keyed fields into one Parcel and rewinds it. It then checks that a reader finds each
 * key, with its value read straight after, and that a key never written is reported absent.
 */
package parcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FieldParcelTest {
    @Test
    public void writtenFieldsAreFoundAgainAndAMissingKeyIsAbsent() {
        Parcel parcel = Parcel.obtain();
        FieldParcel writer = new FieldParcel(parcel);
        writer.writeField(1);
        parcel.writeInt(42);
        writer.writeField(2);
        parcel.writeString("second");
        // Ends the last open field before the parcel is read back.
        writer.closeField();

        parcel.setDataPosition(0);
        FieldParcel reader = new FieldParcel(parcel);
        assertTrue(reader.seekField(1));
        assertEquals(42, parcel.readInt());
        assertTrue(reader.seekField(2));
        assertEquals("second", parcel.readString());
        // Rewound again because the earlier seeks left the position past both fields.
        parcel.setDataPosition(0);
        assertFalse(new FieldParcel(parcel).seekField(3));
        parcel.recycle();
    }
}
