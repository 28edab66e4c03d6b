package de.evmevel.skin.client.controller;

import de.evmevel.skin.client.comm.FileComm;
import de.evmevel.skin.client.comm.ICommunicationHandle;
import de.evmevel.skin.client.comm.LanComm;
import de.evmevel.skin.client.comm.WebComm;
import de.evmevel.skin.client.config.LookAndFeelInfo;
import de.evmevel.skin.client.controller.logging.ConsoleEventHandler;
import de.evmevel.skin.client.controller.logging.RuntimeHandler;
import de.evmevel.skin.client.controller.utils.Helper;
import de.evmevel.skin.components.extra.Binary;
import de.evmevel.skin.components.extra.XFile;
import de.evmevel.skin.interfaces.IWebBrowser;
import de.evmevel.skin.utils.SCOptionPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Controller for skins. This is the class that is used to start Skin-Client either
 * by a browser as java applet or as application in the operating system.
 * It performs parameter consistency checks, reads the config file
 * and establishes a communication to a skin engine.
 * <p>
 * Following parameters are supported by the applet version:
 * <table border=1>
 *  <tr><td><i>host</i></td><td>&nbsp;dns name or IP address of the host where to find the Skin-Engine</td></tr>
 *  <tr><td><i>port</i></td><td>&nbsp;port number</td></tr>
 *  <tr><td><i>broker</i></td><td>&nbsp;if set to true or yes, Skin-Engine will be called for every TCP connection</td></tr>
 *  <tr><td><i>splash</i></td><td>&nbsp;URL to a document that will be shown as soon as Skin-Client is started</td></tr>
 *  <tr><td><i>build</i></td><td>&nbsp;build number</td></tr>
 *  <tr><td><i>logLevel</i></td><td>&nbsp;log level (SEVERE, WARNING, INFO, CONFIG, FINE, FINER, FINEST)</td></tr>
 *  <tr><td><i>param</i></td><td>&nbsp;free parameter, available by {@link #getParam()}</td></tr>
 * </table>
 * <p>
 * If parameter 'host' is not set, then parameter 'servlet' must be set.
 * Following parameters are supported by the application version of Skin-Client<br>
 * ({dnsName | IpAddress} <i>port</i> | <i>servletUrl</i>) [&lt;-broker&gt;] [&lt;--cmdfile&lt;filePath&gt;&gt;]
 * [&lt;-workdir:directoryPath&gt;] [&lt;-splash&lt;splashURL&gt;&gt;] [&lt;-build&lt;version&gt;&gt;] [&lt;-logLevel:logLevel&gt;]
 * <p>
 * <table border=1>
 *  <tr><td><i>host</i></td><td>&nbsp;Name of the host that runs a Skin-Engine</td></tr>
 *  <tr><td><i>port</i></td><td>&nbsp;Port number of Skin-Engine. Not expected, if the first argument is a <i>servlet URL</i></td></tr>
 *  <tr><td><i>servletUrl</i></td><td>&nbsp;URL (http:// or https://) of the Skin-Engine servlet, if the communication will be established over a web server.</td></tr>
 *  <tr><td><i>--cmdfile&lt;filePath&gt;</i></td><td>&nbsp;If specified, commands will not be send to the Skin-Engine but to the specified file.</td></tr>
 *  <tr><td><i>-broker</i></td><td>&nbsp;If specified, Skin-Engine will be called for every TCP connection.</td></tr>
 *  <tr><td><i>-splash&lt;splashURL&gt;</i></td><td>&nbsp;URL to a document that will be shown as soon as Skin-Client is started.</td></tr>
 *  <tr><td><i>-build&lt;version&gt;</i></td><td>&nbsp;Build version.</td></tr>
 *  <tr><td><i>-logLevel:logLevel</i></td><td>&nbsp;as defined in <code>java.util.logging.Level</code>.</td></tr>
 *  <tr><td><i>-workdir:directoryPath</i></td><td>&nbsp;path to the configuration and working directory of Skin-Client.</td></tr>
 * </table>
 * @see ControllerModel
 */
abstract public class AbstractController extends JApplet {
	
	static ResourceBundle resources = ResourceBundle.getBundle("de.evmevel.skin.client.messages");

	// constants ---------------------------------------------------------------------------------------
    private static final String APPLET_NAME = "Skin-Client 2.2.0";
    private static final String COPYRIGHT =
        "(C) 2004-" + new SimpleDateFormat("yy").format(Version.DATE) + " Example Corp";
    private static final String INFO_URL = "http://vendor.example/info.html";
    
    private static final String APPLET_INFO =
        APPLET_NAME + " " + COPYRIGHT + "\nPlease visite " + INFO_URL;
    private static final String COMM_SERVLET = "/sc.p";

    
    // enums ----------- --------------------------------------------------------------------------------
    private interface ApplicationArguments {
        public static final String CMDFILE = "--cmdfile";
        public static final String LOG_LEVEL = "-logLevel:";
        public static final String WORK_DIR = "-workdir:";
        public static final String BUILD = "-build";
        public static final String SPLASH = "-splash";
        public static final String BROKER = "-broker";
    }

    /**
     * Applet parameter that can be defined in HTML by &lt;param&gt; tags.
     */
    private interface AppletParameters {
        public static final String HOST = "host";
        public static final String SPLASH = "splash";
        public static final String BUILD = "build";
        public static final String LOG_LEVEL = "logLevel";
        public static final String PARAM = "param";
        public static final String PORT = "port";
        public static final String BROKER = "broker";
        public static final String SERVLET = "servlet";
    }

    /**
     * Flags for {@link AbstractController#setLogging(int)} to control what will be logged.
     */
    public interface Log {
    	/** No additional log information */
        public static final int NONE = 0;
    	/** Response time is logged */
        public static final int RESPONSE_TIME = 1;
    	/** Execution time of commands is logged */
        public static final int EXECUTION_TIME = 2;
    	/** Commands are logged */
        public static final int COMMANDS = 4;
    	/** Messages are logged */
        public static final int MESSAGES = 8;
    	/** Number of waiting commands */
        public static final int WAITING_CMDS = 16;
    	/** Number of waiting events */
        public static final int WAITING_EVENTS = 32;
    	/** Object statistics */
        public static final int OBJECT_COUNT = 64;
        
    	/** All logging available */
        public static final int ALL =
            RESPONSE_TIME + EXECUTION_TIME + COMMANDS + MESSAGES + WAITING_CMDS + WAITING_EVENTS + OBJECT_COUNT;
    }

	// static variables -------------------------------------------------------------------------------
    private static boolean pluginMode = false;


    // members --------------------------------------------------------------------------------------
    protected ControllerModel cntrModel = new ControllerModel(this);

    private boolean doNotStart;
    private int logging;
    private boolean applet;
    private boolean logLevelFixed;
    /**
     * content of 'param' parameter
     */
    private String param;

    /**
     * extra console handler that is connected by {@link #addPropertyChangeListener(PropertyChangeListener)}
     */
    protected ConsoleEventHandler consoleOutputHandler;

    /**
     * map of skin identifiers to the web browser components they contain.
     */
    private HashMap<String, IWebBrowser> pWebBrowser = new HashMap<String, IWebBrowser>();
    

    // public methods -------------------------------------------------------------------------------

    /**
     * Gets the logging configuration.
     * @return Logging configuration.
     * @see Log
     */
    public int getLogging() {
		return logging;
	}

	/**
     * Sets the logging configuration and switches the corresponding loggers on or off.
     * @param logging flags as defined in {@link Log}
	 * @see Log
     */
	public void setLogging(int logging) {
		// The new flags are stored before the loggers are updated, because setLogLevel(Logger,
		// int) reads the field.
		this.logging = logging;

		setLogLevel(cntrModel.LOGGER_RESP_TIME, Log.RESPONSE_TIME);
		setLogLevel(cntrModel.LOGGER_EXEC_TIME, Log.EXECUTION_TIME);
		setLogLevel(cntrModel.LOGGER_COMMANDS, Log.COMMANDS);
		setLogLevel(cntrModel.LOGGER_MESSAGES, Log.MESSAGES);
		setLogLevel(cntrModel.LOGGER_WAIT_CMDS, Log.WAITING_CMDS);
		setLogLevel(cntrModel.LOGGER_WAIT_EVTS, Log.WAITING_EVENTS);
		setLogLevel(cntrModel.LOGGER_OBJECTS, Log.OBJECT_COUNT);
	}

    
	/**
     * Sets a single logger on or off depending on the logging flags.
     * @param	log				Logger
     * @param	flag			Logging flag as defined in Log class
     * @see Log
     */
	private void setLogLevel(Logger log, int flag) {
		// A flag is on only when all of its bits are set in logging. For example, logging = 5
		// enables response time (1) and commands (4). Log.ALL is 127.
		boolean on = (logging & flag) == flag;
		Level level = null;
		String status = null;
		if (on) {
			level = Level.INFO;
			status = "on";					
		} else {
			level = Level.OFF;
			status = "off";					
		}
		log.setLevel(level);
		
		// The change is reported through the engine logger, so it is visible even when the
		// switched logger itself is now off.
		String label = cntrModel.getLoggerLabel(log.getName() );
		cntrModel.LOGGER_ENGINE.info(label + " = " + status);		
	}

	/**
	 * @return Returns the runtime info.
	 */
	public RuntimeHandler getRuntimeInfo() {
		return cntrModel.getRuntimeInfo();
	}

	public void setEvaluationMode() {
	}

	public static String getVersionString() {
        return "2.2.0" + new SimpleDateFormat(" - dd MMM yy",
                Locale.ENGLISH).format(Version.DATE);
	}
	
	// applet only -------------------------------------------------------------------------------------------
	
	/* (non-Javadoc)
     * @see java.applet.Applet#init()
     */
    public void init() {
        applet = true;
        
        XJSObject.setApplet(this);

        cntrModel.LOGGER_ENGINE.info(
                "Hello! Init java applet...");

        String host = getParameter(AppletParameters.HOST);
        String splashUrl = getParameter(AppletParameters.SPLASH);
        String logLevel = getParameter(AppletParameters.LOG_LEVEL);
        String version = getParameter(AppletParameters.BUILD);
        param = getParameter(AppletParameters.PARAM);
        
        // loads the HTML parser's default DTD early
        new ParserDelegator();

        Level level = (logLevel == null) ? null : Level.parse(logLevel);

        if (host != null) {
            int port = -1;

            try {
                // A missing port parameter gives parseInt(null), which throws
                // NumberFormatException as well, so it leads to the same error.
                port = Integer.parseInt(getParameter(AppletParameters.PORT));
            } catch (NumberFormatException e) {
                showError(resources.getString("startup.incorrectPort"),
                        getAboutText());
                // start() checks this flag, so an applet with bad parameters shows only the error
                // and never starts the controller.
                doNotStart = true;

                return;
            }

            boolean broker = toBoolean(getParameter(
                        AppletParameters.BROKER));

            initApplet(host, port, broker, splashUrl, level, version);
        } else {
            String servletName = getParameter(AppletParameters.SERVLET);

            // Either 'host' with 'port', or 'servlet', is required.
            if (servletName == null) {
                showError(resources.getString("startup.incorrectParameters"),
                        getAboutText());
                doNotStart = true;

                return;
            }

            initApplet(servletName, splashUrl, level, version);
        }
    }

	
    /**
     * @return Returns the applet.
     */
    public boolean isApplet() {
        return applet;
    }

	private static String getAboutText() {
        return MessageFormat.format(
        		resources.getString("about"), APPLET_NAME, COPYRIGHT, INFO_URL);
	}
	
    private void initApplet(String host, int port, boolean broker, String splashUrl,
            Level logLevel, String version) {
        ICommunicationHandle handle = new LanComm(host, port, broker);
        initController(handle, true, null, splashUrl, logLevel, version);
    }

    private void initApplet(String servletName, String splashUrl,
            Level logLevel, String version) {
        try {
            URL codeBase = this.getCodeBase();
            URL servlet = null;

            // A leading '/' keeps the protocol, host and port of the code base but replaces its
            // path. Any other name is resolved relative to the code base.
            if (servletName.startsWith("/")) {
                servlet = new URL(codeBase.getProtocol(), codeBase.getHost(),
                        codeBase.getPort(), servletName);
            } else {
                servlet = new URL(codeBase, servletName);
            }
            
            cntrModel.LOGGER_ENGINE.info("Servlet: " + servlet);

            ICommunicationHandle handle = new WebComm(cntrModel, codeBase, servlet);
            initController(handle, true, null, splashUrl, logLevel, version);
        } catch (MalformedURLException e) {
        	e.printStackTrace();
            cntrModel.LOGGER_ENGINE.log(Level.SEVERE, "ERROR", e);
        }
    }


	private void initController(ICommunicationHandle handle, boolean applet,
            File workingDir, String splashUrl, Level logLevel, String version) {
        // A level given at startup marks the level as fixed, so later calls to setLogLevel(Level)
        // no longer change it.
        if (logLevel != null) {
            logLevelFixed = true;

            cntrModel.LOGGER_ENGINE.setLevel(logLevel);
        }

        // The performance loggers start switched off. setLogging turns them on selectively later.
        resetLogger();

        // Only the applet passes itself to the model; an application passes null.
        AbstractController controller = applet ? this : null;

        if (workingDir == null) {
            workingDir = Helper.getWorkingDirectory();
        }
        
        cntrModel.LOGGER_ENGINE.info("Working dir: " + workingDir);
        cntrModel.init(controller, handle, workingDir, version, splashUrl);
        // The config must be loaded first, because installLafs reads the look-and-feel list from
        // the config model.
        cntrModel.loadConfig();
        installLafs();
    }

    /**
     * Adds the look-and-feels named in the config to Swing's installed list. Names already
     * installed are skipped. The existing entries keep their order, and new ones are appended in
     * config order.
     */
    private void installLafs() {
        UIManager.LookAndFeelInfo[] laf = UIManager.getInstalledLookAndFeels();
        Collection toInstall = cntrModel.cfgModel.getLafInfos();

        if (toInstall !=  null) {
            Vector addedLafs = new Vector();

            for (Iterator iter = toInstall.iterator(); iter.hasNext();) {
                LookAndFeelInfo info = (LookAndFeelInfo) iter.next();
                String name = info.getName();
                boolean contains = false;

                // Entries are compared by name only, so a configured entry whose name is already
                // installed is skipped even if its class differs.
                for (int i = 0; i < laf.length; i++) {
                    if (laf[i].getName().equals(name)) {
                        contains = true;
                        break;
                    }
                }

                if (!contains) {
                    addedLafs.add(new UIManager.LookAndFeelInfo(info.getName(),
                            info.getClazzName()));
                }
            }

            UIManager.LookAndFeelInfo[] addedArray = new UIManager.LookAndFeelInfo[laf.length +
                addedLafs.size()];
            System.arraycopy(laf, 0, addedArray, 0, laf.length);

            int index = laf.length;

            for (Iterator iter = addedLafs.iterator(); iter.hasNext();) {
                addedArray[index++] = (UIManager.LookAndFeelInfo) iter.next();
            }

            UIManager.setInstalledLookAndFeels(addedArray);
        }
    }
    

	/* (non-Javadoc)
     * @see java.applet.Applet#start()
     */
    public void start() {
        if (!doNotStart) {
            cntrModel.LOGGER_ENGINE.info(
                    "Hello! Starting Skin-Client as applet... Version: " +
                    getVersionString());
            removeContent();
            startController();
        }
    }

    /* (non-Javadoc)
     * @see java.applet.Applet#stop()
     */
    public void stop() {
    	cntrModel.LOGGER_ENGINE.info("Stop Applet");
    	firePropertyChange("stop", null, this);

        ExecutorThread executor = cntrModel.getExecutor();

        if (executor != null) {
            executor.stopController(null, true);
        }
    }

    // application only ---------------------------------------------------------------------------------
    
    /**
     * <p>Starts Skin-Client as application. Following arguments are supported</p>
     * <table border=1>
     * <tr><td><i>host</i></td><td>&nbsp;Name of the host that runs a Skin-Engine (e.g. a network name,
    	an IP address or a http protocol link)</td></tr>
     * <tr><td><i>port</i></td><td>&nbsp;Port number of Skin-Engine (applies only if <i>host</i>
    	does not contain a protocol part (http://, https://)</td></tr> 
     * <tr><td><i>--cmdfile&lt;filePath&gt;</i></td><td>&nbsp;If specified, commands will not be send
    	to the Skin-Engine but to the specified file.</td></tr>
     * <tr><td><i>-broker</i></td><td>&nbsp;If specified, Skin-Engine will be called for every TCP connection.</td></tr>
     * <tr><td><i>-splash&lt;splashURL&gt;</i></td><td>&nbsp;URL to a document that will be shown as soon as Skin-Client is started.</td></tr>
     * <tr><td><i>-build&lt;version&gt;</i></td><td>&nbsp;Build version.</td></tr>
     * <tr><td><i>-logLevel:logLevel</i></td><td>&nbsp;as defined in <code>java.util.logging.Level</code>.</td></tr>
     * <tr><td><i>-workdir:directoryPath</i></td><td>&nbsp;path to the configuration and working directory of Skin-Client.</td></tr>
     * </table>
     * If no or too many arguments are given, the URL is taken from the name of the launch4j executable.
     *@param args program arguments if Skin-Client is started as application: either <servletUrl> or <host> <port>,
     *        followed by optional parameters
     * 
     */
    public void startApplication(String[] args) {
        cntrModel.LOGGER_ENGINE.info(
                "Hello! Starting Skin-Client as application... Version: " +
                getVersionString());

        try {
            // Accepted counts are 1 to 7: host, port and the five optional switches. Any other
            // count, including none, falls back to deriving a servlet URL from the launch4j
            // executable name.
            if (args.length < 1 || args.length > 7) {
                String cmdArgs;
                
                try {
                	cmdArgs = new File(System.getProperty("launch4j.exefile")).getName();
                } catch (Exception e) {
                	cmdArgs = "";
                }
                
                // At least two characters besides ".exe" are needed. Otherwise cmdArgs stays
                // unchanged and the count check below ends the program.
                if (cmdArgs.length() > 5) {
                	// executable name: [<path>@]<server>.exe, '=' stands for ':' in server and '/' in path
                	String[] parts = cmdArgs.substring(0, cmdArgs.length() - 4).split("\\@");
                	String path = parts[0];
                	String server;
                	if (parts.length > 1) {
                		// The trailing slash separates the server from the path appended below.
                		// When there is no path, no slash is added.
                		server = parts[1] + "/";
                	} else {
                		server = path;
                		path = "";
                	}
                	// "https=" is replaced first, so its '=' becomes "://" and not a plain ':'.
                	server = server.replace("https=", "https://").replace("=", ":");
                	// A name without a scheme defaults to plain http, so the servlet branch below
                	// is always taken for a derived name.
                	if (!server.startsWith("http"))
                		server = "http://" + server;
                	cmdArgs = server + path.replace("=", "/");
                	
                	args = new String[] {cmdArgs};
                }
                
                // This is reached with the original arguments only when no usable executable name
                // was found.
                if (args.length < 1 || args.length > 7) {
                	showError(resources.getString("startup.incorrectNumOfParams"), getAboutText());
                	System.exit(1);
                }
            }

            // From here on args holds at least one element, because every shorter case has already
            // exited.
            String host = args[0];
            boolean isServlet = host.startsWith("http://") ||
                host.startsWith("https://");

            if ((!isServlet) && (args.length < 2)) {
                showError(resources.getString("startup.portExpected"), getAboutText());
                System.exit(1);
            }

            // Servlet URLs take no port, so options start at index 1 for them and at index 2
            // otherwise. A non-numeric port is caught below as NumberFormatException.
            int port = (isServlet) ? 0 : Integer.parseInt(args[1]);
            boolean broker = false;
            String cmdFile = null;
            String splashUrl = null;
            String version = null;
            File workingDir = null;
            Level logLevel = null;

            // Options are matched by prefix, so their values follow without a separator, e.g.
            // "-build123" or "--cmdfileout.txt". Only -broker must match exactly. A repeated
            // option overwrites the earlier value.
            for (int i = (isServlet) ? 1 : 2; i < args.length; i++) {
                if (args[i].startsWith(ApplicationArguments.CMDFILE)) {
                	cmdFile = args[i].substring(
                        ApplicationArguments.CMDFILE.length());
                } else if (args[i].startsWith(ApplicationArguments.SPLASH)) {
                	splashUrl = args[i].substring(
                            ApplicationArguments.SPLASH.length());
                } else if (args[i].startsWith(ApplicationArguments.BUILD)) {
                	version = args[i].substring(
                            ApplicationArguments.BUILD.length());
                } else if (args[i].startsWith(ApplicationArguments.LOG_LEVEL)) {
                	logLevel = Level.parse(
                            args[i].substring(ApplicationArguments.LOG_LEVEL.length()));
                } else if (args[i].startsWith(ApplicationArguments.WORK_DIR)) {
                    workingDir = new File(
                            args[i].substring(ApplicationArguments.WORK_DIR.length()));
                } else if (args[i].equals(ApplicationArguments.BROKER)) {
                	broker = true;
                } else {
                	// Any argument that matches no option ends the program, so a misspelled switch
                	// is never silently ignored.
                	showError(resources.getString("startup.unknownParameter"), getAboutText());
                	System.exit(1);
                }
            }

            ICommunicationHandle handle = null;

            // A command file takes precedence over both the servlet and the TCP connection, even
            // when a host and port were given.
            if (cmdFile != null) {
                handle = new FileComm(cmdFile);
            } else if (isServlet) {
                URL codeBase = null;
                URL servlet = null;

                if (host.endsWith(COMM_SERVLET)) {
                    codeBase = new URL(host.substring(0,
                                host.length() - COMM_SERVLET.length()));
                    servlet = new URL(host);
                } else {
                    codeBase = new URL(host);
                    servlet = new URL(host + COMM_SERVLET);
                }
                
                cntrModel.LOGGER_ENGINE.info("Servlet: " + servlet);
                handle = new WebComm(cntrModel, codeBase, servlet);
            } else {
                handle = new LanComm(host, port, broker);
            }

            initController(handle, false, workingDir, splashUrl, logLevel, version);
            startController();
        } catch (NumberFormatException e) {
            showError(resources.getString("startup.incorrectPort"), getAboutText());
            System.exit(1);
        } catch (Exception e) {
            // Any other startup failure is shown with its full stack trace before the process
            // exits with status 1.
            new MessageConsole(cntrModel,
                    de.evmevel.skin.components.helper.Helper.stackTraceToString(e), true);

            System.exit(1);
        }
    }

    /**
     * Starts the execution thread for commands to be executed on the client.
     * If there is an execution thread already, no new execution thread
     * will be started.
     * @see #stopController()
     */
    public void startController() {
        // Without an executor the model allocates a new one. The executor is started before the
        // communicator. A second call while an executor exists does nothing.
        if (cntrModel.getExecutor() == null) {
            cntrModel.allocate();

            cntrModel.getExecutor().start();
            cntrModel.getCommunicator().start();
        }
    }

    /**
     * Stops an execution thread that was started previously by 
     * {@link #startController()}.
     * @see #startController()
     */
    public void stopController() {
    	// Listeners are told about the stop before the executor is stopped. stop() follows the
    	// same order.
    	firePropertyChange("stop", null, this);
        ExecutorThread executor = cntrModel.getExecutor();

        if (executor != null) {
            executor.stopController(null, true);
        }
    }

    /**
     * @return Returns the timeout.
     */
    public int getTimeout() {
        return cntrModel.getTimeout();
    }

    /**
     * Sets the timeout in milliseconds.
     * @param timeout Timeout in milliseconds.
     */
    public void setTimeout(int timeout) {
        cntrModel.setTimeout(timeout);
    }

    /* (non-Javadoc)
     * @see java.applet.Applet#getAppletInfo()
     */
    public String getAppletInfo() {
        return APPLET_INFO;
    }

    /**
     * Sets whether the licence has been checked.
     * @param checked True, if the licence has been checked.
     */
    public void setLicenceChecked(boolean checked) {
        cntrModel.getExecutor().setLicenceChecked(checked);
    }

    /**
     * Shows the document specified by given <tt>urlStr</tt> in given <tt>target</tt>.
     * <p>
     * In an applet, the document is shown by the applet context; a URL that cannot be
     * parsed is taken relative to the code base. In an application, the URL is opened
     * in the desktop browser.
     * @param urlStr Name of the document.
     * @param target Name of the target, e.g. <i>_top</i>. Defaults to <i>_blank</i>.
     * @throws MalformedURLException When URL is invalid.
     * @see java.applet.AppletContext#showDocument(URL, String)
     * @see #openBinary(Binary, String, String)
     */
    public void showDocument(String urlStr, String target)
        throws MalformedURLException {
        if (applet) {
            // A null, empty or blank target opens a new browser window.
            if ((target == null) || (target.trim().length() == 0)) {
                target = "_blank";
            }

            URL url = null;

            try {
                url = new URL(urlStr);
            } catch (MalformedURLException e) {//relative URL
                // A string that does not parse as a URL is appended to the code base text as is,
                // e.g. "help.html" becomes "<codebase>help.html".
                url = new URL(getCodeBase().toString() + urlStr);
            }
            
            getAppletContext().showDocument(url, target);
        } else {
        	DesktopController.browseURL(urlStr);
        }
    }

    /**
     * Opens the document defined by <i>binary</i> with the default application on client computer.
     * Skin-Client first saves the binary data into a local file. The name of the local file
     * consists of the prefix <i>tmp</i> plus the current time in nanoseconds
     * plus the given <i>suffix</i>. Following to that, the corresponding application will
     * be called. The file is deleted on exit.
     * see {@link #showDocument(String, String)} 
     * @param binary Binary data.
     * @param suffix Suffix, e.g. txt, html, pdf.
     * @param description Name and type of the binary data in a readable format, e.g. PDF data.
     * @throws IOException When accessing the local file fails.
     */
    public void openBinary(Binary binary, String suffix, String description)
			throws IOException {
    	String tmpDir = System.getProperty("iap.sc.tmpdir");
    	// The nanosecond time keeps names apart between calls, e.g. "<tmpdir>/tmp123456789.pdf"
    	// for suffix "pdf".
    	String path = tmpDir + File.separator + "tmp" + System.nanoTime() + "." + suffix;
    	File parent = new File(path).getCanonicalFile().getParentFile();
    	// The canonical parent must equal the canonical temp directory, so a suffix holding
    	// separators or ".." that would place the file elsewhere is rejected before anything is
    	// written.
    	if (parent == null || !parent.equals(new File(String.valueOf(tmpDir)).getCanonicalFile())) {
    		throw new IOException("Invalid file suffix: " + suffix);
    	}
    	XFile file = new XFile(path);
    	binary.saveToFile(file);

    	DesktopController.openFile(file.GetFile());
		// The file stays on disk while the opened application may still read it, and is removed
		// only when the JVM exits.
		file.GetFile().deleteOnExit();
    }

    /**
     * @return Returns the logLevel.
     */
    public Level getLogLevel() {
        return cntrModel.LOGGER_ENGINE.getLevel();
    }

    /**
     * @param level The logLevel to set. Ignored if the log level was fixed at startup.
     */
    public void setLogLevel(Level level) {
        // The new level is logged even when it was ignored because the level was fixed at startup.
        if (! logLevelFixed) {
            cntrModel.LOGGER_ENGINE.setLevel(level);
        }

        cntrModel.LOGGER_ENGINE.info("LOG-LEVEL: " + level);
    }

    /**
     * Adds a listener, so that it will be informed by new log messages.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // A single console handler is attached to the engine logger lazily, on the first listener,
        // and shared by all later listeners.
        if (consoleOutputHandler == null) {
            consoleOutputHandler = new ConsoleEventHandler(this);
            cntrModel.LOGGER_ENGINE.addHandler(consoleOutputHandler);
        }

        consoleOutputHandler.addPropertyChangeListener(listener);
        super.addPropertyChangeListener(listener);
    }

    /**
     * Adds a listener without registering it for log messages.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener, boolean legacyEvts) {
        super.addPropertyChangeListener(listener);
    }

	
    /**
     * Removes a listener that was previously added by {@link #addPropertyChangeListener(PropertyChangeListener)}.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        if (consoleOutputHandler != null) {
            consoleOutputHandler.removePropertyChangeListener(listener);

            // The handler is detached and dropped when its last listener goes, so the next add
            // creates and attaches a fresh one.
            if (consoleOutputHandler.getPropertyChangeListeners().length == 0) {
                cntrModel.LOGGER_ENGINE.removeHandler(consoleOutputHandler);
                consoleOutputHandler = null;
            }
        }

        super.removePropertyChangeListener(listener);
    }
	
	/**
	 * Posts a message to all propertyListeners.
	 * @param message Message to post
	 */
	public void postJSMessage(String message) {
		firePropertyChange("javascriptMessage", null, message);
	}

	/**
	 * Adds a reference to a known web browser component. This method allows a mapping between
	 * a browser component and a skin.
	 * @param skinID identifer of the skin
	 * @param browser reference to the browser component
	 */
	public void addKnownWebBrowser(String skinID, IWebBrowser browser) {
		pWebBrowser.put(skinID, browser);
	}
	
	/**
	 * posts a message into the browser object of a given skin
	 * @param skinId identifer of the skin.
	 * @param message message to post.
	 */
	public void webbrowser_postJSMessage(String skinId, String message) {
		// An unknown skin id is ignored. Registering the same id again replaces the earlier
		// browser.
		IWebBrowser browser = pWebBrowser.get(skinId);
		if (browser != null)
			browser.fireJSMessage(message);
	}
	
	/**
	 * Notifies the browser object of a given skin that its URL has been loaded.
	 * @param skinId identifer of the skin.
	 */
	public void webbrowser_urlLoaded(String skinId) {
		IWebBrowser browser = pWebBrowser.get(skinId);
		if (browser != null)
			browser.fireUrlLoaded();
	}

    /**
     * Resets the loggers: the 'de.evmevel.skin' logger is set to WARNING,
     * all performance loggers are set to OFF.
     */
    private void resetLogger() {
		Logger.getLogger("de.evmevel.skin").setLevel(Level.WARNING);

		cntrModel.LOGGER_RESP_TIME.setLevel(Level.OFF);
		cntrModel.LOGGER_EXEC_TIME.setLevel(Level.OFF);
		cntrModel.LOGGER_WAIT_CMDS.setLevel(Level.OFF);
		cntrModel.LOGGER_WAIT_EVTS.setLevel(Level.OFF);
		cntrModel.LOGGER_OBJECTS.setLevel(Level.OFF);
		cntrModel.LOGGER_MESSAGES.setLevel(Level.OFF);
		cntrModel.LOGGER_COMMANDS.setLevel(Level.OFF);
    }

    /**
     * Shows given error.
     * @param error Error message.
     */
    public void showError(String error) {
        showMessage(error, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Shows given info.
     * @param info Info message.
     */
    public void showInfo(String info) {
        showMessage(info, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Shows given message.
     * @param message Message text.
     * @param type One of <code>JOptionPane.ERROR_MESSAGE</code>,
     *  <code>JOptionPane.INFORMATION_MESSAGE</code>, etc.
     */
    public void showMessage(String message, int type) {
        AbstractController controller = cntrModel.getController();

        if (isApplet()) {
	        JLabel label = new HeadLabel(message, type);
	
	        // The old content is disabled and kept below the message label, so it stays visible
	        // under the error.
	        Container pane = getContentPane();
	        pane.setEnabled(false);
	
	        JPanel panel = new JPanel(new BorderLayout());
	        panel.add(label, BorderLayout.NORTH);
	        panel.add(pane, BorderLayout.CENTER);
	
	        setContentPane(panel);
	        setJMenuBar(null);
	        invalidate();
	        validate();
	        repaint();
        } else {
            // An application shows a modal dialog over the active window, or a frame or this
            // controller when no window is active.
            SCOptionPane.showMessageDialog(controller.getActiveWindow(),
                    message, "Skin-Client", type);
        }
    }

    /**
     * Show given error.
     * @param head Error head to be used as headline (always displayed).
     * @param body Error body to be used. If <code>message</code> has
     *        prefix <code>$URL$</code> then the content is loaded from
     *        a URL or a file. Otherwise, <code>message</code> is
     *        displayed as HTML text.
     */
    public void showError(String head, String body) {
        showMessage(head, body, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Show given message.
     * @param head Head text to be used as headline (always displayed).
     * @param body Body text to be used. If <code>bodyText</code> has
     *        prefix <code>$URL$</code> then the content is loaded from
     *        a URL or a file. Otherwise, <code>bodyText</code> is
     *        displayed as HTML text.
     * @param type One of <code>JOptionPane.ERROR_MESSAGE</code> or
     *        <code>JOptionPane.INFORMATION_MESSAGE</code>.
     */
    public void showMessage(String head, String body, int type) {
        // Without a body, this falls back to the single-line form of the message.
        if (body == null) {
            showMessage(head, type);

            return;
        }

        JPanel dialogPanel = new JPanel(new BorderLayout());

        if (head != null) {
            // The headline always uses the error icon, whatever the type is.
            JLabel headLabel = new HeadLabel(head, JOptionPane.ERROR_MESSAGE);
            dialogPanel.add(headLabel, java.awt.BorderLayout.NORTH);
        }

        JEditorPane editorPane = null;

        // "$URL$" is five characters, so substring(5) is the URL itself. A URL that cannot be
        // loaded falls back to showing the raw body text as HTML.
        if (body.startsWith("$URL$")) {
            try {
                editorPane = new BodyPane(new URL(body.substring(5)));
            } catch (Exception e) {
                // falls back to showing the body as text
            }
        }

        if (editorPane == null) {
            editorPane = new BodyPane(body);
        }

        JScrollPane editorScrollPane = new JScrollPane(editorPane);

        dialogPanel.add(editorScrollPane, java.awt.BorderLayout.CENTER);

        if (isApplet()) {
            setContentPane(dialogPanel);
            setJMenuBar(null);
            invalidate();
            validate();
            repaint();
        } else {
            int width = 500;
            int height = 400;

            Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager()
                                                .getActiveWindow();

            // The dialog is owned by the active dialog or frame, so it stays in front of that
            // window. Without either, it has no owner.
            final JDialog dlg = (window instanceof java.awt.Dialog)
                ? new JDialog((java.awt.Dialog) window, true)
                : ((window instanceof java.awt.Frame)
                ? new JDialog((java.awt.Frame) window, true)
                : new JDialog((java.awt.Frame) null, true));

            JButton okButton = new JButton("OK");
            okButton.addActionListener(new ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        dlg.dispose();
                    }
                });

            JPanel bottomPanel = new JPanel();
            bottomPanel.setLayout(new FlowLayout());
            bottomPanel.add(okButton);
            dialogPanel.add(bottomPanel, java.awt.BorderLayout.SOUTH);

            dlg.setTitle("Skin-Client");
            dlg.setSize(width, height);
            dlg.setContentPane(dialogPanel);
            dlg.setLocationRelativeTo(null);
            dlg.setVisible(true);
        }
    }

    /**
     * Saves image of given widget (AWT component) to given file.
     * @param comp Widget.
     * @param fileName File name as path for saving the image to.
     * @param format File format.
     * @return True if saving was successful.
     */
    public boolean saveWidgetImage(Component comp, String fileName, String format) {
        return WidgetCam.saveComponentImage(comp, new File(fileName), format);
    }

    /**
     * Prints image of given widget (AWT component).
     * @param comp Widget.
     * @param printerId Identifier of a printer.
     * @param pageFit True, if widget image will be scaled to size of page.
     * @return True if printing was successful.
     */
    public boolean printWidgetImage(Component comp, int printerId, boolean pageFit) {
        return WidgetCam.printComponentImage(comp, printerId, pageFit);
    }
    
    /**
     * Get the param parameter from the applet.
     */
    public String getParam() {
    	return param;
    }
    
    /**
     * Sets the param parameter from the applet.
     */
    public void setParam(String param) {
    	this.param = param; 
    }

    
    /**
     * @return The active window; if there is none, the first frame, or this
     * controller if there are no frames.
     */
    public Component getActiveWindow() {
        Window activeWindow = KeyboardFocusManager.getCurrentKeyboardFocusManager()
                                                  .getActiveWindow();

        // With no active window, the first frame is returned, and this controller only when no
        // frames exist at all.
        if (activeWindow == null) {
            Frame[] frames = Frame.getFrames();

            if ((frames != null) && (frames.length > 0)) {
                return frames[0];
            }
            
            return this;
        }

        return activeWindow;
    }

    /**
     * Removes the menu bar and all content. In an applet, the status bar is cleared as well.
     */
	public void removeContent() {
        setJMenuBar(null);
        getContentPane().removeAll();
        
        if (applet) {
            // A single space clears the browser's status line.
            getAppletContext().showStatus(" ");
        }
	}

	/**
	 * check if the needed addon is loaded
	 * @return true = success, false = addon is missing
	 */
	public boolean addonLoaded() {
		return cntrModel.addonLoaded();
	}

    
    // static methods -------------------------------------------------------------------------

	/**
     * @return Returns the pluginMode.
     */
    public static boolean isPluginMode() {
        return pluginMode;
    }

    /**
     * @param pluginMode The pluginMode to set.
     */
    public static void setPluginMode(boolean pluginMode) {
        AbstractController.pluginMode = pluginMode;
    }

    private static final boolean toBoolean(String string) {
        // Only "true" or "yes", in any case, count as true; null and any other value count as
        // false.
        return "true".equalsIgnoreCase(string) ||
            "yes".equalsIgnoreCase(string);
    }

    // inner types -----------------------------------------------------------------------------

	private class HeadLabel extends JLabel {
        public HeadLabel(String text, int type) {
            Icon icon = null;

            if (type == JOptionPane.ERROR_MESSAGE) {
                icon = UIManager.getDefaults().getIcon("OptionPane.errorIcon");
            } else if (type == JOptionPane.INFORMATION_MESSAGE) {
                icon = UIManager.getDefaults().getIcon(
                        "OptionPane.informationIcon");
            }

            // The regex matches a newline, so multi-line text becomes HTML line breaks inside the
            // label.
            setText("<html>" + text.replaceAll("\\\n", "<br>") + "</html>");
            setOpaque(true);
            setBackground(Color.white);
            setIconTextGap(20);
            setIcon(icon);
            setBorder(BorderFactory.createEmptyBorder(2, 8, 2, 8));
        }
    }
	
    private class BodyPane extends JEditorPane {
        public BodyPane(String bodyText) {
            super("text/html", bodyText);
            setOpaque(true);
            setBackground(Color.white);
            
            setEditable(false);
            addHyperlinkListener(new HyperlinkListener() {
                    public void hyperlinkUpdate(HyperlinkEvent evt) {
                        if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                            URL url = evt.getURL();

                            if (url != null) {
                                try {
                                    // Activated links go through showDocument, so in an applet
                                    // they open in a new browser window.
                                    showDocument(url.toString(), null);
                                } catch (MalformedURLException e) {
                                    // ignored
                                }
                            }
                        }
                    }
                });
        }

        public BodyPane(URL url) throws IOException {
            super(url);
            setEditable(false);
            addHyperlinkListener(new HyperlinkListener() {
                    public void hyperlinkUpdate(HyperlinkEvent evt) {
                        if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                            URL url = evt.getURL();

                            if (url != null) {
                                try {
                                    showDocument(url.toString(), null);
                                } catch (MalformedURLException e) {
                                    // ignored
                                }
                            }
                        }
                    }
                });
        }
    }
}
