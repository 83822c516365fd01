package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.fenreto.android.rdpclient.trial.ServerParametersActivity;

/**
 * Sets the eight experience checkboxes from the key of the performance spinner.
 */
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
		// The key is re-read from the performance spinner rather than taken from position.
		int key = (Integer)((SpinnerItem)ServerParametersActivity.getPerformanceSpinner(activity).getSelectedItem()).value;

		// Keys other than 0, 2 and 3, such as 1, change neither the checks nor the enabled state.
		switch (key)
		{
			// Key 0 checks all eight boxes and disables them, so the preset cannot be edited box
			// by box.
			case 0:
			{
				ServerParametersActivity.getCompressionCheckBox(activity).setChecked(true);
				ServerParametersActivity.getCursorShadowCheckBox(activity).setChecked(true);
				ServerParametersActivity.getCursorBlinkingCheckBox(activity).setChecked(true);
				ServerParametersActivity.getFullWindowDragCheckBox(activity).setChecked(true);
				ServerParametersActivity.getMenuAnimationsCheckBox(activity).setChecked(true);
				ServerParametersActivity.getThemingCheckBox(activity).setChecked(true);
				ServerParametersActivity.getWallpaperCheckBox(activity).setChecked(true);
				ServerParametersActivity.getFontSmoothingCheckBox(activity).setChecked(true);
				ServerParametersActivity.getCompressionCheckBox(activity).setEnabled(false);
				ServerParametersActivity.getCursorShadowCheckBox(activity).setEnabled(false);
				ServerParametersActivity.getCursorBlinkingCheckBox(activity).setEnabled(false);
				ServerParametersActivity.getFullWindowDragCheckBox(activity).setEnabled(false);
				ServerParametersActivity.getMenuAnimationsCheckBox(activity).setEnabled(false);
				ServerParametersActivity.getThemingCheckBox(activity).setEnabled(false);
				ServerParametersActivity.getWallpaperCheckBox(activity).setEnabled(false);
				ServerParametersActivity.getFontSmoothingCheckBox(activity).setEnabled(false);
			}break;

			// Key 2 is the opposite preset: all eight unchecked, all disabled.
			case 2:
			{
				ServerParametersActivity.getCompressionCheckBox(activity).setChecked(false);
				ServerParametersActivity.getCursorShadowCheckBox(activity).setChecked(false);
				ServerParametersActivity.getCursorBlinkingCheckBox(activity).setChecked(false);
				ServerParametersActivity.getFullWindowDragCheckBox(activity).setChecked(false);
				ServerParametersActivity.getMenuAnimationsCheckBox(activity).setChecked(false);
				ServerParametersActivity.getThemingCheckBox(activity).setChecked(false);
				ServerParametersActivity.getWallpaperCheckBox(activity).setChecked(false);
				ServerParametersActivity.getFontSmoothingCheckBox(activity).setChecked(false);
				ServerParametersActivity.getCompressionCheckBox(activity).setEnabled(false);
				ServerParametersActivity.getCursorShadowCheckBox(activity).setEnabled(false);
				ServerParametersActivity.getCursorBlinkingCheckBox(activity).setEnabled(false);
				ServerParametersActivity.getFullWindowDragCheckBox(activity).setEnabled(false);
				ServerParametersActivity.getMenuAnimationsCheckBox(activity).setEnabled(false);
				ServerParametersActivity.getThemingCheckBox(activity).setEnabled(false);
				ServerParametersActivity.getWallpaperCheckBox(activity).setEnabled(false);
				ServerParametersActivity.getFontSmoothingCheckBox(activity).setEnabled(false);
			}break;

			// Key 3 unlocks the boxes and keeps their current checks, so the last preset's values
			// become the starting point.
			case 3:
			{				
				ServerParametersActivity.getCompressionCheckBox(activity).setEnabled(true);
				ServerParametersActivity.getCursorShadowCheckBox(activity).setEnabled(true);
				ServerParametersActivity.getCursorBlinkingCheckBox(activity).setEnabled(true);
				ServerParametersActivity.getFullWindowDragCheckBox(activity).setEnabled(true);
				ServerParametersActivity.getMenuAnimationsCheckBox(activity).setEnabled(true);
				ServerParametersActivity.getThemingCheckBox(activity).setEnabled(true);
				ServerParametersActivity.getWallpaperCheckBox(activity).setEnabled(true);
				ServerParametersActivity.getFontSmoothingCheckBox(activity).setEnabled(true);
			}break;
		}
	}

	@Override
  	public final void onNothingSelected(AdapterView adapterView)
	{
		throw new RuntimeException();
	}
}
