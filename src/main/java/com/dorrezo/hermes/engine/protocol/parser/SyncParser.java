package com.dorrezo.hermes.engine.protocol.parser;

import android.content.Context;

import com.dorrezo.hermes.engine.protocol.element.Namespace;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the collection-level facts of a Sync reply: SyncKey, CollectionId, Class, Status,
 * WindowSize, Conflict and MoreAvailable.
 */
public class SyncParser extends StreamParser {

	private String syncKey = null;
	private String collectionId = null;
	private int classType = -1;
	private int status = 0;
	private int windowSize = 0;
	private int conflict = 0;
	private boolean moreAvailable = false;

	public SyncParser(InputStream in, Context context) {
		super(in);
	}

	@Override
	protected void text(String namespace, String name, String text) throws IOException {
		if (!Namespace.AIR_SYNC.uri.equals(namespace)) {
			return;
		}
		String parent = parent();
		if ("Status".equals(name) && ("Sync".equals(parent) || "Collection".equals(parent))) {
			status = toInt(text);
		} else if ("SyncKey".equals(name)) {
			syncKey = text;
		} else if ("CollectionId".equals(name)) {
			collectionId = text;
		} else if ("Class".equals(name) && "Collection".equals(parent)) {
			classType = toClassType(text);
		} else if ("WindowSize".equals(name)) {
			windowSize = toInt(text);
		} else if ("Conflict".equals(name)) {
			conflict = toInt(text);
		}
	}

	@Override
	protected void endTag(String namespace, String name) throws IOException {
		if (Namespace.AIR_SYNC.uri.equals(namespace) && "MoreAvailable".equals(name)) {
			moreAvailable = true;
		}
	}

	/**
	 * Folder kind of a class name: 2 mail, 3 calendar, 4 contacts, 5 tasks, 6 notes; -1 otherwise.
	 */
	private static int toClassType(String className) {
		if ("Email".equals(className)) {
			return 2;
		} else if ("Calendar".equals(className)) {
			return 3;
		} else if ("Contacts".equals(className)) {
			return 4;
		} else if ("Tasks".equals(className)) {
			return 5;
		} else if ("Notes".equals(className)) {
			return 6;
		}
		return -1;
	}

	public String getSyncKey() {
		return syncKey;
	}

	public int getWindowSize() {
		return windowSize;
	}

	public int getStatus() {
		return status;
	}

	public boolean hasMoreAvailable() {
		return moreAvailable;
	}

	public int getConflict() {
		return conflict;
	}

	public String getCollectionId() {
		return collectionId;
	}

	public int getClassType() {
		return classType;
	}
}
