/*
 * bulk.c - part of the replacement for the missing native library rdpjni, written from the Java
 * callers (RdpLayer, FastPathUpdateProcessor, BitmapDecompressor): the natives of
 *   com.fenreto.rdplib.compression.NativeMppc64BcDecoder (MPPC, RDP 4.0 8K / RDP 5.0 64K),
 *   com.fenreto.rdplib.compression.NativeRdp60BcDecoder (RDP 6.0 bulk compression) and
 *   com.fenreto.rdplib.compression.NativeRdp61BcDecoder (RDP 6.1 bulk compression).
 * The decompressors are FreeRDP's (mppc_decompress, ncrush_decompress, xcrush_decompress).
 *
 * As the callers use them: create() returns the decompressor (its history lives here),
 * flush(h) resets the history (PACKET_FLUSHED), and decode(h, [type,] src, off, len, atFront,
 * buffer, outLength) decompresses one PACKET_COMPRESSED block: type is the compression type
 * nibble (MPPC only), atFront is PACKET_AT_FRONT; the new bytes are copied to buffer[0..n) and
 * outLength[0] = n.
 */
#include <stdlib.h>
#include <string.h>
#include <freerdp/codec/bulk.h>
#include <freerdp/codec/mppc.h>
#include <freerdp/codec/ncrush.h>
#include <freerdp/codec/xcrush.h>

#include "rdpjni.h"

/* Runs one decompressor over src[off..off+len) and hands the output to the Java buffer. */
typedef int (*decompress_fn)(void *context, BYTE *src, UINT32 size, BYTE **out, UINT32 *outSize, UINT32 flags);

static void decode(JNIEnv *env, decompress_fn fn, void *context, UINT32 flags, jbyteArray src, jint offset,
		jint length, jbyteArray buffer, jintArray outLength)
{
	const jsize total = (*env)->GetArrayLength(env, src);
	if (offset < 0 || length < 0 || offset > total || length > total - offset) {
		rdpjni_throw(env, "Invalid compressed data bounds");
		return;
	}
	BYTE *data = malloc(length ? length : 1);
	if (data == NULL)
		return;
	(*env)->GetByteArrayRegion(env, src, offset, length, (jbyte *)data);
	BYTE *out = NULL;
	UINT32 outSize = 0;
	const int status = fn(context, data, (UINT32)length, &out, &outSize, flags | PACKET_COMPRESSED);
	if (status < 0) {
		rdpjni_throw(env, "Bulk decompression failed");
	} else if (outSize > (UINT32)(*env)->GetArrayLength(env, buffer)) {
		rdpjni_throw(env, "Decompressed data does not fit the buffer");
	} else {
		jint n = (jint)outSize;
		(*env)->SetByteArrayRegion(env, buffer, 0, n, (const jbyte *)out);
		(*env)->SetIntArrayRegion(env, outLength, 0, 1, &n);
	}
	free(data);
}

static int mppc_fn(void *context, BYTE *src, UINT32 size, BYTE **out, UINT32 *outSize, UINT32 flags)
{
	return mppc_decompress(context, src, size, out, outSize, flags);
}

static int ncrush_fn(void *context, BYTE *src, UINT32 size, BYTE **out, UINT32 *outSize, UINT32 flags)
{
	return ncrush_decompress(context, src, size, out, outSize, flags);
}

static int xcrush_fn(void *context, BYTE *src, UINT32 size, BYTE **out, UINT32 *outSize, UINT32 flags)
{
	return xcrush_decompress(context, src, size, out, outSize, flags);
}

/* MPPC */

JNIEXPORT jlong JNICALL Java_com_fenreto_rdplib_compression_NativeMppc64BcDecoder_create(JNIEnv *env, jobject self)
{
	return (jlong)(intptr_t)mppc_context_new(1, FALSE);
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_compression_NativeMppc64BcDecoder_destroy(JNIEnv *env, jobject self,
		jlong handle)
{
	mppc_context_free((MPPC_CONTEXT *)(intptr_t)handle);
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_compression_NativeMppc64BcDecoder_decode(JNIEnv *env, jobject self,
		jlong handle, jint type, jbyteArray src, jint offset, jint length, jboolean atFront, jbyteArray buffer,
		jintArray outLength)
{
	MPPC_CONTEXT *context = (MPPC_CONTEXT *)(intptr_t)handle;
	mppc_set_compression_level(context, type & 0x0F);
	decode(env, mppc_fn, context, (type & 0x0F) | (atFront ? PACKET_AT_FRONT : 0), src, offset, length, buffer,
			outLength);
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_compression_NativeMppc64BcDecoder_flush(JNIEnv *env, jobject self,
		jlong handle)
{
	mppc_context_reset((MPPC_CONTEXT *)(intptr_t)handle, FALSE);
}

/* RDP 6.0 */

JNIEXPORT jlong JNICALL Java_com_fenreto_rdplib_compression_NativeRdp60BcDecoder_create(JNIEnv *env, jobject self)
{
	return (jlong)(intptr_t)ncrush_context_new(FALSE);
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_compression_NativeRdp60BcDecoder_destroy(JNIEnv *env, jobject self,
		jlong handle)
{
	ncrush_context_free((NCRUSH_CONTEXT *)(intptr_t)handle);
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_compression_NativeRdp60BcDecoder_decode(JNIEnv *env, jobject self,
		jlong handle, jbyteArray src, jint offset, jint length, jboolean atFront, jbyteArray buffer,
		jintArray outLength)
{
	decode(env, ncrush_fn, (void *)(intptr_t)handle, PACKET_COMPR_TYPE_RDP6 | (atFront ? PACKET_AT_FRONT : 0),
			src, offset, length, buffer, outLength);
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_compression_NativeRdp60BcDecoder_flush(JNIEnv *env, jobject self,
		jlong handle)
{
	ncrush_context_reset((NCRUSH_CONTEXT *)(intptr_t)handle, FALSE);
}

/* RDP 6.1 */

JNIEXPORT jlong JNICALL Java_com_fenreto_rdplib_compression_NativeRdp61BcDecoder_create(JNIEnv *env, jobject self)
{
	return (jlong)(intptr_t)xcrush_context_new(FALSE);
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_compression_NativeRdp61BcDecoder_destroy(JNIEnv *env, jobject self,
		jlong handle)
{
	xcrush_context_free((XCRUSH_CONTEXT *)(intptr_t)handle);
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_compression_NativeRdp61BcDecoder_decode(JNIEnv *env, jobject self,
		jlong handle, jbyteArray src, jint offset, jint length, jboolean atFront, jbyteArray buffer,
		jintArray outLength)
{
	decode(env, xcrush_fn, (void *)(intptr_t)handle, PACKET_COMPR_TYPE_RDP61 | (atFront ? PACKET_AT_FRONT : 0),
			src, offset, length, buffer, outLength);
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_compression_NativeRdp61BcDecoder_flush(JNIEnv *env, jobject self,
		jlong handle)
{
	xcrush_context_reset((XCRUSH_CONTEXT *)(intptr_t)handle, FALSE);
}
