package de.evmevel.skin.components.event;

import de.evmevel.skin.components.fieldlevel.PTree;

import java.awt.Component;
import java.awt.Point;
import java.io.File;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

/**
 * Drag and Drop event. Unlike events coming from a JAVA control,
 * this one contains additional information such as the flavor of
 * the payload transfered with the drag and drop operation.
 * <p>
 * The data can be a String, if a String has been dropped,
 * or a list of File objects in the case a file has been dropped.
 * As the type is passed along, the type can be determined with
 * the flavor property.
 *
 */
public class DnDEvent extends EventObject {
    /**
     * Identifies a DnD event, that contains a list of files.
     */
    public final static int FLAVOR_FILES = 1;
    
    /**
     * Identifies a DnD event, that contains a String
     */
    public final static int FLAVOR_STRING = 2;
    
    /**
     * Only the file-list constructor sets this; the other two constructors leave it at zero.
     */
    private long when;
    private int action;
    private Point location;
    private int flavor;
    private String data;
    private List fileList;
    
    /**
     * Leaves the flavor at zero, matching neither FLAVOR_FILES nor FLAVOR_STRING, and both data
     * and file list null.
     */
    public DnDEvent(Component source, int action, Point location) {
        super(source);
        this.action = action;
        this.location = location;
    }
    
    public DnDEvent(Component source, int action, Point location, String data) {
        super(source);
        this.action = action;
        this.location = location;
        this.flavor = FLAVOR_STRING;
        this.data = data;
    }
    
    public DnDEvent(Component source, int action, Point location, List fileList) {
        super(source);
        this.when = System.currentTimeMillis();
        this.action = action;
        this.location = location;
        this.flavor = FLAVOR_FILES;
        this.fileList = fileList;
    }
    
    public long getWhen() {
        return when;
    }
    
    public int getAction() {
        return action;
    }
    
    /**
     * Throws a NullPointerException if the event was built with a null location.
     */
    public int getX() {
        return location.x;
    }
    
    public int getY() {
        return location.y;
    }
    
    public int getFlavor() {
        return flavor;
    }
    
    /**
     * A file list takes precedence: its entries are joined with '|', so two files a and b give
     * "a|b", and an empty list gives "". Each element must be a File or the cast fails.
     */
    public String getData() {
        if (fileList != null) {
            StringBuffer buf = new StringBuffer();
            Iterator it = fileList.iterator();
            while (it.hasNext()) {
                File file = (File)it.next();
                buf.append(file.toString());
                if (it.hasNext()) {
                    buf.append('|');
                }
            }
            return buf.toString();
        }
        return data;
    }
    
    public List getFileList() {
        return fileList;
    }
    
    /**
     * Only a PTree source yields a widget; any other source gives null.
     */
    public Object getDragOverWidget() {
        if (source instanceof PTree) {
            PTree tree = (PTree)source;
            return tree.getDragOverNode();
        }
        return null;
    }
}
