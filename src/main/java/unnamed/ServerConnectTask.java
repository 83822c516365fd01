/*
 * Runs app.backup.backupAppData() on a background thread and reports any IOException to the
 * servers screen, after clearing connectTask and dismissing connectDialog.
 */
package unnamed;

import android.os.AsyncTask;

import com.fenreto.android.rdpclient.trial.App;
import com.fenreto.android.rdpclient.trial.ServersActivity;

import java.io.IOException;

/**
 * Background task that backs up the app data to the SD card and reports the result to the servers screen.
 */
public final class ServerConnectTask extends AsyncTask {
   public ServersActivity activity;
   private final App app;
   public Exception error = null;
   public boolean finished = false;
   
   public ServerConnectTask(ServersActivity activity) {
      this.activity = activity;
      this.app = App.getInstance(activity);
   }

   /**
    * Only IOException is caught and returned; null means the backup succeeded. Other exceptions
    * are not caught here.
    */
   private Exception connect() {
      IOException result;
      try {
          app.backup.backupAppData();
         result = null;
      } catch (IOException e) {
         result = e;
      }

      return result;
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      return this.connect();
   }

   @Override
   protected final void onPostExecute(Object result) {
      Exception error = (Exception)result;
      // Unlike the import and load tasks, the server list is not refreshed afterwards. With no
      // activity, the outcome is kept in finished and error.
      if(this.activity != null) {
         this.activity.tasks.connectTask = null;
         this.activity.connectDialog.dismiss();
         if(error != null) {
             ServersActivity.showError(this.activity, error);
         }
      } else {
         this.finished = true;
         this.error = error;
      }

   }
}
