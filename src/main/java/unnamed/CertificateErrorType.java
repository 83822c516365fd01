package unnamed;

public enum CertificateErrorType
{
    /**
     * Certificate is not trusted
     */
    UNTRUSTED,
    
    /**
     * Host name does not match certificate
     */
    HOSTNAME_MISMATCH,
}
