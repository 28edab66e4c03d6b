package de.evmevel.skin.client.exceptions;

/**
 * <CODE>ParseException</CODE> shall be thrown by the various parsers in the SC-Framework.
 * It indicates that something on a certain semantic level went so wrong that we cannot just
 * recover from it or go on. The concerned parsing has to abort. This would usually be triggered
 * when an application appears to send something quite badly malformed and we might be afraid of
 * otherwise having our internal state corrupted irrevocably.
 *
 */
public class ParseException extends ScException {

	public ParseException(String message) {
		// Every parse failure is reported with the TYPE_MISMATCH error code, whatever the message
		// says.
		super(message, de.evmevel.skin.client.admin.helper.Error.TYPE_MISMATCH);
	}
}
