/*
 * Drives the client side of a control handshake. The constructor prepares an optional encrypted
 * password. onAck sends a version 1.2 SessionInitPacket and then a TextListPdu carrying NAME and
 * optional PASS entries. onValue reacts to the peer's numeric replies: a non-zero value becomes an
 * RdplibException, and a zero value after authentication sends the client name, marks the handler
 * CONNECTED and posts a refresh task to the channel context. The state field orders these steps,
 * and isActive reports whether they completed.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.util.encoders.Hex;

/**
 * Within this class, state only moves forward: INITIAL, SENT_AUTHENTICATE after onAck, then
 * CONNECTED after a zero reply.
 */
public final class RdpAuthHandler extends ControlMessageHandler {

    private AuthState2 state = AuthState2.INITIAL;
    private final String userName;
    private final String clientName;
    /**
     * Uppercase hex of the RC4-encrypted, length-prefixed password, or null when the password is
     * empty; null means no PASS entry is sent.
     */
    private final String encodedPassword;

    /**
     * password must be non-null because its length is read directly; keyText is only used when
     * password is non-empty.
     */
    RdpAuthHandler(RemoteAssistanceChannel channel, String keyText, String clientName, String password, String userName) {
        super(channel);
        this.userName = userName;
        this.clientName = clientName;

        if (password.length() > 0) {
            byte[] keyBytes;
            try {
                // Hashing UTF-16LE bytes means each Java char contributes two bytes, low byte
                // first.
                keyBytes = keyText.getBytes("UTF-16LE");
            } catch (UnsupportedEncodingException e) {
                // UTF-16LE is a charset every Java platform must support, so this wrapper turns an
                // unreachable checked exception into an unchecked one.
                throw new RuntimeException(e);
            }

            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                // Every Java platform must provide MD5, so this path is not expected to run.
                throw new RuntimeException(e);
            }

            digest.update(keyBytes);
            // The 16-byte MD5 digest is the RC4 key.
            byte[] key = digest.digest();
            Rc4AlgorithmFactory logger = DebugConfig.debugLogger;
            ByteCopier rc4 = Rc4AlgorithmFactory.createRc4Algorithm();
            // The cipher must be keyed with all digest bytes before copyRegion processes any data.
            rc4.fill(key, key.length);

            byte[] passwordBytes;
            try {
                passwordBytes = password.getBytes("UTF-16LE");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
            // Length-prefixed (little-endian) password, encrypted in place with RC4 keyed by the MD5 hash
            int count = passwordBytes.length;
            // Example: password "ab" yields 4 UTF-16LE bytes, so block is 8 bytes long and begins
            // 04 00 00 00 before encryption.
            byte[] block = new byte[passwordBytes.length + 4];
            block[0] = (byte) count;
            block[1] = (byte) (count >> 8);
            block[2] = (byte) (count >> 16);
            block[3] = (byte) (count >> 24);
            System.arraycopy(passwordBytes, 0, block, 4, count);
            // Source and destination are the same array at offset 0, so the whole block, length
            // prefix included, is encrypted in place.
            rc4.copyRegion(block, 0, block, 0, block.length);
            // Hex doubles the size: the 8-byte example block becomes 16 uppercase hex characters.
            encodedPassword = new String(Hex.encode(block)).toUpperCase();
        } else {
            encodedPassword = null;
        }
    }

    /**
     * The version packet must go out before the credentials. State changes only after both sends
     * return, so if either send throws, the handler stays in INITIAL.
     */
    @Override
    public final void onAck() throws RdplibException, InterruptedException {
        SessionInitPacket packet = new SessionInitPacket();
        packet.majorVersion = 1;
        packet.minorVersion = 2;
        this.sendControlMessage(packet);
        TextListPdu ctl3 = new TextListPdu();
        ctl3.name = clientName;
        // NAME is always sent; a null userName produces the entry "NAME=null" by Java string
        // concatenation.
        ctl3.entries.add("NAME=" + userName);
        if (encodedPassword != null) {
            ctl3.entries.add("PASS=" + encodedPassword);
        }

        this.sendControlMessage(ctl3);
        state = AuthState2.SENT_AUTHENTICATE;
    }

    @Override
    public final void onRequest(SessionInitPacket packet) throws RdplibException, InterruptedException {
        // Only a peer reporting exactly version 1.2 is accepted silently; any other version gets a
        // ControlValueMessage reply and the method returns normally.
        if (packet.majorVersion != 1 || packet.minorVersion != 2) {
            this.sendControlMessage(new ControlValueMessage());
        }

    }

