/*
 * Listener whose overridden callbacks do nothing; AbstractRequest keeps one shared instance as its
 * default listener, so requests can call the listener hooks without checking for null.
 */
package com.dorrezo.hermes.engine.command;

import com.dorrezo.hermes.engine.protocol.http.request.ActiveSyncRequest;
import com.dorrezo.hermes.engine.response.HermesResponse;

import org.apache.http.HttpResponse;

final class NoOpListener implements RequestListener {

	@Override
	public void onRequest(ActiveSyncRequest request) {}
	@Override
	public void onResponse(ActiveSyncRequest request, HttpResponse response) {}
	@Override
	public void onResponse(ActiveSyncRequest request, HermesResponse response) {}
}
