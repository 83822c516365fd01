package unnamed;

import android.app.Activity;

import com.fenreto.android.rdpclient.trial.ServersActivity;

/**
 * Action that lets the user pick a file to import on a servers activity; it must be given a
 * ServersActivity.
 */
public final class ServersImportAction implements ActivityAction {
   private int requestCode;

   public ServersImportAction(int requestCode) {
      this.requestCode = requestCode;
   }

   @Override
   public final void run(Activity activity) {
      ((ServersActivity) activity).chooseImportFile(this.requestCode);
   }
}
