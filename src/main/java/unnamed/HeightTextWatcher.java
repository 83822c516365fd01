/*
 * Shows a short toast whenever the height field holds more than 2048 after an edit; the typed
 * value itself is left unchanged.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.fenreto.android.rdpclient.trial.R;
import com.fenreto.android.rdpclient.trial.ServerParametersActivity;

public final class HeightTextWatcher implements TextWatcher
{
	private ServerParametersActivity activity;

	public HeightTextWatcher(ServerParametersActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(Editable editable)
	{
		// Reads the field through the activity, not through the Editable passed in.
		int value = ServerParametersActivity.readInteger(ServerParametersActivity.getHeightEdit(activity));

		// The check is strictly greater: 2048 passes and 2049 warns. Typing 2500 warns only at the
		// last digit.
		if (value > 2048)
		{
			Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.maximum_supported_height_message_fmt, 2048),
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
