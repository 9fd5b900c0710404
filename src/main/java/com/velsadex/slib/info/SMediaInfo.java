/*
 * A Parcelable record of one media item: its kind, content URI, name, relative path, MIME type,
 * dates and orientation, keyed by a raw id fixed at construction. writeToParcel and the Parcel
 * constructor must keep the same field order, because the parcel carries values without names.
 */
package com.velsadex.slib.info;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class SMediaInfo implements Parcelable {
    public static final String TAG = "SMediaInfo";
    private final static boolean DEBUG = false;

    public enum Type {
        IMAGE,
        VIDEO,
        AUDIO,
    }

    public Type type;
    /**
     * The only field that cannot change after construction; it is written first in the parcel.
     */
    private final long mRawId;
    public Uri uri;
    public String name;
    public String relativePath;
    public String mimeType;
    public long dateModified;
    public int orientation;
    public long dateTaken;

    public SMediaInfo(long rawId) {
        mRawId = rawId;
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mRawId);
        // The enum is sent by name and rebuilt with valueOf, so type must be set before parceling,
        // and renaming a constant breaks reading parcels written under the old name.
        dest.writeString(type.toString());
        dest.writeParcelable(uri, flags);
        dest.writeString(name);
        dest.writeString(relativePath);
        dest.writeString(mimeType);
        dest.writeLong(dateModified);
        dest.writeInt(orientation);
        dest.writeLong(dateTaken);
    }

    public static final Creator<SMediaInfo> CREATOR = new Creator<SMediaInfo>() {
        @Override
        public SMediaInfo createFromParcel(Parcel in) {
            return new SMediaInfo(in);
        }

        @Override
        public SMediaInfo[] newArray(int size) {
            return new SMediaInfo[size];
        }
    };

    public SMediaInfo(Parcel in) {
        mRawId = in.readLong();
        type = Type.valueOf(in.readString());
        // Uri's own class loader is passed so the nested parcelable can be instantiated.
        uri = in.readParcelable(Uri.class.getClassLoader());
        name = in.readString();
        relativePath = in.readString();
        mimeType = in.readString();
        dateModified = in.readLong();
        orientation = in.readInt();
        dateTaken = in.readLong();
    }

    public long getRawId() {
        return mRawId;
    }
}
