package unnamed;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import java.security.cert.Certificate;

public final class TlsTransportLayer implements PublicKeyProvider, TransportLayer
{
    private final TransportLayer transport;
    private final SSLEngine sslEngine;

    private final ByteBuffer inboundBuffer;
    private ByteBuffer appBuffer;
    private final ByteBuffer outboundBuffer;

    public TlsTransportLayer(CertificateVerifier certificateVerifier, TransportLayer transport) throws KeyManagementException, NoSuchAlgorithmException {
        this.transport = transport;
        TrustManager trustmgr = certificateVerifier == null ?
            defaultTrustManager() :
            certificateVerifier.createTrustManager(this.transport.getHost());

        SSLContext sslContext = SSLContext.getInstance("TLS");

        sslContext.init(null, new TrustManager[] { trustmgr }, null);
        sslEngine = sslContext.createSSLEngine(getHost(), getPort());

        sslEngine.setUseClientMode(true);

        SSLSession sslSession = sslEngine.getSession();
        this.inboundBuffer = ByteBuffer.allocate(sslSession.getPacketBufferSize());
        this.appBuffer = ByteBuffer.allocate(sslSession.getApplicationBufferSize());
        this.outboundBuffer = ByteBuffer.allocate(sslSession.getPacketBufferSize());
    }

    private static TrustManager defaultTrustManager() throws KeyManagementException {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager)
                    return tm;
            }
            throw new KeyManagementException("No X509TrustManager available");
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            throw new KeyManagementException(e);
        }
    }

    public final void connect() {
        // Nothing to do.
    }

    public final void disconnect() throws IOException, InterruptedException {
        transport.disconnect();
    }

    public final synchronized void send(ByteBuffer buff) throws IOException, InterruptedException {
        while (true) {
            SSLEngineResult rc;

            // The engine is shared between the sending and the receiving thread,
            // so access to it is synchronized on sslEngine
            synchronized (sslEngine) {
                rc = sslEngine.wrap(buff, outboundBuffer);
            }

            boolean isDebug = DebugConfig.debugEnabled;

            switch (rc.getStatus()) {
                case OK: {
                    if (rc.bytesProduced() > 0) {
                        // we have to flip the outboundBuffers buffer, before we
                        // send the data
                        outboundBuffer.flip();
                        transport.send(outboundBuffer);
                        outboundBuffer.compact();
                    }

                    SSLEngineResult.HandshakeStatus hs = rc.getHandshakeStatus();

                    switch (hs) {
                        case NEED_TASK: {
                            Runnable task;
                            // we may have to run several tasks
                            do {
                                // synchronized on sslEngine
                                synchronized (sslEngine) {
                                    task = sslEngine.getDelegatedTask();
                                }
                                if (task != null)
                                    task.run();
                            }
                            while (task != null);
                        }
                            break;

                        case NEED_WRAP:
                            // continue wrapping
                            break;

                        case NEED_UNWRAP:
                            // give the receiving side time to unwrap the handshake data
                            Thread.sleep(100);
                            break;

                        case NOT_HANDSHAKING:
                            break;

                        case FINISHED:
                            break;

                        default:
                            throw new RuntimeException("Unexpected handshake status: " + hs);
                    }

                  /* Check the buff, if more data consume the buffer again */
                    if (!buff.hasRemaining()) {
                        return;
                    }

                    // Buff is not consumed, we need to continue wrap() the data and
                    // send them
                    break;
                }
                case BUFFER_OVERFLOW:
                    throw new RuntimeException();
                case BUFFER_UNDERFLOW:
                    throw new RuntimeException();
                case CLOSED:
                    throw new IOException("Connection is closed");
                default:
                    throw new RuntimeException("Unexpected status: " + rc.getStatus());
            }
        }
    }

    private void drainAppBuffer(ByteBuffer buff) {
        appBuffer.flip();
        // Copy as much as fits into the caller's buffer
        int toRead = Math.min(appBuffer.remaining(), buff.remaining());
        if (toRead > 0) {
            // copy to buff
            buff.put(appBuffer.array(), 0, toRead);
            appBuffer.position(toRead + appBuffer.position());
        }
        appBuffer.compact();
    }

    public final void receive(ByteBuffer buff) throws IOException, InterruptedException {
        // Hand out application data left over from a previous unwrap first
        drainAppBuffer(buff);

        if (!buff.hasRemaining()) {
            return;
        }

        boolean underflow = false;
        SSLEngineResult rc;

        do {
            boolean isDebug = DebugConfig.debugEnabled;

            if ((inboundBuffer.position() == 0) || underflow) {
                transport.receive(inboundBuffer);
                underflow = false;
            }

            inboundBuffer.flip();

            // now unwrap the data
            synchronized (sslEngine) {
                rc = sslEngine.unwrap(inboundBuffer, appBuffer);
            }
            inboundBuffer.compact();

            // handle ssl engine results
            switch (rc.getStatus()) {
                case OK:
                    // as good as it gets
                    break;
                case BUFFER_UNDERFLOW:
                    underflow = true;
                    break;
                case BUFFER_OVERFLOW:
                    ByteBuffer tmp = appBuffer;
                    appBuffer = ByteBuffer.allocate(appBuffer.capacity() + 3000);
                    tmp.flip();
                    appBuffer.put(tmp);
                    break;
                case CLOSED:
                    throw new IOException("Connection is closed");
                default:
                    throw new RuntimeException("Unexpected status: " + rc.getStatus());
            }

            // handle the handshake status
            final SSLEngineResult.HandshakeStatus hs = rc.getHandshakeStatus();
            switch (hs) {
                case NOT_HANDSHAKING:
                    break;
                case FINISHED:
                    break;
                case NEED_TASK: {
                    Runnable task;
                    do {
                        synchronized (sslEngine) {
                            task = sslEngine.getDelegatedTask();
                        }
                        if (task != null)
                            task.run();
                    } while (task != null);
                }
                    break;
                case NEED_WRAP:
                    // give the sending side time to wrap the handshake data
                    Thread.sleep(100);
                    break;
                case NEED_UNWRAP:
                    // more work to do since we are just entering or in the middle
                    // of handshaking.
                    // Just continue
                    break;
                default:
                    throw new RuntimeException("Unexpected handshake status: " + rc.getHandshakeStatus());
            }

            // Loop until at least one byte of application data has been produced
        }
        while (rc.bytesProduced() == 0);

        {
            // if application data is waiting, drain all up into our buffer.
            drainAppBuffer(buff);
        }
    }

    public final byte[] getServerPublicKey() throws IOException {
        Certificate cert = sslEngine.getSession().getPeerCertificates()[0];
        byte[] derEncodedPublicKey = cert.getPublicKey().getEncoded();
        // Take the bit string at index 1 of the encoded public key sequence
        ASN1InputStream inputstream = new ASN1InputStream(derEncodedPublicKey);
        ASN1Sequence publickeyinfo = (ASN1Sequence) inputstream.readObject();
        ASN1BitString pbits = (ASN1BitString) publickeyinfo.getObjectAt(1);
        return pbits.getBytes();
    }

    public final String getHost() {
        return transport.getHost();
    }

    public final int getPort() {
        return transport.getPort();
    }
}
