package de.evmevel.skin;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Test stand-in for the client's entry point, packed by KickerTest into the
 * served sc.jar: records the arguments it was started with.
 */
public class PApplet {

	public static void main( String[] args) throws Exception {
		// Writes the arguments, joined by spaces, to the file named by kicker.test.out.
		Files.writeString( Paths.get( System.getProperty( "kicker.test.out")), String.join( " ", args));
	}
}
