/*
 * p2p.c - a stand-in for the missing sign-in / peer-to-peer provider library of Simple Connect,
 * written from the Java callers: the natives of com.fenreto.rdplib.p2pprovider.P2pProvider and
 * Connection. The real library signs in to an XMPP service and relays a byte stream to a PC; this
 * one signs in against its own setting and opens a plain TCP connection on loopback.
 *
 * Its setting is read from Java system properties when P2pProvider.connect is called:
 *   p2p.user, p2p.password  the account that signs in; any other pair (or none set) fails;
 *   p2p.peers               the PCs it announces, "id|hostname|ip|port" separated by ';'.
 * The XMPP host, port, resource and certificate flag are not used.
 *
 * P2pProvider: connect reports state 2 and announces every peer (onServerArrival), or state 3
 * with a message; disconnect reports state 0. Connection: create returns 0 unless the provider is
 * signed in; connect(id) connects to that peer's ip:port and reports state 1, or state 2 with a
 * message. streamRead returns at once: the connection's reader thread receives and answers with
 * onStreamReadResult(data, count, 0), so the Java side waits, and can be interrupted, in its own
 * read. streamWrite sends on the calling thread and answers with onStreamWriteResult(0 or errno).
 * The end of the stream and disconnect report state 2. Callbacks go to the object's
 * createWeakReferenceProxy(): read results and the end of the stream from the reader thread, the
 * others on the calling thread.
 */
#define _GNU_SOURCE
#include <errno.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>
#include <jni.h>

#define MAX_PEERS 16

struct peer {
	char id[128];
	char hostname[256];
	char ip[64];
	int port;
};

struct provider {
	jobject proxy;
	jmethodID onStateChanged;
	jmethodID onServerArrival;
	int signedIn;
	int peerCount;
	struct peer peers[MAX_PEERS];
};

struct connection {
	struct provider *provider;
	jobject proxy;
	jmethodID onStateChanged;
	jmethodID onStreamReadResult;
	jmethodID onStreamWriteResult;
	int fd;
	struct peer peer;
	JavaVM *vm;
	pthread_t reader;
	int readerStarted;
	pthread_mutex_t lock;
	pthread_cond_t requested;
	int toRead;	/* what the pending streamRead asks for; 0 when none */
	int destroyed;
};

/* Global reference to self.createWeakReferenceProxy(), whose class is given. */
static jobject createProxy(JNIEnv *env, jobject self, const char *signature)
{
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "createWeakReferenceProxy", signature);
	jobject proxy = m != NULL ? (*env)->CallObjectMethod(env, self, m) : NULL;
	return proxy != NULL ? (*env)->NewGlobalRef(env, proxy) : NULL;
}

/* System.getProperty(name) copied into buffer; "" when unset. */
static void getProperty(JNIEnv *env, const char *name, char *buffer, size_t size)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID m = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring value = (*env)->CallStaticObjectMethod(env, system, m, (*env)->NewStringUTF(env, name));
	buffer[0] = 0;
	if (value != NULL) {
		const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
		snprintf(buffer, size, "%s", chars);
		(*env)->ReleaseStringUTFChars(env, value, chars);
	}
}

static int equalsJava(JNIEnv *env, jstring s, const char *expected)
{
	if (s == NULL)
		return 0;
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	int equal = strcmp(chars, expected) == 0;
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return equal;
}

static void providerState(JNIEnv *env, struct provider *p, int state, const char *detail)
{
	(*env)->CallVoidMethod(env, p->proxy, p->onStateChanged, state, (*env)->NewStringUTF(env, detail));
}

static void connectionState(JNIEnv *env, struct connection *c, int state, const char *detail)
{
	(*env)->CallVoidMethod(env, c->proxy, c->onStateChanged, state, (*env)->NewStringUTF(env, detail));
}

