package unnamed;

/**
 * Holder for a parsed value and its int and string arrays; the constructor keeps the arrays given,
 * without copying them.
 */
public final class ParsedValue {
    public final Object value;
    
    public final int[] intValues;
    
    public final String[] stringValues;
    
    public ParsedValue(Object value, int[] intValues, String[] stringValues) {
        this.value = value;
        this.intValues = intValues;
        this.stringValues = stringValues;
    }
}
