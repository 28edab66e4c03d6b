/*
 * Forwards mouse, key and focus events from components it listens on to one EventRedirectTarget.
 * Before delivery, the event's source is reset to the target.
 */
package de.evmevel.skin.components.event;

import java.awt.AWTEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Helps to redirect events. Mouse, key and focus events are
 * passed on to the target, with the target set as their source.
 * Key events are copied before being redirected.
 *
 */
public class EventRedirector implements MouseListener, KeyListener, FocusListener {
    private EventRedirectTarget targetComponent = null;
    
    public EventRedirector(EventRedirectTarget theTarget) {
        this.targetComponent = theTarget;
    }
    
    /**
     * Key events get a fresh copy built from the original's fields, so only the copy's source
     * changes. Mouse and focus events are changed in place, so listeners called later on the same
     * event see the target as its source.
     */
    private void redirectEvent(AWTEvent evt) {
        if (evt instanceof KeyEvent) {
            KeyEvent keyEvent = (KeyEvent)evt;
            evt = new KeyEvent(
            keyEvent.getComponent(),
            keyEvent.getID(),
            keyEvent.getWhen(),
            keyEvent.getModifiers(),
            keyEvent.getKeyCode(),
            keyEvent.getKeyChar(),
            keyEvent.getKeyLocation() );
        }
        // Resetting the source lets the target handle the event as if fired on itself.
        evt.setSource(this.targetComponent);
        this.targetComponent.processRedirectedEvent(evt);
    }
    
    /**
     * Only the five MouseListener callbacks are covered. Motion and wheel events are not
     * redirected.
     */
    public void mouseClicked(MouseEvent e) {
        this.redirectEvent(e);
    }
    public void mousePressed(MouseEvent e) {
        this.redirectEvent(e);
    }
    public void mouseReleased(MouseEvent e) {
        this.redirectEvent(e);
    }
    public void mouseEntered(MouseEvent e) {
        this.redirectEvent(e);
    }
    public void mouseExited(MouseEvent e) {
        this.redirectEvent(e);
    }
    public void keyTyped(KeyEvent e) {
        this.redirectEvent(e);
    }
    public void keyPressed(KeyEvent e) {
        this.redirectEvent(e);
    }
    public void keyReleased(KeyEvent e) {
        this.redirectEvent(e);
    }
    public void focusGained(FocusEvent e) {
        this.redirectEvent(e);
    }
    public void focusLost(FocusEvent e) {
        this.redirectEvent(e);
    }
}
