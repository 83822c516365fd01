package unnamed;

import java.io.IOException;

/**
 * A malformed or unexpected PDU. It is an IOException, so the receive loops report it like any
 * other transport failure.
 */
@SuppressWarnings("serial")
public final class ParseException2 extends IOException {
	public ParseException2(String message) {
		super(message);
	}
}
