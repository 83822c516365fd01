/*
 * rc4.c - part of the replacement for the missing native library rdpjni, written from the Java
 * callers: the natives of com.fenreto.rdplib.NativeRc4Algorithm (RC4 for Standard RDP Security,
 * licensing, NTLM sealing and Remote Assistance). The cipher is OpenSSL's RC4.
 *
 * create() returns the RC4 state as a long; init(h, key, len) keys it with the first len bytes of
 * key (re-keying allowed); transform(h, in, inOff, out, outOff, len) encrypts/decrypts len bytes,
 * the state running on across calls, in == out allowed; destroy(h) frees it.
 */
#define OPENSSL_SUPPRESS_DEPRECATED
#include <stdlib.h>
#include <openssl/rc4.h>

#include "rdpjni.h"

JNIEXPORT jlong JNICALL Java_com_fenreto_rdplib_NativeRc4Algorithm_create(JNIEnv *env, jobject self)
{
	RC4_KEY *key = calloc(1, sizeof(RC4_KEY));
	return (jlong)(intptr_t)key;
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_NativeRc4Algorithm_init(JNIEnv *env, jobject self,
		jlong handle, jbyteArray key, jint length)
{
	jbyte *bytes = (*env)->GetByteArrayElements(env, key, NULL);
	if (bytes == NULL)
		return;
	RC4_set_key((RC4_KEY *)(intptr_t)handle, length, (const unsigned char *)bytes);
	(*env)->ReleaseByteArrayElements(env, key, bytes, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_NativeRc4Algorithm_transform(JNIEnv *env, jobject self,
		jlong handle, jbyteArray input, jint inputOffset, jbyteArray output, jint outputOffset, jint length)
{
	if (length <= 0)
		return;
	unsigned char *buffer = malloc(length);
	if (buffer == NULL)
		return;
	/* Copying in and out makes in-place use (input == output) safe. */
	(*env)->GetByteArrayRegion(env, input, inputOffset, length, (jbyte *)buffer);
	if (!(*env)->ExceptionCheck(env)) {
		RC4((RC4_KEY *)(intptr_t)handle, length, buffer, buffer);
		(*env)->SetByteArrayRegion(env, output, outputOffset, length, (const jbyte *)buffer);
	}
	free(buffer);
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_NativeRc4Algorithm_destroy(JNIEnv *env, jobject self, jlong handle)
{
	free((void *)(intptr_t)handle);
}
