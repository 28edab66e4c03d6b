/*
 * Checks an integer fill-in with format HH:MM or HH:MM:SS, which shows a value in seconds as a
 * time and turns typed time back into seconds.
 */
package de.evmevel.skin.components.extra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.evmevel.skin.components.fieldlevel.PFillIn;

import org.junit.jupiter.api.Test;

/** Integer seconds shown as a time in a fill-in, as ProgressFormatterFactory picks the formatter. */
class ProgressTimeFormatterTest {

	private static PFillIn fillIn(String format) {
		PFillIn f = new PFillIn();
		f.setDataType("integer");
		f.setFormat(format);
		return f;
	}

	@Test
	void engineSecondsAreShownAsHoursAndMinutes() {
		PFillIn f = fillIn("HH:MM");
		f.setInputValue("3725");
		// 3725 seconds are 1 hour (3600), 2 minutes (120) and 5 seconds; HH:MM leaves the seconds
		// out.
		assertEquals("01:02", f.getText());

		PFillIn withSeconds = fillIn("HH:MM:SS");
		withSeconds.setInputValue("3725");
		assertEquals("01:02:05", withSeconds.getText());
	}

	@Test
	void typedTimeGoesBackAsSeconds() {
		PFillIn f = fillIn("HH:MM:SS");
		f.setInputValue("0");
		f.setText("02:30:15");
		// 2 × 3600 + 30 × 60 + 15 = 9015.
		assertEquals("9015", f.getInputValue());
	}

	@Test
	void textThatIsNoTimeGivesNoValue() {
		PFillIn f = fillIn("HH:MM");
		f.setInputValue("60");
		f.setText("ab:cd");
		// Text that is not a time gives null, not the earlier value of 60.
		assertNull(f.getInputValue());
	}
}
