/*
 * Validates a newly entered server address before the preference accepts it. Blank input restores
 * the default address, and other input is accepted only if ConnectionInfo2 can be built from it.
 */
package unnamed;

import android.content.res.Resources;
import android.preference.EditTextPreference;
import android.preference.Preference;

import com.fenreto.android.rdpclient.trial.ApplicationSettingsActivity;
import com.fenreto.android.rdpclient.trial.R;
import com.fenreto.rdplib.RdplibException;

public final class HostnamePreferenceChangeListener implements Preference.OnPreferenceChangeListener
{
    private ApplicationSettingsActivity activity;

    public HostnamePreferenceChangeListener(ApplicationSettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue)
    {
        boolean succeeded = false;

        String xmppServerAddress = ((String)newValue).trim();
        // Returning false rejects the change, so a blank entry never replaces the default written
        // here.
        if(xmppServerAddress.length() == 0)
        {
            Resources res = activity.getResources();
            String defaultXmppServerAddress = res.getString(R.string.default_xmpp_server_address);
            ((EditTextPreference)preference).setText(defaultXmppServerAddress);
        }

        else
        {
            try
            {
                // Built only to validate; an RdplibException shows its message in dialog 5 and the
                // change is rejected.
                new ConnectionInfo2(xmppServerAddress);
                succeeded = true;
            }

            catch(RdplibException e)
            {
                ApplicationSettingsActivity.setPendingMessage(activity, e.getMessage());
                activity.showDialog(5);
            }
        }

        // On true, the preference keeps the value as entered, so " host " is validated as "host"
        // but stored with its spaces.
        return succeeded;
    }
}
