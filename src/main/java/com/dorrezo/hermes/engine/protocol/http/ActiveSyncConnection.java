/*
 * Opens an HTTP or HTTPS session to an ActiveSync server from an account Properties object and
 * sends protocol requests over it. The constructor does the setup. It splits the host string into
 * host, port and path, derives a device id, a user agent and a Basic credential, and builds a
 * DefaultHttpClient with registered schemes and an optional proxy. If the account holds no
 * protocol version, it calls requestOptions to send OPTIONS and writes the results back into the
 * account. execute then sends each request, choosing a read timeout by request type. With SSL and
 * a null context no client is built, so requestOptions and execute fall back to
 * HttpsURLConnection.
 */
package com.dorrezo.hermes.engine.protocol.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dorrezo.hermes.engine.ErrorDetailException;
import com.dorrezo.hermes.engine.HermesUtils;
import com.dorrezo.hermes.engine.protocol.Endpoint;
import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.engine.command.CommandType;
import com.dorrezo.hermes.engine.protocol.http.request.ActivateRequest;
import com.dorrezo.hermes.engine.protocol.http.request.ActiveSyncRequest;
import com.dorrezo.hermes.engine.protocol.http.request.OptionsRequest;
import com.dorrezo.hermes.engine.protocol.http.request.PingRequest;
import com.dorrezo.hermes.engine.protocol.http.request.SyncRequest;
import com.dorrezo.hermes.engine.response.OptionsResponse;
import com.dorrezo.hermes.util.EventLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.Log;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class ActiveSyncConnection {
	
	private static final String tag = ActiveSyncConnection.class.getSimpleName();
	private static final Log logger = LogFactory.getLog(ActiveSyncConnection.class);
	
	/**
	 * Listed from newest to oldest.
	 */
	public static final ProtocolVersion [] supportedVersions = {ProtocolVersion.NEWEST,
		ProtocolVersion.NEWER, ProtocolVersion.MIDDLE, ProtocolVersion.OLDER, ProtocolVersion.OLD};
	/**
	 * Set once by the static initializer from Build.VERSION.SDK and left at -1 if that string does
	 * not parse. At -1 the proxy block below runs, and plain HTTP is not registered on the SSL
	 * port.
	 */
	public static int sdkVersion = -1;
	/**
	 * Process-wide cache of the reformatted package version, set only after a full parse succeeds,
	 * so later instances skip the package lookup.
	 */
	public static String appVersion = null;
	/**
	 * Process-wide and computed once, from the first instance with a non-null context. It stays
	 * null while no context has been given, and truncateDeviceId then uses its fallback.
	 */
	private static String cachedDeviceId = null;
	
	private final DefaultHttpClient httpClient;
	private final Context context;
	
	/**
	 * Holds the connection most recently opened by execute's fallback path, so that abort can
	 * disconnect it.
	 */
	private HttpsURLConnection urlConnection;
	
	private final HttpHost httpHost;
	private final boolean useClientCertificate;
	private final boolean useSsl;
	
	private final int defaultTimeout;
	private final int connectTimeout;
	private final int readTimeout;
	private final int shortTimeout;
	private final int longTimeout;
	private final int maxPollTimeout;

	public final String deviceId;
	public final String deviceType;
	public final String basicAuth;
	public final String versionUserAgent;
	public final String username;
	public final String host;
	public final Locale locale;
	public final String acceptMultiPart;
	/**
	 * Starts from the account's X-MS-PolicyKey property and is public and mutable, so callers can
	 * replace it.
	 */
	public String policyKey;
	public final String roundTripId;
	private final int port;
	private final String password;
	private final String domain;
	private final boolean useProxy;

	public ProtocolVersion protocolVersion;
	public final String serverActiveSync;
	public String provision;
	public String settings;
	
	
	private static final String DEVICE_SUFFIX = "SAM";
	/**
	 * Built once in the static initializer, which must first set sdkVersion because
	 * buildBaseUserAgent reads it.
	 */
	private static final String userAgent;
	
	public ActiveSyncConnection(Context context, Properties account) {
		// Any Throwable is rethrown unchanged through sneakyThrow, so checked I/O failures from
		// requestOptions reach the caller undeclared.
		try {
			connectTimeout = 60000;        // default
			readTimeout = 60000;           // default
			longTimeout = 180000;          // used for Sync
			maxPollTimeout = 1980000;      // 33 minutes
			defaultTimeout = 60000;        // default
			shortTimeout = 30000;          // used for Activate
			// Fails with a SyncException before any property is read.
			if (account == null) {
				throw new SyncException("Null account information submitted.");
			}
			
			this.context = context;

			// Each flag is true only when the property is exactly "T". A missing property counts
			// as "F".
			useSsl = account.getProperty("UseSSL", "F").equals("T");
			useClientCertificate = account.getProperty("UseClientCertificate", "F").equals("T");
			useProxy = account.getProperty("UseProxy", "F").equals("T");

			domain = account.getProperty("Domain");
			username = account.getProperty("User");
			password = account.getProperty("Password");
			locale = Locale.getDefault();

			// Splits at the first slash into authority and path, e.g. "host:8443/eas" gives
			// "host:8443" and the path "/eas". Endpoint.path is static, so the most recently
			// constructed connection sets the path for all.
			String [] temp = account.getProperty("Host", "").split("/", 2);
			
			String temp1 = temp[0];
			if (temp.length > 1) {
				Endpoint.path = "/" + temp[1];
			} else {
				Endpoint.path = "/Microsoft-Server-ActiveSync";
			}
			
			String [] temp2;
			
			// Splits the authority at the first colon. For "host:8443" the host is "host", and
			// "8443" is written to the account's Port property, which the port lookup below then
			// reads in place of any stored Port.
			temp2 = temp1.split(":", 2);
			
			this.host = temp2[0];
			if (temp2.length > 1) {
				account.setProperty("Port", temp2[1]);
			}
			
			acceptMultiPart = account.getProperty("MS-ASAcceptMultiPart");
			policyKey = account.getProperty("X-MS-PolicyKey");
			roundTripId = account.getProperty("RoundTripId");
			deviceType = sanitizeDeviceType(account.getProperty("DeviceType"));
			
			// The device id is the telephony device id plus the suffix, hashed with md5Hex. The
			// result is kept for the rest of the process.
			if (cachedDeviceId == null) {
				if (this.context != null) {
					TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
					cachedDeviceId = tm.getDeviceId() + DEVICE_SUFFIX;
					cachedDeviceId= HermesUtils.md5Hex(cachedDeviceId);
				}
			}
			
			// Keeps the first 16 characters.
			deviceId = truncateDeviceId(cachedDeviceId);
			
			String buildVersion;
			// Starts from the ApplicationVersion property (default "1.0") and then tries to
			// reformat the package versionName. The major part is kept, and the minor and patch
			// parts are each padded to two digits, so "2.3.4" becomes "2.0304" and "2.10.5"
			// becomes "2.1005". A null PackageManager leaves the property value in place. A
			// versionName with fewer than three parts leaves the raw versionName. In both cases
			// appVersion stays unset.
			if (appVersion == null) {
				buildVersion = account.getProperty("ApplicationVersion", "1.0");
				// Determine package version
				PackageManager pm = context != null ? context.getPackageManager() : null;
				try {
				    PackageInfo info = pm.getPackageInfo(
				    		context.getPackageName(),
				    		PackageManager.GET_SIGNATURES);
				    buildVersion = info.versionName;

				    String[] version = buildVersion.split("\\.");
					buildVersion = version[0] + "." +
					(version[1].length() == 1 ? "0" : "") + version[1] +
					(version[2].length() == 1 ? "0" : "") + version[2];
					appVersion = buildVersion;
				} catch (Exception e) {
				    // No version available
				}
			} else {
				buildVersion = appVersion;
			}
			
			// Yields the static base agent, a slash and buildVersion.
			versionUserAgent = buildUserAgent(deviceType, buildVersion);
			// Null when there is no domain and either the user or the password is missing.
			basicAuth = buildBasicAuth(domain, username, password);
			
			logger.info("Host = " + host);
			logger.info("Username = " + username);
			logger.info("DeviceId = " + deviceId);
			logger.info("DeviceType = " + deviceType);
			
			// These params are shared by the connection manager and the client. They set HTTP/1.1,
			// UTF-8, no Expect: 100-continue, and 60-second connect and read timeouts. execute
			// later changes the read timeout in place.
			HttpParams params = new BasicHttpParams();
	        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
	        HttpProtocolParams.setUseExpectContinue(params, false);
	        HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
	        HttpConnectionParams.setSoTimeout(params, readTimeout);
	        
			if (this.context != null) {
				// Runs before any SSL socket factory is created below.
				TrustStore.init(this.context.getApplicationContext());
			}
	        
	        // Starts empty. Each branch below registers only the schemes its mode needs.
	        SchemeRegistry schemeRegistry = new SchemeRegistry();

	        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
			
			// SSL mode defaults to port 443 and registers https with CustomSslSocketFactory on
			// that port. With a null context no client is built, and the HttpsURLConnection
			// fallback is used instead.
			if (useSsl) {
		        port = Integer.parseInt(account.getProperty("Port", "443"));
		        httpHost = new HttpHost(host, port, "https");
		        if (this.context != null) {
					try {
						httpClient = new DefaultHttpClient(manager, params);

						SocketFactory sf = new CustomSslSocketFactory(
								this.context, host, true, useClientCertificate);
			        	httpClient.getConnectionManager().getSchemeRegistry()
			                .register(new Scheme("https", sf, port));
			        	
			        	// Newer platforms also accept plain HTTP on the SSL port
			        	if (sdkVersion > Build.VERSION_CODES.HONEYCOMB) {
				        	httpClient.getConnectionManager().getSchemeRegistry()
					                .register(new Scheme("http", new PlainSocketFactory() ,port));
			        	}
			        } catch (NoSuchAlgorithmException e) {
			        	throw new SyncException(e);
			        } catch (KeyManagementException e) {
			        	throw new SyncException(e);
			        } catch (IllegalArgumentException e) {
			        	throw new SyncException(e);
			        }
				} else {
					httpClient = null;
				}
			} else {
		        // Plain mode defaults to port 80. A Port value that is not numeric throws
		        // NumberFormatException out of the constructor.
		        port = Integer.parseInt(account.getProperty("Port", "80"));
		        httpHost = new HttpHost(host, port, "http");
		        
		        httpClient = new DefaultHttpClient(manager, params);
		        try {
		        httpClient.getConnectionManager().getSchemeRegistry()
		            .register(new Scheme("http", new PlainSocketFactory() ,port));
		        } catch (IllegalArgumentException e) {
		        	throw new SyncException(e);
		        }
			}
	        
			// Setup the Proxy settings
			if (sdkVersion <= Build.VERSION_CODES.HONEYCOMB && useProxy && httpClient != null) {
				String proxyHost = null;
				int proxyPort = -1;
				
				String pHost = Settings.Secure.getString(context.getContentResolver(), "http_proxy");
				if (pHost != null) {
					String [] temphost = pHost.split(":");
					try {
						proxyHost = temphost[0];
						proxyPort = Integer.parseInt(temphost[1]);
					} catch (Exception e) {
						// Do nothing
					}
				}
				
				if (proxyHost == null || proxyPort == -1) {
					proxyHost = android.net.Proxy.getDefaultHost();
					proxyPort = android.net.Proxy.getPort(this.context);
				}
				
				// A proxy is set only when both host and port are known.
				if (proxyHost != null && proxyPort != -1) {
		    		HttpHost proxy = new HttpHost(proxyHost, proxyPort);
		    		httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		    		
					// In SSL mode, plain http is also registered on the proxy port. A port the
					// registry rejects is logged and turned into a SyncException.
					if (useSsl) {
						try {
							SocketFactory sf = new PlainSocketFactory();
							httpClient.getConnectionManager().getSchemeRegistry()
								.register(new Scheme("http", sf, proxyPort));
						} catch (IllegalArgumentException e) {
							EventLog.logError(context, tag, "Invalid Proxy Host: " + proxyHost
									+ ", Port: " + proxyPort);
							throw new SyncException("Invalid Proxy Host: " + proxyHost
									+ ", Port: " + proxyPort);
						}
					}
				}
			}
			
			// Negotiated values stored in the account from an earlier run. OPTIONS is sent only
			// when the protocol version is missing.
			String pVersion = account.getProperty("MS-ASProtocolVersion");
			String pSync = account.getProperty("MS-Server-ActiveSync");
			String pProvision = account.getProperty("Provision");
			String pSettings = account.getProperty("Settings");
			if (pVersion == null) {
				// Send OPTIONS command to the server to establish protocol version and commands
				ServerOptions options = requestOptions();
				// requestOptions either returns a result or throws. On a throw, the whole
				// constructor fails.
				if (options != null) {
					pVersion = options.protocolVersion;
					pSync = options.serverActiveSync;
					pProvision = options.provision;
					pSettings = options.settings;
				}
				// Only non-null values are stored. Once a version is saved, later connections for
				// this account skip OPTIONS.
				if (pVersion != null) account.setProperty("MS-ASProtocolVersion", pVersion);
				if (pSync != null) account.setProperty("MS-Server-ActiveSync", pSync);
				if (pProvision != null) account.setProperty("Provision", pProvision);
				if (pSettings != null) account.setProperty("Settings", pSettings);
			}
			protocolVersion = ProtocolVersion.fromString(pVersion);
			// Read back from the account, so values stored from an earlier run win. When OPTIONS
			// just ran, these are the values saved above.
			serverActiveSync = account.getProperty("MS-Server-ActiveSync");
			provision = account.getProperty("Provision");
			settings = account.getProperty("Settings");
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Sends OPTIONS and builds a ServerOptions from the reply, through httpClient if there is one
	 * and through HttpsURLConnection otherwise. When a context is given and the network is down,
	 * it fails early with a SocketException.
	 */
	private ServerOptions requestOptions() {
		try {
			OptionsRequest request = new OptionsRequest(host, versionUserAgent, basicAuth);
			logger.debug(request);
			OptionsResponse response = null;
			if (context != null) {
				if (!HermesUtils.isNetworkConnected(context)) {
					throw new SocketException( "Network is disconnected...");
				}
			}
			if (httpClient != null) {
				// Sets the read timeout back to readTimeout on the client's shared params before
				// sending.
				HttpParams params = httpClient.getParams();
				HttpConnectionParams.setSoTimeout(params, readTimeout);
				httpClient.setParams(params);
				org.apache.http.HttpResponse r = null;
				try {
					r = httpClient.execute(httpHost, request);
					response = new OptionsResponse(r);
					logger.debug(response);
					
				} catch (SocketException e) {
					throw e;
				} catch (SocketTimeoutException e) {
					throw e;
				} catch (InterruptedIOException e) {
					throw e;
				} catch (UnknownHostException e) {
					throw e;
				} catch (SSLException e) {
					throw e;
				} catch (HttpResponseException e) {
					// A 451 status with a response in hand becomes an ErrorDetailException
					// carrying the redirect location taken from that response.
					if (r != null && e.getStatusCode() == 451) {
						throw new ErrorDetailException(e, HermesUtils.extractRedirectLocation(r));
					}
					throw e;
				} catch (ClientProtocolException e) {
					throw e;
				} catch (IOException e) {
					throw e;
				} catch (RuntimeException e) {
					throw new SyncException(e);
				}

		        // Searches the supported-commands list case-insensitively for the PROVISION and
		        // SETTINGS command names. "T" marks a command as supported, and null means it is
		        // absent.
		        String commands = response.getProtocolCommands();
		        String provision = null;
		        String settings = null;
		        if (commands != null) {
					if (commands.toUpperCase().contains(CommandType.PROVISION.getName().toUpperCase())) {
						provision = "T";
					}
					if (commands.toUpperCase().contains(CommandType.SETTINGS.getName().toUpperCase())) {
						settings = "T";
					}
				}
		        // Create ServerOptions object and return it
		        return (new ServerOptions(this, response.getActiveSyncVersion(), response.getServerVersion(),
		        		provision, settings));
			}
			else {
				URL mUrl;
				HttpsURLConnection connection;
				try {
					mUrl = new URL(httpHost.toString() + Endpoint.path);
					connection = (HttpsURLConnection) mUrl.openConnection();
				} catch (MalformedURLException e) {
					throw e;
				} catch (SocketException e) {
					throw e;
				} catch (SocketTimeoutException e) {
					throw e;
				} catch(InterruptedIOException e) {
					throw e;
				} catch (UnknownHostException e) {
					throw e;
				} catch (SSLException e) {
					throw e;
				} catch (ProtocolException e) {
					throw e;
				} catch (IOException e) {
					throw e;
				}
				
				if (connection == null) {
					throw new SyncException("Https connection failure.");
				}
				try {
		        connection.setConnectTimeout(connectTimeout);
		        try {
					connection.setRequestMethod("OPTIONS");
				} catch (ProtocolException e) {
					throw e;
				}
		        String basicAuth = buildBasicAuth(domain, username, password);
				connection.setRequestProperty("Authorization", "Basic " + basicAuth);
				
				// Reading header 0 sends the request and returns the status line. "HTTP/1.1 200
				// OK" splits into three parts, giving code 200 and reason "OK". A null or empty
				// status line is reported as an unresolved host, and a non-numeric code becomes a
				// SyncException.
				String statusLine = connection.getHeaderField(0);
				if (statusLine == null || statusLine.length() == 0) {
					throw new UnknownHostException("Host is unresolved: " + httpHost.toString());
				}
				String[] statusParts = statusLine.split(" ", 3);
				try {
					response = new OptionsResponse(new BasicHttpResponse(new BasicStatusLine(
							HttpVersion.HTTP_1_1, Integer.parseInt(statusParts[1]),
							statusParts.length > 2 ? statusParts[2] : "")));
				} catch (NumberFormatException e) {
					throw new SyncException(e);
				}
			
				
				// Copies every header from index 1 until one is null, so that OptionsResponse can
				// read the version and commands headers.
				int iterator = 1;
				while (connection.getHeaderField(iterator) != null) {
					response.addHeader(connection.getHeaderFieldKey(iterator), connection.getHeaderField(iterator));
					iterator++;
				}
				logger.debug(response);
		        
				int responseCode = response.getStatusLine().getStatusCode();
				// Only status 200 yields ServerOptions. Any other status is logged and thrown as
				// an HttpResponseException.
				switch (responseCode) {
					case HttpStatus.SC_OK:
				        String commands = response.getProtocolCommands();
				        String provision = null;
				        String settings = null;
				        if (commands != null) {
							if (commands.toUpperCase().contains(CommandType.PROVISION.getName().toUpperCase())) {
								provision = "T";
							}
							if (commands.toUpperCase().contains(CommandType.SETTINGS.getName().toUpperCase())) {
								settings = "T";
							}
						}
				        // Create ServerOptions object and return it
				        return (new ServerOptions(this, response.getActiveSyncVersion(),
				        		response.getServerVersion(), provision, settings));
					default:
						logger.warn(request);
						logger.error(response);
						throw new HttpResponseException(responseCode,
								response.getStatusLine().getReasonPhrase());
				}
				} finally {
					// Runs on every outcome once the connection is open, including the thrown
					// non-200 case.
					connection.disconnect();
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Sends one request and returns the raw response. On the client path the entity is left unread
	 * for the caller. When a context is given and the network is down, it fails early with a
	 * SocketException.
	 */
	public org.apache.http.HttpResponse execute(ActiveSyncRequest request) {
		try {
			if (context != null) {
				if (!HermesUtils.isNetworkConnected(context)) {
					throw new SocketException("Network is disconnected...");
				}
			}
			if (httpClient != null) {
				// Ping timeout: 66 seconds when the heartbeat is 60 seconds or less, otherwise
				// (heartbeat + 180) seconds. A heartbeat of 480 gives 660000 ms. Sync uses 180 s
				// and Activate 30 s. Other request types keep whatever timeout the last call left
				// on the shared params.
				if (request instanceof PingRequest) {
					HttpParams params = httpClient.getParams();
					int interval = ((PingRequest)request).getHeartbeatInterval();
					int timeout = 66000;
					if (interval > 60) {
						timeout = 1000 * (interval + 180);
					}
					HttpConnectionParams.setSoTimeout(params, timeout);
					httpClient.setParams(params);

				}
				else if (request instanceof SyncRequest) {
					HttpParams params = httpClient.getParams();
					HttpConnectionParams.setSoTimeout(params, longTimeout);
					httpClient.setParams(params);
				}
				else if (request instanceof ActivateRequest) {
					HttpParams params = httpClient.getParams();
					HttpConnectionParams.setSoTimeout(params, shortTimeout);
					httpClient.setParams(params);
				}
				org.apache.http.HttpResponse response;
				try {
					response = httpClient.execute(httpHost, request);
				} catch (OutOfMemoryError e) {
					throw new SyncException(e);
				} catch (UnknownHostException e) {
					throw e;
				} catch (SSLHandshakeException e) {
					// Re-establish trusted certificates
					TrustStore.restoreCertificates(context);
					throw e;
				} catch (SSLException e) {
					throw e;
				} catch (SocketException e) {
					throw e;
				} catch (SocketTimeoutException e) {
					throw e;
				} catch(InterruptedIOException e) {
					throw e;
				} catch (ClientProtocolException e) {
					throw new SyncException(e);
				} catch (IOException e) {
					throw e;
				} catch (RuntimeException e) {
					throw new SyncException(e);
				}
				return response;
			}
			else {
				URL mUrl;
				try {
					// Builds the URL from httpHost's URI followed by the request's URI.
					mUrl = new URL(httpHost.toString() + request.getURI().toString());
				} catch (MalformedURLException e) {
					throw new SyncException(e);
				}
				
				try {
					// Stored in the field rather than a local so that abort can reach it.
					urlConnection = (HttpsURLConnection) mUrl.openConnection();
				} catch (UnknownHostException e) {
					throw e;
				} catch (SSLException e) {
					throw e;
				} catch (SocketException e) {
					throw e;
				} catch (SocketTimeoutException e) {
					throw e;
				} catch(InterruptedIOException e) {
					throw e;
				} catch (IOException e) {
					throw e;
				}
				if (urlConnection == null) {
					throw new SyncException("Http connection failure.");
				}
		        try {
					// Always POST, whatever method the request object carries.
					urlConnection.setRequestMethod("POST");
				} catch (ProtocolException e) {
					throw new SyncException(e);
				}
		        urlConnection.setDoOutput(true);
		        urlConnection.setDoInput(true);

		        Header [] headers = request.getAllHeaders();
				for (Header item: headers) {
					urlConnection.addRequestProperty(item.getName(), item.getValue());
				}
				HttpEntity post = request.getEntity();

				// The body is streamed only when its declared length is positive. Otherwise an
				// explicit Content-Length of 0 is sent. Stream I/O errors other than the listed
				// transport ones become SyncException.
				if (post != null && post.getContentLength() > 0) {
					try {
						OutputStream out = urlConnection.getOutputStream();
						post.writeTo(out);
						out.flush();
						out.close();
					} catch (UnknownHostException e) {
						throw e;
					} catch (SSLException e) {
						throw e;
					} catch (SocketException e) {
						throw e;
					} catch (IOException e) {
						throw new SyncException(e);
					}
				} else {
					urlConnection.addRequestProperty("Content-Length", "0");
				}
				
				// Parses the status line the same way as requestOptions. A null or empty line is
				// reported as an unresolved host.
				String statusLine = urlConnection.getHeaderField(0);
				if (statusLine == null || statusLine.length() == 0) {
					throw new UnknownHostException("Host is unresolved: " + httpHost.toString());
				}
				String[] statusParts = statusLine.split(" ", 3);
				BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(
						HttpVersion.HTTP_1_1, Integer.parseInt(statusParts[1]),
						statusParts.length > 2 ? statusParts[2] : ""));
		
				int responseCode = response.getStatusLine().getStatusCode();
				switch (responseCode) {
					default:
						break;
				}
				
				// Stops at the first null header key. setHeader replaces earlier values, so if a
				// name repeats, only its last value is kept.
				int iterator = 1;
				while (true) {
					String key = urlConnection.getHeaderFieldKey(iterator);
					String value = urlConnection.getHeaderField(iterator);
					if (key == null) {
						break;
					}
					response.setHeader(key, value);
					iterator++;
				}
				
				// getContentLength is -1 when the length is unknown. Any non-zero value, including
				// -1, attaches the input stream as the entity. If opening the stream fails, for
				// example with FileNotFoundException, the response is returned without a body.
				int contentLength = urlConnection.getContentLength();
				if (contentLength != 0) {
					try {
						response.setEntity(new InputStreamEntity(urlConnection.getInputStream(), contentLength));
					} catch (FileNotFoundException e) {
						// No response stream is available
					} catch (IOException e) {
						// Response is returned without a body
					}
				}
				return response;
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * On the client path the request itself is aborted. Otherwise the last connection execute
	 * opened is disconnected, which may belong to a different request if calls overlap.
	 */
	public void abort(ActiveSyncRequest request) {
		if (httpClient != null) {
			request.abort();
		} else if (urlConnection != null) {
			urlConnection.disconnect();
		}
	}

	/**
	 * A null type becomes "Android". Spaces and hyphens are removed, so "Android-Phone 2" becomes
	 * "AndroidPhone2".
	 */
	private String sanitizeDeviceType(String deviceType) {
		if (deviceType == null) {
			deviceType = "Android";
		}
		
		return deviceType.replaceAll(" |-", "");
	}
	
	/**
	 * A null or empty id is replaced by a hash of a fixed string, falling back to its hex form if
	 * md5Hex returns an empty string. A non-empty id must have at least 16 characters, or
	 * substring throws.
	 */
	private String truncateDeviceId(String deviceId) {
		if (deviceId == null || deviceId.length() == 0) {
			String md5Zero = "000000000000000";
			String md5Value = HermesUtils.md5Hex(md5Zero);
			if (md5Value.length() == 0) {
				md5Value = HermesUtils.toHex(md5Zero);
			}
			deviceId = md5Value.substring(0, 16);
		} else {
			deviceId = deviceId.substring(0, 16);
		}
		
		return deviceId;
	}

	/**
	 * Returns the static base agent plus "/" plus the version, e.g. base + "/2.0304".
	 */
	private String buildUserAgent(String deviceType, String buildVersion) {
		return userAgent + "/" + buildVersion;
	}

	/**
	 * Builds "MANUFACTURER-MODEL(suffix)" with the manufacturer upper-cased. MANUFACTURER is read
	 * by reflection, and a placeholder chosen by sdkVersion is used when the field is absent.
	 * Characters other than letters, digits, hyphens and parentheses are stripped, some upper-case
	 * words are shortened, and the result is capped at 150 characters. Any exception yields a
	 * fixed fallback agent.
	 */
	private static String buildBaseUserAgent() {
		String agent;
		try {
			String suffix = HermesUtils.toHex("Nimbra").substring(0, 8);
			suffix = suffix + "SAM";
			String manufacturerName = null;
			try {
			    Field prop = Build.class.getDeclaredField("MANUFACTURER");
			    prop.setAccessible(true);
			    manufacturerName = prop.get(Build.class).toString();
			} catch (Exception e) {
				if (sdkVersion == 3) {
					manufacturerName = "CUPCAKEDEVICE";
				} else {
					manufacturerName = "FIRSTDEVICE";
				}
			}
			manufacturerName = manufacturerName.toUpperCase();
			agent = (manufacturerName + "-" + android.os.Build.MODEL + "(" +
					suffix + ")").replaceAll("[^A-Za-z0-9\\-()]", "")
					.replaceAll("SONYERICSSON", "SEMC").replaceAll("DOCOMO", "NTTDCM")
					.replaceAll("BLAZER", "BLZR").replaceAll("WINDOWS", "WIN")
					.replaceAll("SYMBIAN", "SYBN").replaceAll("MOZILLA", "MZLA")
					.replaceAll("OPERA", "OPRA");
			if (agent.length() > 150) {
				agent = agent.substring(0, 150);
			}
		} catch (Exception e) {
			agent = "Nimbra";
		}
		return agent;
	}

    private String buildBasicAuth(String domain, String userName, String password) {
    	String authString = null;
		if (domain != null) {
			authString = domain + "\\" + userName + ":" + password;
			authString = new String(org.apache.commons.codec.binary.Base64.encodeBase64(new String(authString).getBytes()));
		} else if (userName != null && password != null) {
			authString = userName + ":" + password;
			authString = new String(org.apache.commons.codec.binary.Base64.encodeBase64(new String(authString).getBytes()));
		}
		return authString;
    }
    
    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original Throwable is thrown as is. The RuntimeException
        // return type only lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }
    
    static {
    	// sdkVersion must be set before buildBaseUserAgent runs, because the manufacturer fallback
    	// reads it.
    	try {
    		sdkVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
    	} catch (NumberFormatException e) {
    		// SDK version stays unknown
    	} 
    	userAgent = buildBaseUserAgent();
    }
	
}
