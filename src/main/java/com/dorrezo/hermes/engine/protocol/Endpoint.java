package com.dorrezo.hermes.engine.protocol;

/**
 * Path of the ActiveSync endpoint on the server. ActiveSyncConnection sets it from the account's
 * Host setting ("host[:port][/path]").
 */
public final class Endpoint {

	public static String path = "/Microsoft-Server-ActiveSync";
}
