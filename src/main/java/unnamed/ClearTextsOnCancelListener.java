/*
 * Empties two text fields when their dialog is cancelled, the cancel-path counterpart of
 * ClearTextsOnClickListener, so nothing typed stays behind.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

public final class ClearTextsOnCancelListener implements DialogInterface.OnCancelListener
{
    private EditText firstText;
    private EditText secondText;

    public ClearTextsOnCancelListener(EditText firstText, EditText secondText)
    {
        this.firstText = firstText;
        this.secondText = secondText;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
    	this.firstText.setText("");
    	this.secondText.setText("");
    }
}
