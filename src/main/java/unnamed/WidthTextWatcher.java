/*
 * Shows a short toast whenever the width field holds more than 4096 after an edit; the typed value
 * itself is left unchanged.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.fenreto.android.rdpclient.trial.R;
import com.fenreto.android.rdpclient.trial.ServerParametersActivity;

public final class WidthTextWatcher implements TextWatcher
{
	private ServerParametersActivity activity;

	public WidthTextWatcher(ServerParametersActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(Editable editable)
	{
		// Reads the field through the activity, not through the Editable passed in.
		int value = ServerParametersActivity.readInteger(ServerParametersActivity.getWidthEdit(activity));

		// The check is strictly greater: 4096 passes and 4097 warns. Typing 5000 warns only at the
		// last digit.
		if (value > 4096)
		{
			Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.maximum_supported_width_message_fmt, 4096),
				Toast.LENGTH_SHORT).show();
		}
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
