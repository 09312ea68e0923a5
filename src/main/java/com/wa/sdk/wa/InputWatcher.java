/*
 * Abstract listener told whether a piece of entered text was accepted or rejected.
 */
package com.wa.sdk.wa;

public abstract class InputWatcher {
    public abstract void onInputAccepted(CharSequence text);
    public abstract void onInputRejected(CharSequence text);
}
