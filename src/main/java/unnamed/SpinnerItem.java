/*
 * Pairs a value with the label a Spinner shows through toString, and selects the first item with
 * an equal value.
 */
package unnamed;

import android.widget.Spinner;

public class SpinnerItem {
	
	public static void selectByValue(Spinner spinner, Object value) {
		int N = spinner.getCount();
		for (int i = 0; i < N; i++) {
			// Every item must be a SpinnerItem with a non-null value. When nothing matches, the
			// selection is unchanged.
			SpinnerItem spinnerItem = (SpinnerItem)spinner.getItemAtPosition(i);
			if (spinnerItem.value.equals(value)) {
				spinner.setSelection(i, true);
				break;
			}
		}
	}
	
	
	public SpinnerItem(Object value, String label) {
		this.value = value;
		this.label = label;
	}
	
	public Object value;
	public String label;
	
	
	@Override
	public String toString() {
		return label;
	}

}
