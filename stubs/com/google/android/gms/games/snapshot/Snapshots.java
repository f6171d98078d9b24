package com.google.android.gms.games.snapshot;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Stand-in for Google Play Games services (see README): the saved games, by name. */
public class Snapshots {
    public interface OpenSnapshotResult extends Result {
        Snapshot getSnapshot();
    }

    public final Map<String, Snapshot> stored_ = new HashMap<String, Snapshot>();
    /** Names changed on another device since this one read them: opening one is a conflict. */
    public final Set<String> changed_elsewhere_ = new HashSet<String>();

    public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String file_name,
                                                  boolean create_if_not_found) {
        Snapshot stored = stored_.get(file_name);
        // On a conflict this stub gives a null snapshot and no conflicting copy, where the real
        // result offers both versions to resolve.
        final int status_code = changed_elsewhere_.contains(file_name)
                ? GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT
                : stored == null && !create_if_not_found
                ? GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND : 0;
        final Snapshot snapshot = status_code != 0 ? null
                : stored == null ? new Snapshot(new SnapshotMetadata(file_name, "", 0, null), null)
                : new Snapshot(stored.getMetadata(), stored.readFully());
        return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult() {
            public Status getStatus() {
                return new Status(status_code);
            }

            public Snapshot getSnapshot() {
                return snapshot;
            }
        });
    }

    /** Stores the snapshot's bytes under its name, with the change applied to its metadata. */
    public void commitAndClose(GoogleApiClient client, Snapshot snapshot,
                               SnapshotMetadataChange change) {
        String name = snapshot.getMetadata().getUniqueName();
        // The change replaces every metadata field, so a field left unset gives a null description
        // or a played time of 0, whereas the real service keeps current values for fields the
        // change does not set.
        stored_.put(name, new Snapshot(new SnapshotMetadata(name, change.getDescription(),
                change.getPlayedTimeMillis(), change.getCoverImage()), snapshot.readFully()));
    }

    /** Closes an open snapshot and keeps what is stored as it was. */
    public void discardAndClose(GoogleApiClient client, Snapshot snapshot) {
    }

    public Intent getSelectSnapshotIntent(GoogleApiClient client, String title,
                                          boolean allow_add_button, boolean allow_delete,
                                          int max_snapshots) {
        return new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT")
                .putExtra("com.google.android.gms.games.TITLE", title)
                .putExtra("com.google.android.gms.games.ALLOW_CREATE_SNAPSHOT", allow_add_button)
                .putExtra("com.google.android.gms.games.ALLOW_DELETE_SNAPSHOT", allow_delete)
                .putExtra("com.google.android.gms.games.MAX_SNAPSHOTS", max_snapshots);
    }
}
