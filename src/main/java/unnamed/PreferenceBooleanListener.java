/*
 * Saves a check box state as a boolean, under a fixed key, in the default shared preferences of
 * the preference's context. commit writes synchronously on every toggle, so the stored value
 * follows the box each time it changes.
 */
package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import com.fenreto.android.rdpclient.trial.MasterPasswordPreference;

public final class PreferenceBooleanListener
  implements CompoundButton.OnCheckedChangeListener
{
  private MasterPasswordPreference preference;

  public PreferenceBooleanListener(MasterPasswordPreference preference)
  {
    this.preference = preference;
  }

  @Override
  public final void onCheckedChanged(CompoundButton button, boolean checked)
  {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.preference.context).edit();
    editor.putBoolean("18DJF-4748T-6G9DN-01FG4-NT3YU", checked);
    editor.commit();
  }
}
