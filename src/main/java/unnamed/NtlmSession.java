/*
 * Runs the client side of an NTLMv2 handshake and then protects messages with the resulting keys.
 * createNegotiateMessage fixes negotiatedFlags. processChallenge checks the server's challenge
 * against those flags, computes the NTLMv2 proof, derives the RC4 sealing states and HMAC-MD5
 * signing keys, and returns the authenticate message. encrypt, decrypt, sign and the verify
 * methods use those keys, so they only work after processChallenge. Signing draws on the same RC4
 * states as sealing, and per-direction sequence counters tie each signature to its place in the
 * stream.
 */
package unnamed;

import org.bouncycastle.jcajce.provider.digest.MD4;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class NtlmSession {
    /**
     * Byte length of the random session key generated in processChallenge.
     */
    public static int getSessionKeyLength() {
            return 16;
    }
    
    /**
     * These four constants are hashed with the exported session key to give per-direction signing
     * and sealing keys; each ends in a NUL byte that is part of the hashed input.
     */
    private static byte[] clientSigningMagic = {
        's','e','s','s','i','o','n',' ','k','e','y',' ','t','o',' ','c','l','i','e','n','t','-','t','o','-','s','e','r','v','e','r',' ','s','i','g','n','i','n','g',' ','k','e','y',' ','m','a','g','i','c',' ','c','o','n','s','t','a','n','t','\0'};
    
    private static byte[] serverSigningMagic = {
        's','e','s','s','i','o','n',' ','k','e','y',' ','t','o',' ','s','e','r','v','e','r','-','t','o','-','c','l','i','e','n','t',' ','s','i','g','n','i','n','g',' ','k','e','y',' ','m','a','g','i','c',' ','c','o','n','s','t','a','n','t','\0'};
    
    private static byte[] clientSealingMagic = {
        's','e','s','s','i','o','n',' ','k','e','y',' ','t','o',' ','c','l','i','e','n','t','-','t','o','-','s','e','r','v','e','r',' ','s','e','a','l','i','n','g',' ','k','e','y',' ','m','a','g','i','c',' ','c','o','n','s','t','a','n','t','\0'};
    
    private static byte[] serverSealingMagic = {
        's','e','s','s','i','o','n',' ','k','e','y',' ','t','o',' ','s','e','r','v','e','r','-','t','o','-','c','l','i','e','n','t',' ','s','e','a','l','i','n','g',' ','k','e','y',' ','m','a','g','i','c',' ','c','o','n','s','t','a','n','t','\0'};
    
    /**
     * Both counters start at 0: sendSequence rises by one per sign call, receiveSequence by one
     * per verify call.
     */
    private int sendSequence, receiveSequence;
    
    /**
     * Created in processChallenge; each keeps its keystream position across calls, so data must
     * pass through in stream order.
     */
    private ByteCopier sealingCipher, unsealingCipher;
    
    /**
     * HMAC-MD5 keys for signing outgoing messages and checking incoming ones.
     */
    private byte[] signingKey, verifyingKey;
    
    /**
     * Sent in both the negotiate and the authenticate message; bit 16 gates signing and verifying,
     * and bit 32 gates encrypt and decrypt.
     */
    private int negotiatedFlags;
    
    private final SecureRandom random;
    
    public NtlmSession() {
        try {
            // A missing SHA1PRNG algorithm is rethrown as an unchecked RuntimeException.
            this.random = SecureRandom.getInstance("SHA1PRNG");
        } catch (NoSuchAlgorithmException nsea) {
            throw new RuntimeException(nsea);
        }
    }
    
    public final byte[] createNegotiateMessage(int requestedFlags, String domain, String workstation) {
        NegotiateMessage negotiate = new NegotiateMessage();
        negotiate.domainName = domain;
        negotiate.workstation = workstation;
        negotiate.version = null;
        // 519 includes bits 1 and 512, which processChallenge requires the server to send back.
        int flags = 519;
        this.negotiatedFlags = flags;
        // Only the caller's bits inside mask 0x60080030 are kept. Example: requestedFlags 0x30
        // gives 519 | 0x30 = 567, which enables both signing (16) and sealing (32).
        this.negotiatedFlags |= 0x60080030 & requestedFlags;
        negotiate.flags = this.negotiatedFlags;
        SendingBuffer message = SendingBuffer.create();
        int writePosition = negotiate.writeTo(message);
        byte[] output = new byte[writePosition];
        // SendingBuffer positions count back from the end of its array, so the message fills the
        // last writePosition bytes and is copied out from capacity minus that size.
        System.arraycopy(message.buffer.array(), message.buffer.capacity() - writePosition, output, 0, writePosition);
        return output;
    }
    
    public final byte[] processChallenge(byte[] input, String domain, String user, String password, String workstation) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        // Any parsed message other than a challenge is rejected with a RuntimeException.
        NtlmMessage message = NtlmMessage.parse(ByteBuffer.wrap(input));
        if(!(message instanceof ChallengeMessage)) {
            throw new RuntimeException();
        }
        ChallengeMessage challenge = (ChallengeMessage) message;
        if((challenge.flags & 512) == 0) {
            System.err.println("NtlmV2Context.processChallenge(): Server rejected NTLMSSP_NEGOTIATE_NTLM, received:" + NtlmMessage.flagsToString(challenge.flags));
            throw new RuntimeException();
        }
        if((challenge.flags & 1) == 0) {
            System.err.println("NtlmV2Context.processChallenge(): Server rejected NTLMSSP_NEGOTIATE_UNICODE, received:" + NtlmMessage.flagsToString(challenge.flags));
            throw new RuntimeException();
        }
        // The configurable bits must match exactly. This keeps negotiatedFlags, which gates
        // signing and sealing, in agreement with challenge.flags, which decides key exchange
        // below.
        if((this.negotiatedFlags & 0x60080030) != (challenge.flags & 0x60080030)) {
            System.err.println("NtlmV2Context.processChallenge(): Server rejected some of the configurable flags, requested:" + NtlmMessage.flagsToString(this.negotiatedFlags) + ", received:" + NtlmMessage.flagsToString(challenge.flags));
            throw new RuntimeException();
        }
        byte[] targetInfoBlob = this.buildAuthenticateBlob(challenge);
        byte[] encodedPassword = password.getBytes("UTF-16LE");
        MessageDigest md4 = new MD4.Digest();
        // The response key is MD4 of the UTF-16LE password, then HMAC-MD5 over the upper-cased
        // user name followed by the domain as given.
        byte[] encodedUserIdentity = (user.toUpperCase() + domain).getBytes("UTF-16LE");
        byte[] hashedKey = md4.digest(encodedPassword);
        hashedKey = hmacMd5(hashedKey, encodedUserIdentity);
        byte[] serverChallenge = challenge.serverChallenge;
        // The proof covers the server challenge followed directly by the client blob; the same
        // blob goes into the response, so both sides hash identical bytes.
        byte[] responseBlob = new byte[serverChallenge.length + targetInfoBlob.length];
        System.arraycopy(serverChallenge, 0, responseBlob, 0, serverChallenge.length);
        System.arraycopy(targetInfoBlob, 0, responseBlob, serverChallenge.length, targetInfoBlob.length);
        byte[] ntProof = hmacMd5(hashedKey, responseBlob);
        byte[] sessionKey = null;
        // If no key exchange follows, keyExchangeKey itself serves as the exported session key.
        byte[] keyExchangeKey = hmacMd5(hashedKey, ntProof);
        byte[] exportedSessionKey = keyExchangeKey;
        // Without this flag no key is exchanged: sessionKey stays null and the ciphers and signing
        // keys are derived from keyExchangeKey.
        if((challenge.flags & 1073741824) != 0) {
            // A fresh random 16-byte key becomes the exported session key, and the copy run
            // through the cipher keyed with keyExchangeKey is sent as encryptedSessionKey.
            byte[] encryptedRandomSessionKey = new byte[16];
            this.random.nextBytes(encryptedRandomSessionKey);
            ByteCopier cipher = DebugConfig.debugLogger.createRc4Algorithm();
            cipher.fill(keyExchangeKey, keyExchangeKey.length);
            sessionKey = new byte[encryptedRandomSessionKey.length];
            cipher.copyRegion(encryptedRandomSessionKey, 0, sessionKey, 0, sessionKey.length);
            exportedSessionKey = encryptedRandomSessionKey;
        }
        // Each direction gets its own RC4 state, keyed with MD5 of the session key and that
        // direction's constant.
        byte[] magic = md5Pair(exportedSessionKey, clientSealingMagic);
        this.sealingCipher = DebugConfig.debugLogger.createRc4Algorithm();
        this.sealingCipher.fill(magic, magic.length);
        magic = md5Pair(exportedSessionKey, serverSealingMagic);
        this.unsealingCipher = DebugConfig.debugLogger.createRc4Algorithm();
        this.unsealingCipher.fill(magic, magic.length);
        this.signingKey = md5(exportedSessionKey, clientSigningMagic);
        this.verifyingKey = md5(exportedSessionKey, serverSigningMagic);
        AuthenticateMessage authenticate = new AuthenticateMessage();
        // The LM response is 24 zero bytes; only the NTLMv2 response carries the proof.
        authenticate.lmChallengeResponse = new byte[24];
        NtlmV2Response ntChallengeResponse = new NtlmV2Response();
        ntChallengeResponse.ntProofStr = ntProof;
        ntChallengeResponse.blob = targetInfoBlob;
        authenticate.ntChallengeResponse = ntChallengeResponse;
        authenticate.domainName = domain;
        authenticate.userName = user;
        authenticate.workstation = workstation;
        authenticate.encryptedSessionKey = sessionKey;
        authenticate.flags = this.negotiatedFlags;
        authenticate.version = null;
        authenticate.mic = null;
        SendingBuffer output2 = SendingBuffer.create();
        int messageSize = authenticate.writeTo(output2);
        byte[] output = new byte[messageSize];
        // Copied out of the buffer's tail in the same way as in createNegotiateMessage.
        System.arraycopy(output2.buffer.array(), output2.buffer.capacity() - messageSize, output, 0, messageSize);
        return output;
    }
    
    private byte[] buildAuthenticateBlob(ChallengeMessage challenge) {
        long timestamp = 0L;
        AvPair[] avPairs = challenge.targetInfo;
        // A timestamp supplied by the server is preferred; if several timestamp pairs appear, the
        // last one wins, and 0 means none was found.
        for(AvPair avPair : avPairs) {
            timestamp = avPair instanceof TimestampAvPair? ((TimestampAvPair) avPair).timestamp: timestamp;
        }
        // Example: a clock reading of 0 ms gives 11644473600000 × 10000 = 116444736000000000.
        if(timestamp == 0L) {
            // Current time as a Windows FILETIME (100 ns units since 1601-01-01)
            timestamp = (System.currentTimeMillis() + 11644473600000L) * 10000L;
        }
        NtlmClientBlob blob = new NtlmClientBlob();
        blob.timestamp = timestamp;
        // A new 8-byte random client challenge for each authentication.
        byte[] nonce = new byte[8];
        this.random.nextBytes(nonce);
        blob.clientChallenge = nonce;
        List pairHolder = new ArrayList();
        // The target info is echoed in order with an end-of-list pair appended, even if the
        // server's list already ends with one.
        for(AvPair targetInfoPair : challenge.targetInfo) {
            pairHolder.add(targetInfoPair);
        }
        pairHolder.add(new EndOfListAvPair());
        blob.avPairs = (AvPair[]) pairHolder.toArray(new AvPair[0]);
        SendingBuffer buffer = SendingBuffer.create();
        int size = blob.writeTo(buffer);
        byte[] blobBytes = new byte[size];
        System.arraycopy(buffer.buffer.array(), buffer.buffer.capacity() - size, blobBytes, 0, size);
        return blobBytes;
    }
    
    /**
     * MD5 of seedBytes followed by additionalBytes; gives the signing and verifying keys.
     */
    private static byte[] md5(byte[] seedBytes, byte[] additionalBytes) throws NoSuchAlgorithmException {
        MessageDigest digester = MessageDigest.getInstance("MD5");
        digester.update(seedBytes, 0, seedBytes.length);
        digester.update(additionalBytes, 0, additionalBytes.length);
        return digester.digest();
    }
    
    /**
     * Same digest as md5, over a then b; gives the keys for the two RC4 states.
     */
    private static byte[] md5Pair(byte[] a, byte[] b) throws NoSuchAlgorithmException {
        MessageDigest digester = MessageDigest.getInstance("MD5");
        digester.update(a, 0, a.length);
        digester.update(b, 0, b.length);
        return digester.digest();
    }
    
    /**
     * Creates a new Mac on every call, so no state is kept between calls.
     */
    private static byte[] hmacMd5(byte[] keyBytes, byte[] message) throws InvalidKeyException, NoSuchAlgorithmException {
        SecretKeySpec key = new SecretKeySpec(keyBytes, 0, keyBytes.length, "HMacMD5");
        Mac hmacMd5 = Mac.getInstance("HMacMD5");
        hmacMd5.init(key);
        hmacMd5.update(message);
        return hmacMd5.doFinal();
    }
    
    /**
     * HMAC-MD5 over the sequence number and then the message, keeping only the first 8 bytes after
     * running them through the given cipher. That step advances the cipher's keystream, so each
     * signature depends on every earlier use of the same cipher.
     */
    private static byte[] computeSignature(byte[] signingKey, ByteCopier sealingCipher, byte[] message, int offset, int length, int sequence) throws InvalidKeyException, NoSuchAlgorithmException {
        // Little-endian order: sequence 1 becomes the bytes 01 00 00 00.
        byte[] sequenceBytes = new byte[]{(byte) (sequence), (byte) (sequence >>> 8), (byte) (sequence >>> 16), (byte) (sequence >>> 24)};
        SecretKeySpec key = new SecretKeySpec(signingKey, 0, signingKey.length, "HMacMD5");
        Mac hmacMd5 = Mac.getInstance("HMacMD5");
        hmacMd5.init(key);
        hmacMd5.update(sequenceBytes);
        hmacMd5.update(message, offset, length);
        byte[] hashed = hmacMd5.doFinal();
        sealingCipher.copyRegion(hashed, 0, hashed, 0, 8);
        byte[] signature = new byte[8];
        System.arraycopy(hashed, 0, signature, 0, signature.length);
        return signature;
    }
    
    public final void encrypt(byte[] src, byte[] dest, int messageOffset) {
        if((this.negotiatedFlags & 32) == 0) {
            System.err.println("Request to encrypt when the sealing was not negotiated");
            throw new RuntimeException();
        }
        // Transforms messageOffset bytes from the start of src into dest from index 16, leaving
        // the first 16 bytes for the signature.
        this.sealingCipher.copyRegion(src, 0, dest, 16, messageOffset);
    }
    
    public final void decrypt(byte[] src, byte[] dest, int messageOffset) {
        if((this.negotiatedFlags & 32) == 0) {
            System.err.println("Request to decrypt when the sealing was not negotiated");
            throw new RuntimeException();
        }
        // The message starts at index 16 in both src and dest, past the signature field.
        this.unsealingCipher.copyRegion(src, 16, dest, 16, messageOffset);
    }
    
    public final byte[] sign(byte[] src, int offset, int length) throws InvalidKeyException, NoSuchAlgorithmException {
        if((this.negotiatedFlags & 16) == 0) {
            System.err.println("Request to sign when the signing was not negotiated");
            throw new RuntimeException();
        }
        // Returns a 16-byte little-endian token: version 1, the 8-byte checksum, then the sequence
        // number used. Example: the first call yields 01 00 00 00, eight checksum bytes, then 00
        // 00 00 00, and leaves sendSequence at 1.
        byte[] signature = computeSignature(signingKey, sealingCipher, src, offset, length, sendSequence);
        byte[] result = new byte[16];
        ByteBuffer buffer = ByteBuffer.wrap(result);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(1);
        buffer.put(signature, 0, 8);
        buffer.putInt(sendSequence);
        ++sendSequence;
        return result;
    }
    
    public final void verifySignature(byte[] src, int offset, byte[] signature) throws GeneralSecurityException {
        ByteBuffer wrapped = ByteBuffer.wrap(signature, 0, 16);
        wrapped.order(ByteOrder.LITTLE_ENDIAN);
        // Only the first 16 bytes of signature are read. The message checked starts at index 16 of
        // src, and the offset argument is passed on as its length, matching the layout encrypt
        // writes.
        verifySignatureBuffer(src, 16, offset, wrapped);
    }

    public final void verifySignatureBuffer(byte[] src, int offset, int length, ByteBuffer buffer) throws GeneralSecurityException {
        if((this.negotiatedFlags & 16) == 0) {
            System.err.println("Request to verify signature when the signing was not negotiated");
            throw new RuntimeException();
        }
        // The token must have the layout that sign produces: version 1, then the 8-byte checksum,
        // then the sequence number.
        int version = buffer.getInt();
        if(version != 1) {
            throw new GeneralSecurityException("NTLM signature version has unsupported version:" + version);
        }
        byte[] signature = new byte[8];
        buffer.get(signature, 0, signature.length);
        final int sequence = buffer.getInt();
        // receiveSequence is incremented before the comparison, so it moves on even when this
        // check fails.
        if(sequence != this.receiveSequence++) {
            throw new GeneralSecurityException("NTLM signature sequence number is out of order:" + sequence);
        }
        // Recomputed with the incoming key and the unsealing cipher, which advances that cipher
        // just as signing advanced the sender's.
        byte[] expectedSignature = computeSignature(this.verifyingKey, this.unsealingCipher, src, offset, length, sequence);
        if(!Arrays.equals(expectedSignature, signature)) {
            throw new GeneralSecurityException("NTLM signed message has invalid signature");
        }
    }
}
