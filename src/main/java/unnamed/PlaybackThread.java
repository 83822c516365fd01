/*
 * Sends each queued wave back through SoundChannel.sendPdu once its due time has passed. It takes
 * waves from the head of the channel's waveQueue in arrival order, polling every 20 ms. It keeps
 * looping while the channel's volatile running flag is set, and ends when the flag is cleared or
 * the thread is interrupted.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

final class PlaybackThread extends Thread
{
    private SoundChannel channel;

    PlaybackThread(SoundChannel channel)
    {
        super();
        this.channel = channel;
    }

    @Override
    public final void run()
    {
        try
        {
            while (true)
            {
                while (this.channel.running)
                {
                    QueuedWave wave;
                    // Only the head is checked, so a wave whose due time is still ahead also holds
                    // back every wave queued behind it.
                    if ((wave = (QueuedWave) this.channel.waveQueue.peek()) == null || wave.dueTime >= System.nanoTime())
                    {
                        Thread.sleep(20L);
                    }
                    else
                    {
                        // confirm the wave once its due time has passed
                        this.channel.waveQueue.remove();
                        // Adds the milliseconds spent in the queue to the stored delay, e.g. delay
                        // 10 and 250000000 ns since queuedAt give 260.
                        wave.delay = (int) ((long) wave.delay + (System.nanoTime() - wave.queuedAt) / 1000000L);

                        try
                        {
                            this.channel.sendPdu(wave);
                        }
                        catch (RdplibException e)
                        {
                            // A failed send is only printed; the loop goes on with the next wave.
                            e.printStackTrace();
                        }
                    }
                }

                return;
            }
        }
        catch (InterruptedException e)
        {
        }
    }
}
