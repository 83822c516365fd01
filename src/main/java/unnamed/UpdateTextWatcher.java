/*
 * After every edit of a watched field, the activity re-runs its validation; the edited text and
 * the two earlier hooks are ignored.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.fenreto.android.rdpclient.trial.ServerParametersActivity;

public final class UpdateTextWatcher implements TextWatcher
{
	private ServerParametersActivity activity;

	public UpdateTextWatcher(ServerParametersActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(Editable editable)
	{
		// Runs once per change, including changes made through setText.
		ServerParametersActivity.callRefreshValidation(activity);
	}

	@Override
	public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
	{
	}

	@Override
	public final void onTextChanged(CharSequence charSequence, int start, int before, int count)
	{
	}
}
