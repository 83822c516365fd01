/*
 * Lists the stages of a license exchange; LicenseSession starts each session in INITIAL.
 */
package unnamed;

public enum LicenseState {
    INITIAL,
    LICENSE_NEGOTIATIUON_COMPLETE
}
