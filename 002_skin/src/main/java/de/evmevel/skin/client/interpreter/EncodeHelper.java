package de.evmevel.skin.client.interpreter;

import de.evmevel.skin.client.comm.ICommCharacters;

/**
 * Escapes and unescapes string values of the protocol: the escape, terminator, separator and
 * ready characters are preceded by the escape character.
 */
public class EncodeHelper implements ICommCharacters {

    public static String encodeString(String str) {
        if (str == null) {
            return null;
        }
        // Leaves room for a few escapes beyond the text itself.
        StringBuilder sb = new StringBuilder(str.length() + 8);
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            // The escape character itself is escaped too, so decodeString can tell an escaped
            // character from a plain one.
            if (ch == COM_ESC || ch == COM_TERM || ch == COM_SEP || ch == COM_READY) {
                sb.append(COM_ESC);
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * Drops each escape character and keeps the character after it.
     */
    public static String decodeString(String str) {
        if (str == null || str.indexOf(COM_ESC) < 0) {
            return str;
        }
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            // Any character after an escape is kept as it is. An escape at the very end has
            // nothing after it and stays.
            if (ch == COM_ESC && i + 1 < str.length()) {
                ch = str.charAt(++i);
            }
            sb.append(ch);
        }
        return sb.toString();
    }
}
