package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for Google Play Games services (see README): what a saved game is shown with. It keeps
 * its cover as a Bitmap, where the real service gives an image's address.
 */
public class SnapshotMetadata implements Parcelable {
    private final String unique_name_;
    private final String description_;
    private final long played_time_;
    private final Bitmap cover_image_;

    /**
     * Any code can build one here, while the real SnapshotMetadata is an interface that the
     * service implements.
     */
    public SnapshotMetadata(String unique_name, String description, long played_time,
                            Bitmap cover_image) {
        unique_name_ = unique_name;
        description_ = description;
        played_time_ = played_time;
        cover_image_ = cover_image;
    }

    public String getUniqueName() {
        return unique_name_;
    }

    public String getDescription() {
        return description_;
    }

    public long getPlayedTime() {
        return played_time_;
    }

    public Bitmap getCoverImage() {
        return cover_image_;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(unique_name_);
        dest.writeString(description_);
        dest.writeLong(played_time_);
        dest.writeParcelable(cover_image_, flags);
    }

    public static final Creator<SnapshotMetadata> CREATOR = new Creator<SnapshotMetadata>() {
        public SnapshotMetadata createFromParcel(Parcel in) {
            return new SnapshotMetadata(in.readString(), in.readString(), in.readLong(),
                    (Bitmap) in.readParcelable(Bitmap.class.getClassLoader()));
        }

        public SnapshotMetadata[] newArray(int size) {
            return new SnapshotMetadata[size];
        }
    };
}
