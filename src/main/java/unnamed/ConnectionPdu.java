/*
 * Holds a header, two cookie commands and a receive-window-size command set to 0x8000 (32768), all
 * built from the two cookie UUIDs given to the constructor.
 */
package unnamed;

import java.util.UUID;

public final class ConnectionPdu
{
	PduHeader4 header = new PduHeader4();
	CookieCommand a1Cookie;
	CookieCommand b1Cookie;
	public ReceiveWindowSizeCommand receiveWindowSize;

	ConnectionPdu(final UUID a1Cookie, final UUID b1Cookie)
	{
		header.init();

		this.a1Cookie = new CookieCommand();
		this.a1Cookie.payload.uuid = a1Cookie;

		this.b1Cookie = new CookieCommand();
		this.b1Cookie.payload.uuid = b1Cookie;

		this.receiveWindowSize = new ReceiveWindowSizeCommand();
		this.receiveWindowSize.receiveWindowSize = 0X8000;
	}
}
