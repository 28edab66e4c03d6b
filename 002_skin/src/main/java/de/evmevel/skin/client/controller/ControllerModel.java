/*
 * Holds the shared runtime state of one controller: configuration, the applet and communication
 * handle from init, the timeout, the queues and worker threads built by allocate, a wait counter
 * and collected error text. The constructor reads the default timeout, init stores the
 * environment, allocate creates the queues and both threads (each handed this model) and dispose
 * drops them again. Synchronized methods guard the wait counter and a one-slot apply-event handoff
 * in which getApplyEventMessage blocks until setApplyEventMessage supplies a message. Loggers are
 * made per instance around one static console handler, and getRuntimeInfo lazily subscribes one
 * RuntimeHandler to the seven statistic loggers, leaving out the engine logger.
 */
package de.evmevel.skin.client.controller;

import de.evmevel.skin.client.comm.CommunicatorThread;
import de.evmevel.skin.client.comm.ICommunicationHandle;
import de.evmevel.skin.client.config.ConfigModel;
import de.evmevel.skin.client.controller.logging.LogConsoleHandler;
import de.evmevel.skin.client.controller.logging.LogFormatter;
import de.evmevel.skin.client.controller.logging.RuntimeHandler;
import de.evmevel.skin.client.controller.utils.LIFO;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JApplet;

public class ControllerModel {
    
    private AbstractController controller;
    
    /** Whether the loaded configuration reported an addon. */
    private boolean addonLoaded;

    /** Reference to the applet using this instance. */
    private JApplet applet;
    
    /** Handle that is used to do the communication. */
    private ICommunicationHandle comm;
    
    /** A {@link File} representation of the applet's working directory. */
    private File workingDirectory;
    
    /** Build of the client */ 
    private String build;
    
    /** Name of splash-image */ 
    private String splash;
    
    /** The communicator thread waits for new input data here. */
    public LIFO inputQueue;
    
    /** The communicator thread puts new output data here. */
    public LIFO outputQueue;

    /** The communicator thread puts new priority output data here. */
    public LIFO priorityOutputQueue;

    /** Holds the configuration model of this controller. */
    public ConfigModel cfgModel;
    
    /** Error messages are added here. */
    private StringBuffer errorBuffer;
    
    /** Wait for n commands or events. */
    private int waitFor;
    
    /** Instance of the executor thread. */
    private ExecutorThread executorThread;
    
    /** Instance of the communicator thread. */
    private CommunicatorThread communicatorThread;
    
    /** Data structure containing all SkinWidgets with changed values.*/
    private Vector changedWidgets;
    
    private boolean restart;
    
    /**
     * Timeout in seconds as last passed to setTimeout; while it is null, getTimeout derives
     * seconds from timeoutMillis instead.
     */
    private Integer timeout;
    
    /**
     * Timeout in milliseconds, starting from the bundle default or 120000; setTimeout keeps it in
     * step and sets 0 for any non-positive value.
     */
    private long timeoutMillis;
    
    private boolean waitForApplyEvent;
    /**
     * One-slot mailbox: non-null means a message is waiting to be taken by getApplyEventMessage.
     */
    private String applyEventMessage;
    
    /**
     * Static so that every logger of every instance writes through the same handler; createLogger
     * removes it before adding so that a named Logger shared by several instances holds it only
     * once.
     */
    private static ConsoleHandler consoleHandler = new LogConsoleHandler();
    public final Logger LOGGER_ENGINE = createLogger("de.evmevel.skin.client.engine");
    public final Logger LOGGER_RESP_TIME = createLogger("de.evmevel.skin.client.responseTime");
    public final Logger LOGGER_EXEC_TIME = createLogger("de.evmevel.skin.client.executionTime");
    public final Logger LOGGER_WAIT_CMDS = createLogger("de.evmevel.skin.client.numOfWaitingCommands");
    public final Logger LOGGER_WAIT_EVTS = createLogger("de.evmevel.skin.client.numOfWaitingEvents");
    public final Logger LOGGER_OBJECTS = createLogger("de.evmevel.skin.client.numOfObjects");
    public final Logger LOGGER_MESSAGES = createLogger("de.evmevel.skin.client.messages");
    public final Logger LOGGER_COMMANDS = createLogger("de.evmevel.skin.client.commands");

    private RuntimeHandler handler;     
    
    public ControllerModel(AbstractController controller) 
    {
        this.controller = controller;
        ResourceBundle defaultBundle = ResourceBundle.getBundle("de.evmevel.skin.client.defaults");
        try
        {
        	// The bundle value is taken as milliseconds; only non-numeric text falls back to the
        	// constant below.
        	timeoutMillis = Integer.parseInt(defaultBundle.getString("comm.defaultTimeout"));
        }
        catch(NumberFormatException nfe)
        {
        	// 120000 ms, which getTimeout reports as 120 seconds.
        	timeoutMillis = 120000;
        }
    }

    public int getTimeout() 
    {
    	// Integer division truncates, e.g. 120000 ms gives 120 and 1500 ms gives 1.
    	if(timeout == null)
    	{
    		return (int)(this.timeoutMillis/1000);
    	}
		return timeout.intValue();
	}

	public void setTimeout(int timeout) 
	{
		// Kept as given even when non-positive, so after setTimeout(-5) getTimeout returns -5
		// while timeoutMillis is 0.
		this.timeout = new Integer(timeout);
		if(timeout > 0)
		{
			// E.g. 30 gives 30000; the product is computed in int before widening, so inputs above
			// 2147483 seconds overflow.
			timeoutMillis = timeout*1000;
		}
		else if(timeout <= 0)
		{
			timeoutMillis = 0;
		}
		
	}

	public long getTimoutMillis() {
		return timeoutMillis;
	}

