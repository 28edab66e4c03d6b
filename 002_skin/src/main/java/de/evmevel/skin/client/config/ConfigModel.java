package de.evmevel.skin.client.config;

import de.evmevel.skin.client.controller.ControllerModel;
import de.evmevel.skin.client.controller.MessageConsole;
import de.evmevel.skin.client.controller.utils.Helper;
import de.evmevel.skin.utils.SCOptionPane;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * This is the config-model which has been filled by the XML-files.
 * All data based on the SC-XML configs are stored here.
 */
public class ConfigModel {

    private final static SimpleDateFormat DATE_FORMAT =
        new SimpleDateFormat("'SER creation time:' dd MMM yy, HH:mm:ss", Locale.ENGLISH);

    /** The java-class of the root-component. */
    protected String starterClassID;
    /** The java-class of the smart-client main-class. */
    protected String starterAppletClassName;
    /**
     * Optional command which will be executed by the Skin, while the root
     * factory is created.
     */
    protected String startUpCommand;

    /** The JNLP archives. May be <code>null</code>. */
    protected Collection archives;

    /** Optional look and feels for the skins. May be <code>null</code>. */
    protected Collection lafInfos;

    /** true, if SER files from an add on were loaded. */
    protected boolean addonLoaded;

    /** trigger configs
     Structure:
     {String eventID -> Collection(Trigger) } */
    protected Map triggersForEventID = new HashMap();

    /** trigger configs
     Structure:
     {String eventName -> Collection(Trigger) } */
    protected Map triggersForEventName = new HashMap();

    /** SkinnableClass configs
     Structure:
     {String skinnable_class_name -> ClassCfg class_cfg } */
    protected Map classes = new HashMap();

    /** All events which should be fired by default.
        { String javaClassName -> Vector eventIDs }
        eventIDs are Strings. */
    protected Map defaultEvents = new HashMap();

    /** Value-set configurations
        Structure:
        {String skinnable_class_name -> ValueSet value_set } */
    protected Map valueSets = new HashMap();

    /** All event-listener configurations
        Structure:
        {String eventID -> EventListenerSet listenerSet } */
    protected Map triggerMap;

    /**
     * Get the class ID of the root component.
     * @return <code> null </code> if no root component class is defined.
     */
    public String getStarterClassID() {
        return starterClassID;
    }

    public String getStarterAppletClassName() {
        return starterAppletClassName;
    }

    public String getStartUpCommand() {
        return startUpCommand;
    }

    /** May be <code>null</code>. */
    public Collection getArchives() {
        return archives;
    }

    /** May be <code>null</code>. */
    public Collection getLafInfos() {
        return lafInfos;
    }

    public ValueSet getValueSet(String s) {
        return (ValueSet)valueSets.get(s);
    }

    public Collection getTriggersForEventID(String eventID) {
        return (Collection)triggersForEventID.get(eventID);
    }

    public Collection getTriggersForEventName(String eventName) {
        return (Collection)triggersForEventName.get(eventName);
    }

    /** Get the config of the given class.
        @param clazz_id The ID of a java
            class, a class which could be registered in the XML config file.
        @return <i>null</i> if class could't be found as a key. */
    public ClassConfig getClassCfg(String clazz_id) {
        return (ClassConfig)classes.get(clazz_id);
    }

    /**
     * Returns the map object itself, so changes to it change this model.
     */
    public Map getClassCfgs() {
        return classes;
    }

    /**
     * Get an iterator over all event IDs which supported by registered triggers.
     */
    public Iterator getEventIDs() {
        return triggersForEventID.keySet().iterator();
    }

    /** Return the event-listener set of the given event ID. Null if there is no such mapping */
    public EventListenerSet getEventListenerSet(String eventID) {
        return (EventListenerSet)triggerMap.get(eventID);
    }

    public Vector getDefaultEvents(String javaClassName) {
        return (Vector)defaultEvents.get(javaClassName);
    }

    public void putDefaultEvent(String javaClassName, String eventID) {
        Vector vector = (Vector)defaultEvents.get(javaClassName);
        if (vector == null) {
            vector = new Vector();
            defaultEvents.put(javaClassName, vector);
        }
        // An event ID is kept at most once per class name.
        if (!vector.contains(eventID)) {
            vector.add(eventID);
        }
    }

    public void removeDefaultEvent(String javaClassName, String eventID) {
        Vector vector = (Vector)defaultEvents.get(javaClassName);
        if(vector != null) {
            vector.remove(eventID);
            // An emptied list is removed, so getDefaultEvents then returns null rather than an
            // empty vector.
            if(vector.size() == 0)
                defaultEvents.remove(javaClassName);
        }
    }

