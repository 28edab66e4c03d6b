package de.evmevel.skin.client.controller;

import de.evmevel.skin.PApplet;
import de.evmevel.skin.client.admin.ObjectAdmin;
import de.evmevel.skin.client.admin.ObjectModel;
import de.evmevel.skin.client.comm.CommunicatorThread;
import de.evmevel.skin.client.comm.ICommCharacters;
import de.evmevel.skin.client.event.QueueEntry;
import de.evmevel.skin.client.interpreter.ICommandCharacters;
import de.evmevel.skin.client.interpreter.Interpreter;
import de.evmevel.skin.client.interpreter.ParamTokenizer;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The <code>ExecutorThread</code> is responsible for handling controller commands and for
 * executing them with the help of the <code>Interpreter</code>. In the constructor the start-up
 * command - as specified in config.xml file - is processed.
 */
public class ExecutorThread extends Thread implements ICommCharacters, ICommandCharacters {
	private static final int E_SIZE = 8;

	// flag to stop/suspend thread
	private volatile boolean threadSuspended;

	// controller model configuration data
	private ControllerModel cntrModel;

	// the main objects
	private boolean showWaitCursor;
	private ObjectAdmin objectAdmin;
	private Interpreter interpreter;

	// the wait cursor and its description
	private Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
	
	// the result from command evaluation (always one result string, whose
	// format strongly depends on the requested information)
	private StringBuffer commandResult = new StringBuffer();
	
	// timer for the evaluation mode message box
	private Timer evaluationTimer;
	// flag for remembering message box is shown at least once
	private static boolean evaluationDialogShown = false;
	
	// flags for application state
	private boolean checkLicence;

	// logger object for debugging purposes
	private static Logger logger = Logger.getLogger(ExecutorThread.class.getName());
	
	/**
	 * Flag that signalize start-up phase. In this phase, the Executor is not
	 * started and can not create job for the Executor. Instead it executes and
	 * cleanup the jobs itself.
	 */
	private boolean startingUp;

	private static final Class[] NO_PARAMS = new Class[0];
	private static final Object[] NO_VALUES = new Object[0];
	private static final String APPLY_STR = Character.toString(CMD_APPLY);

	/**
	 * Constructor for the <code>ExecutorThread</code>.
	 * 
	 * @param cntrModel
	 *            ControllerModel that contains informations about the
	 *            environment of the <code>Controller</code>
	 */
	public ExecutorThread(ControllerModel cntrModel) {
		super("SC-ExecutorThread");
		this.cntrModel = cntrModel;
		// The object admin gets this thread's context class loader, which it inherits from the
		// thread that constructs it.
		objectAdmin = new ObjectAdmin(cntrModel, this.getContextClassLoader());
		interpreter = new Interpreter(cntrModel, objectAdmin);
		// While this flag is set, adhoc results go to the normal output queue instead of the
		// priority queue. It covers the start-up command, which runs synchronously here on the
		// constructing thread before start() is called.
		startingUp = true;
		// process startup command if defined
		String cmdStartUp = cntrModel.cfgModel.getStartUpCommand();
		if (cmdStartUp != null) {
			logger.fine("Process start-up-command: " + cmdStartUp);
			handleAdhocCommand(new QueueEntry(cmdStartUp));
		} else {
			logger.fine("No start-up-command defined in config.xml file.");
		}
		startingUp = false;
	}

	/**
	 * Getter for <code>objectAdmin</code>.
	 * 
	 * @return The instance of objectAdmin
	 */
	public ObjectAdmin getObjectAdmin() {
		return objectAdmin;
	}
	
	@Override
	public void start() {
		logger.info("Starting Executor...");
		super.start();
	}

