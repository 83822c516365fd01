/*
 * States of the control channel; isController is true only in CONTROLLING.
 */
package unnamed;

public enum  ControlState {
    INITIAL, REQUEST_CONTROL_SENT, CONTROLLING;

}
