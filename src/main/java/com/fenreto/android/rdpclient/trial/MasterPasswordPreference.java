/*
 * A dialog preference whose content is a change-password button and two check boxes that mirror
 * settings in the default shared preferences. The button's listener must be supplied through
 * setOnChangeButtonClickListener before the dialog view is built, because onCreateDialogView
 * attaches whatever listener is stored at that moment. Both check boxes get listeners built with
 * this preference.
 */
package com.fenreto.android.rdpclient.trial;

import android.content.Context;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import unnamed.PreferenceBooleanListener;
import unnamed.PreferenceIntListener;

public class MasterPasswordPreference extends DialogPreference {

	public final Context context;
	private View.OnClickListener changeButtonListener;

	public MasterPasswordPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setPositiveButtonText(R.string.master_password_preference_dialog_exit_button_text);
		setNegativeButtonText("");
	}

	public void setOnChangeButtonClickListener(final View.OnClickListener listener) {
		// This can be called again later, but only views created after the call pick up the new
		// listener.
		changeButtonListener = listener;
	}

	@Override
	protected View onCreateDialogView() {
		final View layout = LayoutInflater.from(context).inflate(R.layout.change_master_password_view, null);

		final Button changePasswordButton = (Button)layout.findViewById(R.id.change_master_password_button);
		changePasswordButton.setOnClickListener(changeButtonListener);

		final CheckBox requestOnStartup = (CheckBox)layout.findViewById(R.id.master_password_on_startup);
		// This is a boolean setting that reads as false when the key is absent.
		requestOnStartup.setChecked(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("18DJF-4748T-6G9DN-01FG4-NT3YU", false));
		requestOnStartup.setOnCheckedChangeListener(new PreferenceBooleanListener(this));

		final CheckBox requestAfterPeriod = (CheckBox)layout.findViewById(R.id.master_password_ask_after_time_period);
		// This box is checked for any nonzero stored int and unchecked when the key is absent.
		requestAfterPeriod.setChecked(PreferenceManager.getDefaultSharedPreferences(context).getInt("AH756-N3BS7-90876-35377-RT456", 0)!=0);
		requestAfterPeriod.setOnCheckedChangeListener(new PreferenceIntListener(this));

		return layout;
	}
}
