/*
 * Selects the stored server on the activity it runs against; the activity must be a
 * ServersActivity, or the cast throws ClassCastException.
 */
package unnamed;

import android.app.Activity;

import com.fenreto.android.rdpclient.trial.ServersActivity;

public final class ServerSelectAction implements ActivityAction {
    private ServerInfo server;

    public  ServerSelectAction(ServerInfo server) {
        this.server = server;
    }

    @Override
    public final void run(Activity activity) {
        ((ServersActivity) activity).selectServer(this.server);
    }
}
