/*
 * bitmap.c - part of the replacement for the missing native library rdpjni, written from the Java
 * callers (BitmapDecoder, RdpLayer): the natives of
 *   com.fenreto.rdplib.bitmap.NativeLegacyBitmapDecoder (interleaved RLE, 8/15/16/24 bpp) and
 *   com.fenreto.rdplib.bitmap.NativeRdp6BitmapDecoder (RDP 6.0 planar codec, 32 bpp).
 * The decoding is FreeRDP's (interleaved_decompress, planar_decompress).
 *
 * As the callers use them: decodeCompressed/decodeUncompressed(input, offset, width, height,
 * bitsPerPixel, out) and decode(compressed, input, offset, width, height, hasAlpha, out). The input
 * is bottom-up; out[width * height] is written top-down: 0x00RRGGBB for 15/16/24 bpp, the palette
 * index for 8 bpp (the caller applies the palette), 0xAARRGGBB for 32 bpp. They return the input
 * offset just past the bitmap. FreeRDP wants the exact source size, which the callers do not pass,
 * so the end of the compressed stream is found first by walking its orders / RLE segments.
 */
#include <stdlib.h>
#include <string.h>
#include <freerdp/codec/color.h>
#include <freerdp/codec/interleaved.h>
#include <freerdp/codec/planar.h>

#include "rdpjni.h"

/* Bit-replicating conversions, as RdpUtils.convertPixelAt does them. */
static jint pixel_to_rgb(const unsigned char *p, int bpp)
{
	unsigned int r, g, b, v;

	switch (bpp) {
	case 8:
		return p[0];
	case 15:
		v = p[0] | (p[1] << 8);
		r = (v >> 7) & 0xF8;
		g = (v >> 2) & 0xF8;
		b = (v << 3) & 0xF8;
		return (jint)(((r | r >> 5) << 16) | ((g | g >> 5) << 8) | (b | b >> 5));
	case 16:
		v = p[0] | (p[1] << 8);
		r = (v >> 8) & 0xF8;
		g = (v >> 3) & 0xFC;
		b = (v << 3) & 0xF8;
		return (jint)(((r | r >> 5) << 16) | ((g | g >> 6) << 8) | (b | b >> 5));
	case 24:
		return (jint)((p[2] << 16) | (p[1] << 8) | p[0]);
	default: /* 32: B, G, R, A */
		return (jint)(((unsigned int)p[3] << 24) | (p[2] << 16) | (p[1] << 8) | p[0]);
	}
}

static UINT32 source_format(int bpp)
{
	switch (bpp) {
	case 8:
		return PIXEL_FORMAT_RGB8;
	case 15:
		return PIXEL_FORMAT_RGB15;
	case 16:
		return PIXEL_FORMAT_RGB16;
	default:
		return PIXEL_FORMAT_BGR24;
	}
}

/* Length in bytes of an interleaved RLE stream holding count pixels ([MS-RDPBCGR] 2.2.9.1.1.3.1.2.4). */
static size_t interleaved_length(const unsigned char *src, size_t size, int width, int height, int bpp)
{
	const size_t px = (bpp + 7) / 8;
	const size_t count = (size_t)width * height;
	size_t pos = 0, done = 0;

	while (done < count && pos < size) {
		unsigned int header = src[pos++];
		unsigned int code, run;
		int fgbg = 0;

		if ((header & 0xC0) != 0xC0) { /* regular: 3-bit code, 5-bit length */
			code = header >> 5;
			fgbg = (code == 2);
			run = header & 0x1F;
			if (run == 0)
				run = (pos < size ? src[pos++] : 0) + (fgbg ? 1 : 32);
			else if (fgbg)
				run *= 8;
		} else if ((header & 0xF0) != 0xF0) { /* lite: 4-bit code, 4-bit length */
			code = header >> 4;
			fgbg = (code == 0xD);
			run = header & 0x0F;
			if (run == 0)
				run = (pos < size ? src[pos++] : 0) + (fgbg ? 1 : 16);
			else if (fgbg)
				run *= 8;
		} else { /* mega-mega and special orders */
			code = header;
			run = 0;
			if (code <= 0xF8 && code != 0xF5) {
				if (pos + 2 > size)
					return size;
				run = src[pos] | (src[pos + 1] << 8);
				pos += 2;
			}
		}

		switch (code) {
		case 0x0: case 0x1: case 0xF0: case 0xF1: /* background / foreground run */
			done += run;
			break;
		case 0xC: case 0xF6: /* set foreground, foreground run */
			pos += px;
			done += run;
			break;
		case 0xE: case 0xF8: /* dithered run: two colours, run pairs */
			pos += 2 * px;
			done += 2 * (size_t)run;
			break;
		case 0x3: case 0xF3: /* colour run */
			pos += px;
			done += run;
			break;
		case 0x2: case 0xF2: /* foreground/background image */
			pos += (run + 7) / 8;
			done += run;
			break;
		case 0xD: case 0xF7: /* set foreground, foreground/background image */
			pos += px + (run + 7) / 8;
			done += run;
			break;
		case 0x4: case 0xF4: /* colour image */
			pos += px * run;
			done += run;
			break;
		case 0xF9: case 0xFA: case 0xFB: case 0xFC: /* special foreground/background patterns */
			done += 8;
			break;
		case 0xFD: case 0xFE: /* white / black pixel */
			done += 1;
			break;
		default:
			break;
		}
	}
	return pos < size ? pos : size;
}

