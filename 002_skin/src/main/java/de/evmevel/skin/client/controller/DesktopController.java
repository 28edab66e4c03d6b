package de.evmevel.skin.client.controller;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;

/**
 * Uses java.awt.Desktop via reflection if it is available on this platform
 * and falls back to platform specific commands otherwise.
 */
public class DesktopController 
{
    /** Class 'java.awt.Desktop' if existing on this platform. */
    private static Class desktopClass;
    /** Instance of java.awt.Desktop if it could be obtained. */
    private static Object desktopObject = null;
    /** Class 'Desktop.Action' if existing on this platform. */
    private static Class desktopActionClass = null;
    
    /**
     * Looks up java.awt.Desktop by reflection so the class still loads on runtimes that lack it;
     * any failure leaves desktopObject null and the platform command fallback is used.
     */
    static 
    {
        try 
        {
            desktopClass = Class.forName("java.awt.Desktop");
            
            Class[] declaredClases = DesktopController.desktopClass.getDeclaredClasses();
            
            for (int i = 0; i < declaredClases.length; i++) 
            {
                // The nested class name is matched by its "$Action" suffix because it has no
                // direct reference.
                if (declaredClases[i].getName().endsWith("$Action")) 
                {
                    desktopActionClass = declaredClases[i];
                    break;
                }
            }
            
            // if 'Desktop.Action' class was found the desktop instance shall be obtained
            if(desktopActionClass != null) 
            { 
                // getDesktop is invoked only when Action exists, since isFeatureSupported needs
                // both classes.
                Method getDesktop = desktopClass.getDeclaredMethod("getDesktop");
                desktopObject = getDesktop.invoke(null);
            }
            
        } 
        catch (Exception exc) 
        {
            // unknown desktop; use own implementation
        }
    }
    
    /**
     *  try to invoke java.awt.Desktop.methodName(parameterTypes);	
     */
    private static boolean invokeDesktopMethod(String methodName, Class[] parameterTypes, Object[] parameters)
    {
        try 
        {
            // Any reflection or invocation failure, including an exception thrown by the desktop
            // call, is reported as false.
            DesktopController.desktopClass.getDeclaredMethod(methodName, parameterTypes)
                            .invoke(desktopObject, parameters);
                
            return true;
        } 
        catch (Exception exc) 
        {
			// i.e. invocation error
        }
        
        return false;
    }
    
    private static boolean isFeatureSupported(String feature)
    {
        try 
        {
            // Desktop.Action.feature
            Field actionFeature = desktopActionClass.getDeclaredField(feature.toUpperCase(Locale.ROOT));
            // Desktop.isSupported(Desktop.Action.feature)
            Method isFeatureSupported = desktopClass.getDeclaredMethod("isSupported", actionFeature.getDeclaringClass());
            return (Boolean)isFeatureSupported.invoke(desktopObject, actionFeature.get(null));
        } 
        catch (Exception exc) 
        {
			// invocation error
        }
        
        return false;
    }
    
    private static boolean isDesktopSupported() {
        return (DesktopController.desktopObject != null ? true : false);
    }
    
    private static boolean invokeFileMethod(File objFile, String feature) {
        // The order matters: isFeatureSupported must not run when desktopObject is null.
        if (( isDesktopSupported() ) && ( isFeatureSupported(feature) ))
            return invokeDesktopMethod(feature, new Class[] { File.class }, new Object[] { objFile });
        else
            return false;
    }

    /**
     * Try to open the given file via the default application.
     * If Desktop is not existing or Desktop.open(passedFile) does not work,
     * create the corresponding url object and then try to open it by platform oriented operations.
     * @param fileToOpen
     * @return <b>true</b> if execution was ok.
     */
    public static boolean openFile(File fileToOpen) 
    {
        // 1. Directly via 'Desktop.open(passedFile)'
        boolean success = DesktopController.invokeFileMethod(fileToOpen, "open");
        
        
        // 2. If not => try via platform command
        if (!success) 
        {
            // convert file to url and then try to open it
        	URL fileUrl = fileToUrl(fileToOpen);
            success = openURL(fileUrl.toString());
        }
       
        return success;
    }
    
