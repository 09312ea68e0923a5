/*
 * Broadcasts a text value to every registered observer, each of which must be an InputWatcher,
 * walking the list from last to first.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.observer.WAObservable;

public class CharSequenceObservable extends WAObservable {

    public void notifyTextChanged(CharSequence newText) {

        for (int i = mObservers.size() - 1; i >= 0; i--) {
            InputWatcher observer = ((InputWatcher) mObservers.get(i));

            observer.onInputAccepted(newText);

        }

    }

    /**
     * Makes the same walk while holding the observer list's lock, but delivers the text to
     * onInputRejected.
     */
    public void notifyTextChangedSynchronized(CharSequence newText) {

        synchronized (mObservers) {

            for (int i = mObservers.size() - 1; i >= 0; i--) {

                InputWatcher observer = ((InputWatcher) mObservers.get(i));
                observer.onInputRejected(newText);

            }


        }
    }

}
