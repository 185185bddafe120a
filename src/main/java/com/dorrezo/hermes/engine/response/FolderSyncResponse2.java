/*
 * Turns a FolderSync reply into its parsed model. WbxmlResponse decodes the body into a document
 * first, then FolderSync.parse builds the model from its root element, which is kept in result.
 * The getters walk result, then its status part, and return null at the first missing level
 * instead of throwing, so a reply without a body yields null everywhere.
 */
package com.dorrezo.hermes.engine.response;

import com.dorrezo.hermes.engine.protocol.RecipientWatcher;
import com.dorrezo.hermes.engine.command.CommandType;
import com.dorrezo.hermes.engine.protocol.model.foldersync.Folder;
import com.dorrezo.hermes.engine.protocol.model.foldersync.FolderAddition;
import com.dorrezo.hermes.engine.protocol.model.foldersync.FolderChanges;
import com.dorrezo.hermes.engine.protocol.model.foldersync.FolderDeletion;
import com.dorrezo.hermes.engine.protocol.model.foldersync.FolderHierarchy;
import com.dorrezo.hermes.engine.protocol.model.foldersync.FolderStatus;
import com.dorrezo.hermes.engine.protocol.model.foldersync.FolderSync;

import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.Log;
import org.apache.http.HttpResponse;

/**
 * A response to a FolderSync request.
 */
public class FolderSyncResponse2 extends WbxmlResponse {
	public static final CommandType COMMAND_TYPE = CommandType.FOLDER_SYNC;

	private static final Log LOG18 = LogFactory.getLog(FolderSyncResponse2.class);

	/**
	 * Parsed model; null when the reply had no body or no root.
	 */
	private FolderSync result;

	/**
	 * The body is parsed by the base constructor before FolderSync.parse runs. When getBodyElement
	 * throws, result stays null and every getter below returns null.
	 */
	public FolderSyncResponse2(HttpResponse response) {
		super(response);

		try {
			// RecipientWatcher alone is caught; any other exception from parse leaves the
			// constructor.
			result = FolderSync.parse(getBodyElement());
		} catch (RecipientWatcher exc) {
			// The result stays null when the response has no body.
		}
	}

	@Override
	public CommandType getCommandType() {
		return COMMAND_TYPE;
	}

	public FolderSync getResult() {
		return result;
	}

	public FolderChanges getChanges() {
		return (result != null) ? result.changes : null;
	}

	public FolderHierarchy getHierarchy() {
		return (result != null) ? result.hierarchy : null;
	}

	public FolderStatus getStatus() {
		return (result != null) ? result.status : null;
	}

	public Folder[] getFolders() {
		FolderStatus status = getStatus();
		// Folder, deletion and addition arrays all come from the status part, not from changes; a
		// null status gives null.
		return (status != null) ? status.folders : null;
	}

	public FolderDeletion[] getDeletions() {
		FolderStatus status = getStatus();
		return (status != null) ? status.deletions : null;
	}

	public FolderAddition[] getAdditions() {
		FolderStatus status = getStatus();
		return (status != null) ? status.additions : null;
	}
}
