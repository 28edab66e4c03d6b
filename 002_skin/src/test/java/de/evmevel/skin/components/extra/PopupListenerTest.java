/*
 * Builds a frame holding a fill-in whose child menu supplies the popup, then dispatches events
 * straight to the widget on the event thread. A plain mouse press must leave the popup hidden. A
 * press flagged as popup trigger must show it with the widget as invoker, and so must the
 * context-menu key. Each test gets a fresh frame, disposed afterwards.
 */
package de.evmevel.skin.components.extra;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.evmevel.skin.components.container.PMenu;
import de.evmevel.skin.components.container.PMenuItem;
import de.evmevel.skin.components.fieldlevel.PFillIn;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A widget's popup menu (a PMenu child handed to its delegate) opens on the popup trigger and the context-menu key. */
class PopupListenerTest {

	private JFrame frame;
	private PFillIn widget;
	private JPopupMenu popup;

	@BeforeEach
	void showWidgetWithMenu() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			frame = new JFrame();
			widget = new PFillIn();
			frame.getContentPane().add(widget);
			PMenu menu = new PMenu();
			menu.add(new PMenuItem());
			widget.addChild(menu);
			popup = menu.getJPopupMenu();
			frame.setSize(200, 100);
			frame.setVisible(true);
		});
	}

	@AfterEach
	void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> frame.dispose());
	}

	@Test
	void popupTriggerShowsTheMenuAndAPlainClickDoesNot() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			widget.dispatchEvent(new MouseEvent(widget, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
			assertFalse(popup.isVisible());
			// The last constructor argument is the popup-trigger flag, the only difference from
			// the press before.
			widget.dispatchEvent(new MouseEvent(widget, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true));
			assertTrue(popup.isVisible());
			assertTrue(popup.getInvoker() == widget);
		});
	}

	@Test
	void contextMenuKeyShowsTheMenu() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// A KEY_PRESSED of VK_CONTEXT_MENU with no key character, as the key produces.
			widget.dispatchEvent(new KeyEvent(widget, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_CONTEXT_MENU, KeyEvent.CHAR_UNDEFINED));
			assertTrue(popup.isVisible());
		});
	}
}
