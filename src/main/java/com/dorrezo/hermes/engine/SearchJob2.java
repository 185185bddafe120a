/*
 * Sends a document-library search for one query string and records the first result's server
 * details through UncManager. createRequest builds the Search tree with an equality match plus
 * optional range and credentials. handleResponse checks the response layers, throwing
 * ResponseException when a required part is null, before reading the first result. setCredentials
 * must be called before the request is built for the credentials to be sent.
 */
package com.dorrezo.hermes.engine;

import android.content.Context;

import com.dorrezo.hermes.engine.protocol.ResponseException;
import com.dorrezo.hermes.engine.command.AbstractRequest;
import com.dorrezo.hermes.engine.command.SearchCommand;
import com.dorrezo.hermes.engine.protocol.element.common.FolderUri;
import com.dorrezo.hermes.engine.search.node.Value;
import com.dorrezo.hermes.engine.search.node.EqualTo;
import com.dorrezo.hermes.engine.search.node.Name;
import com.dorrezo.hermes.engine.search.node.Options;
import com.dorrezo.hermes.engine.search.node.Query;
import com.dorrezo.hermes.engine.search.node.Range;
import com.dorrezo.hermes.engine.search.node.Result;
import com.dorrezo.hermes.engine.protocol.element.search.Search;
import com.dorrezo.hermes.engine.search.node.Password;
import com.dorrezo.hermes.engine.search.node.Status;
import com.dorrezo.hermes.engine.search.node.Store;
import com.dorrezo.hermes.engine.search.node.UserName;
import com.dorrezo.hermes.engine.protocol.http.request.ActiveSyncRequest;
import com.dorrezo.hermes.engine.protocol.http.request.SearchRequest;
import com.dorrezo.hermes.engine.response.HermesResponse;
import com.dorrezo.hermes.engine.response.SearchResponse;
import com.dorrezo.hermes.util.UncManager;

import junit.framework.Assert;

public final class SearchJob2 extends RetryingRequestTask {
	private static final String TAG = SearchJob2.class.getSimpleName();

	private String query;
	private String userName;
	private String password;
	private int    maxResults;
	/**
	 * Passed unchanged to UncManager.updateServerInfo alongside the recorded result.
	 */
	private long timestamp;

	SearchJob2(final Context context, final long timestamp, final String query, final int maxResults) {
		super(context);

		this.query = query;
		this.maxResults = maxResults;
		this.userName = null;
		this.password = null;
		this.timestamp = timestamp;
	}
	
	
	public void setCredentials(final String userName, final String password) {
	    this.userName = userName;
	    this.password = password;
	}


    @Override
    protected AbstractRequest createRequest(final boolean secured) throws AccountNotFoundException {
        if (null == query) {
            throw new IllegalArgumentException("Value should not be NULL.");
        }

        Options options = null;
        // Options, including the credentials, are sent only when maxResults is positive; with 0 or
        // less the search carries no range, user name or password. With maxResults 25 the range is
        // built from 0 and 25.
        if (0 < maxResults) {
        	options = new Options(Range.of(0, maxResults), UserName.of(userName), Password.of(password));
        }

        final Search root = new Search(
        		Store.of(Name.DOCUMENT_LIBRARY, 
        				new Query(null, null, null, null, null,
        						new EqualTo(new FolderUri(""), new Value(query)),
        						null, null), 
        						options));

        return new SearchCommand(context, AccountProvider.getInstance(context).buildProperties(secured), root);
    }


    @Override
    protected int handleResponse(final ActiveSyncRequest request, final HermesResponse response) {
		final SearchRequest req = (SearchRequest)request;
		final SearchResponse resp = (SearchResponse)response;
		Assert.assertNotNull(req);
		Assert.assertNotNull(resp);
		
		if(null == resp.getSearchData()) {
			throw new ResponseException("Empty Search response.");
		}
		
		if(null == resp.getStoreResponse()) {
			throw new ResponseException("Null Search status.");
		}
		
		final Status sta = resp.getRange().status;
		if(null == sta) {
			throw new ResponseException("Null Search status.");
		}
		
		if(Status.SUCCESS==sta) {
			final Result[] results = resp.getResults();
			if (null != results && 0 < results.length) {
				// Only the first result is used; any later ones are ignored.
				final Result result = results[0];
				final int code = result.properties.status.code.getCode();
                String serverId = null;
                long longId = 0;
				// Code 0 supplies the server id and numeric long id; any other code leaves them
				// null and 0, while class type and collection id are read in every case.
				// Long.parseLong throws NumberFormatException if the long id is not numeric.
				if (0 == code) {
					serverId = result.properties.status.serverId.getValue();
					longId = Long.parseLong(result.properties.status.longId.getValue());
				}
				final String classType = result.properties.status.classType.getValue();
                final String collectionId = result.properties.status.collectionId.getValue();
				UncManager.updateServerInfo(context, timestamp, code, serverId, longId, classType, collectionId);
				// A result code of 1 returns 4 in place of the search status code, after the
				// server info has been recorded.
				if (1 == code) {
				return 4;
				}
			}
		}

        // Reached for non-success statuses, empty results and result codes other than 1.
        return sta.getCode();
    }
}
