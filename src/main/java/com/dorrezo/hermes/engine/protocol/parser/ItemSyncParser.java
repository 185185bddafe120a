package com.dorrezo.hermes.engine.protocol.parser;

import android.content.Context;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.viewer.util.AttachmentFileLocator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads the reply to a Sync with a Fetch command. The fetched message's MIME data (AirSyncBase
 * Body Data, or Email MIMEData) goes to the local file of the given tag, whose path getSyncKey()
 * returns. The status is the first one other than success, at the Sync, Collection or Fetch
 * level.
 */
public class ItemSyncParser extends StreamParser {

	private final Context context;
	private final String fileTag;

	private int status = 0;
	private String path = null;
	private OutputStream out = null;

	public ItemSyncParser(Context context, String collectionId, InputStream in) {
		super(in);
		this.context = context;
		this.fileTag = collectionId;
	}

	@Override
	protected void text(String namespace, String name, String text) throws IOException {
		if (Namespace.AIR_SYNC.uri.equals(namespace) && "Status".equals(name)) {
			if (status == 0 || status == 1) {
				status = toInt(text);
			}
		} else if ((Namespace.AIR_SYNC_BASE.uri.equals(namespace) && "Data".equals(name) && "Body".equals(parent()))
				|| (Namespace.EMAIL.uri.equals(namespace) && "MIMEData".equals(name))) {
			if (out == null) {
				File file = AttachmentFileLocator.locate(context, fileTag);
				out = new FileOutputStream(file);
				path = file.getAbsolutePath();
			}
			out.write(text.getBytes("UTF-8"));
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
	 * Path of the file holding the fetched message, or null when the reply carried none.
	 */
	public String getSyncKey() {
		return path;
	}

	public int getStatus() {
		return status;
	}
}
