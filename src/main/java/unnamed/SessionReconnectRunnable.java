/*
 * Shows the share-control-granted notice on the channel context's session activity when run.
 */
package unnamed;

import com.fenreto.android.rdpclient.trial.SessionActivity;

public final class SessionReconnectRunnable implements Runnable {
    private ChannelContext context;

    public SessionReconnectRunnable(ChannelContext context) {
        this.context = context;
    }

    @Override
    public final void run() {
        SessionActivity.showShareControlGranted(this.context.activity);
    }
}
