package de.evmevel.skin.components.helper;

/**
 * Base64 text of binary data, as it travels in the protocol.
 */
public class Base64 {

	/**
	 * Standard alphabet with padding, and no line breaks in the output.
	 */
	public static String encodeBytes(byte[] bytes) {
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}

	/** Decodes Base64 text; line breaks in it are ignored. Null stays null. */
	public static byte[] decode(String data) {
		return data == null ? null : java.util.Base64.getMimeDecoder().decode(data);
	}
}
