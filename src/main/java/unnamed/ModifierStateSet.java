/*
 * Groups one CoordField for each of the Shift, Ctrl, Alt and Win modifiers.
 */
package unnamed;

public final class ModifierStateSet {
	CoordField shiftState = new CoordField();
	CoordField ctrlState = new CoordField();
	CoordField altState = new CoordField();
	CoordField winState = new CoordField();		
}
