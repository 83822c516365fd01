/*
 * Runs app.backup.restoreAppData() on a background thread, then dismisses removeDialog, shows any
 * IOException and refreshes the server list so restored entries appear.
 */
package unnamed;

import android.os.AsyncTask;

import com.fenreto.android.rdpclient.trial.App;
import com.fenreto.android.rdpclient.trial.ServersActivity;

import java.io.IOException;

/**
 * Background task that restores the app data from the SD card backup.
 */
public final class ServerRemoveTask extends AsyncTask {
   public ServersActivity activity;
   private final App app;
   public Exception error = null;
   public boolean finished = false;

   /**
    * Package-private constructor, so only code in this package can start the task.
    */
   ServerRemoveTask(ServersActivity activity) {
      this.activity = activity;
      this.app = App.getInstance(activity);
   }

   /**
    * Only IOException is returned as the result; null means the restore succeeded.
    */
   private Exception removeServer() {
      IOException result;
      try {
         this.app.backup.restoreAppData();
         result = null;
      } catch (IOException e) {
         result = e;
      }

      return result;
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      return this.removeServer();
   }

   @Override
   protected final void onPostExecute(Object result) {
      Exception error = (Exception)result;
      // When no activity is attached, finished and error hold the outcome instead.
      if(this.activity != null) {
         this.activity.tasks.removeTask = null;
         this.activity.removeDialog.dismiss();
         if(error != null) {
            ServersActivity.showError(this.activity, error);
         }

         ServersActivity.updateServerList(this.activity);
      } else {
         this.finished = true;
         this.error = error;
      }

   }
}
