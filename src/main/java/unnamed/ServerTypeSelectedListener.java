/*
 * Spinner listener that, on each selection, refreshes the item currently selected in the
 * activity's gateway spinner; that item must be present and an IdentifiedItem, or the cast or call
 * fails.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.fenreto.android.rdpclient.trial.DirectServerParametersActivity;

public final class ServerTypeSelectedListener
	implements AdapterView.OnItemSelectedListener
{
	private DirectServerParametersActivity activity;
	
	public ServerTypeSelectedListener(DirectServerParametersActivity activity)
	{
		this.activity = activity;
	}
	
	@Override public final void onItemSelected(AdapterView adapter, View view, int pos, long id)
	{
		((IdentifiedItem)activity.gatewaySpinner.getSelectedItem()).refresh();
	}
	
	@Override public final void onNothingSelected(AdapterView adapter)
	{
	}
}
