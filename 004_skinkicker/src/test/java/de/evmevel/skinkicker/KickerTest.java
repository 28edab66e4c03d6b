/*
 * Builds a kicker jar and a client sc.jar from this test's own compiled classes, serves the
 * version text and sc.jar from a local HTTP server, and runs the kicker twice, each time in a
 * fresh JVM with a temporary user.home. The first run must download sc.jar exactly once, store it
 * under a directory named after the URL, and start PApplet with the URL. The second run must find
 * the same version, skip the download and still start the client.
 */
package de.evmevel.skinkicker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import de.evmevel.skin.PApplet;
import de.evmevel.util.ClasspathExtender;

class KickerTest {

	@TempDir
	Path tmp;

	@Test
	void downloadsNewVersionStartsClientAndKeepsSameVersion() throws Exception {
		// the kicker jar with the manifest the build gives it
		Manifest mf = new Manifest();
		// Main-Class starts Kicker. With -jar, Launcher-Agent-Class makes the JVM call
		// ClasspathExtender.agentmain before main, which hands over the Instrumentation used to
		// add jars.
		mf.getMainAttributes().put( Attributes.Name.MANIFEST_VERSION, "1.0");
		mf.getMainAttributes().put( Attributes.Name.MAIN_CLASS, Kicker.class.getName());
		mf.getMainAttributes().putValue( "Launcher-Agent-Class", ClasspathExtender.class.getName());
		Path kicker = jar( tmp.resolve( "kicker.jar"), mf, Map.of( entry( Kicker.class), bytes( Kicker.class),
				entry( ClasspathExtender.class), bytes( ClasspathExtender.class)));
		// the client jar served by the web application, holding its version
		byte[] client = Files.readAllBytes( jar( tmp.resolve( "sc.jar"), new Manifest(), Map.of(
				entry( PApplet.class), bytes( PApplet.class), "config/sc.version", "7.1".getBytes())));

		AtomicInteger downloads = new AtomicInteger();
		HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0), 0);
		// Any path ending in /sc.jar gets the client jar and is counted. Every other path under
		// /ctx/sc/ gets the version text "7.1\n".
		server.createContext( "/ctx/sc/", ex -> {
			boolean isJar = ex.getRequestURI().getPath().endsWith( "/sc.jar");
			byte[] body = isJar ? client : "7.1\n".getBytes();
			if (isJar) downloads.incrementAndGet();
			ex.sendResponseHeaders( 200, body.length);
			ex.getResponseBody().write( body);
			ex.close();
		});
		server.start();
		try {
			int port = server.getAddress().getPort();
			String url = "http://127.0.0.1:" + port + "/ctx";
			// A fresh user.home means the first run finds no stored client.
			Path home = Files.createDirectory( tmp.resolve( "home"));
			Path started = tmp.resolve( "started.txt");

			String out = run( kicker, home, started, url);
			assertTrue( out.contains( "Download finished."), out);
			assertEquals( 1, downloads.get());
			// The directory name is the URL with each ':', '/' and '.' turned into '_', so port
			// 8080 gives http___127_0_0_1_8080_ctx.
			assertTrue( Files.exists( home.resolve( "http___127_0_0_1_" + port + "_ctx/sc.lib")));
			// PApplet was found by name in the added jar and started with the URL
			assertEquals( url, Files.readString( started));

			// The marker file is deleted so that only a new start of PApplet on the second run can
			// write it again.
			Files.delete( started);
			out = run( kicker, home, started, url);
			assertTrue( out.contains( "Same version on client."), out);
			assertFalse( out.contains( "Downloading"), out);
			assertEquals( 1, downloads.get());
			assertEquals( url, Files.readString( started));
		}
		finally {
			server.stop( 0);
		}
	}

	/**
	 * Runs the kicker headless in its own JVM, with stderr merged into the returned text. All
	 * output is read before waitFor, so a full pipe cannot block the child.
	 */
	private static String run( Path kicker, Path home, Path started, String url) throws Exception {
		Process p = new ProcessBuilder( System.getProperty( "java.home") + "/bin/java",
				"-Djava.awt.headless=true", "-Duser.home=" + home, "-Dkicker.test.out=" + started,
				"-jar", kicker.toString(), url).redirectErrorStream( true).start();
		String out = new String( p.getInputStream().readAllBytes());
		assertTrue( p.waitFor( 30, TimeUnit.SECONDS));
		return out;
	}

	/**
	 * Resource path of a class file, for example de/evmevel/util/ClasspathExtender.class.
	 */
	private static String entry( Class<?> c) {
		return c.getName().replace( '.', '/') + ".class";
	}

	/**
	 * Reads the compiled class bytes from the test class path, so the jars hold exactly the
	 * classes under test.
	 */
	private static byte[] bytes( Class<?> c) throws Exception {
		return c.getResourceAsStream( "/" + entry( c)).readAllBytes();
	}

	/**
	 * Writes the manifest first and then each entry. Map.of gives no fixed order, and the jars
	 * need none.
	 */
	private static Path jar( Path file, Manifest mf, Map<String, byte[]> entries) throws Exception {
		try ( JarOutputStream out = new JarOutputStream( new FileOutputStream( file.toFile()), mf)) {
			for ( Map.Entry<String, byte[]> e : entries.entrySet()) {
				out.putNextEntry( new JarEntry( e.getKey()));
				out.write( e.getValue());
			}
		}
		return file;
	}
}
