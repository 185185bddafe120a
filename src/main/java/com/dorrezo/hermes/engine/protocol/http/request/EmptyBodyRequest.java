/*
 * Base for commands sent without an entity. It only clears requestBody and leaves URI details to
 * the getters that subclasses override.
 */
package com.dorrezo.hermes.engine.protocol.http.request;

import com.dorrezo.hermes.engine.protocol.http.ActiveSyncConnection;

abstract class EmptyBodyRequest extends ActiveSyncRequest {

    protected static final org.apache.commons.logging.Log LOG = org.apache.commons.logging.LogFactory.getLog(EmptyBodyRequest.class);

    public EmptyBodyRequest(ActiveSyncConnection connection) {
        super(connection);
        this.requestBody = null;
    }

}
