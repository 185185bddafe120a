/*
 * Turns the three request lifecycle callbacks into Android broadcasts sent through the owning
 * task's context. One broadcast goes out when a request is prepared, one when the raw HTTP
 * response arrives, and one when the parsed response is ready. Every broadcast carries the
 * request's command kind, and the two response broadcasts also carry the HTTP status code.
 */
package com.dorrezo.hermes.engine;

import android.content.Intent;

import com.dorrezo.hermes.engine.command.RequestListener;
import com.dorrezo.hermes.engine.protocol.http.request.ActiveSyncRequest;
import com.dorrezo.hermes.engine.response.HermesResponse;

import org.apache.http.HttpResponse;

class BroadcastingListener implements RequestListener {

	/**
	 * Only the owner's context is used, to send each broadcast.
	 */
	final RetryingRequestTask    owner;
	                        

	BroadcastingListener(RetryingRequestTask owner) {
		this.owner = owner;
	}

	@Override
	public void onRequest(ActiveSyncRequest request) {

		Intent broadcastIntent = new Intent("com.dorrezo.hermes.intent.action.EAS_REQUEST_PREPARED");
		broadcastIntent.putExtra("EasCommandKind", request.getCommandKind());
		owner.context.sendBroadcast(broadcastIntent);
	}

	@Override
	public void onResponse(ActiveSyncRequest request, HttpResponse response) {

		Intent broadcastIntent = new Intent("com.dorrezo.hermes.intent.action.EAS_REQUEST_EXECUTED");
		broadcastIntent.putExtra("EasCommandKind", request.getCommandKind());
		broadcastIntent.putExtra("HttpResponseCode", response.getStatusLine().getStatusCode());
		owner.context.sendBroadcast(broadcastIntent);
	}

	@Override
	public void onResponse(ActiveSyncRequest request, HermesResponse response) {

		Intent broadcastIntent = new Intent("com.dorrezo.hermes.intent.action.EAS_RESPONSE_PREPARED");
		broadcastIntent.putExtra("EasCommandKind", request.getCommandKind());
		broadcastIntent.putExtra("HttpResponseCode", response.getStatusLine().getStatusCode());
		owner.context.sendBroadcast(broadcastIntent);
	}

}
