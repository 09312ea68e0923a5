/*
 * Stand-in for io.didomi.sdk.functionalinterfaces.DidomiCallable (Didomi consent SDK), which can't
 * be had here.
 */
package io.didomi.sdk.functionalinterfaces;

public interface DidomiCallable {

    void call() throws Exception;
}
