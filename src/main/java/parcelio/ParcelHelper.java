/*
 * Static helpers for parsing a parcel made of header-prefixed fields. A reader calls
 * validateObjectHeader to get the object's end, loops reading field headers with readHeader,
 * dispatches on getFieldId to a typed reader or skipUnknownField, and finishes with ensureAtEnd.
 * Every field reader reads the size itself, so it must be called with the position just after that
 * field's header.
 */
package parcelio;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.function.Function;

/**
 * Reads objects written field by field: each field starts with a header int, its id in the low
 * 16 bits and its size in bytes in the high 16 bits, or 0xFFFF there and the size in the next
 * int. An object is a field of id 0x4F45 whose size runs to the object's end.
 */
public final class ParcelHelper {
    public static final int OBJECT_HEADER = 0x4F45;

    private ParcelHelper() {
    }

    public static int readHeader(Parcel parcel) {
        return parcel.readInt();
    }

    public static int getFieldId(int header) {
        return header & 0xFFFF;
    }

    public static int readSize(Parcel parcel, int header) {
        // Example: header 0x00084F45 gives size 8 with no further read, while header 0xFFFF4F45
        // takes the size from the next int; the whole upper half is compared, not single bits.
        return (header & 0xFFFF0000) != 0xFFFF0000 ? (header >> 16) & 0xFFFF : parcel.readInt();
    }

    /**
     * Reads the object header and answers the position where the object ends.
     */
    public static int validateObjectHeader(Parcel parcel) {
        int header = readHeader(parcel);
        int size = readSize(parcel, header);
        // Taken after the size is read, so a long-form size int is not counted inside the object.
        int start = parcel.dataPosition();
        if (getFieldId(header) != OBJECT_HEADER) {
            throw new ParseException("Expected object header. Got 0x" + Integer.toHexString(header), parcel);
        }
        int end = start + size;
        // end below start catches an int overflow from a huge size; end beyond dataSize catches
        // data cut short.
        if (end < start || end > parcel.dataSize()) {
            throw new ParseException("Size read is invalid start=" + start + " end=" + end, parcel);
        }
        return end;
    }

    public static void ensureAtEnd(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new ParseException("Overread allowed size end=" + end, parcel);
        }
    }

    public static void skipUnknownField(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        // Jumps over the payload without reading it, so fields with unknown ids keep later fields
        // in step.
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    public static int readInt(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        // Only a 4-byte payload is accepted, and the check comes before any read.
        if (size != 4) {
            throw new ParseException("Expected size 4 got " + size + " (0x" + Integer.toHexString(size) + ")", parcel);
        }
        return parcel.readInt();
    }

    public static String readString(Parcel parcel, int header) {
        return readSized(parcel, header, Parcel::readString);
    }

    public static String[] createStringArray(Parcel parcel, int header) {
        return readSized(parcel, header, Parcel::createStringArray);
    }

    public static <T> T[] createTypedArray(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        return readSized(parcel, header, p -> p.createTypedArray(creator));
    }

    public static Bundle createBundle(Parcel parcel, int header) {
        return readSized(parcel, header, Parcel::readBundle);
    }

    public static <T extends Parcelable> T createParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        return readSized(parcel, header, creator::createFromParcel);
    }

    /** A field of the given size read by the reader, null when empty; the parcel is left after it. */
    private static <T> T readSized(Parcel parcel, int header, Function<Parcel, T> reader) {
        // A size of 0 answers null without calling the reader.
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        T value = reader.apply(parcel);
        // Resetting to start + size leaves the parcel at the next header even when the reader
        // consumed fewer bytes than the field holds.
        parcel.setDataPosition(start + size);
        return value;
    }

    public static final class ParseException extends RuntimeException {
        public ParseException(String message, Parcel parcel) {
            // Appends the current position and the data size for diagnosis.
            super(message + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
        }
    }
}
