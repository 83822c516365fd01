package unnamed;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.impl.auth.NTLMScheme;
import org.apache.http.params.HttpParams;

/**
 * Makes the NTLM scheme for HTTP authentication at the gateway, with the messages built by
 * NtlmSession.
 */
public final class NtlmAuthSchemeFactory implements AuthSchemeFactory
{
	@Override
	public final AuthScheme newInstance(HttpParams params)
	{
		return new NTLMScheme(new NtlmHttpEngine());
	}
}
