package unnamed;

import java.nio.charset.StandardCharsets;

import org.apache.http.impl.auth.NTLMEngine;
import org.apache.http.impl.auth.NTLMEngineException;

/**
 * NTLM messages for HTTP authentication, Base64-encoded as the Authorization header carries
 * them. One instance serves one handshake.
 */
final class NtlmHttpEngine implements NTLMEngine
{
	private final NtlmSession ntlm = new NtlmSession();

	@Override
	public final String generateType1Msg(String domain, String workstation)
	{
		// The same flags as the RPC bind: key exchange, 128-bit, extended session security, signing
		byte[] message = ntlm.createNegotiateMessage(0x60080010, null, null);
		return new String(Base64Coder.encode(message), StandardCharsets.US_ASCII);
	}

	@Override
	public final String generateType3Msg(String username, String password, String domain, String workstation,
		String challenge) throws NTLMEngineException
	{
		try
		{
			byte[] challengeMessage = Base64Coder.decode(challenge.getBytes(StandardCharsets.US_ASCII));
			byte[] message = ntlm.processChallenge(challengeMessage, domain, username, password, workstation);
			return new String(Base64Coder.encode(message), StandardCharsets.US_ASCII);
		}
		catch (Exception e)
		{
			throw new NTLMEngineException(e.getMessage(), e);
		}
	}
}
