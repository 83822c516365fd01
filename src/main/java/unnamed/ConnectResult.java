/*
 * A connection result that hands itself to the EzConnect settings activity to be shown; success
 * and error results implement it.
 */
package unnamed;

import com.fenreto.android.rdpclient.trial.EzConnectSettingsActivity;

public interface ConnectResult {

	void display(EzConnectSettingsActivity activity);

}
