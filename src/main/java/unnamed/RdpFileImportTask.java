/*
 * Imports one .rdp file into the server database on a background thread and reports to the servers
 * screen. importRdpFile picks UTF-16 or UTF-8 from the first bytes, parses the file into an XML
 * element and stores it in one database transaction, returning any exception instead of throwing
 * it. onPostExecute updates the attached activity, or keeps the outcome in finished and error when
 * activity is null.
 */
package unnamed;

import android.os.AsyncTask;

import com.fenreto.android.rdpclient.trial.App;
import com.fenreto.android.rdpclient.trial.ServersActivity;
import com.fenreto.rdplib.RdplibException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;

import javax.crypto.SecretKey;

import org.w3c.dom.Element;

public final class RdpFileImportTask extends AsyncTask {
   public ServersActivity activity;
   private final App app;
   public Exception error = null;
   public boolean finished = false;
   
   public RdpFileImportTask(ServersActivity activity) {
      this.activity = activity;
      this.app = App.getInstance(activity);
   }

   /**
    * Only files[0] is read; an empty array throws ArrayIndexOutOfBoundsException, which the catch
    * below returns like any other failure.
    */
   private Exception importRdpFile(File... files) {
      Exception result;
      try {
         SecretKey secretKey = null;
         if(this.app.hasMasterPassword()) {
            secretKey = this.app.getMasterKey();
         }

         ServerConfigImporter importer = this.app.connectionService;
         FileInputStream stream = new FileInputStream(files[0]);
         String finalCharset = "UTF-8";
         // The buffer of 3 takes back the byte order mark and the byte read after it.
         PushbackInputStream pis = new PushbackInputStream(stream, 3);
         int b = pis.read();
         if(b < 0) {
            throw new RdplibException("Bad .rdp file format: the file is empty");
         } else {
            // Detect a UTF-16 byte order mark and push it back for the reader
            switch(b) {
               // FE FF is the big-endian UTF-16 mark; any other second byte, or end of file after
               // a mark byte, is rejected.
               case 254:
                  b = pis.read();
                  if(b < 0) {
                     throw new RdplibException("Bad .rdp file format: unexpected value of the first byte: " + b);
                  }

                  if(b != 255) {
                     throw new RdplibException("Bad .rdp file format: unexpected value of the first byte: " + b);
                  }

                  b = pis.read();
                  if(b < 0) {
                     throw new RdplibException("Bad .rdp file format: unexpected value of the second byte: " + b);
                  }

                  // The mark and the next byte go back so the UTF-16 decoder reads the mark
                  // itself; for FE FF 00 41 the reader starts at FE.
                  pis.unread(new byte[]{-2, -1, (byte) b});
                  finalCharset = "UTF-16";
                  break;
               // FF FE, the little-endian mark, is checked the same way; FF FE 41 00 pushes back
               // FF FE 41.
               case 255:
                  b = pis.read();
                  if(b < 0) {
                     throw new RdplibException("Bad .rdp file format: unexpected value of the first byte: " + b);
                  }

                  if(b != 254) {
                     throw new RdplibException("Bad .rdp file format: unexpected value of the first byte: " + b);
                  }

                  b = pis.read();
                  if(b < 0) {
                     throw new RdplibException("Bad .rdp file format: unexpected value of the second byte: " + b);
                  }

                  pis.unread(new byte[]{-1, -2, (byte) b});
                  finalCharset = "UTF-16";
                  break;
               default:
                  // Any other first byte means no mark: it is returned to the stream and read as
                  // UTF-8.
                  pis.unread(b);
            }

            InputStreamReader streamReader = null;

            try {
               streamReader = new InputStreamReader(pis, finalCharset);
            } catch (UnsupportedEncodingException encodingError) {
               // Leaves this block wrapped; the outer catch still returns it as the result.
               throw new RuntimeException(encodingError);
            }

            Element element = ServerConfigImporter.parseDotRdpFile(streamReader);
            GatewayMap[] gateways = new GatewayMap[1];

            // Database work is done while holding the monitor of DatabaseHelper.EMPTY_ARRAY, so it
            // waits for any other code locked on that same object.
            synchronized(DatabaseHelper.EMPTY_ARRAY) {
               DatabaseSession session = importer.database.getSession();

               try {
                  session.database.beginTransaction();
                  ServerConfigImporter.importServerElement(element, session, gateways, app, secretKey);
                  // Skipped when the import throws; endTransaction and close in the finally block
                  // run either way.
                  session.commit();
               } finally {
                  session.database.endTransaction();
                  session.database.close();
               }

            }

            result = null;

         }
      } catch (Exception e) {
         result = e;
      }

      return result;
   }

   @Override
   protected final Object doInBackground(Object[] params)
   {
      File[] files = (File[]) params;
      Exception result = importRdpFile(files);
      
      return result;
   }

   @Override
   protected final void onPostExecute(Object result) {
       Exception error = (Exception) result;
      if(this.activity != null) {
         this.activity.tasks.importTask = null;
         this.activity.importDialog.dismiss();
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
