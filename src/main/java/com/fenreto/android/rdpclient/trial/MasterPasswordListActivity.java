/*
 * A base list screen that offers a master password entry dialog and a wrong-password alert, and
 * keeps a serializable pending action across recreation. The action is written to the instance
 * Bundle on save and read back in onCreate. Dialog 1 publishes its text field in passwordField and
 * clears it each time it is shown.
 */
package com.fenreto.android.rdpclient.trial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import unnamed.ActivityAction;
import unnamed.MasterPasswordConfirmListener;
import unnamed.ShowPasswordDialogListener;

public class MasterPasswordListActivity extends ListActivity {
	public EditText passwordField;
	public ActivityAction pendingDialogRunnable;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The action is read back only on recreation; on a fresh start pendingDialogRunnable stays
		// null, and a null saved earlier also comes back as null.
		if(savedInstanceState != null)
			pendingDialogRunnable = (ActivityAction)savedInstanceState.getSerializable("com.fenreto.android.rdpclient.ServersActivity.MasterPasswordEntryDialogRunnable");
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("com.fenreto.android.rdpclient.ServersActivity.MasterPasswordEntryDialogRunnable", pendingDialogRunnable);
	}

	@Override
	protected Dialog onCreateDialog(final int dialogId) {
		Dialog dialog = null;

		switch(dialogId) {
		case 1:
		{
			final View layout = LayoutInflater.from(this).inflate(R.layout.alert_dialog_master_password_entry, null);
			// The field is set when the dialog is first built, which showDialog does before the
			// first onPrepareDialog for this id, so the clear below finds it set.
			passwordField = (EditText)layout.findViewById(R.id.password_edit);

			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.dialog_master_password_entry_title)
			.setView(layout)
			.setPositiveButton(android.R.string.ok, new MasterPasswordConfirmListener(this))
			.setNegativeButton(android.R.string.cancel, null)
			.create();
			break;
		}
		case 2:
			dialog = new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.alert_incorrect_master_password)
			.setPositiveButton(android.R.string.ok, new ShowPasswordDialogListener(this))
			.create();
			break;
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(final int dialogId, final Dialog dialog) {
		switch (dialogId) {
		case 1:
		{ // master password
			// The field is cleared on every show because the managed dialog and its text field are
			// reused between shows.
			passwordField.setText("");
			break;
		}
		}
		super.onPrepareDialog(dialogId, dialog);
	}
}
