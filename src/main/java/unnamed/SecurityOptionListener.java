/*
 * Locks or unlocks the compression check box and the seven disable check boxes according to the
 * integer key of the item selected in the network speed spinner. Key 0 checks and disables all
 * eight and key 2 unchecks and disables them. Key 3 re-enables them without touching their checked
 * state, and any other key changes nothing. The position and view passed in are ignored; the key
 * is always read from the network speed spinner through the activity.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.fenreto.android.rdpclient.trial.ServerParametersActivity;

public final class SecurityOptionListener  implements AdapterView.OnItemSelectedListener
{
	private ServerParametersActivity activity;

	public SecurityOptionListener(ServerParametersActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(AdapterView adapterView, View view, int position, long id)
	{
		// The casts require a SpinnerItem holding an Integer; any other item type throws
		// ClassCastException.
		int key = (Integer)((SpinnerItem)ServerParametersActivity.getNetworkSpeedSpinner(activity).getSelectedItem()).value;

		// There is no default branch. Keys other than 0, 2 and 3, such as 1, leave both checked
		// and enabled state as the previous selection set them.
		switch (key)
		{
			// Key 0 forces every option on and locks the boxes. They stay locked until key 3 is
			// selected, since no other branch enables them.
			case 0:
			{
				ServerParametersActivity.getCompressionCheckBox(activity).setChecked(true);
				ServerParametersActivity.getDisableCursorShadowCheckBox(activity).setChecked(true);
				ServerParametersActivity.getDisableCursorBlinkingCheckBox(activity).setChecked(true);
				ServerParametersActivity.getDisableFullWindowDragCheckBox(activity).setChecked(true);
				ServerParametersActivity.getDisableMenuAnimationsCheckBox(activity).setChecked(true);
				ServerParametersActivity.getDisableThemingCheckBox(activity).setChecked(true);
				ServerParametersActivity.getDisableWallpaperCheckBox(activity).setChecked(true);
				ServerParametersActivity.getDisableFontSmoothingCheckBox(activity).setChecked(true);
				ServerParametersActivity.getCompressionCheckBox(activity).setEnabled(false);
				ServerParametersActivity.getDisableCursorShadowCheckBox(activity).setEnabled(false);
				ServerParametersActivity.getDisableCursorBlinkingCheckBox(activity).setEnabled(false);
				ServerParametersActivity.getDisableFullWindowDragCheckBox(activity).setEnabled(false);
				ServerParametersActivity.getDisableMenuAnimationsCheckBox(activity).setEnabled(false);
				ServerParametersActivity.getDisableThemingCheckBox(activity).setEnabled(false);
				ServerParametersActivity.getDisableWallpaperCheckBox(activity).setEnabled(false);
				ServerParametersActivity.getDisableFontSmoothingCheckBox(activity).setEnabled(false);
			}break;

			// Key 2 is the mirror case: every option off, boxes still locked.
			case 2:
			{
				ServerParametersActivity.getCompressionCheckBox(activity).setChecked(false);
				ServerParametersActivity.getDisableCursorShadowCheckBox(activity).setChecked(false);
				ServerParametersActivity.getDisableCursorBlinkingCheckBox(activity).setChecked(false);
				ServerParametersActivity.getDisableFullWindowDragCheckBox(activity).setChecked(false);
				ServerParametersActivity.getDisableMenuAnimationsCheckBox(activity).setChecked(false);
				ServerParametersActivity.getDisableThemingCheckBox(activity).setChecked(false);
				ServerParametersActivity.getDisableWallpaperCheckBox(activity).setChecked(false);
				ServerParametersActivity.getDisableFontSmoothingCheckBox(activity).setChecked(false);
				ServerParametersActivity.getCompressionCheckBox(activity).setEnabled(false);
				ServerParametersActivity.getDisableCursorShadowCheckBox(activity).setEnabled(false);
				ServerParametersActivity.getDisableCursorBlinkingCheckBox(activity).setEnabled(false);
				ServerParametersActivity.getDisableFullWindowDragCheckBox(activity).setEnabled(false);
				ServerParametersActivity.getDisableMenuAnimationsCheckBox(activity).setEnabled(false);
				ServerParametersActivity.getDisableThemingCheckBox(activity).setEnabled(false);
				ServerParametersActivity.getDisableWallpaperCheckBox(activity).setEnabled(false);
				ServerParametersActivity.getDisableFontSmoothingCheckBox(activity).setEnabled(false);
			}break;

			// Key 3 only unlocks the boxes, so they keep the values left by the previous key. For
			// example, they are all checked after switching from 0.
			case 3:
			{				
				ServerParametersActivity.getCompressionCheckBox(activity).setEnabled(true);
				ServerParametersActivity.getDisableCursorShadowCheckBox(activity).setEnabled(true);
				ServerParametersActivity.getDisableCursorBlinkingCheckBox(activity).setEnabled(true);
				ServerParametersActivity.getDisableFullWindowDragCheckBox(activity).setEnabled(true);
				ServerParametersActivity.getDisableMenuAnimationsCheckBox(activity).setEnabled(true);
				ServerParametersActivity.getDisableThemingCheckBox(activity).setEnabled(true);
				ServerParametersActivity.getDisableWallpaperCheckBox(activity).setEnabled(true);
				ServerParametersActivity.getDisableFontSmoothingCheckBox(activity).setEnabled(true);
			}break;
		}
	}

	@Override
  	public final void onNothingSelected(AdapterView adapterView)
	{
		// Throws an unchecked exception if the spinner ever reports no selection.
		throw new RuntimeException();
	}
}
