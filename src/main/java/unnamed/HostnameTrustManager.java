/*
 * An X509TrustManager bound to one host name that leaves trust decisions to a CertificateVerifier.
 * A server chain passes if the system manager accepts it or, failing that, if the custom manager
 * accepts the leaf certificate alone. The leaf must then match the host name or be recorded for it
 * in the verifier's host map. Each failure is recorded in the verifier's lastError before the
 * exception is thrown.
 */
package unnamed;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Verifies certificate issuer and host name
 */
public final class HostnameTrustManager implements X509TrustManager
{
    private CertificateVerifier verifier;

    private final String hostname;

    public HostnameTrustManager(CertificateVerifier verifier, String hostname)
    {
        this.verifier = verifier;
        this.hostname = hostname;
    }

    @Override
    public final void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException
    {
        // Client chains are judged by the system manager alone.
        this.verifier.systemTrustManager.checkClientTrusted(chain, authType);
    }

    /**
     * Checks whether the provided certificate chain is trusted. First the system trust manager is queried. If that
     * fails the custom key store will be queried. Then the host name must match the certificate or be one the user
     * has already accepted for it.
     * 
     * @throws CertificateException
     */
    @Override
    public final void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException
    {
        // Cleared first so that a successful check never leaves a stale error from an earlier one.
        this.verifier.lastError = null;
    	try
        {
            if(this.verifier.systemTrustManager != null)
            {
                try
                {
                	this.verifier.systemTrustManager.checkServerTrusted(chain, authType);    
                }
                catch (CertificateException e)
                {
                    e.printStackTrace();
                    // The fallback checks only chain[0], so user-granted trust applies to the leaf
                    // certificate alone.
                    this.verifier.customTrustManager.checkServerTrusted(new X509Certificate[]{chain[0]}, authType);
                }
            }
            else
            {
                this.verifier.customTrustManager.checkServerTrusted(new X509Certificate[]{chain[0]}, authType);
            }
        }
        catch (CertificateException e)
        {
            // A trust failure from either manager is recorded as UNTRUSTED with the full chain,
            // and the same exception is rethrown.
            this.verifier.lastError = new CertificateError();
            this.verifier.lastError.certificateChain = chain;
            this.verifier.lastError.errorType = CertificateErrorType.UNTRUSTED;
            throw e;
        }

        // A mismatch is reported only when the certificate's own names fail to match and the user
        // has not accepted this certificate for this host.
        if(!CertificateHostVerifier.verify(chain[0], this.hostname) && !this.verifier.hasHostCertificate(chain[0], hostname))
        {
            this.verifier.lastError = new CertificateError();
            this.verifier.lastError.certificateChain = chain;
            this.verifier.lastError.errorType = CertificateErrorType.HOSTNAME_MISMATCH;
            this.verifier.lastError.hostname = hostname;
            throw new CertificateException("Certificate domain name does not match " + this.hostname);
        }
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers()
    {
        // The advertised issuers come from the system store only.
        return this.verifier.systemTrustManager.getAcceptedIssuers();
    }
}
