package com.google.android.gms.common.data;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** Stand-in for Google Play services (see README): what a load found, as it stood then. */
public abstract class AbstractDataBuffer<T> implements Iterable<T> {
    private List<T> items_;

    protected AbstractDataBuffer(List<T> items) {
        items_ = items;
    }

    public int getCount() {
        return items_.size();
    }

    public T get(int position) {
        return items_.get(position);
    }

    public Iterator<T> iterator() {
        return items_.iterator();
    }

    /** Lets go of the entries: the buffer is empty from then on. */
    public void release() {
        items_ = Collections.emptyList();
    }
}
