package app.diagnostics;

import android.os.Parcel;
import android.os.Parcelable;

import parcelio.ParcelHelper;
import com.google.android.gms.common.server.FavaDiagnosticsEntity;

public final class DiagnosticsEntityCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // validateObjectHeader returns the parcel position where this object ends; the loop below
        // stops there.
        int end = ParcelHelper.validateObjectHeader(parcel);
        // A field that is absent from the parcel keeps its default here: 0 for the ints, null for
        // the text.
        int firstInt = 0;
        String text = null;
        int secondInt = 0;
        // Fields are read by id until the end of the object; unknown ids are skipped
        while (parcel.dataPosition() < end) {
            int header = ParcelHelper.readHeader(parcel);
            int fieldId = ParcelHelper.getFieldId(header);
            if (fieldId == 1) {
                firstInt = ParcelHelper.readInt(parcel, header);
            } else if (fieldId == 2) {
                text = ParcelHelper.readString(parcel, header);
            } else if (fieldId != 3) {
                ParcelHelper.skipUnknownField(parcel, header);
            } else {
                secondInt = ParcelHelper.readInt(parcel, header);
            }
        }
        // ensureAtEnd is called with the end from the header once every field up to it has been
        // consumed.
        ParcelHelper.ensureAtEnd(parcel, end);
        return new FavaDiagnosticsEntity(firstInt, text, secondInt);
    }

    @Override
    public final Object[] newArray(int size) {
        // The typed array lets callers cast the result to FavaDiagnosticsEntity[].
        return new FavaDiagnosticsEntity[size];
    }
}
