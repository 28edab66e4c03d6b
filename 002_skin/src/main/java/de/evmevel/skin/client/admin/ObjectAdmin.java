/*
 * Keeps the registry of script-addressable objects for a controller. It maps trimmed, upper-cased
 * IDs to ObjectModel wrappers and maps the wrapped instances back to their IDs. Objects can wait
 * as pending ObjectCreationInfo entries until their mandatory or factory fields are known, and
 * then they are built by a configured static factory method or a matching constructor. Field
 * access, method calls and event (un)subscriptions first resolve the ID, and most of them turn a
 * pending entry into a real object on demand. Failures are not thrown to callers: they are
 * formatted through Error and logged on the Swing event thread. The inner Helper builds objects,
 * sets fields and attaches shared listener instances through reflective add/remove…Listener calls
 * that are counted per event class.
 */
package de.evmevel.skin.client.admin;

import de.evmevel.skin.client.admin.helper.AdminHelper;
import de.evmevel.skin.client.admin.helper.Counter;
import de.evmevel.skin.client.admin.helper.Error;
import de.evmevel.skin.client.admin.helper.KeyValuePairList;
import de.evmevel.skin.client.config.ClassConfig;
import de.evmevel.skin.client.config.EventListenerSet;
import de.evmevel.skin.client.config.FactoryConfig;
import de.evmevel.skin.client.config.FieldConfig;
import de.evmevel.skin.client.config.MethodConfig;
import de.evmevel.skin.client.config.TriggerConfig;
import de.evmevel.skin.client.config.TypeReference;
import de.evmevel.skin.client.controller.AbstractController;
import de.evmevel.skin.client.controller.ControllerModel;
import de.evmevel.skin.client.controller.MessageConsole;
import de.evmevel.skin.client.event.EventHandler;
import de.evmevel.skin.client.exceptions.ObjectNotFoundException;
import de.evmevel.skin.client.exceptions.ScException;
import de.evmevel.skin.client.interpreter.ParamTokenizer;
import de.evmevel.skin.interfaces.IDestructor;
import de.evmevel.skin.interfaces.IEventListener;

