// Stand-in for the parcel creators of Google Play services' sign-in parcelables (not the real
// library): one creator per kind, reading back the field format B3.a_2 writes. Kind 25 is
// ActivityResultParcel, 26 ParcelableStringList, 27 ResolveResponse; unknown fields are skipped.
package E3;

import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import app.signin.ActivityResultParcel;
import app.signin.ParcelableStringList;
import app.signin.ResolveResponse;

public final class h_2 implements Parcelable.Creator {
    public final int kind;

    public h_2(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel in) {
        int end = readObjectEnd(in);
        int requestCode = 0;
        int resultCode = 0;
        int statusCode = 0;
        Intent intent = null;
        ArrayList<String> items = null;
        String name = null;
        com.google.android.gms.common.ConnectionResult resolution = null;
        com.google.android.gms.common.internal.w_2 client = null;
        while (in.dataPosition() < end) {
            int header = in.readInt();
            int size = readSize(in, header);
            int start = in.dataPosition();
            int field = kind * 100 + (header & 0xFFFF);
            switch (field) {
                case 2501:
                    // The int is read without checking the field's size; Play services'
                    // SafeParcelReader throws its ParseException when an int field is not 4 bytes
                    // long.
                    requestCode = in.readInt();
                    break;
                case 2502:
                    resultCode = in.readInt();
                    break;
                case 2701:
                    statusCode = in.readInt();
                    break;
                case 2503:
                    // A zero-size field still goes to the creator here, while SafeParcelReader
                    // returns null for a zero-size parcelable field.
                    intent = Intent.CREATOR.createFromParcel(in);
                    break;
                case 2601:
                    items = in.createStringArrayList();
                    break;
                case 2602:
                    name = in.readString();
                    break;
                case 2702:
                    resolution = com.google.android.gms.common.ConnectionResult.CREATOR.createFromParcel(in);
                    break;
                case 2703:
                    client = com.google.android.gms.common.internal.w_2.CREATOR.createFromParcel(in);
                    break;
                default:
                    break;
            }
            in.setDataPosition(start + size);
        }
        if (in.dataPosition() != end) {
            throw new BadParcelableException("Overread allowed size end=" + end);
        }
        switch (kind) {
            case 25:
                return new ActivityResultParcel(requestCode, resultCode, intent);
            case 26:
                return new ParcelableStringList(name, items);
            default:
                return new ResolveResponse(statusCode, resolution, client);
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 25:
                return new ActivityResultParcel[size];
            case 26:
                return new ParcelableStringList[size];
            default:
                return new ResolveResponse[size];
        }
    }

    private static int readSize(Parcel in, int header) {
        return (header & 0xFFFF0000) == 0xFFFF0000 ? in.readInt() : (header >>> 16) & 0xFFFF;
    }

    /** Reads the object header written by B3.a_2.T and returns where the object ends. */
    private static int readObjectEnd(Parcel in) {
        int header = in.readInt();
        int size = readSize(in, header);
        if ((header & 0xFFFF) != 20293) {
            throw new BadParcelableException("Expected object header. Got 0x" + Integer.toHexString(header));
        }
        int start = in.dataPosition();
        int end = start + size;
        if (end < start || end > in.dataSize()) {
            throw new BadParcelableException("Size read is invalid start=" + start + " end=" + end);
        }
        return end;
    }
}
