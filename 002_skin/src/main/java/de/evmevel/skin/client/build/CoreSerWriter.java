/*
 * Turns a line-based text config into serialized config objects. read trims each line and hands it
 * to parse, which looks at the first word: "event" opens a trigger block and "class" opens a class
 * block, and following field, when, method and on lines attach to whichever block is open. write
 * then copies super class triggers into each subclass and serializes everything in a fixed order,
 * which the reading side must follow. read must run before write, since write checks the starter
 * and startup values that only parsing sets.
 */
package de.evmevel.skin.client.build;

import de.evmevel.skin.client.config.AffectedWidget;
import de.evmevel.skin.client.config.ClassConfig;
import de.evmevel.skin.client.config.Constraint;
import de.evmevel.skin.client.config.EventListenerSet;
import de.evmevel.skin.client.config.FieldConfig;
import de.evmevel.skin.client.config.LookAndFeelInfo;
import de.evmevel.skin.client.config.MethodConfig;
import de.evmevel.skin.client.config.TriggerConfig;
import de.evmevel.skin.client.config.TypeReference;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Build step: reads the plain text source of <i>config/core.ser</i> (src/main/config/core.cfg)
 * and writes the serialized config that ConfigModel.readInputSteam reads.
 * <p>
 * Usage: <code>CoreSerWriter &lt;source&gt; &lt;core.ser&gt;</code>. The format of the source
 * is described at its top.
 */
public class CoreSerWriter {

    /**
     * Set by a "starter" line; write refuses to run while it is null.
     */
    private String starterClassID;
    /**
     * The whole rest of the "startup" line, so spacing inside the command is kept.
     */
    private String startUpCommand;
    private final Collection<LookAndFeelInfo> lafInfos = new ArrayList<LookAndFeelInfo>();
    /**
     * The same TriggerConfig object is listed under its event ID here and under its event name in
     * the next map.
     */
    private final Map<String, Collection<TriggerConfig>> triggersForEventID = new HashMap<String, Collection<TriggerConfig>>();
    private final Map<String, Collection<TriggerConfig>> triggersForEventName = new HashMap<String, Collection<TriggerConfig>>();
    private final Map<String, ClassConfig> classes = new HashMap<String, ClassConfig>();
    /**
     * Listener sets from "listener" lines, keyed by their second word.
     */
    private final Map<String, EventListenerSet> triggerMap = new HashMap<String, EventListenerSet>();
    /**
     * Class ID to super class ID, null when the class has none; write walks these links.
     */
    private final Map<String, String> superIDs = new HashMap<String, String>();

    /**
     * After an event line only currentTrigger is set, after a class line only currentClass; before
     * either, a field, when or method line throws a NullPointerException that read reports with
     * the line number.
     */
    private ClassConfig currentClass;
    private String currentClassID;
    private TriggerConfig currentTrigger;

    public static void main(String[] args) throws Exception {
        CoreSerWriter writer = new CoreSerWriter();
        writer.read(new File(args[0]));
        File out = new File(args[1]);
        // The output path needs a parent directory part, because getParentFile returns null for a
        // bare file name.
        out.getParentFile().mkdirs();
        writer.write(out);
    }

