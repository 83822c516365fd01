/*
 * Keeps native decompression state behind an opaque handle: the constructor creates and flushes
 * it, reset flushes it, decompress decodes into one reused 64 KiB buffer, and finalize frees it.
 */
package com.fenreto.rdplib.compression;

import unnamed.MppcDecoder;

/**
 * Native decoder for MPPC bulk compressed data
 * 
 */
public class NativeMppc64BcDecoder implements MppcDecoder
{
	static
	{
		System.loadLibrary("rdpjni");
	}

	/**
	 * Freed only by finalize.
	 */
	private long handle;
	private byte[] buffer;

	public NativeMppc64BcDecoder() {
		this.handle = create();
		this.flush(this.handle);
		this.buffer = new byte[65536];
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
	public final byte[] decompress(byte[] src, int srcOffset, int srcLen, int flags, boolean atFront, int[] dstOffsetRef, int[] dstLengthRef) {
		decode
		(
			handle
		,   flags
		,   src
		,	srcOffset
		,   srcLen
		,   atFront
		,   buffer
		,   dstLengthRef
		);

		// Output always starts at index 0 of the same buffer, which the next call overwrites, so
		// callers must consume it first.
		dstOffsetRef[0] = 0;
		return buffer;
	}

	// JNI methods
	private native long create();
	private native void destroy(long handle);
	private native void decode(long handle, int flags, byte[] src, int srcOffset, int srcLen, boolean atFront, byte[] buffer, int[] dstLengthRef);
	private native void flush(long handle);
}
