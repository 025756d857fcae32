/*
 * Builds parcels by hand in the field format the creators read, and checks what each creator takes
 * from them. object writes an object header, lets the test append fields, back-patches the
 * object's byte length and rewinds the parcel. Each field starts with a header int that holds the
 * field id in its low 16 bits; the high 16 bits hold either the body size or 0xFFFF, in which case
 * the size follows in the next int. Fields are written out of order and with unknown ids to show
 * they are matched by id, absent fields keep their defaults, and the last test corrupts a header
 * and a size to check that parsing fails with ParseException.
 */
package app.parcel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.os.Bundle;
import android.os.Parcel;

import app.diagnostics.DiagnosticsEntityCreator;

import com.google.android.gms.common.data.BitmapTeleporter;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.common.server.FavaDiagnosticsEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Consumer;

import parcelio.ParcelHelper;

/**
 * The creators read a parcel written in the reader's field format, skipping fields they don't
 * know.
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelReadersTest {

    /** Writes one object whose fields the writer adds; answers the parcel rewound. */
    private static Parcel object(Consumer<Parcel> fields) {
        Parcel parcel = Parcel.obtain();
        int sizeAt = begin(parcel, ParcelHelper.OBJECT_HEADER);
        fields.accept(parcel);
        end(parcel, sizeAt);
        parcel.setDataPosition(0);
        return parcel;
    }

    private static int begin(Parcel parcel, int id) {
        // 0xFFFF in the high half marks that the length follows as the next int; the 0 holds that
        // place until end fills it in.
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        // The returned position is where the body starts, just past the length placeholder.
        return parcel.dataPosition();
    }

    private static void end(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        // start - 4 is the placeholder, and the length counts only the body; for example, one
        // intField inside gives 8.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    private static void intField(Parcel parcel, int id, int value) {
        // The short form puts the body size 4 in the high half, so id 3 with value 30 is written
        // as 0x00040003 and then 30, with no separate length int.
        parcel.writeInt((4 << 16) | id);
        parcel.writeInt(value);
    }

    private static void field(Parcel parcel, int id, Consumer<Parcel> body) {
        int start = begin(parcel, id);
        body.accept(parcel);
        end(parcel, start);
    }

    @Test
    public void diagnosticsEntityIsReadFieldByField() {
        Parcel parcel = object(p -> {
            intField(p, 3, 30);
            // Field 42 is unknown to the creator, so it must be skipped by its size.
            intField(p, 42, -1);
            field(p, 2, q -> q.writeString("ns"));
            // The version field comes last, so the creator must read by id, not by position.
            intField(p, 1, 1);
        });
        FavaDiagnosticsEntity entity = (FavaDiagnosticsEntity) new DiagnosticsEntityCreator().createFromParcel(parcel);
        assertEquals(1, entity.versionCode);
        assertEquals("ns", entity.namespace);
        assertEquals(30, entity.value);
    }

    @Test
    public void dataHolderReadsColumnsStatusMetadataAndVersion() {
        Parcel parcel = object(p -> {
            field(p, 1, q -> q.writeStringArray(new String[]{"a", "b"}));
            intField(p, 3, 5);
            field(p, 4, q -> {
                Bundle bundle = new Bundle();
                bundle.putString("k", "v");
                q.writeBundle(bundle);
            });
            field(p, 77, q -> q.writeString("unknown"));
            // Field 1000 carries the version; field 77 above is unknown and is skipped.
            intField(p, 1000, 2);
        });
        DataHolder holder = (DataHolder) new DataHolderCreator().createFromParcel(parcel);
        assertArrayEquals(new String[]{"a", "b"}, holder.columns);
        assertEquals(5, holder.statusCode);
        assertEquals("v", holder.metadata.getString("k"));
        assertEquals(2, holder.versionCode);
        // No row data is written, so rowCount stays 0.
        assertEquals(0, holder.rowCount);
    }

    @Test
    public void bitmapTeleporterKeepsDefaultsForAbsentFields() {
        BitmapTeleporter teleporter = (BitmapTeleporter) new BitmapTeleporterCreator()
                .createFromParcel(object(p -> intField(p, 3, 9)));
        assertEquals(0, teleporter.versionCode);
        assertNull(teleporter.descriptor);
        assertEquals(9, teleporter.type);
    }

    @Test
    public void badHeadersAndOverreadsAreRefused() {
        Parcel noObject = Parcel.obtain();
        // An int field with no object header around it.
        intField(noObject, 1, 1);
        noObject.setDataPosition(0);
        try {
            new BitmapTeleporterCreator().createFromParcel(noObject);
            fail();
        } catch (ParcelHelper.ParseException expected) {
        }

        Parcel parcel = object(p -> intField(p, 1, 1));
        // Position 4 is the object's length slot; 6 is less than the 8 bytes its one int field
        // takes, so reading that field runs past the object's end.
        parcel.setDataPosition(4);
        parcel.writeInt(6);
        parcel.setDataPosition(0);
        try {
            new DiagnosticsEntityCreator().createFromParcel(parcel);
            fail();
        } catch (ParcelHelper.ParseException expected) {
        }
    }
}
