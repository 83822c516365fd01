package com.fenreto.rdplib.p2pprovider;

import java.lang.ref.WeakReference;

/**
 * Forwards callbacks to the provider through a weak reference,
 * so the proxy does not keep the provider alive.
 *
 */
public class P2pProvider$WeakReferenceProxy
{
	private WeakReference providerRef;

	P2pProvider$WeakReferenceProxy(P2pProvider provider)
	{
		this.providerRef = new WeakReference(provider);
	}

	public void onStateChanged(int stateCode, String detail)
	{
		P2pProvider provider = (P2pProvider)providerRef.get();
		if(provider != null)
			provider.notifyStateChanged(stateCode, detail);
	}

	public void onServerArrival(String id, String hostname, String ipaddress, int port)
	{
		P2pProvider provider = (P2pProvider)providerRef.get();
		if(provider != null)
			provider.addServer(id, hostname, ipaddress, port);
	}

	public void onServerDeparture(String id)
	{
		P2pProvider provider = (P2pProvider)providerRef.get();
		if(provider != null)
			provider.removeServer(id);
	}
}
