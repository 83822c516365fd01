/*
 * Reads one TSRequest on its own thread for CredSspAuthenticator, storing the reply in the shared
 * one-element array under that array's lock and any IOException in the error array. It first
 * notifies whoever started it. On finishing it sets owner.readDone and wakes waiters on
 * owner.readThread, so that field must already be set.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1InputStream;

import java.io.IOException;

final class CredSspReadTask implements Runnable {
	private CredSspAuthenticator owner;
	private CredSspRequest[] responses;
	private ASN1InputStream input;
	private java.io.IOException[] errors;
	
	CredSspReadTask(CredSspAuthenticator owner, CredSspRequest[] responses, ASN1InputStream input, java.io.IOException[] errors) {
		this.owner = owner;
		this.responses = responses;
		this.input = input;
		this.errors = errors;
	}

	@Override final public void run() {
		synchronized (this) {
			notifyAll();
		}
		
		if (DebugConfig.debugEnabled)
    		System.out.println("Starting CredSSP Reading Thread");
		
		try
		{
            synchronized (responses) {
                responses[0] = CredSspAuthenticator.readRequest(input);
            }
        }
        catch (IOException ex) {
            errors[0] = ex;
            if (DebugConfig.debugEnabled)
            	ex.printStackTrace(System.out);
        }
		
		if (DebugConfig.debugEnabled)
    		System.out.println("Finishing CredSSP Reading Thread");
		synchronized (owner.readThread) {
			owner.readDone = true;
			owner.readThread.notifyAll();
		}
	}
}
