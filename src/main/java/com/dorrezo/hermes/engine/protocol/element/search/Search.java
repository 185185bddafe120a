package com.dorrezo.hermes.engine.protocol.element.search;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.RequestElement;
import com.dorrezo.hermes.engine.search.node.Response;
import com.dorrezo.hermes.engine.search.node.Status;
import com.dorrezo.hermes.engine.search.node.Store;

/**
 * The Search command document: a Store to search in a request; the overall Status and the
 * Response (with the Store's results) in a response.
 */
public final class Search extends RequestElement {

	public final Store store;
	public final Status status;
	public final Response response;

	private Search(Store store, Status status, Response response) {
		this.store = store;
		addChild(store);
		this.status = status;
		addChild(status);
		this.response = response;
		addChild(response);
	}

	public Search(Store store) {
		this(store, null, null);
	}

	/** Unknown children are skipped; a repeated child keeps the last one. */
	public static Search parse(org.kxml2.kdom.Element node) {
		Status status = null;
		Response response = null;
		for (int i = 0; i < node.getChildCount(); i++) {
			if (!(node.getChild(i) instanceof org.kxml2.kdom.Element)) {
				continue;
			}
			org.kxml2.kdom.Element child = (org.kxml2.kdom.Element) node.getChild(i);
			if (child.getName().equals("Status")) {
				status = Status.parse(child);
			} else if (child.getName().equals("Response")) {
				response = Response.parse(child);
			}
		}
		return new Search(null, status, response);
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.SEARCH;
	}

	@Override
	public String getName() {
		return "Search";
	}
}
