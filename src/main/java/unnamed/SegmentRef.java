/*
 * A mutable holder for one Segment, null after the no-argument constructor.
 */
package unnamed;

public final class SegmentRef
{
	public Segment segment = null;

	SegmentRef()
	{
		super();
	}

	SegmentRef(Segment seg)
	{
		this.segment = seg;
	}
}
