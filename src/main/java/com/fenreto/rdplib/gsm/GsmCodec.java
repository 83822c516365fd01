/*
 * Holds one native codec handle for its lifetime, created in the constructor and freed in
 * finalize; encodeSamples and decodeSamples forward arrays to the native side and always write
 * output from index 0.
 */
package com.fenreto.rdplib.gsm;

/**
 * Native implementation of GSM 06.10 compression
 */
public class GsmCodec
{
	static
	{
		System.loadLibrary("rdpjni");
	}

	private final long handle;

	public GsmCodec()
	{
		this.handle = create();
	}

	@Override
	protected void finalize() throws Throwable
	{
		try
		{
			destroy(this.handle);
		}
		finally
		{
			super.finalize();
		}
	}

	public final void encodeSamples(short[] srcBuffer, byte[] dstBuffer)
	{
		// The block count (8) and both offsets (0) are fixed here; only decodeSamples lets the
		// caller choose a count and a source offset.
		this.encode
		(
			this.handle
		,	8
		,	srcBuffer
		,	0
		,	dstBuffer
		,	0
		);
	}

	public final int decodeSamples(int numBlocks, byte[] srcBuffer, int srcOffset, short[] dstBuffer)
	{
		return this.decode
		(
			this.handle
		,	numBlocks
		,	srcBuffer
		,	srcOffset
		,	dstBuffer
		,	0
		);
	}

	// JNI methods
	private native long create();
	private native void destroy(long handle);
	private native void encode(long handle, int numBlocks, short[] srcBuffer, int srcBufferOffset, byte[] dstBuffer, int dstBufferOffset);
	private native int decode(long handle, int numBlocks, byte[] srcBuffer, int srcBufferOffset, short[] dstBuffer, int dstBufferOffset);
}
