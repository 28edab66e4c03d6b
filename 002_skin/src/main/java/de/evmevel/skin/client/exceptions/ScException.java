package de.evmevel.skin.client.exceptions;

/**
 * Optionally carries an Error code; constructors without one leave it null.
 */
public class ScException extends Exception {
	private de.evmevel.skin.client.admin.helper.Error error;
	
	/**
	 * Constructor for ScException with message.
	 * @param message a <CODE>String</CODE> object.
	 */
	public ScException(String message) {
		super(message);
	}
	
	/**
	 * Constructor for ScException with m_error exception object.
	 * @param m_error a <CODE>Throwable</CODE> object.
	 */
	public ScException(Throwable m_error) {
		super(m_error);
	}
	
	/**
	 * Constructor for ScException with message and m_error exception object.
	 * @param message a <CODE>String</CODE> object.
	 * @param m_error a <CODE>Throwable</CODE> object.
	 */
	public ScException(String message, Throwable m_error) {
		super(message, m_error);
	}
	
	public ScException(String message, de.evmevel.skin.client.admin.helper.Error error) {
		super(message);
		this.error = error;
	}
	
	public ScException(Throwable m_error, de.evmevel.skin.client.admin.helper.Error error) {
		super(m_error);
		this.error = error;
	}
	
	public ScException(de.evmevel.skin.client.admin.helper.Error error) {
		this.error = error;
	}
	
	public de.evmevel.skin.client.admin.helper.Error getError() {
		return error;
	}
	
	@Override
	public String toString() {
		// Both parts are always printed, so an exception without message or error still yields two
		// lines.
		return getMessage() + "\n" + de.evmevel.skin.client.admin.helper.Error.getMessage(error);
	}
}
