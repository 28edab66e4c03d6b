/*
 * Runs the client side of a turn-based text exchange on its own daemon thread. Each round writes
 * outgoing messages followed by a ready marker, then reads incoming commands until the peer's own
 * ready marker arrives. Outgoing text comes from the model's apply-event message, its normal
 * output queue or its priority queue, chosen by the model's wait tests. Incoming commands are
 * split on unescaped terminators and put on the model's input queue. A CursorSetter thread
 * switches the busy cursor after a delay, and an optional splash window is hidden once a round
 * brings commands or communication fails. Each caught failure ends the loop and shuts down the
 * event handler, and the finally block stops the controller.
 */
package de.evmevel.skin.client.comm;

import de.evmevel.skin.PApplet;
import de.evmevel.skin.client.comm.exceptions.ClientTimeoutException;
import de.evmevel.skin.client.comm.exceptions.CommunicationException;
import de.evmevel.skin.client.comm.exceptions.ConnectException;
import de.evmevel.skin.client.comm.exceptions.ServerTimeoutException;
import de.evmevel.skin.client.controller.AbstractController;
import de.evmevel.skin.client.controller.ControllerModel;
import de.evmevel.skin.client.controller.ExecutorThread;
import de.evmevel.skin.client.controller.utils.Helper;
import de.evmevel.skin.client.event.QueueEntry;
import de.evmevel.skin.client.interpreter.ICommandCharacters;

import java.awt.Graphics;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JWindow;

