/*
 * Dismisses the session's progress display on the activity held by the channel context.
 */
package unnamed;

import com.fenreto.android.rdpclient.trial.SessionActivity;

public final class SessionRefreshRunnable implements Runnable {
    private ChannelContext context;

    public SessionRefreshRunnable(ChannelContext context) {
        this.context = context;
    }

    @Override
    public final void run() {
        SessionActivity.dismissProgress(this.context.activity);
    }
}
