/*
 * Starts the broker in its own JVM from a settings file written here, with an engine pool EX, a
 * pool QUIET whose engine is started by noisy.sh, and a SIMPLE-SERVICE SVC. The tests then drive
 * it over raw sockets, the console protocol and `-cmd` subprocesses. All tests share the static
 * process, ports and settings file and run in @Order sequence, so each depends on what earlier
 * ones left. Test 3 rewrites MAX_AGENTS, and test 4 stops and restarts EX and raises
 * MIN_FREE_AGENTS to 2, which is why test 5 expects two agents. Progress is observed by polling
 * logs and the process tree through waitFor.
 */
package de.evmevel.skin.broker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.evmevel.skin.broker.console.RemoteConsole;
import de.evmevel.skin.broker.console.RemoteConsoleParent;
import de.evmevel.skin.broker.settings.Settings;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs BrokerMain as its own process with a broker that starts the stand-in engine
 * (stubs/Agent.java) and a SIMPLE-SERVICE that runs one stand-in for a direct client.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BrokerMainTest
{
	/**
	 * First message an agent sends a client: the two lines of startup.pf joined and closed by the
	 * '|' that readUpTo stops at.
	 */
	private static final String STARTUP = "+,10,WINDOW;>,10,WINDOW-CLOSE;|";

	/**
	 * One directory for all tests; it holds the auth file, settings, startup file and every log
	 * the assertions read.
	 */
	@TempDir
	static Path dir;
	private static Process broker;
	/**
	 * freePort only finds a port free at that moment; nothing keeps it reserved until the broker
	 * binds it.
	 */
	private static int consolePort, brokerPort, servicePort;
	private static Path settings;
	private static String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
	/**
	 * Resolved against the working directory, so the tests must run from a module directory that
	 * sits beside stubs.
	 */
	private static String agent = Paths.get("..", "stubs", "Agent.java").toAbsolutePath().normalize().toString();

	@BeforeAll
	static void startBroker() throws Exception
	{
		consolePort = freePort();
		brokerPort = freePort();
		servicePort = freePort();
		// EX takes agent ports agentPorts to agentPorts+20 and QUIET takes agentPorts+21 to
		// agentPorts+30; only the first port was checked free.
		int agentPorts = freePort();
		Files.writeString(dir.resolve("startup.pf"), "+,10,WINDOW;\n>,10,WINDOW-CLOSE;\n");
		// an engine that writes more to its output than a pipe holds before it starts
		Files.writeString(dir.resolve("noisy.sh"), "head -c 200000 /dev/zero\nexec " + java + " " + agent + " \"$@\"\n");
		// Runs in this JVM and must finish before the settings name the auth file through
		// AUTH_FILE.
		BrokerMain.main(new String[] { "-adduser", "admin", "secret", dir.resolve("auth").toString() });
		settings = dir.resolve("broker.settings");
		Files.writeString(settings, String.join("\n",
			"[SCBROKER.GENERAL]", "AUTO_START=EX,SVC,QUIET", "CONSOLE_PORT=" + consolePort, "AUTH_FILE=" + dir.resolve("auth"),
			"CONSOLE_LOG_FILE=" + dir.resolve("console.log"),
			"[EX]", "BROKER_PORT=" + brokerPort, "WORKING_DIR=" + dir, "BROKER_LOG_LEVEL=ULTRA-DEBUG",
			"AGENT_RUNTIME_BIN=" + java, "ADDITIONAL_PARAMS=" + agent, "STARTUP_FILE=startup.pf",
			"AGENT_PORTS_START=" + agentPorts, "AGENT_PORTS_END=" + (agentPorts + 20),
			"INITIAL_AGENTS=1", "MIN_FREE_AGENTS=1", "MAX_AGENTS=4", "HEART_BEAT_INTERVAL=300",
			"[QUIET]", "BROKER_PORT=" + freePort(), "WORKING_DIR=" + dir, "BROKER_LOG_FILE=quiet.log", "AGENT_RUNTIME_BIN=sh",
			"ADDITIONAL_PARAMS=noisy.sh", "STARTUP_FILE=startup.pf", "AGENT_PORTS_START=" + (agentPorts + 21),
			"AGENT_PORTS_END=" + (agentPorts + 30), "INITIAL_AGENTS=1", "MIN_FREE_AGENTS=1", "MAX_AGENTS=1",
			"[SVC]", "TYPE=SIMPLE-SERVICE", "WORKING_DIR=" + dir, "BROKER_LOG_FILE=svc.log", "CMD=" + java,
			"ARGS=" + agent + "|-pf|startup.pf|-icfparam|sport=" + servicePort + ",logfile=svc-agent.log", ""));
		// The broker's log was last written on an earlier day, as after a restart the next day.
		Files.writeString(dir.resolve("broker.log"), "earlier run\n");
		dir.resolve("broker.log").toFile().setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2));
		// The child gets this JVM's classpath so it can load BrokerMain, and its output goes to a
		// file, so nothing has to drain a pipe.
		broker = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), BrokerMain.class.getName(), settings.toString())
			.redirectErrorStream(true).redirectOutput(dir.resolve("broker.out").toFile()).start();
		// Blocks until EX's first agent has registered, so test 1 finds a free agent.
		waitFor(() -> log("broker.log").contains("New agent registered"));
	}

	@AfterAll
	static void stopBroker()
	{
		// Agents are found through their parent link, so they are killed before the broker itself.
		broker.descendants().forEach(ProcessHandle::destroyForcibly);
		broker.destroyForcibly();
	}

	@Test
	@Order(1)
	void clientIsHandedAnAgentThatSendsTheStartupCommands() throws Exception
	{
		String reply;
		try (Socket socket = new Socket("localhost", brokerPort))
		{
			// The broker answers with the agent's port followed by ';', for example "40123;", and
			// the next connection parses 40123 from it.
			socket.getOutputStream().write("scstart:xy".getBytes());
			reply = readUpTo(socket.getInputStream(), ';');
		}
		try (Socket client = new Socket("localhost", Integer.parseInt(reply.substring(0, reply.length() - 1))))
		{
			OutputStream out = client.getOutputStream();
			out.write("!,1,VERSION=1;|".getBytes());
			assertEquals(STARTUP, readUpTo(client.getInputStream(), '|'));
			// The agent's answer to this event is an empty message, just "|".
			out.write(">,10,WINDOW-CLOSE;|".getBytes());
			assertEquals("|", readUpTo(client.getInputStream(), '|'));
			out.write("~;|".getBytes());
		}
		// Agent logs are the files named agent_* in dir; this checks that the client's message
		// reached the agent.
		waitFor(() -> agentLogs().contains("client: >,10,WINDOW-CLOSE;"));
		waitFor(() -> log("broker.log").contains("HEART-BEAT OK"));
	}

	@Test
	@Order(2)
	void simpleServiceRunsItsCommand() throws Exception
	{
		// Connecting before the service agent listens would be refused.
		waitFor(() -> log("svc-agent.log").contains("listening on port " + servicePort));
		try (Socket client = new Socket("localhost", servicePort))
		{
			client.getOutputStream().write(";|".getBytes());
			assertEquals(STARTUP, readUpTo(client.getInputStream(), '|'));
		}
	}

	@Test
	@Order(2)
	void agentIsNotHeldUpByOutputBelowTheHighestLogLevel() throws Exception
	{
		// The agent registers only after the 200000 bytes that noisy.sh writes before exec have
		// been read.
		waitFor(() -> log("quiet.log").contains("New agent registered"));
	}

	@Test
	@Order(3)
	void consoleSavesASectionWithoutLosingKeys() throws Exception
	{
		// Vector because waitFor polls it while console callbacks add to it.
		Vector<String> received = new Vector<String>();
		RemoteConsole console = new RemoteConsole(new Socket("localhost", consolePort), new Parent()
			{ public void settingsReceived(String name) { received.add(name); } }, "admin", "secret");
		console.requestBrokerSettings("EX");
		waitFor(() -> received.contains("EX"));
		// Read after the EX callback; only MAX_AGENTS is changed before sending the section back.
		HashMap<String, String> section = Settings.getSectionMap("EX");
		section.put("MAX_AGENTS", "3");
		console.sendBrokerSettings("EX", section, false);
		waitFor(() -> Files.readString(settings).contains("MAX_AGENTS=3"));
		String saved = Files.readString(settings);
		// Keys of EX, of SVC and of the general section must all survive the save; the leading
		// "\n" anchors each key at a line start.
		for (String line : new String[] { "\nADDITIONAL_PARAMS=" + agent, "\nHEART_BEAT_INTERVAL=300\n", "\nARGS=" + agent, "\nTYPE=SIMPLE-SERVICE\n", "\nAUTH_FILE=" + dir })
			assertTrue(saved.contains(line), line);
	}

	@Test
	@Order(4)
	void consoleCommandsNeedTheAuthFilesPassword() throws Exception
	{
		// Polled because Active Agents must first drop back to 0 after test 1's client.
		waitFor(() -> cmd("secret", "query").contains("EX [RUNNING] Free Agents: 1 Active Agents: 0"));
		// With the wrong password EX must stay running, as the next line checks.
		cmd("wrong", "stop", "EX");
		assertTrue(cmd("secret", "query", "EX").contains("EX [RUNNING]"));
		cmd("secret", "stop", "EX");
		waitFor(() -> cmd("secret", "query", "EX").contains("EX [STOPPED]"));
		waitFor(() -> agents().count() == 0);
		cmd("secret", "start", "EX");
		waitFor(() -> cmd("secret", "query", "EX").contains("EX [RUNNING] Free Agents: 1"));
		// String.replace changes every matching line, not only the first.
		Files.writeString(settings, Files.readString(settings).replace("\nMIN_FREE_AGENTS=1\n", "\nMIN_FREE_AGENTS=2\n"));
		cmd("secret", "reload-settings");
		waitFor(() -> cmd("secret", "query", "EX").contains("Free Agents: 2"));
	}

	@Test
	@Order(5)
	void shutdownEndsBrokerAndAgents() throws Exception
	{
		List<ProcessHandle> agents = agents().collect(Collectors.toList());
		// Two because test 4 raised MIN_FREE_AGENTS to 2.
		assertEquals(2, agents.size());
		cmd("secret", "shutdown");
		assertTrue(broker.waitFor(20, TimeUnit.SECONDS));
		// Uses the handles taken before shutdown, since the broker's descendants are no longer
		// found once it has exited.
		waitFor(() -> agents.stream().noneMatch(ProcessHandle::isAlive));
	}

	private static int freePort() throws Exception
	{
		// Port 0 makes the system pick a free port; it is released when the socket closes on
		// return.
		try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
	}

	/**
	 * Runs BrokerMain -cmd against the console port and returns its standard output; reading all
	 * of it before waitFor keeps a full pipe from blocking the child.
	 */
	private static String cmd(String pass, String... command) throws Exception
	{
		List<String> args = new ArrayList<String>(List.of(java, "-cp", System.getProperty("java.class.path"),
			BrokerMain.class.getName(), "-cmd", "localhost", "" + consolePort, "admin", pass));
		args.addAll(List.of(command));
		Process p = new ProcessBuilder(args).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor();
		return out;
	}

	private static Stream<ProcessHandle> agents()
	{
		// broker EX's agents, not the service's stand-in
		return broker.descendants().filter(p -> p.info().commandLine().orElse("").contains(",brokerPort=" + brokerPort + ","));
	}

	private static String log(String name) throws Exception
	{
		File f = dir.resolve(name).toFile();
		return f.exists() ? Files.readString(f.toPath()) : "";
	}

	private static String agentLogs() throws Exception
	{
		StringBuilder all = new StringBuilder();
		try (Stream<Path> files = Files.list(dir))
		{
			// The cast turns the stream into an Iterable for the for-each loop; try-with-resources
			// closes the directory stream.
			for (Path p : (Iterable<Path>) files.filter(p -> p.getFileName().toString().startsWith("agent_"))::iterator)
				all.append(Files.readString(p));
		}
		return all.toString();
	}

	private static String readUpTo(InputStream in, char end) throws Exception
	{
		StringBuilder s = new StringBuilder();
		// The end test looks at the character read last, so the terminator is kept: "40123;" read
		// up to ';' returns "40123;". End of stream returns what was read.
		for (int c = 0; c != end && (c = in.read()) != -1; )
			s.append((char) c);
		return s.toString();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception
	{
		// Exceptions from the condition, such as a missing file or a refused connection, are
		// retried until 30 seconds pass and then rethrown; a false result fails as "timed out".
		long end = System.currentTimeMillis() + 30000;
		while (true)
		{
			try { if (condition.call()) return; }
			catch (Exception e) { if (System.currentTimeMillis() > end) throw e; }
			assertFalse(System.currentTimeMillis() > end, "timed out");
			Thread.sleep(100);
		}
	}

	/**
	 * Callbacks do nothing; test 3 overrides only settingsReceived.
	 */
	private static class Parent implements RemoteConsoleParent
	{
		public void newStatsReceived(Vector<de.evmevel.skin.broker.BrokerStats> stats) {}
		public void settingsReceived(String name) {}
		public void connectionRejected(String reason) {}
		public void disconnected() {}
	}
}
