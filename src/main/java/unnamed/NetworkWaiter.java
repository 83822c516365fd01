/*
 * Blocks the calling thread until Android reports an active, connected network, polling every 500
 * ms.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkWaiter
{
    private ConnectivityManager connectivityManager;

    public NetworkWaiter(ConnectivityManager paramConnectivityManager)
    {
        this.connectivityManager = paramConnectivityManager;
    }

    public final void waitForConnection()
            throws InterruptedException
    {
        while (true)
        {
            NetworkInfo localNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
            // A null result means there is no default network, so the loop keeps waiting; an
            // interrupt during sleep ends the wait with InterruptedException.
            if ((localNetworkInfo != null) && (localNetworkInfo.getState() == NetworkInfo.State.CONNECTED))
                break;
            Thread.sleep(500L);
        }
    }
}