    @Override
    public final void onValue(ControlValueMessage valueMessage) throws RdplibException, InterruptedException {
        String errorText;
        // Any non-zero value ends the exchange with an exception, whatever the current state.
        if (valueMessage.value != 0) {
            // Known codes map to fixed texts; for example, 26 gives "An invalid password was
            // used.", and an unlisted code such as 99 gives "Error code: 99".
            errorText = valueMessage.value == 0 ? "No errors occurred." : (valueMessage.value == 1 ? "An error occurred in a dependent component, and no detailed information is available." : (valueMessage.value == 3 ? "Connection disconnected by local user" : (valueMessage.value == 4 ? "Connection disconnected by remote user" : (valueMessage.value == 5 ? "Connection dropped by remote computer" : (valueMessage.value == 6 ? "NS resolution failed" : (valueMessage.value == 7 ? "A memory allocation error occurred" : (valueMessage.value == 8 ? "A connection could not be established within the time-out\tperiod" : (valueMessage.value == 9 ? "Connection to the remote computer failed" : (valueMessage.value == 11 ? "The remote computer is unreachable" : (valueMessage.value == 12 ? "A socket write failed" : (valueMessage.value == 14 ? "The IP address given is not valid" : (valueMessage.value == 15 ? "A socket read failed" : (valueMessage.value == 18 ? "An encryption error occurred" : (valueMessage.value == 20 ? "Winsock name resolution failed" : (valueMessage.value == 21 ? "Remote Desktop Protocol: Basic Connectivity and Graphics Remoting [MS-RDPBCGR] licensing for the connection\tfailed" : (valueMessage.value == 22 ? "Remote Desktop Protocol: Basic Connectivity and Graphics Remoting [MS-RDPBCGR] encryption error occurred" : (valueMessage.value == 23 ? " A Remote Desktop Protocol decryption error occurred" : (valueMessage.value == 24 ? "An invalid Remote Assistance Connection String, as\tspecified in [MS-RAI] section 2.2, was used" : (valueMessage.value == 25 ? "A Remote Assistance Connection String, as specified in\t[MS-RAI], section 2.2, was not found" : (valueMessage.value == 26 ? "An invalid password was used." : (valueMessage.value == 27 ? "The Remote Assistance Connection String, as specified in\t[MS-RAI] section 2.2, has expired" : (valueMessage.value == 28 ? "The remote computer could not resolve the session" : (valueMessage.value == 29 ? "An unknown error occurred in the remote session manager" : (valueMessage.value == 30 ? "The remote computer could not establish a connection to the specified user session" : (valueMessage.value == 32 ? "A remote control protocol error occurred" : (valueMessage.value == 33 ? "An unknown remote control error occurred" : (valueMessage.value == 34 ? "An internal error occurred" : (valueMessage.value == 35 ? "SAFERROR_HELPEERESPONSEPENDING" : (valueMessage.value == 36 ? "SAFERROR_HELPEESAIDYES" : (valueMessage.value == 37 ? "The user is already under remote control" : (valueMessage.value == 38 ? "Remote Assistance session is already in progress" : (valueMessage.value == 39 ? "The person you are trying to help isn't logged on. Contact the person and ask them to log on so that you can help them." : (valueMessage.value == 40 ? "The remote user did not accept the remote control request during the time-out period" : (valueMessage.value == 41 ? "The remote user denied the remote control request" : (valueMessage.value == 42 ? "The remote user does not have access to the specified connection string, as specified in [MS-RAI], section 2.2." : (valueMessage.value == 43 ? "The specified remote user was not found" : (valueMessage.value == 44 ? "A remote error occurred with the session manager" : (valueMessage.value == 45 ? "Attempting to control your own session remotely is not supported" : (valueMessage.value == 47 ? "An incompatible version was given. This message is only used in version 1" : (valueMessage.value == 48 ? "This code is not used" : (valueMessage.value == 50 ? "SAFERROR_SESSIONNOTCONNECTED" : (valueMessage.value == 51 ? "The remote system has stopped listening for an incoming connection" : (valueMessage.value == 52 ? "A Winsock call has failed" : (valueMessage.value == 53 ? "A parameter mismatch has occurred" : (valueMessage.value == 61 ? "An invalid password was used. This message is only used in version 2;" : (valueMessage.value == 300 ? "Remote control of the user session has been terminated" : (valueMessage.value == 301 ? "Remote control of the user session terminated due to a color depth or resolution change" : (valueMessage.value == 302 ? "Remote control of the user session has ended" : "Error code: " + valueMessage.value))))))))))))))))))))))))))))))))))))))))))))))));
            throw new RdplibException(errorText);
        } else {
            // A zero reply has an effect only while waiting for the authentication result; in
            // INITIAL or CONNECTED it is ignored.
            switch (state) {
                case SENT_AUTHENTICATE:
                    ControlStringMessage stringMessage = new ControlStringMessage();
                    stringMessage.text = clientName;
                    // The client name is sent before the state changes, so a failed send leaves
                    // the handler in SENT_AUTHENTICATE and a later zero reply would retry.
                    sendControlMessage(stringMessage);
                    AuthState2 newState = AuthState2.CONNECTED;
                    if (this.state != newState) {
                        this.state = newState;
                        switch (state) {
                            case CONNECTED:
                                RemoteAssistanceChannel channel = this.parent;
                                // The refresh task is posted only when the channel has a context;
                                // the move to CONNECTED happens either way.
                                if (channel.context != null) {
                                    ChannelContext context = channel.context;
                                    context.activity.postTask(new SessionRefreshRunnable(context));
                                }
                            default:
                                break;
                        }
                        return;
                    }
                default:
            }
        }
    }

    @Override
    public final void onRelease() throws RdplibException {
        // A disconnect notice from the peer is logged to standard output and then always reported
        // as an error by the exception below.
        System.out.println("Received the REMOTEDESKTOP_CTL_DISCONNECT_PACKET from the novice.");
        throw new RdplibException("The user on the remote computer has disconnected.");
    }

    @Override
    public final boolean isActive() {
        return this.state == AuthState2.CONNECTED;
    }
}
