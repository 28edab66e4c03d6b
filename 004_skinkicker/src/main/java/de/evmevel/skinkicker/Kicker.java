package de.evmevel.skinkicker;

import de.evmevel.util.ClasspathExtender;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

//
// This code acts as wrapper for the Skin-Client 
// entry point de.evmevel.skin.PApplet and bootstraps the application 
// with the server URL as argument.
//
// The server URL is taken from the command line or, when started
// through a Launch4j EXE, from the coded name of the EXE file.
//
// The library sc.jar is retrieved from <URL>/sc/ whenever the server
// version in sc.version differs from the local one.
//
// Folder structure on client machines:
//		<user.home>/<URL as folder name>/sc.lib		Local version of sc.jar (from server)
//		config/sc.version (inside sc.lib)			Version information from the server
//

public class Kicker {

	public final static boolean DEBUG_MODE = false;

	private static String localJarFileName = "sc.lib";

	private final static String remoteJarFileName = "sc.jar";
	private final static String versionFileName = "sc.version";

	public static void main( String[] args) {

		// Use the system look and feel
		try {
			// On failure the default look and feel stays.
			UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName());
		}
		catch ( Exception e) {
		}		

		System.err.println( "");

		// Get server URL from command line or executable name
		String url = getURL(args);
		if ( url == null || url.length() < 5) {
			error( "No URL specified!\nClosing application.");
			System.exit(1);
		}
		url = url.trim();
		message( "Using URL: " + url);		

		System.err.println( "");

		// Prepare folder structure if not already existing
		try {
			
			// Turns the field into a full path; getLocalVersion, downloadJarFile and startup all
			// rely on this having run first.
			localJarFileName = System.getProperty( "user.home") 
					+ File.separator + urlToValidFoldername(url) 
					+ File.separator + localJarFileName;

			File f = new File( localJarFileName);
			f.getParentFile().mkdirs();
		}
		catch ( Exception e) {
			error("Unexpected error during initialization!\nClosing application.");
		}

		message( "Checking local version...");
		String localVersion = getLocalVersion();
		
		if ( localVersion != null)
			message( "Local version: " + localVersion);
		else 
			message( "No local version found!");

		System.err.println( "");

		message( "Checking server version...");
		String serverVersion = getServerVersion(url);

		if ( serverVersion != null)
			message( "Server version: " + serverVersion);
		else {
			error( "No server version found!\nClosing application.");
			System.exit(2);
		}

		System.err.println( "");

		// A null local version never equals the server version, so a missing or unreadable sc.lib
		// always triggers a download.
		if ( !serverVersion.equals(localVersion)) {
			message( "Downloading server version...");
			if ( downloadJarFile(url))
				message( "Download finished.");
			else {
				error("Error downloading client from server!\nClosing application.");
				System.exit(3);
			}
		}
		else
			message( "Same version on client.");

		System.err.println( "");

