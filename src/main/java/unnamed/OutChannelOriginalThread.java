/*
 * Thread that runs receiveLoop on the OUT channel that openOutChannel set up, holding that channel
 * only weakly until run starts.
 */
package unnamed;

import java.lang.ref.WeakReference;

final class OutChannelOriginalThread extends Thread {

    private WeakReference channelRef;

    OutChannelOriginalThread(OutChannel channel) {
        super("OUT Channel Original Thread");

        this.channelRef = new WeakReference(channel);
    }

    @Override
    public final void run() {

        ((OutChannel) this.channelRef.get()).receiveLoop();
    }


}
