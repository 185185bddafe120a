package com.dorrezo.hermes.engine.response;

import com.dorrezo.hermes.engine.protocol.RecipientWatcher;
import com.dorrezo.hermes.engine.command.CommandType;
import com.dorrezo.hermes.engine.sync.command.Add;
import com.dorrezo.hermes.engine.sync.command.ChangeElement;
import com.dorrezo.hermes.engine.sync.command.CollectionElement;
import com.dorrezo.hermes.engine.sync.command.CollectionId;
import com.dorrezo.hermes.engine.sync.command.Collections2;
import com.dorrezo.hermes.engine.sync.command.Commands;
import com.dorrezo.hermes.engine.sync.command.DeleteElement;
import com.dorrezo.hermes.engine.sync.command.Fetch;
import com.dorrezo.hermes.engine.sync.command.FolderId;
import com.dorrezo.hermes.engine.sync.command.Responses;
import com.dorrezo.hermes.engine.sync.command.SoftDeleteElement;
import com.dorrezo.hermes.engine.sync.command.Sync;
import com.dorrezo.hermes.engine.sync.command.StatusElement;

import org.apache.http.HttpResponse;

/**
 * {@code Sync} 명령의 응답 정보를 포함하는 클래스
 */
public final class FolderSyncResponse extends WbxmlResponse {

	public static final CommandType TYPE = CommandType.SYNC;

	private static final org.apache.commons.logging.Log LOG = org.apache.commons.logging.LogFactory.getLog(FolderSyncResponse.class);

	/**
	 * 응답 정보
	 */
	private Sync folderSyncData;

	/**
	 * 응답 정보를 이용해서 FolderSyncResponse 를 생성하는 생성자
	 *
	 * @param response
	 *            응답 정보
	 */
	public FolderSyncResponse(final HttpResponse response) {
		super(response);
		try {
			// A RecipientWatcher leaves folderSyncData null, and every lookup below then returns
			// null.
			folderSyncData = Sync.parse(getBodyElement());
		} catch (final RecipientWatcher e) {
			// data stays null when parsing fails
		}
	}

	@Override
	public CommandType getCommandType() {
		return TYPE;
	}

	/**
	 * 응답 정보를 반환하는 함수
	 */
	public Sync getFolderSyncData() {
		return folderSyncData;
	}

	/**
	 * 응답정보에 포함된 폴더 정보를 반환하는 함수
	 */
	public Collections2 getFolders() {
		return folderSyncData != null ? folderSyncData.collections : null;
	}

	/**
	 * 폴더에 대한 Sync key 값을 반환하는 함수
	 *
	 * @param collection
	 *            동기화를 원하는 폴더의 ID
	 * @return CollectionId 에 해당하는 CollectionElement 에 포함된 SyncKey 정보
	 * @see com.dorrezo.hermes.engine.sync.command.CollectionElement#syncKey
	 */
	public FolderId getFolderId(final CollectionId collection) {
		// Returns the syncKey field of the matching collection, or null when no collection
		// matches.
		final CollectionElement collectionElement = getCollection(collection);
		return collectionElement != null ? collectionElement.syncKey : null;
	}

	/**
	 * 폴더에 대한 {@code CollectionElement} 객체를 반환하는 함수
	 *
	 * @param collection
	 *            동기화를 원하는 폴더의 ID
	 * @return CollectionId 에 해당하는 CollectionElement 객체
	 */
	public CollectionElement getCollection(final CollectionId collection) {
		// This is a linear scan that returns the first collection whose id value compares equal,
		// so any later duplicate is never reached. The argument is dereferenced, so it must be
		// non-null whenever folders are present.
		final Collections2 folders = getFolders();
		if (folders == null || folders.collections == null) {
			return null;
		}
		for (final CollectionElement collectionElement : folders.collections) {
			if (collectionElement.collectionId.getValue().compareTo(collection.getValue()) == 0) {
				return collectionElement;
			}
		}
		return null;
	}

	/**
	 * 동기화 정보를 추가로 요청해야 하는지를 판단하는 함수
	 */
	public boolean hasMoreAvailable(final CollectionId collection) {
		// Returns true when the MoreAvailable element is present at all. Its content is not read.
		final CollectionElement collectionElement = getCollection(collection);
		return collectionElement != null && collectionElement.moreAvailable != null;
	}

	/**
	 * 서버로부터 동기화된 폴더 정보를 호출하는 함수
	 *
	 * @param collection
	 *            동기화를 원하는 폴더의 ID
	 * @return CollectionId 에 해당하는 폴더 정보
	 */
	public Commands getCommands(final CollectionId collection) {
		final CollectionElement collectionElement = getCollection(collection);
		return collectionElement != null ? collectionElement.commands : null;
	}

