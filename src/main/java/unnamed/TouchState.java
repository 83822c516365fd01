/*
 * Gesture states, entered through TouchGestureDetector.setState on touch and timer events.
 */
package unnamed;

public enum TouchState {
    INITIAL, RECEIVED_TOUCH_DOWN,
    POSSIBLE_SINGLE_CLICK, SINGLE_CLICK,
    POSSIBLE_DOUBLE_CLICK, DOUBLE_CLICK,
    DRAGGING,
    POSSIBLE_LONG_PRESS, LONG_PRESS,
}
