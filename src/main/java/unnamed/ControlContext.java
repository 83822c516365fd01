/*
 * Carries the session activity that control handlers use to post tasks.
 */
package unnamed;

import com.fenreto.android.rdpclient.trial.SessionActivity;

final public class ControlContext {
	final public SessionActivity activity;
	
	public ControlContext(SessionActivity activity) {
		this.activity = activity;
	}
}
