/*
 * Runs the client side of the MCS handshake, then carries data on the joined channels.
 * sendConnectRequest builds the connect request with its four client data blocks and sets
 * WAITING_CONNECT_RESPONSE. Each received packet then goes to handlePacket, which parses it
 * according to state, sends the next request and moves state on: attach user, join the user
 * channel, then the IO channel, then each virtual channel in turn. Security values and channel ids
 * from the connect response are kept for the getters and the channels array. At CONNECTED the
 * listener's performKeyExchange runs, writeSendDataRequest frames outgoing data, and incoming
 * send-data indications go to the listener's receivePacket.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.cert.CertificateException;

public final class McsConnection {
    /**
     * Indexed by the nonzero result codes of the connect response, attach-user confirm and
     * channel-join confirm. Code 0 means success and is never looked up, and any code of 16 or
     * more gets a generic message instead. Example: result 3 raises rt-no-such-channel.
     */
    private static String[] errorMessages = new String[]{
        "rt-successful",
        "rt-domain-merging",
        "rt-domain-not-hierarchical",
        "rt-no-such-channel",
        "rt-no-such-domain",
        "rt-no-such-user",
        "rt-not-admitted",
        "rt-other-user-id",
        "rt-parameters-unacceptable",
        "rt-token-not-available",
        "rt-token-not-possessed",
        "rt-too-many-channels",
        "rt-too-many-tokens",
        "rt-too-many-users",
        "rt-unspecified-failure",
        "rt-user-rejected"
    };

    /**
     * Sent as the requested encryption method in the connect request only when encryptionEnabled
     * is set and connectToConsole is not; the server's own choice is read back separately into
     * serverEncryptionLevel.
     */
    public int encryptionLevel;
    /**
     * Must be set before sendConnectRequest, which reads its length. The connect response fills in
     * each element's channelId by index, and the join loop walks the array in that same order.
     */
    public ChannelBase[] channels = null;
    public String clientName = null;
    public int desktopWidth = 0;
    public int desktopHeight = 0;
    public int colorDepth = 0;
    public boolean encryptionEnabled = false;
    /**
     * Taken from the attach-user confirm and written into every later join request and send-data
     * request.
     */
    private int userId = 0;
    /**
     * Channel id of the last join request sent, compared with the id echoed back in the join
     * confirm.
     */
    private int joinChannelId = 0;
    private RdpConnection transport = null;
    /**
     * Selects how handlePacket reads the next packet. No case matches INITIAL, so packets are
     * ignored until sendConnectRequest runs.
     */
    private ConnectionState2 state = ConnectionState2.INITIAL;
    private int serverEncryptionMethod = 0;
    private int serverEncryptionLevel = 0;
    private byte[] serverRandom = null;
    private RSAPublicKey serverPublicKey = null;
    /**
     * Set to userId + 1001 when the attach-user confirm arrives.
     */
    private int userChannelId = 0;
    /**
     * Must be set before the handshake ends: the last join confirm calls its performKeyExchange,
     * and data received at CONNECTED goes to its receivePacket.
     */
    private LicenseSecurity listener = null;
    private int ioChannelId = 0;
    private ClientInfo clientInfo = null;
    /**
     * Position in channels of the virtual channel whose join confirm is awaited.
     */
    private int channelIndex = 0;
    private final int version;
    private int clientBuildNumber;
    private int maxBlockSize;
    private boolean connectToConsole;

    /**
     * Build number 4 and maxBlockSize 12 are fixed here and are copied into the client core data
     * block.
     */
    public McsConnection(RdpConnection transport, int version, boolean connectToConsole) {
        this.version = version;
        this.transport = transport;
        this.clientBuildNumber = 4;
        this.maxBlockSize = 12;
        this.connectToConsole = connectToConsole;
    }

    public final void setListener(LicenseSecurity listener) {
        this.listener = listener;
    }


    /**
     * Sends nothing. With state INITIAL, handlePacket ignores packets until sendConnectRequest is
     * called again.
     */
    public final void resetState() {
        this.state = ConnectionState2.INITIAL;
    }

    public final ClientInfo getClientInfo() {
        return this.clientInfo;
    }

    /**
     * Builds the whole connect request in one buffer and sends it. Positions count bytes back from
     * the end of the message, so each field is written after the fields that follow it, each block
     * header after its body, and the last position equals the message length. The blocks therefore
     * appear in the message as core, cluster, security, network, the reverse of the order they are
     * written.
     */
    public final void sendConnectRequest() throws InterruptedException {
        SendingBuffer sendBuffer = SendingBuffer.create();
        // Each definition takes its id from the channel's getOptions value.
        ChannelDef[] channelDefs = new ChannelDef[this.channels.length];
        for (int i = 0; i < this.channels.length; i++) {
            channelDefs[i] = new ChannelDef(this.channels[i].getName(), this.channels[i].getOptions());
        }

        // Channels are written last to first, so in the message they appear in array order. Each
        // one is its fixed-width name followed by a 4-byte value, and the channel count goes in
        // front of them all.
        int offset = 0;
        for (int index = 0; index < channelDefs.length; ++index) {
            ChannelDef def = channelDefs[channelDefs.length - (index + 1)];
            offset += 4;
            sendBuffer.writeIntLE(offset, def.channelId);
            offset = RdpUtils.writeFixedAscii(sendBuffer, def.name, offset);
        }

        int channelCountPos = offset + 4;
        sendBuffer.writeIntLE(channelCountPos, channelDefs.length);
        //Writing TS_UD_CS_NET block
        int coreHeaderEnd = BlockHeader.writeBlockHeader(sendBuffer, channelCountPos, 49155, channelCountPos);

        // These two ints are the body of the block typed 49154, 11 then 0 in message order; its
        // header length comes to 8 + 4 = 12.
        int zeroPos = coreHeaderEnd + 4;
        sendBuffer.writeIntLE(zeroPos, 0);
        int elevenPos = zeroPos + 4;
        sendBuffer.writeIntLE(elevenPos, 11);
        //Writing TS_UD_CS_SEC TS_UD_HEADER
        int securityHeaderEnd = BlockHeader.writeBlockHeader(sendBuffer, elevenPos, 49154, elevenPos-coreHeaderEnd);

        SecurityFlags securityFlags = new SecurityFlags();
        securityFlags.flags = 0;
        // With connectToConsole, the method is 0 and bit 2 is set. Otherwise flags start at 0x11,
        // and only when encryptionEnabled is the method set to encryptionLevel and bit 2 added.
        // Without it the method stays 0.
        if (this.connectToConsole) {
            securityFlags.encryptionMethod = 0;
            securityFlags.flags |= 2;
        } else {
            securityFlags.flags |= 0x11;
            if (this.encryptionEnabled) {
                securityFlags.encryptionMethod = this.encryptionLevel;
                securityFlags.flags |= 2;
            }
        }

        // Flags has the higher position, so it comes before the method in the message; together
        // they form the 8-byte body of the block typed 49156.
        int encryptionMethodPos = securityHeaderEnd + 4;
        sendBuffer.writeIntLE(encryptionMethodPos, securityFlags.encryptionMethod);
        int flagsPos = encryptionMethodPos + 4;
        sendBuffer.writeIntLE(flagsPos, securityFlags.flags);
        //Writing TS_UD_CS_CLUSTER
        int clientCoreEnd = BlockHeader.writeBlockHeader(sendBuffer, flagsPos, 49156, flagsPos - securityHeaderEnd);

        // A new ClientInfo is built on each call and kept for getClientInfo; its fields are then
        // written into the core block below.
        this.clientInfo = new ClientInfo();
        this.clientInfo.securityFlags = this.transport.getSecurityFlags();
        this.clientInfo.desktopWidth = this.desktopWidth;
        this.clientInfo.desktopHeight = this.desktopHeight;
        this.clientInfo.colorSupport = 51713;
        this.clientInfo.version = this.version;
        ClientInfo clientInfoRef = this.clientInfo;
        this.clientInfo.clientName = this.clientName;
        this.clientInfo.clientBuildNumber = this.clientBuildNumber;
        ClientInfo clientInfoRef2 = this.clientInfo;
        this.clientInfo.maxBlockSize = this.maxBlockSize;
        this.clientInfo.clientAddress = "";
        this.clientInfo.connectionType = 51713;
        this.clientInfo.productId = 7;
        // Depth 32 is sent as 24 with connectionFlags value 2 set; any other depth is sent
        // unchanged with that value clear. Value 1 is always added, so depth 32 gives flags 3 and
        // depth 16 gives flags 1.
        this.clientInfo.highColorDepth = this.colorDepth == 32 ? 24 : this.colorDepth;
        this.clientInfo.connectionFlags = this.colorDepth == 32 ? 2 : 0;
        this.clientInfo.connectionFlags |= 1;
        this.clientInfo.clientDigProductId = "194DE2F2-DBCD-47cb-B31F-0DF36A9";

        ClientInfo info = this.clientInfo;
        // The core block body is written from its last field to its first. Each writeUnicodeFixed
        // call returns the position after its fixed-size string, and each +2 or +4 step adds the
        // width of the field about to be written.
        int clientInfoPos = clientCoreEnd + 4;
        sendBuffer.writeIntLE(clientInfoPos, info.securityFlags);
        int reservedPos = clientInfoPos + 2;
        sendBuffer.writeShortLE(reservedPos, 0);
        int connectionFlagsPos = RdpUtils.writeUnicodeFixed(sendBuffer, info.clientDigProductId, reservedPos, 64) + 2;
        sendBuffer.writeShortLE(connectionFlagsPos, info.connectionFlags);
        int productIdPos = connectionFlagsPos + 2;
        sendBuffer.writeShortLE(productIdPos, info.productId);
        int highColorPos = productIdPos + 2;
        sendBuffer.writeShortLE(highColorPos, info.highColorDepth);
        int zeroIntPos = highColorPos + 4;
        sendBuffer.writeIntLE(zeroIntPos, 0);
        int shortOnePos = zeroIntPos + 2;
        sendBuffer.writeShortLE(shortOnePos, 1);
        int colorSupportPos = shortOnePos + 2;
        sendBuffer.writeShortLE(colorSupportPos, info.connectionType);
        int maxBlockSizePos = RdpUtils.writeUnicodeFixed(sendBuffer, info.clientAddress, colorSupportPos, 64) + 4;
        sendBuffer.writeIntLE(maxBlockSizePos, info.maxBlockSize);
        int zeroInt2Pos = maxBlockSizePos + 4;
        sendBuffer.writeIntLE(zeroInt2Pos, 0);
        int clientBuildPos = zeroInt2Pos + 4;
        sendBuffer.writeIntLE(clientBuildPos, info.clientBuildNumber);
        int zeroInt3Pos = RdpUtils.writeUnicodeFixed(sendBuffer, info.clientName, clientBuildPos, 32) + 4;
        sendBuffer.writeIntLE(zeroInt3Pos, 0);
        int versionPos = zeroInt3Pos + 4;
        sendBuffer.writeIntLE(versionPos, info.version);
        int magicPos = versionPos + 2;
        sendBuffer.writeShortLE(magicPos, 0xaa03);
        int colorPos = magicPos + 2;
        sendBuffer.writeShortLE(colorPos, info.colorSupport);
        // Height is written before width, so width comes first in the message, and the 4-byte
        // value at rdpVersionPos becomes the block's first field.
        int desktopHeightPos = colorPos + 2;
        sendBuffer.writeShortLE(desktopHeightPos, info.desktopHeight);
        int desktopWidthPos = desktopHeightPos + 2;
        sendBuffer.writeShortLE(desktopWidthPos, info.desktopWidth);
        int rdpVersionPos = desktopWidthPos + 4;
        sendBuffer.writeIntLE(rdpVersionPos, 0x00080004);
        //Writing TS_UD_CS_CORE
        int clientNetworkEnd = BlockHeader.writeBlockHeader(sendBuffer, rdpVersionPos, 49153, rdpVersionPos-clientCoreEnd);

        // writeLengthPrefixed is given clientNetworkEnd, the size of all four blocks, as the
        // length of the user data. The position it returns plus 4 is where the 4-byte marker goes.
        int basicSettingsPos = PduHeader.writeLengthPrefixed(sendBuffer, clientNetworkEnd, clientNetworkEnd) + 4;
        sendBuffer.writeIntBE(basicSettingsPos, 0x44756361); // "Duca"
        // These are fixed header bytes. Because positions grow toward the start of the message,
        // the byte at tailPos8 is sent before the byte at tailPos1.
        int tailPos1 = basicSettingsPos + 1;
        sendBuffer.writeByte(tailPos1, 0);
        int tailPos2 = tailPos1 + 1;
        sendBuffer.writeByte(tailPos2, 192);
        int tailPos3 = tailPos2 + 1;
        sendBuffer.writeByte(tailPos3, 1);
        int tailPos4 = tailPos3 + 1;
        sendBuffer.writeByte(tailPos4, 0);
        int tailPos5 = tailPos4 + 1;
        sendBuffer.writeByte(tailPos5, 16);
        int tailPos6 = tailPos5 + 1;
        sendBuffer.writeByte(tailPos6, 0);
        int tailPos7 = tailPos6 + 1;
        sendBuffer.writeByte(tailPos7, 8);
        int tailPos8 = tailPos7 + 1;
        sendBuffer.writeByte(tailPos8, 0);
        // The value reduces to lengthFieldPos - 2, the number of bytes after this 2-byte field,
        // with 0x8000 set to mark the two-byte length form. For lengthFieldPos 400 it is 398 |
        // 0x8000 = 0x818E.
        int lengthFieldPos = tailPos8 + 2;
        sendBuffer.writeShortBE(lengthFieldPos, (clientNetworkEnd+(lengthFieldPos-clientNetworkEnd)-2)|0x00008000);
        // More fixed bytes, sent in the order tailPos15 down to tailPos9.
        int tailPos9 = lengthFieldPos + 1;
        sendBuffer.writeByte(tailPos9, 1);
        int tailPos10 = tailPos9 + 1;
        sendBuffer.writeByte(tailPos10, 0);
        int tailPos11 = tailPos10 + 1;
        sendBuffer.writeByte(tailPos11, 124);
        int tailPos12 = tailPos11 + 1;
        sendBuffer.writeByte(tailPos12, 20);
        int tailPos13 = tailPos12 + 1;
        sendBuffer.writeByte(tailPos13, 0);
        int tailPos14 = tailPos13 + 1;
        sendBuffer.writeByte(tailPos14, 5);
        int tailPos15 = tailPos14 + 1;
        sendBuffer.writeByte(tailPos15, 0);

        // LicenseRequestPacket wraps everything written so far, with tailPos15 as its data length.
        // The position it returns is passed to sendData as both the start and the total length.
        // State changes only after sendData returns, so if the send throws, state stays as it was.
        LicenseRequestPacket licensePacket = new LicenseRequestPacket();
        licensePacket.dataLength = tailPos15;
        int licenseEnd = licensePacket.encode(sendBuffer, tailPos15);
        this.transport.sendData(sendBuffer, licenseEnd, licenseEnd);
        this.state = ConnectionState2.WAITING_CONNECT_RESPONSE;
    }

    /**
     * Builds a five-byte request: type byte 56 first, then userId, then channelId, each short
     * big-endian. joinChannelId is recorded so that the confirm can be matched against it.
     */
    private void sendChannelJoinRequest(int channelId) throws InterruptedException {
        SendingBuffer sendBuffer = SendingBuffer.create();
        sendBuffer.writeShortBE(2, channelId);
        sendBuffer.writeShortBE(4, this.userId);
        sendBuffer.writeByte(5, 56);
        this.transport.sendData(sendBuffer, 5, 5);
        this.joinChannelId = channelId;
    }

    /**
     * Accepts only a PDU that meets all of these: code 15 in the top six bits of byte 3, flag
     * value 2 set there (channelId present), a zero result at byte 4, and at byte 9 the id sent in
     * the last join request. Example: header byte 0x3E gives 62 >> 2 = 15 with the flag set, so it
     * passes.
     */
    private void handleChannelJoinConfirm(ReceivingBuffer buffer) throws RdplibException {
        VersionNumber versionNumber = new VersionNumber();
        int headerByte = buffer.readByte(3);
        if (15 != headerByte >> 2) {
            throw new RdplibException("Unexpected MCS domain PDU received with code: " + (headerByte >> 2) + ", expected MCS Channel Join Confirm PDU.");
        } else {
            if ((headerByte & 2) == 0) {
                throw new RdplibException("The field channelId is not present in MCS Channel Join Confirm PDU.");
            }

            int resultCode = buffer.readByte(4);
            if (resultCode != 0) {
                if (resultCode < errorMessages.length) {
                    throw new RdplibException(errorMessages[resultCode]);
                } else {
                    throw new RdplibException("T.125: Unexpected error code:" + resultCode);
                }
            } else {
                versionNumber.value = buffer.readUShortBE(9);
                if (this.joinChannelId != versionNumber.value) {
                    throw new RdplibException("Channel ID " + versionNumber.value + " in Channel Join Confirm didn't match the ID in the join request previously sent: " + this.joinChannelId);
                }
            }
        }
    }

    /**
     * Puts the send-data header in front of a payload of length bytes whose first byte sits at
     * position offset. In message order the header is type byte 100, userId, channelId, byte 0x70,
     * then the length prefix. The total passed to sendData is the header size, endPos - offset,
     * plus length.
     */
    public final void writeSendDataRequest(int channelId, SendingBuffer buffer, int offset, int length) throws InterruptedException {
        int userIdValue = this.userId;
        int headerPos = PduHeader.writeLengthPrefixed(buffer, offset, length) + 1;
        buffer.writeByte(headerPos, 112);
        int channelIdPos = headerPos+2;
        buffer.writeShortBE(channelIdPos, channelId);
        int userIdPos = channelIdPos + 2;
        buffer.writeShortBE(userIdPos, userIdValue);
        int endPos = userIdPos + 1;
        buffer.writeByte(endPos, 100);
        this.transport.sendData(buffer, endPos, endPos - offset + length);
    }

    /**
     * Handles one received packet according to state. The packet's content starts at position 3 of
     * buffer and length counts from there, so the packet ends at length + 3. Every failed check
     * throws before state or the saved values change.
     */
    public final void handlePacket(ReceivingBuffer buffer, int length) throws RdplibException, IOException, InterruptedException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, CertificateException {
        int newStartPos;
        switch(this.state) {
            case WAITING_CONNECT_RESPONSE:
                BerTlv berTlv = new BerTlv();
                // Expects outer tag 32614 at position 3, then tag 10 holding the one-byte result.
                int headerEnd = berTlv.decodeHeader(buffer, 3, 32614);
                int resultPos = (new BerTlv()).decodeHeader(buffer, headerEnd, 10);
                int resultCode = buffer.readByte(resultPos);
                int resultNext = resultPos + 1;
                if (resultCode != 0) {
                    if (resultCode < errorMessages.length) {
                        throw new RdplibException(errorMessages[resultCode]);
                    } else {
                        throw new RdplibException("T.125: Unexpected error code:" + resultCode);
                    }
                } else {
                    // Skips the tag-2 header and one byte of its value, then the sequence that
                    // BerSequence decodes, then reads the tag-4 header; 21 more bytes are skipped
                    // to reach the length in front of the data blocks.
                    int userDataEnd = berTlv.decodeHeader(buffer, BerSequence.decode(buffer, berTlv.decodeHeader(buffer, resultNext, 2) + 1), 4);
                    int userDataLength = berTlv.length;
                    int blockStart = userDataEnd + 21;
                    // A length byte with bit 128 set has a second byte, which is skipped here. The
                    // blocks are then read up to the end of the packet, not by this length.
                    int blockFlagsByte = buffer.readByte(blockStart);
                    int blockPos = blockStart + 1;
                    if ((blockFlagsByte & 128) != 0) {
                        ++blockPos;
                    }

                    BlockHeader header = new BlockHeader();
                    boolean hasCoreData = false;
                    boolean hasSecurityData = false;
                    boolean hasNetworkData = false;

                    // Each block is a little-endian type and total length, followed by length - 4
                    // bytes of body. Example: a stored length of 12 gives an 8-byte body. A stored
                    // length under 4, or a body that runs past length + 3, is rejected.
                    while(blockPos < length + 3) {
                        header.type = buffer.readUShortLE(blockPos);
                        blockPos += 2;
                        header.length = buffer.readUShortLE(blockPos) - 4;
                        blockPos += 2;
                        if (header.length < 0 || blockPos + header.length > length + 3) {
                            throw new RdplibException("Invalid length of data block in MCS Connect Responce in TS_UD_HEADER: " + (header.length + 4));
                        }
                        // start of the block data, after the TS_UD_HEADER
                        int dataStart = blockPos;
                        ServerNetworkData networkData;
                        int blockLength;
                        switch(header.type) {
                            // A further int is read only when at least 4 body bytes remain;
                            // blockPos then jumps to the end of the block whatever its size. A
                            // version of 524289 is rejected.
                            case 3073:
                                CoreDataBlock coreData = new CoreDataBlock();
                                blockLength = header.length;
                                coreData.version = buffer.readIntLE(blockPos);
                                blockPos += 4;
                                if (blockLength - (blockPos - dataStart) >= 4) {
                                    buffer.readIntLE(blockPos);
                                }

                                blockPos = blockLength + dataStart;
                                if (coreData.version == 524289) {
                                    throw new RdplibException("RDP4 servers are not supported");
                                }

                                hasCoreData = true;
                                continue;
                            // Reads the method and the level. A nonzero level brings the random
                            // length and certificate length, then the 32 random bytes. If the
                            // certificate length is positive, the certificate is parsed within the
                            // remaining block bytes, and the position the parser returns becomes
                            // blockPos.
                            case 3074:
                                RsaKeyInfo rsaKeyInfo = new RsaKeyInfo();
                                blockLength = header.length;
                                rsaKeyInfo.encryptionMethod = buffer.readIntLE(blockPos);
                                blockPos += 4;
                                rsaKeyInfo.encryptionLevel = buffer.readIntLE(blockPos);
                                blockPos += 4;
                                // With encryption level 0, the random and the public key stay null.
                                // Otherwise the random length must be exactly 32.
                                if (rsaKeyInfo.encryptionLevel != 0) {
                                    int serverRandomLength = buffer.readIntLE(blockPos);
                                    blockPos += 4;
                                    if (32 != serverRandomLength) {
                                        throw new RdplibException("Incorrect length of the server random bytes: " + serverRandomLength);
                                    }

                                    int certificateLength = buffer.readIntLE(blockPos);
                                    blockPos += 4;
                                    if (serverRandomLength > 0) {
                                        rsaKeyInfo.serverRandom = new byte[32];
                                        buffer.readBytes(blockPos, rsaKeyInfo.serverRandom, 32);
                                        blockPos += 32;
                                    }


                                    if (certificateLength > 0) {
                                        RsaCertificateParser parser = new RsaCertificateParser();
                                        blockPos = parser.parseCertificate(buffer, blockPos, blockLength - (blockPos - dataStart));
                                        rsaKeyInfo.publicKey = parser.publicKey;
                                    }
                                }

                                // These values become the getters' results. A second block of this
                                // type in the same response overwrites them.
                                this.serverEncryptionLevel = rsaKeyInfo.encryptionLevel;
                                this.serverEncryptionMethod = rsaKeyInfo.encryptionMethod;
                                this.serverRandom = rsaKeyInfo.serverRandom;
                                this.serverPublicKey = rsaKeyInfo.publicKey;
                                hasSecurityData = true;
                                continue;
                            // parse returns the block end. The ids are assigned to channels by
                            // index, matching the array order in which the request listed them,
                            // and a count other than channels.length is rejected.
                            case 3075:
                                networkData = new ServerNetworkData();
                                blockPos = networkData.parse(buffer, blockPos, header.length);
                                this.ioChannelId = networkData.ioChannelId;
                                if (networkData.channelIds.length != this.channels.length) {
                                    throw new RdplibException("Number of channels in MCS Connect Responce in the Server Network Data structure does not match number of channels requested: " + networkData.channelIds.length);
                                }

                                for(int index = 0; index < networkData.channelIds.length; ++index) {
                                    this.channels[index].channelId = networkData.channelIds[index];
                                }

                                hasNetworkData = true;
                                continue;
                            // Any type other than these three aborts the whole response.
                            default:
                                throw new RdplibException("Unrecognizes type  in MCS Connect Responce in TS_UD_HEADER: " + header.type);
                        }
                    }

                    // All three block types must appear at least once; if one is missing, the
                    // method throws before anything is sent. Two requests then go out: five bytes
                    // in message order 4, 1, 0, 1, 0 (position 5 is the first byte), then the
                    // single byte 40.
                    if (hasCoreData && hasSecurityData && hasNetworkData) {
                        SendingBuffer sendBuffer = SendingBuffer.create();
                        sendBuffer.writeByte(1, 0);
                        sendBuffer.writeByte(2, 1);
                        sendBuffer.writeByte(3, 0);
                        sendBuffer.writeByte(4, 1);
                        sendBuffer.writeByte(5, 4);
                        this.transport.sendData(sendBuffer, 5, 5);
                        SendingBuffer erectDomainBuffer = SendingBuffer.create();
                        erectDomainBuffer.writeByte(1, 40);
                        this.transport.sendData(erectDomainBuffer, 1, 1);
                        this.state = ConnectionState2.WAITING_ATTACH_USER_CONFIRM;
                        break;
                    } else {
                        throw new RdplibException("One the expected data block was not found in MCS Connect Responce");
                    }
                }
            // Byte 3 must carry code 11 and byte 4 a zero result. When flag value 2 is set, the
            // user id is read from bytes 5-6. Example: id 6 gives user channel 1007, which is
            // joined next.
            case WAITING_ATTACH_USER_CONFIRM:
                Counter counter = new Counter();
                int domainHeader = buffer.readByte(3);
                if (11 != domainHeader >> 2) {
                    throw new RdplibException("Unexpected MCS domain PDU received with code: " + (domainHeader >> 2) + ", expected MCS Attach User Confirm PDU.");
                }

                int attachResult = buffer.readByte(4);
                if (attachResult != 0) {
                    if (attachResult < errorMessages.length) {
                        throw new RdplibException(errorMessages[attachResult]);
                    }

                    throw new RdplibException("T.125: Unexpected error code:" + attachResult);
                }

                if ((domainHeader & 2) != 0) {
                    counter.count = buffer.readUShortBE(5);
                }

                this.userId = counter.count;
                this.userChannelId = this.userId + 1001;
                this.sendChannelJoinRequest(this.userChannelId);
                this.state = ConnectionState2.WAITING_USER_CHANNEL_JOIN_CONFIRM;
                break;
            // Each confirm is checked against the id just requested before the next join goes out.
            // The order is the user channel, then the IO channel, then the channels in array
            // order.
            case WAITING_USER_CHANNEL_JOIN_CONFIRM:
                this.handleChannelJoinConfirm(buffer);
                this.sendChannelJoinRequest(this.ioChannelId);
                this.state = ConnectionState2.WAITING_IO_CHANNEL_JOIN_CONFIRM;
                break;
            case WAITING_IO_CHANNEL_JOIN_CONFIRM:
                this.handleChannelJoinConfirm(buffer);
                // With no virtual channels, the handshake ends here and key exchange starts at
                // once.
                if (this.channels != null && this.channels.length > 0) {
                    this.channelIndex = 0;
                    this.sendChannelJoinRequest(this.channels[this.channelIndex].channelId);
                    this.state = ConnectionState2.WAITING_VIRTUAL_CHANNEL_JOIN_CONFIRM;
                } else {
                    this.state = ConnectionState2.CONNECTED;
                    this.listener.performKeyExchange();
                }
                break;
            // channelIndex advances only after a matching confirm. After the last channel, state
            // becomes CONNECTED before performKeyExchange runs.
            case WAITING_VIRTUAL_CHANNEL_JOIN_CONFIRM:
                this.handleChannelJoinConfirm(buffer);
                ++this.channelIndex;
                if (this.channelIndex < this.channels.length) {
                    this.sendChannelJoinRequest(this.channels[this.channelIndex].channelId);
                } else {
                    this.state = ConnectionState2.CONNECTED;
                    this.listener.performKeyExchange();
                }
                break;
            // Only code 26 is handled; a packet with any other code in byte 3 is dropped without
            // error.
            case CONNECTED:
                int indicationHeader = buffer.readByte(3) >> 2;
                switch(indicationHeader) {
                    case 26:
                        SendDataIndication sendData = new SendDataIndication();
                        int indication = buffer.readByte(3);
                        if (26 != indication >> 2) {
                            throw new RdplibException("Incorrect MCS PDU receceived, expected SendDataIndication, received: " + (indication >> 2));
                        }

                        int userIdValue = buffer.readUShortBE(4);
                        sendData.channelId = buffer.readUShortBE(6);
                        // priority is bits 4-5 of byte 8 and must be 3. For 0x70, (0x70 >> 4) & 3
                        // = 7 & 3 = 3.
                        sendData.priority = buffer.readByte(8) >> 4 & 3;
                        // The length is one byte, or two when bit 128 is set. Example: bytes 0x81
                        // 0x20 give (0x01 << 8) + 0x20 = 288 and move the data start to 11.
                        int[] lengthBytes = new int[]{buffer.readByte(9)};
                        newStartPos = 10;
                        if ((lengthBytes[0] & 128) != 0) {
                            lengthBytes[0] &= -129;
                            lengthBytes[0] = (lengthBytes[0] << 8) + buffer.readByte(10);
                            newStartPos = 11;
                        }

                        if (3 != sendData.priority) {
                            throw new RdplibException("Segmentation in MCS layer is not supported");
                        }

                        // The payload passed on is everything from newStartPos to the end of the
                        // packet. With length 100 and start 10 that is 100 - 7 = 93 bytes.
                        this.listener.receivePacket(buffer, newStartPos, length - (newStartPos - 3), sendData.channelId);
                        break;
                }
        }

    }

    /**
     * Returns the level the server chose in the connect response, 0 until one is parsed. It is not
     * the encryptionLevel field the client requests.
     */
    public final int getEncryptionLevel() {
        return this.serverEncryptionLevel;
    }

    public final int getEncryptionMethod() {
        return this.serverEncryptionMethod;
    }

    /**
     * Null until a connect response with a security block has been parsed.
     */
    public final byte[] getServerRandom() {
        return this.serverRandom;
    }

    public final RSAPublicKey getServerPublicKey() {
        return this.serverPublicKey;
    }

    /**
     * Comes from the server network block, so it is valid only after the connect response; this
     * channel is joined second, after the user channel.
     */
    public final int getIoChannelId() {
        return this.ioChannelId;
    }

    public final int getUserChannelId() {
        return this.userChannelId;
    }
}
