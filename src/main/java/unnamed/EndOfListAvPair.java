package unnamed;

/**
 * MsvAvEOL (AvId 0, no value): closes an AV_PAIR list.
 */
public final class EndOfListAvPair extends AvPair {
    public EndOfListAvPair() {
        super(0, new byte[0]);
    }
}
