/*
 * Stand-in for io.didomi.sdk.events.HideNoticeEvent (Didomi consent SDK), which can't be had here.
 */
package io.didomi.sdk.events;

public class HideNoticeEvent {
}
