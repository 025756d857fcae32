/*
 * Rebuilds a BitmapTeleporter from a Parcel by reading tagged fields until the end position
 * returned for the object header. Field 1 is the version, 2 is a ParcelFileDescriptor and 3 is a
 * length, and other ids are skipped. Fields may come in any order, absent ones stay 0 or null, and
 * a repeated id keeps its last value.
 */
package app.parcel;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.common.data.BitmapTeleporter;

import parcelio.ParcelHelper;

public final class BitmapTeleporterCreator implements Parcelable.Creator {
  public BitmapTeleporterCreator() {
  }

  @Override
  public Object[] newArray(int size) {
    return new BitmapTeleporter[size];
  }

  @Override
  public Object createFromParcel(Parcel parcel) {
    int version = 0;
    int end = ParcelHelper.validateObjectHeader(parcel);
    ParcelFileDescriptor fd = null;
    int length = 0;

    while(parcel.dataPosition() < end) {
      int hdr = ParcelHelper.readHeader(parcel);
      switch(ParcelHelper.getFieldId(hdr)) {
        case 1:
          version = ParcelHelper.readInt(parcel, hdr);
          break;
        case 2:
          fd = ParcelHelper.createParcelable(parcel, hdr, ParcelFileDescriptor.CREATOR);
          break;
        case 3:
          length = ParcelHelper.readInt(parcel, hdr);
          break;
        default:
          ParcelHelper.skipUnknownField(parcel, hdr);
      }
    }

    ParcelHelper.ensureAtEnd(parcel, end);
    return new BitmapTeleporter(version, fd, length);
  }
}
