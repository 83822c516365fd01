/*
 * Keeps two X.509 trust managers, one built from the platform default trust store and one from a
 * subclass-supplied key store. It also keeps a map from certificate subject to the host names the
 * user has accepted. initTrustManagers must run first: it has the subclass load the key store and
 * host map, then builds both managers. addCertificates extends the key store and rebuilds the
 * custom manager. HostnameTrustManager instances from createTrustManager read these fields at
 * check time and write lastError.
 */
package unnamed;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Abstract class responsible for storing trusted host certificates and verifying them.
 */
public abstract class CertificateVerifier
{
    /**
     * Built from the default trust store; it stays null if the factory yields no X509TrustManager.
     */
    X509TrustManager systemTrustManager;
    /**
     * Built from keyStore and replaced each time addCertificates runs.
     */
    X509TrustManager customTrustManager;

    /**
     * Key store for user specified certificates
     */
    protected KeyStore keyStore;
    
    /**
     * Map of host certificates. Key is the lower-cased certificate subject, Value is the set of domain names known for the certificate.<br/>
     */
    protected Map hostCertificates;
    
    /**
     * Written by HostnameTrustManager on every server check: it is cleared first and set on
     * failure. All managers created from this verifier share it.
     */
    public CertificateError lastError;

    /**
     * Any failure, checked or not, propagates unchanged through sneakyThrow without being
     * declared.
     */
    public final void initTrustManagers()
    {
        try
        {
            this.loadKeyStore();
            this.loadHostMap();

            // Use custom key store to get user certificates.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            // Initialising from keyStore requires loadKeyStore to have set it. Only the first
            // X509TrustManager returned is kept.
            tmf.init(this.keyStore);

            TrustManager[] trustManagers = tmf.getTrustManagers();
            if (trustManagers != null)
            {
                for (TrustManager tm : trustManagers)
                {
                    if (tm instanceof X509TrustManager)
                    {
                        this.customTrustManager = (X509TrustManager)tm;
                        break;
                    }
                }
            }

            // Use system key store to get system certs
            tmf = TrustManagerFactory.getInstance("X509");
            // A null KeyStore makes the factory use the platform's default trust store.
            tmf.init((KeyStore)null);

            trustManagers = tmf.getTrustManagers();
            if (trustManagers != null)
            {
                for (TrustManager tm : trustManagers)
                {
                    if (tm instanceof X509TrustManager)
                    {
                        this.systemTrustManager = (X509TrustManager)tm;
                        break;
                    }
                }
            }

        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    /**
     * Adds a trusted certificate to the key store and to the trusted certificate manager
     * @param chain
     * @param saveKeyStore
     * @throws IOException
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     */
    public final void addCertificates(X509Certificate[] chain, boolean saveKeyStore) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException
    {
        // Each certificate is stored under its subject DN string, so a later certificate with the
        // same subject replaces the earlier entry.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");

        for (int i = 0; i < chain.length; i++)
        {
            // Add certificate to key store
            this.keyStore.setCertificateEntry(chain[i].getSubjectDN().toString(), chain[i]);
        }

        // The factory is initialised only after every entry is added, so the rebuilt custom
        // manager sees the whole chain.
        tmf.init(this.keyStore);

        TrustManager[] trustManagers = tmf.getTrustManagers();
        if (trustManagers != null)
        {
            for (TrustManager tm : trustManagers)
            {
                if (tm instanceof X509TrustManager)
                {
                    this.customTrustManager = (X509TrustManager)tm;
                    break;
                }
            }
        }

        // When saveKeyStore is true, the subclass hook loadCertificates runs after the rebuild.
        if (saveKeyStore)
        {
            this.loadCertificates();
        }
    }

    /**
     * The manager keeps a reference to this verifier, so certificates added later affect its
     * checks.
     */
    public final HostnameTrustManager createTrustManager(String hostname)
    {
        return new HostnameTrustManager(this, hostname);
    }
    
    public final void addHostCertificate(X509Certificate certificate, String hostname, boolean save) throws IOException
    {
        // The key is the lower-cased subject X.500 name and the host name is lower-cased too, so
        // matching ignores case. Repeated adds of the same pair collapse in the set.
        // hostCertificates must already be non-null.
        String key = certificate.getSubjectX500Principal().toString().toLowerCase(Locale.ENGLISH);
        Set certificateNames = (Set)this.hostCertificates.get(key.toLowerCase(Locale.ENGLISH));
        
        if (certificateNames == null)
        {
            this.hostCertificates.put(key, certificateNames = new HashSet());
        }
        
        certificateNames.add(hostname.toLowerCase(Locale.ENGLISH));
        if(save)
        {
            // The host map is saved only when save is true; otherwise the addition exists only in
            // memory.
            saveHostMap();
        }
    }
    
    public final boolean hasHostCertificate(X509Certificate certificate, String hostname)
    {
        boolean result = false;
        // Derives the same lower-cased key as addHostCertificate; an unknown subject yields false.
        String key = certificate.getSubjectX500Principal().toString().toLowerCase(Locale.ENGLISH);
        Set certificateNames = (Set)this.hostCertificates.get(key.toLowerCase(Locale.ENGLISH));
        if (certificateNames != null)
        {
            result = certificateNames.contains(hostname.toLowerCase(Locale.ENGLISH));
        }
        return result;
    }
    
    protected abstract void loadKeyStore() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException;

    protected abstract void loadCertificates() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException;
    
    public abstract void reset();
    
    /**
     * Read stored list of host certificates
     */
    protected abstract void loadHostMap() throws IOException, ClassNotFoundException;
    
    /**
     * Save list of host certificates
     */
    protected abstract void saveHostMap() throws IOException;

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is and the
        // method never returns normally.
        throw (T)thrown;
    }
}
