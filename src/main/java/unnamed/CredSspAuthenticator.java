/*
 * Runs client-side CredSSP over NTLM on a pair of ASN.1 streams. It sends a negotiate token, then
 * answers the server's challenge together with the server public key sealed by the NTLM session.
 * It checks that the server returns that key with its first byte raised by one, and finally sends
 * the sealed domain, user name and password. Every message is a TSRequest built by writeRequest
 * and parsed by readRequest. In nonblocking mode the first exchange runs on separate writing and
 * reading threads, which report back through readDone, writeDone and one-element result and error
 * arrays. Any exception leaves authenticate unchanged through sneakyThrow.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERSequence;
import org.bouncycastle.asn1.BERTaggedObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

final public class CredSspAuthenticator {
	public void authenticate(String domainName, String userName, String password, PublicKeyProvider publicKeyProvider, ASN1OutputStream out, ASN1InputStream in, String clientName, RdpErrorHolder error, boolean nonblocking) {
		try {
        CredSspRequest request;
        NtlmSession ntlm = new NtlmSession();

        //Send the NTLM negotiate message
        request = new CredSspRequest();
        request.negoTokens = new byte[1][];
        request.negoTokens[0] = ntlm.createNegotiateMessage(0x60080030, null, null);

        request.authInfo = null;
        request.pubKeyAuth = null;
        
        final CredSspRequest[] request2 = new CredSspRequest[] {null};
        
        // Blocking mode writes and reads on this thread. Otherwise the first request is written
        // and the challenge read on two worker threads that run at the same time.
        if (!nonblocking) {
        	writeRequest(request, out);
            out.flush();
            
            //Read Type2 TSRequest
            request2[0] = readRequest(in);
        }
        else {
        	IOException[] writeError = new IOException[] {null};
        	CredSspWriteTask writeTask = new CredSspWriteTask(this, request, out, writeError);
        	// writeThread must be set before start, because the task synchronizes on
        	// owner.writeThread when it finishes.
        	writeThread = new WeakRunnableThread(writeTask, "CredSSP Writing Thread");
        	// The task's monitor is held across start() and released only by wait(), so the
        	// notifyAll the task issues first cannot come before the wait; this block returns once
        	// the thread is running.
        	synchronized (writeTask) {
            	writeDone = false;
            	writeThread.start();
            	writeTask.wait();
        	}
        	
        	IOException[] readError = new IOException[] {null};
        	CredSspReadTask readTask = new CredSspReadTask(this, request2, in, readError);
        	readThread = new WeakRunnableThread(readTask, "CredSSP Reading Thread");
        	synchronized (readTask) {
            	readDone = false;
            	readThread.start();
            	readTask.wait();
        	}
        	
        	// Loops on the flag so that a wakeup before writeDone is set waits again. A stored
        	// write error is rethrown before the read is awaited.
        	synchronized (writeThread) {
        		while (!writeDone)
        			writeThread.wait();
        	}
        	
	        if (writeError[0] != null)
	            throw writeError[0];
	        
        	synchronized (readThread) {
        		while (!readDone)
        			readThread.wait();
        	}
        	
        	if (readError[0] != null)
	            throw readError[0];
        }
        
        // The lock on request2 is the one the reading thread held while storing the reply, so its
        // value is seen here. The reply must carry exactly one token, which processChallenge
        // consumes.
        synchronized (request2) {
            if (request2[0].negoTokens.length != 1)
                throw new RuntimeException("Unexpected lnumber of negotokens in CredSSP TSRequest: " + request2[0].negoTokens.length);
        }
        request = new CredSspRequest();
        request.negoTokens = new byte[1][];
        request.negoTokens[0] = ntlm.processChallenge(request2[0].negoTokens[0], domainName, userName, password, clientName);
        
        request.authInfo = null;
        // pubKeyAuth is 16 bytes longer than the key. It holds the sealed key, and the 16-byte
        // NTLM signature over the plain key is copied into its bytes 0 to 15.
        byte[] pubKey = publicKeyProvider.getServerPublicKey();
        request.pubKeyAuth = new byte[pubKey.length + 16];
        ntlm.encrypt(pubKey, request.pubKeyAuth, pubKey.length);
        System.arraycopy(ntlm.sign(pubKey, 0, pubKey.length), 0, request.pubKeyAuth, 0, 16);
        
        //Send type3 message
        writeRequest(request, out);
        out.flush();
        
        //Read the server's message
        try{
            request2[0] = readRequest(in);
        }
        catch (IOException ex) {
            ex.printStackTrace();
            throw new RdplibException(RdpConnection.getOnConnected(error.error));
        }
        if (request2[0].pubKeyAuth == null)
            throw new RuntimeException("CredSSP TSRequest does not have the expected pubKeyAuth");
        ntlm.decrypt(request2[0].pubKeyAuth, request2[0].pubKeyAuth, request2[0].pubKeyAuth.length - 16);
        ntlm.verifySignature(request2[0].pubKeyAuth, request2[0].pubKeyAuth.length - 16, request2[0].pubKeyAuth);
        
        //Undo the increment of the first byte before comparing with the server public key
        byte[] received = new byte[request2[0].pubKeyAuth.length - 16];
        System.arraycopy(request2[0].pubKeyAuth, 16, received, 0, received.length);
        
        // For example, a key starting 0x30 must arrive as 0x31. The byte wraps, so a key starting
        // 0xFF must arrive as 0x00.
        received[0]--;
        
        if (!Arrays.equals(pubKey, received))
            throw new RdplibException("The public key received from the server during CredSSP authentication does not match the public key received from the server in SSL certificate.");

        //Send TsCredentials
        ASN1EncodableVector v = new ASN1EncodableVector();
        // Tags 0, 1 and 2 hold domain, user name and password as UTF-16LE octet strings.
        v.add(new DERTaggedObject(0, new DEROctetString(domainName.getBytes(StandardCharsets.UTF_16LE))));
        v.add(new DERTaggedObject(1, new DEROctetString(userName.getBytes(StandardCharsets.UTF_16LE))));
        v.add(new DERTaggedObject(2, new DEROctetString(password.getBytes(StandardCharsets.UTF_16LE))));
        ByteArrayOutputStream ms = new ByteArrayOutputStream();
        ASN1OutputStream credSspOutput = ASN1OutputStream.create(ms, ASN1Encoding.DER);
        credSspOutput.writeObject(new DERSequence(v));
        credSspOutput.flush();
        byte[] tsCredentials = ms.toByteArray();

        // The inner sequence is wrapped as an octet string under tag 1, beside the integer 1 under
        // tag 0.
        v = new ASN1EncodableVector();
        v.add(new DERTaggedObject(0, new ASN1Integer(1)));
        v.add(new DERTaggedObject(1, new DEROctetString(tsCredentials)));
        // Reuses the same stream and DER writer; without this reset the second toByteArray would
        // start with the inner sequence again.
        ms.reset();
        credSspOutput.writeObject(new DERSequence(v));
        credSspOutput.flush();
        byte[] tsPassword = ms.toByteArray();

        // The last request carries only authInfo, with the 16-byte signature in bytes 0 to 15 and
        // room for the sealed bytes, so writeRequest emits only the version and tag 2.
        request = new CredSspRequest();
        request.authInfo = new byte[16 + tsPassword.length];
        ntlm.encrypt(tsPassword, request.authInfo, tsPassword.length);
        System.arraycopy(ntlm.sign(tsPassword, 0, tsPassword.length), 0, request.authInfo, 0, 16);
        writeRequest(request, out);
        out.flush();
		}
		catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Worker threads and their done flags. Each flag is cleared before its thread starts, then set
	 * by its task and read by authenticate while holding the matching Thread object's monitor.
	 */
	public Thread readThread;
	public Thread writeThread;
	boolean readDone;
	boolean writeDone;
	
	/**
     * Encodes a TSRequest and writes it to the output
     * @param request
     * @param output
     */
    final protected static void writeRequest(CredSspRequest request, ASN1OutputStream output) throws IOException {
        // Builds the TSRequest as an explicitly tagged DER sequence: version 2 under tag 0, each
        // token as a one-element sequence under tag 0 inside the tag 1 list, authInfo under tag 2
        // and pubKeyAuth under tag 3. Null fields are left out.
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new DERTaggedObject(0, new ASN1Integer(2))); //TSRequest version
        if (request.negoTokens != null) {
            ASN1EncodableVector v2 = new ASN1EncodableVector();
            for (int i = 0; i < request.negoTokens.length; i++) {
                ASN1EncodableVector v3 = new ASN1EncodableVector();
                v3.add(new DERTaggedObject(0, new DEROctetString(request.negoTokens[i])));
                v2.add(new DERSequence(v3));
            }
            v.add(new DERTaggedObject(1, new DERSequence(v2)));
        }
        if (request.authInfo != null)
            v.add(new DERTaggedObject(2, new DEROctetString(request.authInfo)));
        if (request.pubKeyAuth != null)
            v.add(new DERTaggedObject(3, new DEROctetString(request.pubKeyAuth)));
        output.writeObject(new DERSequence(v));
    }

    /**
     * Reads a TSRequest from the input and decodes it
     * @param input
     * @throws IOException
     */
	public static CredSspRequest readRequest(ASN1InputStream input) throws IOException {
		// A version below 2 is only logged, a tag other than 0-3 and 5 throws, and negoTokens stays
		// null when no token is read.
		ASN1Sequence seq = (ASN1Sequence)input.readObject();
		
		List<byte[]> negoTokens = new ArrayList<byte[]>();
		CredSspRequest req = new CredSspRequest();
				
        Enumeration e = seq.getObjects();
        while (e.hasMoreElements())
        {
        	Object element = e.nextElement();
        	if (element != null && !(element instanceof ASN1TaggedObject))
        		throw new IllegalArgumentException("unknown object in getInstance");
        	ASN1TaggedObject o = (ASN1TaggedObject)element;
        	switch (o.getTagNo()) {
        	case 0: {
        		//Version
        		int version = ASN1Integer.getInstance(o.getBaseObject()).getValue().intValue();
        		if (version < 2)
        			System.err.println("Received CredSSP structure TSRequest with unsupported verion: " + version);
        		break;
            }
            case 1: {
            	ASN1Sequence collection;
                // For an explicit tag the base object becomes the only element of a new sequence,
                // so the token loop below makes one pass, reading the first NegoData of that list
                // and the tagged octet string inside it.
                if (o.isExplicit())
                {
                    if (o instanceof BERTaggedObject)
                    	collection = new BERSequence(o.getBaseObject());
                    else
                    	collection = new DERSequence(o.getBaseObject());
                }
                else
                {
                    if (o.getBaseObject() instanceof ASN1Sequence)
                    {
                        // NB: Will also allow a raw (implicit) SEQUENCE through
                    	collection = (ASN1Sequence)o.getBaseObject();
                    }
                    else
                    {
                        throw new IllegalArgumentException("unknown object in getInstanceFromTagged");
                    }
                }
                Enumeration tokens = collection.getObjects();
                while (tokens.hasMoreElements()) {
                	Enumeration negoData = ASN1Sequence.getInstance(tokens.nextElement()).getObjects();
                	if (!negoData.hasMoreElements())
                		throw new RuntimeException("incorrect format of the NegoData element");
                	Enumeration token = ASN1Sequence.getInstance(negoData.nextElement()).getObjects();
                	if (!token.hasMoreElements())
                		throw new RuntimeException("incorrect format of the NegoData element");
                	negoTokens.add(ASN1OctetString.getInstance((ASN1TaggedObject)token.nextElement(), true).getOctets());
                }
                break;
            }
            case 2: {
            	req.authInfo = ASN1OctetString.getInstance(o, true).getOctets();
            	break;
            }
            case 3: {
            	req.pubKeyAuth = ASN1OctetString.getInstance(o, true).getOctets();
            	break;
            }
            case 5:
            	// clientNonce, sent by servers of version 5 and later; version 2 does not use it
            	break;
            default:
            	throw new IllegalArgumentException("illegal tag");
        	}
        }
        if (negoTokens.size() > 0)
        	req.negoTokens = negoTokens.toArray(new byte[0][]);
        return req;
	}

	/**
	 * Declares no checked exception but rethrows the original Throwable unchanged: the cast to T
	 * is erased, and the caller's throw is never reached but tells the compiler the path ends.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
