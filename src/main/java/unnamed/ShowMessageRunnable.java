/*
 * Adds the given text as a remote chat message to the session activity reached through the holder
 * when run.
 */
package unnamed;

import com.fenreto.android.rdpclient.trial.SessionActivity;

public final class ShowMessageRunnable implements Runnable {
    private SessionActivityHolder holder;
    private String text;

    public ShowMessageRunnable(SessionActivityHolder holder, String text) {
        this.holder = holder;
        this.text = text;
    }

    @Override
    public final void run() {
        SessionActivity.addRemoteChatMessage(this.holder.activity, this.text);
    }
}
