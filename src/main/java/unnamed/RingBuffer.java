/*
 * Fixed 32768-byte circular byte queue between a producer, which fills it through drainTo and a
 * Transfer callback, and a consumer calling read. writePos and readPos chase each other, and when
 * they are equal the full flag tells a full ring from an empty one. All state changes happen under
 * lock; each side waits there for room or data and notifies after moving bytes. close wakes all
 * waiters: producers return early, and read returns -1 once nothing is left.
 */
package unnamed;

import java.io.IOException;

public final class RingBuffer {

    /**
     * Package-visible because Transfer implementations write into data starting here; only drainTo
     * advances it.
     */
    int writePos = 0;

    private int readPos = 0;

    /**
     * Tells full from empty when writePos equals readPos; drainTo sets it and every read clears
     * it.
     */
    private boolean full = false;

    private boolean closed = false;

    private final Object lock = new Object();

    final byte[] data = new byte[32768];

    /**
     * Running total of bytes put in by drainTo, reported to readers through totalOut.
     */
    private int totalRead;

    final void close() {

        synchronized (this.lock) {

            this.closed = true;

            // notifyAll wakes both blocked producers and blocked readers, so they can see the
            // flag.
            this.lock.notifyAll();
        }
    }

    final boolean isClosed() {

        synchronized (this.lock) {
            return this.closed;
        }
    }

    /**
     * Free space: equal indices give 0 when full and 32768 when empty. With writePos 1000 and
     * readPos 200, 32768 - 800 = 31968 bytes are free; a writer behind the reader has only the gap
     * up to readPos.
     */
    private int availableToWrite() {

        synchronized (this.lock) {

            int available;
            if (this.writePos == this.readPos) {
                available = this.full ? 0 : this.data.length;
            } else if (this.writePos > this.readPos) {
                available = this.data.length - (this.writePos - this.readPos);
            } else {
                available = this.readPos - this.writePos;
            }
            return available;
        }
    }

    /**
     * Blocks until length bytes are free or the ring closes, so length above data.length returns
     * only at close. Filling past the array end is split by recursion: writePos 32000 and length
     * 1000 fill 768, then 232 from index 0.
     */
    public final void drainTo(Transfer transfer, int length) throws IOException, InterruptedException {

        if (length == 0) {
            return;
        }

        synchronized (this.lock) {

            // Waits until the whole length is free, not just part of it, which keeps each fragment
            // piece in one contiguous wait.
            while (this.availableToWrite() < length) {
                if (this.closed) {
                    return;
                }
                this.lock.wait();
            }

            // Here equal indices mean empty, since a full ring would have failed the wait; the
            // free run reaches the array end before wrapping.
            if (this.writePos >= this.readPos) {

                int transferred = Math.min(length, this.data.length - this.writePos);

                // The Transfer fills data from the current writePos, and the index moves only
                // afterwards.
                transfer.transfer(transferred);

                this.totalRead += transferred;

                // If the Transfer closed the ring, as StreamTransfer does on EOF, writePos is left
                // unmoved and the bytes are not published.
                if (this.isClosed()) {
                    return;
                }

                this.writePos += transferred;
                if (this.writePos == this.data.length) {
                    this.writePos = 0;
                }
                // Catching up with readPos means full, not empty, so the flag is set.
                if (this.writePos == this.readPos) {
                    this.full = true;
                }

                if (length > transferred) {

                    // The remainder starts at index 0. The nested call takes the lock already
                    // held, and its wait passes because free space fell by exactly the bytes
                    // written.
                    this.drainTo(transfer, length - transferred);
                }
            } else {

                // Writer behind reader: the wait guaranteed length fits before readPos, so all of
                // it goes in one transfer without wrapping.
                int transferred = Math.min(length, this.readPos - this.writePos);

                transfer.transfer(transferred);

                this.totalRead += transferred;

                if (this.isClosed()) {
                    return;
                }

                this.writePos += transferred;
                if (this.writePos == this.data.length) {
                    this.writePos = 0;
                }
                if (this.writePos == this.readPos) {
                    this.full = true;
                }
            }
            // Wakes one thread waiting on the lock, such as a reader blocked for data.
            this.lock.notify();
        }
    }

    /**
     * Filled bytes, the array length minus the free space: 32768 when full and 0 when empty.
     */
    private int availableToRead() {
        return this.data.length - this.availableToWrite();
    }

    /**
     * Copies up to length bytes, blocking only until at least one is available. It returns the
     * count, 0 for length 0, or -1 once the ring is closed and empty. Non-null out-arrays get the
     * free space and totalRead after the copy.
     */
    public final int read(byte[] buffer, int offset, int length, int[] availableOut, int[] totalOut) throws InterruptedException {

        if (length == 0) {
            return 0;
        }

        synchronized (this.lock) {

            while (this.availableToRead() <= 0) {
                if (this.isClosed()) {
                    return -1;
                }
                this.lock.wait();
            }

            int available = Math.min(length, this.availableToRead());

            int read;
            // The data is the single run from readPos up to writePos.
            if (this.writePos > this.readPos) {

                int region = this.full ? this.data.length : this.writePos;

                read = Math.min(available, region - this.readPos);

                System.arraycopy(this.data, this.readPos, buffer, offset, read);

                this.readPos += read;
                if (this.readPos == this.data.length) {
                    this.readPos = 0;
                }

                this.full = false;
            } else {

                // Reader at or ahead of writer (equal means full here, since the wait excluded
                // empty): the data runs to the array end, then continues from 0.
                read = Math.min(available, this.data.length - this.readPos);

                System.arraycopy(this.data, this.readPos, buffer, offset, read);

                this.readPos += read;
                if (this.readPos == this.data.length) {
                    this.readPos = 0;
                }

                this.full = false;

                if (available > read) {

                    // With readPos 32700, writePos 100 and length 200, 168 bytes are available: 68
                    // are copied from the end, then this call takes the other 100 from index 0
                    // without waiting.
                    int result = this.read(buffer, offset + read, available - read, null, null);
                    if (result >= 0) {
                        read += result;
                    } else {
                        return -1;
                    }
                }
            }

            // The free space is measured after this read's bytes were released.
            if (availableOut != null) {
                availableOut[0] = this.availableToWrite();
            }
            if (totalOut != null) {
                totalOut[0] = this.totalRead;
            }

            this.lock.notify();

            return read;
        }
    }
}
