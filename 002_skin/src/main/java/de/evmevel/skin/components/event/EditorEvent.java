/*
 * Carries caret state from an XTextPane to listeners: dot and mark positions plus a
 * text-attributes string. All are fixed at construction and only read afterwards.
 */
package de.evmevel.skin.components.event;

import de.evmevel.skin.components.extra.textpane.XTextPane;

import java.util.EventObject;

/**
 * Event supplied to the <code>XTextPane</code>.
 *
 */
public class EditorEvent extends EventObject {
    private int dot;
    private int mark;
    private String textAttributes;
    
    public EditorEvent(XTextPane source, int dot, int mark, String textAttr) {
        super(source);
        this.dot = dot;
        this.mark = mark;
        this.textAttributes = textAttr;
    }
    
    public int getDot() {
        return dot;
    }
    
    public int getMark() {
        return mark;
    }
    
    public String getTextAttributes() {
        return textAttributes;
    }
    
    /**
     * Here dot and mark stay 0 and textAttributes stays null.
     */
    public EditorEvent(XTextPane source) {
        super(source);
    }
}
