/*
 * Loads servers from one file on a background thread by handing a stream over files[0] and the
 * master key, if any, to connectionService.importServers. It then reports the outcome to the
 * servers screen the same way RdpFileImportTask does.
 */
package unnamed;

import android.os.AsyncTask;

import com.fenreto.android.rdpclient.trial.App;
import com.fenreto.android.rdpclient.trial.ServersActivity;

import java.io.File;
import java.io.FileInputStream;

import javax.crypto.SecretKey;

public final class RdpFileLoadTask extends AsyncTask {
   public ServersActivity activity;
   private final App app;
   public Exception error = null;
   public boolean finished = false;
   
   public RdpFileLoadTask(ServersActivity activity) {
      this.activity = activity;
      this.app = App.getInstance(activity);
   }

   /**
    * Any exception, including one from an empty files array, is returned instead of thrown; null
    * means success.
    */
   private Exception loadRdpFile(File... files) {
      Exception result;
      try {
         SecretKey secretKey = null;
         if(this.app.hasMasterPassword()) {
             secretKey = app.getMasterKey();
         }

         this.app.connectionService.importServers(new FileInputStream(files[0]), this.app, secretKey);
         result = null;
      } catch (Exception e) {
         result = e;
      }

      return result;
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      return this.loadRdpFile((File[])params);
   }

   @Override
   protected final void onPostExecute(Object result) {
      Exception error = (Exception)result;
      // With no attached activity the result is stored in finished and error for later reading.
      if(this.activity != null) {
         this.activity.tasks.loadTask = null;
         this.activity.loadDialog.dismiss();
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