    void read(File source) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(
            new FileInputStream(source), StandardCharsets.UTF_8));
        String line;
        int lineNo = 0;
        try {
            while ((line = in.readLine()) != null) {
                lineNo++;
                line = line.trim();
                // Only lines that start with "#" are comments; a "#" later in a line is an
                // ordinary word.
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                try {
                    parse(line);
                } catch (RuntimeException e) {
                    // Any runtime error, for example an ArrayIndexOutOfBoundsException from a
                    // missing word, gets "file:line:" in front; lineNo counts skipped lines too,
                    // so it matches the file.
                    throw new IllegalArgumentException(source + ":" + lineNo + ": " + e.getMessage(), e);
                }
            }
        } finally {
            // Closed in finally, so a parse error does not leave the file open.
            in.close();
        }
    }

    private void parse(String line) throws Exception {
        // Since the line is trimmed and not empty, w[0] is never an empty word.
        String[] w = line.split("\\s+");
        String key = w[0];
        if (key.equals("starter")) {
            starterClassID = w[1];
        } else if (key.equals("startup")) {
            startUpCommand = line.substring(key.length()).trim();
        } else if (key.equals("laf")) {
            lafInfos.add(new LookAndFeelInfo(w[1], w[2]));
        } else if (key.equals("listener")) {
            // The fifth word is optional and becomes null when absent.
            triggerMap.put(w[1], new EventListenerSet(w[2], w[3], (w.length > 4) ? w[4] : null));
        } else if (key.equals("event")) {
            currentClass = null;
            // Several event lines may share an ID; add keeps them all in one list in file order.
            currentTrigger = new TriggerConfig(w[1], w[2]);
            add(triggersForEventID, w[1], currentTrigger);
            add(triggersForEventName, w[3], currentTrigger);
        } else if (key.equals("when")) {
            // when <property> == | != <integer or text>: read by its get method from the event
            byte type = w[2].equals("==") ? Constraint.TYPE_EQUAL : Constraint.TYPE_NOT_EQUAL;
            // "3" and "-1" become Integers, while "+3", "3.5" or "abc" stay text.
            Object value = w[3].matches("-?\\d+") ? (Object) Integer.valueOf(w[3]) : w[3];
            // The comparison type and the read-by-method flag are packed into one byte.
            currentTrigger.addConstraint(new Constraint(w[1], value,
                (byte) (type | Constraint.READ_TYPE_METHOD)));
        } else if (key.equals("class")) {
            currentTrigger = null;
            currentClassID = w[1];
            byte classType = ClassConfig.CLASS_TYPE_NORMAL;
            String superID = null;
            // From the fourth word on, "abstract" sets the class type and any other word is taken
            // as super ID, the last one winning.
            for (int i = 3; i < w.length; i++) {
                if (w[i].equals("abstract")) {
                    classType = ClassConfig.CLASS_TYPE_ABSTRACT;
                } else {
                    superID = w[i];
                }
            }
            currentClass = new ClassConfig(none(w[2]), classType, superID);
            // A class ID seen twice replaces the earlier class.
            superIDs.put(currentClassID, superID);
            classes.put(currentClassID, currentClass);
        } else if (key.equals("field") || key.equals("mandatory")) {
            // field checks the options first; inside an event block the field goes to the trigger,
            // and "mandatory" there does not mark it as mandatory.
            FieldConfig field = field(w);
            if (currentTrigger != null) {
                currentTrigger.addField(w[1], field);
            } else {
                currentClass.addField(w[1], field);
                if (key.equals("mandatory")) {
                    currentClass.addMandatoryField(w[1]);
                }
            }
        } else if (key.equals("method")) {
            // "method m1 getText : string" gives no parameters and return type string; "method m2
            // set integer boolean" gives two parameters. A ":" as last word throws and is reported
            // with its line.
            MethodConfig method = new MethodConfig(w[2]);
            for (int i = 3; i < w.length; i++) {
                if (w[i].equals(":")) {
                    method.setReturnType(type(w[++i]));
                } else {
                    method.addParameterTypeRef(type(w[i]));
                }
            }
            currentClass.addMethod(w[1], method);
        } else if (key.equals("on")) {
            // on <eventID>[/<trigger>] [<fieldID>...]
            String[] event = w[1].split("/");
            Collection<TriggerConfig> triggers = triggersForEventID.get(event[0]);
            if (triggers == null) {
                throw new IllegalArgumentException("unknown event " + w[1]);
            }
            for (TriggerConfig trigger : triggers) {
                if (event.length > 1 && !event[1].equals(trigger.getName())) {
                    continue;
                }
                // Each matching trigger gets its own AffectedWidget for the current class, all
                // with the same field references.
                AffectedWidget widget = new AffectedWidget(currentClassID);
                for (int i = 2; i < w.length; i++) {
                    widget.addFieldReference(w[i]);
                }
                trigger.addAffectedWidget(widget);
                currentClass.addTriggerCfg(trigger);
            }
        } else {
            throw new IllegalArgumentException("unknown keyword " + key);
        }
    }

    /**
     * field|mandatory &lt;ID&gt; &lt;type&gt; &lt;javaName|-&gt; [readonly] [read=&lt;method&gt;] [write=&lt;method&gt;]
     */
    private static FieldConfig field(String[] w) {
        // Options start at the fifth word and may come in any order; an unknown option throws.
        boolean readOnly = false;
        String read = null;
        String write = null;
        for (int i = 4; i < w.length; i++) {
            if (w[i].equals("readonly")) {
                readOnly = true;
            } else if (w[i].startsWith("read=")) {
                read = w[i].substring(5);
            } else if (w[i].startsWith("write=")) {
                write = w[i].substring(6);
            } else {
                throw new IllegalArgumentException("unknown field option " + w[i]);
            }
        }
        FieldConfig field = new FieldConfig(none(w[3]), readOnly);
        field.setTypeRef(type(w[2]));
        field.setReadAccess(read);
        field.setWriteAccess(write);
        return field;
    }

    /**
     * A simple type name (boolean, integer, string) or a class ID.
     */
    private static TypeReference type(String name) {
        TypeReference type = new TypeReference();
        // Only these three lower-case names are simple types; "Integer", for instance, becomes a
        // class ID.
        if (name.equals("boolean") || name.equals("integer") || name.equals("string")) {
            type.setName(name);
        } else {
            type.setID(name);
        }
        return type;
    }

    private static String none(String s) {
        return s.equals("-") ? null : s;
    }

    private static void add(Map<String, Collection<TriggerConfig>> map, String key, TriggerConfig trigger) {
        Collection<TriggerConfig> list = map.get(key);
        if (list == null) {
            // A Vector keeps the triggers in the order their event lines came.
            list = new Vector<TriggerConfig>();
            map.put(key, list);
        }
        list.add(trigger);
    }

    void write(File out) throws Exception {
        if (starterClassID == null || startUpCommand == null || startUpCommand.length() == 0) {
            throw new IllegalStateException("starter and a non-empty startup command are required");
        }
        // a class registers the listeners of its super classes' events too
        for (Map.Entry<String, ClassConfig> entry : classes.entrySet()) {
            // For C with super B with super A, C gets B's triggers, then A's. Every super ID must
            // name a declared class and the chain must not loop, or this throws or never ends.
            for (String id = superIDs.get(entry.getKey()); id != null; id = superIDs.get(id)) {
                Collection triggers = classes.get(id).getTriggers();
                if (triggers != null) {
                    for (Object trigger : triggers) {
                        entry.getValue().addTriggerCfg((TriggerConfig) trigger);
                    }
                }
            }
        }
        // The object order and the null and empty placeholders fix the stream layout, so adding or
        // moving a write changes what every reader sees.
        ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(out));
        try {
            oos.writeObject(new Date());
            oos.writeObject(starterClassID);
            oos.writeObject(startUpCommand);
            oos.writeObject(null); // add-on names
            oos.writeObject(null); // archives
            oos.writeObject(lafInfos);
            oos.writeObject(triggersForEventID);
            oos.writeObject(triggersForEventName);
            oos.writeObject(classes);
            oos.writeObject(new HashMap<String, Object>()); // default events
            oos.writeObject(new HashMap<String, Object>()); // value sets
            oos.writeObject(triggerMap);
        } finally {
            oos.close();
        }
    }
}
