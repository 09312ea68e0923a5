/*
 * Checks EventQueue on a temporary file without Android. With capacity 3, pushing e1 to e5 keeps
 * only e3 to e5; peek walks a send pass in which a failure skips past an event and a success
 * removes it. Once the pass ends peek gives null until reset starts again from the oldest event
 * left, and opening the file again gives the same remaining events, oldest first.
 */
package com.wa.sdk.wa.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.wa.sdk.wa.EventQueue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The offline event queue: capacity drops the oldest, a pass ends on failures, the file keeps it. */
public class EventQueueTest {

    @Test
    public void capacityPassAndRestart() throws Exception {
        // A fresh temporary directory each run; the file sits under the subdirectory track/event,
        // which open has to create or accept.
        File file = new File(Files.createTempDirectory("queue").toFile(), "track/event");
        EventQueue queue = EventQueue.open(file);
        queue.setCapacity(3);
        for (int i = 1; i <= 5; i++) queue.push("e" + i);

        // full: e1 and e2 were dropped; a failed send moves past the event, a sent one leaves
        assertEquals("e3", queue.peek());
        queue.onSendResult(false);
        assertEquals("e4", queue.peek());
        queue.onSendResult(true);
        assertEquals("e5", queue.peek());
        queue.onSendResult(false);
        // The pass is over, so peek gives null until reset.
        assertNull(queue.peek());
        queue.reset();
        assertEquals("e3", queue.peek());

        // next start: the file still holds the unsent events, oldest first
        EventQueue reopened = EventQueue.open(file);
        assertEquals("e3", reopened.peek());
        // e4 was removed earlier, so once e3 is sent the next event is e5.
        reopened.onSendResult(true);
        assertEquals("e5", reopened.peek());
        reopened.onSendResult(true);
        // Both were sent, so a fresh open finds nothing left.
        assertNull(EventQueue.open(file).peek());
    }
}
