/*
 * Turns key input into events for the session of an RdpClientEngine, which is reached only through
 * the weak reference sessionRef; that field must be set before any call. Each method resolves the
 * engine first. The send methods then look at the session's fastPathEnabled flag: when it is set
 * they build a small event and pass it to sendDataBlock, and otherwise they build a PDU and pass
 * it to sendPdu.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.lang.ref.WeakReference;

public abstract class KeySender
{
	/**
	 * Held weakly, so this sender does not keep the engine alive. Once the engine is collected,
	 * the query methods return false and the send methods send nothing.
	 */
	public WeakReference sessionRef;
	
	public final boolean isReady()
	{
		boolean ret = false;
		RdpClientEngine engine = (RdpClientEngine) sessionRef.get();
		if(engine != null)
			ret = engine.session.state == ConnectionState.RUNNING;
		return ret;
	}
	
	/**
	 * Input is dropped without error when the engine is gone or inputEnabled is false. Example:
	 * flags 0x8200 become pdu.flags 5, because 0x8000 maps to 1, 0x100 to 2 and 0x200 to 4.
	 */
	protected final void sendScancode(int scancode, int flags) throws RdplibException, InterruptedException
	{
		RdpClientEngine engine = (RdpClientEngine) sessionRef.get();
		if ((engine != null) && engine.inputEnabled)
		{
			RdpLayer session = engine.session;
			// Only the fast-path branch re-encodes flags into three bits. The other branch passes
			// scancode and flags to PointEntry unchanged, so any other bits survive only on that
			// path.
			if(session.fastPathEnabled)
			{
				BrushCapability pdu = new BrushCapability();
				pdu.id = scancode;	
				pdu.flags = 0;
				// translate the scancode flags into the event's flag bits
				if ((flags & 0x8000) != 0)
				{
					pdu.flags |= 1;						
				}
				if ((flags & 0x100) != 0)
				{
					pdu.flags |= 2;						
				}
				if ((flags & 0x200) != 0)
				{
					pdu.flags |= 4;						
				}
				session.sendDataBlock(pdu);
			}
			else
			{
				PointEntry pdu = new PointEntry(scancode, flags);
				session.sendPdu(pdu);					
			}
		}
	}

    public final void sendUnicode(int unicode) throws RdplibException, InterruptedException
    {
		RdpClientEngine engine = (RdpClientEngine) sessionRef.get();
		if ((engine != null) && engine.inputEnabled)
		{
			RdpLayer session = engine.session;
			// On the fast path the code point travels in the event's length field. No flags are
			// added, so presses and releases are not distinguished here.
			if(session.fastPathEnabled)
			{
				OffscreenCapability pdu = new OffscreenCapability();
				pdu.length = unicode;	
				session.sendDataBlock(pdu);
			}
			else
			{
				ScanCodePrefix pdu = new ScanCodePrefix(unicode);
				session.sendPdu(pdu);					
			}
		}        	
    }

    final boolean isCapsLockCachedOrIdle()
    {
		boolean ret = false;
		RdpClientEngine engine = (RdpClientEngine) sessionRef.get();
		if(engine != null)
			ret = engine.closing;
		return ret;    	
    }
}