import java.awt.Component;
import java.awt.Window;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class ObjectAdmin {
   /**
    * Codes passed to Error.getMessage as idType. They tell whether the last argument names a
    * field, a method, an event or nothing.
    */
   public static final byte ID_TYPE_NONE = 0;
   public static final byte ID_TYPE_FIELD = 1;
   public static final byte ID_TYPE_METHOD = 2;
   public static final byte ID_TYPE_EVENT = 3;

   /**
    * Joined around the short event class name to form listener method names. For example, a short
    * name "Action" yields "addActionListener" and "removeActionListener".
    */
   private static final String ADD = "add";
   private static final String REMOVE = "remove";
   private static final String LISTENER = "Listener";

   /**
    * Modell des Controllers mit Konfiguration und Logger.
    */
   private ControllerModel cntrModel;
   /**
    * Die registrierten Objekte, abgelegt unter ihrer ID.
    */
   private Map objects;
   /**
    * Erzeugungsinformationen für alle Objekte, die bei Bedarf (lazily) erzeugt werden sollen.
    */
   private Map lazilyCreate;
   /**
    * Reverse map from a registered instance to its ID. Hashtable lookup depends on the instances'
    * equals and hashCode.
    */
   private Hashtable ids;
   /**
    * Die IDs aller registrierten Fenster-Objekte.
    */
   private Vector windowIDs;
   /**
    * Inner helper that reads and writes this admin's maps directly, so it must be created after
    * them.
    */
   private Helper helper;
   /**
    * Created with this admin and handed to every listener that getEventListener instantiates.
    */
   private EventHandler eventHandler;
   /**
    * Converts and sets field values; ReferenceAdmin is built on top of it.
    */
   private FieldAdmin fieldAdmin;
   private ReferenceAdmin refAdmin;
   /**
    * Loader used for configured classes, factory methods, constructors and listener classes.
    */
   private ClassLoader classLoader;
   /**
    * Die ID des Objekts, welches gerade erzeugt wird.
    */
   private String objectToCreate;

   /**
    * Konstante fuer den Aufruf einer Methode ohne Parameter.
    */
   private static final Object[] NO_ARGUMENTS = new Object[0];
   /**
    * Parameter types and argument for calling setVisible(false) reflectively in hideWindows.
    */
   private static final Class[] BOOL_PARAM = { boolean.class };
   private static final Object[] BOOL_VALUE = new Object[] { Boolean.FALSE };

   /**
    * The maps, the helper and the sub-admins are created before the starter object because
    * helper.addNewObject and subscribeDefaultEvents use all of them. The starter object wraps the
    * controller and is always registered under ID "1". A missing starter class ID or class
    * configuration aborts construction with a RuntimeException.
    */
   public ObjectAdmin(final ControllerModel cntrModel, final ClassLoader classLoader) {
      this.cntrModel = cntrModel;
      cntrModel.LOGGER_ENGINE.fine("Init ObjectAdmin");
      this.classLoader = classLoader;
      lazilyCreate = new HashMap();
      objects = new HashMap();
      ids = new Hashtable();
      windowIDs = new Vector();
      helper = new Helper();
      eventHandler = new EventHandler(cntrModel, this);
      fieldAdmin = new FieldAdmin(this, cntrModel.cfgModel, classLoader);
      refAdmin = new ReferenceAdmin(fieldAdmin);
      // Starter-Objekt erzeugen:
      final String starterClassID = cntrModel.cfgModel.getStarterClassID();
      // Fixed ID of the starter object. createAndAddNewObject refuses a second object of the
      // starter class, so this ID stays the only one for it.
      final String starterObjectID = "1";
      final ClassConfig classCfg = cntrModel.cfgModel.getClassCfg(starterClassID);
      final ObjectModel model = new ObjectModel(starterClassID, cntrModel.getController());
      if (starterClassID == null || classCfg == null) {
         throw new RuntimeException("StarterClassID:" + starterClassID + ", StarterClassConfig:" + classCfg);
      }
      // Registers the controller model under "1" and attaches the trigger listeners configured for
      // the starter class.
      helper.addNewObject(classCfg, model, starterObjectID);
      // subscribe controller-events:
      helper.subscribeDefaultEvents(model, starterObjectID, starterClassID);
   }

   /**
    * Windows are hidden first, while the maps and cntrModel are still set, because hideWindows
    * looks the windows up through findExisting. Afterwards the references are cleared, and
    * isDisposed reports this through the null cntrModel.
    */
   public void dispose() {
      hideWindows();
      cntrModel = null;
      classLoader = null;
      helper = null;
      objects = null;
      ids = null;
      windowIDs = null;
      helper = null;
      eventHandler = null;
      fieldAdmin = null;
      refAdmin = null;
   }

   /**
    * True once dispose has cleared cntrModel.
    */
   public boolean isDisposed() {
      return cntrModel == null;
   }

   public EventHandler getEventHandler() {
      return eventHandler;
   }

   public synchronized FieldAdmin getFieldAdmin() {
      return fieldAdmin;
   }

   /**
    * First tries a direct Hashtable lookup. On a miss it walks the entries and compares hash code
    * and equals by hand. If the source is a JScrollPane, the result is the ID of the component
    * shown in its viewport, so a scroll pane around a registered widget answers with that widget's
    * ID. Returns null when nothing matches, and also when the reverse map is empty.
    */
   public synchronized String getObjectID(final Object src) {
      final int hash = src.hashCode();
      Object id = ids.get(src);
      if (id == null && ids.size() > 0) {
         final Iterator iNext = ids.entrySet().iterator();
         Map.Entry entry = (Map.Entry)iNext.next();
         while (iNext.hasNext()) {
            if (entry.getKey().hashCode() == hash && entry.getKey().equals(src)) {
               return (String)entry.getValue();
            }
            entry = (Map.Entry)iNext.next();
         }
         // Recursion goes one level into the viewport view. That view can itself be a scroll pane,
         // which then recurses again.
         if (src instanceof JScrollPane) {
            return getObjectID(((JScrollPane)src).getViewport().getView());
         }
      }
      return (String)id;
   }

   /**
    * Registriert eine ID für das Objekt und speichert es zugleich.
    *
    * @param src Zu registrierendes Objekt.
    * @param id ID, die in Verbindung mit dem Objekt gespeichert wird.
    */
   public void setObjectID(final Object src, final String id) {
      // Writes only the reverse map. The objects map is not touched, so findExisting and
      // findOrCreate do not see the object under this ID.
      ids.put(src, id);
   }

   /**
    * Sucht ein Objekt in der Objektliste oder, wenn nicht gefunden, wird dieses erzeugt.
    *
    * @param id ID, die das Objekt beschreibt.
    * @return Gibt das gefundene oder neu erzeugte Objekt zurück.
    * @exception ObjectNotFoundException wird geworfen, wenn das Objekt weder vorhanden noch zur Erzeugung
    *            vorgemerkt ist.
    */
   public ObjectModel findOrCreate(final String id) throws ObjectNotFoundException {
      ObjectModel objModel = (ObjectModel)objects.get(id);
      if (objModel == null) {
         final ObjectCreationInfo objInfo = (ObjectCreationInfo)lazilyCreate.get(id);
         if (objInfo == null) {
            throw new ObjectNotFoundException();
         } else {
            // The level check avoids building the log string when FINER is off.
            if (cntrModel.LOGGER_ENGINE.isLoggable(Level.FINER)) {
               cntrModel.LOGGER_ENGINE.finer("Now trying to create object " + id + " : " + objInfo.getClassID());
            }
            objModel = helper.lazilyCreate(id, objInfo);
         }
      }
      return objModel;
   }

   /**
    * Sucht ein Objekt in der Objektliste.
    *
    * @param id ID, die das Objekt beschreibt.
    * @return Gibt das gefundene Objekt zurück oder null, wenn es nicht vorhanden ist.
    */
   public synchronized ObjectModel findExisting(final String id) {
      return (ObjectModel)objects.get(id);
   }

   /**
    * Gibt einen Iterator auf die registrierten Objekte zurück.
    *
    * @return Einen Iterator auf die registrierten Objekte.
    */
   public Iterator getObjectModels() {
      // Iterates the live values of the objects map. Pending objects are not included.
      return objects.values().iterator();
   }

   /**
    * Gibt die Anzahl der registrierten Objekte zurück.
    *
    * @return Die Anzahl der registrierten Objekte.
    */
   public int getObjectCount() {
      // Counts realized objects only; pending entries are excluded.
      return objects.size();
   }

   /**
    * Nothing is instantiated here. A valid request only stores a pending ObjectCreationInfo and
    * remembers its ID in objectToCreate, so later field assignments can collect constructor or
    * factory values before finishCreation. For example, object " btn1 " of class "button" becomes
    * pending entry "BTN1" for class "BUTTON". The object ID is trimmed as well as upper-cased; the
    * class ID is only upper-cased. A pending entry with the same ID is replaced.
    */
   public void createAndAddNewObject(final String objectID, final String classID) {
      final String newObjectID = objectID.trim().toUpperCase();
      final String newClassID = classID.toUpperCase();
      final ClassConfig classCfg = cntrModel.cfgModel.getClassCfg(newClassID);
      if (classCfg == null) {
         // An unknown class is only reported with operation '+', and nothing is recorded.
         addError(null, Error.UNKNOWN_TYPE, '+', newClassID, newObjectID, ID_TYPE_NONE, null);
      } else if (classCfg.isAbstract()) {
         addError(null, Error.CANNOT_CREATE_INSTANCE, '+', newClassID, newObjectID, ID_TYPE_NONE, null);
         cntrModel.LOGGER_ENGINE.severe("Can't create a object from the abstract class \"" + newClassID + "\".");
      } else if (newClassID.equals(cntrModel.cfgModel.getStarterClassID())) {
         addError(null, Error.CANNOT_CREATE_INSTANCE, '+', newClassID, newObjectID, ID_TYPE_NONE, null);
         cntrModel.LOGGER_ENGINE.severe("Can't create a second \"" + cntrModel.cfgModel.getStarterClassID()
               + "\"-object.");
      } else {
         // Instanzierung durch Eintrag in Liste "lazilyCreate" vorbereiten:
         if (cntrModel.LOGGER_ENGINE.isLoggable(Level.FINE)) {
            cntrModel.LOGGER_ENGINE.fine("Lazily create a \"" + classCfg.getFQClazzName() + "\"-Java-object...");
         }
         // From here on, setFields collects values for this ID instead of reporting
         // OBJECT_NOT_FOUND.
         lazilyCreate.put(newObjectID, new ObjectCreationInfo(newClassID));
         objectToCreate = newObjectID;
      }
   }

   /**
    * Beendet die Erzeugung eines Objekts.
    */
   public void finishCreation() {
      // The entry may already be gone, realized earlier by setFields or findOrCreate. In that case
      // only objectToCreate is cleared. A creation failure is logged inside helper.lazilyCreate.
      if (objectToCreate != null) {
         final ObjectCreationInfo objInfo = (ObjectCreationInfo)lazilyCreate.get(objectToCreate);
         if (objInfo != null) {
            helper.lazilyCreate(objectToCreate, objInfo);
         }
         objectToCreate = null;
      }
   }

   /**
    * Deleting a pending object just drops its creation info, without a message. For a realized
    * object the steps run in this order: its references to other objects are removed, then its
    * reverse mapping and focus-traversal entry, then the configured factory dispose method is
    * called, then the instance is torn down. An unknown ID is logged as a warning and reported as
    * OBJECT_NOT_FOUND.
    */
   public void deleteObject(final String objectID) {
      final String objID = objectID.trim().toUpperCase();
      final ObjectModel objModel = (ObjectModel)objects.remove(objID);
      if (objModel == null) {
         if (lazilyCreate.remove(objID) != null) {
            return;
         }
         cntrModel.LOGGER_ENGINE.warning("Can't delete \"" + objID + "\" - object not found.");
         addError(null, Error.OBJECT_NOT_FOUND, '-', null, objID, ID_TYPE_NONE, null);
         return;
      }
      // Referenzen dieses Objekts auf andere Objekte löschen:
      refAdmin.removeObject(objModel);

      final Object objInstance = objModel.getObject();
      // After this, getObjectID no longer resolves the instance to the deleted ID.
      ids.remove(objInstance);
      SCDefaultFocusTraversalPolicy.removeWidget(objInstance);

      final String classID = objModel.getClassID();
      final ClassConfig classCfg = cntrModel.cfgModel.getClassCfg(classID);
      // Classes created through a factory may name a dispose method. It is invoked on the instance
      // with no arguments, and its failures are reported but do not stop the teardown below.
      final FactoryConfig factoryCfg = classCfg.getFactoryConfig();
      if (factoryCfg != null) {
         try {
            final Method m = factoryCfg.getMethodToDispose(classLoader, cntrModel.cfgModel, classCfg);
            if (m != null) {
               // NO_ARGUMENTS is shared because it is an empty array that nobody can modify.
               m.invoke(objInstance, NO_ARGUMENTS);
            }
         } catch (final ScException e) {
            addError(e, '-', classID, objID, ID_TYPE_NONE, null);
         } catch (final InvocationTargetException e) {
            addError(e, Error.INVOCATION_TARGET_EXCEPTION, '-', classID, objID, ID_TYPE_NONE, null);
         } catch (final IllegalAccessException e) {
            addError(e, Error.JAVA_METHOD_NOT_FOUND, '-', classID, objID, ID_TYPE_NONE, null);
         } catch (final Exception exc) {
            // ignore
         }
      }
      // Components are hidden and detached from their parent before destruction. The IDestructor
      // check comes first, so only the Window branch disposes the window and removes its ID from
      // windowIDs. Exceptions during this teardown are swallowed.
      if (objInstance instanceof Component) {
         try {
            ((Component)objInstance).setVisible(false);
            de.evmevel.skin.components.helper.Helper.removeChild(objInstance);
            if (objInstance instanceof IDestructor) {
               ((IDestructor)objInstance).destructor();
            } else if (objInstance instanceof Window) {
               ((Window)objInstance).dispose();
               windowIDs.remove(objID);
            }
         } catch (final Exception exc) {}
      } else if (objInstance instanceof javax.swing.Timer) {
         ((Timer)objInstance).stop();
      }
   }

   /**
    * Returns the live Vector itself, so changes made by addNewObject and deleteObject show through
    * it.
    */
   public Collection getWindowIDs() {
      return windowIDs;
   }

   /**
    * Calls setVisible(false) reflectively on each window ID that still has a realized object. A
    * failure for one window is ignored so the remaining windows are still hidden.
    */
   private void hideWindows() {
      final Iterator it = windowIDs.iterator();
      while (it.hasNext()) {
         final ObjectModel omodel = findExisting((String)it.next());
         if (omodel != null) {
            final Object object = omodel.getObject();
            try {
               final Method method = object.getClass().getMethod("setVisible", BOOL_PARAM);
               method.invoke(object, BOOL_VALUE);
            } catch (final Exception me) {
               // ignore
            }
         }
      }
   }

   /**
    * Setzt ein oder mehrere Felder eines Objekts.
    *
    * @param objectID ID des zu ändernden Objekts.
    * @param fieldValues Liste, die die zu setzenden Felder mit ihren Werten enthält.
    */
   public void setFields(final String objectID, final KeyValuePairList fieldValues) {
      final String objectIdentifier = objectID.trim().toUpperCase();
      // Erst versuchen, das Objekt zu finden:
      final ObjectModel obj = (ObjectModel)objects.get(objectIdentifier);
      if (obj == null) {
         // Objekt ist nicht vorhanden - ist es zur späteren Erzeugung vorgemerkt?
         final ObjectCreationInfo objInfo = (ObjectCreationInfo)lazilyCreate.get(objectIdentifier);
         if (objInfo == null) {
            addError(null, Error.OBJECT_NOT_FOUND, '=', null, objectIdentifier, ID_TYPE_NONE, null);
            return;
         }
         final String classID = objInfo.getClassID();
         final ClassConfig classCfg = cntrModel.cfgModel.getClassCfg(classID);
         // Alle Felder in Liste speichern. Ggf. wird das Objekt durch eine Factory erzeugt.
         while (fieldValues.next()) {
            final String fieldID = ((String)fieldValues.key()).trim().toUpperCase();
            final String strVal = (String)fieldValues.value();
            final FieldConfig fieldCfg = classCfg.getFieldCfg(cntrModel.cfgModel, fieldID);
            if (fieldCfg == null) {
               // The unknown field is reported with operation '=' and skipped; the remaining
               // fields are still stored.
               addError(null, Error.UNKNOWN_FIELD_ID, '=', classID, objectIdentifier, ID_TYPE_FIELD, fieldID);
            } else {
               final TypeReference typeRef = fieldCfg.getTypeReference();
               try {
                  final Object value = typeRef.stringToValue(this, cntrModel.cfgModel, strVal);
                  objInfo.addFieldValue(fieldID, value);
               } catch (final ScException exc) {
                  addError(exc, '=', classID, objectIdentifier, ID_TYPE_FIELD, fieldID);
               }
            }
         }
         return;
      }
      // ********************
      // Objekt wurde gefunden
      // ********************
      final String classID = obj.getClassID();
      final ClassConfig classCfg = cntrModel.cfgModel.getClassCfg(classID);
      // Prüfen, ob ein Pflichtfeld oder ein Factory-Feld dabei ist:
      boolean containsMandatory = false;
      boolean containsFactoryField = false;
      final Vector mandatoryFields = classCfg.getMandatoryFields(cntrModel.cfgModel);
      if (mandatoryFields != null) {
         containsMandatory = fieldValues.hasOneKeyOf(mandatoryFields);
      }
      if (!containsMandatory) {
         final FactoryConfig factoryCfg = classCfg.getFactoryConfig();
         if (factoryCfg != null) {
            final Vector factoryFactoryFields = factoryCfg.getFieldIDs();
            if (factoryFactoryFields != null) {
               containsFactoryField = fieldValues.hasOneKeyOf(factoryFactoryFields);
            }
         }
      }
      // For example, a list holding only optional fields such as a text value takes this branch
      // and changes the existing instance in place.
      if (!containsMandatory && !containsFactoryField) {
         // Einfach alle optionalen Felder setzen:
         while (fieldValues.next()) {
            final String fieldID = ((String)fieldValues.key()).trim().toUpperCase();
            final String strVal = (String)fieldValues.value();
            try {
               helper.setOptionalField(objectIdentifier, obj, fieldID, strVal);
            } catch (final ScException exc) {
               addError(exc, '=', classID, objectIdentifier, ID_TYPE_FIELD, fieldID);
            }
         }
      } else {
         // Pflichtfelder vorhanden. Diese dienen zum spaeteren Erzeugen des Objekts.
         ObjectCreationInfo objInfo = (ObjectCreationInfo)lazilyCreate.get(objectIdentifier);
         if (objInfo == null) {
            // Anhand der übergebenen Felder könnte Objekt später erzeugt werden.
            objInfo = new ObjectCreationInfo(classID);
            lazilyCreate.put(objectIdentifier, objInfo);
         }
         // Informationen zum Erzeugen des Objekt merken:
         while (fieldValues.next()) {
            final String fieldID = ((String)fieldValues.key()).trim().toUpperCase();
            final String strVal = (String)fieldValues.value();
            // Attribute der FieldConfig speichern:
            final FieldConfig fieldCfg = classCfg.getFieldCfg(cntrModel.cfgModel, fieldID);
            if (fieldCfg == null) {
               // A wrong field ID here is treated as a configuration error and propagates to the
               // caller instead of being logged.
               throw new IllegalArgumentException(
                     "Unknown mandatory field \"" + objectIdentifier + '.' + fieldID + "\". - Check config.xml file.");
            }
            final TypeReference typeRef = fieldCfg.getTypeReference();
            try {
               final Object value = typeRef.stringToValue(this, cntrModel.cfgModel, strVal);
               objInfo.addFieldValue(fieldID, value);
            } catch (final ScException exc) {
               addError(exc, '=', classID, objectIdentifier, ID_TYPE_FIELD, fieldID);
            }
         }
         // Objekt neu anlegen:
         helper.lazilyCreate(objectIdentifier, objInfo);
      }
   }

   /**
    * Takes the Error from the exception, so the exception must not be null. The message is built
    * on the calling thread, while logging runs later on the Swing event thread through
    * invokeLater. SEVERE messages are also added to the controller's error messages. The arguments
    * go to Error.getMessage in the order received.
    */
   private void addError(final ScException e, final char operation, final String objectID, final String typeID,
         final byte idType, final String fieldID) {
      final Error error = e.getError();
      final Level level = error.getLogLevel();
      final String message = error.getMessage(e, operation, objectID, typeID, idType, fieldID);
      SwingUtilities.invokeLater(new Runnable() {
         @Override
         public void run() {
            cntrModel.LOGGER_ENGINE.log(level, message);
            if (level == Level.SEVERE) {
               cntrModel.addErrorMessage(message);
            }
         }
      });
   }

   /**
    * Same as the overload above, but the Error is given by the caller. Callers pass a null
    * exception when only a condition is reported.
    */
   private void addError(final Exception e, final Error error, final char operation, final String objectID,
         final String typeID, final byte idType, final String fieldID) {
      final Level level = error.getLogLevel();
      final String message = error.getMessage(e, operation, objectID, typeID, idType, fieldID);
      SwingUtilities.invokeLater(new Runnable() {
         @Override
         public void run() {
            cntrModel.LOGGER_ENGINE.log(level, message);
            if (level == Level.SEVERE) {
               cntrModel.addErrorMessage(message);
            }
         }
      });
   }

   /**
    * Key under which a referenced object's model stores a reference held by another object's
    * field. For example, object "WIN" and field "OWNER" give "WIN.OWNER".
    */
   private static String buildReferenceKey(final String objectID, final String fieldID) {
      return objectID + '.' + fieldID;
   }

   /**
    * Liest den Wert eines Feldes eines Objekts als String.
    *
    * @param objectID ID des Objekts zu dem das Feld gehört.
    * @param fieldID ID des zu lesenden Feldes.
    * @return Der Feldwert als String, null bei unbekanntem Feld oder "\?" im Fehlerfall.
    */
   public String getField(final String objectID, final String fieldID) {
      // Trim and uppercase
      String strValue = null;
      Object fieldValue;
      final String objectIdentifier = objectID.trim().toUpperCase();
      final String fieldIdentifier = fieldID.trim().toUpperCase();
      String classID = null;
      try {
         final ObjectModel object = findOrCreate(objectIdentifier);
         if (object == null) {
            return "\\?";
         }
         classID = object.getClassID();
         final ClassConfig classCfg = cntrModel.cfgModel.getClassCfg(object.getClassID());
         final FieldConfig fieldCfg = classCfg.getFieldCfg(cntrModel.cfgModel, fieldIdentifier);
         if (fieldCfg == null) {
            addError(null, Error.UNKNOWN_FIELD_ID, '?', classID, objectIdentifier, ID_TYPE_FIELD, fieldIdentifier);
         } else if (fieldCfg.isVirtual()) {
            fieldValue = object.getVirtualFieldValue(fieldIdentifier);
            strValue = fieldCfg.getTypeReference().valueToString(cntrModel.cfgModel, this, fieldValue);
         } else {
            strValue = fieldAdmin.getFieldValue(object, fieldCfg);
         }
      } catch (final ScException exc) {
         addError(exc, '?', classID, objectIdentifier, ID_TYPE_FIELD, fieldIdentifier);
         strValue = "\\?";
      }
      return strValue;
   }

   /**
    * Führt eine Methode aus.
    *
    * @param objectID ID des zum Aufruf der Methode zu verwendenden Objekts.
    * @param methodID ID der zum Objekt gehörigen Methode, die ausgeführt werden soll.
    * @param params Die Parameter der Methode.
    * @param retVal Nimmt den Rückgabewert auf; bleibt leer, wenn die Ausführung keinen Rückgabewert hat.
    * @param operation Das Operationszeichen für Fehlermeldungen.
    */
   public void invokeMethod(final String objectID, final String methodID, final ParamTokenizer params,
         MethodReturnValue retVal, final char operation) {
      // Trim and uppercase;
      retVal.strValue = null;
      retVal.classID = null;
      retVal.objectModel = null;
      final String objectIdentifier = objectID.trim().toUpperCase();
      final String methodIdentifier = methodID.trim().toUpperCase();
      String classID = null;
      try {
         final ObjectModel object = findOrCreate(objectIdentifier);
         if (object == null) {
            return;
         }
         classID = object.getClassID();
         final ClassConfig classCfg = cntrModel.cfgModel.getClassCfg(classID);
         final MethodConfig methodCfg = classCfg.getMethodCfg(cntrModel.cfgModel, methodIdentifier);
         if (methodCfg == null) {
            addError(null, Error.UNKNOWN_METHOD_ID, operation, classID, objectIdentifier, ID_TYPE_METHOD,
                  methodIdentifier);
         } else {
            final Object result = MethodAdmin.invoke(object.getObject(), methodCfg.getName(),
                  methodCfg.getParameterTypes(cntrModel.cfgModel, classLoader),
                  methodCfg.translateParameterString(this, cntrModel.cfgModel, params));
            final TypeReference returnType = methodCfg.getReturnType();
            if (returnType != null) {
               retVal.strValue = returnType.valueToString(cntrModel.cfgModel, this, result);
               retVal.classID = returnType.getID();
               // Only object-typed results are turned into IDs, so later field or method
               // operations can address the returned object.
               if ((retVal.classID != null) && (result != null) && (result != null)) {
                  // Hier muss die ID des Objekts zurueckgegeben werden,
                  // damit nachher methoden oder felder auf diesem Objekt ausgefuehrt
                  // werden koennen.
                  // ist das Objekt noch nicht beschrieben erzeuge es in objects
                  retVal.strValue = getObjectID(result);

                  if (retVal.strValue == null) {
                     // For example, if the result is unknown and the next token is "panel2", the
                     // object is stored as "PANEL2" by addNewObject. retVal.strValue keeps the
                     // token as given.
                     retVal.strValue = params.nextParam();
                     retVal.objectModel = new ObjectModel(retVal.classID, result);
                     final ClassConfig cc = cntrModel.cfgModel.getClassCfg(retVal.classID);
                     helper.addNewObject(cc, retVal.objectModel, retVal.strValue);
                     // subscribe controller-events:
                     helper.subscribeDefaultEvents(retVal.objectModel, retVal.strValue, retVal.classID);
                  }
               }
            }
         }
      } catch (final ScException exc) {
         addError(exc, operation, classID, objectIdentifier, ID_TYPE_METHOD, methodIdentifier);
      }
   }

   /**
    * Meldet ein Event für ein Objekt an oder ab.
    *
    * @param objectID ID des Objekts.
    * @param eventID ID des Events.
    * @param bSubscribe true zum Anmelden, false zum Abmelden.
    * @param findOrCreate true, wenn ein vorgemerktes Objekt dafür erzeugt werden soll.
    */
   public void subscribeEventForObject(final String objectID, final String eventID, final boolean bSubscribe,
         final boolean findOrCreate) {
      final String objectIdentifier = objectID.trim().toUpperCase();
      final String eventIdentifier = eventID.trim().toUpperCase();
      final Collection parentCollection = cntrModel.cfgModel.getTriggersForEventID(eventIdentifier);
      // Held as an int and cast back to char for each error call.
      final int operation = (bSubscribe ? '>' : '<');
      String classID = null;
      if (parentCollection == null) {
         addError(null, Error.UNKNOWN_EVENT_ID, (char)operation, classID, objectIdentifier, ID_TYPE_EVENT,
               eventIdentifier);
      } else {
         try {
            // lazilyCreate calls this with false after registering the object, so a lookup in the
            // objects map is enough there.
            final ObjectModel model = (findOrCreate ? findOrCreate(objectIdentifier) : (ObjectModel)objects.get(
                  objectIdentifier));
            if (model != null) {
               classID = model.getClassID();
               helper.subscribeEvent(model, eventIdentifier, bSubscribe);
            } else {
               final ObjectCreationInfo objInfo = (ObjectCreationInfo)lazilyCreate.get(objectIdentifier);
               if (objInfo != null) {
                  // Event wird ggf. bei Erzeugung registriert.
                  cntrModel.LOGGER_ENGINE.finest("Object is not realized yet - Register event later.");
                  // The request is replayed by Helper.lazilyCreate, and an explicit false there
                  // also suppresses the matching default event.
                  objInfo.addEventRegistry(eventIdentifier, bSubscribe);
               } else {
                  addError(null, Error.OBJECT_NOT_FOUND, (char)operation, classID, objectIdentifier, ID_TYPE_EVENT,
                        eventIdentifier);
               }
            }
         } catch (final ScException exc) {
            addError(exc, (char)operation, classID, objectIdentifier, ID_TYPE_EVENT, eventIdentifier);
         }
      }
   }

   /**
    * Setzt die expliziten Schlüssel eines Objekts.
    *
    * @param objectID ID des Objekts.
    * @param explicitKeys Die Schlüssel.
    */
   public void subscribeExplicitKeysForObject(final String objectID, final Vector explicitKeys) {
      String classID = null;
      final char operation = '^';
      final String objectIdentifier = objectID.trim().toUpperCase();
      try {
         final ObjectModel model = (ObjectModel)objects.get(objectIdentifier);
         if (model != null) {
            classID = model.getClassID();
            helper.setExplicitKeys(model, explicitKeys);
         } else {
            addError(null, Error.OBJECT_NOT_FOUND, operation, classID, objectIdentifier, ID_TYPE_NONE, null);
         }
      } catch (final ScException exc) {
         addError(exc, operation, classID, objectIdentifier, ID_TYPE_NONE, null);
      }
   }

   /**
    * Hilfsmethoden zum Erzeugen von Objekten, Setzen von Feldern und Registrieren von Events.
    */
   private final class Helper {
      /**
       * Cache of one IEventListener per listener class name, shared by every object whose triggers
       * use that class.
       */
      private Map eventListeners;

      public Helper() {
         eventListeners = new HashMap();
      }

      /**
       * Rejects an ID already present in either map, checked in the form passed in. The entry is
       * stored under its trimmed, upper-cased form. The object is registered in objects, in the
       * focus-traversal policy, in the reverse map and, for a Window, in windowIDs. Then the
       * listeners for its class triggers are attached. If attaching fails, CANNOT_SUBSCRIBE_EVENT
       * is reported but the object stays registered.
       */
      public void addNewObject(final ClassConfig classCfg, final ObjectModel model, final String objectID) {
         if (objects.containsKey(objectID) || lazilyCreate.containsKey(objectID)) {
            addError(null, Error.OBJECT_ALREADY_EXISTS, '+', null, objectID, ID_TYPE_NONE, null);
            return;
         }
         final Object object = model.getObject();
         String id = objectID.trim().toUpperCase();
         objects.put(id, model);
         SCDefaultFocusTraversalPolicy.addWidget(object);

         ids.put(object, id);
         if (object instanceof Window) {
            windowIDs.add(id);
         }
         try {
            addEventListeners(model, classCfg);
         } catch (final ScException exc) {
            addError(exc, Error.CANNOT_SUBSCRIBE_EVENT, '+', null, id, ID_TYPE_NONE, null);
         }
      }

      /**
       * A configured factory creates the instance; otherwise a public constructor whose parameter
       * types match the mandatory fields does. The pending entry is then removed, and the model is
       * registered with its virtual field values. Stored field values are applied, default events
       * are subscribed, and recorded event requests are replayed. Returns the model, or null after
       * reporting any failure. A failure before the removal keeps the pending entry.
       */
      public ObjectModel lazilyCreate(final String objectID, final ObjectCreationInfo objInfo) {
         Object object = null;
         String classID = objInfo.getClassID();
         try {
            final ClassConfig classCfg = cntrModel.cfgModel.getClassCfg(classID);
            final FactoryConfig factoryParentCollection = classCfg.getFactoryConfig();
            if (factoryParentCollection != null) {
               if (cntrModel.LOGGER_ENGINE.isLoggable(Level.FINE)) {
                  cntrModel.LOGGER_ENGINE.fine("Use factory method to create " + classID);
               }
               // Objekt über Factory-Methode erzeugen:
               final Method factoryMethod = factoryParentCollection
                     .getMethodToCreate(classLoader, cntrModel.cfgModel, classCfg);
               if (cntrModel.LOGGER_ENGINE.isLoggable(Level.FINEST)) {
                  cntrModel.LOGGER_ENGINE.finest("factory: " + factoryMethod);
               }
               // Erzeugungsparameter abholen und in Array füllen:
               final Object[] params = objInfo.getFactoryParams(cntrModel.cfgModel);
               if (cntrModel.LOGGER_ENGINE.isLoggable(Level.FINEST)) {
                  cntrModel.LOGGER_ENGINE.finest(classID + " factory params: " + params.length);
                  for (int i = 0; i < params.length; i++) {
                     cntrModel.LOGGER_ENGINE.finest("param " + i + ": " + params[i]);
                  }
               }
               // Objekt erzeugen:
               object = factoryMethod.invoke(null, params);
               // A null result counts as a failed creation, so no model wraps a null object.
               if (object == null) {
                  throw new ScException(
                        "Factory returns null.", Error.CANNOT_CREATE_INSTANCE);
               }
            } else {
               final Class clazz = classCfg.getClazz(classLoader);
               final Object[] params = objInfo.getMandatoryFieldValues(cntrModel.cfgModel);
               final Class[] typeParams = objInfo.getMandatoryFieldTypes(cntrModel.cfgModel, classLoader);
               if (cntrModel.LOGGER_ENGINE.isLoggable(Level.FINEST)) {
                  for (int i = 0; i < typeParams.length; i++) {
                     cntrModel.LOGGER_ENGINE.finest("Constructor param " + i + ": " + typeParams[i].getName());
                  }
               }
               // getConstructor matches the exact parameter types only. When none matches, the
               // exception lands in the generic catch and is reported as CANNOT_CREATE_INSTANCE.
               final Constructor constructor = clazz.getConstructor(typeParams);
               if (cntrModel.LOGGER_ENGINE.isLoggable(Level.FINEST)) {
                  cntrModel.LOGGER_ENGINE.finest(classID + " constructor: " + constructor);
               }
               object = constructor.newInstance(params);
            }
            final Map virtualFieldValues = objInfo.getVirtualFieldValues(cntrModel.cfgModel);
            final ObjectModel model = new ObjectModel(classID, object, virtualFieldValues);
            // Removed before addNewObject so its duplicate check does not find this very object's
            // pending entry.
            lazilyCreate.remove(objectID);
            helper.addNewObject(classCfg, model, objectID);
            // Felder initialisieren:
            final KeyValuePairList fieldValues = objInfo.getFieldValues();
            if (fieldValues != null) {
               // Rewinds the list, since it may already have been iterated while the values were
               // collected.
               fieldValues.beforeFirst();
               while (fieldValues.next()) {
                  final String fieldID = (String)fieldValues.key();
                  final Object value = fieldValues.value();
                  final FieldConfig fieldCfg = classCfg.getFieldCfg(cntrModel.cfgModel, fieldID);
                  // The field IDs were checked against the class config when setFields stored
                  // them. Values are already converted objects, so no string parsing happens here.
                  fieldAdmin.setField(object, fieldCfg, value);
                  model.resetValue(fieldID, value);
               }
            }
            // Events subscriben:
            final Map eventRegistry = objInfo.getEventRegistry();
            // Default events are subscribed only where the recorded requests do not map the event
            // to false.
            final Vector defaultEvents = cntrModel.cfgModel.getDefaultEvents(classID);
            // Default-Eventregister verarbeiten:
            if (defaultEvents != null) {
               final Iterator i = defaultEvents.iterator();
               // Event bei Register ausgeschlossen?
               if (eventRegistry != null) {
                  while (i.hasNext()) {
                     final String eventID = (String)i.next();
                     final Boolean bSubscribe = (Boolean)eventRegistry.get(eventID);
                     // Null means the script gave no request for this event before creation; false
                     // means it unsubscribed in advance.
                     if (bSubscribe == null || bSubscribe.booleanValue()) {
                        subscribeEventForObject(objectID, eventID, true, false);
                     }
                  }
               } else {
                  while (i.hasNext()) {
                     final String eventID = (String)i.next();
                     subscribeEventForObject(objectID, eventID, true, false);
                  }
               }
            }
            // Each recorded request is then applied with its own flag; the object is already
            // realized, so findOrCreate is false.
            if (eventRegistry != null) {
               final Iterator entries = eventRegistry.entrySet().iterator();
               if (entries != null) {
                  while (entries.hasNext()) {
                     final Map.Entry e = (Map.Entry)entries.next();
                     final String eventID = (String)e.getKey();
                     final boolean bSubscribe = ((Boolean)e.getValue()).booleanValue();
                     subscribeEventForObject(objectID, eventID, bSubscribe, false);
                  }
               }
            }
            if (cntrModel.LOGGER_ENGINE.isLoggable(Level.FINER)) {
               cntrModel.LOGGER_ENGINE.finer("Object \"" + objectID + "\" is ready to use.");
            }
            return model;
         } catch (final ScException e) {
            // ScExceptions carry their own Error. Any other failure, such as a reflection or
            // constructor exception, is reported as CANNOT_CREATE_INSTANCE.
            addError(e, '+', classID, objectID, ID_TYPE_NONE, null);
         } catch (final Exception e) {
            addError(e, Error.CANNOT_CREATE_INSTANCE, '+', classID, objectID, ID_TYPE_NONE, null);
         }
         return null;
      }

      /**
       * An unknown or read-only field is reported and the method returns without throwing. A
       * simple-typed value is parsed from the string. For an object-typed field the string is an
       * ID, and the backslash-question-mark marker leaves the value null. The target is found or
       * created, and the ObjectReference keyed "OBJECTID.FIELDID" moves from the old target's
       * model to the new one. For example, changing WIN.OWNER from PANEL1 to PANEL2 moves
       * reference "WIN.OWNER" from PANEL1 to PANEL2. Finally the field and the model's copy are
       * updated.
       */
      public void setOptionalField(final String objectID, final ObjectModel obj, final String fieldID,
            final String strValue) throws ScException {
         final Object objInstance = obj.getObject();
         final String classID = obj.getClassID();
         final ClassConfig classCfg = cntrModel.cfgModel.getClassCfg(classID);
         final FieldConfig fieldCfg = classCfg.getFieldCfg(cntrModel.cfgModel, fieldID);
         if (cntrModel.LOGGER_ENGINE.isLoggable(Level.FINE)) {
            cntrModel.LOGGER_ENGINE.fine("set " + objectID + '.' + fieldID + " = " + strValue);
         }
         if (fieldCfg == null) {
            addError(null, Error.UNKNOWN_FIELD_ID, '=', classID, objectID, ID_TYPE_FIELD, fieldID);
            return;
         }
         if (fieldCfg.isReadOnly()) {
            addError(null, Error.FIELD_IS_READ_ONLY, '=', classID, objectID, ID_TYPE_FIELD, fieldID);
            return;
         }
         final TypeReference typeRef = fieldCfg.getTypeReference();
         Object value = null;
         ObjectModel refObj = null;
         if (!typeRef.isSimpleType()) {
            // Object field:
            final String id = strValue.trim().toUpperCase();
            if (!id.equals("\\?")) {
               try {
                  refObj = findOrCreate(id);
                  // findOrCreate returns null when creating a pending target failed.
                  if (refObj == null) {
                     throw new ScException("Cannot create object \"" + id + "\"", Error.CANNOT_SET_FIELD_VALUE);
                  }
                  value = refObj.getObject();
               } catch (final ObjectNotFoundException exc) {
                  throw new ScException("Unknown object \"" + id + "\"", Error.CANNOT_SET_FIELD_VALUE);
               }
            }
            // Alte Referenz löschen:
            final Object oldValue;
            try {
               // The current field value identifies the previously referenced object whose
               // reference must be removed.
               oldValue = FieldAdmin.getFieldValue(fieldCfg, objInstance);
            } catch (final Exception ex) {
               addError(ex, Error.CANNOT_SET_FIELD_VALUE, '=', classID, objectID, ID_TYPE_FIELD, fieldID);
               return;
            }
            final String refID = buildReferenceKey(objectID, fieldID);
            ObjectReference oldRef = null;
            if (oldValue != null) {
               // The old value is turned into its string form and used as the ID of the previously
               // referenced model.
               final String refedObjectID = typeRef.valueToString(cntrModel.cfgModel, ObjectAdmin.this, oldValue);
               final ObjectModel refedObj = (ObjectModel)objects.get(refedObjectID);
               if (refedObj != null) {
                  oldRef = refedObj.removeReference(refID);
               }
            }
            // Virtual fields get no new ObjectReference; an existing one is kept and its owner
            // updated.
            if (oldRef == null) {
               if (!fieldCfg.isVirtual()) {
                  oldRef = new ObjectReference(objInstance, fieldCfg);
               }
            } else {
               oldRef.setOwner(objInstance);
            }
            // A null target, as from the marker string, only removes the old reference.
            if (oldRef != null && refObj != null) {
               refObj.addReference(refID, oldRef);
            }
         } else {
            value = typeRef.stringToValue(ObjectAdmin.this, cntrModel.cfgModel, strValue);
         }
         fieldAdmin.setField(objInstance, fieldCfg, value);
         obj.resetValue(fieldID, value);
      }

      /**
       * The model must already be in the objects map, because each event is subscribed with
       * findOrCreate false.
       */
      public void subscribeDefaultEvents(final ObjectModel model, final String objectID, final String classID) {
         // Default-Eventregister verarbeiten:
         final Vector defaultEvents = cntrModel.cfgModel.getDefaultEvents(classID);
         if (defaultEvents != null) {
            final Iterator it = defaultEvents.iterator();
            while (it.hasNext()) {
               final String eventID = (String)it.next();
               subscribeEventForObject(objectID, eventID, true, false);
            }
         }
      }

      /**
       * Reference-counts listeners per event class on each object. The first activation calls
       * remove and then add, so the listener is never attached twice, and later activations only
       * increment the counter. Deactivation decrements, and the listener is detached when the
       * counter reaches zero. For example, two triggers with the same event class attach once and
       * reach a count of 2; deactivating one leaves the listener attached. Failures become
       * ScException with CANNOT_SUBSCRIBE_EVENT, and an InvocationTargetException is unwrapped to
       * its cause.
       */
      public void setTriggerActive(final ObjectModel objModel, final IEventListener eventListener,
            final TriggerConfig triggerCfg, final boolean bActive) throws ScException {
         try {
            final String listenerCfgID = triggerCfg.getName();
            final EventListenerSet eventListenerCfg = cntrModel.cfgModel.getEventListenerSet(listenerCfgID);
            final Class eventClass = eventListenerCfg.getEventClass(classLoader);
            final Counter eventCount = objModel.getEventCounter(eventClass);
            if (cntrModel.LOGGER_ENGINE.isLoggable(Level.FINEST)) {
               cntrModel.LOGGER_ENGINE.finest("Event class: " + eventClass.getName());
            }
            // The add/remove method names are built from this short name and the ADD, REMOVE and
            // LISTENER constants.
            final String methodName = AdminHelper.getShortEventClassName(eventClass.getName());
            final Class listenerClass = eventListenerCfg.getListenerClass(classLoader);
            if (cntrModel.LOGGER_ENGINE.isLoggable(Level.FINEST)) {
               cntrModel.LOGGER_ENGINE.finest("Listener class: " + listenerClass.getName());
            }
            final Class[] parameterTypes = new Class[] { listenerClass };
            final Object object = objModel.getObject();
            final Object[] arguments = new Object[] { eventListener };
            final String removeMethodName = REMOVE + methodName + LISTENER;
            final Method removeMethod = objModel.getMethod(removeMethodName, parameterTypes);
            if (bActive) {
               if (eventCount.isZero()) {
                  final String addMethodName = ADD + methodName + LISTENER;
                  final Method addMethod = objModel.getMethod(addMethodName, parameterTypes);
                  try {
                     removeMethod.invoke(object, arguments);
                     addMethod.invoke(object, arguments);
                  } catch (final IllegalArgumentException exc) {
                     // Der Listener passt nicht zum Parametertyp der Methode.
                     cntrModel.LOGGER_ENGINE.severe(
                           "Skin Client event listener \"" + eventListener.getClass().getName()
                                 + "\" doesn't support a \"" + methodName + "\"-event.");
                     // Rethrown after logging; the outer catch wraps it as CANNOT_SUBSCRIBE_EVENT.
                     throw exc;
                  }
               }
               eventCount.inc();
            } else {
               eventCount.dec();
               if (eventCount.isZero()) {
                  removeMethod.invoke(object, arguments);
               }
            }
         } catch (final InvocationTargetException e) {
            throw new ScException(e.getCause(), Error.CANNOT_SUBSCRIBE_EVENT);
         } catch (final Exception e) {
            e.printStackTrace();
            throw new ScException(e, Error.CANNOT_SUBSCRIBE_EVENT);
         }
      }

      /**
       * The trigger collection must be non-null; subscribeEventForObject checks that before
       * calling. Only triggers that affect this object's class toggle a listener. If none applies,
       * an ScException lists the trigger names, except for AbstractController objects. The
       * subscription state is then recorded in the model.
       */
      public void subscribeEvent(final ObjectModel objectModel, final String eventID, final boolean bSubscribe)
            throws ScException {
         final String classID = objectModel.getClassID();
         final Collection collTriggerCfg = cntrModel.cfgModel.getTriggersForEventID(eventID);
         boolean bOK = false;
         for (final Iterator it = collTriggerCfg.iterator(); it.hasNext();) {
            final TriggerConfig triggerCfg = (TriggerConfig)it.next();
            final Object fieldAffected = triggerCfg.getAffectedWidget(cntrModel.cfgModel, classID);
            if (fieldAffected != null) {
               bOK = true;
               final IEventListener eventListener = getEventListener(triggerCfg);
               setTriggerActive(objectModel, eventListener, triggerCfg, bSubscribe);
            }
         }
         // Controllers pass without a matching trigger, so their state is still recorded in the
         // model below.
         if (!bOK && !(objectModel.getObject() instanceof AbstractController)) {
            final StringBuffer message = new StringBuffer();
            message.append("Can't (un)subscribe event \"").append(eventID);
            message.append("\" for a \"").append(classID);
            message.append("\" object \nbecause the object class is not affected by one of the following triggers:");
            for (final Iterator it = collTriggerCfg.iterator(); it.hasNext();) {
               final TriggerConfig triggerCfg = (TriggerConfig)it.next();
               message.append("\n   * ").append(triggerCfg.getName());
            }
            throw new ScException(message.toString(), Error.CANNOT_SUBSCRIBE_EVENT);
         }
         objectModel.subscribeEvent(eventID, bSubscribe);
      }

      /**
       * Any failure from the model is wrapped so callers only handle ScException.
       */
      public void setExplicitKeys(final ObjectModel obj, final Vector explicitKeys) throws ScException {
         try {
            obj.setExplicitKeys(explicitKeys);
         } catch (final Exception e) {
            throw new ScException(e);
         }
      }

      /**
       * Fügt die Event-Listener hinzu, die in der Konfiguration als Trigger für dieses Objekt definiert sind.
       *
       * @param objModel Objekt, welches die Event-Methoden besitzt.
       * @param classCfg Konfiguration, welche die zu registrierenden Listener enthält.
       * @exception ScException wenn ein Event nicht registriert werden kann.
       */
      private void addEventListeners(final ObjectModel objModel, final ClassConfig classCfg) throws ScException {
         IEventListener eventListener;
         final Collection triggerList = classCfg.getTriggers();
         if (triggerList != null) {
            for (final Iterator i = triggerList.iterator(); i.hasNext();) {
               final TriggerConfig triggerCfg = (TriggerConfig)i.next();
               try {
                  eventListener = getEventListener(triggerCfg);
                  if (eventListener != null) {
                     setTriggerActive(objModel, eventListener, triggerCfg, true);
                  }
               } catch (final ScException exc) {
                  exc.printStackTrace();
                  cntrModel.LOGGER_ENGINE.severe("Event \"" + triggerCfg.getEventID() + "\" not registrable.");
                  throw exc;
               }
            }
         }
      }

      /**
       * Gibt einen Listener für die angegebene Konfiguration zurück.
       *
       * @param triggerCfg Die zum Listener passende Konfiguration.
       * @return Einen Listener für die angegebene Konfiguration.
       */
      private IEventListener getEventListener(final TriggerConfig triggerCfg) {
         final String eventCfgID = triggerCfg.getName();
         final EventListenerSet listenerSetCfg = cntrModel.cfgModel.getEventListenerSet(eventCfgID);
         if (listenerSetCfg == null) {
            // An unknown trigger name is printed to stderr and yields null, which
            // addEventListeners skips.
            System.err
                  .println("Unknown trigger name \"" + eventCfgID + "\". " + "Please check config XML file.");
            return null;
         }
         final String scEventListenerName = listenerSetCfg.getSCListenerClassName();
         IEventListener eventListener = (IEventListener)eventListeners.get(scEventListenerName);
         if (eventListener == null) {
            try {
               eventListener = (IEventListener)classLoader.loadClass(scEventListenerName).newInstance();
               eventListener.setEventHandler(eventHandler);
               eventListeners.put(scEventListenerName, eventListener);
            } catch (final Exception exc) {
               final String message = "The event listener class '" + scEventListenerName + "' is incorrect\n" + exc;
               cntrModel.LOGGER_ENGINE.severe(message);
               new MessageConsole(cntrModel, message, true);
            }
         }
         return eventListener;
      }
   }
}
