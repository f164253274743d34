// Stand-in for Google Play services' ConnectionResult (not the real library): a status code, the
// intent that could resolve it and a message, carried across a parcel.
package com.google.android.gms.common;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Play services class writes a versioned safe parcel and offers getters; this stub writes
 * code, intent and message back to back.
 */
public final class ConnectionResult implements Parcelable {
    public static final Parcelable.Creator<ConnectionResult> CREATOR = new Parcelable.Creator<ConnectionResult>() {
        @Override
        public ConnectionResult createFromParcel(Parcel in) {
            int statusCode = in.readInt();
            PendingIntent resolution = PendingIntent.readPendingIntentOrNullFromParcel(in);
            return new ConnectionResult(statusCode, resolution, in.readString());
        }

        @Override
        public ConnectionResult[] newArray(int size) {
            return new ConnectionResult[size];
        }
    };

    public final int statusCode;
    public final PendingIntent resolution;
    public final String message;

    public ConnectionResult(int statusCode, PendingIntent resolution, String message) {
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
