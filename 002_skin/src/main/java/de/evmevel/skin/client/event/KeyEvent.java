/*
 * Wraps an AWT key event. The constructor copies the source, id, time, modifiers and key code into
 * the superclass, while the key code, extended modifiers and shift state are always read live from
 * the wrapped event. getProgressKeyLabel reads the wrapped event's modifier flags, key code and
 * typed character. It builds a label such as "CTRL-SHIFT-S" from a modifier prefix and a key name.
 * For some AltGr or Ctrl+Alt input it replaces that label with the typed character alone.
 */
package de.evmevel.skin.client.event;

import java.awt.Component;

public class KeyEvent extends java.awt.event.KeyEvent {
	// the original event this one is wrapping
	private java.awt.event.KeyEvent originalEvent;
	
	/**
	 * The source must be a Component, or the cast fails. The key character is not passed on, so
	 * code needing it must go through the wrapped event, as getProgressKeyLabel does.
	 */
	public KeyEvent(java.awt.event.KeyEvent originalEvent) {
		super((Component)originalEvent.getSource(), originalEvent.getID(), originalEvent.getWhen(),
				originalEvent.getModifiers(), originalEvent.getKeyCode());
		this.originalEvent = originalEvent;
	}
	
	@Override
	public int getKeyCode() {
		// Yields 0 instead of throwing when no wrapped event is held; the other two overrides
		// follow the same pattern with 0 and false.
		return (originalEvent == null ? 0 : originalEvent.getKeyCode());
	}
	
	@Override
	public int getModifiersEx() {
		return (originalEvent == null ? 0 : originalEvent.getModifiersEx());
	}
	
	@Override
	public boolean isShiftDown() {
		return (originalEvent == null ? false : originalEvent.isShiftDown());
	}
	
