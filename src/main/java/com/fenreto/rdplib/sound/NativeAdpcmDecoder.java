/*
 * Owns a native decoder handle created from the channel count, block alignment and coefficient
 * bytes; decode2 forwards each input block, close only resets the native state, and the handle
 * itself is freed in finalize.
 */
package com.fenreto.rdplib.sound;

import unnamed.AudioDecoder;

/**
 * Native implementation of an ADPCM decoder
 */
public class NativeAdpcmDecoder implements AudioDecoder
{
	static
	{
		System.loadLibrary("rdpjni");
	}

	private final long handle;

	public NativeAdpcmDecoder(int channels, int blockAlign, byte[] adpcmCoeff)
	{
		// The whole coefficient array is passed, from offset 0 at its full length; a null array
		// throws NullPointerException here, before the native call.
		this.handle = create
		(
    		channels
    	,   blockAlign
    	,   adpcmCoeff
    	,   0
    	,   adpcmCoeff.length
    	);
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

	@Override
	public final void close()
	{
		reset(this.handle);
	}

	@Override
	public final void decode2(byte[] src, int srcOffset, int sourceLength, short[] dst, int[] bufferLenRef)
	{
		decode
		(
			this.handle
		,	src
		,	srcOffset
		,	sourceLength
		,	dst
		,	0
		,	bufferLenRef
		);
	}

	// JNI methods
	private native long create(int channels, int blockAlign, byte[] adpcmCoeff, int adpcmCoeffOffset, int adpcmCoeffLen);
	private native void destroy(long handle);
	private native void decode(long handle, byte[] src, int srcOffset, int srcLen, short[] dst, int dstOffset, int[] bufferLenRef);
	private native void reset(long handle);
}
