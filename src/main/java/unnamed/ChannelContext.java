/*
 * Holds the SessionActivity given at construction, which stays fixed for the context's lifetime.
 */
package unnamed;

import com.fenreto.android.rdpclient.trial.SessionActivity;

public final class ChannelContext {
    public final SessionActivity activity;

    public ChannelContext(SessionActivity activity) {
        this.activity = activity;
    }
}
