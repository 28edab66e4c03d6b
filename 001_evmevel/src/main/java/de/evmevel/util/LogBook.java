package de.evmevel.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Messages are queued by message() and written by a background LogWriter thread. The queue and the
 * writer are only touched while holding lock.
 */
public class LogBook
{
	// levels are bit masks; each level includes all lower ones
	public final static int ERROR = 15;
	public final static int MESSAGE = 255;
	public final static int DEBUG = 4095;
	public final static int ULTRA_DEBUG = 65535;
	
	private File logFile, currentLogFile;
	private boolean consoleOutput;
	private String prefix;
	private int logLevel;
	private Vector<LogMessage> messages = new Vector<LogMessage>(100);
	private boolean shouldStop = false, append;
	private final Object lock = new Object();
	
	private BufferedWriter bw;
	private static SimpleDateFormat sdfYYYY = new SimpleDateFormat("yyyy");
	private static SimpleDateFormat sdfMM = new SimpleDateFormat("MM");
	private static SimpleDateFormat sdfDD = new SimpleDateFormat("dd");
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");


	/**
	 * LogBook constructor with logging support
	 * 
	 * @param prefix
	 * @param logFile
	 * @param append
	 * @param logLevelS
	 * @param consoleOutput
	 */
	public LogBook (String prefix, File logFile, boolean append, String logLevelS, boolean consoleOutput)
	{
		this.consoleOutput = consoleOutput;
		this.prefix = prefix;
		this.logFile = logFile;
		this.append = append;

		// select log level
		if (logLevelS.equalsIgnoreCase("MESSAGE")) {
			logLevel = MESSAGE;
		} else if (logLevelS.equalsIgnoreCase("DEBUG")) {
			logLevel = DEBUG;
		} else if (logLevelS.equalsIgnoreCase("ULTRA-DEBUG")) {
			logLevel = ULTRA_DEBUG;
		} else {
			logLevel = ERROR;
		}
		
		// The file is opened before the writer thread starts, so the three header lines are the
		// first entries in the queue.
		initLogFile();

		new LogWriter();
	}
	
	private void initLogFile()
	{
		// init (or reinit) logfile
		synchronized(lock)
		{
			// release old bw stream
			try {
				if (bw != null) {
					bw.flush();
					bw.close();
				}
			} catch (Exception e) {}
			
			// create bw stream
			String filename = logFile.getName();
			Date today = new Date();
			// The placeholders are case sensitive. {mm} is replaced by the month.
			filename = filename.replace("{yyyy}", sdfYYYY.format(today));
			filename = filename.replace("{mm}", sdfMM.format(today));
			filename = filename.replace("{dd}", sdfDD.format(today));
			try {
				// The dated name is always resolved against the configured file's directory, so a
				// reinit never nests inside an earlier dated file.
				currentLogFile = new File(logFile.getParentFile(), filename);
				
				bw = new BufferedWriter(new FileWriter(currentLogFile, append));
				currentLogFile.setLastModified(System.currentTimeMillis());
				// This runs while holding lock. message() locks it again through checkDateChange,
				// which works because Java monitors are reentrant.
				message("###################", MESSAGE);
				message("# LogBook started #", MESSAGE);
				message("###################", MESSAGE);
			} catch (Exception e) {
				System.err.println("Unable to create logfile: " + e.toString());
				bw = null;
			}
		}
	}
	
	/**
	 * Automatic reset of logfile if date changes
	 */
	private void checkDateChange()
	{
		synchronized(lock)
		{
			// automatic date change
			if (currentLogFile != null && currentLogFile.exists()) {
				try {
					Calendar currentDate = Calendar.getInstance();
					Calendar fileDate = Calendar.getInstance();
					fileDate.setTimeInMillis(currentLogFile.lastModified());
					
					// Only the day of month is compared, taken from the file's last modification
					// time. A file last touched exactly one month earlier on the same day is kept.
					if (fileDate.get(Calendar.DAY_OF_MONTH) != currentDate.get(Calendar.DAY_OF_MONTH)) {
						initLogFile();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	
	/**
	 * Enqueue a message for logging
	 * 
	 * @param message
	 * @param messageType
	 */
	public void message(String message, int messageType)
	{
		// A type is logged only if all its bits are set in logLevel. For example, at MESSAGE
		// level, DEBUG gives 4095 & 255 = 255, which is not 4095, so it is dropped. ERROR gives 15
		// & 255 = 15, so it passes.
		if (((messageType & logLevel) != messageType) || shouldStop) {
			return;
		}
		
		// check if date has changed in the meantime
		checkDateChange();
		
		// get info of caller
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		String caller = "Unknown origin";
		int i = -1;
		
		if (elements != null) {
			for (int j = 0; j < elements.length; j++) {
				// The first frame in de.evmevel. is this method itself, so the frame after it is the
				// caller.
				if (elements[j].getClassName().startsWith("de.evmevel.")) {
					// found point of caller
					if (elements.length > j) {
						caller = elements[j+1].getClassName() + "."+elements[j+1].getMethodName() + "("+elements[j+1].getLineNumber()+")"; 
					}
					break;
				}
			}
		}
		
		synchronized(lock)
		{	
			messages.add(new LogMessage(message, messageType, caller));
		}
	}
	
	public int getLogLevel()
	{
		return logLevel;
	}
	
	/**
	 * Logbook will not leave this method before all messages are written
	 * As long as the shutdown method is not called, message() enqueues messages for logging and returns immediately
	 */
	public void shutdown()
	{
		boolean abort = false;
		
		// Polls every 10 ms until the writer has drained the queue. Messages enqueued meanwhile
		// extend the wait.
		while (!abort) {
			synchronized(lock)
			{
				if (messages.size() == 0) {
					// all messages processed
					abort = true;
				}
			}
			// wait a moment and check again
			Helper.pauseThread(10);
		}
		// shut down logwriter
		shouldStop = true;
		// make sure that logging will stop 
		try {
			bw.flush();
			bw.close();
		} catch (Exception e) {}
	}
	

	private class LogMessage
	{
		private String msg;
		private String caller;
		private int type;
		
		public LogMessage(String msg, int type, String caller)
		{
			this.msg = msg;
			this.type = type;
			this.caller = caller;
		}
		
		public String getMessage()
		{
			return msg;
		}
		
		public String getCaller()
		{
			return caller;
		}
		
		public String getMessageType()
		{
			// Matches exact level values only. Combined masks are shown as <UNKNOWN>.
			switch (type) {
				case MESSAGE:
					return "<MESSAGE>";
				case DEBUG:
					return "<*DEBUG*>";
				case ULTRA_DEBUG:
					return "<*ULTRA*>";
				case ERROR:
					return "<*ERROR*>";
				default:
					return "<UNKNOWN>";
			}
			
		}
	}

	private class LogWriter extends Thread
	{
		public LogWriter()
		{
			// The thread starts from its constructor, so it runs as soon as LogBook creates it.
			super("LogWriter for " + prefix); 
			start();
		}
		
		public void run() 
		{
			while (!shouldStop) {
				synchronized(lock)
				{
					// The whole queue is drained while holding lock, so message() callers block
					// while lines are being written.
					while (messages.size() > 0) {
						LogMessage msg = messages.remove(0);
						
						String logLine = sdf.format(new Date()) + " " + prefix + " " + msg.getMessageType() + " " + msg.getCaller() + ": " + msg.getMessage();

						if (bw != null) {
							try {
								bw.write(logLine);
								bw.newLine();
								bw.flush();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						if (consoleOutput) {
							System.err.println(logLine);
						}	
					}
				}
				
				Helper.pauseThread(10);
			}
		}
	}
}
