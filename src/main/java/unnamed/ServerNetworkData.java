/*
 * Decodes the server network block: the IO channel id, then a count followed by that many channel
 * ids.
 */
package unnamed;

public final class ServerNetworkData {
    public int ioChannelId = 0;
    public int[] channelIds = null;

    public ServerNetworkData() {
    }

    /**
     * Reads little-endian shorts and returns offset + blockLength, skipping any padding. Example:
     * offset 100, length 8 and one id reads 6 bytes and returns 108.
     */
    public final int parse(ReceivingBuffer buffer, int offset, int blockLength) {
        this.ioChannelId = buffer.readUShortLE(offset);
        int countPos = offset + 2;
        int channelCount = buffer.readUShortLE(countPos);
        int channelIdPos = countPos + 2;
        this.channelIds = new int[channelCount];

        for(int index = 0; index < channelCount; ++index) {
            this.channelIds[index] = buffer.readUShortLE(channelIdPos);
            channelIdPos += 2;
        }

        return blockLength - (channelIdPos - offset) + channelIdPos;
    }
}
