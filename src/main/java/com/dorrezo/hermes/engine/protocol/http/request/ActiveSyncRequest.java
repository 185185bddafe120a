package com.dorrezo.hermes.engine.protocol.http.request;

import com.dorrezo.hermes.engine.command.CommandType;
import com.dorrezo.hermes.engine.protocol.Endpoint;
import com.dorrezo.hermes.engine.protocol.http.ActiveSyncConnection;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpPost;

/**
 * An ActiveSync command sent as HTTP POST to the endpoint. The constructor sets the headers every
 * command carries; each subclass builds its body and then calls buildUri(), which reads the
 * optional URI parameters from the getters below (null leaves a parameter out).
 */
public abstract class ActiveSyncRequest extends HttpPost {

	protected final ActiveSyncConnection connection;

	/**
	 * Text form of the body, for the logs.
	 */
	protected String requestBody;

	public ActiveSyncRequest(ActiveSyncConnection connection) {
		this.connection = connection;
		if (connection.protocolVersion != null) {
			setHeader("MS-ASProtocolVersion", connection.protocolVersion.toString());
		}
		if (connection.versionUserAgent != null) {
			setHeader("User-Agent", connection.versionUserAgent);
		}
		if (connection.basicAuth != null) {
			setHeader("Authorization", "Basic " + connection.basicAuth);
		}
		if (connection.policyKey != null) {
			setHeader("X-MS-PolicyKey", connection.policyKey);
		}
		if (connection.locale != null) {
			setHeader("Accept-Language", connection.locale.toString().replace('_', '-'));
		}
		if (connection.acceptMultiPart != null) {
			setHeader("MS-ASAcceptMultiPart", connection.acceptMultiPart);
		}
	}

	public abstract CommandType getCommandType();

	/**
	 * The command's name, as carried in broadcasts.
	 */
	public String getCommandKind() {
		return getCommandType().getName();
	}

	public String getBodyForLog() {
		return requestBody;
	}

	protected String getAttachmentName() {
		return null;
	}

	protected String getCollectionId() {
		return null;
	}

	protected String getItemId() {
		return null;
	}

	/**
	 * Long id of a search result, which stands for collection and item id (URI parameter LongId).
	 */
	protected String getServerId() {
		return null;
	}

	/**
	 * Instance of a recurring item (URI parameter Occurrence).
	 */
	protected String getSourceFolderId() {
		return null;
	}

	protected Boolean getSaveInSent() {
		return null;
	}

	/**
	 * Sets the URI: endpoint path, Cmd, User, DeviceId, DeviceType and the optional parameters.
	 */
	protected void buildUri() {
		StringBuilder uri = new StringBuilder(Endpoint.path);
		uri.append("?Cmd=").append(getCommandType().getName());
		appendParameter(uri, "User", connection.username);
		appendParameter(uri, "DeviceId", connection.deviceId);
		appendParameter(uri, "DeviceType", connection.deviceType);
		appendParameter(uri, "AttachmentName", getAttachmentName());
		appendParameter(uri, "CollectionId", getCollectionId());
		appendParameter(uri, "ItemId", getItemId());
		appendParameter(uri, "LongId", getServerId());
		appendParameter(uri, "Occurrence", getSourceFolderId());
		if (Boolean.TRUE.equals(getSaveInSent())) {
			uri.append("&SaveInSent=T");
		}
		setURI(URI.create(uri.toString()));
	}

	private static void appendParameter(StringBuilder uri, String name, String value) {
		if (value == null) {
			return;
		}
		try {
			uri.append('&').append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(getRequestLine());
		sb.append("\r\n");
		for (Header h : getAllHeaders()) {
			sb.append(h);
			sb.append("\r\n");
		}
		sb.append("\r\n");
		sb.append(getBodyForLog());
		return sb.toString();
	}
}
