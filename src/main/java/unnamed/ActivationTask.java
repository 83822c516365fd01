/*
 * Runs one activation exchange off the UI thread and reports it on the UI thread, as AsyncTask
 * does. requestActivation sends the code and a type-2 device id as JSON, maps the returned status
 * to an ActivationResult, and on status 0 verifies and stores the license. onPostExecute then
 * records the result in the shared ActivationState, dismisses dialog 4 and shows 5 on success or 6
 * on failure, unless the state was cancelled.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.fenreto.android.rdpclient.trial.App;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the activation code to the activation server and stores the returned license.
 * 
 */
public final class ActivationTask extends AsyncTask
{
    private App app;
    /**
     * Shared with the activity; onPostExecute reads cancelled and writes result and finished.
     */
    private ActivationState state;

    private String activationCode;

    public ActivationTask(App app, String activationCode, ActivationState state)
    {
        super();
        this.app = app;
        this.activationCode = activationCode;
        this.state = state;
    }

    @Override
    protected final Object doInBackground(Object[] args)
    {
        return this.requestActivation();
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        ActivationResult activationResult = (ActivationResult)result;
        // A cancelled state discards the result entirely: nothing is stored and no dialog changes.
        ActivationState state = this.state;
        if(!state.cancelled)
        {
        	// Stored before the activity check, so the result is kept even when no dialog can be
        	// shown.
        	state.result = activationResult;
        	Activity activity = (Activity)state.activity.state.activityRef.get();
			if(activity != null && !activity.isFinishing())
			{
				activity.dismissDialog(4);
				if(state.result.failed)
					activity.showDialog(6);
				else
					activity.showDialog(5);
			}

			else
			{
				// Records that the result arrived with no live activity to show it.
				state.finished = true;
			}
		}
    }

    @Override
    protected final void onPreExecute()
    {
        super.onPreExecute();
    }

    private ActivationResult requestActivation()
    {
        ActivationResult result = new ActivationResult();
        try
        {
            // The same type code 2 is sent below as device-id-type, so the id and its declared
            // type must stay in step.
            String deviceId = this.app.getDeviceIdentifier(2);

            JSONObject requestJson = new JSONObject();
            requestJson.put("version", 1);
            requestJson.put("activation-code", activationCode);
            requestJson.put("device-id", deviceId);
            requestJson.put("device-id-type", 2);

            JSONObject responseJson = App.postJson("http://activation-server.example/activation", requestJson);
            // getInt throws JSONException when status is missing, and the catch below turns that
            // into a failed result.
            int status = responseJson.getInt("status");
            switch(status)
            {
            case 1:
                result.message = "Unsupported activation protocol version. Contact Fenreto technical support.";
                result.failed = true;
                break;

            case 2:
                result.message = "The activation code is not valid.";
                result.failed = true;
                break;

            case 3:
                result.message = "The activation code is disabled. Contact Fenreto technical support.";
                result.failed = true;
                break;

            case 4:
                result.message = "Too many devices are activated for this code. Contact Fenreto technical support.";
                result.failed = true;
                break;

            case 5:
                result.message = "Too many activations for this device. Contact Fenreto technical support.";
                result.failed = true;
                break;

            case 6:
                result.message = "Activation server is down for maintenance. Please try again later.";
                result.failed = true;
                break;

            case 7:
                result.message = "Database transaction failed. Please try again later.";
                result.failed = true;
                break;

            case 8:
                result.message = "Temporary activation for the device id " + deviceId + " expired.";
                result.failed = true;
                break;

            case 0:
                String licenseString = responseJson.getString("license");
                String signatureString = responseJson.getString("signature");
                License license = App.verifyLicense(licenseString, signatureString);
                // A license is rejected when verification returns null, when it names a different
                // device (compared case-insensitively), or when it is not permanent and has
                // already expired.
                if(license == null || !license.matchesDevice(deviceId) || (!license.isPermanent() && license.isExpired()))
                {
                	System.err.println("The activation server returned an invalid license, licenseString: " + licenseString + ", signatureString: " + signatureString);
                    result.message = "The activation server returned an invalid license. Contact Fenreto technical support.";
                    result.failed = true;
                }

                else
                {
	                SharedPreferences.Editor spe = this.app.getSharedPreferences("com.fenreto.androidrdpclient.preferences.application", Context.MODE_PRIVATE).edit();
	                spe.putString("productLicense", licenseString);
	                spe.putString("productLicenseSignature", signatureString);
	                // commit writes synchronously, so the license is stored before the database
	                // callback below runs.
	                spe.commit();

	                (new DatabaseHelperCallback(this.app)).onDatabaseChanged();
                }

                break;

            default:
                // Any other code, say 9, yields the message "Status 9".
                result.message = "Status " + status;
                result.failed = true;
                break;
            }
        }

        catch(JSONException e)
        {
            e.printStackTrace();
            // getMessage may be null, which leaves a failed result with no message.
            result.message = e.getMessage();
            result.failed = true;
        }

        catch(IOException e)
        {
            e.printStackTrace();
            result.message = e.getMessage();
            result.failed = true;
        }

        catch(LicenseSignatureException e)
        {
            e.printStackTrace();
            // A signature failure gets its own message, separate from the null or mismatch case
            // above.
            result.message = "The activation server returned a license with invalid signature. Contact application support.";
            result.failed = true;
        }

        // Never null, so onPostExecute can read result.failed without a check.
        return result;
    }
}
