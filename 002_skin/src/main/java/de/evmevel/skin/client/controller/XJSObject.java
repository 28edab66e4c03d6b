package de.evmevel.skin.client.controller;

/**
 * Holds the applet whose page the client talks to (netscape.javascript.JSObject.getWindow of
 * this applet, in a browser's Java plug-in).
 */
public class XJSObject {

    /**
     * Static, so one controller is held for all instances; the last one set wins.
     */
    private static AbstractController applet;

    public static void setApplet(AbstractController controller) {
        applet = controller;
    }
}
