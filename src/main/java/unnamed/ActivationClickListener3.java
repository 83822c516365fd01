/*
 * Handles the button that submits an activation code. It shows dialog 4 and normalizes the typed
 * code. It then starts an asynchronous task whose callback is a new ActivationState, also stored
 * on the activity's state.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import com.fenreto.android.rdpclient.trial.ActivationActivity;
import com.fenreto.android.rdpclient.trial.App;

public final class ActivationClickListener3 implements android.content.DialogInterface.OnClickListener {
  private ActivationActivity activity;
  private EditText input;

  public ActivationClickListener3(ActivationActivity n, EditText editText) {
    activity = n;
    input = editText;
  }

  @Override
  public final void onClick(DialogInterface dialoginterface, int i) {
    activity.showDialog(4);
    // Keeps only uppercase letters and digits, so "ab-12 c" becomes "AB12C".
    String s = input.getText().toString().toUpperCase().replaceAll("[^A-Z0-9]", "");
    if (activity.state.callback != null) {
      activity.state.callback.cancelled = true;
    }
    activity.state.callback = new ActivationState(activity);
    App.getInstance(activity).startAsyncTask(s, activity.state.callback);
  }
}