    /**
     * Try to open the given file for editing via the default editor.
     * @return <b>true</b> if execution was ok.
     */
    public static boolean editFile(File objFile) {
        return DesktopController.invokeFileMethod(objFile, "edit");
    }
    
    /**
     * Try to print the given file via the desktop print operation.
     * @return <b>true</b> if execution was ok.
     */
    public static boolean printFile(File objFile) {
        return DesktopController.invokeFileMethod(objFile, "print");
    }
    
    /**
     * Try to open the default browser with the given URL.
     * @return <b>true</b> if execution was ok.
     */
    public static boolean browseURL(String strUrl) {
        java.net.URI uri = null;
        
        // create object from String
        try 
        {
            uri = new java.net.URI(strUrl);
        } 
        catch (Exception exc) 
        {
            // error while bulding URI
        }

        // A string that is not a valid URI skips Desktop and goes to the platform command
        // unchanged.
        if((uri != null)                    		// 1. correct string URL
                && (DesktopController.isDesktopSupported() )	// 2. Desktop available
                && (DesktopController.isFeatureSupported("browse"))) // 3. browsing is supported
        {
            return invokeDesktopMethod("browse", new Class[] { java.net.URI.class }, new Object[] { uri });
        }
        else // use platform command to open
        {
            return openURL(strUrl);
        }
    }
    
    /**
     * Given a File, return a "file" URL built from its absolute path
     * with '/' as separator.
     */
    private static URL fileToUrl(File file) {
        String path = file.getAbsolutePath();
        
        // separatorChar not in unix format
        if (File.separatorChar != '/') {
            // e.g. C:\dir\a.txt becomes /C:/dir/a.txt, which gives file:/C:/dir/a.txt.
            path = path.replace(File.separatorChar, '/');
        }
        
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        
        // Directories get a trailing slash so the URL resolves as a folder.
        if (!path.endsWith("/") && file.isDirectory()) {
            path = path + "/";
        }
        
        URL fileUrl= null;
        try {
            // url object with protocol "file" and empty host
            fileUrl = new URL("file", "", path);
        } catch (Exception exc) {
            // error while building URL file protocol
        }
        return fileUrl;
    }
    
    /**
     * Try to open the given URL with the platform's open command.
     * On unknown platforms the URL itself is executed as command.
     */
    private static boolean openURL(String fileUrl) {
        // Platforms are matched by os.name prefix after upper-casing.
        String strOsName = System.getProperty("os.name").toUpperCase(Locale.ROOT);
        String strCmd = null;
        
        if (strOsName.startsWith("WINDOWS")) { //$NON-NLS-1$
            strCmd = "rundll32 url.dll,FileProtocolHandler "; //$NON-NLS-1$
        } else if (strOsName.startsWith("LINUX")) { //$NON-NLS-1$
            strCmd = "xdg-open "; //$NON-NLS-1$
        } else if (strOsName.startsWith("MAC")){ //$NON-NLS-1$
            strCmd = "open "; //$NON-NLS-1$
        } else {
            // With an empty prefix, the URL string itself is executed as the command.
            strCmd = ""; //$NON-NLS-1$
        }
        
        try {
            // Add arg1 to command.
            String strTrimmedCmd = strCmd.trim();
            String[] cmdParts = strTrimmedCmd.length() == 0 ? new String[0] : strTrimmedCmd.split(" ");
            String[] strExecution = Arrays.copyOf(cmdParts, cmdParts.length + 1);
            strExecution[cmdParts.length] = fileUrl;
            
            // Execute command.
            Runtime.getRuntime().exec(strExecution);
            
        } catch (IOException exc) {
            return false;
        }
        // True only means the process was started, not that the document opened.
        return true;
    }
}
