/*
 * Formats each log record as one line: a timestamp of day/month/two-digit year and time, the level
 * name, a space and the message, ended with the platform line separator.
 */
package de.evmevel.skin.server.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class LogFormatter extends Formatter
{

	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat( "dd/MM/yy HH:mm:ss " );

	private static final String ENDLINE = System.getProperty( "line.separator" );

	public String format( LogRecord record ) {
		String time = DATE_FORMAT.format( new Date( record.getMillis() ) );
		// This is the raw message text; parameters are not substituted into it.
		String message = record.getMessage();
		StringBuffer buff = new StringBuffer();
		buff.append(time);
		buff.append( record.getLevel() );
		buff.append( " " );
		buff.append(message);
		buff.append(ENDLINE);
		return buff.toString();
	}
}
