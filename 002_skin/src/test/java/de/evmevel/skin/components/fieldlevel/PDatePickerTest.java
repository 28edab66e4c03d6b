/*
 * Drives PDatePicker as a user would. It opens the calendar popup with the picker's button,
 * presses the day label in the MonthCalendar found inside the popup window, then checks that the
 * popup closed and that the day reached both the text field and the input value. All of this runs
 * on the event dispatch thread inside a visible frame.
 */
package de.evmevel.skin.components.fieldlevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.evmevel.skin.components.extra.MonthCalendar;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class PDatePickerTest {

	/**
	 * Depth-first search that returns the first component of the given type whose text equals
	 * text, and with text null any instance matches. A non-null text works only for label types,
	 * since the match casts to JLabel.
	 */
	private static Component find(Container c, Class<?> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(((JLabel) child).getText()))) {
				return child;
			}
			if (child instanceof Container) {
				Component found = find((Container) child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	void aDayChosenInTheCalendarGoesIntoTheField() throws Exception {
		JFrame frame = new JFrame();
		try {
			SwingUtilities.invokeAndWait(() -> {
				PDatePicker picker = new PDatePicker();
				frame.getContentPane().add(picker);
				frame.setSize(200, 60);
				frame.setVisible(true);

				((JButton) picker.getComponent(1)).doClick();
				JWindow window = null;
				// The popup is the visible JWindow among the frame's owned windows. If none is
				// visible, window stays null and the lookup below fails.
				for (Window w : frame.getOwnedWindows()) {
					if (w instanceof JWindow && w.isVisible()) {
						window = (JWindow) w;
					}
				}
				MonthCalendar calendar = (MonthCalendar) find(window.getContentPane(), MonthCalendar.class, null);
				JLabel day = (JLabel) find(calendar, JLabel.class, "15");
				// A single mouse press at (2,2) on the label reading "15" chooses that day.
				day.dispatchEvent(new MouseEvent(day, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, false));

				assertFalse(window.isVisible());
				// The expected date is the current month and year with day 15, so the calendar
				// must open on the current month.
				Calendar expected = Calendar.getInstance();
				expected.set(Calendar.DAY_OF_MONTH, 15);
				int month = expected.get(Calendar.MONTH) + 1;
				int year = expected.get(Calendar.YEAR);
				// %02d pads a month of 7 to "07", and year % 100 keeps only the last two digits of
				// the year for the field. The input value instead starts with the full four-digit
				// year.
				assertEquals(String.format("%02d/15/%02d", month, year % 100), ((PFillIn) picker.getComponent(0)).getText());
				assertTrue(picker.getInputValue().startsWith(String.format("%02d15%d", month, year)));
			});
		} finally {
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}
}
