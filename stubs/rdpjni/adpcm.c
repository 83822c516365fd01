/*
 * adpcm.c - part of the replacement for the missing native library rdpjni, written from the Java
 * callers (SoundDevices, PcmSinkPipeline): the natives of
 * com.fenreto.rdplib.sound.NativeAdpcmDecoder (MS-ADPCM, wave format 2). The decoder is
 * libavcodec's adpcm_ms (Debian's FreeRDP hands its DSP to libavcodec but leaves MS-ADPCM out,
 * so freerdp_dsp_decode cannot be used for it).
 *
 * As the callers use them: create(channels, blockAlign, extra, extraOff, extraLen), where extra is
 * the format's cbSize bytes (samples per block, coefficient count, coefficients);
 * decode(h, src, off, len, dst, dstOff, outLength) takes the next len bytes of the stream, which
 * may split blocks anywhere, and writes the interleaved 16-bit samples decoded so far to dst,
 * outLength[0] = how many; reset(h) starts again at a block boundary. The codec decodes whole
 * blocks, so bytes wait here until a block is complete, and samples that do not fit dst wait for
 * the next call.
 */
#include <stdlib.h>
#include <string.h>
#include <libavcodec/avcodec.h>
#include <libavutil/channel_layout.h>

#include "rdpjni.h"

struct adpcm_decoder {
	AVCodecContext *context;
	AVPacket *packet;
	AVFrame *frame;
	uint8_t *block;
	int blockAlign;
	int filled;
	int16_t *pending;
	size_t pendingCount;
	size_t pendingCapacity;
};

static void adpcm_free(struct adpcm_decoder *decoder)
{
	if (decoder == NULL)
		return;
	avcodec_free_context(&decoder->context);
	av_packet_free(&decoder->packet);
	av_frame_free(&decoder->frame);
	free(decoder->block);
	free(decoder->pending);
	free(decoder);
}

JNIEXPORT jlong JNICALL Java_com_fenreto_rdplib_sound_NativeAdpcmDecoder_create(JNIEnv *env, jobject self,
		jint channels, jint blockAlign, jbyteArray extra, jint extraOffset, jint extraLength)
{
	const AVCodec *codec = avcodec_find_decoder(AV_CODEC_ID_ADPCM_MS);
	struct adpcm_decoder *decoder = calloc(1, sizeof(*decoder));
	if (codec == NULL || decoder == NULL || channels <= 0 || blockAlign <= 0 || extraLength < 0) {
		free(decoder);
		rdpjni_throw(env, "Invalid ADPCM format");
		return 0;
	}
	decoder->blockAlign = blockAlign;
	decoder->block = calloc(1, blockAlign + AV_INPUT_BUFFER_PADDING_SIZE);
	decoder->context = avcodec_alloc_context3(codec);
	decoder->packet = av_packet_alloc();
	decoder->frame = av_frame_alloc();
	if (decoder->block == NULL || decoder->context == NULL || decoder->packet == NULL || decoder->frame == NULL) {
		adpcm_free(decoder);
		rdpjni_throw(env, "Out of memory");
		return 0;
	}
	AVCodecContext *context = decoder->context;
	av_channel_layout_default(&context->ch_layout, channels);
	context->sample_rate = 22050; /* not passed; decoding does not depend on it */
	context->block_align = blockAlign;
	context->extradata = av_mallocz(extraLength + AV_INPUT_BUFFER_PADDING_SIZE);
	if (context->extradata != NULL) {
		context->extradata_size = extraLength;
		(*env)->GetByteArrayRegion(env, extra, extraOffset, extraLength, (jbyte *)context->extradata);
	}
	if ((*env)->ExceptionCheck(env) || avcodec_open2(context, codec, NULL) < 0) {
		adpcm_free(decoder);
		if (!(*env)->ExceptionCheck(env))
			rdpjni_throw(env, "ADPCM decoder setup failed");
		return 0;
	}
	return (jlong)(intptr_t)decoder;
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_sound_NativeAdpcmDecoder_destroy(JNIEnv *env, jobject self,
		jlong handle)
{
	adpcm_free((struct adpcm_decoder *)(intptr_t)handle);
}

static int queue_samples(struct adpcm_decoder *decoder, const AVFrame *frame)
{
	const int channels = frame->ch_layout.nb_channels;
	const size_t count = (size_t)frame->nb_samples * channels;
	if (decoder->pendingCount + count > decoder->pendingCapacity) {
		size_t capacity = (decoder->pendingCount + count) * 2;
		int16_t *pending = realloc(decoder->pending, capacity * sizeof(int16_t));
		if (pending == NULL)
			return 0;
		decoder->pending = pending;
		decoder->pendingCapacity = capacity;
	}
	int16_t *to = decoder->pending + decoder->pendingCount;
	if (frame->format == AV_SAMPLE_FMT_S16P) {
		for (int i = 0; i < frame->nb_samples; i++)
			for (int c = 0; c < channels; c++)
				*to++ = ((const int16_t *)frame->extended_data[c])[i];
	} else {
		memcpy(to, frame->extended_data[0], count * sizeof(int16_t));
	}
	decoder->pendingCount += count;
	return 1;
}

/* Decodes the complete block and queues its samples. */
static int decode_block(struct adpcm_decoder *decoder)
{
	decoder->packet->data = decoder->block;
	decoder->packet->size = decoder->blockAlign;
	if (avcodec_send_packet(decoder->context, decoder->packet) < 0)
		return 0;
	while (avcodec_receive_frame(decoder->context, decoder->frame) == 0) {
		const int ok = queue_samples(decoder, decoder->frame);
		av_frame_unref(decoder->frame);
		if (!ok)
			return 0;
	}
	return 1;
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_sound_NativeAdpcmDecoder_decode(JNIEnv *env, jobject self,
		jlong handle, jbyteArray src, jint offset, jint length, jshortArray dst, jint dstOffset, jintArray outLength)
{
	struct adpcm_decoder *decoder = (struct adpcm_decoder *)(intptr_t)handle;
	const jsize total = (*env)->GetArrayLength(env, src);
	jint written = 0;
	if (offset < 0 || length < 0 || offset > total || length > total - offset) {
		rdpjni_throw(env, "Invalid ADPCM data bounds");
		return;
	}
	while (length > 0) {
		jint take = decoder->blockAlign - decoder->filled;
		if (take > length)
			take = length;
		(*env)->GetByteArrayRegion(env, src, offset, take, (jbyte *)decoder->block + decoder->filled);
		decoder->filled += take;
		offset += take;
		length -= take;
		if (decoder->filled == decoder->blockAlign) {
			decoder->filled = 0;
			if (!decode_block(decoder)) {
				rdpjni_throw(env, "ADPCM decoding failed");
				return;
			}
		}
	}
	const jsize room = (*env)->GetArrayLength(env, dst) - dstOffset;
	if (room > 0 && decoder->pendingCount > 0) {
		written = decoder->pendingCount < (size_t)room ? (jint)decoder->pendingCount : room;
		(*env)->SetShortArrayRegion(env, dst, dstOffset, written, decoder->pending);
		decoder->pendingCount -= written;
		memmove(decoder->pending, decoder->pending + written, decoder->pendingCount * sizeof(int16_t));
	}
	(*env)->SetIntArrayRegion(env, outLength, 0, 1, &written);
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_sound_NativeAdpcmDecoder_reset(JNIEnv *env, jobject self, jlong handle)
{
	struct adpcm_decoder *decoder = (struct adpcm_decoder *)(intptr_t)handle;
	decoder->filled = 0;
	decoder->pendingCount = 0;
	avcodec_flush_buffers(decoder->context);
}