/* Length in bytes of an RDP 6.0 planar bitmap ([MS-RDPEGDI] 2.2.2.5.1). */
static size_t planar_length(const unsigned char *src, size_t size, int width, int height, int bpp)
{
	size_t pos = 0;
	if (size < 1)
		return size;
	const unsigned int header = src[pos++];
	const int subsampled = (header & 0x07) && (header & 0x08);
	const int rle = header & 0x10;
	const int noAlpha = header & 0x20;
	const int cw = subsampled ? (width + 1) / 2 : width;
	const int ch = subsampled ? (height + 1) / 2 : height;
	int widths[4] = { width, width, cw, cw };
	int heights[4] = { height, height, ch, ch };

	for (int plane = noAlpha ? 1 : 0; plane < 4; plane++) {
		if (!rle) {
			pos += (size_t)widths[plane] * heights[plane];
			continue;
		}
		for (int y = 0; y < heights[plane]; y++) {
			int x = 0;
			while (x < widths[plane] && pos < size) {
				const unsigned int control = src[pos++];
				unsigned int run = control & 0x0F, raw = control >> 4;
				if (run == 1) {
					run = raw + 16;
					raw = 0;
				} else if (run == 2) {
					run = raw + 32;
					raw = 0;
				}
				pos += raw;
				x += raw + run;
			}
		}
	}
	if (!rle)
		pos++; /* pad byte after raw planes */
	return pos < size ? pos : size;
}

/* Copies the bitmap out of the Java array; measure (if any) finds its length, else *length holds it. */
static unsigned char *copy_input(JNIEnv *env, jbyteArray input, jint offset, int width, int height, int bpp,
		size_t (*measure)(const unsigned char *, size_t, int, int, int), size_t *length)
{
	const jsize total = (*env)->GetArrayLength(env, input);
	if (offset < 0 || offset > total || width <= 0 || height <= 0
			|| (measure == NULL && *length > (size_t)(total - offset))) {
		rdpjni_throw(env, "Invalid bitmap bounds");
		return NULL;
	}
	unsigned char *all = (*env)->GetPrimitiveArrayCritical(env, input, NULL);
	if (all == NULL)
		return NULL;
	if (measure != NULL)
		*length = measure(all + offset, total - offset, width, height, bpp);
	unsigned char *copy = malloc(*length ? *length : 1);
	if (copy != NULL)
		memcpy(copy, all + offset, *length);
	(*env)->ReleasePrimitiveArrayCritical(env, input, all, JNI_ABORT);
	return copy;
}

/* Converts height rows of width pixels into out, turning bottom-up rows top-down if asked. */
static void store_pixels(JNIEnv *env, jintArray out, const unsigned char *data, int width, int height,
		int bpp, int bottomUp)
{
	const size_t px = (bpp + 7) / 8;
	const size_t count = (size_t)width * height;
	jint *pixels = malloc((count ? count : 1) * sizeof(jint));
	if (pixels == NULL)
		return;
	for (int y = 0; y < height; y++) {
		const unsigned char *row = data + (size_t)(bottomUp ? height - 1 - y : y) * width * px;
		for (int x = 0; x < width; x++)
			pixels[(size_t)y * width + x] = pixel_to_rgb(row + x * px, bpp);
	}
	(*env)->SetIntArrayRegion(env, out, 0, (jsize)count, pixels);
	free(pixels);
}

