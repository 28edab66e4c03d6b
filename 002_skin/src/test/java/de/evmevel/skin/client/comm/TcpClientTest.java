/*
 * Runs the real client against an engine process over TCP, once directly and once through a broker
 * process, and checks that a broker port with no listener gives a CommunicationException naming
 * host and port. start() launches each external process and records it, so stopProcesses() kills
 * it and its children after each test. runClient() drives the client inside this JVM. It finds the
 * window the engine's startup file builds, clicks its button and polls the engine's log through
 * waitFor() until the event and the quit appear. The per-test temporary directory is every
 * process's working directory, so relative log and settings names resolve there.
 */
package de.evmevel.skin.client.comm;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.evmevel.skin.PApplet;
import de.evmevel.skin.client.comm.exceptions.CommunicationException;
import de.evmevel.skin.client.controller.AbstractController;
import de.evmevel.skin.components.fieldlevel.PButton;
import de.evmevel.skin.components.fieldlevel.PFillIn;
import de.evmevel.skin.components.window.PWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The client over TCP (runs under Xvfb): started as "PApplet localhost port" against the stand-in
 * engine stubs/Agent.java, and as "PApplet localhost brokerport -broker" through a broker that
 * BrokerMain (001_evmevel's classes of the same build folder) runs in its own process.
 */
class TcpClientTest
{
	/**
	 * Startup messages the engine sends: they create window W1 titled "Over TCP", fill-in F1 and
	 * button B1 as its children, subscribe B1's CHOOSE event and show the window; window() finds
	 * it by that title.
	 */
	private static final String STARTUP = "+,W1,WINDOW;=,W1,TITLE=Over TCP,LEFT=50,TOP=50,WIDTH=300,HEIGHT=150;"
		+ "+,F1,FILL-IN;=,F1,LABEL=Name,LEFT=80,TOP=10,WIDTH=150,HEIGHT=22;#,W1,ADD-CHILD,F1;"
		+ "+,B1,BUTTON;=,B1,LABEL=OK,LEFT=80,TOP=50,WIDTH=80,HEIGHT=25;#,W1,ADD-CHILD,B1;>,B1,CHOOSE;=,W1,VISIBLE=true;|";

	@TempDir
	Path dir;
	/**
	 * Every process start() launched, in launch order; the list size at launch names its output
	 * file.
	 */
	private final List<Process> processes = new ArrayList<Process>();
	/**
	 * The same java executable this JVM runs, used to start the engine and the broker and given to
	 * the broker as AGENT_RUNTIME_BIN.
	 */
	private final String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
	private final Path build, module;

	TcpClientTest() throws Exception
	{
		// <module>/target/test-classes
		build = Paths.get(getClass().getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
		// The module folder, whose siblings hold stubs/Agent.java and the 001_evmevel build that
		// agent() and throughTheBroker() resolve.
		module = build.getParent();
	}

	@AfterEach
	void stopProcesses()
	{
		for (Process p : processes)
		{
			// Descendants go first because the broker starts agent processes of its own, and
			// killing the parent does not end them.
			p.descendants().forEach(ProcessHandle::destroyForcibly);
			p.destroyForcibly();
		}
	}

	@Test
	void directToTheEngine() throws Exception
	{
		int port = freePort();
		// The java launcher runs Agent.java as a single source file; sport sets its listening port
		// and logfile its log, relative to the temporary directory.
		start(java, agent(), "-pf", startupFile(), "-icfparam", "sport=" + port + ",logfile=agent.log");
		runClient("agent.log", "localhost", "" + port);
	}

	@Test
	void throughTheBroker() throws Exception
	{
		// agentPorts opens the range of 21 ports the broker may hand to agents, since
		// AGENT_PORTS_END is agentPorts + 20.
		int brokerPort = freePort(), agentPorts = freePort();
		Path classes = module.resolveSibling("001_evmevel").resolve(build.getFileName()).resolve("classes");
		assertTrue(Files.isDirectory(classes), "001_evmevel is built before 002_skin: " + classes);
		// The settings name T to start automatically, and section T gives the broker port, how to
		// launch an agent (java plus the Agent.java path), its startup file and the agent port
		// range.
		Files.writeString(dir.resolve("broker.settings"), String.join("\n", "[SCBROKER.GENERAL]", "AUTO_START=T",
			"[T]", "BROKER_PORT=" + brokerPort, "AGENT_RUNTIME_BIN=" + java, "ADDITIONAL_PARAMS=" + agent(),
			"STARTUP_FILE=" + startupFile(), "AGENT_PORTS_START=" + agentPorts, "AGENT_PORTS_END=" + (agentPorts + 20), ""));
		start(java, "-cp", classes.toString(), "de.evmevel.skin.broker.BrokerMain", "broker.settings");
		// Waiting for the registration line means an agent is running before the client asks the
		// broker for a port.
		waitFor(() -> log("broker.log").contains("New agent registered"));
		runClient("agent_0000000001.log", "localhost", "" + brokerPort, "-broker");
	}

	@Test
	void brokerPortWithNothingListeningIsReported() throws Exception
	{
		int port = freePort();
		// A port just released by freePort() has no listener, so requestPort has nothing to
		// connect to.
		CommunicationException e = assertThrows(CommunicationException.class, () -> BrokerConnector.requestPort("localhost", port));
		assertTrue(e.getClientMessage().contains("localhost:" + port), e.getClientMessage());
	}

	/**
	 * Starts the client, finds the engine's window with its fill-in and button, clicks the button
	 * and stops the client; the engine logs the event and the quit.
	 */
	private void runClient(String agentLog, String... args) throws Exception
	{
		AbstractController.setPluginMode(true); // stopping must not end the JVM
		PApplet applet = new PApplet();
		applet.startApplication(args);
		try
		{
			// Polling until a showing window with the title exists also waits for the engine to
			// have sent its startup messages.
			waitFor(() -> window() != null);
			PWindow window = window();
			PButton button = find(window, PButton.class);
			assertNotNull(find(window, PFillIn.class));
			assertNotNull(button);
			// The click runs on the event thread as Swing needs; the client then sends the
			// subscribed CHOOSE event, which the engine logs.
			SwingUtilities.invokeAndWait(button::doClick);
			waitFor(() -> log(agentLog).contains("client: >,B1,CHOOSE;"));
		}
		finally
		{
			// In finally, so a failed assertion still stops the client; only after a normal run is
			// the engine's log checked for the quit.
			applet.stopController();
		}
		waitFor(() -> log(agentLog).contains("client quit"));
	}

	private static PWindow window()
	{
		for (Window w : Window.getWindows())
			if (w instanceof PWindow && w.isShowing() && "Over TCP".equals(((PWindow) w).getTitle()))
				return (PWindow) w;
		return null;
	}

	private static <T> T find(Container container, Class<T> type)
	{
		for (Component c : container.getComponents())
		{
			if (type.isInstance(c))
				return type.cast(c);
			// Depth-first: each child is tested before its own children, so the first match in
			// component order wins.
			T found = c instanceof Container ? find((Container) c, type) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	private String agent()
	{
		return module.resolveSibling("stubs").resolve("Agent.java").toString();
	}

	private String startupFile() throws Exception
	{
		return Files.writeString(dir.resolve("startup.pf"), STARTUP).toString();
	}

	private void start(String... command) throws Exception
	{
		// Standard error is merged into standard output and written to process-N.out, N being the
		// index the process gets in processes.
		processes.add(new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
			.redirectOutput(dir.resolve("process-" + processes.size() + ".out").toFile()).start());
	}

	private String log(String name) throws Exception
	{
		Path file = dir.resolve(name);
		// A log not yet created reads as empty, so waitFor() keeps polling instead of failing.
		return Files.exists(file) ? Files.readString(file) : "";
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception
	{
		// Checks the condition every 100 ms; once 30 seconds pass with it still false, the
		// assertion fails the test.
		for (long end = System.currentTimeMillis() + 30000; !condition.call(); Thread.sleep(100))
			assertTrue(System.currentTimeMillis() < end, "timed out");
	}

	private static int freePort() throws Exception
	{
		// Port 0 lets the system pick a free port; the socket closes on return, leaving the port
		// free for the process that binds it next.
		try (ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}
}
