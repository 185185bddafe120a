package com.dorrezo.hermes.engine.command;

import com.dorrezo.hermes.engine.protocol.http.request.ActiveSyncRequest;
import com.dorrezo.hermes.engine.response.HermesResponse;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * Told of each stage of a command: the request about to be sent, the raw HTTP reply and the
 * parsed reply.
 */
public interface RequestListener {

	void onRequest(ActiveSyncRequest request) throws IOException;

	void onResponse(ActiveSyncRequest request, HttpResponse response) throws IOException;

	void onResponse(ActiveSyncRequest request, HermesResponse response) throws IOException;
}
