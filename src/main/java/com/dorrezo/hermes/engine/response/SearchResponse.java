/*
 * Parses the body element of a SEARCH reply into a Search object at construction. Its getters walk
 * the nested nodes from Search to Response to Store, and then to the store's results, range and
 * total, with a null check at each link. Any missing link along the chain, including a failed
 * parse, yields null rather than an exception.
 */
package com.dorrezo.hermes.engine.response;

import com.dorrezo.hermes.engine.protocol.RecipientWatcher;
import com.dorrezo.hermes.engine.command.CommandType;
import com.dorrezo.hermes.engine.search.node.Range;
import com.dorrezo.hermes.engine.search.node.Response;
import com.dorrezo.hermes.engine.search.node.Result;
import com.dorrezo.hermes.engine.protocol.element.search.Search;
import com.dorrezo.hermes.engine.search.node.Status;
import com.dorrezo.hermes.engine.search.node.Store;
import com.dorrezo.hermes.engine.search.node.Total;

import org.apache.http.HttpResponse;

/**
 * 앱에서 서버로 요청한 검색 정보가 포함된 응답메세지정보<br>
 * Http상태코드가 200인 경우에만 해당 개체가 생성되며, 그 외의 경우에는 Exception 이 발생되고 이 개체가 생성되지 않는다.
 */
public class SearchResponse extends WbxmlResponse {
	public static final CommandType TYPE = CommandType.SEARCH;
	private static final org.apache.commons.logging.Log LOG = org.apache.commons.logging.LogFactory.getLog(SearchResponse.class);

	/**
	 * Public and non-final, so callers can read or replace it directly, and the getters below see
	 * any such change.
	 */
	public Search searchData;

	public SearchResponse(final HttpResponse response) {
		super(response);
		try {
			searchData = Search.parse(getBodyElement());
		} catch (final RecipientWatcher e) {
			// data stays null when parsing fails
		}
	}

	@Override
	public CommandType getCommandType() {
		return TYPE;
	}

	public Search getSearchData() {
		return searchData;
	}

	public Status getStoreResponse() {
		// Returns the top-level status of the Search object, not one inside the store.
		return searchData != null ? searchData.status : null;
	}

	public Response getResponse() {
		return searchData != null ? searchData.response : null;
	}

	public Store getRange() {
		final Response response = getResponse();
		// Returns the Store node; each store getter below starts from here.
		return response != null ? response.store : null;
	}

	/**
	 * 검색 결과
	 *
	 * @return 결과 목록이 담긴 배열
	 */
	public Result[] getResults() {
		// For example, a reply with a Response but no store gives null here, not an empty array.
		final Store store = getRange();
		return store != null ? store.results : null;
	}

	public Range getTotal() {
		final Store store = getRange();
		// Returns the store's range field.
		return store != null ? store.range : null;
	}

	public Total getStatus() {
		final Store store = getRange();
		// Returns the store's total field.
		return store != null ? store.total : null;
	}

}