		message( "Starting up application...");
		startup( url);
	}
	
	/**
	 * Several characters map to "_", so URLs such as "a.b" and "a_b" share one folder.
	 */
	private static String urlToValidFoldername(String url) {
		String folder = url;
		folder = folder.replace(':', '_');
		folder = folder.replace('/', '_');
		folder = folder.replace('\\', '_');
		folder = folder.replace('.', '_');
		folder = folder.replace('?', '_');
		folder = folder.replace('!', '_');
		folder = folder.replace('&', '_');
		return folder;
	}

	// Get URL from command line or 
	// from our running JAR EXE file name
	
	private static String getURL( String[] args) {

		// Command line usage (JAR mode, explicit run from CLI)
		if ( args != null && args.length >= 1)
			return args[0];
		
		// Executed version with name coded URL parts from property launch4j.exefile
		// e.g. from "MSYS@203.0.113.5=8080.exe"
		// to "http://203.0.113.5:8080/MSYS"
		else {
			String propUrl = System.getProperty( "launch4j.exefile");
			try {
				propUrl = new File(propUrl).getName();
			} 
			catch (Exception e) {
				propUrl = "";
			}
			
			if ( propUrl.length() > 5) {

				// Strips the last four characters, assumed to be ".exe"; the length check above
				// keeps at least two characters after that.
				propUrl = propUrl.substring( 0, propUrl.length()-4);

				String[] urlParts = propUrl.split("\\@");

				String partB = urlParts[ 0];
				String partA;
				if ( urlParts.length > 1)
					partA = urlParts[1] + "/";
				else {
					partA = partB;
					partB = "";
				}
				
				// Must run before the general "=" replacement, which would otherwise turn "https="
				// into "https:" without the slashes.
				partA = partA.replace( "https=", "https://");
				partA = partA.replace( "=", ":");
				if ( ! partA.startsWith("http")) partA = "http://" + partA;
						
				partB = partB.replace( "=", "/");
				propUrl = partA + partB;

				return propUrl;
			}
		}
		return null;
	}

	private static String getLocalVersion() {
		File f = new File(localJarFileName);
		if ( f.exists()) {
			try {
				ZipFile zip = new ZipFile(f);
				ZipEntry entry = zip.getEntry("config/" + versionFileName);
				DataInputStream ins = new DataInputStream(zip.getInputStream(entry));
				byte[] data = new byte[ (int) entry.getSize()];
				ins.readFully(data);
				ins.close();
				return new String(data).trim();
			}
			catch ( Exception e) {
				// Any failure, such as a corrupt archive, a missing config entry or an unknown
				// entry size, counts as no local version.
				return null;
			}
		}
		else
			return null;
	}

	private static String getServerVersion( String url) {
		byte[] data = receive(url + "/sc/" + versionFileName);
		if (data != null)
			return new String(data).trim();
		else
			return null;
	}

	private static boolean downloadJarFile( String url) {
		byte[] data = receive(url + "/sc/" + remoteJarFileName);
		if (data != null)
			return writeToFile(data, new File(localJarFileName));
		else
			return false;
	}

	private static byte[] receive(String path) {
		try {
			ByteArrayOutputStream outs = new ByteArrayOutputStream();
			URL url = new URL(path);
			URLConnection con = url.openConnection();

			// Bypasses caches so a stale sc.version cannot hide a newer server version.
			con.setUseCaches(false);
			con.connect();
			DataInputStream ins = new DataInputStream(con.getInputStream());
			byte[] buffer = new byte[1024];
			int bytesRead = 0;

			// Reads until the stream reports end with -1; zero-length reads are skipped.
			while (bytesRead >= 0) {
				bytesRead = ins.read(buffer);
				if (bytesRead > 0)
					outs.write(buffer, 0, bytesRead);
			}

			outs.flush();
			ins.close();
			return outs.toByteArray();

		} catch (Exception e) {
			// This dialog comes before the caller's own error dialog, so a failed download shows
			// two.
			error("Unable to download file from server: '" + path + "'"
					+ "\n\nPlease check your network settings.");
			return null;
		}
	}

	private static boolean writeToFile(byte[] bytes, File f) {
		try {
			// Overwrites sc.lib in place; a failed write returns false and leaves a partial file.
			FileOutputStream fouts = new FileOutputStream(f);
			fouts.write(bytes);
			fouts.flush();
			fouts.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static byte[] loadFromFile(File f) {
		try {
			byte[] data = new byte[(int) f.length()];
			DataInputStream ins = new DataInputStream(new FileInputStream(f));
			ins.readFully(data);
			ins.close();
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	private static void startup( String url) {
		
		// Add the downloaded library to the classpath
		
		ClasspathExtender.addJarFile(new File( localJarFileName));

		try {

			// Invoke the main() method of the sc PApplet via Reflection
			
			Class mainClass = Class.forName( "de.evmevel.skin.PApplet");
			Method mainMethod = mainClass.getMethod("main", new Class[]{ String[].class });			
			// Static main, so no instance is needed; the URL is passed as the only argument.
			mainMethod.invoke( null, new Object[]{ new String[] {url} });
		}
		catch ( Exception e) {
			error( "Error: " + e);
		}
	}

	private static void message(String message) {
		System.err.println("" + message);
	}

	private static void error(String message) {
		System.err.println("" + message);
		JOptionPane.showMessageDialog(null, message, "Skin-Client", JOptionPane.ERROR_MESSAGE);
	}
}
