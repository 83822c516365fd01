/*
 * Copies bytes from a caller-set array into the ring's array at the ring's current write position.
 */
package unnamed;

final class BufferedCopyWriter implements Transfer {

    public byte[] bytes;

    public int offset;

    private RingBuffer ring;

    BufferedCopyWriter(RingBuffer ring) {
        this.ring = ring;
    }

    @Override
    public final void transfer(int length) {
        // RingBuffer.drainTo moves writePos after this returns, so only this object's own offset
        // advances here.
        System.arraycopy(this.bytes, this.offset, this.ring.data, this.ring.writePos, length);
        this.offset += length;
    }

}
