/*
 * Hands out wrapping sequence IDs for events (prefix n) and heartbeats (prefix h), each saved to
 * shared preferences so numbering continues across launches once init has loaded the counters.
 */
package com.wa.sdk.wa;

import android.content.Context;

import com.wa.sdk.common.WASharedPrefHelper;

public class SequenceNumberGenerator {

    private static SequenceNumberGenerator instance;
    private WASharedPrefHelper prefHelper;
    private boolean initialized = false;
    /**
     * Holds the next number to hand out, which is also the value saved after each call.
     */
    private long eventSequence = 1;
    private long heartbeatSequence = 1;

    private static final long MAX_NUMBER = 1000000;

    private SequenceNumberGenerator() {
    }

    /**
     * Get singleton instance
     *
     * @return instance.
     */
    public static SequenceNumberGenerator getInstance() {
        synchronized (SequenceNumberGenerator.class) {
            if (instance == null) {
                instance = new SequenceNumberGenerator();
            }
            return instance;
        }
    }

    /**
     * Generator next event id
     *
     * @return event id.
     */
    public synchronized String nextEventId() {
        // The saved value is the next number, so after a restart numbering resumes from there. At
        // 1000000 it returns n1000000, the counter passes MAX_NUMBER and wraps to 1. Before init
        // it returns n1 without counting.
        if (initialized) {
            String id = "n" + (eventSequence++);
            if (eventSequence > MAX_NUMBER) {
                // reset to 1
                eventSequence = 1;
            }
            prefHelper.saveLong("wa_event_sequence_num", eventSequence);
            return id;
        }
        return "n1";
    }

    /**
     * Initialize
     *
     * @param context {@link Context}
     */
    public void init(Context context) {
        // Not synchronized; only the flag, set after both counters are read, stops a second load.
        if (initialized) {
            return;
        }
        prefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config");
        eventSequence = prefHelper.getLong("wa_event_sequence_num", 1);
        heartbeatSequence = prefHelper.getLong("wa_heartbeat_sequence_num", 1);
        initialized = true;
    }

    /**
     * Generator next heartbeat id
     *
     * @return heartbeat id.
     */
    public synchronized String nextHeartbeatId() {
        // Same wrap and save rule as nextEventId; before init it returns n1, not an h-prefixed ID.
        if (initialized) {
            String id = "h" + (heartbeatSequence++);
            if (heartbeatSequence > MAX_NUMBER) {
                // reset to 1
                heartbeatSequence = 1;
            }
            prefHelper.saveLong("wa_heartbeat_sequence_num", heartbeatSequence);
            return id;
        }
        return "n1";
    }

}
