package de.evmevel.skin.components.extra;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for a list of extensions, e.g. "xml,xsd" (a leading "*." or "." is
 * allowed); an empty list accepts every file. Directories pass so that the user can move through
 * them, and with "directories only" nothing else passes.
 */
public class XFileFilter extends FileFilter {

	private String description;
	private String[] extensions;
	private boolean acceptNoneExistingFile = true;
	private boolean acceptDirectoriesOnly;

	public XFileFilter(String description, String extensions) {
		this.description = description;
		// Splits at commas or whitespace and strips a leading "*." or ".". "*.XML, .xsd txt" gives
		// xml, xsd and txt.
		this.extensions = extensions.trim().length() == 0 ? new String[0] : extensions.split("[,\\s]+");
		for (int i = 0; i < this.extensions.length; i++) {
			this.extensions[i] = this.extensions[i].replaceFirst("^\\*?\\.", "").toLowerCase(Locale.ROOT);
		}
	}

	public void setAcceptNoneExistingFile(boolean accept) {
		acceptNoneExistingFile = accept;
	}

	public void setAcceptDirectoriesOnly(boolean directoriesOnly) {
		acceptDirectoriesOnly = directoriesOnly;
	}

	public boolean accept(File f) {
		// Checked before the directory test, so a missing directory is rejected as well.
		if (!acceptNoneExistingFile && !f.exists()) {
			return false;
		}
		if (f.isDirectory()) {
			return true;
		}
		if (acceptDirectoriesOnly) {
			return false;
		}
		if (extensions.length == 0) {
			return true;
		}
		// Lower case in the root locale, so the match ignores case the same way in every locale.
		String name = f.getName().toLowerCase(Locale.ROOT);
		for (String ext : extensions) {
			// An extension "*" accepts any file.
			if (ext.equals("*") || name.endsWith("." + ext)) {
				return true;
			}
		}
		return false;
	}

	public String getDescription() {
		return description;
	}
}
