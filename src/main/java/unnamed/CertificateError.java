/*
 * Describes a failed certificate check: its kind, the presented chain and, for host name
 * mismatches, the host name.
 */
package unnamed;

import java.security.cert.X509Certificate;

public final class CertificateError
{
    public CertificateErrorType errorType;
    public X509Certificate[] certificateChain;
    public String hostname;
}
