/*
 * Carries one tracking event from the game to the track components. Builder fills a private
 * instance, track hands that instance to WATrackProxy, and each component then asks the event for
 * its name, value and map by channel string. The only per-channel state is a map of override names
 * and a set of disabled channels; the value and the key-value map are shared by all channels.
 */
package com.wa.sdk.track.model;

import android.content.Context;

import com.wa.sdk.track.WATrackProxy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A tracking event: a default name, value and key-value map sent to every tracking channel
 * (WINGA, APPSFLYER, FIREBASE ...), with a per-channel name where a channel needs another one, and
 * channels that must not receive it. Built with {@link Builder}.
 */
public class WAEvent {

    private String defaultEventName;
    private float defaultValue;
    /**
     * Final but mutable: setDefaultEventValues clears and refills it rather than replacing it, so
     * a reference returned by getDefaultEventValues stays the live map.
     */
    private final Map<String, Object> defaultEventValues = new HashMap<>();

    private final Map<String, String> channelEventNames = new HashMap<>();
    /**
     * Channels are enabled unless listed here, and nothing in the shown code removes a channel
     * once it has been added.
     */
    private final Set<String> disabledChannels = new HashSet<>();

    private WAEvent() {
    }

    /**
     * Sends the event to every tracking component.
     */
    public void track(Context context) {
        WATrackProxy.trackEvent(context, this);
    }

    public String getDefaultEventName() {
        return defaultEventName;
    }

    public float getDefaultValue() {
        return defaultValue;
    }

    /**
     * Never null; a channel may add to it (e.g. a sign) before sending.
     */
    public Map<String, Object> getDefaultEventValues() {
        return defaultEventValues;
    }

    /**
     * An unknown or null channel counts as enabled, because only disabled channels are stored.
     */
    public boolean isChannelEnabled(String channel) {
        return !disabledChannels.contains(channel);
    }

    /**
     * The name set for the channel, else the default name.
     */
    public String getChannelEventName(String channel) {
        String name = channelEventNames.get(channel);
        return name != null ? name : defaultEventName;
    }

    /**
     * True when the channel has no name of its own and gets the default name.
     */
    public boolean isDefaultEventName(String channel) {
        // Example: after setChannelEventName("x", "a") this is false for "x" and true for every
        // other channel. A channel mapped to null counts here as having its own name, yet
        // getChannelEventName gives it the default name.
        return !channelEventNames.containsKey(channel);
    }

    /**
     * The value a channel sends; channels have no value of their own, so this is the default value.
     */
    public float getChannelValue(String channel) {
        return defaultValue;
    }

    /**
     * The key-value map of the channel; channels have no map of their own, so this is null and
     * each channel falls back to the default map.
     */
    public Map<String, Object> getChannelEventValues(String channel) {
        return null;
    }

    @Override
    public String toString() {
        // Prints every field; map and set contents use their elements' own toString.
        return "WAEvent{defaultEventName='" + defaultEventName + "', defaultValue=" + defaultValue
                + ", defaultEventValues=" + defaultEventValues + ", channelEventNames=" + channelEventNames
                + ", disabledChannels=" + disabledChannels + "}";
    }

    /**
     * Fluent builder: every setter returns this, so calls can be chained.
     */
    public static class Builder {

        /**
         * build returns this same object, not a copy. A setter called after build therefore
         * changes the event already handed out, and two build calls return the same event.
         */
        private final WAEvent event = new WAEvent();

        public Builder setDefaultEventName(String eventName) {
            event.defaultEventName = eventName;
            return this;
        }

        public Builder setDefaultValue(float value) {
            event.defaultValue = value;
            return this;
        }

        /**
         * A repeated key overwrites its earlier value.
         */
        public Builder addDefaultEventValue(String key, Object value) {
            event.defaultEventValues.put(key, value);
            return this;
        }

        /**
         * Replaces the default map with a copy of the given one.
         */
        public Builder setDefaultEventValues(Map<String, Object> values) {
            event.defaultEventValues.clear();
            // A null map leaves the values empty rather than failing.
            if (values != null) {
                event.defaultEventValues.putAll(values);
            }
            return this;
        }

        /**
         * Replaces any name set earlier for the same channel.
         */
        public Builder setChannelEventName(String channel, String eventName) {
            event.channelEventNames.put(channel, eventName);
            return this;
        }

        public Builder disableChannel(String channel) {
            event.disabledChannels.add(channel);
            return this;
        }

        public WAEvent build() {
            return event;
        }
    }
}
