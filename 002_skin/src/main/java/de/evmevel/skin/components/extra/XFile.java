package de.evmevel.skin.components.extra;

import java.io.File;

/**
 * A local file named by a path, as binary data is loaded from and saved to it.
 */
public class XFile {

	private File file;

	public XFile(String path) {
		this.file = new File(path);
	}

	public File GetFile() {
		return file;
	}

	public long getFileSize() {
		// 0 when the file does not exist.
		return file.length();
	}

	public String toString() {
		return file.getPath();
	}
}
