/*
 * List adapter whose rows are built by each ServerInfo item itself through createView, with the
 * recycled view passed along.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.fenreto.android.rdpclient.trial.ServersActivity;

import java.util.ArrayList;

public final class ServerListAdapter extends ArrayAdapter {
    private ServersActivity activity;

    public ServerListAdapter(ServersActivity activity, ArrayList servers) {
        // Resource id 0 is passed because getView never lets ArrayAdapter inflate a row.
        super(activity, 0, servers);
        this.activity = activity;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return ((ServerInfo)this.getItem(position)).createView(this.activity, convertView, parent);
    }
}
