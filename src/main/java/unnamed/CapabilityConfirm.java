package unnamed;

/**
 * What RdpLayer keeps of a Demand Active PDU: the share id, the number of capability sets and the
 * parsed sets.
 */
public final class CapabilityConfirm
{
    public int shareId = 0;
    public int count = 0;
    /**
     * Null until assigned; shareId and count start at 0.
     */
    public SegmentRef[] segments = null;
}
