/*
 * Runs the web application from a copy of src/main/webapp in an embedded Jetty on a random port
 * and tests it over HTTP. It covers the comm servlet's init/request/exit protocol against a real
 * broker process and the Agent program from stubs/Agent.java, the error pages shown when the
 * broker or agent does not answer, the start page, and file upload. Jetty starts once for all
 * tests. The comm servlet's brokerPort points at a port found free, which a test either fills with
 * a broker or leaves silent.
 */
package de.evmevel.skin.server.presentation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The web application in an embedded Jetty, as web.xml sets it up; the broker
 * port of CommServlet points at a free port of this machine.
 */
class WebAppTest {

	@TempDir
	static Path tmp;
	static Server jetty;
	static String base;
	static int brokerPort;
	static HttpClient http = HttpClient.newHttpClient();

	@BeforeAll
	static void startJetty() throws Exception {
		// Files.walk lists each directory before its entries. Copying a directory creates it
		// empty, so every folder exists before its files are copied in.
		Path webapp = tmp.resolve( "webapp");
		Path source = Paths.get( "src/main/webapp");
		try ( Stream<Path> files = Files.walk( source)) {
			for ( Path p : (Iterable<Path>) files::iterator) {
				Files.copy( p, webapp.resolve( source.relativize( p).toString()));
			}
		}
		// Port 0 lets Jetty choose a free port, and the actual port is read from the first
		// connector after start.
		jetty = new Server( 0);
		WebAppContext context = new WebAppContext( webapp.toString(), "/skin");
		jetty.setHandler( context);
		jetty.start();
		// freePort only finds a port that was free a moment ago. Nothing listens on it until a
		// test binds it.
		brokerPort = freePort();
		context.getServletHandler().getServlet( "comm").setInitParameter( "brokerPort", "" + brokerPort);
		base = "http://localhost:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + "/skin";
	}

	@AfterAll
	static void stopJetty() throws Exception {
		jetty.stop();
	}

	@Test
	void initQueryExitThroughBrokerAndAgent() throws Exception {
		// Two commands on two lines. The agent joins the lines, so the client receives them as one
		// batch.
		Path startup = Files.writeString( tmp.resolve( "startup.txt"), "+,2,WINDOW;\n=,2,TITLE=Hello;|\n");
		// The agent ports run from this free port over 21 ports, and the agent binds the first one
		// it can get.
		int agentPorts = freePort();
		Path settings = Files.writeString( tmp.resolve( "broker.ini"), String.join( "\n",
				"[SCBROKER.GENERAL]", "CONSOLE_PORT=-1", "CONSOLE_LOG_FILE=" + tmp.resolve( "console.log"), "[WEB]",
				"BROKER_PORT=" + brokerPort, "WORKING_DIR=" + tmp, "STARTUP_FILE=" + startup,
				"AGENT_RUNTIME_BIN=" + Paths.get( System.getProperty( "java.home"), "bin", "java"),
				"ADDITIONAL_PARAMS=" + Paths.get( "../stubs/Agent.java").toAbsolutePath().normalize(),
				"AGENT_PORTS_START=" + agentPorts, "AGENT_PORTS_END=" + (agentPorts + 20),
				"INITIAL_AGENTS=1", "MIN_FREE_AGENTS=0", ""));
		// The broker runs in its own JVM on the test class path with the WEB section of the ini.
		// Its output goes to broker.out, which waitForAgentLog shows on timeout.
		Process broker = new ProcessBuilder( Paths.get( System.getProperty( "java.home"), "bin", "java").toString(),
				"-cp", System.getProperty( "java.class.path"), "de.evmevel.skin.broker.BrokerMain", settings.toString(), "WEB")
				.redirectErrorStream( true).redirectOutput( tmp.resolve( "broker.out").toFile()).start();
		try {
			// Waits up to 30 seconds for the single initial agent to log that it is listening, and
			// returns that agent's log file.
			Path agentLog = waitForAgentLog( "listening on port");

			// The first character of the body is the request kind, and later requests put the
			// session id right after it. Init answers 'I' followed by a 32-character session id.
			String init = post( "I");
			assertEquals( 'I', init.charAt( 0), init);
			String sid = init.substring( 1);
			assertEquals( 32, sid.length());

			// the start-up result goes to the agent, its commands come back as the result
			assertEquals( "R+,2,WINDOW;=,2,TITLE=Hello;|", post( "A" + sid + "1;|"));
			// an event reaches the agent
			assertEquals( "R|", post( "B" + sid + ">,5,CHOOSE;|"));
			// The agent logs every client message it gets, so its log file shows whether the event
			// arrived.
			assertTrue( Files.readString( agentLog).contains( "client: >,5,CHOOSE;"));

			// 'X' ends the session. The agent notices the quit only afterwards, so its log is
			// polled for up to 10 seconds.
			assertEquals( "X", post( "X" + sid));
			long end = System.currentTimeMillis() + 10000;
			while (!Files.readString( agentLog).contains( "client quit") && System.currentTimeMillis() < end) {
				Thread.sleep( 100);
			}
			assertTrue( Files.readString( agentLog).contains( "client quit"));
			// the session is gone
			assertEquals( "T", post( "A" + sid + ">,5,CHOOSE;|"));
		}
		finally {
			// The broker is killed and awaited even after a failure, so it does not keep holding
			// brokerPort while other tests run.
			broker.destroy();
			broker.waitFor();
		}
	}

