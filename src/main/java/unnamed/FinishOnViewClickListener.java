/*
 * Ends the given MainActivity with finish() when the view it is set on is clicked; the view is
 * ignored.
 */
package unnamed;

import android.view.View;

import com.fenreto.android.rdpclient.trial.MainActivity;

public final class FinishOnViewClickListener implements View.OnClickListener {
	private MainActivity activity;
	
	public FinishOnViewClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}

}
