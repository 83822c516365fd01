/*
 * Serialises the queued segments, each followed by a length word and its capability type. It then
 * writes a trailer with the segment count, fixed constants, two offsets, the originator id and the
 * share id.
 */
package unnamed;

import java.util.Vector;

public final class SegmentWriter
{
	Vector segments = new Vector();
	int originatorId = 0;
	int shareId = 0;
	
	/*
	 * Write segments followed by their header
	 */
	public final int writeSegments(SendingBuffer out)
	{
		int position = 0;
		
		for(int s=0; s<this.segments.size(); s++)
		{
			// Every element must be a SegmentRef; anything else fails this cast.
			SegmentRef sr = (SegmentRef)this.segments.get(s);
			
			int segmentStart = position;
			position = sr.segment.writeTo(out, position) + 2;
		
			// For example, a segment whose writeTo returns 10 from start 0 leaves position 12, and
			// the length word 14 is written at offset 12.
			out.writeShortLE(position, position-segmentStart+2);
			position += 2;
			
			out.writeShortLE(position, sr.segment.getCapabilityType());
		}

		position += 2 + 2;
		
		// The offset where the trailer starts; it is written back later in the trailer.
		int segmentsLength = position;
		
		out.writeShortLE(position, this.segments.size());
		position += 2;
		
		out.writeShortBE(position, 17152);
		position += 4;
		
		int signatureEnd = position;
		
		out.writeIntBE(position, 1297306707); 
		position += 2;
		
		out.writeShortLE(position, segmentsLength);
		position += 2;
		
		out.writeShortLE(position, signatureEnd-segmentsLength);
		position += 2;
		
		out.writeShortLE(position, this.originatorId);
		position += 4;
				
		out.writeIntLE(position, this.shareId);
		
		return position;
	}
}
