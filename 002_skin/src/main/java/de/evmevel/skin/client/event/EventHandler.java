/*
 * Turns GUI events into messages for a remote process and can hold the calling thread until that
 * process answers. handle drops focus-gained events from disabled or hidden components, then runs
 * an EventProcessor directly on the caller's thread. The processor first caches the widget's field
 * values for each matching trigger, then builds and queues one message per subscribed trigger. If
 * no trigger is subscribed on the widget, it retries with the controller as target. After a queued
 * message in synchronized mode, blockEventThread waits until releaseEventThread is called, while
 * invokeLater holds Swing runnables back until then; the volatile flags are shared across these
 * threads.
 */
package de.evmevel.skin.client.event;

import de.evmevel.skin.PApplet;
import de.evmevel.skin.client.admin.FieldAdmin;
import de.evmevel.skin.client.admin.ObjectAdmin;
import de.evmevel.skin.client.admin.ObjectModel;
import de.evmevel.skin.client.admin.helper.AdminHelper;
import de.evmevel.skin.client.comm.CommunicatorThread;
import de.evmevel.skin.client.comm.ICommCharacters;
import de.evmevel.skin.client.config.AffectedWidget;
import de.evmevel.skin.client.config.ClassConfig;
import de.evmevel.skin.client.config.Constraint;
import de.evmevel.skin.client.config.FieldConfig;
import de.evmevel.skin.client.config.TriggerConfig;
import de.evmevel.skin.client.controller.AbstractController;
import de.evmevel.skin.client.controller.ControllerModel;
import de.evmevel.skin.client.exceptions.ScException;
import de.evmevel.skin.interfaces.IEventHandler;

