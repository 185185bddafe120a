package com.dorrezo.hermes.engine.protocol.http.request;

import com.dorrezo.hermes.engine.protocol.http.ActiveSyncConnection;

abstract class EmptyBodyRequest extends ActiveSyncRequest {

    protected static final org.apache.a.b.b LOG = org.apache.a.b.a.a(EmptyBodyRequest.class);

    public EmptyBodyRequest(ActiveSyncConnection connection) {
        super(connection);
        // Leaves no body, so logging has nothing to show and no entity is set.
        this.requestBody = null;
    }

}
