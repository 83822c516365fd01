/*
 * Dialog click handler that compares two trimmed password entries and, when they match, sets,
 * changes or removes the master password through the app object; both fields are emptied in every
 * case.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import com.fenreto.android.rdpclient.trial.ApplicationSettingsActivity;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;

public final class MasterPasswordClickListener
	implements DialogInterface.OnClickListener
{
	private ApplicationSettingsActivity activity;
	private EditText passwordField;
	private EditText confirmField;
	
	public MasterPasswordClickListener(
			ApplicationSettingsActivity activity,
			EditText passwordField,
			EditText confirmField)
	{
		this.activity = activity;
		this.passwordField = passwordField;
		this.confirmField = confirmField;
	}
	
	@Override public final void onClick(DialogInterface dialog, int which)
	{
		String password = passwordField.getText().toString().trim();
		String confirm = confirmField.getText().toString().trim();
		
		if (!password.equals(confirm))
		{
			// A mismatch shows the activity's dialog 2 and changes nothing.
			activity.showDialog(2);
		}
		else
		{
			try
			{
				if (activity.getApp().hasMasterPassword())
				{
					if (password.length() > 0)
					{
						activity.getApp().changeMasterPassword(password);
					}
					else
					{
						// The current key is read before clearing so that updateEncryption can be
						// given the old key.
						SecretKey masterKey = activity.getApp().getMasterKey();
						activity.getApp().clearMasterKey();
						activity.getApp().updateEncryption(masterKey);
					}
				}
				else
				{
					// With no master password set, an empty entry does nothing.
					if (password.length() > 0)
					{
						activity.getApp().setMasterPassword(password);
					}
				}
			}
			catch (GeneralSecurityException e)
			{
				// Security and encoding failures are only printed; the fields are still cleared
				// below.
				e.printStackTrace();
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		
		passwordField.setText("");
		confirmField.setText("");
	}
}
