/*
 * Checks that a LIFO built with (2, 2) hands out three entries in the order they were put, through
 * both poll and pollNoWait. It checks that pollNoWait returns null once the queue is empty. It
 * also checks that poll blocks on an empty queue until another thread puts an entry.
 */
package de.evmevel.skin.client.controller.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.evmevel.skin.client.event.QueueEntry;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class LIFOTest {

    @Test
    void entriesLeaveInTheOrderTheyCame() throws Exception {
        LIFO queue = new LIFO(2, 2);
        for (String message : new String[] { "a", "b", "c" }) {
            queue.put(new QueueEntry(message));
        }
        assertEquals("a", queue.poll().getMessage());
        assertEquals("b", queue.pollNoWait().getMessage());
        assertEquals("c", queue.poll().getMessage());
        assertNull(queue.pollNoWait());
    }

    @Test
    void pollWaitsForAnEntry() throws Exception {
        LIFO queue = new LIFO(2, 2);
        CompletableFuture<String> taken = CompletableFuture.supplyAsync(() -> {
            try {
                return queue.poll().getMessage();
            } catch (InterruptedException e) {
                return null;
            }
        });
        // After 200 ms with no entry, the background poll must still be waiting.
        Thread.sleep(200);
        assertTrue(!taken.isDone());
        queue.put(new QueueEntry("x"));
        // Waits at most 5 seconds for the blocked poll to return the new entry.
        assertEquals("x", taken.get(5, TimeUnit.SECONDS));
    }
}