	/**
	 * Must run before allocate, since the communicator thread is built from comm and splash.
	 */
	public void init(JApplet applet, ICommunicationHandle comm, File workingDirectory, String build, String splash) 
    {
        this.applet= applet;
        this.comm= comm;
        this.workingDirectory= workingDirectory;
        this.build = build;
        this.splash = splash;
    }

    public ConfigModel loadConfig() 
    {
        // Loads only once; after an IOException cfgModel stays null, so the next call tries again
        // and addonLoaded keeps its earlier value.
        if (cfgModel == null) {
            try {
                cfgModel = new ConfigModel();
                cfgModel.load(this);
                addonLoaded= cfgModel.addonLoaded();
            } catch (IOException ioExc) {
                ioExc.printStackTrace();
                cfgModel = null;
            }
        }
        
        return cfgModel;
    }
    
    public boolean addonLoaded() {
        return addonLoaded;
    }

	public boolean getRestart()
	{
		return restart;
	}

	public void setRestart(boolean restart)
	{
		this.restart = restart;
	}

    public URL getWebappUrl() {
        // The code base is asked for only in applet mode; otherwise the result is null and applet
        // may be unset.
        return (controller.isApplet() ? applet.getCodeBase() : null);
    }
    
    public String getBuild() 
    {
    	return this.build;
    }
    
    /**
     * Each call replaces the queues, threads and widget vector and resets the error text and wait
     * counter, so a new run starts from an empty state; the priority queue is built with smaller
     * sizes than the other two.
     */
    public void allocate()
    {
        inputQueue= new LIFO(1000, 1000);
        outputQueue= new LIFO(1000, 1000);
        priorityOutputQueue = new LIFO(10, 10);
        executorThread= new ExecutorThread(this);
        communicatorThread= new CommunicatorThread(this, comm, splash);
        changedWidgets = new Vector();
        errorBuffer= null;
        waitFor= 0;
    }
    
    /**
     * Only clears references, and the threads are not signalled here; getters such as getExecutor
     * return null afterwards until allocate runs again.
     */
    public void dispose()
    {
        executorThread= null;
        communicatorThread= null;
        inputQueue= null;
        outputQueue= null;
        priorityOutputQueue = null;
        changedWidgets= null;
        errorBuffer= null;
    }
    
    public Collection getChangedWidgets() {
        return changedWidgets;
    }

    public File getWorkingDirectory() {
        return workingDirectory;
    }
    
    public JApplet getApplet() {
    	return applet;
    }
    
    public AbstractController getController() {
    	return controller;
    }
    
    public ExecutorThread getExecutor() {
    	return executorThread;
    }
    
    public CommunicatorThread getCommunicator() {
    	return communicatorThread;
    }

    public synchronized void incWaitFor() {
        waitFor++;
    }
    
    /**
     * Never lets the counter go below zero; the boolean tells the caller whether a pending wait
     * was actually consumed.
     */
    public synchronized boolean decWaitFor() {
        if (waitFor > 0) {
            waitFor--;
            return true;
        } else {
            return false;
        }
    }
    
    public synchronized boolean waitForApplyEvent() {
    	return waitForApplyEvent;
    }
    
    public synchronized void setWaitForApplyEvent(boolean value) {
    	waitForApplyEvent = value;
    }

    /**
     * The loop re-checks after each wake-up, and the field is cleared on return so that each
     * message is handed out only once.
     */
    public synchronized String getApplyEventMessage() throws InterruptedException {
    	while(applyEventMessage == null) {
    		wait();
    	}
    	String message = applyEventMessage;
    	applyEventMessage = null;
    	
    	return message;
    }
    
    /**
     * Overwrites any message not yet taken; notify wakes a single waiting thread.
     */
    public synchronized void setApplyEventMessage(String msg) {
    	applyEventMessage = msg;
    	notify();
    }
    
    /**
     * The buffer is created lazily so that resetErrorMessages can return null when nothing was
     * reported.
     */
    public void addErrorMessage(String msg) {
        if (errorBuffer == null) {
            errorBuffer= new StringBuffer();
        }
        errorBuffer.append(msg).append('\n');
    }
    
    /**
     * E.g. after addErrorMessage("a") and addErrorMessage("b") this returns "a\nb\n" and the next
     * call returns null.
     */
    public String resetErrorMessages() {
        if (errorBuffer == null) {
            return null;
        } else {
            String buffer= errorBuffer.toString();
            errorBuffer= null;
            return buffer;
        }
    }

    /**
     * Turning off parent handlers sends records only to the shared console handler and not also to
     * the root handlers; messages below INFO are dropped.
     */
    private Logger createLogger(String name) {
        Logger logger = Logger.getLogger(name);
        logger.removeHandler(consoleHandler);
        logger.addHandler(consoleHandler);
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.INFO);
        
        return logger;
    }
    
    public String getLoggerLabel(String name) {
        return LogFormatter.getLabel(name);
    }
    
    /**
     * Created on the first call and reused afterwards; this method is not synchronized.
     */
    public RuntimeHandler getRuntimeInfo() {
       if(handler == null){ 
            handler = new RuntimeHandler();
            
            // Resp time
            handler.subscribe(LOGGER_RESP_TIME);
            // Exec time
            handler.subscribe(LOGGER_EXEC_TIME);            
            // wait commands
            handler.subscribe(LOGGER_WAIT_CMDS);            
            // wait events
            handler.subscribe(LOGGER_WAIT_EVTS);            
            // number of objects
            handler.subscribe(LOGGER_OBJECTS);
            // messages
            handler.subscribe(LOGGER_MESSAGES);
            // commands
            handler.subscribe(LOGGER_COMMANDS);
       }
       
       return handler;
    }    
}
