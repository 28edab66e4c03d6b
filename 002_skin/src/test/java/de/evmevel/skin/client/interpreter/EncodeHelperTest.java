/*
 * Checks that backslash, semicolon, comma and pipe get a backslash before them and are restored,
 * that '=' stays as it is, and that a value taken out of a message by ParamTokenizer still decodes
 * to the original.
 */
package de.evmevel.skin.client.interpreter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class EncodeHelperTest {

    @Test
    void protocolCharactersAreEscapedAndRestored() {
        String text = "a\\b;c,d|e=f";
        String encoded = EncodeHelper.encodeString(text);
        assertEquals("a\\\\b\\;c\\,d\\|e=f", encoded);
        assertEquals(text, EncodeHelper.decodeString(encoded));
        // a value as the tokenizer hands it on keeps its escapes
        ParamTokenizer tokenizer = new ParamTokenizer("=,F1," + encoded + ",X;");
        // The first two params are "=" and "F1", so the third call returns the encoded value with
        // its escapes.
        tokenizer.nextParam();
        tokenizer.nextParam();
        assertEquals(text, EncodeHelper.decodeString(tokenizer.nextParam()));
    }
}
