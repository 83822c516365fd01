/*
 * Immutable pairing of an integer code with a text label.
 */
package unnamed;

public final class NamedCode {
    public NamedCode(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public final int code;
    public final String label;
}
