/*
 * Rebuilds a DataHolder from a Parcel by reading tagged fields up to the end position returned for
 * the object header and skipping unknown ids. Fields may therefore arrive in any order, and absent
 * ones stay 0 or null.
 */
package app.parcel;

import android.database.CursorWindow;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.data.DataHolder;

import parcelio.ParcelHelper;

public final class DataHolderCreator implements Parcelable.Creator {
  public DataHolderCreator() {
  }

  @Override
  public Object[] newArray(int size) {
    return new DataHolder[size];
  }

  @Override
  public Object createFromParcel(Parcel parcel) {
    int status = 0;
    int end = ParcelHelper.validateObjectHeader(parcel);
    int version = 0;
    Bundle bundle = null;
    CursorWindow[] windows = null;
    String[] columns = null;

    while(parcel.dataPosition() < end) {
      int hdr = ParcelHelper.readHeader(parcel);
      switch(ParcelHelper.getFieldId(hdr)) {
        case 1:
          columns = ParcelHelper.createStringArray(parcel, hdr);
          break;
        case 2:
          windows = ParcelHelper.createTypedArray(parcel, hdr, CursorWindow.CREATOR);
          break;
        case 3:
          status = ParcelHelper.readInt(parcel, hdr);
          break;
        case 4:
          bundle = ParcelHelper.createBundle(parcel, hdr);
          break;
        // The version uses field id 1000, apart from the data fields 1 to 4.
        case 1000:
          version = ParcelHelper.readInt(parcel, hdr);
          break;
        default:
          ParcelHelper.skipUnknownField(parcel, hdr);
      }
    }

    ParcelHelper.ensureAtEnd(parcel, end);
    // The constructor takes the version first and the status after the windows, an order that
    // differs from the field ids.
    DataHolder dataHolder = new DataHolder(version, columns, windows, status, bundle);
    dataHolder.u();
    return dataHolder;
  }
}
