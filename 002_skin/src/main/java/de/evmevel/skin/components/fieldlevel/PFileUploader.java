/*
 * Button widget that turns a chosen file into a MutableEvent: a click opens a single-selection
 * JFileChooser, and files dropped on the button arrive through an IDnDListener. Both paths end in
 * doUpload, which reads the whole file into memory, Base64-encodes it and calls fireFileUploaded,
 * so each file gives one "fileUploaded" event carrying its name and encoded content.
 * IMutableListeners are kept in the button's listenerList, the same list handed to the
 * IFieldLevelWidgetDelegate that the position, label, drag and drop and anchor accessors call.
 * Accepting drops follows the enabled state through setEnabled.
 */
package de.evmevel.skin.components.fieldlevel;

import de.evmevel.skin.components.container.AnchorLayout;
import de.evmevel.skin.components.container.PMenu;
import de.evmevel.skin.components.delegate.DelegateFactory;
import de.evmevel.skin.components.delegate.IFieldLevelWidgetDelegate;
import de.evmevel.skin.components.event.DnDEvent;
import de.evmevel.skin.components.event.IDnDListener;
import de.evmevel.skin.components.event.IMutableListener;
import de.evmevel.skin.components.event.MutableEvent;
import de.evmevel.skin.components.extra.PopupListener;
import de.evmevel.skin.components.helper.Base64;
import de.evmevel.skin.components.helper.Helper;
import de.evmevel.skin.interfaces.IDestructor;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ComponentInputMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ActionMapUIResource;

/**
 * <p>
 * Der PFileUploader gestattet eine Dateiauswahl über den FileChooser oder per Drop.<br>
 * Der Inhalt der gewählten Datei wird Base64-kodiert mit dem Dateinamen als MutableEvent "fileUploaded" an die
 * registrierten IMutableListener gemeldet.
 * </p>
 */
public class PFileUploader extends JButton implements IFieldLevelWidget, IDestructor {

    /**
     * Delegate created once from this button and its listenerList; the widget accessors below call
     * it.
     */
    private IFieldLevelWidgetDelegate wd = DelegateFactory.createDelegate(this,
            listenerList);

    public int getLeft() {
        return wd.getLeft();
    }

    public void setLeft(int value) {
        wd.setLeft(value);
    }

    public int getTop() {
        return wd.getTop();
    }

    public void setTop(int value) {
        wd.setTop(value);
    }

    public int getWidthPixels() {
        return wd.getWidthPixels();
    }

    public void setWidthPixels(int value) {
        wd.setWidthPixels(value);
    }

    public int getHeightPixels() {
        return wd.getHeightPixels();
    }

    public void setHeightPixels(int value) {
        wd.setHeightPixels(value);
    }

    public boolean isWidgetVisible() {
        return wd.isWidgetVisible();
    }

    public void setWidgetVisible(boolean value) {
        wd.setWidgetVisible(value);
    }

    public String getDelimiter() {
        return wd.getDelimiter();
    }

    public void setDelimiter(String value) {
        wd.setDelimiter(value);
    }

    public String getLabelText() {
        return wd.getLabelText();
    }

    public void setLabelText(String value) {
        wd.setLabelText(value);
    }

    public Font getLabelFont() {
        return wd.getLabelFont();
    }

    public void setLabelFont(Font value) {
        wd.setLabelFont(value);
    }

    public Color getLabelForeground() {
        return wd.getLabelForeground();
    }

    public void setLabelForeground(Color value) {
        wd.setLabelForeground(value);
    }

    public Color getLabelBackground() {
        return wd.getLabelBackground();
    }

    public void setLabelBackground(Color value) {
        wd.setLabelBackground(value);
    }

    public JComponent getJComponent() {
        return wd.getJComponent();
    }

    public JLabel getJLabel() {
        return wd.getJLabel();
    }

    public void toTop() {
        wd.toTop();
    }

