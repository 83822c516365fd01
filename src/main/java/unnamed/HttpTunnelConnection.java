/*
 * Opens an HTTPS client connection through HttpClient's low-level operator API and authenticates
 * requests on it, with a scheme registry that holds only NTLM. The constructor builds the shared
 * HTTP context, the parameters, the scheme registry and an unopened connection. authenticate()
 * then drives the challenge-and-resend exchange over that one connection, keeping scheme state in
 * httpContext between rounds. shutdown() and finalize() stop the connection and, when one has been
 * set, receiverThread.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeRegistry;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.Credentials;
import org.apache.http.client.AuthenticationHandler;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.client.protocol.RequestTargetAuthentication;
import org.apache.http.conn.ClientConnectionOperator;
import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultTargetAuthenticationHandler;
import org.apache.http.impl.conn.DefaultClientConnectionOperator;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class HttpTunnelConnection
{
	protected final RpcHttpTransport transport;
	protected final String serverName;
	private final Credentials credentials;
	protected final UUID connectionId;
	/**
	 * A fresh random id for each instance, unlike connectionId, which the caller supplies.
	 */
	protected final UUID sessionId = UUID.randomUUID();
	protected final HttpContext httpContext;
	protected final HttpParams httpParams;
	protected final ClientConnectionOperator connectionOperator;
	protected final HttpHost targetHost;
	protected final OperatedClientConnection connection;
	protected final URI uri;
	private ConnectionFailureCallback callback;
	ErrorNotifier listener;
	protected Thread receiverThread;

	public HttpTunnelConnection(String serverName, RpcHttpTransport transport, Credentials credentials, URI uri,
		UUID connectionId, ErrorNotifier listener, ConnectionFailureCallback callback)
	{
		this.serverName = serverName;
		this.transport = transport;
		this.credentials = credentials;
		this.uri = uri;
		this.connectionId = connectionId;
		this.listener = listener;
		this.callback = callback;

		httpContext = new BasicHttpContext();
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		@SuppressWarnings("deprecation")
		Scheme scheme = new Scheme("https", this.transport.createSocketFactory(), 443);
		schemeRegistry.register(scheme);
		AuthSchemeRegistry authSchemeRegistry = new AuthSchemeRegistry();
		// selectScheme reads this registry from httpContext, so "ntlm" is the only scheme name
		// that can be chosen from a challenge.
		httpContext.setAttribute(ClientContext.AUTHSCHEME_REGISTRY, authSchemeRegistry);
		authSchemeRegistry.register("ntlm", new NtlmAuthSchemeFactory());

		httpParams = new BasicHttpParams();
		HttpClientParams.setRedirecting(httpParams, false);
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setUseExpectContinue(httpParams, false);

		connectionOperator = new DefaultClientConnectionOperator(schemeRegistry);
		// uri.getPort() is -1 when the URI has no port, and the https scheme resolves that to 443.
		targetHost = new HttpHost(this.uri.getHost(), this.uri.getPort(), this.uri.getScheme());
		// The connection is created unopened, so it must be opened through connectionOperator
		// before authenticate() writes to it.
		connection = connectionOperator.createConnection();
	}

	/**
	 * Sends the request and resends it with fresh credentials while the server keeps challenging,
	 * two rounds at most; checked exceptions escape undeclared and unwrapped.
	 */
	@SuppressWarnings("deprecation")
	protected final void authenticate(HttpRequest request)
	{
		try
		{
			// Each call gets a new AuthState with credentials for any scope, so no scheme carries
			// over from an earlier call.
			AuthState authState = new AuthState();
			httpContext.setAttribute(ClientContext.TARGET_AUTH_STATE, authState);
			authState.setAuthScope(AuthScope.ANY);
			authState.setCredentials(credentials);
			RequestTargetAuthentication reqTargetAuth = new RequestTargetAuthentication();
			DefaultTargetAuthenticationHandler respTargetAuth = new DefaultTargetAuthenticationHandler();

			connection.sendRequestHeader(request);
			connection.flush();
			HttpResponse response = connection.receiveResponseHeader();
			connection.receiveResponseEntity(response);

			// i counts challenge rounds. On the third, the failure callback runs and authentication
			// ends with what it throws, or else with an IOException.
			for (int i = 1; respTargetAuth.isAuthenticationRequested(response, httpContext); i++)
			{
				if (i > 2)
				{
					if (callback != null)
					{
						callback.onConnectionFailure();
					}
					throw new IOException("Authentication failed: server keeps challenging");
				}
				HttpEntity entity = response.getEntity();
				if (entity != null)
				{
					// Draining the challenge body keeps its leftover bytes from being read as part
					// of the next response on the same connection.
					entity.consumeContent();
				}
				Map<String, Header> challenges = respTargetAuth.getChallenges(response, httpContext);
				try
				{
					// The scheme is picked in the first round and kept in authState, so the second
					// round hands the new challenge to the same scheme object.
					AuthScheme authScheme = authState.getAuthScheme();
					if (authScheme == null)
					{
						AuthenticationHandler handler = (AuthenticationHandler) respTargetAuth;
						authScheme = handler.selectScheme(challenges, response, httpContext);
						authState.setAuthScheme(authScheme);
					}
					String id = authScheme.getSchemeName();
					// The handler lower-cases challenge keys, so the scheme name is lower-cased
					// before the lookup.
					Header challenge = challenges.get(id.toLowerCase(Locale.ENGLISH));
					if (challenge == null)
					{
						throw new AuthenticationException(id + " authorization challenge expected, but not found");
					}
					authScheme.processChallenge(challenge);
				}
				catch (AuthenticationException ex)
				{
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					ex.printStackTrace(pw);
					throw new IOException(sw.toString());
				}
				// Adds the Authorization header from authState. It is removed right after sending
				// because process() leaves unchanged a request that already has one.
				reqTargetAuth.process(request, httpContext);
				connection.sendRequestHeader(request);
				connection.flush();
				request.removeHeaders("Authorization");
				response = connection.receiveResponseHeader();
				connection.receiveResponseEntity(response);
			}

			HttpEntity entity = response.getEntity();

			if (entity != null)
			{
				entity.consumeContent();
			}
		}
		catch (Throwable ex)
		{
			throw HttpTunnelConnection.<RuntimeException>sneakyThrow(ex);
		}
	}

	public final void shutdown()
	{
		try
		{
			// Closing the socket first wakes a thread blocked in a socket read, which interrupt()
			// alone does not do.
			connection.shutdown();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		if (receiverThread != null)
		{
			receiverThread.interrupt();
		}
	}

	@Override
	protected void finalize() throws Throwable
	{
		try
		{
			if (receiverThread != null)
			{
				receiverThread.interrupt();
				boolean done = false;
				// join() is retried after each interruption, so finalize returns only once
				// receiverThread has ended.
				while (!done)
				{
					try
					{
						receiverThread.join();
						done = true;
					}
					catch (InterruptedException ex)
					{
						ex.printStackTrace();
					}
				}
			}
		}
		finally
		{
			super.finalize();
		}
	}

	// Rethrows any throwable, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The unchecked cast is erased, so the original throwable propagates as it is. The
		// RuntimeException return type only lets callers write throw sneakyThrow(ex).
		throw (T) thrown;
	}
}
