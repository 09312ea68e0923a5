/*
 * Keeps a generic list of observers and guards every read or change of that list by locking on the
 * list itself. Registering rejects null and duplicates. Unregistering rejects null and throws if
 * the observer is absent, while containsObserver quietly returns false for null. Subclasses get
 * the list through mObservers to notify it.
 */
package com.wa.sdk.common.observer;

import java.util.ArrayList;

/**
 * 封装的观察者
 */
@SuppressWarnings({"unused", "ConstantConditions"})
public abstract class WAObservable<T> {
    // Every method here locks on this list, so subclass code that walks it should take the same
    // lock.
    protected final ArrayList<T> mObservers = new ArrayList<>();

    public boolean containsObserver(T observer) {
        // Null returns false instead of throwing, unlike register and unregister.
        if (observer == null) {
            return false;
        }
        synchronized (mObservers) {
            return mObservers.indexOf(observer) != -1;
        }
    }

    public boolean isEmpty() {
        synchronized (mObservers) {
            return mObservers.isEmpty();
        }
    }

    /**
     * 注册一个观察者
     */
    public void registerObserver(T observer) {
        if (observer == null) {
            throw new IllegalArgumentException("The observer is null.");
        }
        synchronized (mObservers) {
            // Duplicates are found with equals, so an observer equal to one already registered is
            // refused too.
            if (mObservers.contains(observer)) {
                throw new IllegalStateException("Observer " + observer + " is already registered.");
            }
            mObservers.add(observer);
        }
    }

    public int size() {
        synchronized (mObservers) {
            return mObservers.size();
        }
    }

    /**
     * 解除所有注册的观察者
     */
    public void unregisterAll() {
        synchronized (mObservers) {
            mObservers.clear();
        }
    }

    /**
     * 解除注册的单个观察者
     */
    public void unregisterObserver(T observer) {
        if (observer == null) {
            throw new IllegalArgumentException("The observer is null.");
        }
        synchronized (mObservers) {
            // remove(index) removes only the first match, and because registration refuses
            // duplicates there is at most one.
            int index = mObservers.indexOf(observer);
            if (index == -1) {
                throw new IllegalStateException("Observer " + observer + " was not registered.");
            }
            mObservers.remove(index);
        }
    }
}
