/*
 * Starts one client from window.cmd for all tests and checks the widgets it built, its answers to
 * a query, an error for an unknown class and the messages sent after a change. All tests share
 * that client and its recorded messages, so the one test that edits the fill-in is ordered last to
 * keep the values the others read.
 */
package de.evmevel.skin.client.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.evmevel.skin.client.event.QueueEntry;
import de.evmevel.skin.components.fieldlevel.PButton;
import de.evmevel.skin.components.fieldlevel.PFillIn;
import de.evmevel.skin.components.fieldlevel.PLabel;
import de.evmevel.skin.components.window.PWindow;

import java.awt.Color;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The client started from a command file (window.cmd) builds a window with a fill-in, a label
 * and a button, answers a query, reports an unknown class and sends events (runs under Xvfb).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientStartTest {

    private static ClientRun client;

    @BeforeAll
    static void start() throws Exception {
        client = new ClientRun("window.cmd");
    }

    @AfterAll
    static void stop() {
        client.stop();
    }

    @Test
    void commandFileBuildsTheWindow() throws Exception {
        PWindow window = (PWindow) client.object("W1");
        PFillIn fillIn = (PFillIn) client.object("F1");
        assertNotNull(window);
        assertEquals("Hello", window.getTitle());
        assertTrue(window.isVisible());
        // The fill-in's parent is the window's content pane, which carries the window's background
        // color.
        assertEquals(new Color(255, 255, 180), fillIn.getParent().getBackground()); // the window's content
        assertEquals("World, you", fillIn.getInputValue());
        assertEquals("Name", fillIn.getLabelText());
        assertEquals("Hello label", ((PLabel) client.object("L1")).getInputValue());
        assertEquals("OK", ((PButton) client.object("B1")).getText());
        assertTrue(SwingUtilities.isDescendingFrom(fillIn, window));
    }

    @Test
    void queryAnswersWithTheFieldValues() throws Exception {
        // The comma inside "World, you" goes out as "\," so it is not read as a field separator.
        assertEquals("!,F1,VALUE=World\\, you,LABEL=Name;", client.sentMessage("!,F1"));
        assertEquals("!,W1,BGCOLOR=C1;", client.sentMessage("!,W1"));
    }

    @Test
    void unknownClassIdIsAProtocolError() throws Exception {
        client.object("W1");
        // The unknown class name is put straight into the input queue, as if the engine had sent
        // it.
        client.applet.cntrModel.inputQueue.put(new QueueEntry("+,X1,NOSUCH;"));
        String errors = null;
        // Each empty invokeAndWait lets the event thread finish what is queued before it; the loop
        // treats null as no error yet and tries up to 100 times.
        for (int i = 0; i < 100 && errors == null; i++) {
            SwingUtilities.invokeAndWait(() -> { });
            errors = client.applet.cntrModel.resetErrorMessages();
        }
        assertNotNull(errors);
        assertTrue(errors.contains("NOSUCH") && errors.contains("X1"), errors);
    }

    @Test
    @Order(Integer.MAX_VALUE) // last: changes the fill-in
    void subscribedButtonEventReachesTheEngine() throws Exception {
        PButton button = (PButton) client.object("B1");
        PFillIn fillIn = (PFillIn) client.object("F1");
        SwingUtilities.invokeAndWait(() -> {
            fillIn.setText("Changed");
            fillIn.inputValueChanged();
            button.doClick();
        });
        // The new VALUE and the CHOOSE event are expected in one message, the value first.
        assertEquals("=,F1,VALUE=Changed;>,B1,CHOOSE;", client.sentMessage("=,F1,VALUE=Changed"));
    }
}