public class CommunicatorThread extends Thread
    implements ICommCharacters, ICommandCharacters
{
    private static final Logger logger = Logger.getLogger(
        CommunicatorThread.class.getName());
        
    private static final ResourceBundle resources = ResourceBundle.getBundle(
        "de.evmevel.skin.client.messages");

    private ControllerModel cntrModel;
    private ICommunicationHandle commHandle;
    private CursorSetter cursorSetter;
    /**
     * Set only in the finally block of run; read through hasStopped.
     */
    private boolean stopped;
    
    private static final String ENCODING = "UTF-8";
    
    /**
     * Written after each batch of outgoing messages to hand the turn to the peer; an incoming
     * message that starts with this character ends the read phase.
     */
    private static final String READY_STR =  String.valueOf(COM_READY);
    /**
     * Compared with the whole incoming message, so it matches only a message made of that single
     * character.
     */
    private static final String APPLY_STR =  String.valueOf(CMD_APPLY);
    
    /**
     * Null while no splash is shown; set by showSplash and cleared by hideSplash.
     */
    private JWindow splash;
    
    
    public CommunicatorThread(ControllerModel cntrModel,
        ICommunicationHandle commHandle, String splashURL)
    {
        super("SC-CommunicatorThread");
        this.cntrModel = cntrModel;
        this.commHandle = commHandle;
        // cntrModel must already be assigned here, because the CursorSetter constructor reads the
        // executor from it and starts its thread at once.
        this.cursorSetter = new CursorSetter();
        // As a daemon, this thread alone does not keep the JVM running.
        this.setDaemon(true);
        
        if (splashURL != null) {
            showSplash(splashURL);
        }
        
        // Copied to a final local so the anonymous hook can capture it; the hook ends the
        // communication when the JVM exits, and its errors are ignored.
        final ICommunicationHandle shutdownHandle = this.commHandle;
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                try {
                    shutdownHandle.endComm();
                }
                catch (Exception e) {
                    // application shutdown -> no message
                }
            }
        });
        
    }
    
    
    
    
    /**
     * Loops over write and read rounds until an exception leaves the loop; the finally block then
     * resets the cursor, may end the connection, marks the thread stopped and stops the
     * controller.
     */
    public void run() {
        
        logger.info("Start communication...");
        
        // eventEntry keeps the last appliable entry written, across rounds, until a round with an
        // apply command calls copyApply on it.
        QueueEntry entry, eventEntry = null;
        QueueEntry nextEntry;
        String message;
        StringBuffer bf;
        char currChar;
        // Per-round parser state: escape marks that the previous char was ESC, index that the next
        // char starts a message, flag that the current message expects an extra reply, received
        // that a plain command was completed, and state that apply arrived while eventEntry was
        // pending.
        int escape, index, state, flag, received, count;
        // t1 is the start time of the current response measurement, -1 when none runs; t is the
        // last logged response time.
        long t1 = 0, t2 = 0;
        long t = 0;
        
        AbstractController controller = cntrModel.getController();
                
        try {
            boolean loggingEnabled;
            // Called once before the first round; a ConnectException from it goes straight to its
            // handler below.
            commHandle.startComm(ENCODING, cntrModel.getTimoutMillis());
            
            for (;;) {
                
                // Re-read each round, so a level change on the response-time logger takes effect
                // while running.
                loggingEnabled = cntrModel.LOGGER_RESP_TIME.isLoggable(Level.INFO);
                cursorSetter.setWaiting(false);
                
                // Branch order decides what is written: the apply-event message first, then the
                // normal queue while decWaitFor returns false, otherwise one priority message.
                if (cntrModel.waitForApplyEvent()) {
                    
                    message = cntrModel.getApplyEventMessage();
                    // A fresh entry is made so the read phase has an entry to return with the
                    // ready marker.
                    entry = new QueueEntry(message);
                    
                    commHandle.startWrite(cntrModel.getTimoutMillis());
                    commHandle.writeString(message);
                    commHandle.writeString(READY_STR);
                    commHandle.endWrite();
                    
                    if (logger.isLoggable(Level.INFO)) {
                        logger.info("OUTPUT 0: " + message);
                    }
                    
                    // -1 means no response time is measured this round.
                    t1 = loggingEnabled ? System.currentTimeMillis() : -1;

                    cntrModel.LOGGER_MESSAGES.info(message);
                    
                }
                else if (!cntrModel.decWaitFor()) {
                    
                    logger.info("WRITE MODE - Wait for new messages...");
                    
                    // The backlog is logged only when it is not empty.
                    if ((count = cntrModel.outputQueue.size()) > 0) {
                        cntrModel.LOGGER_WAIT_EVTS.info(Integer.toString(count));
                    }
                    
                    t1 = loggingEnabled ? System.currentTimeMillis() : -1;
                    
                    entry = cntrModel.outputQueue.poll();
                    commHandle.startWrite(cntrModel.getTimoutMillis());
                    
                    // Writes queued entries back to back in one write phase; the batch stops after
                    // the first appliable entry, which becomes eventEntry, or when pollNoWait
                    // finds nothing. Example: queue A, B (appliable), C sends A and B, and C waits
                    // for the next round.
                    for (;;) {
                        
                        message = entry.getMessage();
                        
                        if (PApplet.SYNCMODE_DEBUG) {
                            System.err.println("<<< OUT : " + message);
                        }
                                                
                        commHandle.writeString(message);
                        
                        if (logger.isLoggable(Level.INFO)) {
                            logger.info("OUTPUT 2: " + message);
                        }
                        
                        cntrModel.LOGGER_MESSAGES.info(message);
                    
                        if (entry.isAppliable()) {
                            eventEntry = entry;
                            break;
                        }
                        else {
                        
                            nextEntry = cntrModel.outputQueue.pollNoWait();
                        
                            if (nextEntry != null) {
                                entry = nextEntry;
                            }
                            else {
                                break;
                            }
                        }
                    }
                    
                    if (PApplet.SYNCMODE_DEBUG) {
                        System.err.println("<<< OUT : " + READY_STR);
                    }
                    
                    // One ready marker follows the whole batch, so the peer answers once per
                    // batch.
                    commHandle.writeString(READY_STR);
                    commHandle.endWrite();
                    
                    if (PApplet.SYNCMODE_DEBUG) {
                        System.err.println("<<< FINISHED - waiting for commands...");
                    }
                }
                else {
                    // Taken when decWaitFor returns true; exactly one priority message and the
                    // ready marker are written this round.
                    logger.info("WRITE MODE - Wait for a priority message...");
                    cntrModel.LOGGER_WAIT_EVTS.info(Integer.toString(cntrModel.priorityOutputQueue.size()));
                    
                    t1 = loggingEnabled ? System.currentTimeMillis() : -1;
                    
                    entry = cntrModel.priorityOutputQueue.poll();
                                        
                    message = entry.getMessage();
                    
			        commHandle.startWrite(cntrModel.getTimoutMillis());
			        commHandle.writeString(message);
                    commHandle.writeString(READY_STR);
                    commHandle.endWrite();
                                        
                    if (logger.isLoggable(Level.INFO)) {
                        logger.info("OUTPUT 1: " + message);
                    }
                    
                    cntrModel.LOGGER_MESSAGES.info(message);
                    
                }
                
                logger.info("READ MODE - Wait for new commands...");
            
                // The wait cursor appears only if the read phase lasts longer than the
                // CursorSetter delay.
                cursorSetter.setWaiting(true);
                
                commHandle.startRead();
            
                // Parser state starts fresh each round; index = 1 means the first char read opens
                // a message.
                bf = new StringBuffer(100);
                flag = 0;
                state = 0;
                received = 0;
                escape = 0;
                index = 1;
                
                for(;;) {
                    
                    try {
                        // IndexOutOfBoundsException ends the read phase without a ready marker, so
                        // the round's entry is not put on the input queue; FileComm raises it when
                        // its buffer is used up.
                        currChar = commHandle.readChar();
                    }
                    catch (IndexOutOfBoundsException e) {
                        // no more input available
                        break;
                    }
                    
                    // The char after ESC is appended verbatim and never tested as ready marker or
                    // terminator, and ESC itself also stays in the text. Example: input a\;b;
                    // yields the message a\;b.
                    if (escape != 0) {
                        
                        if (logger.isLoggable(Level.FINEST)) {
                            logger.finest("Escape char: " + currChar);
                        }

                        escape = 0;
                        bf.append(currChar);
                        
                        continue;
                    }
                    
                    if (currChar == COM_ESC) {
                        logger.finest("Char == ESC --> Escape next char.");
                        escape = 1;
                        bf.append(COM_ESC);
                        continue;
                    }
                    
                    if (logger.isLoggable(Level.FINEST)) {
                        logger.finest("Don't escape char: " + currChar);
                    }

                    // This char opens a message, so it is checked for the ready marker and for
                    // commands that need an extra reply.
                    if (index != 0) {
                        
                        if (logger.isLoggable(Level.FINER)) {
                            logger.finer("First char: " + currChar);
                        }
                        
                        if (currChar == COM_READY) {
                            
                            // received != 0 means at least one command without an extra reply
                            // arrived this round; only then is the splash hidden and a pending
                            // apply resolved.
                            if (received != 0) {
                                received = 0;
                                hideSplash();
                            
                                // Example: appliable B was sent in an earlier round and is still
                                // in eventEntry; if this round sent plain X and received apply,
                                // copyApply runs on B with X and B stops being pending.
                                if (state != 0 && eventEntry != null && !entry.isAppliable()) {
                                    eventEntry.copyApply(entry);
                                    eventEntry = null;
                                }
                            }
                            
                            // The round's last entry goes back on the input queue carrying the
                            // ready marker, signalling that the peer's turn is over.
                            entry.setMessage(READY_STR);
                            cntrModel.inputQueue.put(entry);
                            // Records whether apply arrived this round; the next round's first
                            // branch test reads the model through waitForApplyEvent.
                            cntrModel.setWaitForApplyEvent(state != 0);
                            entry = null;
                            break;
                        }
                        else {
                            
                            // Measured from the time t1 was taken in the write branch to the first
                            // char of the first reply, logged only when positive and different
                            // from the last logged value, then switched off for the round.
                            // Example: t1 = 1000 and a first char at 1042 log 42 unless 42 was
                            // also logged last.
                            if (loggingEnabled && t1 > -1) {
                                t2 = System.currentTimeMillis() - t1;
                                if (t2 > 0 && t2 != t) {
                                    cntrModel.LOGGER_RESP_TIME.info(Long.toString(t2));
                                    t = t2;
                                }
                                t1 = -1;
                            }
                            
                            // commands answered by an extra message from the client
                            if (currChar == GET || currChar == INVOKE_ADHOC) {
                                flag = 1;
                            }
                            
                            index = 0;
                            bf.append(currChar);
                            continue;
                        }   
                    }
                
                    // Ends the current message; a terminator that came as the first char was taken
                    // as text above.
                    if (currChar == COM_TERM) {
                        
                        message = bf.toString();
                        
                        if (logger.isLoggable(Level.INFO)) {
                            logger.info("INPUT: " + message);
                        }
                    
                        if (flag != 0) {
                            flag = 0;
                            // Commands that need an extra reply bump the model's wait counter
                            // instead of marking the round as received.
                            cntrModel.incWaitFor();
                        }
                        else {
                            
                            received = 1;

                            // Apply only counts while an appliable entry is pending, sent this round or an earlier one.
                            if (APPLY_STR.equals(message) && eventEntry != null) {
                                state = 1;
                            }
                        }
                        
                        // Every completed command is queued, including those that need an extra
                        // reply.
                        cntrModel.inputQueue.put(new QueueEntry(message));
                        cntrModel.LOGGER_WAIT_CMDS.info(Integer.toString(cntrModel.inputQueue.size()));
                        
                        // New buffer and index = 1, so the next char opens a new message.
                        bf = new StringBuffer(100);
                        index = 1;
                    }
                    else {
                        bf.append(currChar);
                    }
                }
                
                commHandle.endRead();
                
                cursorSetter.setWaiting(false);
            }
        }
        catch (ConnectException e) {
            // Each handler hides the splash and shuts down the event handler first; errors from
            // that shutdown are ignored so the message is still shown.
            hideSplash();
            
            try {
                cntrModel.getExecutor().getObjectAdmin().getEventHandler().shutdownBlocking();
            }
            catch (Exception e1) {
                // exception while dispatch handler shutdown -> no message
            }
            
            // The comm.connect text is formatted with the connection string as its only argument.
            String msg = MessageFormat.format(resources.getString("comm.connect"),
                new Object[] { commHandle.getConnectionString() });
                
            cntrModel.LOGGER_ENGINE.severe(msg);
            cntrModel.getController().showError(msg);
        }
        catch (ServerTimeoutException e) {
            hideSplash();

            try {
                cntrModel.getExecutor().getObjectAdmin().getEventHandler().shutdownBlocking();
            }
            catch (Exception e1) {
                // exception while dispatch handler shutdown -> no message
            }
            
            // Server timeouts are logged at info level and shown as information rather than as an
            // error; the text differs for applets.
            String msg = controller.isApplet() ?
                resources.getString("comm.serverTimeout.applet") :
                resources.getString("comm.serverTimeout.application");
                
            cntrModel.LOGGER_ENGINE.info(msg);
            controller.showInfo(msg);
        }
        catch (ClientTimeoutException e) {
            hideSplash();

            try {
                cntrModel.getExecutor().getObjectAdmin().getEventHandler().shutdownBlocking();
            }
            catch (Exception e1) {
                // exception while dispatch handler shutdown -> no message
            }
            
            String msg = controller.isApplet() ?
                resources.getString("comm.clientTimeout.applet") :
                resources.getString("comm.clientTimeout.application");
                
            cntrModel.LOGGER_ENGINE.severe(msg);
            controller.showError(msg);
        }
        catch (CommunicationException e) {
            hideSplash();

            try {
                cntrModel.getExecutor().getObjectAdmin().getEventHandler().shutdownBlocking();
            }
            catch (Exception e1) {
                // exception while dispatch handler shutdown -> no message
            }
            
            // The dialog gets the client message and a detail text; for a web transport with an
            // error URL the detail becomes $URL$ followed by that URL.
            String msg = e.getClientMessage();
            
            String errMsg = e.getMessage();
            if (commHandle instanceof AbstractWebComm) {
                URL errorURL = ((AbstractWebComm) commHandle).getErrorURL();
                if (errorURL != null) {
                    errMsg = "$URL$" + errorURL.toString();
                }
            }
            
            cntrModel.LOGGER_ENGINE.severe(e.getMessage());
            controller.showError(msg, errMsg);
        }
        catch (InterruptedException e) {
            // Interruption ends the thread without showing a message.
            hideSplash();
            
            try {
                cntrModel.getExecutor().getObjectAdmin().getEventHandler().shutdownBlocking();
            }
            catch (Exception e1) {
                // exception while dispatch handler shutdown -> no message
            }
        }
        finally {
            cursorSetter.setWaiting(false);
            
            try {
                // endComm is called here only in plugin or applet mode; otherwise this method
                // leaves it to the shutdown hook from the constructor.
                if (AbstractController.isPluginMode() || controller.isApplet()) {
                    commHandle.endComm();
                }
            }
            catch (Exception e) {
                // exception while try end comm -> no message
            }
            
            // Set before stopController, so hasStopped already returns true while the controller
            // stops.
            stopped = true;
            cntrModel.getExecutor().stopController(null, true);
        }
    }
    
    
    
    
    public boolean hasStopped() {
        return stopped;
    }

    
    
    
    
    // splash screen -------------------------------------------------------------
    
    
    public void showSplash(String splashPath) {
        
        // Splash failures are silent: an IOException or a null URL leaves splash null and nothing
        // is shown.
        try {
            URL url = Helper.createURL(cntrModel, splashPath, false, false);
            cntrModel.LOGGER_ENGINE.info("Splash Screen: " + url);
            if (url != null) {
                Icon splashIcon = new ImageIcon(url);
                splash = new SplashScreen(splashIcon);
            } 
        } 
        catch (IOException e) {
            // do nothing
        }
    }
    
    
    
    
    /**
     * Once splash is null, repeated calls do nothing.
     */
    public void hideSplash() {
        
        if (splash != null) {
            splash.setVisible(false);
            splash.dispose();
            splash = null;        
        }
    }
    
    
    
    
    /**
     * Undecorated window sized to the icon, centred on screen and made visible by its own
     * constructor; paint draws only the icon at the top-left corner.
     */
    private class SplashScreen extends JWindow
    {
        private Icon splashIcon;
            
        public SplashScreen(Icon splashIcon) {
            this.splashIcon = splashIcon;
            this.setSize(splashIcon.getIconWidth(), splashIcon.getIconHeight());
            this.setLocationRelativeTo(null);
            this.setVisible(true);
        }    
            
        public void paint (Graphics g) {
            splashIcon.paintIcon(this, g, 0, 0);
        }
    }

    
    
    
      
    /**
     * Polling thread that turns the executor's wait cursor on only after waiting has lasted
     * waitCursorSetDelay ms, and back off without delay.
     */
    private class CursorSetter extends Thread
    {
        private long waitCursorSetDelay;
        private long nextSetTime;
        private boolean waitingNew, waitingOld;    
        private ExecutorThread execThread;
        private final Object lock;
        
        
        
        
        public CursorSetter() {
            super("SC-CursorSetter");
            this.setDaemon(true);
            waitingNew = false;
            waitingOld = false;
            lock = new Object();
            waitCursorSetDelay = 150l;
            // Long.MAX_VALUE means no switch is scheduled.
            nextSetTime = Long.MAX_VALUE;
            execThread = cntrModel.getExecutor();
            // Started in its own constructor, so it runs from the moment the outer thread is
            // created.
            start();
        }
        
        
        
        
        /**
         * Example: setWaiting(true) at 1000 schedules the switch for 1150; setWaiting(false) at
         * 1100 restores waitingNew = waitingOld = false, so the cursor never changes and short
         * read phases cause no flicker.
         */
        public void setWaiting(boolean waiting) {
            
            synchronized (lock) {
            
                // A repeated call with the same value keeps the existing schedule.
                if (waiting != waitingNew) {
                
                    waitingNew = waiting;
                
                    if (waiting) {
                        nextSetTime = System.currentTimeMillis() + waitCursorSetDelay;
                    }
                    else {
                        nextSetTime = 0;
                    }
                }
            }
        }
        
        
        
        
        /**
         * Checks every 10 ms under the lock whether the requested state differs from the applied
         * one and its time has come.
         */
        public void run() {
            
            for (;;) {
                
                synchronized (lock) {
            
                    if (waitingNew != waitingOld && System.currentTimeMillis() >= nextSetTime) {
                        try {
                            if (waitingNew) {
                                execThread.setWaitCursor();
                            }
                            else {
                                execThread.setDefaultCursor();
                            }
                            // Recorded only after the cursor call succeeds; if it throws, the
                            // switch is retried on the next tick.
                            waitingOld = waitingNew;
                            nextSetTime = Long.MAX_VALUE;
                        }
                        catch (Exception e) {
                            // Exception in setting the cursor -> no message
                        }
                    }
                }
                
                try {
                    sleep(10l);
                }
                catch (Exception e) {
                    // sleep interrupted -> no message
                }
            }
        }
    }
}
