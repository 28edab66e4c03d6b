package de.evmevel.skin.client.controller;

import de.evmevel.skin.PApplet;
import de.evmevel.skin.client.admin.ObjectAdmin;
import de.evmevel.skin.client.admin.ObjectModel;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Test helper: starts the client as "PApplet localhost 1 --cmdfile&lt;file&gt;" and records the
 * messages it sends to the engine (the command file sets LOGGING=8 on object 1).
 */
class ClientRun {

    final PApplet applet = new PApplet();
    /**
     * Copy-on-write because client threads append while the test iterates over the list.
     */
    final List<String> sent = new CopyOnWriteArrayList<String>();
    private final Handler handler = new Handler() {
        public void publish(LogRecord record) { sent.add(record.getMessage()); }
        public void flush() { }
        public void close() { }
    };

    ClientRun(String commandFile) throws Exception {
        AbstractController.setPluginMode(true); // stopping must not end the JVM
        // Attached before the start so the first messages are caught too.
        Logger.getLogger("de.evmevel.skin.client.messages").addHandler(handler);
        String path = new File(getClass().getResource("/commands/" + commandFile).toURI()).getPath();
        // The path follows "--cmdfile" with no space between them.
        applet.startApplication(new String[] { "localhost", "1", "--cmdfile" + path });
    }

    ObjectAdmin admin() {
        return applet.cntrModel.getExecutor().getObjectAdmin();
    }

    /** Waits until the object exists and the event thread has run the commands before. */
    Object object(String id) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        ObjectModel model;
        while ((model = admin().findExisting(id)) == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // The empty task runs only after every event queued before it.
        SwingUtilities.invokeAndWait(() -> { });
        // Null when the object does not exist within 10 s.
        return (model == null) ? null : model.getObject();
    }

    /** Waits until a message starting with the prefix was sent and returns it. */
    String sentMessage(String prefix) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Every message sent so far is kept, so one sent earlier still matches. Gives null after
        // 10 s.
        while (System.currentTimeMillis() < end) {
            for (String message : sent) {
                if (message.startsWith(prefix)) {
                    return message;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    void stop() {
        // Detached so later runs in the same JVM do not add to this list.
        Logger.getLogger("de.evmevel.skin.client.messages").removeHandler(handler);
        applet.stopController();
    }
}
