/*
 * Runs the X.224 connection phase of an RDP session over a TpktLayer and afterwards frames
 * outgoing data. sendConnectionRequest sends the cookie and the requested protocols, then waits
 * for the confirm. receive handles the Connection Confirm: it applies the negotiated protocol,
 * switching the transport to TLS and running CredSSP where asked, and then hands over to the
 * McsConnection listener. Once connected, receive passes data PDUs to the listener and sendData
 * frames outgoing ones.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.security.cert.CertificateException;

public final class RdpConnection
{
    /**
     * RdplibException receives onSecurityError when a required TLS request is refused, and
     * onMissingCredentials when CredSSP lacks a username or password.
     */
    private final Runnable onSecurityError;
    private Runnable onMissingCredentials, onConnected;
    private final boolean requireTls;
    /**
     * username, password and domain are passed to CredSSP; only username also shapes the cookie,
     * and clientHostname goes to authenticate.
     */
    private String username, password, domain, clientHostname;
    // RDP state
    private TpktLayer tpkt = null;
    private McsConnection listener = null;
    /**
     * The state is INITIAL until sendConnectionRequest, WAITING_CC until the confirm is handled,
     * then CONNECTED; receive reacts only in the last two states.
     */
    private ConnectionState3 state = ConnectionState3.INITIAL;
    /**
     * This field is static, so one holder serves every instance; it keeps the X.224 type code read
     * by the current receive call.
     */
    private static final IntHolder x224Pdu = new IntHolder();
    /**
     * Holds either the constructor's 28-byte array or the array given to setCookie.
     */
    private byte[] cookieBytes = null;
    // number of cookie bytes to send
    private int cookieEnd;
    /**
     * Holds the requested protocol bits; receive replaces them with the server's choice, or with 0
     * when the confirm carries no negotiation data.
     */
    private int securityFlags;

    /**
     * Static accessor for the onConnected callback, which this class itself never runs.
     */
    public static Runnable getOnConnected(RdpConnection instance)
    {
        return instance.onConnected;
    }

    public RdpConnection(TpktLayer tpkt, Runnable onSecurityError, Runnable onMissingCredentials, Runnable onConnected,
                         boolean requireTls, int securityFlags,
                         String username, String password, String domain, String clientHostname)
    {
        this.tpkt = tpkt;
        this.onSecurityError = onSecurityError;
        this.onMissingCredentials = onMissingCredentials;
        this.onConnected = onConnected;
        this.requireTls = requireTls;
        this.securityFlags = securityFlags;
        this.username = username;
        this.password = password;
        this.domain = domain;
        this.clientHostname = clientHostname;
        
        // The 17 fixed bytes are followed by up to nine username bytes and then CR LF, so 28 bytes
        // fit the longest case exactly.
        cookieBytes = new byte[] {
                0x43, 0x6F, 0x6F, 0x6B, 0x69, 0x65, 0x3A, 0x20,
                0x6D, 0x73, 0x74, 0x73, 0x68, 0x61, 0x73, 0x68,
                0x3D, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00 };
        byte[] utf8;
        try
        {
            utf8 = this.username != null ? this.username.getBytes("UTF-8") : new byte[0];
        }
        catch (UnsupportedEncodingException ex)
        {
            throw new RuntimeException(ex);
        }
        // Longer UTF-8 names are cut to 9 bytes. For example, "guest" fills indexes 17 to 21, CR
        // goes to 22 and LF to 23, making cookieEnd 24; a null username gives cookieEnd 19.
        int length = Math.min(utf8.length, 9);
        System.arraycopy(utf8, 0, cookieBytes, 8 + 9, length);
        cookieBytes[8 + 9 + length++] = 0x0D; // \r
        cookieBytes[8 + 9 + length++] = 0x0A; // \n
        cookieEnd = 8 + 9 + length;
    }

    /**
     * Only the CredSSP step in receive reads these values, so they must be set before the confirm
     * arrives; the cookie keeps the constructor's username.
     */
    public final void setCredentials(String username, String password, String domain)
    {
        this.username = username;
        this.password = password;
        this.domain = domain;
    }

    /**
     * Must be called before the Connection Confirm arrives, because receive calls the listener
     * right after negotiation.
     */
    public final void setListener(McsConnection listener)
    {
        this.listener = listener;
    }

    /**
     * Only the state is reset and securityFlags keeps its last value. After the TLS-refusal path
     * has set securityFlags to 0, the next request therefore asks for 0.
     */
    public final void reset()
    {
        state = ConnectionState3.INITIAL;
    }

    public final void sendConnectionRequest() throws InterruptedException {
        // X.224 Connection Request, filled in from its last byte towards the start
        int offset = 8;
        // The negotiation request takes offsets up to 8: protocols at 4, length 8 at 6, flags at 7
        // and type 1 at 8.
        SendingBuffer buf = SendingBuffer.create();

        // requestedProtocols
        buf.writeIntLE(4, securityFlags);
        // RDP_NEG_REQ length
        buf.writeShortLE(6, 8);
        // RDP_NEG_REQ flags
        buf.writeByte(7, 0);
        // RDP_NEG_REQ type
        buf.writeByte(8, 1);

        // the routing cookie precedes RDP_NEG_REQ
        if (cookieBytes != null && cookieEnd > 0) {
            // The cookie takes the next cookieEnd offsets, so a 24-byte cookie moves offset from 8
            // to 32; a null or empty cookie is left out and offset stays 8.
            offset = cookieEnd + 8;
            buf.writeBytesRange(offset, cookieBytes, 0, cookieEnd);
        }

        // class option
        ++offset;
        buf.writeByte(offset, 0);
        // source reference
        offset += 2;
        buf.writeShortBE(offset, 0);
        // destination reference
        offset += 2;
        buf.writeShortBE(offset, 0);
        // type: connection request
        ++offset;
        buf.writeByte(offset, 0xe0);
        // length indicator
        ++offset;
        // The length indicator counts every written byte except itself. Without a cookie, offset
        // ends at 15 and the value is 14; with the 24-byte cookie, offset ends at 39 and the value
        // is 38.
        buf.writeByte(offset, offset - 1);
        tpkt.writeHeader(buf, offset, offset);

        // receive handles a Connection Confirm only in this state.
        state = ConnectionState3.WAITING_CC;
    }

    public final void receive(ReceivingBuffer buf, int length)
            throws RdplibException, IOException, InterruptedException, InvalidKeyException,
            KeyManagementException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, CertificateException
    {
        // The first byte is read and ignored. The type code at offset 1 picks the branch, and
        // offset then points past those two bytes; any state other than WAITING_CC and CONNECTED
        // ignores the PDU.
        int offset = 0;
        buf.readByte(offset);
        x224Pdu.value = buf.readByte(offset + 1);
        offset += 2;
        switch (state)
        {
            default:
                break;
            case WAITING_CC:
                switch (x224Pdu.value)
                {
                    default:
                        throw new RdplibException(
                                "Received unexpected X224 PDU code: " + x224Pdu.value
                                + " while waiting for Connection Confirm");
                    case 0xD0: // Connection Confirm
                        // a negotiation response or failure follows only in a long enough PDU
                        if (length - 7 >= 8)
                        {
                            // The check length - 7 >= 8 needs a length of at least 15; the
                            // negotiation type is then read at byte 7 and its 4-byte value at byte
                            // 11.
                            int negotiationType = buf.readByte(offset + 5);
                            switch (negotiationType)
                            {
                                case 0x02: // TYPE_RDP_NEG_RSP
                                    // flags
                                    buf.readByte(offset + 6);
                                    // The server's chosen protocol replaces the requested bits. A
                                    // negotiation type other than 2 or 3 leaves the requested bits
                                    // in place.
                                    securityFlags = buf.readIntLE(offset + 9);
                                    break;
                                case 0x03: // TYPE_RDP_NEG_FAILURE
                                    int failureCode = buf.readIntLE(offset + 9);
                                    // When TLS is required, protocols were requested and the
                                    // failure code is 2, securityFlags is cleared and
                                    // onSecurityError is thrown. Every other failure code throws
                                    // its message, which is empty for unknown codes.
                                    if (requireTls && securityFlags != 0 && failureCode == 0x02)
                                    {
                                        securityFlags = 0;
                                        throw new RdplibException(onSecurityError);
                                    }

                                    String errorString;
                                    switch (failureCode)
                                    {
                                        default:
                                            errorString = "";
                                            break;
                                        case 0x01:
                                            errorString = "The server requires that the client support Enhanced"
                                                    + " RDP Security (section 5.4) with either TLS 1.0 (section 5.4.5.1)"
                                                    + " or CredSSP (section 5.4.5.2). If only CredSSP was requested then"
                                                    + " the server only supports TLS.";
                                            break;
                                        case 0x02:
                                            errorString = "The server is configured to only use Standard RDP Security"
                                                    + " mechanisms (section 5.3) and does not support any External Security Protocols"
                                                    + " (section 5.4.5).";
                                            break;
                                        case 0x03:
                                            errorString = "The server does not possess a valid server authentication certificate and"
                                                    + " cannot initialize the External Security Protocol Provider (section 5.4.5).";
                                            break;
                                        case 0x04:
                                            errorString = "The list of requested security protocols is not"
                                                    + " consistent with the current security protocol in effect. This error"
                                                    + " is only possible when the Direct Approach (see sections 5.4.2.2 and"
                                                    + " 1.3.1.2 is used and an External Security Protocol (section 5.4.5) is already being used.";
                                            break;
                                        case 0x05:
                                            errorString = "The server requires that the client support Enhanced RDP Security"
                                                    + " (section 5.4) with CredSSP (section 5.4.5.2).";
                                            break;
                                    }
                                    throw new RdplibException(errorString);
                            }
                        }
                        else
                        {
                            // Without negotiation data, securityFlags becomes 0, so both the TLS
                            // and CredSSP steps are skipped.
                            securityFlags = 0;
                        }
                        // TLS, or CredSSP which runs over TLS
                        if ((securityFlags & 1) != 0 || (securityFlags & 2) != 0)
                        {
                            if (DebugConfig.debugEnabled)
                            {
                                System.out.println("Entering TpktLayer.connectTls");
                            }
                            // A plain socket is replaced by an SSLSocket layered over it, and both
                            // stream wrappers are rebuilt over the new socket so that later reads
                            // and writes go through TLS.
                            if (tpkt.lowerLayer instanceof SocketConnection)
                            {
                                // wrap the plain socket in an SSL socket
                                SocketConnection socketTransport = (SocketConnection) tpkt.lowerLayer;
                                tpkt.config = socketTransport;
                                CertificateVerifier trustProvider = tpkt.owner;
                                // tpkt.owner supplies a trust manager for the host; when
                                // tpkt.owner is null, a TrustAllManager is used.
                                TrustManager trustManager = trustProvider != null
                                        ? trustProvider.createTrustManager(socketTransport.host)
                                        : new TrustAllManager();
                                SSLContext context = SSLContext.getInstance("TLS");
                                context.init(null, new TrustManager[]{trustManager}, null);
                                socketTransport.socket = context.getSocketFactory().createSocket(
                                        socketTransport.socket, socketTransport.host, socketTransport.port, true);
                                // The handshake runs here, on the protocol thread, so a rejected certificate
                                // reaches the certificate prompt and not the send thread's "socket closed".
                                ((javax.net.ssl.SSLSocket) socketTransport.socket).startHandshake();
                                socketTransport.input = new DataInputStream(
                                        new BufferedInputStream(socketTransport.socket.getInputStream()));
                                socketTransport.output = new DataOutputStream(
                                        new BufferedOutputStream(socketTransport.socket.getOutputStream()));
                                tpkt.usesSslEngine = false;
                            }
                            else
                            {
                                // other transports get TLS through an SSL engine
                                TlsTransportLayer engineTransport = new TlsTransportLayer(tpkt.owner, tpkt.lowerLayer);
                                // Both branches set tpkt.config to the new transport and record
                                // usesSslEngine; the CredSSP step then passes both values to
                                // authenticate.
                                tpkt.config = engineTransport;
                                tpkt.lowerLayer = engineTransport;
                                tpkt.usesSslEngine = true;
                            }
                        }

                        // This step runs after the TLS setup above, which bit 2 also triggers,
                        // because authenticate needs what that setup stored.
                        if ((securityFlags & 2) != 0) // CredSSP
                        {
                            // A missing or empty username or password throws onMissingCredentials
                            // before any authentication traffic is sent.
                            if (username == null || username.length() == 0 || password == null || password.length() == 0)
                            {
                                throw new RdplibException(onMissingCredentials);
                            }
                            RdpErrorHolder errorHolder = new RdpErrorHolder(this);
                            if (DebugConfig.debugEnabled)
                            {
                                System.out.println("Entering TpktLayer.executeCredSsp");
                            }
                            ASN1OutputStream writer = ASN1OutputStream.create(
                                    new DataOutputStream(new BufferedOutputStream(new TpktOutputStream(tpkt))), ASN1Encoding.DER);
                            ASN1InputStream reader = new ASN1InputStream(new TpktInputStream(tpkt));
                            tpkt.reader.authenticate(domain, username, password, tpkt.config, writer, reader,
                                    clientHostname, errorHolder, tpkt.usesSslEngine);
                        }
                        // The state is already CONNECTED when the listener is told, so any PDU
                        // received from then on goes to the data branch.
                        state = ConnectionState3.CONNECTED;
                        listener.sendConnectRequest();
                        break;
                }
                break;
            case CONNECTED:
                switch (x224Pdu.value)
                {
                    default:
                        break;
                    case 0xF0: // Data
                        // A data PDU must carry 0x80 at byte 2. The listener gets length - 3,
                        // which is the size without the three bytes read here; other type codes
                        // are ignored.
                        int eot = buf.readByte(offset);
                        if (eot != 0x80) {
                            throw new RdplibException("The EOT in X224 PDU has unexpected value: " + eot);
                        }
                        listener.handlePacket(buf, length - 3);
                        break;
                }
                break;
        }
    }

    /**
     * Throws a RuntimeException unless the state is CONNECTED. The three X.224 bytes go just past
     * the payload's end offset: for offset 100 they land at 101, 102 and 103, and the TPKT header
     * receives 103 and a length of 3 plus the payload length.
     */
    public final void sendData(SendingBuffer buf, int offset, int length) throws InterruptedException {
        if (ConnectionState3.CONNECTED != state) throw new RuntimeException();
        // X224 data header, filled in from its last byte
        ++offset;
        // Data EOT
        buf.writeByte(offset, 0x80);
        // type: Data Transfer
        ++offset;
        buf.writeByte(offset, 0xf0);
        // length indicator
        ++offset;
        buf.writeByte(offset, 2);
        tpkt.writeHeader(buf, offset, 3 + length);
    }

    public final int getSecurityFlags() {
        return securityFlags;
    }

    // replaces the routing cookie sent with the connection request
    public final void setCookie(byte[] cookie) {
        // A null cookie sets cookieEnd to 0, so sendConnectionRequest leaves the cookie out. Any
        // other array is sent whole, as given, with no CR LF appended.
        cookieBytes = cookie;
        cookieEnd = cookieBytes != null ? cookieBytes.length : 0;
    }

}
