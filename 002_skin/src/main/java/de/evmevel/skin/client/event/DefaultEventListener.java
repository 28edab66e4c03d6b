/*
 * Lets one object serve as every AWT and Swing listener a widget needs. Each callback passes its
 * event to a single handle method together with a string equal to the callback's own name, so the
 * event handler tells events apart by that name and not by the event class. setEventHandler has to
 * be called before the object is registered on a widget that can fire.
 */
package de.evmevel.skin.client.event;

import de.evmevel.skin.interfaces.IEventHandler;
import de.evmevel.skin.interfaces.IEventListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The event listener for the AWT and Swing events of the widgets: each callback hands the event
 * to the event handler under the callback's name, e.g. "actionPerformed".
 * {@link de.evmevel.skin.components.event.EventListener} is its counterpart for the P-events.
 */
public class DefaultEventListener implements IEventListener, ActionListener, ItemListener,
        KeyListener, FocusListener, MouseListener, ComponentListener, WindowListener,
        ChangeListener, PropertyChangeListener {

    /**
     * While this is null, any callback throws a NullPointerException on the event thread.
     */
    private IEventHandler eventHandler;

    public void setEventHandler(IEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * The name is the only thing that tells, say, mousePressed from mouseReleased, since both pass
     * a MouseEvent; changing a string changes what the handler receives.
     */
    private void handle(String name, java.util.EventObject e) {
        eventHandler.handle(name, e);
    }

    public void actionPerformed(ActionEvent e) { handle("actionPerformed", e); }

    public void itemStateChanged(ItemEvent e) { handle("itemStateChanged", e); }

    /**
     * keyTyped, keyPressed and keyReleased all pass a KeyEvent, so only the name separates them.
     */
    public void keyTyped(KeyEvent e) { handle("keyTyped", e); }

    public void keyPressed(KeyEvent e) { handle("keyPressed", e); }

    public void keyReleased(KeyEvent e) { handle("keyReleased", e); }

    public void focusGained(FocusEvent e) { handle("focusGained", e); }

    public void focusLost(FocusEvent e) { handle("focusLost", e); }

    public void mouseClicked(MouseEvent e) { handle("mouseClicked", e); }

    public void mousePressed(MouseEvent e) { handle("mousePressed", e); }

    public void mouseReleased(MouseEvent e) { handle("mouseReleased", e); }

    public void mouseEntered(MouseEvent e) { handle("mouseEntered", e); }

    public void mouseExited(MouseEvent e) { handle("mouseExited", e); }

    public void componentResized(ComponentEvent e) { handle("componentResized", e); }

    public void componentMoved(ComponentEvent e) { handle("componentMoved", e); }

    public void componentShown(ComponentEvent e) { handle("componentShown", e); }

    public void componentHidden(ComponentEvent e) { handle("componentHidden", e); }

    /**
     * All seven window callbacks pass a WindowEvent and differ only by the name.
     */
    public void windowOpened(WindowEvent e) { handle("windowOpened", e); }

    public void windowClosing(WindowEvent e) { handle("windowClosing", e); }

    public void windowClosed(WindowEvent e) { handle("windowClosed", e); }

    public void windowIconified(WindowEvent e) { handle("windowIconified", e); }

    public void windowDeiconified(WindowEvent e) { handle("windowDeiconified", e); }

    public void windowActivated(WindowEvent e) { handle("windowActivated", e); }

    public void windowDeactivated(WindowEvent e) { handle("windowDeactivated", e); }

    /**
     * stateChanged and propertyChange come from Swing and the beans API rather than AWT, but go
     * through the same handle call.
     */
    public void stateChanged(ChangeEvent e) { handle("stateChanged", e); }

    public void propertyChange(PropertyChangeEvent e) { handle("propertyChange", e); }
}
