package de.evmevel.skin.server.tools;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Base64 encoding of files sent to and received from the agent.
 */
public class Base64 {

	/** Returns the content of the file as one Base64 line. */
	public static String encodeFromFile( String filename ) throws IOException
	{
		// The basic encoder inserts no line breaks, so the result is one line.
		return java.util.Base64.getEncoder().encodeToString( Files.readAllBytes( Paths.get( filename ) ) );
	}

	/** Decodes the Base64 data and writes it into the file. */
	public static void decodeToFile( String dataToDecode, String filename ) throws IOException
	{
		// The MIME decoder skips line breaks and other characters outside the Base64 alphabet, so
		// wrapped input decodes too.
		Files.write( Paths.get( filename ), java.util.Base64.getMimeDecoder().decode( dataToDecode ) );
	}
}
