/*
 * Loads the control bar keys from XML and keeps the Shift, Ctrl, Alt and Win keys so their on
 * state can be set later.
 */
package unnamed;

import android.content.Context;
import android.inputmethodservice.Keyboard;

import com.fenreto.android.rdpclient.trial.R;

final class ControlBarKeyboard extends Keyboard {
	private SoftKeyboardController controller;
	public Key shiftKey, ctrlKey, altKey, winKey; 

	
    public ControlBarKeyboard(SoftKeyboardController controller, Context context) {
        super(context, R.xml.control_bar_keys);
        this.controller = controller;
        // The keys are sorted after super(), which parses the XML before controller is set.
        for (Key key : getKeys()) {
        // Only the first code of each key is mapped; indices other than 5 to 8 are skipped, and a
        // field stays null if no key maps to it.
        switch (controller.keycodeToIndex(key.codes[0])) {
        case 5:
        	shiftKey = key;
            break;
        case 6:
        	ctrlKey = key;
            break;
        case 7:
        	altKey = key;
            break;
        case 8:
        	winKey = key;
            break;
        }
        }
    }
    
}
