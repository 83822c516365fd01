/*
 * Text watcher that has the gateway parameters activity revalidate its input after every edit to a
 * watched field.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.fenreto.android.rdpclient.trial.GatewayParametersActivity;

public final class GatewayTextWatcher implements TextWatcher {
	
	private GatewayParametersActivity activity;

	public GatewayTextWatcher(GatewayParametersActivity activity) {
		this.activity = activity;
	}

	/**
	 * Only the after-change hook acts, so validation sees the final text; the before-change and
	 * on-change hooks are empty.
	 */
	@Override
	public final void afterTextChanged(Editable s) {
		GatewayParametersActivity.revalidate(activity);
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}

};
