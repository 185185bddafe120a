package com.dorrezo.hermes.ui.filepicker;

import java.io.File;
import java.util.Comparator;

/**
 * Directories before files; then option 0 by name, 1 newest first, 2 smallest first.
 */
class FileComparator implements Comparator<File> {

	private final int option;

	FileComparator(int option) {
		this.option = option;
	}

	public int compare(File a, File b) {
		if (a.isDirectory() != b.isDirectory()) {
			return a.isDirectory() ? -1 : 1;
		}
		if (option == 1 && a.lastModified() != b.lastModified()) {
			return a.lastModified() > b.lastModified() ? -1 : 1;
		}
		if (option == 2 && a.length() != b.length()) {
			return a.length() < b.length() ? -1 : 1;
		}
		return a.getName().compareToIgnoreCase(b.getName());
	}
}
