/*
 * Shows the share-control-denied notice on the session activity taken from the channel context.
 */
package unnamed;

import com.fenreto.android.rdpclient.trial.SessionActivity;

public final class SessionResizeRunnable implements Runnable {
    private ChannelContext context;

    public SessionResizeRunnable(ChannelContext context) {
        this.context = context;
    }

    @Override
    public final void run() {
        SessionActivity.showShareControlDenied(this.context.activity);
    }
}
