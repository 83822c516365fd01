/*
 * Stores the picked item index as the touch interface mode, turns touchpad mode on only for mode
 * 0, and closes the dialog; picking item 1 turns touchpad mode off.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.SessionActivity;

public final class SessionToggleClickListener implements DialogInterface.OnClickListener {
   private SessionActivity activity;

   public SessionToggleClickListener(SessionActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      SessionActivity.setTouchInterfaceMode(this.activity, which);
      SessionActivity.setTouchpadMode(this.activity, SessionActivity.getTouchInterfaceMode(this.activity) == 0);
      dialog.dismiss();
   }
}
