package com.dorrezo.hermes.engine.protocol.parser;

import android.content.Context;

import com.dorrezo.hermes.engine.protocol.element.Namespace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads the reply to a Sync with a Fetch of one message in MIME form (SyncTask, for
 * MessageBodyFetcher). The MIME data (Email MIMEData, or AirSyncBase Body Data) goes to a new file
 * in the cache folder. The reply's facts come out under the names SyncResponse passes on:
 * getSyncKey() the file's path, getConflict() the Sync status, getClassType() the Fetch status,
 * getWindowSize() the MIME size, getStatus() 1 when the MIME data is truncated, getCollectionId()
 * the fetched item's server id, hasMoreAvailable() whether MoreAvailable came.
 */
public class SyncParser extends StreamParser {

	private final Context context;

	private String path = null;
	private int syncStatus = 0;
	private int fetchStatus = 0;
	private int size = 0;
	private int truncated = 0;
	private String serverId = null;
	private boolean moreAvailable = false;
	private OutputStream out = null;

	public SyncParser(InputStream in, Context context) {
		super(in);
		this.context = context;
	}

	@Override
	protected void text(String namespace, String name, String text) throws IOException {
		String parent = parent();
		if (Namespace.AIR_SYNC.uri.equals(namespace)) {
			if ("Status".equals(name) && "Fetch".equals(parent)) {
				fetchStatus = toInt(text);
			} else if ("Status".equals(name) && (syncStatus == 0 || syncStatus == 1)) {
				syncStatus = toInt(text);
			} else if ("ServerId".equals(name) && "Fetch".equals(parent)) {
				serverId = text;
			}
		} else if (Namespace.EMAIL.uri.equals(namespace)) {
			if ("MIMEData".equals(name)) {
				write(text);
			} else if ("MIMESize".equals(name)) {
				size = toInt(text);
			} else if ("MIMETruncated".equals(name)) {
				truncated = toInt(text);
			}
		} else if (Namespace.AIR_SYNC_BASE.uri.equals(namespace) && "Body".equals(parent)) {
			if ("Data".equals(name)) {
				write(text);
			} else if ("EstimatedDataSize".equals(name)) {
				size = toInt(text);
			} else if ("Truncated".equals(name)) {
				truncated = "1".equals(text) || "true".equalsIgnoreCase(text) ? 1 : 0;
			}
		}
	}

	private void write(String text) throws IOException {
		if (out == null) {
			File file = File.createTempFile("mime", null, context.getCacheDir());
			out = new FileOutputStream(file);
			path = file.getAbsolutePath();
		}
		out.write(text.getBytes("UTF-8"));
	}

	@Override
	protected void endTag(String namespace, String name) throws IOException {
		if (Namespace.AIR_SYNC.uri.equals(namespace) && "MoreAvailable".equals(name)) {
			moreAvailable = true;
		}
	}

	@Override
	protected void finish() throws IOException {
		if (out != null) {
			out.close();
			out = null;
		}
	}

	public String getSyncKey() {
		return path;
	}

	public int getWindowSize() {
		return size;
	}

	public int getStatus() {
		return truncated;
	}

	public boolean hasMoreAvailable() {
		return moreAvailable;
	}

	public int getConflict() {
		return syncStatus;
	}

	public String getCollectionId() {
		return serverId;
	}

	public int getClassType() {
		return fetchStatus;
	}
}
