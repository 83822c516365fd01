/*
 * Shows the share-control-stopped notice on the session activity reached through the channel
 * context.
 */
package unnamed;

import com.fenreto.android.rdpclient.trial.SessionActivity;

public final class SessionPauseRunnable implements Runnable {
    private ChannelContext context;

    public SessionPauseRunnable(ChannelContext context) {
        this.context = context;
    }

    @Override
    public final void run() {
        SessionActivity.showShareControlStopped(this.context.activity);
    }
}