JNIEXPORT jlong JNICALL Java_com_fenreto_rdplib_p2pprovider_P2pProvider_create(JNIEnv *env, jobject self)
{
	struct provider *p = calloc(1, sizeof(struct provider));
	p->proxy = createProxy(env, self, "()Lcom/fenreto/rdplib/p2pprovider/P2pProvider$WeakReferenceProxy;");
	jclass cls = (*env)->GetObjectClass(env, p->proxy);
	p->onStateChanged = (*env)->GetMethodID(env, cls, "onStateChanged", "(ILjava/lang/String;)V");
	p->onServerArrival = (*env)->GetMethodID(env, cls, "onServerArrival",
			"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;I)V");
	return (jlong)(intptr_t)p;
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_p2pprovider_P2pProvider_destroy(JNIEnv *env, jobject self, jlong handle)
{
	struct provider *p = (struct provider *)(intptr_t)handle;
	(*env)->DeleteGlobalRef(env, p->proxy);
	free(p);
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_p2pprovider_P2pProvider_connect(JNIEnv *env, jobject self, jlong handle,
		jstring host, jint port, jstring user, jstring password, jstring resource, jboolean useStartTls)
{
	struct provider *p = (struct provider *)(intptr_t)handle;
	char expectedUser[256], expectedPassword[256], peers[4096];
	getProperty(env, "p2p.user", expectedUser, sizeof(expectedUser));
	getProperty(env, "p2p.password", expectedPassword, sizeof(expectedPassword));
	getProperty(env, "p2p.peers", peers, sizeof(peers));

	if (expectedUser[0] == 0 || !equalsJava(env, user, expectedUser) || !equalsJava(env, password, expectedPassword)) {
		p->signedIn = 0;
		providerState(env, p, 3, "Sign-in failed: wrong user name or password");
		return;
	}
	p->peerCount = 0;
	for (char *save = NULL, *item = strtok_r(peers, ";", &save); item != NULL && p->peerCount < MAX_PEERS;
			item = strtok_r(NULL, ";", &save)) {
		struct peer *peer = &p->peers[p->peerCount];
		if (sscanf(item, " %127[^|]|%255[^|]|%63[^|]|%d", peer->id, peer->hostname, peer->ip, &peer->port) == 4)
			p->peerCount++;
	}
	p->signedIn = 1;
	/* P2pProvider clears its server map on every state change, so the peers come after it. */
	providerState(env, p, 2, "Signed in");
	for (int i = 0; i < p->peerCount && !(*env)->ExceptionCheck(env); i++) {
		struct peer *peer = &p->peers[i];
		(*env)->CallVoidMethod(env, p->proxy, p->onServerArrival, (*env)->NewStringUTF(env, peer->id),
				(*env)->NewStringUTF(env, peer->hostname), (*env)->NewStringUTF(env, peer->ip), peer->port);
	}
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_p2pprovider_P2pProvider_disconnect(JNIEnv *env, jobject self, jlong handle)
{
	struct provider *p = (struct provider *)(intptr_t)handle;
	p->signedIn = 0;
	p->peerCount = 0;
	providerState(env, p, 0, "Disconnected");
}

/*
 * The connection's reader thread: answers each streamRead request with one recv, until the stream
 * ends (after disconnect too, whose shutdown ends a pending recv) or the connection is destroyed.
 */
static void *readLoop(void *arg)
{
	struct connection *c = arg;
	JNIEnv *env;
	(*c->vm)->AttachCurrentThreadAsDaemon(c->vm, (void **)&env, NULL);
	for (ssize_t n = 1; n > 0;) {
		pthread_mutex_lock(&c->lock);
		while (c->toRead == 0 && !c->destroyed)
			pthread_cond_wait(&c->requested, &c->lock);
		int maxToRead = c->toRead, destroyed = c->destroyed;
		c->toRead = 0;
		pthread_mutex_unlock(&c->lock);
		if (destroyed)
			break;
		char *buffer = malloc(maxToRead);
		do
			n = recv(c->fd, buffer, maxToRead, 0);
		while (n < 0 && errno == EINTR);
		if (n > 0) {
			jbyteArray data = (*env)->NewByteArray(env, n);
			(*env)->SetByteArrayRegion(env, data, 0, n, (jbyte *)buffer);
			(*env)->CallVoidMethod(env, c->proxy, c->onStreamReadResult, data, (jint)n, 0);
			(*env)->DeleteLocalRef(env, data);
		} else {
			connectionState(env, c, 2, n == 0 ? "The connection was closed" : strerror(errno));
		}
		free(buffer);
		if ((*env)->ExceptionCheck(env)) {
			(*env)->ExceptionDescribe(env);
			(*env)->ExceptionClear(env);
		}
	}
	(*c->vm)->DetachCurrentThread(c->vm);
	return NULL;
}

JNIEXPORT jlong JNICALL Java_com_fenreto_rdplib_p2pprovider_Connection_create(JNIEnv *env, jobject self, jlong providerHandle)
{
	struct provider *p = (struct provider *)(intptr_t)providerHandle;
	if (!p->signedIn)
		return 0;
	struct connection *c = calloc(1, sizeof(struct connection));
	c->provider = p;
	c->fd = -1;
	(*env)->GetJavaVM(env, &c->vm);
	pthread_mutex_init(&c->lock, NULL);
	pthread_cond_init(&c->requested, NULL);
	c->proxy = createProxy(env, self, "()Lcom/fenreto/rdplib/p2pprovider/Connection$WeakReferenceProxy;");
	jclass cls = (*env)->GetObjectClass(env, c->proxy);
	c->onStateChanged = (*env)->GetMethodID(env, cls, "onStateChanged", "(ILjava/lang/String;)V");
	c->onStreamReadResult = (*env)->GetMethodID(env, cls, "onStreamReadResult", "([BII)V");
	c->onStreamWriteResult = (*env)->GetMethodID(env, cls, "onStreamWriteResult", "(I)V");
	return (jlong)(intptr_t)c;
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_p2pprovider_Connection_destroy(JNIEnv *env, jobject self, jlong handle)
{
	struct connection *c = (struct connection *)(intptr_t)handle;
	/* A Connection whose create failed (0) is still finalized. */
	if (c == NULL)
		return;
	if (c->readerStarted) {
		pthread_mutex_lock(&c->lock);
		c->destroyed = 1;
		pthread_cond_signal(&c->requested);
		pthread_mutex_unlock(&c->lock);
		shutdown(c->fd, SHUT_RDWR);
		pthread_join(c->reader, NULL);
	}
	if (c->fd >= 0)
		close(c->fd);
	(*env)->DeleteGlobalRef(env, c->proxy);
	free(c);
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_p2pprovider_Connection_connect(JNIEnv *env, jobject self, jlong handle,
		jstring id, jint peerPort)
{
	struct connection *c = (struct connection *)(intptr_t)handle;
	struct provider *p = c->provider;
	int found = 0;
	for (int i = 0; i < p->peerCount && !found; i++)
		if (equalsJava(env, id, p->peers[i].id)) {
			c->peer = p->peers[i];
			found = 1;
		}
	if (!found) {
		connectionState(env, c, 2, "The computer is not online");
		return;
	}
	struct sockaddr_in address = { .sin_family = AF_INET, .sin_port = htons(c->peer.port) };
	if (inet_pton(AF_INET, c->peer.ip, &address.sin_addr) != 1) {
		connectionState(env, c, 2, "Bad peer address");
		return;
	}
	c->fd = socket(AF_INET, SOCK_STREAM, 0);
	if (c->fd < 0 || connect(c->fd, (struct sockaddr *)&address, sizeof(address)) != 0) {
		connectionState(env, c, 2, strerror(errno));
		return;
	}
	c->readerStarted = pthread_create(&c->reader, NULL, readLoop, c) == 0;
	connectionState(env, c, 1, "Connected");
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_p2pprovider_Connection_disconnect(JNIEnv *env, jobject self, jlong handle)
{
	struct connection *c = (struct connection *)(intptr_t)handle;
	/* Ends the reader thread's pending recv; the socket is closed by destroy. */
	if (c->fd >= 0)
		shutdown(c->fd, SHUT_RDWR);
	connectionState(env, c, 2, "Disconnected");
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_p2pprovider_Connection_streamRead(JNIEnv *env, jobject self, jlong handle,
		jint maxToRead)
{
	struct connection *c = (struct connection *)(intptr_t)handle;
	pthread_mutex_lock(&c->lock);
	c->toRead = maxToRead;
	pthread_cond_signal(&c->requested);
	pthread_mutex_unlock(&c->lock);
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_p2pprovider_Connection_streamWrite(JNIEnv *env, jobject self, jlong handle,
		jbyteArray src, jint offset, jint length)
{
	struct connection *c = (struct connection *)(intptr_t)handle;
	char *buffer = malloc(length);
	(*env)->GetByteArrayRegion(env, src, offset, length, (jbyte *)buffer);
	int error = c->fd >= 0 ? 0 : ENOTCONN;
	for (jint sent = 0; sent < length && error == 0;) {
		ssize_t n = send(c->fd, buffer + sent, length - sent, MSG_NOSIGNAL);
		if (n > 0)
			sent += n;
		else if (errno != EINTR)
			error = errno;
	}
	free(buffer);
	(*env)->CallVoidMethod(env, c->proxy, c->onStreamWriteResult, error);
}

JNIEXPORT jstring JNICALL Java_com_fenreto_rdplib_p2pprovider_Connection_getHostname(JNIEnv *env, jobject self, jlong handle)
{
	struct connection *c = (struct connection *)(intptr_t)handle;
	return (*env)->NewStringUTF(env, c->peer.hostname);
}

JNIEXPORT jint JNICALL Java_com_fenreto_rdplib_p2pprovider_Connection_getPortNumber(JNIEnv *env, jobject self, jlong handle)
{
	struct connection *c = (struct connection *)(intptr_t)handle;
	return c->peer.port;
}