	/**
	 * Processing of the commands.<br>
	 * The command queue is polled. Each <i>StickyCodes</i>-command is
	 * evaluated and processed.
	 * <ul>
	 * <li>The close command returns the URL for the home page and terminates
	 * the ExecutorThread.
	 * </ul>
	 */
	public void run() {
		String homeUrl = null;
		boolean controllerActive = true;
		try {
			// local variables
			long execStartTime = -1;
			boolean applyPending = false;
			checkLicence = true; // to show evaluation mode info (only at startup)

			// process sticky-codes as long as execution not terminated
			while (controllerActive) {
				// This is checked without a lock first, so the common unsuspended path never
				// synchronizes. The inner loop re-checks after each wait() so that a spurious
				// wakeup does not resume the thread.
				if (threadSuspended) {
					synchronized (this) {
						while (threadSuspended) {
							wait();
						}
					}
				}

				// Read on every iteration, so a change to the logger level takes effect at the
				// next command.
				boolean logExecTime = cntrModel.LOGGER_EXEC_TIME.isLoggable(Level.INFO);
				// -1 means no timing window is open. The window opens at the first command after a
				// '|' and closes at the next '|'.
				if (logExecTime && execStartTime == -1) {
					execStartTime = System.currentTimeMillis();
				}
				
				// poll command from queue
				final QueueEntry queueEntry = cntrModel.inputQueue.poll();

				// handle message
				final String cmd = queueEntry.getMessage();
				logger.fine("Handle command: " + cmd);
				logger.finer("Commands left: " + cntrModel.inputQueue.size());

				if (PApplet.SYNCMODE_DEBUG) {
					System.err.println(">>> IN : " + cmd);
				}
				
				// save first character for next evaluation
				char firstChar = cmd.charAt(0);
				
				// unblock waiting event thread (if it seems to be waiting)
				if (firstChar == COM_READY) objectAdmin.getEventHandler().releaseEventThread();
				
				// A '|' ends a batch. The state is copied into final locals because the Runnable
				// runs later on the event dispatch thread, after this loop has already moved on.
				if (firstChar == COM_READY) {
					final QueueEntry qe = queueEntry;
					final boolean applyYet = applyPending;
					final long startTime = execStartTime; 
					if (logExecTime && execStartTime > 0) {
						// reset timer
						execStartTime = -1;						
					}
					// A pending apply is used up by exactly one '|', so a later batch without '#'
					// does not re-apply.
					applyPending = false;
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							cntrModel.LOGGER_COMMANDS.info(Character.toString(COM_READY));
							if (applyYet) applyEvent(qe);
							if (logExecTime && startTime > 0) {
								long execTime = System.currentTimeMillis() - startTime;
								// A zero-millisecond batch is not logged.
								if (execTime > 0) {
									cntrModel.LOGGER_EXEC_TIME.info(Long.toString(execTime));
								}
							}
						}
					});
					continue;
				}				

