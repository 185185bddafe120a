/*
 * Accepts every directory and any file whose absolute path ends with the suffix, so folders stay
 * navigable while other files are hidden. A null file is rejected, and the match is
 * case-sensitive.
 */
package com.dorrezo.hermes.ui.filepicker;

import java.io.File;
import java.io.FileFilter;

class ExtensionFileFilter implements FileFilter {
	final FileLister owner;
	private String suffix;

	public ExtensionFileFilter(FileLister owner, String suffix) {
		this.owner = owner;
		this.suffix = suffix;
	}

	public boolean accept(File file) {
		if (file != null) {
			if (file.isDirectory()) {
				return true;
			} else {
				return file.getAbsolutePath().endsWith(suffix);
			}
		} else {
			return false;
		}
	}
}
