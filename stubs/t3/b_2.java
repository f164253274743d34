// Stand-in for Google Play services' ConnectionResult (not the real library): a status code, the
// intent that could resolve it and a message, carried across a parcel.
package t3;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

public final class b_2 implements Parcelable {
    public static final Parcelable.Creator<b_2> CREATOR = new Parcelable.Creator<b_2>() {
        @Override
        public b_2 createFromParcel(Parcel in) {
            int statusCode = in.readInt();
            PendingIntent resolution = PendingIntent.readPendingIntentOrNullFromParcel(in);
            return new b_2(statusCode, resolution, in.readString());
        }

        @Override
        public b_2[] newArray(int size) {
            return new b_2[size];
        }
    };

    public final int statusCode;
    public final PendingIntent resolution;
    public final String message;

    public b_2(int statusCode, PendingIntent resolution, String message) {
        this.statusCode = statusCode;
        this.resolution = resolution;
        this.message = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(statusCode);
        PendingIntent.writePendingIntentOrNullToParcel(resolution, out);
        out.writeString(message);
    }
}
