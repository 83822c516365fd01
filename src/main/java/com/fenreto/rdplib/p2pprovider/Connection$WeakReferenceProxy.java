package com.fenreto.rdplib.p2pprovider;

import java.lang.ref.WeakReference;

/**
 * Forwards callbacks to the connection through a weak reference,
 * so the proxy does not keep the connection alive.
 *
 */
public class Connection$WeakReferenceProxy
{
	private WeakReference connectionRef;

	Connection$WeakReferenceProxy(Connection connection)
	{
		this.connectionRef = new WeakReference(connection);
	}

	public void onStateChanged(int stateCode, String detail)
	{
		Connection connection = (Connection)connectionRef.get();
		if(connection != null)
			connection.onStateChanged(stateCode, detail);
	}

	public void onStreamReadResult(byte[] data, int offset, int length)
	{
		Connection connection = (Connection)connectionRef.get();
		if(connection != null)
			connection.onStreamRead(data, offset, length);
	}

	public void onStreamWriteResult(int length)
	{
		Connection connection = (Connection)connectionRef.get();
		if(connection != null)
			connection.onStreamWrite(length);
	}
}
