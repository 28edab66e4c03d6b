package de.evmevel.skin.client.controller.utils;

import de.evmevel.skin.client.event.QueueEntry;

import java.util.Vector;

/**
 * Blocking queue of the controller's messages. Entries are taken in the order they were put
 * (first in, first out).
 */
public class LIFO {

    private final Vector<QueueEntry> entries;

    public LIFO(int initialCapacity, int capacityIncrement) {
        // A capacity increment of 0 lets the Vector double its size when it is full.
        entries = new Vector<QueueEntry>(initialCapacity, capacityIncrement);
    }

    /**
     * Waits until an entry is available and removes the oldest one.
     */
    public synchronized QueueEntry poll() throws InterruptedException {
        // A loop, not an if: notifyAll wakes every waiting thread, and another one may take the
        // entry first.
        while (entries.isEmpty()) {
            wait();
        }
        return entries.remove(0);
    }

    /**
     * Removes the oldest entry, or returns <code>null</code> when the queue is empty.
     */
    public synchronized QueueEntry pollNoWait() {
        return entries.isEmpty() ? null : entries.remove(0);
    }

    public synchronized void put(QueueEntry entry) {
        entries.add(entry);
        notifyAll();
    }

    public synchronized int size() {
        return entries.size();
    }
}
