/*
 * Wraps a native peer connection, built from a P2pProvider's handle, as an input and an output
 * stream. readStream and writeStream only make requests; results come back through onStreamRead
 * and onStreamWrite, which the weak-reference proxy forwards, and are handed to the streams. State
 * callbacks close both streams on entering state 2 and wake every ParsedValue listener.
 */
package com.fenreto.rdplib.p2pprovider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import unnamed.ConnectionInputStream;
import unnamed.ConnectionOutputStream;
import unnamed.ParsedValue;

/**
 * Native implementation of a P2P connection
 *
 */
public class Connection
{
	/**
	 * Last state code seen by onStateChanged; starts at 0.
	 */
	private int state;
	private P2pProvider provider;
	private final long handle;
	private final ArrayList listeners;
	private ConnectionInputStream inputStream;
	private ConnectionOutputStream outputStream;

	/**
	 * Constructs an instance of this class
	 */
	public Connection(P2pProvider provider) throws IOException
	{
		this.state = 0;
		this.provider = provider;

		// A zero handle is rejected below with an IOException, before the listener list and
		// streams are built.
		this.handle = this.create(this.provider.getHandle());

		if(this.handle == 0)
			throw new IOException("Unable to initiate connection because XMPP server connection is closed.");

		this.listeners = new ArrayList();
		this.inputStream = new ConnectionInputStream(this);
		this.outputStream = new ConnectionOutputStream(this);
	}

	/**
	 * The returned proxy holds this connection only weakly and drops calls once it has been
	 * collected, so finalize can still run.
	 */
	public Connection$WeakReferenceProxy createWeakReferenceProxy()
	{
		return new Connection$WeakReferenceProxy(this);
	}

	public final void addListener(ParsedValue l)
	{
		synchronized(this.listeners)
		{
			this.listeners.add(l);
		}
	}

	public final void removeListener(ParsedValue l)
	{
		synchronized(this.listeners)
		{
			this.listeners.remove(l);
		}
	}


	public final InputStream getInputStream()
	{
		return this.inputStream;
	}

	public final OutputStream getOutputStream()
	{
		return this.outputStream;
	}

	@Override
	protected void finalize() throws Throwable
	{
		try
		{
			this.destroy(this.handle);
		}

		finally
		{
			super.finalize();
		}
	}

	/**
	 * Initiates a connection to a peer.
	 */
	public final void openConnection(String id)
	{
		// The peer port argument is always 0.
		this.connect(
			handle
        ,   id
		,	0
        );
	}

	/**
	 * Shuts down the connection.
	 */
	public final void close()
	{
		disconnect(
			this.handle
		);
	}

	public final void onStateChanged(int state, String detail)
	{
		// Comparing before overwriting means a repeated state-2 callback closes the streams only
		// once.
		boolean stateChanged = this.state != state;
		this.state = state;
		// State 2 means the connection has been closed
		if(stateChanged && this.state == 2)
		{
			this.inputStream.onClosed();
			this.outputStream.onClosed();
		}

		// Notify any other listeners
		synchronized(this.listeners)
		{
			// Listeners are ParsedValue slots, not callbacks: each gets the state in intValues[0]
			// and the detail in stringValues[0] under its value's monitor, and notifyAll wakes
			// threads waiting on that monitor. Each of these locks is taken while the listeners
			// lock is held.
			for(Iterator i = this.listeners.iterator(); i.hasNext();)
			{
				ParsedValue pv = (ParsedValue)i.next();
				synchronized(pv.value)
				{
					pv.intValues[0] = state;
					pv.stringValues[0] = detail;
					pv.value.notifyAll();
				}
			}
		}
	}


	/**
	 * Reads from the connection.
	 */
	public final void readStream(int maxToRead)
	{
		// No data is returned here; read bytes reach the input stream only through onStreamRead.
		streamRead(
			this.handle
		,	maxToRead
        );
	}

	/**
	 * Writes to the connection.
	 */
	public final void writeStream(byte[] data, int offset, int length)
	{
		// Completion is reported separately, with the actual length, through onStreamWrite.
		streamWrite(
			this.handle
		,	data
		,	offset
		,	length
        );
	}

	/**
	 * Passes stream read data to the input stream.
	 */
	public final void onStreamRead(byte[] data, int offset, int length)
	{
		this.inputStream.onDataReceived(data, offset, length);
	}

	/**
	 * Tells the output stream that a write has completed.
	 */
	public final void onStreamWrite(int actualLength)
	{
		this.outputStream.onWriteComplete(actualLength);
	}

	public final String getServerHostname()
	{
		return this.getHostname(handle);
	}

	public final int getServerPort()
	{
		return this.getPortNumber(handle);
	}

	// These are native functions to setup and operate the connection.
	private native long create(long providerHandle);
	private native void destroy(long connection);

	private native void connect(long connection, String id, int peerPort);
	private native void disconnect(long connection);

	private native void streamRead(long connection, int maxToRead);
	private native void streamWrite(long connection, byte[] arySrc, int aryOffset, int length);

	private native String getHostname(long connection);
	private native int getPortNumber(long connection);
}
