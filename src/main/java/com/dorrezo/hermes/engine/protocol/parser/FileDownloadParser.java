package com.dorrezo.hermes.engine.protocol.parser;

import com.dorrezo.hermes.engine.protocol.element.Namespace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.codec.binary.Base64;

/**
 * Reads the reply to an ItemOperations Fetch of a file (an attachment's FileReference or a
 * document's LinkId) and writes the decoded Data into a new file in the given folder. The Fetch
 * status is the status; when the whole request failed (ItemOperations status other than 1, e.g.
 * 140-144, provisioning needed), that status stands for the file size, as no file came.
 */
public class FileDownloadParser extends StreamParser {

	private final String folder;

	private int status = 0;
	private int globalStatus = 1;
	private String fileName = null;
	private String fileType = null;
	private int fileSize = 0;
	private OutputStream out = null;

	public FileDownloadParser(String fileName, InputStream in) {
		super(in);
		this.folder = fileName;
	}

	@Override
	protected void text(String namespace, String name, String text) throws IOException {
		if (Namespace.ITEM_OPERATIONS.uri.equals(namespace) && "Status".equals(name)) {
			if (depth() == 2) {
				globalStatus = toInt(text);
				if (status == 0) {
					status = globalStatus;
				}
			} else {
				status = toInt(text);
			}
		} else if ("ContentType".equals(name)) {
			fileType = text;
		} else if (Namespace.ITEM_OPERATIONS.uri.equals(namespace) && "Data".equals(name)) {
			if (out == null) {
				File dir = new File(folder);
				dir.mkdirs();
				File file = File.createTempFile("download", null, dir);
				out = new FileOutputStream(file);
				fileName = file.getAbsolutePath();
			}
			byte[] data = Base64.decodeBase64(text);
			out.write(data);
			fileSize += data.length;
		}
	}

	@Override
	protected void finish() throws IOException {
		if (out != null) {
			out.close();
			out = null;
		}
	}

	/**
	 * Path of the downloaded file, or null when the reply carried no data.
	 */
	public String getFileName() {
		return fileName;
	}

	public String getFileType() {
		return fileType;
	}

	public int getFileSize() {
		return globalStatus != 1 ? globalStatus : fileSize;
	}

	public int getStatus() {
		return status;
	}
}
