/*
 * Writes and flushes one TSRequest on its own thread for CredSspAuthenticator, keeping any
 * IOException in the shared error array. It notifies its starter as soon as it runs. At the end it
 * sets owner.writeDone and wakes waiters on owner.writeThread, which must be assigned before the
 * thread starts.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1OutputStream;

import java.io.IOException;

final class CredSspWriteTask implements Runnable {
	private CredSspAuthenticator owner;
	private CredSspRequest request;
	private ASN1OutputStream output;
	private java.io.IOException[] errors;
	
	CredSspWriteTask(CredSspAuthenticator owner, CredSspRequest request, ASN1OutputStream output, java.io.IOException[] errors) {
		this.owner = owner;
		this.request = request;
		this.output = output;
		this.errors = errors;
	}

	@Override final public void run() {
		synchronized (this) {
			notifyAll();
		}
		
		if (DebugConfig.debugEnabled)
    		System.out.println("Starting CredSSP Writing Thread");
		
		try
		{
			CredSspAuthenticator.writeRequest(request, output);
            output.flush();
        }
        catch (IOException ex) {
            errors[0] = ex;
            if (DebugConfig.debugEnabled)
            	ex.printStackTrace(System.out);
        }
		
		if (DebugConfig.debugEnabled)
    		System.out.println("Finishing CredSSP Writing Thread");
		
		synchronized (owner.writeThread) {
			owner.writeDone = true;
			owner.writeThread.notifyAll();
		}
	}
}