static int legacy_depth(JNIEnv *env, int bpp)
{
	if (bpp == 8 || bpp == 15 || bpp == 16 || bpp == 24)
		return 1;
	rdpjni_throw(env, "Unsupported bits per pixel value");
	return 0;
}

JNIEXPORT jint JNICALL Java_com_fenreto_rdplib_bitmap_NativeLegacyBitmapDecoder_decodeCompressed(JNIEnv *env,
		jobject self, jbyteArray input, jint offset, jint width, jint height, jint bpp, jintArray out)
{
	const size_t px = (bpp + 7) / 8;
	size_t length = 0;
	unsigned char *src = legacy_depth(env, bpp)
			? copy_input(env, input, offset, width, height, bpp, interleaved_length, &length) : NULL;
	if (src == NULL)
		return offset;
	unsigned char *decoded = malloc((size_t)width * height * px);
	BITMAP_INTERLEAVED_CONTEXT *context = bitmap_interleaved_context_new(FALSE);
	BOOL ok = decoded && context && interleaved_decompress(context, src, (UINT32)length, width, height, bpp,
			decoded, source_format(bpp), width * px, 0, 0, width, height, NULL);
	if (ok)
		store_pixels(env, out, decoded, width, height, bpp, 0); /* FreeRDP already flipped it */
	else
		rdpjni_throw(env, "Interleaved RLE bitmap decompression failed");
	bitmap_interleaved_context_free(context);
	free(decoded);
	free(src);
	return offset + (jint)length;
}

JNIEXPORT jint JNICALL Java_com_fenreto_rdplib_bitmap_NativeLegacyBitmapDecoder_decodeUncompressed(JNIEnv *env,
		jobject self, jbyteArray input, jint offset, jint width, jint height, jint bpp, jintArray out)
{
	size_t length = (size_t)width * height * ((bpp + 7) / 8);
	unsigned char *src = legacy_depth(env, bpp)
			? copy_input(env, input, offset, width, height, bpp, NULL, &length) : NULL;
	if (src == NULL)
		return offset;
	store_pixels(env, out, src, width, height, bpp, 1);
	free(src);
	return offset + (jint)length;
}

JNIEXPORT jint JNICALL Java_com_fenreto_rdplib_bitmap_NativeRdp6BitmapDecoder_decode(JNIEnv *env,
		jobject self, jboolean compressed, jbyteArray input, jint offset, jint width, jint height,
		jbooleanArray hasAlpha, jintArray out)
{
	/* Uncompressed: plain 32-bpp B, G, R, A pixels, bottom-up. */
	size_t length = (size_t)width * height * 4;
	unsigned char *src = copy_input(env, input, offset, width, height, 32, compressed ? planar_length : NULL,
			&length);
	if (src == NULL)
		return offset;
	BOOL ok = TRUE;

	if (!compressed) {
		store_pixels(env, out, src, width, height, 32, 1);
	} else {
		unsigned char *decoded = malloc((size_t)width * height * 4);
		BITMAP_PLANAR_CONTEXT *context = freerdp_bitmap_planar_context_new(0, width, height);
		/* The client echoes the server's drawing flags (dynamic colour fidelity); FreeRDP's own GDI
		 * then sets this switch, which swaps red and blue of bitmaps with an alpha plane
		 * ([MS-RDPEGDI] 3.1.9.1.2). */
		if (context != NULL)
			freerdp_planar_switch_bgr(context, TRUE);
		ok = decoded && context && planar_decompress(context, src, (UINT32)length, width, height, decoded,
				PIXEL_FORMAT_BGRA32, width * 4, 0, 0, width, height, TRUE);
		if (ok)
			store_pixels(env, out, decoded, width, height, 32, 0);
		freerdp_bitmap_planar_context_free(context);
		free(decoded);
	}
	free(src);
	if (!ok) {
		rdpjni_throw(env, "Planar bitmap decompression failed");
		return offset;
	}
	if (hasAlpha != NULL) {
		const jboolean yes = JNI_TRUE;
		(*env)->SetBooleanArrayRegion(env, hasAlpha, 0, 1, &yes);
	}
	return offset + (jint)length;
}
