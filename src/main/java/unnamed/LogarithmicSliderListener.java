/*
 * Turns each SeekBar progress change into a value with the preference's progressToValue and stores
 * it only when notifyChange returns true. Touch start and stop are ignored.
 */
package unnamed;

import android.widget.SeekBar;

import com.fenreto.android.rdpclient.trial.LogarithmicSliderPreference;

public final class LogarithmicSliderListener implements SeekBar.OnSeekBarChangeListener {

	private LogarithmicSliderPreference sliderPreference;

	public LogarithmicSliderListener(LogarithmicSliderPreference sliderPreference) {
		this.sliderPreference = sliderPreference;
	}

	@Override
	public final void onStopTrackingTouch(android.widget.SeekBar seekBar) {
	}

	@Override
	public final void onStartTrackingTouch(android.widget.SeekBar seekBar) {
	}

	@Override
	public final void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
		float value = LogarithmicSliderPreference.progressToValue(sliderPreference, progress);
		// A false result leaves the preference value unchanged.
		if (LogarithmicSliderPreference.notifyChange(sliderPreference, new Float(value))) {
			LogarithmicSliderPreference.setValue(
					sliderPreference,
					value);
		}
	}

}
