/*
 * Fans one event out to every registered tracking component, after a global switch is checked.
 */
package com.wa.sdk.track;

import android.content.Context;

import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.model.WAEvent;

import java.util.SortedMap;

/**
 * Static entry point for tracking: an event goes to every track component (module "TRA") in
 * platform order; each decides by the event's channel settings whether and how it sends it.
 */
public final class WATrackProxy {

    public static void trackEvent(Context context, WAEvent event) {
        // With tracking off, the event is dropped without any trace; nothing keeps it for later.
        if (!WASdkProperties.getInstance().isTrackingEnabled()) {
            return;
        }
        SortedMap<String, WAComponent> components = WASdkProperties.getInstance().getComponentsByModule("TRA");
        for (String key : components.keySet()) {
            // A component is looked up by its key for every event. A key that yields null is
            // skipped, so one missing platform does not stop the others from receiving the event.
            WAITrack track = (WAITrack) WAComponentFactory.createComponent(key, "TRA");
            if (track != null) {
                track.trackEvent(context, event);
            }
        }
    }
}
