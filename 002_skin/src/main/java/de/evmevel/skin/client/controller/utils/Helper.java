package de.evmevel.skin.client.controller.utils;

import de.evmevel.skin.client.controller.ControllerModel;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Helpers of the controller: working directory and resolving of file names to URLs.
 */
public class Helper {

    /**
     * @return The directory the client was started in.
     */
    public static File getWorkingDirectory() {
        return new File(System.getProperty("user.dir"));
    }

    /**
     * Resolves a name to a URL. A name with a protocol is taken as it is; otherwise it is a
     * file relative to the working directory (<code>inWorkingDir</code>, or no applet), or
     * relative to the applet's code base.
     * @param throwIOExc Whether an invalid name is reported as exception; else null is returned.
     */
    public static URL createURL(ControllerModel model, String name, boolean throwIOExc,
            boolean inWorkingDir) throws IOException {
        try {
            // A protocol needs at least two characters before ":/", so a drive path like
            // "C:/data/x.xml" (index 1) is still taken as a file name.
            if (name.indexOf(":/") > 1) {
                return new URL(name);
            }
            URL codeBase = (model == null) ? null : model.getWebappUrl();
            if (inWorkingDir || codeBase == null) {
                // The model's working directory wins over the directory the process was started
                // in.
                File dir = (model == null || model.getWorkingDirectory() == null)
                    ? getWorkingDirectory() : model.getWorkingDirectory();
                File file = new File(name);
                // An absolute name is used as it is and ignores the directory.
                return (file.isAbsolute() ? file : new File(dir, name)).toURI().toURL();
            }
            return new URL(codeBase, name);
        } catch (MalformedURLException e) {
            // Both a name with an unknown protocol and a file that cannot be turned into a URL end
            // up here.
            if (throwIOExc) {
                throw e;
            }
            return null;
        }
    }
}
