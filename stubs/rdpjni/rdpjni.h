/*
 * rdpjni.h - shared helper of the replacement for the missing native library rdpjni.
 * Written from the Java callers in com.fenreto.rdplib (see the .c files of this folder); the
 * work itself is done by Debian's libraries (OpenSSL, FreeRDP's codec library, libgsm, libavcodec).
 */
#ifndef RDPJNI_H
#define RDPJNI_H

#include <stdint.h>
#include <jni.h>

/* Throws com.fenreto.rdplib.RdplibException, the exception the Java decoders throw. */
static inline void rdpjni_throw(JNIEnv *env, const char *message)
{
	jclass cls = (*env)->FindClass(env, "com/fenreto/rdplib/RdplibException");
	if (cls == NULL)
		return; /* FindClass left a NoClassDefFoundError pending */
	(*env)->ThrowNew(env, cls, message);
}

#endif