	@Test
	void brokerOrAgentNotAnsweringGivesErrorAndInfoPage() throws Exception {
		// With nothing on brokerPort, init fails and the info page names the broker.
		assertEquals( "The broker does not answer.", errorPage());
		// a broker that hands out a port where no agent listens
		try ( ServerSocket fakeBroker = new ServerSocket( brokerPort)) {
			int deadPort = freePort();
			new Thread( () -> {
				try ( Socket s = fakeBroker.accept()) {
					s.getOutputStream().write( (deadPort + ";").getBytes());
				}
				catch ( Exception e) {
				}
			}).start();
			assertEquals( "The application server does not answer.", errorPage());
		}
	}

	/** Init that must fail, then the heading of the page info.msg forwards to. */
	private static String errorPage() throws Exception {
		// A failed init answers 'E' followed by a ticket that info.msg uses to show the message.
		// The regex cuts the whole page down to the text between <h3> and </h3>.
		String init = post( "I");
		assertEquals( 'E', init.charAt( 0), init);
		String page = http.send( HttpRequest.newBuilder( URI.create( base + "/info.msg?ticket=" + init.substring( 1))).build(),
				BodyHandlers.ofString()).body();
		return page.replaceAll( "(?s).*<h3>(.*)</h3>.*", "$1");
	}

	@Test
	void startPageNamesCommServlet() throws Exception {
		// The start page titled by the request must size the applet 800 by 600 and name
		// /skin/sc.p, the same path that post sends to, as its servlet.
		String page = http.send( HttpRequest.newBuilder( URI.create( base + "/sc.go?title=Orders")).build(),
				BodyHandlers.ofString()).body();
		assertTrue( page.contains( "<TITLE>Orders</TITLE>"), page);
		assertTrue( page.contains( "HEIGHT=\"600\" WIDTH=\"800\""), page);
		assertTrue( page.contains( "<PARAM NAME=\"servlet\" VALUE=\"/skin/sc.p\"/>"), page);
	}

	@Test
	void uploadIsStoredForItsSession() throws Exception {
		// The form field is named after a session id, and the servlet stores the file in the JVM's
		// temp directory under that id plus the file name. Jetty runs in this JVM, so the test
		// reads the same directory.
		String sid = "0123456789abcdef0123456789abcdef";
		String body = "--XX\r\nContent-Disposition: form-data; name=\"" + sid + "\"; filename=\"up.txt\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\nhello\r\n--XX--\r\n";
		http.send( HttpRequest.newBuilder( URI.create( base + "/upload"))
				.header( "Content-Type", "multipart/form-data; boundary=XX").POST( BodyPublishers.ofString( body)).build(),
				BodyHandlers.discarding());
		Path stored = Paths.get( System.getProperty( "java.io.tmpdir"), sid + "up.txt");
		assertEquals( "hello", Files.readString( stored));
		Files.delete( stored);
	}

	private static String post( String body) throws Exception {
		return http.send( HttpRequest.newBuilder( URI.create( base + "/sc.p")).POST( BodyPublishers.ofString( body)).build(),
				BodyHandlers.ofString()).body();
	}

	/**
	 * Agent logs are the files in tmp whose names start with agent_. The first one that contains
	 * text is returned, otherwise the broker's output goes into the failure.
	 */
	private static Path waitForAgentLog( String text) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			try ( Stream<Path> files = Files.list( tmp)) {
				for ( Path p : (Iterable<Path>) files::iterator) {
					if (p.getFileName().toString().startsWith( "agent_") && Files.readString( p).contains( text)) {
						return p;
					}
				}
			}
			Thread.sleep( 200);
		}
		throw new AssertionError( "no agent: " + Files.readString( tmp.resolve( "broker.out")));
	}

	/**
	 * Binds port 0 to get a free port and closes it at once, so another process may take the port
	 * before it is used.
	 */
	private static int freePort() throws Exception {
		try ( ServerSocket s = new ServerSocket( 0)) {
			return s.getLocalPort();
		}
	}
}
