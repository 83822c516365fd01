/*
 * A dialog preference whose seek bar maps linearly to a float that changes exponentially, so the
 * middle of the bar is 1 and the two ends are reciprocals of each other. The constructor reads the
 * bar range and the min, base and default attributes, then derives an exponent. onBindDialogView
 * turns the stored value into a bar position and progressToValue turns a position back into a
 * value. The value field, reachable through static accessors, is persisted when the dialog closes
 * with the positive button.
 */
package com.fenreto.android.rdpclient.trial;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import unnamed.AttrStyleables;
import unnamed.LogarithmicSliderListener;

public class LogarithmicSliderPreference extends DialogPreference {

	private final Context context;
	private final float defaultValue;
	private final float base;
	private final double exponent;
	private final int max;
	private float value;
	private SeekBar slider;

	public LogarithmicSliderPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The bar range comes from the standard android:max attribute and defaults to 100 steps.
		this.max = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);

		TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, AttrStyleables.LogarithmicSliderPreference);
		float minValue = styledAttributes.getFloat(0, 0.2f);
		this.base = styledAttributes.getFloat(1, 5.0f);
		this.defaultValue = styledAttributes.getFloat(2, 1.0f);
		// The exponent is chosen so that progress 0 gives minValue. With minValue 0.2 and base 5,
		// log5(0.2) = -1, so the exponent is 2 and values span 5^-1 = 0.2 to 5^1 = 5. minValue
		// must be positive and base must be positive and not 1, or the logarithms give infinity or
		// NaN.
		this.exponent = 1.0 - Math.log(minValue)/Math.log(base);
		this.value = this.defaultValue;
	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6,6,6,6);

		slider = new SeekBar(context);
		slider.setOnSeekBarChangeListener(new LogarithmicSliderListener(this));

		layout.addView(
				slider, 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		return layout;
	}

	@Override
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);
		slider.setMax(max);
		// This is the inverse of progressToValue. With the defaults, value 1 gives 100*0.5 = 50
		// and value 0.2 gives 100*(0.5 - 1/2) = 0. The cast truncates toward zero, and values
		// outside the range are clamped to the ends of the bar.
		int position = (int)(max*(0.5 + Math.log(value)/Math.log(base)/exponent));
		if(position < 0) position = 0;
		else if(position > max) position = max;
		slider.setProgress(position);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Without persistence the value is left as it is even on cancel. With persistence, OK
		// stores the current value and cancel reverts to the stored one, or to the styled default
		// if nothing is stored.
		if(this.shouldPersist())
			if(positiveResult)
				this.persistFloat(value);
			else
				value = getPersistedFloat(defaultValue);
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		super.onSetInitialValue(restore, defaultValue);
		// When not restoring, only the styled default from the constructor applies; the Object
		// default argument is passed to super and nowhere else.
		if(restore)
			value = getPersistedFloat(this.defaultValue);
	}
	
	public static float getValue(final LogarithmicSliderPreference target) {
		return target.value;
	}
	
	public static float setValue(final LogarithmicSliderPreference target, final float value) {
		target.value = value;
		return value;
	}
	
	public static float progressToValue(final LogarithmicSliderPreference target, final int progress) {
		// Computes base^(exponent*(progress/max - 0.5)); with the defaults, progress 0, 50 and 100
		// give 0.2, 1 and 5.
		return (float)Math.pow(target.base, target.exponent*(progress/(double)target.max - 0.5));
	}
	
	public static boolean notifyChange(final LogarithmicSliderPreference target, final Object newValue) {
		return target.callChangeListener(newValue);
	}
}
