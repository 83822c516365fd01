/*
 * Dialog cancel handler that empties the given text field whenever the dialog is cancelled rather
 * than dismissed by a button.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

public final class ClearTextOnCancelListener
	implements DialogInterface.OnCancelListener
{
	private EditText textField;
	
	public ClearTextOnCancelListener(EditText textField)
	{
		this.textField = textField;
	}
	
	@Override public final void onCancel(DialogInterface dialog)
	{
		textField.setText("");
	}
}
