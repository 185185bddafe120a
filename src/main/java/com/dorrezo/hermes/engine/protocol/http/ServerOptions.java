package com.dorrezo.hermes.engine.protocol.http;

/**
 * {@link ServerOptions} is a convenience class for holding most useful
 * information in a single OPTIONS HTTP response.
 */
class ServerOptions {

    public String protocolVersion;
    public String serverActiveSync;
    public String provision;
    public String settings;

    final ActiveSyncConnection owner;

    public ServerOptions(
            ActiveSyncConnection conn,
            String protocolVersion,
            String serverActiveSync,
            String provision,
            String settings) {
        this.owner = conn;
        this.protocolVersion = protocolVersion;
        this.serverActiveSync = serverActiveSync;
        this.provision = provision;
        this.settings = settings;
    }
}
