/*
 * Spinner item for one KeyboardLayout, labelled with its name and compared and hashed by layout id
 * alone, so two keys for the same id are equal.
 */
package unnamed;

public final class InputLocaleKey extends SpinnerItem {
	
	private KeyboardLayout keyboardLayout;

	public InputLocaleKey(KeyboardLayout keyboardLayout) {
		super(keyboardLayout.getLayoutId(), keyboardLayout.getLayoutName());
		this.keyboardLayout = keyboardLayout;
	}

	@Override
	public final boolean equals(Object o) {
		return keyboardLayout.getLayoutId() == ((InputLocaleKey)o).keyboardLayout.getLayoutId();
	}

	@Override
	public final int hashCode() {
		return keyboardLayout.getLayoutId();
	}
}
