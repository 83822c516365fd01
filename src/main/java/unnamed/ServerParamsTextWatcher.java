/*
 * Text watcher that, after every edit to the field it is attached to, calls the activity's static
 * onAddressChanged; the before-change and on-change callbacks do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.fenreto.android.rdpclient.trial.DirectServerParametersActivity;

public final class ServerParamsTextWatcher
	implements TextWatcher
{
	private DirectServerParametersActivity activity;
	
	public ServerParamsTextWatcher(DirectServerParametersActivity activity)
	{
		this.activity = activity;
	}
	
	@Override public final void afterTextChanged(Editable s)
	{
		DirectServerParametersActivity.onAddressChanged(activity);
	}
	
	@Override public final void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		
	}
	
	@Override public final void onTextChanged(CharSequence s, int start, int before, int count)
	{
		
	}
}
