/*
 * Shows the session's system-settings-blocked notice on the activity held by the channel context.
 */
package unnamed;

import com.fenreto.android.rdpclient.trial.SessionActivity;

public final class SessionDisconnectRunnable implements Runnable {
    private ChannelContext context;

    public SessionDisconnectRunnable(ChannelContext context) {
        this.context = context;
    }

    @Override
    public final void run() {
        SessionActivity.showSystemSettingsBlocked(this.context.activity);
    }
}