    /**
     * Load <i>core.ser</i>.
     */
    public void load() throws IOException {
        load((ControllerModel)null);
    }

    /**
     * Load <i>core.ser</i>.
     * @param model Can be <code>null</code>. For logging.
     */
    public void load(ControllerModel model) throws IOException {
        // Only this top-level load passes throwIOExc as true. The add-ons listed in a SER file are
        // loaded with false.
        loadFromJar(model, "core.ser", true);
    }

    private void loadFromJar(ControllerModel model,
    String fileName, boolean throwIOExc) throws IOException {
        String configDirPath = "config";
        InputStream core_stream;
        Collection addOnArchives;

        //Get the stream from the JAR:
        String serPathInJar = configDirPath + "/" + fileName;
        // The class path is searched for config/<fileName> first. Only when it is absent there is
        // the file system tried.
        core_stream = ConfigModel.class.getResourceAsStream("/" + serPathInJar);
        if (core_stream != null) {
            model.LOGGER_ENGINE.info("Load " + serPathInJar + " from JAR...");

            // Any file other than core.ser counts as an add-on.
            if (!fileName.equals("core.ser"))
                addonLoaded = true;

            // Each SER file names further add-ons. Each one is loaded as "<name>.ser", depth
            // first, after the current file has been merged.
            addOnArchives = readInputSteam(model, core_stream);
            if (addOnArchives != null) {
                for (Iterator iter=addOnArchives.iterator();
                iter.hasNext();) {
                    //Load the core.ser extensions recursively:
                    loadFromJar(model, iter.next() + ".ser", false);
                }
            }
            //Don't try to open this file via SER
        } else {
            loadFromSer(model, serPathInJar, throwIOExc);
        }
    }

    private void loadFromSer(ControllerModel model,
    String fileName, boolean throwIOExc) {
        try {
            URL ser_url = Helper.createURL(model, fileName, throwIOExc, true);
            if (ser_url != null) {
                File serFile = new File(ser_url.getFile());
                if (serFile.exists()) {
                    model.LOGGER_ENGINE.info("Load " + ser_url.getFile()
                        + " from file system...");

                    // Only a file named core.ser inside a directory named config counts as the
                    // core. Any other file sets addonLoaded.
                    if (!("core.ser".equals(serFile.getName()) &&
                            "config".equals(serFile.getParentFile().getName())))
                        addonLoaded = true;

                    Collection modules = readInputSteam(model,
                        new FileInputStream(serFile));
                    if (modules != null) {
                        for (Iterator iter=modules.iterator(); iter.hasNext();) {
                            //Load the core.ser extensions recursively:
                            loadFromSer(model, "config/" + (String)iter.next() + ".ser", false);
                        }
                    }

                } else if (throwIOExc) {
                    model.LOGGER_ENGINE.warning("File not found: " + ser_url);
                }
            }
        } catch (IOException exc) {
            // IO errors are shown in a console instead of being thrown, so loading continues with
            // what has been merged so far.
            new MessageConsole(model, exc.toString(), true);
        }
    }

    public boolean addonLoaded() {
        return addonLoaded;
    }

    /**
     * Reads only the head of a SER file. It skips the creation time, the root class and the start
     * command or applet name. It returns the fourth object and adds the fifth (the archives) to
     * addOnArchives. The layout must match readInputSteam.
     */
    public static Collection getAddOnJars(InputStream inStream, Collection addOnArchives)
    throws IOException {
        ObjectInputStream ois = new ObjectInputStream(inStream);
        Collection jarArchive_List = null;
        try {

            //Create the SER structure
            //------------------------------------------
            ois.readObject(); //creation time (ignore this)
            //Root component
            ois.readObject();
            ois.readObject(); //Skip the start command or the applet's classname

            //JNLP config
            //Get jar list
            jarArchive_List = (Collection)ois.readObject();

            //Archives
            Collection archList = (Collection)ois.readObject();
            if (archList != null) addOnArchives.addAll(archList);

        } catch (ClassNotFoundException exc) {
            //Ignored, the jar list read so far is returned
        }

        //Close the inStream
        ois.close();
        inStream.close();

        return jarArchive_List;
    }

