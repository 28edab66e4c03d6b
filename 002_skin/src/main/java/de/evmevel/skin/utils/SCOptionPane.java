/*
 * Shows message, confirm, option, colour, save, load and directory dialogs. Each one goes either
 * to a helper class loaded by name or to the standard Swing dialogs. A static initializer looks up
 * the helper's methods once by reflection. Each public method then checks
 * AbstractController.isPluginMode(). In plugin mode it invokes the matching helper method, and if
 * that call throws, it prints the trace and falls through to Swing. Outside plugin mode, the file
 * dialogs build a JFileChooser, apply filters and title, and return the chosen path as a string,
 * or null when the user does not approve.
 */
package de.evmevel.skin.utils;

import de.evmevel.skin.client.controller.AbstractController;
import de.evmevel.skin.components.extra.XFileFilter;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.lang.reflect.Method;

import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Zentrale Klasse für PopUps (MessageBox, FileChooser, ...)
 * 
 */
public class SCOptionPane {
	
	/**
	 * These fields are filled once by the static block. A field left null makes its invoke throw
	 * NullPointerException, which each caller catches before showing the Swing dialog instead.
	 */
	private static Method pluginShowMessageDialog;
	private static Method pluginShowConfirmDialog;
	private static Method pluginShowOptionDialog;
	private static Method pluginShowColorDialog;
	private static Method pluginShowSaveFileDialog;
	private static Method pluginShowLoadFileDialog;
	private static Method pluginShowDirDialog;
	
	static {
		// The lookups run in order. If one method is not found, that field and every later one
		// stay null, while the earlier fields keep their resolved values.
		try {
			Class c = Class.forName("de.evmevel.t4p.helper.MessageHelper");
			pluginShowMessageDialog = c.getDeclaredMethod("showMessageDialog",
					String.class, String.class, Integer.TYPE);
			pluginShowConfirmDialog = c.getDeclaredMethod("showConfirmDialog",
					String.class, String.class, Integer.TYPE, Integer.TYPE);
			pluginShowOptionDialog = c.getDeclaredMethod("showOptionDialog",
					String.class, String.class, Integer.TYPE, String[].class);
			pluginShowColorDialog = c.getDeclaredMethod("showColorDialog",
					Color.class, String.class);
			pluginShowSaveFileDialog = c.getDeclaredMethod("showSaveFileDialog",
					String.class, File.class, String.class, String.class);
			pluginShowLoadFileDialog = c.getDeclaredMethod("showLoadFileDialog",
					String.class, File.class, String.class, String.class);
			pluginShowDirDialog = c.getDeclaredMethod("showDirDialog",
					String.class, File.class, String.class, String.class);
		} catch (Exception e) {
			// Plugin-Helper ist optional; ohne ihn werden die Swing-Dialoge verwendet
		}
	}

