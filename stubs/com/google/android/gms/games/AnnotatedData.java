/*
 * Stand-in for Play Games Services v2's AnnotatedData: a load's result (the stand-in always answers
 * from its current state, never from a stale cache).
 */
package com.google.android.gms.games;

public class AnnotatedData<T> {

    /**
     * Unlike the library's class, this one has no isStale().
     */
    private final T data;

    public AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
