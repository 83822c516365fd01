/*
 * Tracks a native provider session and the servers it announces. The weak-reference proxy forwards
 * native state, arrival and departure callbacks to notifyStateChanged, addServer and removeServer,
 * which update the entries map and then notify each ChannelListener. The listeners list is the
 * lock for both the list and the map. Connection reads getHandle to build its own native
 * connection, and finalize frees the handle.
 */
package com.fenreto.rdplib.p2pprovider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import unnamed.ChannelListener;
import unnamed.NamedCode;
import unnamed.P2pPeer;

public class P2pProvider
{
	/**
	 * Known servers keyed by peer id, guarded by the listeners lock rather than their own.
	 */
	private Map entries;
	private final long handle;
	private final ArrayList listeners;

	/**
	 * Constructs an instance of this class
	 */
	public P2pProvider()
	{
		this.entries = new HashMap();
		this.handle = create();
		this.listeners = new ArrayList();
	}

	public P2pProvider$WeakReferenceProxy createWeakReferenceProxy()
	{
		return new P2pProvider$WeakReferenceProxy(this);
	}

	public final void addListener(ChannelListener listener)
	{
		synchronized(this.listeners)
		{
			this.listeners.add(listener);
		}
	}

	public final void removeListener(ChannelListener listener)
	{
		synchronized(this.listeners)
		{
			this.listeners.remove(listener);
		}
	}

	public final long getHandle()
	{
		return this.handle;
	}

	/**
	 * Connects to a server
	 */
	public final void connectToServer(String hostname, int port, String username, String password, String domain, boolean useStartTls)
	{
		// The domain argument fills the native parameter named resource.
		this.connect(
			this.handle
        ,   hostname
        ,   port
        ,   username
        ,   password
        ,   domain
        ,   useStartTls
        );
	}

	/**
	 * Disconnects from the server.
	 */
	public final void disconnectFromServer()
	{
		this.disconnect(this.handle);
	}

	/**
	 * Returns the servers currently known.
	 */
	public final Collection getServers()
	{
		synchronized(this.listeners)
		{
			// Returns a copy, so callers can iterate without holding the lock while the map
			// changes.
			return new ArrayList(this.entries.values());
		}
	}

	public final void notifyStateChanged(int stateCode, String detail)
	{
		synchronized(this.listeners)
		{
			// Any state notification drops every known server, whatever the new state is.
			this.entries.clear();

			for(Iterator i = this.listeners.iterator(); i.hasNext(); )
			{
				ChannelListener listener = (ChannelListener)i.next();
				listener.onStateChanged(new NamedCode(stateCode, detail));
			}
		}
	}


	public final void addServer(String id, String hostname, String ipaddress, int port)
	{
		P2pPeer peer = new P2pPeer(id, hostname, ipaddress, port);

		synchronized(this.listeners)
		{
			// A second arrival with the same id replaces the earlier peer, and listeners are still
			// notified.
			this.entries.put(peer.id, peer);
			for(Iterator i = this.listeners.iterator(); i.hasNext();)
			{
				ChannelListener listener = (ChannelListener)i.next();
				listener.onServerArrived();
			}
		}
	}

	/**
	 * Removes a departed server and notifies the listeners.
	 */
    public final void removeServer(String id)
	{
		synchronized(this.listeners)
		{
			// An unknown id leaves the map unchanged, but listeners are still told a server
			// departed.
			this.entries.remove(id);
			for(Iterator i = this.listeners.iterator(); i.hasNext();)
			{
				ChannelListener listener = (ChannelListener)i.next();
				listener.onServerDeparted();
			}
		}
	}

	/**
	 * Creates a unique client ID.
	 */
	public static String createClientId()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("android-client-");
		// The prefix is 15 characters and the UUID text 36, giving 51-character ids.
		sb.append(UUID.randomUUID().toString());
		return sb.toString();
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

	// These are native functions to setup and operate the connection.
	private native long create();
	private native void destroy(long provider);
	private native void connect(long provider, String hostname, int port, String userId, String password, String resource, boolean useStartTls);
	private native void disconnect(long provider);
}
