/*
 * Keeps the width and height fields and the custom-resolution panel in step with the
 * screen-resolution spinner. Each selection reads the selected item's integer key and writes a
 * fixed width and height pair for preset keys. It then decides whether the panel should show, and
 * fades it in or hides it only when that differs from the panel's current state.
 */
package unnamed;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;

import com.fenreto.android.rdpclient.trial.ServerParametersActivity;

public final class ResolutionSpinnerListener implements AdapterView.OnItemSelectedListener
{
	private ServerParametersActivity activity;

	public ResolutionSpinnerListener(ServerParametersActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(AdapterView adapterView, View view, int position, long id)
	{
		// The key comes from the spinner's selected item, not the position argument. The item must
		// be a SpinnerItem holding an Integer, or the casts throw.
		int key = (Integer)((SpinnerItem)ServerParametersActivity.getScreenResolutionSpinner(activity).getSelectedItem()).value;
		boolean custom;

		switch (key)
		{
			// Key 100 writes 0 into both fields.
			case 100:                                    	                                    	
			{
				
				ServerParametersActivity.getWidthEdit(activity).setText("0");
				ServerParametersActivity.getHeightEdit(activity).setText("0");
				custom = false;
			}break;
			// Key 110 leaves both fields as they are and is the only key that asks for the panel.
			case 110:
			{
				custom = true;
			}break;
			// Each preset key overwrites both fields. For example, 500 sets width 1024 and height
			// 768, and if the panel was visible it is then hidden.
			case 200:
			{
				ServerParametersActivity.getWidthEdit(activity).setText("640");
				ServerParametersActivity.getHeightEdit(activity).setText("480");
				custom = false;
			}break;
			case 300:
			{
				ServerParametersActivity.getWidthEdit(activity).setText("720");
				ServerParametersActivity.getHeightEdit(activity).setText("480");
				custom = false;
			}break;
			case 400:
			{
				ServerParametersActivity.getWidthEdit(activity).setText("800");
				ServerParametersActivity.getHeightEdit(activity).setText("600");
				custom = false;
			}break;
			case 500:
			{
				ServerParametersActivity.getWidthEdit(activity).setText("1024");
				ServerParametersActivity.getHeightEdit(activity).setText("768");
				custom = false;
			}break;
			case 600:
			{
				ServerParametersActivity.getWidthEdit(activity).setText("1280");
				ServerParametersActivity.getHeightEdit(activity).setText("1024");
				custom = false;
			}break;
			case 620:
			{
				ServerParametersActivity.getWidthEdit(activity).setText("1440");
				ServerParametersActivity.getHeightEdit(activity).setText("900");
				custom = false;
			}break;
			case 630:
			{
				ServerParametersActivity.getWidthEdit(activity).setText("1400");
				ServerParametersActivity.getHeightEdit(activity).setText("1050");
				custom = false;
			}break;
			case 660:
			{
				ServerParametersActivity.getWidthEdit(activity).setText("1680");
				ServerParametersActivity.getHeightEdit(activity).setText("1050");
				custom = false;
			}break;
			case 700:
			{
				ServerParametersActivity.getWidthEdit(activity).setText("1600");
				ServerParametersActivity.getHeightEdit(activity).setText("1200");
				custom = false;
			}break;
			case 800:
			{
				ServerParametersActivity.getWidthEdit(activity).setText("1920");
				ServerParametersActivity.getHeightEdit(activity).setText("1080");
				custom = false;
			}break;
			// Unknown keys hide the panel but keep the fields unchanged.
			default:
			{
				custom = false;
			}
		}

		// Only View.VISIBLE counts as shown, so an INVISIBLE panel is treated like GONE and is
		// left alone when hiding.
		boolean visible = (ServerParametersActivity.getCustomScreenResolutionView(activity).getVisibility() == View.VISIBLE);

		if (custom != visible)
		{
			if (custom)
			{
				// Fades in over 500 ms; the animation starts before the visibility flip.
				AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
				animation.setDuration(500);
				ServerParametersActivity.getCustomScreenResolutionView(activity).startAnimation(animation);
				ServerParametersActivity.getCustomScreenResolutionView(activity).setVisibility(View.VISIBLE);
			}
			else
			{
				// Hiding is immediate, with no animation.
				ServerParametersActivity.getCustomScreenResolutionView(activity).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public final void onNothingSelected(AdapterView adapterView)
	{
		// Throws if the spinner reports that nothing is selected.
		throw new RuntimeException();
	}
};
