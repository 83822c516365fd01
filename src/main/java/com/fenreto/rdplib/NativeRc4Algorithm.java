/*
 * Wraps a native keyed byte transform from the rdpjni library behind ByteCopier. Each instance
 * owns a native handle created as the object is built and released in finalize. fill passes a key
 * and length to init on that handle, and copyRegion passes an input region and an output position
 * to transform on the same handle, so calls on one instance share native state.
 */
package com.fenreto.rdplib;

import unnamed.ByteCopier;

public class NativeRc4Algorithm implements ByteCopier {
    /**
     * Created during field initialization, after the static block has loaded the library.
     */
    private final long nativeHandle = create();

    static {
        System.loadLibrary("rdpjni");
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // destroy runs inside try so that super.finalize still runs if it throws.
            destroy(nativeHandle);
        } finally {
            super.finalize();
        }
    }

    @Override
    public final void fill(byte[] key, int length) {
        init(nativeHandle, key, length);
    }

    @Override
    public final void copyRegion(byte[] input, int inputOffset, byte[] output, int outputOffset,
                                 int length) {
        transform(nativeHandle, input, inputOffset, output, outputOffset, length);
    }

    private native long create();

    private native void init(long nativeHandle, byte[] key, int length);

    private native void transform(long nativeHandle, byte[] input, int inputOffset, byte[] output, int outputOffset, int length);

    private native void destroy(long nativeHandle);
}