	/**
	 * 모바일에서 서버로 수신한 동기화 정보 응답을 호출하는 함수
	 *
	 * @param collection
	 *            동기화를 원하는 폴더의 ID
	 * @return CollectionId 에 해당하는 폴더의 Sync 응답 정보
	 */
	public Responses getResponses(final CollectionId collection) {
		final CollectionElement collectionElement = getCollection(collection);
		return collectionElement != null ? collectionElement.responses : null;
	}

	/**
	 * CollectionId 에 해당하는 Add 객체의 배열을 반환하는 함수
	 *
	 * @param collection
	 *            원하는 폴더의 ID
	 * @return 서버의 CollectionId 에 해당하는 폴더에 새로 추가된 항목 정보
	 */
	public Add[] getAdds(final CollectionId collection) {
		// getAdds, getDeletes, getSoftDeletes and getChanges read the Commands element. The
		// getResponse methods read the Responses element of the same collection instead.
		final Commands commands = getCommands(collection);
		return commands != null ? commands.adds : null;
	}

	/**
	 * CollectionId 에 해당하는 Add 객체의 배열을 반환하는 함수
	 *
	 * @param collection
	 *            원하는 폴더의 ID
	 * @return CollectionId 에 해당하는 폴더에 새로 추가된 항목 정보
	 */
	public Add[] getResponseAdds(final CollectionId collection) {
		final Responses responses = getResponses(collection);
		return responses != null ? responses.adds : null;
	}

	/**
	 * CollectionId 에 해당하는 Delete 객체의 배열을 반환하는 함수
	 *
	 * @param collection
	 *            동기화 명령에 대한 응답을 원하는 폴더의 ID
	 * @return CollectionId 에 해당하는 폴더에서 지워진 항목 정보
	 */
	public DeleteElement[] getDeletes(final CollectionId collection) {
		final Commands commands = getCommands(collection);
		return commands != null ? commands.deletes : null;
	}

	/**
	 * CollectionId 에 해당하는 Delete 객체의 배열을 반환하는 함수
	 *
	 * @param collection
	 *            원하는 폴더의 ID
	 * @return CollectionId 에 해당하는 폴더에서 지워진 항목 정보
	 */
	public DeleteElement[] getResponseDeletes(final CollectionId collection) {
		final Responses responses = getResponses(collection);
		return responses != null ? responses.deletes : null;
	}

	/**
	 * {@code SoftDelete} 객체 정보를 반환하는 함수
	 *
	 * @param collection
	 *            원하는 폴더의 ID
	 * @return SoftDelete 정보
	 * @see SoftDeleteElement
	 */
	public SoftDeleteElement[] getSoftDeletes(final CollectionId collection) {
		final Commands commands = getCommands(collection);
		return commands != null ? commands.softDeletes : null;
	}

	/**
	 * Returns null when the collection is absent or has no Commands. Otherwise it returns the
	 * changes array, which may itself be null.
	 */
	public ChangeElement[] getChanges(final CollectionId collection) {
		final Commands commands = getCommands(collection);
		return commands != null ? commands.changes : null;
	}

	public ChangeElement[] getResponseChanges(final CollectionId collection) {
		final Responses responses = getResponses(collection);
		return responses != null ? responses.changes : null;
	}

	/**
	 * CollectionId 에 해당하는 {@code Fetch} 객체의 배열을 반환하는 함수
	 *
	 * @param collection
	 *            원하는 폴더의 ID
	 * @return CollectionId 에 해당하는 폴더의 Fetch 정보
	 * @see Fetch
	 */
	public Fetch[] getFetches(final CollectionId collection) {
		// Fetches are read only from Responses, never from Commands.
		final Responses responses = getResponses(collection);
		return responses != null ? responses.fetches : null;
	}

	/**
	 * CollectionId 에 해당하는 {@code Status} 를 반환하는 함수
	 *
	 * @param collection
	 *            원하는 폴더의 ID
	 * @return CollectionId 에 해당하는 폴더의 동기화 정보 Status
	 */
	public StatusElement getOptions(final CollectionId collection) {
		// The fallback order is: a matching collection's own status, or StatusElement.DEFAULT if that
		// collection has none. With no matching collection or a null argument, the top-level
		// status is used, and null if none is set. For example, a response whose only status is
		// top-level and which has no entry for the requested id returns that top-level status.
		StatusElement status = null;
		if (collection != null) {
			final CollectionElement collectionElement = getCollection(collection);
			if (collectionElement != null) {
				status = collectionElement.status != null ? collectionElement.status : StatusElement.DEFAULT;
			} else if (folderSyncData != null && folderSyncData.status != null) {
				status = folderSyncData.status;
			}
		} else if (folderSyncData != null && folderSyncData.status != null) {
			status = folderSyncData.status;
		}
		return status;
	}

}
