/*
 * Stand-in for Play Games Services v2's AnnotatedData: a load's result and whether it came from a
 * stale cache (the stand-in always answers from its current state).
 */
package com.google.android.gms.games;

public class AnnotatedData<T> {

    private final T data;
    private final boolean stale;

    public AnnotatedData(T data, boolean stale) {
        this.data = data;
        this.stale = stale;
    }

    public T get() {
        return data;
    }

    public boolean isStale() {
        return stale;
    }
}
