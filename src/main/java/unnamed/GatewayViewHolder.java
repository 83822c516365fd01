/*
 * Holds one list row's two text views so each row looks them up only once.
 */
package unnamed;

import android.widget.TextView;

final class GatewayViewHolder {
    public TextView address;
    public TextView description;
}
