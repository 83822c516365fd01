/*
 * Empties one text field when any button of its dialog is clicked, whichever button that is.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

public final class ClearTextClickListener implements DialogInterface.OnClickListener
{
    private EditText text;

    public ClearTextClickListener(EditText text)
    {
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        this.text.setText("");
    }
}
