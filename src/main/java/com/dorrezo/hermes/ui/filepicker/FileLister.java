package com.dorrezo.hermes.ui.filepicker;

import java.io.File;

/**
 * Lists a directory: its sub directories and, when a suffix is given, only the files ending in
 * it. An unreadable directory gives an empty list.
 */
class FileLister {

	private final String suffix;

	FileLister(String suffix) {
		this.suffix = suffix;
	}

	File[] list(File dir) {
		File[] files = (suffix == null) ? dir.listFiles() : dir.listFiles(new ExtensionFileFilter(this, suffix));
		return files == null ? new File[0] : files;
	}
}
