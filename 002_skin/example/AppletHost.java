/*
 * Applet host example: a stand-in for a browser's Java plug-in, which is not available here.
 * It does the plug-in's part for the client applet de.evmevel.skin.PApplet: an AppletStub gives
 * the applet its parameters and code base, then init() and start() run with the applet in a frame.
 *
 * Run (single-file program, the client jar on the class path):
 *   java -cp 002_skin/target/002_skin-1.0-SNAPSHOT.jar 002_skin/example/AppletHost.java host=localhost port=5200
 *   java -cp ... AppletHost.java host=localhost port=5100 broker=true
 *   java -cp ... AppletHost.java servlet=/skin/sc.p codebase=http://localhost:8080/skin/
 * Parameters are name=value pairs (host, port, broker, servlet, splash, build, logLevel, param);
 * "codebase" sets the code base and document base (default: the current directory).
 */
import de.evmevel.skin.PApplet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Desktop;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

@SuppressWarnings("removal") // java.applet is what the client applet is written against
public class AppletHost implements AppletStub, AppletContext {

    private final Map<String, String> params = new HashMap<>();
    private final Map<String, InputStream> streams = new HashMap<>();
    private URL codeBase;
    private Applet applet;

    public static void main(String[] args) throws Exception {
        AppletHost host = new AppletHost();
        for (String arg : args) {
            int i = arg.indexOf('=');
            // Splits at the first '=', so a value may itself contain '='. An argument without '='
            // makes indexOf return -1 and substring throw.
            host.params.put(arg.substring(0, i), arg.substring(i + 1));
        }
        // Removed so that codebase is not also handed to the applet as a parameter.
        String base = host.params.remove("codebase");
        host.codeBase = (base != null) ? new URL(base) : new File(".").getAbsoluteFile().toURI().toURL();

        PApplet applet = new PApplet();
        host.applet = applet;
        // The stub has to be set before init(), which reads the parameters through it.
        applet.setStub(host);
        // The frame is built on the event thread and waited for, so the applet is visible before
        // init() runs on the main thread.
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame("Skin-Client (applet)");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.getContentPane().add(applet);
            frame.setSize(800, 600);
            frame.setVisible(true);
        });
        applet.init();
        applet.start();
    }

    // AppletStub
    public boolean isActive() { return true; }
    /**
     * Document base and code base are always the same URL.
     */
    public URL getDocumentBase() { return codeBase; }
    public URL getCodeBase() { return codeBase; }
    public String getParameter(String name) { return params.get(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { applet.setSize(width, height); }

    // AppletContext: the browser window around the applet
    public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    /**
     * There is only one applet, returned for any name.
     */
    public Applet getApplet(String name) { return applet; }
    public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singleton(applet)); }
    public void showDocument(URL url) { showDocument(url, "_self"); }

    public void showDocument(URL url, String target) {
        try {
            // The target is not passed to the browser. Without a desktop browser the URL is only
            // printed.
            Desktop.getDesktop().browse(url.toURI());
        } catch (Exception e) {
            System.out.println("Document: " + url + " (" + target + ")");
        }
    }

    public void showStatus(String status) { System.out.println("Status: " + status); }
    public void setStream(String key, InputStream stream) { streams.put(key, stream); }
    public InputStream getStream(String key) { return streams.get(key); }
    public Iterator<String> getStreamKeys() { return streams.keySet().iterator(); }
}
