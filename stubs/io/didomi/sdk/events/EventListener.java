/*
 * Stand-in for io.didomi.sdk.events.EventListener (Didomi consent SDK), which can't be had here:
 * an adapter whose methods do nothing until overridden.
 */
package io.didomi.sdk.events;

/**
 * Only three callbacks exist in this stub; Didomi's EventListener has many more.
 */
public class EventListener {

    public void consentChanged(ConsentChangedEvent event) {
    }

    public void hideNotice(HideNoticeEvent event) {
    }

    public void showNotice(ShowNoticeEvent event) {
    }
}