    public void updateWidget() {
        wd.updateWidget();
    }

    public int getDragActions() {
        return wd.getDragActions();
    }

    public void setDragActions(int value) {
        wd.setDragActions(value);
    }

    public int getDropActions() {
        return wd.getDropActions();
    }

    public void setDropActions(int value) {
        wd.setDropActions(value);
    }

    public boolean isDragSource() {
        return wd.isDragSource();
    }

    public void setDragSource(boolean value) {
        wd.setDragSource(value);
    }

    public boolean isDropTarget() {
        return wd.isDropTarget();
    }

    public void setDropTarget(boolean value) {
        wd.setDropTarget(value);
    }

    public int getDropFlavors() {
        return wd.getDropFlavors();
    }

    public void setDropFlavors(int value) {
        wd.setDropFlavors(value);
    }

    public void putDragData(int flavor, String data) {
        wd.putDragData(flavor, data);
    }

    public void addDnDListener(IDnDListener l) {
        wd.addDnDListener(l);
    }

    public void removeDnDListener(IDnDListener l) {
        wd.removeDnDListener(l);
    }

    public void startDrag() {
        wd.startDrag();
    }

    public void setAnchors(int value) {
        wd.setAnchors(value);
    }

    public int getAnchors() {
        return wd.getAnchors();
    }

    public AnchorLayout.AnchorConstraints getAnchorConstraints() {
        return wd.getAnchorConstraints();
    }

    public JPopupMenu getPopupMenu() {
        return wd.getPopupMenu();
    }

    public PopupListener getPopupListener() {
        return wd.getPopupListener();
    }

    public int getTabPosition() {
        return wd.getTabPosition();
    }

    public void setTabPosition(int value) {
        wd.setTabPosition(value);
    }

