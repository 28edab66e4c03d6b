/*
 * Checks that the designer's wheel zoom stays above a scale of 0.05 after twelve notches. It also
 * checks that dragging a child's right-edge handle past its left edge leaves a positive width and
 * the same height. The second test shows a real frame and moves the mouse with Robot.
 */
package de.evmevel.skin.components.extra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The designer zooms with the wheel and resizes a child by its handles (runs under Xvfb). */
class DesignPanelTest {

	@Test
	void zoomingOutStopsAboveZero() {
		DesignPanel panel = new DesignPanel();
		panel.setDesignerEnabled(true);
		for (int i = 0; i < 12; i++)
			panel.dispatchEvent(new MouseWheelEvent(panel, MouseEvent.MOUSE_WHEEL, 0, 0, 5, 5, 0, false,
					MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1));
		panel.setDesignerEnabled(false);
		assertTrue(panel.getScale() > 0.05, "scale " + panel.getScale());
	}

	@Test
	void resizingPastTheOppositeEdgeKeepsTheChildVisible() throws Exception {
		DesignPanel panel = new DesignPanel();
		JButton button = new JButton("B");
		button.setBounds(50, 50, 40, 40);
		JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			panel.add(button);
			frame.setContentPane(panel);
			frame.setBounds(0, 0, 300, 300);
			frame.setVisible(true);
			panel.setDesignerEnabled(true);
		});
		Robot robot = new Robot();
		robot.setAutoDelay(50);
		robot.waitForIdle();
		// The button spans x 50 to 90, so x 88 is 2 px inside its right edge, at mid height 70.
		Point edge = new Point(88, 70);
		SwingUtilities.convertPointToScreen(edge, panel);
		// Coming from 5 px to the left lets the panel see motion that arrives onto the handle.
		robot.mouseMove(edge.x - 5, edge.y);
		robot.mouseMove(edge.x, edge.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		// Drags to x -12, 62 px past the left edge at 50.
		robot.mouseMove(edge.x - 100, edge.y);
		// Gives the drag events time to be handled before the release.
		Thread.sleep(300);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
		try {
			assertEquals(40, button.getHeight());
			assertTrue(button.getWidth() > 0, "width " + button.getWidth());
		} finally {
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}
}
