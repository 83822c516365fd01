/*
 * Four gesture kinds, which EnumSwitchMaps numbers 1 to 4 in declaration order.
 */
package unnamed;

public enum GestureType {
	INITIAL,
	PINCH,
	V_SCROLL,
	H_SCROLL
}