    /**
     * This method tries to read a core.ser (an inputstream).
     * @param model Can be <code>null</code>. If not null, the SER creation
     *              time will be logged.
     * @return A collection with the sub-modules which should be loaded.
     *         E.g. "maeal.ser".
     */
    public Collection readInputSteam(ControllerModel model, InputStream inStream)
    throws IOException {
        // The reads below follow the order in which the SER file was written. Each value is merged
        // into what earlier files loaded, so add-ons extend or replace entries of core.ser.
        try {
            ObjectInputStream ois = new ObjectInputStream(inStream);
            String className; //tmp-var

            Collection addOnArchives = null;
            try {

                //Create the SER structure
                //------------------------------------------
                Date creationTime = (Date)ois.readObject();
                if (model != null)
                    model.LOGGER_ENGINE.info(DATE_FORMAT.format(creationTime));

                //Root component
                className = (String)ois.readObject();
                // A non-null root class is followed by the startup command. A null one is followed
                // by an applet class name that is read and dropped. Either way one object is
                // consumed, which keeps the later reads aligned.
                if (className != null) {
                    starterClassID = className;
                    startUpCommand = (String)ois.readObject();
                } else {
                    //OLD: applet_class_name, no class name for the Skin defined:
                    ois.readObject(); //Skip the applet's classname
                }

                //JNLP config
                //Get jar list
                addOnArchives = (Collection)ois.readObject();
                // Archives and look-and-feel infos from every file are appended.
                archives = addAll(archives, (Collection)ois.readObject());

                //Look and feel
                lafInfos = addAll(lafInfos, (Collection)ois.readObject());

                //Triggers
                triggersForEventID = putMap2To1(triggersForEventID,
                    (Map)ois.readObject(), true); //combined (ID)
                triggersForEventName = putMap2To1(triggersForEventName,
                    (Map)ois.readObject(), true); //combined (Name)
                // Class configs, value sets and the trigger map are not combined. A later file's
                // entry replaces an earlier one with the same key.
                classes = putMap2To1(classes, (Map)ois.readObject(), false);

                //Default events
                defaultEvents = putMap2To1(defaultEvents, (Map)ois.readObject(), true); //combined

                //Value sets
                valueSets = putMap2To1(valueSets, (Map)ois.readObject(), false);

                //Trigger map
                triggerMap = putMap2To1(triggerMap, (Map)ois.readObject(), false);

            } catch (ClassCastException exc) {
                //Show dialog: Error while reading the SER file
                SCOptionPane.showMessageDialog(
                    null, "Error while reading SER file.",
                    "SER file error", JOptionPane.ERROR_MESSAGE
                );
            }

            //Close the inStream
            ois.close();
            inStream.close();
            // After a ClassCastException the streams are still closed. The add-on list read so far
            // is returned, null if the error came before it was read.
            return addOnArchives;

        } catch (ClassNotFoundException exc) {
            exc.printStackTrace();
            if (model != null)
                model.LOGGER_ENGINE.severe("ClassNotFoundException should never be thrown.");
            // Ends the whole VM with status -1.
            System.exit(-1);
            return null;
        }
    }

    /**
     * Put all elements of <code>map_2nd_lvl</code> into <code>map_1st_lvl</code>,
     * new keys added; old keys replaced or, if requested, their collections combined.
     */
    private static Map putMap2To1(Map map_1st_lvl, Map map_2nd_lvl,
    boolean addCollectionsToMap_1st_lvl) {
        // A null map on either side returns the other one. If the first is null, the second map
        // object itself is adopted, and later merges change it.
        if (map_2nd_lvl == null)
            return map_1st_lvl;
        if (map_1st_lvl == null)
            return map_2nd_lvl;

        // Combining appends into the collection already stored for a key. E.g. "click" -> [A] and
        // "click" -> [B] give "click" -> [A, B]. A key only in the second map keeps that map's
        // collection object.
        if (addCollectionsToMap_1st_lvl) {

            String key;
            Collection val_1st_lvl;
            for (Iterator iter=map_2nd_lvl.keySet().iterator();
            iter.hasNext();) {
                key = (String)iter.next();
                val_1st_lvl = (Collection)map_1st_lvl.get(key);
                if (val_1st_lvl != null) {
                    Collection val_2nd_lvl =
                        (Collection)map_2nd_lvl.get(key);
                    val_1st_lvl.addAll(val_2nd_lvl);
                } else {
                    map_1st_lvl.put(key, map_2nd_lvl.get(key));
                }
            }

        } else {

            //use the default method to map-to-map:
            map_1st_lvl.putAll(map_2nd_lvl);

        }
        return map_1st_lvl;
    }

    /**
     * Same rule as putMap2To1: a null first collection adopts the second. Otherwise the second's
     * elements are appended to the first.
     */
    private static Collection addAll(Collection coll1, Collection coll2) {
        if(coll2 != null) {
            if(coll1 == null)
                coll1 = coll2;
            else
                coll1.addAll(coll2);
        }
        return coll1;
    }
}
