/*
 * On click, records licence acceptance in the preferences, runs the database-changed callback for
 * the activity, then passes the saved intent to MainActivity.handleIntent.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.fenreto.android.rdpclient.trial.MainActivity;

public final class LicenseAcceptListener implements View.OnClickListener {
	private MainActivity activity;
	private SharedPreferences preferences;
	private Intent intent;
	
	public LicenseAcceptListener(MainActivity activity, SharedPreferences preferences, Intent intent) {
		this.activity = activity;
		this.preferences = preferences;
		this.intent = intent;
	}

	@Override
	public final void onClick(View view) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("licenseAccepted", true);
		// commit() writes synchronously, so the flag is stored before the intent is handled.
		editor.commit();
		
		DatabaseHelperCallback callback = new DatabaseHelperCallback(activity);
		callback.onDatabaseChanged();
		
		MainActivity.handleIntent(activity, intent);
	}
}
