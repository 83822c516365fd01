/*
 * gsm.c - part of the replacement for the missing native library rdpjni, written from the Java
 * callers (GsmSink): the natives of com.fenreto.rdplib.gsm.GsmCodec (GSM 06.10 in the 65-byte
 * Microsoft WAV49 blocks of wave format 0x31). The codec is libgsm.
 *
 * As the callers use them: decode(h, blocks, src, srcOff, dst, dstOff) turns blocks * 65 bytes
 * into blocks * 320 samples and returns 0 (non-zero on an error); encode(h, blocks, src, srcOff,
 * dst, dstOff) is the reverse. Encoder and decoder keep their own state across calls.
 */
#include <stdlib.h>
#include <gsm.h>

#include "rdpjni.h"

#define BLOCK_BYTES 65
#define BLOCK_SAMPLES 320

struct gsm_codec {
	gsm encoder;
	gsm decoder;
};

static gsm wav49_state(void)
{
	int one = 1;
	gsm state = gsm_create();
	if (state != NULL)
		gsm_option(state, GSM_OPT_WAV49, &one);
	return state;
}

JNIEXPORT jlong JNICALL Java_com_fenreto_rdplib_gsm_GsmCodec_create(JNIEnv *env, jobject self)
{
	struct gsm_codec *codec = calloc(1, sizeof(*codec));
	if (codec != NULL) {
		codec->encoder = wav49_state();
		codec->decoder = wav49_state();
	}
	return (jlong)(intptr_t)codec;
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_gsm_GsmCodec_destroy(JNIEnv *env, jobject self, jlong handle)
{
	struct gsm_codec *codec = (struct gsm_codec *)(intptr_t)handle;
	if (codec == NULL)
		return;
	if (codec->encoder != NULL)
		gsm_destroy(codec->encoder);
	if (codec->decoder != NULL)
		gsm_destroy(codec->decoder);
	free(codec);
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_gsm_GsmCodec_encode(JNIEnv *env, jobject self, jlong handle,
		jint blocks, jshortArray src, jint srcOffset, jbyteArray dst, jint dstOffset)
{
	struct gsm_codec *codec = (struct gsm_codec *)(intptr_t)handle;
	if (blocks <= 0)
		return;
	gsm_signal *samples = malloc((size_t)blocks * BLOCK_SAMPLES * sizeof(gsm_signal));
	gsm_byte *bytes = malloc((size_t)blocks * BLOCK_BYTES);
	if (samples != NULL && bytes != NULL) {
		(*env)->GetShortArrayRegion(env, src, srcOffset, blocks * BLOCK_SAMPLES, samples);
		if (!(*env)->ExceptionCheck(env)) {
			for (jint i = 0; i < blocks; i++) {
				/* WAV49: the two frames of a block take 32 and then 33 bytes. */
				gsm_encode(codec->encoder, samples + i * BLOCK_SAMPLES, bytes + i * BLOCK_BYTES);
				gsm_encode(codec->encoder, samples + i * BLOCK_SAMPLES + 160, bytes + i * BLOCK_BYTES + 32);
			}
			(*env)->SetByteArrayRegion(env, dst, dstOffset, blocks * BLOCK_BYTES, (const jbyte *)bytes);
		}
	}
	free(samples);
	free(bytes);
}

JNIEXPORT jint JNICALL Java_com_fenreto_rdplib_gsm_GsmCodec_decode(JNIEnv *env, jobject self, jlong handle,
		jint blocks, jbyteArray src, jint srcOffset, jshortArray dst, jint dstOffset)
{
	struct gsm_codec *codec = (struct gsm_codec *)(intptr_t)handle;
	int result = 0;
	if (blocks <= 0)
		return 0;
	gsm_byte *bytes = malloc((size_t)blocks * BLOCK_BYTES);
	gsm_signal *samples = malloc((size_t)blocks * BLOCK_SAMPLES * sizeof(gsm_signal));
	if (samples == NULL || bytes == NULL) {
		result = -1;
	} else {
		(*env)->GetByteArrayRegion(env, src, srcOffset, blocks * BLOCK_BYTES, (jbyte *)bytes);
		if ((*env)->ExceptionCheck(env)) {
			result = -1;
		} else {
			for (jint i = 0; i < blocks; i++) {
				/* WAV49: the two frames of a block take 33 and then 32 bytes. */
				result |= gsm_decode(codec->decoder, bytes + i * BLOCK_BYTES, samples + i * BLOCK_SAMPLES);
				result |= gsm_decode(codec->decoder, bytes + i * BLOCK_BYTES + 33, samples + i * BLOCK_SAMPLES + 160);
			}
			(*env)->SetShortArrayRegion(env, dst, dstOffset, blocks * BLOCK_SAMPLES, samples);
		}
	}
	free(samples);
	free(bytes);
	return result;
}
