/*
 * A plain stand-in for the 4GL engine ("agent") that the broker starts; the engine itself can't
 * be had. It is a single-file Java program, started by the broker with AGENT_RUNTIME_BIN=java and
 * ADDITIONAL_PARAMS=<path>/stubs/Agent.java as
 *   java Agent.java -pf STARTUP_FILE -icfparam "agentID=..,eport=..,sport=..,mode=broker,brokerPort=..,logfile=..,loglevel=.."
 * It registers with the broker on brokerPort (AGENT_INITIALIZER, taken from the icfparam
 * agentInitializer, default scagent), answers the broker's heartbeats and takes one client on a
 * free port in [sport,eport]; without brokerPort it just listens on sport. To the client it sends
 * the commands written in the startup file as one batch ended by '|' (line breaks are dropped),
 * logs every later client message to its log file and answers each with '|'. It ends when the
 * client quits or disconnects, or when the broker sends 'X' or goes away.
 */
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Agent
{
	private static PrintWriter log;
	private static String agentID;

	public static void main(String[] args) throws Exception
	{
		String startupFile = null;
		Map<String, String> icf = new HashMap<String, String>();
		for (int i = 0; i + 1 < args.length; i++)
		{
			if (args[i].equals("-pf"))
				startupFile = args[++i];
			else if (args[i].equals("-icfparam"))
			{
				// the broker passes the list in quotes
				for (String pair : args[++i].replace("\"", "").split(","))
				{
					int eq = pair.indexOf('=');
					if (eq > 0)
						icf.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
				}
			}
		}
		agentID = icf.getOrDefault("agentID", "-");
		String logFile = icf.get("logfile");
		log = new PrintWriter(logFile != null ? new FileWriter(logFile, true) : new OutputStreamWriter(System.err), true);

		int sport = Integer.parseInt(icf.getOrDefault("sport", "0"));
		int eport = Integer.parseInt(icf.getOrDefault("eport", "" + sport));
		String brokerPort = icf.get("brokerPort");
		ServerSocket server = null;
		if (brokerPort == null)
			server = new ServerSocket(sport);
		else
		{
			for (int port = sport; server == null && port <= eport; port++)
			{
				try { server = new ServerSocket(port); }
				catch (IOException e) { /* port taken, try the next one */ }
			}
			if (server == null)
			{
				log("no free port in " + sport + "-" + eport);
				System.exit(1);
			}
			Socket broker = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(brokerPort));
			String registration = icf.getOrDefault("agentInitializer", "scagent") + ":" + agentID + "@" + server.getLocalPort() + ";";
			broker.getOutputStream().write(registration.getBytes(StandardCharsets.US_ASCII));
			log("registered with broker: " + registration);
			Thread heartBeat = new Thread(() -> answerBroker(broker));
			heartBeat.setDaemon(true);
			heartBeat.start();
		}
		log("listening on port " + server.getLocalPort());

		Socket client = server.accept();
		server.close();
		log("client connected: " + client);
		Reader in = new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8);
		OutputStream out = client.getOutputStream();

		String message = readMessage(in);
		if (message != null)
		{
			log("client start-up result: " + message);
			String batch = startupFile == null ? "" : String.join("", Files.readAllLines(Paths.get(startupFile), StandardCharsets.UTF_8)).trim();
			if (!batch.endsWith("|"))
				batch += "|";
			out.write(batch.getBytes(StandardCharsets.UTF_8));
			out.flush();
			log("sent startup commands: " + batch);
			while ((message = readMessage(in)) != null && !message.startsWith("~"))
			{
				log("client: " + message);
				out.write('|');
				out.flush();
			}
		}
		log(message == null ? "client disconnected" : "client quit");
		System.exit(0);
	}

	/**
	 * Answers each heartbeat 'B' of the broker with one byte; ends the agent on 'X' or when the
	 * broker closes the connection.
	 */
	private static void answerBroker(Socket broker)
	{
		try
		{
			InputStream in = broker.getInputStream();
			OutputStream out = broker.getOutputStream();
			for (int request; (request = in.read()) != -1 && request != 'X'; )
			{
				out.write(request);
				out.flush();
			}
		}
		catch (IOException e) { /* the broker has gone */ }
		log("stopped by the broker");
		System.exit(0);
	}

	/**
	 * Reads one client message: everything up to a '|' that starts a command (first character or
	 * after an unescaped ';'). Returns null at the end of the stream.
	 */
	private static String readMessage(Reader in) throws IOException
	{
		StringBuilder message = new StringBuilder();
		boolean escaped = false, commandStart = true;
		for (int c; (c = in.read()) != -1; )
		{
			if (!escaped && commandStart && c == '|')
				return message.toString();
			message.append((char) c);
			commandStart = !escaped && c == ';';
			escaped = !escaped && c == '\\';
		}
		return null;
	}

	private static synchronized void log(String text)
	{
		log.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " [agent " + agentID + "] " + text);
	}
}
