package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.fenreto.android.rdpclient.trial.ServersActivity;

public final class ServerItemClickListener implements AdapterView.OnItemClickListener {

	private ServersActivity activity;

	public ServerItemClickListener(ServersActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View v, int position, long id) {
		// List items must be ServerInfo objects; the tapped one is connected to.
		ServerInfo server = (ServerInfo) parent.getItemAtPosition(position);
		activity.onServerClicked(server);
	}

};
