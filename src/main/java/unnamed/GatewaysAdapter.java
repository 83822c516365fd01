/*
 * Builds the list rows for gateways. Each row shows the gateway's display name and, unless that
 * name already contains the address, the address as well. Rows are recycled, and a
 * GatewayViewHolder stored in each row's tag keeps the text views found the first time that row is
 * set up.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenreto.android.rdpclient.trial.Gateway;
import com.fenreto.android.rdpclient.trial.GatewaysActivity;
import com.fenreto.android.rdpclient.trial.R;

import java.util.ArrayList;

public final class GatewaysAdapter extends ArrayAdapter {
    private GatewaysActivity activity;

    public GatewaysAdapter(GatewaysActivity context, ArrayList objects) {
        super(context, 0, objects);
        activity = context;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Gateway item = (Gateway) getItem(position);

        // Inflate only when the list offers no recycled row; passing false leaves attaching the
        // row to the list itself.
        if(convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.gateways_item, parent, false);
        }

        GatewayViewHolder holder;
        holder = (GatewayViewHolder) convertView.getTag();
        if(holder == null) {
            holder = new GatewayViewHolder();
            holder.address = (TextView) convertView.findViewById(R.id.address);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            convertView.setTag(holder);
        }

        String description = item.getDisplayName();
        holder.description.setText(description);
        holder.address.setText(item.address);

        // Example: display name "gw1 main" with address "gw1" hides the address line. Both
        // branches set visibility because a recycled row keeps whatever state its previous gateway
        // left.
        if(description.contains(item.address)) {
            holder.address.setVisibility(View.GONE);
        }
        else {
            holder.address.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
