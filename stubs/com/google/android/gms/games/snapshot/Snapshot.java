package com.google.android.gms.games.snapshot;

/** Stand-in for Google Play Games services (see README): an open saved game. */
public class Snapshot {
    private final SnapshotMetadata metadata_;
    private byte[] data_;

    public Snapshot(SnapshotMetadata metadata, byte[] data) {
        metadata_ = metadata;
        data_ = data;
    }

    public SnapshotMetadata getMetadata() {
        return metadata_;
    }

    public byte[] readFully() {
        return data_;
    }

    public boolean writeBytes(byte[] content) {
        data_ = content;
        return true;
    }
}