    /**
     * @param aParent
     * @param aMsg
     * @param aHeader
     * @param aMessageType
     */
    public static void showMessageDialog(Component aParent, String aMsg, String aHeader, int aMessageType) {
    	if (AbstractController.isPluginMode()) {
			try {
				// A null target means the helper method is called as a static method. The int
				// message type is boxed to match the Integer.TYPE parameter.
				pluginShowMessageDialog.invoke(null, aMsg, aHeader, aMessageType);
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	JOptionPane.showMessageDialog(aParent, aMsg, aHeader, aMessageType);
    }
    
    /**
     * @param parentComponent
     * @param message
     * @param title
     * @param optionType <li>JOptionPane.YES_NO_OPTION</li><li>JOptionPane.YES_NO_CANCEL_OPTION</li>
     * @param messageType <li>JOptionPane.ERROR_MESSAGE</li><li>JOptionPane.INFORMATION_MESSAGE</li><li>JOptionPane.WARNING_MESSAGE</li><li>JOptionPane.QUESTION_MESSAGE</li><li>JOptionPane.PLAIN_MESSAGE</li>
     * @return <li>JOptionPane.CANCEL_OPTION</li><li>JOptionPane.CLOSED_OPTION</li><li>JOptionPane.NO_OPTION</li><li>JOptionPane.OK_OPTION</li><li>JOptionPane.YES_OPTION</li>
     */
    public static int showConfirmDialog(Component parentComponent, String message, String title, int optionType, int messageType) {
    	if (AbstractController.isPluginMode()) {
			try {
				Object o = pluginShowConfirmDialog.invoke(null, message, title, optionType, messageType);
				// The helper's result is unboxed as an Integer. A result of any other type throws
				// ClassCastException inside the try, which leads to the Swing fallback.
				return ((Integer) o).intValue();
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
        return JOptionPane.showConfirmDialog(parentComponent, message, title, optionType, messageType);
    }
    
    /**
     * @param aParent
     * @param aText
     * @param title
     * @param aMessageType
     * @param buttons
     * @return
     */
    public static int showOptionDialog(Component aParent, String aText, String title, int aMessageType, String[] buttons) {
    	if (AbstractController.isPluginMode()) {
			try {
				Object o = pluginShowOptionDialog.invoke(null, aText, title, aMessageType, buttons);
				return ((Integer) o).intValue();
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
        // The Swing path always uses YES_NO_CANCEL_OPTION as the option type. The buttons array
        // replaces the default buttons and none is preselected. The result is the index of the
        // pressed button, or CLOSED_OPTION.
        return JOptionPane.showOptionDialog(aParent, aText, title, JOptionPane.YES_NO_CANCEL_OPTION, aMessageType, null, buttons, null);
    }
    
    /**
     * @param parent
     * @param selectedColor
     * @param title
     * @return
     */
    public static Color showColorDialog(Component parent, Color selectedColor, String title) {
    	if (AbstractController.isPluginMode()) {
			try {
				return (Color) pluginShowColorDialog.invoke(null, selectedColor, title);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
        // JColorChooser takes the title before the initial colour, the reverse of this method's
        // parameter order. It returns null if the dialog is cancelled.
        return JColorChooser.showDialog(parent, title, selectedColor);
    }

    /**
     * 
     * @param fileFilterDescr
     * @param fileFilterExts
     * @param chooser Muss aufgrund der Typisierung verwendet werden...
     */
    private static void setFileDialogFilter(JFileChooser chooser,
            String fileFilterDescr, String fileFilterExts) {
        // Einstellungen des Filters ...
        if (fileFilterDescr != null && fileFilterDescr.length() > 0) {
			// With at least one description, the catch-all filter is dropped, so only the listed
			// filters are offered.
			chooser.setAcceptAllFileFilterUsed(false);
			// Descriptions and extension groups are paired by position after splitting at
			// semicolons, so descriptions "A;B" pair with the first and second extension parts.
			// fileFilterExts must therefore be non-null and split into at least as many parts as
			// the descriptions.
			String[] fileFilterDescrs = fileFilterDescr.split("\\;");
			String[] fileFilterExtss = fileFilterExts.split("\\;");
			XFileFilter filter = null;
			for (int i = 0; i < fileFilterDescrs.length; i++) {
				XFileFilter f = new XFileFilter(fileFilterDescrs[i],
						fileFilterExtss[i]);
				f.setAcceptNoneExistingFile(false);
				chooser.addChoosableFileFilter(f);
				if (filter == null) {
					filter = f;
				}
			}
			// der erste Filter wird vorausgewählt
			chooser.setFileFilter(filter);
		}
    }

    /**
     * @param parent
     * @param title
     * @param defaultDir
     * @param fileFilterDescr
     * @param fileFilterExts
     * @return
     */
    public static String showSaveFileDialog(Component parent, String title, File defaultDir,
            String fileFilterDescr, String fileFilterExts) {
    	if (AbstractController.isPluginMode()) {
			try {
				return (String) pluginShowSaveFileDialog.invoke(null, title, defaultDir, fileFilterDescr, fileFilterExts);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
        // A null defaultDir makes JFileChooser open in the user's default directory.
        JFileChooser chooser = new JFileChooser(defaultDir);
        setFileDialogFilter(chooser, fileFilterDescr, fileFilterExts);
        // A null or empty title keeps the chooser's default dialog title.
        if (title != null && title.length() > 0) {
			chooser.setDialogTitle(title);
		}
        String ret = null;
        // Cancelling or closing the dialog leaves ret null, so callers must handle a null path.
        if (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
			ret = chooser.getSelectedFile().toString();
		}
        return ret;
    }
    
    /**
     * @param parent
     * @param title
     * @param defaultDir
     * @param fileFilterDescr
     * @param fileFilterExts
     * @return
     */
    public static String showLoadFileDialog(Component parent, String title, File defaultDir,
            String fileFilterDescr, String fileFilterExts) {
    	if (AbstractController.isPluginMode()) {
			try {
				return (String) pluginShowLoadFileDialog.invoke(null, title, defaultDir, fileFilterDescr, fileFilterExts);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
        JFileChooser chooser = new JFileChooser(defaultDir);
        setFileDialogFilter(chooser, fileFilterDescr, fileFilterExts);
        if (title != null && title.length() > 0) {
			chooser.setDialogTitle(title);
		}
        String ret = null;
        // The only difference from the save variant is the call to showOpenDialog instead of
        // showSaveDialog.
        if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
			ret = chooser.getSelectedFile().toString();
		}
        return ret;
    }
    
    /**
     * @param parent
     * @param title
     * @param defaultDir
     * @param fileFilterExts
     * @param approveButtonText
     * @return
     */
    public static String showDirDialog(Component parent, String title, File defaultDir,
            String fileFilterExts, String approveButtonText) {
    	if (AbstractController.isPluginMode()) {
			try {
				return (String) pluginShowDirDialog.invoke(null, title, defaultDir, fileFilterExts, approveButtonText);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
        JFileChooser chooser = new JFileChooser(defaultDir);
        // Only the single directory filter built below is offered, because the all-files choice is
        // removed.
        chooser.setAcceptAllFileFilterUsed(false);
        // A null extension string becomes empty before it reaches XFileFilter, and the filter
        // always gets an empty description.
        String _fileFilterExts = (fileFilterExts == null || fileFilterExts.length() == 0) 
                ? "" : fileFilterExts;
        XFileFilter f = new XFileFilter("", _fileFilterExts);
        f.setAcceptNoneExistingFile(false);
        f.setAcceptDirectoriesOnly(true);
        chooser.addChoosableFileFilter(f);
        // This mode and the filter's directories-only flag together restrict selection to
        // directories.
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (title != null && title.length() > 0) {
			chooser.setDialogTitle(title);
		}
        // Custom approve-button text is applied only when it is non-null and non-empty.
        if (approveButtonText != null && approveButtonText.length() > 0) {
			chooser.setApproveButtonText(approveButtonText);
		}
        String ret = null;
        if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
			ret = chooser.getSelectedFile().toString();
		}
        return ret;
    }
}
