package de.evmevel.util;

import java.io.File;
import java.io.IOException;
import java.lang.instrument.Instrumentation;
import java.util.jar.JarFile;

//
// Adds jar files to the system class path at run time.
//
// The system class loader of current Java versions is no URLClassLoader,
// so the jar is appended through the instrumentation that the JVM hands
// to agentmain: the kicker jar names this class as Launcher-Agent-Class.
//

public class ClasspathExtender {

	private static Instrumentation instrumentation;

	public static void agentmain( String args, Instrumentation inst) {
		instrumentation = inst;
	}

	public static void addJarFile( File f) {
		try {
			// agentmain must have run first; otherwise instrumentation is null and this throws
			// NullPointerException.
			instrumentation.appendToSystemClassLoaderSearch( new JarFile( f));
		}
		catch ( IOException e) {
			// A jar that cannot be opened is reported and left out; the caller goes on.
			System.err.println( "Unable to add " + f + " to the class path: " + e);
		}
	}
}
