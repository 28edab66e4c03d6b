/*
 * Round-trips doubles through Helper.valueToInput and Helper.inputToValue with the decimal data
 * type, and pins the exact fixed-point text for a few values. It also checks the integer form and
 * the refusal of input that is not a number.
 */
package de.evmevel.skin.components.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;

import org.junit.jupiter.api.Test;

/** Decimal values to the engine's fixed-point form and back, as fill-ins and labels convert them. */
class XNumericFormatterTest {

	@Test
	void valuesSurviveTheRoundTrip() throws Exception {
		// The values span large, tiny and negative magnitudes. Each must come back exactly equal,
		// and its input string serves as the failure message.
		double[] values = { 123456789.1234, 12345678901.12, 0.0000001234567891234, -0.001234567891233464,
				-1234567000, 1.0E10 };
		for (double value : values) {
			String input = Helper.valueToInput(value, "decimal");
			assertEquals(value, (Double) Helper.inputToValue(input, "decimal"), input);
		}
		// The form is digits then E-n, meaning the digits times ten to the minus n: "-1234E-2" is
		// -12.34, and "000015E-6" is 15 × 10^-6 = 1.5E-5, with its leading zeros kept.
		assertEquals("10000000000E-0", Helper.valueToInput(1.0E10, "decimal"));
		assertEquals("000015E-6", Helper.valueToInput(1.5E-5, "decimal"));
		assertEquals("-1234E-2", Helper.valueToInput(-12.34, "decimal"));
		assertEquals("42", Helper.valueToInput(42, "integer"));
	}

	@Test
	void textThatIsNoNumberIsRefused() {
		assertThrows(ParseException.class, () -> Helper.inputToValue("12a", "decimal"));
		// Given a String instead of a number, valueToInput returns null rather than throwing.
		assertNull(Helper.valueToInput("12", "decimal"));
	}
}
