/*
 * Drives native decompression state through an opaque handle that is created in the constructor,
 * flushed by reset and freed in finalize; decompress writes into a single buffer that every call
 * reuses and returns.
 */
package com.fenreto.rdplib.compression;

import unnamed.BulkDecoder;

/**
 * Native decoder for RDP 6.1 bulk compressed data
 * 
 */
public class NativeRdp61BcDecoder implements BulkDecoder
{
	static
	{
		System.loadLibrary("rdpjni");
	}

	private long handle;
	private byte[] buffer;

	public NativeRdp61BcDecoder() {
		this.handle = create();
		// 8192 * 256 - 8 = 2,097,144 bytes, eight bytes short of 2 MiB.
		this.buffer = new byte[8192 * 256 - 8];
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			this.destroy
			(
				this.handle
			);
		} finally {
			super.finalize();
		}
	}

	@Override
	public final void reset() {
		flush(handle);
	}

	@Override
	public final byte[] decompress(byte[] src, int srcOffset, int srcLen, boolean atFront, int[] dstOffsetRef, int[] dstLengthRef) {
		decode
		(
			handle
		,   src
		,	srcOffset
		,   srcLen
		,   atFront
		,   buffer
		,   dstLengthRef
		);

		// The reported offset is always 0, and callers must consume the array before the next call
		// overwrites it.
		dstOffsetRef[0] = 0;
		return buffer;
	}

	// JNI methods
	private native long create();
	private native void destroy(long handle);
	private native void decode(long handle, byte[] src, int srcOffset, int srcLen, boolean atFront, byte[] buffer, int[] dstLengthRef);
	private native void flush(long handle);
}
