/*
 * Saves a check box state as an integer, under a fixed key, in the default shared preferences: 600
 * when checked and 0 when cleared. The value is committed synchronously on each toggle, so no
 * separate save step is needed.
 */
package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import com.fenreto.android.rdpclient.trial.MasterPasswordPreference;

public final class PreferenceIntListener
  implements CompoundButton.OnCheckedChangeListener
{
  private MasterPasswordPreference preference;

  public PreferenceIntListener(MasterPasswordPreference preference)
  {
    this.preference = preference;
  }

  @Override
  public final void onCheckedChanged(CompoundButton button, boolean checked)
  {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.preference.context).edit();
    String key = "AH756-N3BS7-90876-35377-RT456";
    editor.putInt(key, checked ? 600 : 0);
    editor.commit();
  }
}
