package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;

/**
 * Replays the PDU bytes already consumed from the OUT channel, then goes on reading the channel
 * stream.
 */
final class CommandReader extends SequenceInputStream {
	CommandReader(byte[] consumed, InputStream rest) {
		super(new ByteArrayInputStream(consumed), rest);
	}
}
