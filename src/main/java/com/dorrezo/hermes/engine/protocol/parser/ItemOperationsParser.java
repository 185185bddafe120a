package com.dorrezo.hermes.engine.protocol.parser;

import android.content.Context;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.viewer.util.AttachmentFileLocator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.codec.binary.Base64;

/**
 * Reads the reply to an ItemOperations Fetch and saves the fetched data to the local file of the
 * given tag: the message's Body Data as it comes, or ItemOperations Data (base64) decoded. The
 * status is the first one other than success, at the ItemOperations or Fetch level.
 */
public class ItemOperationsParser extends StreamParser {

	private final Context context;
	private final String fileTag;

	private int status = 0;
	private String path = null;
	private OutputStream out = null;

	public ItemOperationsParser(Context context, String fileReference, InputStream in) {
		super(in);
		this.context = context;
		this.fileTag = fileReference;
	}

	@Override
	protected void text(String namespace, String name, String text) throws IOException {
		boolean itemOperations = Namespace.ITEM_OPERATIONS.uri.equals(namespace);
		if (itemOperations && "Status".equals(name)) {
			if (status == 0 || status == 1) {
				status = toInt(text);
			}
		} else if (itemOperations && "Data".equals(name)) {
			open().write(Base64.decodeBase64(text));
		} else if (Namespace.AIR_SYNC_BASE.uri.equals(namespace) && "Data".equals(name) && "Body".equals(parent())) {
			open().write(text.getBytes("UTF-8"));
		}
	}

	private OutputStream open() throws IOException {
		if (out == null) {
			File file = AttachmentFileLocator.locate(context, fileTag);
			out = new FileOutputStream(file);
			path = file.getAbsolutePath();
		}
		return out;
	}

	@Override
	protected void finish() throws IOException {
		if (out != null) {
			out.close();
			out = null;
		}
	}

	/**
	 * Path of the file holding the fetched data, or null when the reply carried none.
	 */
	public String getFileReference() {
		return path;
	}

	public int getStatus() {
		return status;
	}
}
