/*
 * Stand-in for io.didomi.sdk.events.ConsentChangedEvent (Didomi consent SDK), which can't be had here.
 */
package io.didomi.sdk.events;

public class ConsentChangedEvent {
}
