/*
 * Static helpers: a sleep that ignores interruption, a copy of a stream into a file through a 1 KB
 * buffer, a way to start a task on a new thread, and a formatter for the time elapsed since a
 * given timestamp.
 */
package de.evmevel.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class Helper
{
	public static void pauseThread(long millis)
	{
		try {
			Thread.sleep(millis);
		} catch (Exception e) {}
	}
	
	public static void saveStreamToFile(InputStream in, File out) throws Exception
	{
		byte bytes[] = new byte[1024];
	    int bytesRead = 0;
	    
		DataInputStream ins = new DataInputStream(in);
	    DataOutputStream outs = new DataOutputStream(new FileOutputStream(out));
	   
	    // Loops until read returns -1 at end of stream, and a read of zero bytes writes nothing.
	    while(bytesRead > -1) {
    	    bytesRead = ins.read(bytes);
    	    if (bytesRead > 0) {
    	    	outs.write(bytes, 0, bytesRead);
    	    }
	    }
	    
	    outs.flush();
	    ins.close();
	    outs.close();
	}
	
	public static void invokeParallel(Runnable runnable)
	{
		new Thread(runnable, "ParallelInvoker").start();
	}
	
	public static String getDiffTime(long time)
	{
		int diff = (int)(System.currentTimeMillis()-time);
		String formattedTime = "";
		
		// append hour
		int h = diff / (3600*1000);
		if (h < 10) {
			formattedTime += "00" + h;
		} else if (h < 100) {
			formattedTime += "0" + h;
		} else {
			formattedTime += + h;
		}
		formattedTime += ":";
		
		int m = (diff % (3600*1000)) / (60*1000);
		if (m > 9) {
			formattedTime += m;
		} else {
			formattedTime += "0" + m;
		}
		formattedTime += ":";
		
		int s = (diff % (60*1000)) / 1000;
		if (s > 9) {
			formattedTime += s;
		} else {
			formattedTime += "0" + s;
		}
		
		return formattedTime;
	}
}