				// '~' ends the loop. The second parameter is the home URL passed to stopController
				// after the loop.
				if (firstChar == CMD_QUIT) { // close session
						ParamTokenizer paramTokenizer = new ParamTokenizer(cmd);
						paramTokenizer.nextParam(); // skip command string
						// retrieve home URL here, to provide it until applet
						// was stopped
						homeUrl = paramTokenizer.nextParam();
						controllerActive = false;
						objectAdmin.getEventHandler().shutdownBlocking();

						// check for "apply" character sequence
				} else if (firstChar == CMD_APPLY && cmd.length() == 1) {
					cntrModel.LOGGER_COMMANDS.info(APPLY_STR);
					applyPending = true;

					// handle other commands
				} else {
					// The evaluation timer is created with the first regular command, at most once
					// per run unless setLicenceChecked(true) cleared the flag first.
					if (checkLicence) {
						// start the evaluation timer with the first command
						evaluationTimer = new EvaluationTimer(this);
						evaluationTimer.start();
						checkLicence = false;
					}
					objectAdmin.getEventHandler().invokeLater(new Runnable() {
						public void run() {
							// evaluate commands
							char firstChar = cmd.charAt(0);
							if (PApplet.SYNCMODE_DEBUG) {
								System.err.println("HANDLE sc-command : " + cmd);
							}
							// Commands starting with '?' or '$' are queries. They return a result
							// through the output queue, and blocking in the event handler is
							// disabled while they run.
							if (firstChar != GET && firstChar != INVOKE_ADHOC) {
								// regular command
								handleCommand(queueEntry);
							} else {
								// if command text starts with '?' or '$' evaluate the
								// command immediately and skip the ui
								// queue
								objectAdmin.getEventHandler().setBlockingAllowed(false);
								handleAdhocCommand(queueEntry);
								objectAdmin.getEventHandler().setBlockingAllowed(true);
							}
							if (cntrModel.LOGGER_OBJECTS.isLoggable(Level.INFO)) { // send UI object count to logger
								cntrModel.LOGGER_OBJECTS.info(Integer.toString(objectAdmin.getObjectCount()));
							}
						}
					});
				}
			}
		} catch (InterruptedException ex) {
		}

		// Reached after '~' or after an interrupt while suspended. In the interrupt case homeUrl
		// may still be null.
		stopController(homeUrl, false);
	}

	/**
	 * Method to apply a mouse-event to the sprite. The sprite must recalculate
	 * its attributes.
	 * 
	 * @param entry
	 *            The entry to process
	 */
	private void applyEvent(QueueEntry entry) {
		String sourceObjID = entry.getSourceObjID();
		// An event with no source, or with a source already removed from the object admin, is
		// dropped without recording its message.
		if (sourceObjID == null) return;
		ObjectModel objModel = objectAdmin.findExisting(sourceObjID);
		if (objModel == null) return;

		String applyMethodName = entry.getApplyMethodName();
		if (applyMethodName != null) {
			try {
				Object objectToApply = objModel.getObject();
				// Only a public method with no parameters can be named here. A failure is printed,
				// and the apply message is still recorded below.
				objectToApply.getClass().getMethod(applyMethodName, NO_PARAMS).invoke(objectToApply, NO_VALUES);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// remember last processed message for performance evaluation
		cntrModel.setApplyEventMessage(entry.getApplyEventMsg());
	}

	/**
	 * Method to set the applet cursor to default.
	 */
	public void setDefaultCursor() {
		if (showWaitCursor) {
			showWaitCursor = false;
			// Iteration may race with window creation. On a ConcurrentModificationException the
			// method returns with showWaitCursor already false, so later windows keep the wait
			// cursor.
			for (Iterator iter = objectAdmin.getWindowIDs().iterator(); iter.hasNext();) {
				Object comp = null;
				String windowID;
				try {
					windowID = (String) iter.next();
				} catch (ConcurrentModificationException e) {
					// this can happen (but must be ignored, also processing
					// this frame is not terminated, that means already set
					// cursors will not be reset!
					return;
				}
				ObjectModel objModel = objectAdmin.findExisting(windowID);
				if (objModel != null) {
					Object obj = objModel.getObject();
					// A null cursor makes the window inherit its parent's cursor.
					if (obj instanceof Window) ((Window) obj).setCursor(null);
				}
			}
			if (cntrModel.getController().isApplet()) cntrModel.getApplet().setCursor(null);
		}
	}

	/**
	 * Method to set applet cursor to wait.
	 */
	public void setWaitCursor() {
		// The flag makes repeated calls no-ops until setDefaultCursor() runs.
		if (!showWaitCursor) {
			showWaitCursor = true;
			for (Iterator iter = objectAdmin.getWindowIDs().iterator(); iter.hasNext();) {
				String windowID = (String) iter.next();
				ObjectModel objModel = objectAdmin.findExisting(windowID);
				if (objModel != null) {
					Object obj = objModel.getObject();
					if (obj instanceof Window) ((Window) obj).setCursor(waitCursor);
				}
			}
			if (cntrModel.getController().isApplet()) cntrModel.getApplet().setCursor(waitCursor);
		}
	}

	/**
	 * Method to log the remaining objects of the object admin via the engine logger.
	 */
	private void printRemainingObjects() {
		int objectCount = objectAdmin.getObjectCount();
		// A count of 1 is the expected remainder, so it is not reported.
		if (objectCount > 1) { // more than applet instance left
			cntrModel.LOGGER_ENGINE.log(Level.WARNING, objectCount + " objects left!");
			for (Iterator iter = objectAdmin.getObjectModels(); iter.hasNext();) {
				ObjectModel model = (ObjectModel) iter.next();
				String objID = objectAdmin.getObjectID(model.getObject());
				String className = model.getClassID();
				cntrModel.LOGGER_ENGINE.log(Level.WARNING, objID + " : " + className);
			}
		}
	}

	/**
	 * Processing of commands from ui queue, that allow adhoc processing within
	 * the current sticky codes command. The result string is returned using the
	 * given queue entry, which is put to the output queue.
	 * 
	 * @param entry
	 *            The entry holding the command to process
	 */
	private synchronized void handleAdhocCommand(QueueEntry entry) {
		String command = entry.getMessage();
		logger.info("handleAdhocCommand: " + command);

		// process command
		String result = "\\?;"; // default result is ? with error-indicator \\
		if (interpreter.processCommand(command, commandResult)) {
			cntrModel.LOGGER_COMMANDS.info(command);
			if (commandResult.length() > 0) {
				result = commandResult.toString();
				if (logger.isLoggable(Level.INFO)) logger.info("Command result: " + result);
				// A fresh buffer is used so the next command starts empty.
				commandResult = new StringBuffer();
			}
		} else {
			// unknown command
			addError(command, de.evmevel.skin.client.admin.helper.Error.UNKNOWN_COMMAND);
		}

		// put result to output queue
		entry.setMessage(result);
		// Only results produced during construction take the normal output queue.
		if (startingUp) {
			cntrModel.outputQueue.put(entry);
		} else {
			cntrModel.priorityOutputQueue.put(entry);
		}
	}

	/**
	 * Processing of commands, which are triggered by overall controller logic.
	 * 
	 * @param entry
	 *            The entry holding the command to process
	 */
	private synchronized void handleCommand(QueueEntry entry) {
		String command = entry.getMessage();
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("handleCommand: " + command);
		}
		cntrModel.LOGGER_COMMANDS.info(command);

		// process command
		if (interpreter.processCommand(command, commandResult)) {
			if (commandResult.length() > 0) {
				String result = commandResult.toString();
				if (logger.isLoggable(Level.FINE)) logger.fine("Command result: " + result);
				commandResult = new StringBuffer();
			}
		} else {
			// unknown command
			addError(command, de.evmevel.skin.client.admin.helper.Error.UNKNOWN_COMMAND);
		}
	}

	/**
	 * Forces the UserInterface of the object models to be updated.
	 */
	public void updateUI() {
		for (Iterator iter = objectAdmin.getWindowIDs().iterator(); iter.hasNext();) {
			String windowID = (String) iter.next();
			ObjectModel objModel = objectAdmin.findExisting(windowID);
			// The cast assumes every registered window ID maps to a Window. Any other object type
			// throws ClassCastException.
			if (objModel != null) SwingUtilities.updateComponentTreeUI((Window) objModel.getObject());
		}
	}

	/**
	 * Adds an error message for the command to the controller model and logs it.
	 * 
	 * @param command
	 *            An error occured in command
	 * @param errorType
	 *            The type of the error
	 */
	private void addError(String command, de.evmevel.skin.client.admin.helper.Error errorType) {
		StringBuffer message = new StringBuffer();
		message.append(command);
		message.append(" -- ");
		message.append(de.evmevel.skin.client.admin.helper.Error.getMessage(errorType));
		String errorText = message.toString();
		cntrModel.addErrorMessage(errorText);
		logger.severe(errorText);
	}

	/**
	 * Sets the flag to signalize that thread must be stopped
	 */
	public void stopController(final String homeUrl, final boolean skipObjectReport) {
		// interrupt execution
		if (threadSuspended) return;
		threadSuspended = true;
		
		// asynchronuosly stop communicator	
		final CommunicatorThread communicator = cntrModel.getCommunicator();
		// Without a communicator the method returns here, with the thread suspended and nothing
		// disposed.
		if (communicator == null) return;
		cntrModel.LOGGER_ENGINE.info("shutting down...");
		communicator.interrupt();

		// stop license timer
		if (evaluationTimer != null) evaluationTimer.stop();

		// wait for stopping communicator-thread
		try {
			// This busy-waits on the event dispatch thread, polling every millisecond. No other UI
			// events run until the communicator reports that it has stopped.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					while (!communicator.hasStopped()) {
						try {
							Thread.sleep(1);
						} catch (Exception ex) {
						}
					}
				}
			});
		} catch (InterruptedException ex) {
		} catch (InvocationTargetException ex) {
			System.out.println("StopCommunicator excection:");
			ex.printStackTrace();
		}
		if (!skipObjectReport) printRemainingObjects();

		// restart requested: reset the flag and start again
		if (cntrModel.getRestart()) {
			cntrModel.setRestart(false);

			// dispose resources and schedule restart
			dispose();
			// The restart is queued only after dispose(), so the new controller starts with the
			// old resources already released.
			SwingUtilities.invokeLater(new Starter(cntrModel));

		} else {

			// dispose all resources and tidy up
			dispose();
			cntrModel.LOGGER_ENGINE.info("goodbye.");

			// if active applet mode, go to home page
			if (cntrModel.getController().isApplet()) {
				if (homeUrl != null) {
					try {
						// go to home page now
						cntrModel.getApplet().getAppletContext().showDocument(new URL(homeUrl), "_self");
					} catch (MalformedURLException ex) {
						logger.severe("Invalid home URL!");
					}
				}
			} else { // standalone mode, stop
				if (cntrModel.getController().isPluginMode()) {
					cntrModel.getController().stop();
				} else {
					// This ends the whole JVM. Plugin mode instead stops only the controller.
					System.exit(0);
				}
			}
		}
	}

	/**
	 * Disposes all resource to clean up memory. To compare differences to old
	 * heap and end memory, please add JVM parameter -verbose:gc
	 */
	private void dispose() {
		// Must run before objectAdmin is nulled below, because cleanupPlugin reads its object
		// models.
		if (cntrModel.getController().isPluginMode()) {
			cleanupPlugin();
		}
		interpreter.dispose();
		interpreter = null;
		objectAdmin.dispose();
		objectAdmin = null;
		cntrModel.dispose();
		System.gc();
	}

	private void cleanupPlugin() {
		// cleanup ViewStub
		if (objectAdmin.getObjectCount() > 1) {
			Class viewStubClass = null;
			Method closeView = null;
			try {
				// These classes are looked up by name so that their absence just skips this
				// cleanup step.
				viewStubClass = Class.forName("de.evmevel.t4p.stub.ViewStub");
				closeView = viewStubClass.getMethod("closeView", NO_PARAMS);
			} catch (Exception ex) {
			}
			if (closeView != null) {
				for (Iterator iter = objectAdmin.getObjectModels(); iter.hasNext();) {
					Object obj = ((ObjectModel) iter.next()).getObject();
					if (viewStubClass.isAssignableFrom(obj.getClass())) {
						try {
							closeView.invoke(obj, NO_VALUES);
						} catch (Exception e) {
						}
					}
				}
			}
			// cleanup LogTailPane
			Class logTailPane = null;
			Method clear = null;
			try {
				logTailPane = Class.forName("de.evmevel.skin.components.extra.LogTailPane");
				clear = logTailPane.getMethod("clear", NO_PARAMS);
			} catch (Exception ex) {
			}
			if (clear != null) {
				for (Iterator iter = objectAdmin.getObjectModels(); iter.hasNext();) {
					Object obj = ((ObjectModel) iter.next()).getObject();
					if (logTailPane.isAssignableFrom(obj.getClass())) {
						try {
							clear.invoke(obj, NO_VALUES);
						} catch (Exception e) {
						}
					}
				}
			}
		}
	}

	/**
	 * Timer action listener that displays the message dialog about missing
	 * licence every minute (or after 10 seconds application startup)
	 */
	private class EvaluationTimer extends Timer {
		public EvaluationTimer(final ExecutorThread ex) {
			// The timer fires every 60000 ms, that is 60 s, with a first firing after 10000 ms (10
			// s).
			super(60000, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ex.showEvaluationDialog();
				}
			});
			setInitialDelay(10000);
			start();
		}
	}

	/**
	 * Shows the evaluation dialog once and restarts the evaluation timer.
	 */
	private void showEvaluationDialog() {
		// The timer is stopped while the modal dialog is open. The initial delay is then set to
		// the period, so the next firing is a full 60 s later, not 10 s.
		evaluationTimer.stop();
		if (!evaluationDialogShown) {
			Window activeWindow = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
			Frame f = ((activeWindow instanceof Frame) ? (Frame) activeWindow : null);
			EvaluationDialog evalDlg = new EvaluationDialog(f, cntrModel.getApplet());
			evalDlg.setVisible(true);
			// This flag is static, so the dialog appears at most once per JVM, even across
			// restarts. The timer keeps running after that, but with no further effect.
			evaluationDialogShown = true;
			cntrModel.getController().setEvaluationMode();
			if (activeWindow != null) activeWindow.repaint();
		}
		evaluationTimer.setInitialDelay(evaluationTimer.getDelay());
		evaluationTimer.start();
	}

	/**
	 * Method to set licence check flag.
	 * 
	 * @param valid
	 *            True, if valid or false, if not valid
	 */
	public void setLicenceChecked(boolean valid) {
		if (valid) {
			// Clearing the flag before the first regular command stops the timer from ever being
			// created.
			checkLicence = false;
			if (evaluationTimer != null) evaluationTimer.stop();
			cntrModel.LOGGER_ENGINE.info("Licence ok");
		} else {
			cntrModel.LOGGER_ENGINE.info("Licence not ok");
		}
	}
	
	/**
	 * Starter class to recreate the controller thread(s).
	 */
	private class Starter implements Runnable {
		
		private ControllerModel cntrModel;
		
		/**
		 * Create a starter with given controller model.
		 * @param cntrModel Controller model
		 */
	    public Starter( ControllerModel cntrModel ) {
	    	this.cntrModel = cntrModel;
	    }
	    /**
	     * Run the controller thread(s) with given controller model.
	     */
	    public void run() {
	    	// call controller again
	    	cntrModel.getController().startController();
	    }
    }
}
