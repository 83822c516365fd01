/*
 * Empties two text fields on any button click in their dialog, whichever button was pressed;
 * ClearTextsOnCancelListener does the same when the dialog is cancelled.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

public final class ClearTextsOnClickListener implements DialogInterface.OnClickListener
{
    private EditText firstText;
    private EditText secondText;

    public ClearTextsOnClickListener(EditText firstText, EditText secondText)
    {
        this.firstText = firstText;
        this.secondText = secondText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        this.firstText.setText("");
        this.secondText.setText("");
    }
}
