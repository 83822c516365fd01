/*
 * Shows the share-control-ended notice on the session activity that the channel context holds.
 */
package unnamed;

import com.fenreto.android.rdpclient.trial.SessionActivity;

public final class SessionResumeRunnable implements Runnable {
    private ChannelContext context;

    public SessionResumeRunnable(ChannelContext context) {
        this.context = context;
    }

    @Override
    public final void run() {
        SessionActivity.showShareControlEnded(this.context.activity);
    }
}
