package unnamed;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Builds the two keyboard views in topLayout. The modifier and visibility states are captured when
 * the task is made, not read when it runs.
 */
final class KeyboardLayoutTask implements Runnable {
	private SoftKeyboardController controller;
	private boolean shiftOn, ctrlOn, altOn, winOn, keyboardVisible, toolbarVisible;
	
	KeyboardLayoutTask(SoftKeyboardController controller, boolean shiftOn, boolean ctrlOn, boolean altOn, boolean winOn, boolean keyboardVisible, boolean toolbarVisible) {
		this.controller = controller;
		this.shiftOn = shiftOn;
		this.ctrlOn = ctrlOn;
		this.altOn = altOn;
		this.winOn = winOn;
		this.keyboardVisible = keyboardVisible;
		this.toolbarVisible = toolbarVisible;
	}
	
	
	public final void run() {
		LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
    		LinearLayout.LayoutParams.FILL_PARENT, 
    		LinearLayout.LayoutParams.WRAP_CONTENT);
        p1.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        // Index 0 places the control bar view before any child already in topLayout. The secondary
        // view is appended at the end.
        controller.topLayout.addView(controller.softKeyboardView, 0, p1);           

        /* setup softKeyboard */
        controller.modifierState = new ControlBarKeyboard(
        		controller, 
        		controller.context);
        {
        	/* set modifier keys to init states */
        	controller.modifierState.shiftKey.on = shiftOn;
        	// The toggle states are set on the keys before the keyboard is attached to the view.
        	controller.modifierState.ctrlKey.on = ctrlOn;
        	controller.modifierState.altKey.on = altOn;
        	controller.modifierState.winKey.on = winOn;
        }
        
        controller.softKeyboardView.setKeyboard(controller.modifierState);
        controller.softKeyboardView.setVisibility(keyboardVisible ? View.VISIBLE : View.GONE);

        LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(
    		LinearLayout.LayoutParams.FILL_PARENT, 
    		LinearLayout.LayoutParams.WRAP_CONTENT);
        p2.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        controller.topLayout.addView(controller.secondaryKeyboardView, p2);
        // A page shown before the rebuild stays shown; a page the key handler has just shown (the
        // new view is already visible) is not hidden again. Page 0 (system input method) hides it.
        if (toolbarVisible)
        	controller.secondaryKeyboardView.setVisibility(View.VISIBLE);
        // The selected page is attached only after the secondary view has been added to the layout.
        SoftKeyboardController.showSelectedKeyboard(controller);
	}
}
