/*
 * Parses a capability block whose first byte is a revision number; apply rejects any revision
 * other than 1 by throwing RdplibException.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public final class BitmapCacheRev2Capability extends Segment
{
   private int revision = 0;

   @Override
   public final void apply(RdpLayer paramRdpLayer) throws RdplibException
   {
      if (this.revision != 1)
         throw new RdplibException("Server does not support bitmap cache revision 2");
   }

   @Override
   public final int getCapabilityType()
   {
      return 18;
   }

   @Override
   public final int readFrom(ReceivingBuffer paramReceivingBuffer, int paramInt1, int paramInt2)
   {
      this.revision = paramReceivingBuffer.readByte(paramInt1);
      // Consumes four bytes: the revision byte, one more byte and a two-byte field, and the last
      // two are skipped.
      return paramInt1 + 1 + 1 + 2;
   }

   @Override
   public final int writeTo(SendingBuffer paramSendingBuffer, int paramInt)
   {
      throw new RuntimeException();
   }
}
