// Stand-in for Google Play services' SafeParcelWriter (not the real library): only the members the
// app's parcelables call. Each field is a header int (field id in the low 16 bits, size in the high
// 16 bits, or 0xFFFF there and the size in the next int) followed by its value; an object is one
// such field whose value holds the others. E3.h_2 reads this format back.
package B3;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class a_2 {
    private a_2() {
    }

    /** Begins a field whose size is filled in later by U; returns where its value starts. */
    public static int T(int id, Parcel parcel) {
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /** Ends the field begun at start by writing its size. */
    public static void U(int start, Parcel parcel) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    /** Writes the header of a field of a known size. */
    public static void V(Parcel parcel, int id, int size) {
        if (size >= 0xFFFF) {
            parcel.writeInt(0xFFFF0000 | id);
            parcel.writeInt(size);
        } else {
            parcel.writeInt((size << 16) | id);
        }
    }

    /** Writes a parcelable field; a null value writes nothing. */
    public static void N(Parcel parcel, int id, Parcelable value, int flags) {
        if (value == null) {
            return;
        }
        int start = T(id, parcel);
        value.writeToParcel(parcel, flags);
        U(start, parcel);
    }

    /** Writes a string field; a null value writes nothing. */
    public static void O(Parcel parcel, int id, String value) {
        if (value == null) {
            return;
        }
        int start = T(id, parcel);
        parcel.writeString(value);
        U(start, parcel);
    }

    /** Writes a string list field; a null list writes nothing. */
    public static void Q(Parcel parcel, int id, List<String> value) {
        if (value == null) {
            return;
        }
        int start = T(id, parcel);
        parcel.writeStringList(value);
        U(start, parcel);
    }
}