    /**
     * Konstruktor: Ein Klick öffnet den Dateidialog, zusätzlich werden per Drop übergebene Dateien
     * angenommen.
     */
    public PFileUploader() {
        // A mouse click, or doClick from the accelerator, opens the file dialog.
        addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                showFileDialog();
            }
        });

        setDropTarget(true);
        // Flavor 1 is the same value dropNotify checks before reading the file list.
        setDropFlavors(1);

        addDnDListener(new IDnDListener() {

            public void dragNotify(DnDEvent evt) {
            }

            public void dropNotify(DnDEvent evt) {
                if (evt.getFlavor() == 1) {
                    // Each dropped file is uploaded on its own, giving one event per file; an
                    // exception for one file is swallowed and the loop goes on with the next.
                    List files = evt.getFileList();
                    File file;
                    for (int i = 0; i < files.size(); i++) {
                        try {
                            file = (File) files.get(i);
                            doUpload(file);
                        } catch (Exception ioe) {
                        }
                    }
                }
            }

            public void dragOver(DnDEvent evt) {
            }
        });
    }

    public void destructor() {
        Helper.removeChild(this);
    }

    // **** Erzeugungshierarchie aufrecht erhalten
    private PMenu popupMenu;

    // --- addChild: Customizing PopupMenu
    public void addChild(Object child) {
        // A PMenu child is kept in popupMenu instead of being passed on; every other child goes to
        // the delegate.
        if (child instanceof PMenu) {
            popupMenu = (PMenu) child;
        } else {
            wd.addChild(child);
        }
    }

    public void removeChild(Object child) {
        // Only the same PMenu instance clears the field; anything else goes to the delegate's
        // removeChild.
        if (child == popupMenu) {
            popupMenu = null;
        } else {
            wd.removeChild(child);
        }
    }

    public void setAccelerator(int key, int modif, boolean onPress) {
        InputMap im = new ComponentInputMap(this);
        // The key stroke is mapped to the name "action", which the action map below binds to
        // doClick.
        im.put(KeyStroke.getKeyStroke(key, modif, onPress), "action");
        ActionMap am = new ActionMapUIResource();
        am.put("action", new AbstractAction() {

            public void actionPerformed(ActionEvent evt) {
                // doClick fires the action listeners just as a mouse click would, so the
                // accelerator opens the file dialog too.
                doClick();
            }
        });
        SwingUtilities.replaceUIActionMap(this, am);
        // WHEN_IN_FOCUSED_WINDOW makes the key work whenever the button's window is focused, not
        // only the button; this condition takes a ComponentInputMap bound to the component.
        SwingUtilities.replaceUIInputMap(this, JComponent.WHEN_IN_FOCUSED_WINDOW, im);
    }

    @Override
    public void setEnabled(boolean value) {
        super.setEnabled(value);
        // A disabled uploader also refuses drops, and enabling it accepts them again.
        setDropTarget(value);
    }

    private void showFileDialog() {
        JFileChooser chooser = new JFileChooser();
        chooser.setMultiSelectionEnabled(false);
        // Cancelling or closing the dialog uploads nothing.
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            doUpload(chooser.getSelectedFile());
        }
    }

    private void doUpload(File file) {
        DataInputStream data = null;
        try {
            // The array is sized to the file length when the upload starts; readFully fills it
            // completely or throws, for example when the file got shorter in the meantime.
            byte[] bytes = new byte[(int) file.length()];
            data = new DataInputStream(new FileInputStream(file));
            data.readFully(bytes);
            // Listeners get only the file name without its directory, plus the whole content as
            // one Base64 string.
            fireFileUploaded(file.getName(), Base64.encodeBytes(bytes));
        } catch (Exception ioe) {
            // Any read error is only printed, and no event is sent for that file.
            ioe.printStackTrace();
        } finally {
            // The stream is closed whether or not the read succeeded; errors while closing are
            // ignored.
            if (data != null) {
                try {
                    data.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /** Event handling to tell listeners that data is available. */
    protected void fireFileUploaded(String filename, String value) {
        // Wraps the name "fileUploaded", the file name and the encoded content in one
        // MutableEvent.
        fireMutableEvent(new MutableEvent(this, "fileUploaded", filename, value));
    }

    /** Add listener for receiving mutable events. */
    public void addMutableListener(IMutableListener l) {
        // Stored under the IMutableListener class key, which fireMutableEvent uses to pick these
        // entries out of the shared list.
        listenerList.add(IMutableListener.class, l);
    }

    /** Remove listener for receiving mutable events. */
    public void removeMutableListener(IMutableListener l) {
        listenerList.remove(IMutableListener.class, l);
    }

    /**
     * Notify all listeners that have registered interest for MutableEvents on this event type
     */
    public void fireMutableEvent(final MutableEvent event) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners first to last, notifying
        // those that are interested in this event
        for (int i = 0; i <= listeners.length - 2; i += 2) {
            // Entries come in class/listener pairs; the same event instance goes to every
            // IMutableListener, and entries of other classes are skipped.
            if (listeners[i] == IMutableListener.class) {
                ((IMutableListener) listeners[i + 1]).mutableEvent(event);
            }
        }
    }

    /**
     * Standalone demo: uses the system look and feel when it can be set, otherwise keeps the
     * default, and a null layout so setBounds places the button at 10,10 with size 150x25 in a
     * 320x200 frame.
     */
    public static void main(String args[]) {
        JFrame frame;
        PFileUploader uploader;
        try {
            String uiClassname = UIManager.getSystemLookAndFeelClassName();
            UIManager.setLookAndFeel(uiClassname);
        } catch (Exception e) {
        }
        frame = new JFrame("Upload-Test");
        frame.setLayout(null);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        uploader = new PFileUploader();
        uploader.setText("File-Uploader");
        uploader.setBounds(10, 10, 150, 25);
        frame.setSize(320, 200);
        frame.setLocationRelativeTo(null);
        frame.add(uploader);
        frame.setVisible(true);
    }
}
