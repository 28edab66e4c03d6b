package de.evmevel.skin.components.extra.textpane;

import java.awt.event.FocusEvent;

import javax.swing.UIManager;
import javax.swing.text.DefaultCaret;

/**
 * Caret that keeps its selection painted after focus moves away, deferring the real focus loss
 * until another such caret gains focus.
 */
public class SelectionPreservingCaret extends DefaultCaret {

	/**
	 * Uses the caret blink rate from the UIManager defaults, falling back to 500.
	 */
	public SelectionPreservingCaret() {
		
		int oldCaretBlinkRate = 500;
		
		Object caretBlinkRate = UIManager.get("TextArea.caretBlinkRate");
		// Non-Integer or missing defaults keep the 500 ms fallback.
		if ((caretBlinkRate!=null) && (caretBlinkRate instanceof Integer)) {
			oldCaretBlinkRate = ((Integer) caretBlinkRate).intValue();
		}
		setBlinkRate(oldCaretBlinkRate);

	}
	
    /* (non-Javadoc)
     * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
     */
    public void focusGained(FocusEvent e) {
        super.focusGained(e);
        // Only the previously blurred caret of another component is told to finish its focus loss;
        // the static slot holds at most one pending caret.
        if (last != null && last != this) {
            last.hide();
        }            
    }

    /* (non-Javadoc)
     * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
     */
    public void focusLost(FocusEvent e) {
    	// keep the selection visible; the real focus loss is handled later in hide()
    	super.setVisible(false);
        // Remember this caret and its event so hide() can replay the focus loss later.
        last = this;
        lastFocusEvent = e;
    }

    /**
     * Hide the caret, if present
     */
    protected void hide() {
        // Skips the replay if another caret has already taken the slot, so the stored event is
        // never applied to the wrong caret.
        if (last == this) {  // Other guy didn't get around to claiming
            super.focusLost(lastFocusEvent);
            last = null;
            lastFocusEvent = null;
        }
    }

    private static SelectionPreservingCaret last = null;
    private static FocusEvent lastFocusEvent = null;
	
}