import java.awt.event.FocusEvent;
import java.util.Collection;
import java.util.EventObject;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EventHandler implements IEventHandler, ICommCharacters {
	/**
	 * Returns the handler stored by the most recent constructor call, or null if none has been
	 * built yet.
	 */
	public static EventHandler getInstance() {
		return staticInstance;
	}

	private static final Logger logger = Logger
			.getLogger(EventHandler.class.getName());
	private static EventHandler staticInstance;

	private ControllerModel cntrModel;
	private ObjectAdmin objAdmin;
	
	
	private volatile boolean synchronizedModeActive = false; // Allows (blocking) synchronization between GUI-internal and remote events
	private volatile boolean blockingEventThread = false;	//Some GUI-internal event is to be send to a remote process, so block this thread
	private volatile boolean stopBlockingEventThread = false;  // Tell blocked thread to run again (and release it).
	private volatile boolean blockingAllowed = true;   //Needed to release blocking at disconnect.
	private volatile boolean modalDialogStarted = false;   // Set to true, when Swing invokes a modal dialog
	private final Vector<Runnable> queue = new Vector<Runnable>();  // If blockingEventThread == true, then Swing runnables are put into this queue

	
	
	public EventHandler(ControllerModel cntrModel, ObjectAdmin objAdmin) {
		staticInstance = this;
		this.cntrModel = cntrModel;
		this.objAdmin = objAdmin;
		// Sleeps in an endless loop and swallows every exception, interrupts included, so this
		// thread never ends; one is started per constructed handler.
		Thread t = new Thread("SC-EventHandler-Sleeper"){
			public void run(){
				while (true) {
					try{
						sleep(Long.MAX_VALUE);
					} catch (Exception ex) {
						
					}
				}
			}
		};
		t.start();
	}

	/**
	 * The processor runs synchronously here, so any blocking in blockEventThread holds the thread
	 * that called handle.
	 */
	public void handle(String triggerName, EventObject object) {

		if (object instanceof FocusEvent) {
			FocusEvent event = (FocusEvent) object;
			// Only focus-gained events are filtered; focus-lost and all other events always go on
			// to the processor.
			if (event.getID() == FocusEvent.FOCUS_GAINED) {
				if(event.getComponent().isEnabled() == false ||  event.getComponent().isVisible() == false){
					return;
				}
			}
			
		}
		new EventProcessor(triggerName, object).run();
	}

	private class EventProcessor implements Runnable {

		private String triggerName;
		private EventObject event;

		public EventProcessor(String triggerName, EventObject event) {
			this.triggerName = triggerName;
			// AWT key events are wrapped in this package's KeyEvent, so createMessage can apply
			// its explicit-key-subscription check through getProgressKeyLabel.
			if (event instanceof java.awt.event.KeyEvent) {
				this.event = new KeyEvent((java.awt.event.KeyEvent) event);
			} else {
				this.event = event;
			}
		}

		@Override
		public void run() {

			Object source = event.getSource();
			// Nothing is processed once the object admin is disposed or the communicator has
			// stopped, so no messages are built after a disconnect.
			if (objAdmin == null || objAdmin.isDisposed()) {
				return;
			}
			CommunicatorThread comm = cntrModel.getCommunicator();
			if (comm == null || comm.hasStopped()) {
				return;
			}

			String objectID = objAdmin.getObjectID(source);
			
			ObjectModel objModel = objAdmin.findExisting(objectID);
			
			// Sources that have no registered object model are ignored without logging.
			if(objModel == null){
				return;
			}
			
			String widgetType = objModel.getClassID();
			
			if (objectID == null) {
				logger.severe("Unknown object-ID. Trigger: \"" + triggerName
						+ "\", Source-Object-Java-Class: \"" + source.getClass().getName() + "\"");
				return;
			}

			
			// A null collection means the event name has no trigger in the configuration.
			Collection triggers = cntrModel.cfgModel.getTriggersForEventName(triggerName);
			if(triggers == null){
				//not in model
				return;
			}
			
			if (logger.isLoggable(Level.FINEST)) {
				logger.finest("1 Event --> widget type:" + widgetType + ", trigger:" + triggerName);
			}

			// First pass: for each trigger whose constraints hold, the widget's current field
			// values are saved and the widget is marked changed, so the sync step in createMessage
			// can send them.
			for (Iterator iterator = triggers.iterator(); iterator.hasNext();) {
				TriggerConfig trigger = (TriggerConfig) iterator.next();			
				updateCache(objectID, widgetType, objModel, trigger);
			}

			StringBuffer buffer = new StringBuffer(100);

			boolean success = false;
			// Second pass: success becomes true as soon as any trigger's message has been queued;
			// createMessage clears the shared buffer at its start, so messages never mix.
			for (Iterator iterator = triggers.iterator(); iterator.hasNext();) {
				TriggerConfig trigger = (TriggerConfig) iterator.next();			
				success |= createMessage(buffer, objectID, widgetType, objModel, trigger, false);
			}
			
			// Fallback: the same triggers are tried against the controller's subscriptions; the
			// message then carries the widget ID under the "@" key.
			if(success == false){
				String otherObjectID = objAdmin.getObjectID(cntrModel.getController());
				if(otherObjectID != null){
					for (Iterator iterator = triggers.iterator(); iterator.hasNext();) {
						TriggerConfig trigger = (TriggerConfig) iterator.next();			
						success |= createMessage(buffer, objectID, widgetType, objModel, trigger, true);
					}
				}
			}
			
			if(success && PApplet.SYNCMODE_DEBUG){
				System.err.println("REGISTERED EVENT PROCESSED " + event);
				System.err.println("WIDGET-ID: " + objectID + " / WIDGET-TYPE: " + widgetType);
			}

			// Blocking is attempted only after a message was queued, and blockEventThread returns
			// at once unless mayBlockEventThread holds.
			if(success){
				blockEventThread();
			}
		}

		/**
		 * Checks each constraint against the event and stops at the first one that fails or cannot
		 * be read; a read error is also logged and reported. Values are saved only when all
		 * constraints pass, or when there are none. A trigger with no affected widget for this
		 * type does nothing.
		 */
		private void updateCache(String objectID, String widgetType,
				ObjectModel objModel, TriggerConfig triggerC) {
			AffectedWidget widget = triggerC.getAffectedWidget(
					cntrModel.cfgModel, widgetType);

			if (widget == null) {
				return;
			}

			Collection constraints = triggerC.getConstraints();
			boolean allCompiled = true;
			for (Iterator iterator3 = constraints.iterator(); iterator3
					.hasNext();) {
				Constraint constraint = (Constraint) iterator3.next();
				String fieldRef = constraint.getFieldName();
				try {
					Object theField = AdminHelper.getFieldValue(event,
							fieldRef, constraint.getReadType());
					if (!constraint.complied(theField)) {
						allCompiled = false;
						break;
					}
				} catch (Exception e) {
					allCompiled = false;
					addError(triggerC.getEventID(), fieldRef, e);
					break;
				}
			}
			if (allCompiled) {
				saveValues(objectID, objModel, event, triggerC);
			}
		}

		/**
		 * Returns true only when an entry has been put on the output queue, or handed to a helper
		 * thread that will put it there.
		 */
		private boolean createMessage(StringBuffer buffer, String objectID,
				String widgetType, ObjectModel objModel,
				TriggerConfig triggerC, boolean replaceWidgetByController) {
			
			buffer.delete(0, buffer.length());
			String eventID = triggerC.getEventID();
			
			boolean subscribed = false;
			String sourceObjectID = "";
			// In controller mode, the subscription check and the target ID switch to the
			// controller's, and the original widget ID is kept for the "@" pair. The local
			// cntrModel inside this block shadows the field.
			if(replaceWidgetByController){
				sourceObjectID = objectID;
				objectID = objAdmin.getObjectID(cntrModel.getController());
				if(objectID != null){
					ObjectModel cntrModel = objAdmin.findExisting(objectID);
					if(cntrModel != null){
						subscribed = cntrModel.isEventSubscribed(eventID);
					}
				}
			} else {
				subscribed = objModel.isEventSubscribed(eventID);
			}
			
			if(subscribed == false){
				return false;
			}
			
			AffectedWidget widget = triggerC.getAffectedWidget(
					cntrModel.cfgModel, widgetType);

			boolean compiled = false;

			// Without an affected widget, compiled stays false and nothing is sent. With one,
			// every constraint must hold, as in updateCache.
			if (widget != null) {
				compiled = true;
				Collection constraints = triggerC.getConstraints();
				for (Iterator iterator3 = constraints.iterator(); iterator3
						.hasNext();) {
					Constraint constraint = (Constraint) iterator3.next();
					String fieldRef = constraint.getFieldName();
					try {
						Object theField = AdminHelper.getFieldValue(event,
								fieldRef, constraint.getReadType());
						if (!constraint.complied(theField)) {
							compiled = false;
							break;
						}
					} catch (Exception e) {
						addError(eventID, fieldRef, e);
						compiled = false;
						break;
					}
				}
			}

			if (compiled) {

				// A key event is sent only if the target's model exists with the key label
				// explicitly subscribed, or if the target has no model.
				if(event instanceof KeyEvent){
					ObjectModel oModel = objAdmin.findExisting(objectID);
					KeyEvent kEvent = (KeyEvent)event;
					if(oModel != null && oModel.isExplicitKeySubscribed(kEvent.getProgressKeyLabel()) == false){
						return false;
					}
				}
				
				// Each changed widget with a non-empty sync string adds a record: MSG_SYNC,
				// COM_SEP, widget ID, sync string, COM_TERM. For example, two changed widgets give
				// two sync records ahead of the event record. The list is cleared afterwards, so
				// each change is sent once.
				Collection changedWidgets = cntrModel.getChangedWidgets();
				for (Iterator iterator = changedWidgets.iterator(); iterator
						.hasNext();) {
					String changedWidgetID = (String) iterator.next();
					ObjectModel objectModel = objAdmin
							.findExisting(changedWidgetID);
					if (objectModel != null) {
						
						String syncString = null;
						try {
							syncString = objectModel.sync(cntrModel, objAdmin);
						} catch (ScException e) {
							addError(e, widgetType, objectID, eventID);
						}
						if(syncString != null && syncString.length() > 0){
							buffer.append(MSG_SYNC);
							buffer.append(COM_SEP);
							buffer.append(changedWidgetID);
							buffer.append(syncString);
							buffer.append(COM_TERM);
						}
					}
				}
				changedWidgets.clear();
				
				// Event record: MSG_EVENT, COM_SEP, target ID, COM_SEP, event ID, then one COM_SEP
				// key COM_KV_SEP value per trigger field, an optional "@" pair, then COM_TERM. All
				// records go out as one message string.
				buffer.append(MSG_EVENT);
				buffer.append(COM_SEP);
				buffer.append(objectID);
				buffer.append(COM_SEP);
				buffer.append(eventID);
	
				appendKeyValuePairs(buffer, event, triggerC, objModel);
				
				if(replaceWidgetByController){
					buffer.append(COM_SEP);
					buffer.append("@");
					buffer.append(COM_KV_SEP);
					buffer.append(sourceObjectID);
				}
				
				buffer.append(COM_TERM);
				
				String message = buffer.toString();

				QueueEntry entry;
				// widget is non-null here, because compiled can only be true when widget is set.
				// An apply event ID adds a follow-up event message for the same target; an apply
				// method alone is passed without one.
				String applyEventID = widget.getApplyEventID();

				String applyMethod = widget.getApplyMethod();
				if (applyEventID != null) {
					
					StringBuilder builder = new StringBuilder();
					builder.append(MSG_EVENT);
					builder.append(COM_SEP);
					builder.append(objectID);
					builder.append(COM_SEP);
					builder.append(applyEventID);
					builder.append(COM_TERM);					
					String afterEvtMsg = builder.toString();
					entry = new QueueEntry(message, objectID, applyMethod, afterEvtMsg);
				} else if (applyMethod != null) {
					entry = new QueueEntry(message, objectID, applyMethod);
				} else {
					entry = new QueueEntry(message);
				}
				
				// When blocking will follow, a helper thread polls every millisecond until the
				// blocking flag is set. Only then does it queue the entry, so the message is put
				// after the calling thread has entered its blocked state.
				if(mayBlockEventThread()){
					new Thread(){
						public void run(){
							while(blockingEventThread == false){
								try{
									sleep(1);
								}catch(Exception e){}
							}
							cntrModel.outputQueue.put(entry);
						}
					}.start();
				} else {
					cntrModel.outputQueue.put(entry);
				} 

						
				return true;
			}

			return false;
		}

		/**
		 * Appends the stored values of the affected widget's field references, then COM_TERM; the
		 * trigger must have an affected widget for the object's class.
		 */
		public void appendKeyValuePairs(StringBuffer buffer,
				TriggerConfig trigger, ObjectModel objModel) {

			String widgetType = objModel.getClassID();
			Collection delta = trigger
					.getAffectedWidget(cntrModel.cfgModel, widgetType)
					.getFieldReferences();
			if (delta != null) {
				for (Iterator iterator = delta.iterator(); iterator.hasNext();) {
					String fieldRef = (String) iterator.next();
					String value = getFieldValueString(objModel, fieldRef);
					buffer.append(COM_SEP);
					buffer.append(fieldRef);
					buffer.append(COM_KV_SEP);
					buffer.append(value);
				}
			}
			buffer.append(COM_TERM);
		}

		/**
		 * Reads each trigger field from the event and converts it with the field's type reference;
		 * a failed read becomes "\?". No terminator is added here; createMessage adds it.
		 */
		public void appendKeyValuePairs(StringBuffer buffer, EventObject event,
				TriggerConfig tCfg, ObjectModel objectModel) {

			Map fieldCfgMap = tCfg.getFields();

			for (Iterator iterator = fieldCfgMap.entrySet().iterator(); iterator
					.hasNext();) {
				buffer.append(COM_SEP);
				Map.Entry entry = (Map.Entry) iterator.next();
				String fieldCfgID = (String) entry.getKey();
				FieldConfig fieldConfig = (FieldConfig) entry.getValue();

				String value;
				try {
					Object fieldValue = FieldAdmin.getFieldValue(fieldConfig,
							event);

					value = fieldConfig.getTypeReference().valueToString(
							cntrModel.cfgModel,
							objAdmin,
							fieldValue);

				} catch (Exception e) {
					value = "\\?";
					e.printStackTrace();
				}

				buffer.append(fieldCfgID);
				buffer.append(COM_KV_SEP);
				buffer.append(value);
			}
		}

		/**
		 * Returns "\?" when the class has no such field or the read throws an ScException.
		 */
		private String getFieldValueString(ObjectModel objModel, String fieldRef) {
			ClassConfig classCfg = cntrModel.cfgModel.getClassCfg(objModel
					.getClassID());
			FieldConfig fieldCfg = classCfg.getFieldCfg(cntrModel.cfgModel, fieldRef);
			if (fieldCfg == null) {
				return "\\?";
			} else {
				try {
					return objAdmin.getFieldAdmin().getFieldValue(objModel,
							fieldCfg);
				} catch (ScException e) {
					logger.severe(e.getMessage());
					return "\\?";
				}
			}
		}

		/**
		 * Adds the widget to the changed list only once, then saves each affected field read from
		 * the widget object; if a read fails, null is saved for that field.
		 */
		private void saveValues(String widgetID, ObjectModel objectModel,
				EventObject event, TriggerConfig triggerC) {

			String widgetType = objectModel.getClassID();

			AffectedWidget aWidget = triggerC.getAffectedWidget(
					cntrModel.cfgModel, widgetType);

			Collection delta = aWidget.getFieldReferences();

			if (delta != null) {
				Collection changedWidgets = cntrModel.getChangedWidgets();
				if (changedWidgets.contains(widgetID) == false) {
					changedWidgets.add(widgetID);
				}
				Object widget = objectModel.getObject();
				ClassConfig classCfg = cntrModel.cfgModel.getClassCfg(widgetType);

				for (Iterator iterator = delta.iterator(); iterator.hasNext();) {
					String fieldRef = (String) iterator.next();
					FieldConfig fieldCfg = classCfg.getFieldCfg(cntrModel.cfgModel, fieldRef);
					if (fieldCfg == null) {
						System.err.println("Unknown field \"" + fieldRef
								+ "\" for type \"" + widgetType + "\".");
					}
					Object value = null;
					try {
						value = FieldAdmin.getFieldValue(fieldCfg, widget);
					} catch (Exception e) {
						addError(triggerC.getEventID(), fieldRef, e);
					}
					objectModel.saveValue(fieldRef, value);
				}
			}
		}

		/**
		 * Prints the stack trace, logs at SEVERE and adds the message to the controller's error
		 * list.
		 */
		private void addError(String eventName, String fieldName,
				Throwable throwable) {
			throwable.printStackTrace();
			String msg = "Event \"" + eventName + "\" error: Can't read \""
					+ fieldName + "\" field. Check the XML config file.";
			logger.log(Level.SEVERE, msg, throwable);
			cntrModel.addErrorMessage(msg);
		}

		/**
		 * Logs at the error's own level, but only SEVERE messages reach the controller's error
		 * list.
		 */
		private void addError(ScException error, String widgetType,
				String objectID, String eventID) {
			de.evmevel.skin.client.admin.helper.Error errorDesc = error.getError();
			Level level = errorDesc.getLogLevel();
			String msg = errorDesc.getMessage(error.getCause(), ' ', widgetType,
					objectID, (byte) 3, eventID);
			logger.log(level, msg);
			if (level == Level.SEVERE) {
				cntrModel.addErrorMessage(msg);
			}
		}

	}

	/**
	 * Nothing in this class switches synchronized mode off again.
	 */
	public void activateSynchonizedMode(){
		synchronizedModeActive = true;
	}

	public boolean isSynchronizedModeActive() {
		return synchronizedModeActive;
	}

	public boolean isBlockingEventThread() {
		return blockingEventThread;
	}

	/**
	 * Works only while a thread is blocked in synchronized mode, by setting the flag that
	 * blockEventThread polls. A call made while nothing is blocked is dropped.
	 */
	public void releaseEventThread(){
		if(synchronizedModeActive){
			if(PApplet.SYNCMODE_DEBUG){
				System.err.println("TRY TO RELEASE -- Blocking? " + blockingEventThread);
			}
			if(blockingEventThread){
				stopBlockingEventThread = true;
			}			
		}
	}

	/**
	 * Clearing blockingEventThread makes invokeLater hand runnables straight to Swing while the
	 * blocked thread keeps waiting; blockEventThread resets the modal flag after its release.
	 */
	public void setModalDialogStarted() {
		if(PApplet.SYNCMODE_DEBUG){
			System.err.println("MODAL DIALOG STARTED");
		}

		modalDialogStarted = true;
		blockingEventThread = false;
	}

	public void setBlockingAllowed(boolean blockingAllowed) {
		this.blockingAllowed = blockingAllowed;
	}

	/**
	 * Forbids further blocking and releases any thread that is blocked now.
	 */
	public void shutdownBlocking(){
		blockingAllowed = false;
		releaseEventThread();		
		blockingAllowed = false;
	}
	
	/**
	 * The flag is checked under the queue lock, which the drain loop also holds when it finds the
	 * queue empty and clears the flag. So no runnable can be added after that last check and left
	 * unrun.
	 */
	public void invokeLater(Runnable r) {
		
		if(synchronizedModeActive){
			synchronized(queue){
				if(blockingEventThread && modalDialogStarted == false){
					queue.add(r);
				} else {
					javax.swing.SwingUtilities.invokeLater(r);
				}
			}
		} else {
			javax.swing.SwingUtilities.invokeLater(r);
		}
	}

	/**
	 * For example, synchronized mode on, not blocking and allowed gives true; after
	 * shutdownBlocking it gives false.
	 */
	protected boolean mayBlockEventThread(){
		return synchronizedModeActive && blockingEventThread == false && blockingAllowed;
	}
	
	/**
	 * Waits in 1 ms sleeps until released, then runs the queued runnables in order on this thread,
	 * outside the lock. Exceptions from a runnable are printed and skipped, and runnables added
	 * during the drain are run too.
	 */
	protected void blockEventThread(){
		
		if(PApplet.SYNCMODE_DEBUG){
			System.err.println("TRY TO BLOCK -- Already blocking? " + blockingEventThread + " --- Blocking allowed? " + blockingAllowed);
		}
		
		if(mayBlockEventThread()){
			blockingEventThread = true;  // Block this thread
			stopBlockingEventThread = false;
			
			if(PApplet.SYNCMODE_DEBUG){
				System.err.println("### BLOCKED");
			}

			while(stopBlockingEventThread == false){
				try{Thread.sleep(1);}catch(Exception e){}
			}
			
			modalDialogStarted = false;
			
			if(PApplet.SYNCMODE_DEBUG){
				System.err.println("PROCESSING PENDING COMMANDS...");
			}

			Runnable r;
			while(true){
				synchronized(queue){
					if(queue.isEmpty()){
						blockingEventThread = false;
						break;
					}
					r = queue.remove(0);
				}
				try{
					r.run();
				} catch (Exception e){
					e.printStackTrace();
					
				}
			}
			
			if(PApplet.SYNCMODE_DEBUG){
				System.err.println("### RELEASED");
			}

			blockingEventThread = false;
		}	
	}
	
	/**
	 * Passes through to the controller model's controller.
	 */
	public AbstractController getController() {
		return cntrModel.getController();
	}
}
