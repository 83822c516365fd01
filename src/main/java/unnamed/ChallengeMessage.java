package unnamed;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * CHALLENGE_MESSAGE ([MS-NLMP] 2.2.1.2): TargetNameFields at 12, NegotiateFlags at 20,
 * ServerChallenge at 24, Reserved at 32, TargetInfoFields at 40. The target info AV pairs are kept
 * without their closing MsvAvEOL.
 */
public final class ChallengeMessage extends NtlmMessage {
    public int flags;
    public byte[] serverChallenge;
    public AvPair[] targetInfo;

    final void read(ByteBuffer buffer, int start) {
        this.flags = buffer.getInt(start + 20);
        this.serverChallenge = new byte[8];
        for (int i = 0; i < 8; i++)
            this.serverChallenge[i] = buffer.get(start + 24 + i);
        List<AvPair> pairs = new ArrayList<AvPair>();
        // Without NTLMSSP_NEGOTIATE_TARGET_INFO the fields are zero and the list stays empty.
        ByteBuffer info = ByteBuffer.wrap(readField(buffer, start, 40));
        while (info.remaining() >= 4) {
            AvPair pair = AvPair.read(info);
            if (pair instanceof EndOfListAvPair)
                break;
            pairs.add(pair);
        }
        this.targetInfo = pairs.toArray(new AvPair[0]);
    }
}