	/**
	 * Returns a human readable label which shows the key/modifier combination of this event.
	 * @return String
	 */
	public String getProgressKeyLabel() {
		// forLabel collects the modifier names joined by "-", key holds the name of the main key,
		// and the result is their concatenation.
		String forLabel = "";
		String key = "";
		char ch = originalEvent.getKeyChar();
		
		// Look for Modifierkeys 
		if (originalEvent.isControlDown()) {
			// A dash is added only when a name is already present, so the prefix never starts with
			// "-".
			if (forLabel.length() > 0)
				forLabel += "-";
			forLabel += "CTRL";
		}
		if (originalEvent.isAltDown()) {
			if (forLabel.length() > 0)
				forLabel += "-";
			forLabel += "ALT";
		}
		if (originalEvent.isShiftDown()) {
			if (forLabel.length() > 0)
				forLabel += "-";
			forLabel += "SHIFT";
		}
		// AltGr is written as "CTRL-ALT", so Ctrl, Alt and AltGr held together give
		// "CTRL-ALT-CTRL-ALT".
		if (originalEvent.isAltGraphDown()) {
			if (forLabel.length() > 0)
				forLabel += "-";
			forLabel += "CTRL-ALT";
		}
		if (originalEvent.isMetaDown()) {
			if (forLabel.length() > 0)
				forLabel += "-";
			forLabel += "META";
		}
		
		// look for alphanumeric character used as command
		int keyCode = originalEvent.getKeyCode();
		// In AWT the codes VK_0 to VK_9 and VK_A to VK_Z equal the character codes of '0' to '9'
		// and 'A' to 'Z', so the cast gives the upper-case key; Ctrl+S therefore yields "CTRL-S".
		if (keyCode >= VK_0 && keyCode <= VK_9 || keyCode >= VK_A && keyCode <= VK_Z)
			key = String.valueOf((char) keyCode);
		else {
			switch (keyCode) {
			case VK_DELETE:
				key = "DEL";
				break;
			case VK_ESCAPE:
				key = "ESC";
				break;
			case VK_ENTER:
				key = "ENTER";
				break;
			case VK_SPACE:
				key = "SPACE";
				break;
			case VK_TAB:
				key = "TAB";
				break;
			case VK_BACK_SPACE:
				key = "BACKSPACE";
				break;
			case VK_HOME:
				key = "HOME";
				break;
			case VK_END:
				key = "END";
				break;
			case VK_PAGE_UP:
				key = "PAGE-UP";
				break;
			case VK_PAGE_DOWN:
				key = "PAGE-DOWN";
				break;
			case VK_NUM_LOCK:
				key = "NUM-LOCK";
				break;
			// A modifier key is named only when its flag is not already set, so the prefix and key
			// never both say "CTRL".
			case VK_CONTROL:
				if (!originalEvent.isControlDown())
					key = "CTRL";
				break;
			case VK_ALT:
				if (!originalEvent.isAltDown())
					key = "ALT";
				break;
			case VK_SHIFT:
				if (!originalEvent.isShiftDown())
					key = "SHIFT";
				break;
			case VK_META:
				if (!originalEvent.isMetaDown())
					key = "META";
				break;
			case VK_CONTEXT_MENU:
				key = "CONTEXT-MENU";
				break;
			case VK_CAPS_LOCK:
				key ="CAPS-LOCK";
				break;
			case VK_WINDOWS:
				key = "WINDOWS";
				break;
			case VK_SCROLL_LOCK:
				key = "SCROLL-LOCK";
				break;
			case VK_PRINTSCREEN:
				key = "PRINT-SCREEN" ;
				break;
			case VK_INSERT:
				key = "INS";
				break;
			case VK_PAUSE:
				key = "BREAK";
				break;
			case VK_HELP:
				key = "HELP-KEY";
				break;
			// Keypad arrows get the same labels as the main arrow keys.
			case VK_KP_UP:
			case VK_UP:
				key = "CURSOR-UP";
				break;
			case VK_KP_DOWN:
			case VK_DOWN:
				key = "CURSOR-DOWN";
				break;
			case VK_KP_LEFT:
			case VK_LEFT:
				key = "CURSOR-LEFT";
				break;
			case VK_KP_RIGHT:
			case VK_RIGHT:
				key = "CURSOR-RIGHT";
				break;
			case VK_ALT_GRAPH:
				if (!originalEvent.isAltGraphDown())
					key = "CTRL-ALT";
				break;
			case VK_F1:
				key = "F1";
				break;
			case VK_F2:
				key = "F2";
				break;
			case VK_F3:
				key = "F3"; 
				break;
			case VK_F4:
				key = "F4";
				break;
			case VK_F5:
				key = "F5";
				break;
			case VK_F6:
				key = "F6";
				break;
			case VK_F7:
				key = "F7"; 
				break;
			case VK_F8:
				key = "F8";
				break;
			case VK_F9:
				key = "F9";
				break;
			case VK_F10:
				key = "F10";
				break;
			case VK_F11: 
				key = "F11";
				break;
			case VK_F12:
				key = "F12";
				break;
			case VK_F13: 
				key = "F13";
				break;
			case VK_F14:
				key = "F14"; 
				break;
			case VK_F15:
				key = "F15";
				break;
			case VK_F16: 
				key = "F16";
				break;
			case VK_F17:
				key = "F17";
				break;
			case VK_F18:
				key = "F18"; 
				break;
			case VK_F19:
				key = "F19";
				break;
			case VK_F20: 
				key = "F20";
				break;
			case VK_F21:
				key = "F21";
				break;
			case VK_F22:
				key = "F22"; 
				break;
			case VK_F23:
				key = "F23"; 
				break;
			case VK_F24: 
				key = "F24";
				break;
				
			case VK_BACK_SLASH:
				key = "\\";
				break;
				
			case VK_SLASH:
				key = "/";
				break;
				
			case VK_AT :
				key = "@";
				break;
				
			case VK_COLON :
				key = ":";
				break;
				
			case VK_CIRCUMFLEX:
				key = "^";
				break;
				
			case VK_DOLLAR:
				key = "$";
				break;
				
			case VK_EURO_SIGN:
				key = "\u20AC";
				break;
				
			case VK_EXCLAMATION_MARK:
				key = "!";
				break;
				
			case VK_INVERTED_EXCLAMATION_MARK:
				key = "!";
				break;
				
			case VK_LEFT_PARENTHESIS:
				key = "(";
				break;
				
			case VK_NUMBER_SIGN:
				key = "#";
				break;
				
			case VK_PLUS:
				key = "+";
				break;
				
			case VK_RIGHT_PARENTHESIS:
				key = ")";
				break;
				
			case VK_UNDERSCORE:
				key = "_";
				break;
				
			// Keypad keys share the label of the matching main key here and below: separator and
			// comma, decimal and period, multiply and asterisk, subtract and minus.
			case VK_COMMA:
			case VK_SEPARATOR: 
				key = ",";
				break;
				
			case VK_PERIOD:
			case VK_DECIMAL:
				key = ".";
				break;
				
			case VK_GREATER:
				key = ">";
				break;
				
			case VK_LESS:
				key = "<";
				break;
				
			case VK_BRACELEFT :
				key = "{";
				break;
				
			case VK_BRACERIGHT :
				key = "}";
				break;
				
			case VK_AMPERSAND:
				key = "&";
				break;
				
			case VK_ASTERISK:
			case VK_MULTIPLY:
				key = "*";
				break;
				
			case VK_QUOTEDBL:
				key = "\"";
				break;
				
			case VK_SUBTRACT:
			case VK_MINUS:
				key = "-";
				break;
				
			case VK_SEMICOLON:
				key = ";";
				break;
				
			case VK_EQUALS:
				key = "=";
				break;
				
			case VK_OPEN_BRACKET:
				key = "[";
				break;
				
			case VK_CLOSE_BRACKET:
				key = "]";
				break;
				
			case VK_DIVIDE:
				key = "/";
				break;
				
			case VK_ADD: 
				key = "+";
				break;
			default:
				// Any other key shows its typed character upper-cased, for example 'a' becomes
				// "A".
				key = (""+ch).toUpperCase();
			}
		}
		// The joining dash appears only when both parts are non-empty, so pressing a modifier
		// alone yields just its name.
		if (forLabel.length() > 0 && key.length() > 0)
			forLabel += "-" ;
		
		// handling special characters that are passed as Unicode key events 
		if (originalEvent.getModifiersEx() == 64 && ch > ' ' && ch < '\uffff') {
			forLabel = "";
			key = "" + originalEvent.getKeyChar();
		}
		// Without Shift, a printable character typed with AltGr or with Ctrl and Alt together also
		// replaces the whole label. For example, a character produced via AltGr shows as itself
		// instead of "CTRL-ALT-…".
		if (!originalEvent.isShiftDown() && ch > ' ' && ch < '\uffff' && 
				(originalEvent.isAltGraphDown()
						||
				originalEvent.isAltDown() && originalEvent.isControlDown() //NOSONAR
				)) {
			forLabel = "";
			key = "" + originalEvent.getKeyChar();
		}
		
		return forLabel + key;
	}
}
