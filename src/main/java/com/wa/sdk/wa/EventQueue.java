/*
 * Keeps pending events as a list of Serializable objects in memory and mirrors that list to one
 * file with Java serialization, rewriting the whole list whenever it changes. The list, cursor and
 * current are shared state guarded by the queue's own lock, since every public method is
 * synchronized. Each peek must be followed by one onSendResult; the result is matched to the
 * peeked event by identity. Capacity is unbounded until setCapacity is called.
 */
package com.wa.sdk.wa;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * File-backed queue of events waiting to be sent again. Every change is written to the file, so the
 * events survive a restart. peek hands out the next event to send; onSendResult then removes it
 * (success) or keeps it and moves past it (failure), so one pass over the queue ends even while the
 * server fails. reset starts the next pass from the oldest event. When the queue is full, the oldest
 * event is dropped.
 */
public class EventQueue {

    private final File file;

    private final List<Serializable> items;

    private int capacity = Integer.MAX_VALUE;

    /** Index of the event the next peek returns. */
    private int cursor = 0;

    /** The event handed out by the last peek, waiting for its send result. */
    private Object current;

    private EventQueue(File file, List<Serializable> items) {
        this.file = file;
        this.items = items;
    }

    /**
     * Opens the queue stored in the file, creating its folder if needed.
     *
     * @return the queue, or null if the folder can't be created
     */
    public static EventQueue open(File file) {
        if (file == null) {
            return null;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return new EventQueue(file, load(file));
    }

    @SuppressWarnings("unchecked")
    private static List<Serializable> load(File file) {
        if (!file.isFile()) {
            return new ArrayList<>();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // The list that was read is copied into an ArrayList the queue owns, so it can be
            // changed whatever list type was saved.
            return new ArrayList<>((List<Serializable>) in.readObject());
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            // An unreadable file is dropped and the queue starts empty.
            file.delete();
            return new ArrayList<>();
        }
    }

    private void save() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            // A copy is written so that the stream always holds a plain ArrayList. A failed write
            // is only printed, so the memory and the file can differ until the next successful
            // save.
            out.writeObject(new ArrayList<>(items));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private int indexOfCurrent() {
        for (int i = 0; i < items.size(); i++) {
            // Uses == rather than equals, so two equal events stay distinct and the exact object
            // returned by peek is found even after its index has moved.
            if (items.get(i) == current) {
                return i;
            }
        }
        return -1;
    }

    /** Drops the oldest events beyond the capacity. */
    private void trim() {
        // Example: capacity 3, items [a,b,c,d], cursor 2: a is removed and the cursor becomes 1,
        // still pointing at c. A cursor already at 0 stays at 0.
        while (items.size() > capacity) {
            items.remove(0);
            if (cursor > 0) {
                cursor--;
            }
        }
    }

    public synchronized void setCapacity(int capacity) {
        this.capacity = capacity;
        int size = items.size();
        trim();
        if (size != items.size()) {
            save();
        }
    }

    public synchronized void push(Serializable event) {
        items.add(event);
        trim();
        // With a capacity of 0 or less, every push leaves the list empty.
        save();
    }

    /**
     * @return the next event to send in this pass, or null when the pass is done
     */
    public synchronized Object peek() {
        // The cursor does not move here, so two peeks without an onSendResult between them return
        // the same event.
        current = cursor < items.size() ? items.get(cursor) : null;
        return current;
    }

    /** Result of sending the event the last peek returned. */
    public synchronized void onSendResult(boolean success) {
        int index = indexOfCurrent();
        current = null;
        // The index is -1 when no peek came first or when trimming removed the event after the
        // peek; in that case nothing changes.
        if (index < 0) {
            return;
        }
        if (success) {
            // Example: items [a,b,c], a at index 0 succeeds: a is removed and cursor 0 now points
            // at b. Had the send failed, the cursor would be 1, and a would be skipped until
            // reset.
            items.remove(index);
            cursor = index;
            save();
        } else {
            cursor = index + 1;
        }
    }

    /** Starts the next pass from the oldest event. */
    public synchronized void reset() {
        cursor = 0;
        current = null;
    }
}
