/*
 * Holds a header and five commands for one PDU: three caller-given cookie UUIDs plus a fixed
 * receive window and keep-alive interval. It has no write method of its own.
 */
package unnamed;

import java.util.UUID;

public final class ChannelSetupPdu
{
	PduHeader4 header = new PduHeader4();
	CookieCommand a2Cookie;
	CookieCommand b2Cookie;
	ReceiveWindowCommand receiveWindow;
	KeepAliveIntervalCommand keepAliveInterval;
	ClientCookieCommand clientCookie;

	ChannelSetupPdu(final UUID a2Cookie, final UUID b2Cookie, final UUID clientCookie)
	{
		header.init();

		this.a2Cookie = new CookieCommand();
		this.a2Cookie.payload.uuid = a2Cookie;

		this.b2Cookie = new CookieCommand();
		this.b2Cookie.payload.uuid = b2Cookie;

		receiveWindow = new ReceiveWindowCommand();
		// 0x40000000 is 2^30, that is 1,073,741,824.
		receiveWindow.value = 0X40000000;

		keepAliveInterval = new KeepAliveIntervalCommand();
		// 300000 ms is five minutes.
		keepAliveInterval.timeoutMillis = 300000;

		this.clientCookie = new ClientCookieCommand();
		this.clientCookie.payload.uuid = clientCookie;
	}
}
