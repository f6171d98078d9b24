package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

/** Stand-in for Google Play Games services (see README): the metadata that a commit writes. */
public class SnapshotMetadataChange {
    private final String description_;
    private final long played_time_millis_;
    private final Bitmap cover_image_;

    private SnapshotMetadataChange(String description, long played_time_millis,
                                   Bitmap cover_image) {
        description_ = description;
        played_time_millis_ = played_time_millis;
        cover_image_ = cover_image;
    }

    public String getDescription() {
        return description_;
    }

    public long getPlayedTimeMillis() {
        return played_time_millis_;
    }

    public Bitmap getCoverImage() {
        return cover_image_;
    }

    public static final class Builder {
        /**
         * These defaults go into the change as real values, whereas the real class treats a field
         * that was never set as one to leave unchanged.
         */
        private String description_ = null;
        private long played_time_millis_ = 0;
        private Bitmap cover_image_ = null;

        public Builder fromMetadata(SnapshotMetadata metadata) {
            description_ = metadata.getDescription();
            played_time_millis_ = metadata.getPlayedTime();
            cover_image_ = metadata.getCoverImage();
            return this;
        }

        public Builder setDescription(String description) {
            description_ = description;
            return this;
        }

        public Builder setPlayedTimeMillis(long played_time_millis) {
            played_time_millis_ = played_time_millis;
            return this;
        }

        public Builder setCoverImage(Bitmap cover_image) {
            cover_image_ = cover_image;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(description_, played_time_millis_, cover_image_);
        }
    }
}
