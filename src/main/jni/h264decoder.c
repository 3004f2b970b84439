/*
 * JNI library h264decoder (talbevan.com.nativelibs.H264Decoder).
 *
 * Takes H.264 Annex B bytes in any slicing (whole access units or single NAL units with their
 * start codes), splits them into pictures with FFmpeg's H.264 parser and decodes them. The newest
 * decoded picture waits until decodeFrameToDirectBuffer writes it in the colour format chosen at
 * nativeInit: 0 planar YUV 4:2:0, 1 RGB565 little endian, 2 ARGB_8888 as Android holds it in
 * memory (bytes R, G, B, A).
 *
 * Damaged or undecodable data (for example slices before the first SPS/PPS) is skipped, not
 * reported: only a bad buffer or a lack of memory makes a call fail.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#include <libavcodec/avcodec.h>
#include <libavutil/imgutils.h>
#include <libswscale/swscale.h>

#include "jni_common.h"

typedef struct Decoder {
    AVCodecContext *dec;
    AVCodecParserContext *parser;
    AVPacket *pkt;
    AVFrame *frame;
    AVFrame *ready;
    int has_frame;
    enum AVPixelFormat out_fmt;
    struct SwsContext *sws;
    int width;
    int height;
} Decoder;

static void free_decoder(Decoder *d)
{
    av_parser_close(d->parser);
    avcodec_free_context(&d->dec);
    av_packet_free(&d->pkt);
    av_frame_free(&d->frame);
    av_frame_free(&d->ready);
    sws_freeContext(d->sws);
    free(d);
}

JNIEXPORT void JNICALL
Java_talbevan_com_nativelibs_H264Decoder_nativeInit(JNIEnv *env, jobject thiz, jint color_format)
{
    const AVCodec *codec = avcodec_find_decoder(AV_CODEC_ID_H264);
    Decoder *d = calloc(1, sizeof(Decoder));

    if (d == NULL || codec == NULL) {
        free(d);
        return;
    }
    d->out_fmt = color_format == 0 ? AV_PIX_FMT_YUV420P
               : color_format == 1 ? AV_PIX_FMT_RGB565LE : AV_PIX_FMT_RGBA;
    d->dec = avcodec_alloc_context3(codec);
    d->parser = av_parser_init(AV_CODEC_ID_H264);
    d->pkt = av_packet_alloc();
    d->frame = av_frame_alloc();
    d->ready = av_frame_alloc();
    if (d->dec == NULL || d->parser == NULL || d->pkt == NULL || d->frame == NULL
            || d->ready == NULL || avcodec_open2(d->dec, codec, NULL) < 0) {
        free_decoder(d);
        return;
    }
    set_cdata(env, thiz, d);
}

JNIEXPORT void JNICALL
Java_talbevan_com_nativelibs_H264Decoder_nativeDestroy(JNIEnv *env, jobject thiz)
{
    Decoder *d = get_cdata(env, thiz);

    if (d == NULL)
        return;
    set_cdata(env, thiz, NULL);
    free_decoder(d);
}

/* Decodes one picture's packet; the newest decoded picture replaces an unfetched older one. */
static int decode_packet(Decoder *d)
{
    int ret = avcodec_send_packet(d->dec, d->pkt);
    if (ret == AVERROR(ENOMEM))
        return -1;
    for (;;) {
        ret = avcodec_receive_frame(d->dec, d->frame);
        if (ret == AVERROR(ENOMEM))
            return -1;
        if (ret < 0)
            return 0;
        av_frame_unref(d->ready);
        av_frame_move_ref(d->ready, d->frame);
        d->width = d->ready->width;
        d->height = d->ready->height;
        d->has_frame = 1;
    }
}

JNIEXPORT jint JNICALL
Java_talbevan_com_nativelibs_H264Decoder_consumeNalUnitsFromDirectBuffer(JNIEnv *env,
        jobject thiz, jobject buffer, jint size, jlong label)
{
    Decoder *d = get_cdata(env, thiz);
    const uint8_t *data = buffer == NULL ? NULL : (*env)->GetDirectBufferAddress(env, buffer);

    if (d == NULL || data == NULL || size < 0
            || size > (*env)->GetDirectBufferCapacity(env, buffer))
        return -1;
    while (size > 0) {
        uint8_t *out = NULL;
        int out_size = 0;
        int used = av_parser_parse2(d->parser, d->dec, &out, &out_size, data, size,
                                    label, label, 0);
        if (used < 0)
            return -1;
        data += used;
        size -= used;
        if (out_size > 0) {
            if (av_new_packet(d->pkt, out_size) < 0)
                return -1;
            memcpy(d->pkt->data, out, out_size);
            d->pkt->pts = d->parser->pts;
            d->pkt->dts = d->parser->dts;
            if (d->parser->key_frame == 1)
                d->pkt->flags |= AV_PKT_FLAG_KEY;
            if (decode_packet(d) < 0) {
                av_packet_unref(d->pkt);
                return -1;
            }
            av_packet_unref(d->pkt);
        }
    }
    return 0;
}

JNIEXPORT jboolean JNICALL
Java_talbevan_com_nativelibs_H264Decoder_isFrameReady(JNIEnv *env, jobject thiz)
{
    Decoder *d = get_cdata(env, thiz);
    return d != NULL && d->has_frame ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL
Java_talbevan_com_nativelibs_H264Decoder_getWidth(JNIEnv *env, jobject thiz)
{
    Decoder *d = get_cdata(env, thiz);
    return d == NULL ? 0 : d->width;
}

JNIEXPORT jint JNICALL
Java_talbevan_com_nativelibs_H264Decoder_getHeight(JNIEnv *env, jobject thiz)
{
    Decoder *d = get_cdata(env, thiz);
    return d == NULL ? 0 : d->height;
}

JNIEXPORT jint JNICALL
Java_talbevan_com_nativelibs_H264Decoder_getOutputByteSize(JNIEnv *env, jobject thiz)
{
    Decoder *d = get_cdata(env, thiz);
    if (d == NULL || d->width <= 0 || d->height <= 0)
        return 0;
    return av_image_get_buffer_size(d->out_fmt, d->width, d->height, 1);
}

/* Writes the ready picture and returns the label of the data that completed it. */
JNIEXPORT jlong JNICALL
Java_talbevan_com_nativelibs_H264Decoder_decodeFrameToDirectBuffer(JNIEnv *env, jobject thiz,
                                                                   jobject buffer)
{
    Decoder *d = get_cdata(env, thiz);
    uint8_t *out = buffer == NULL ? NULL : (*env)->GetDirectBufferAddress(env, buffer);
    uint8_t *dst[4];
    int dst_linesize[4];
    AVFrame *f;
    int size;

    if (d == NULL || out == NULL || !d->has_frame)
        return -1;
    f = d->ready;
    size = av_image_get_buffer_size(d->out_fmt, f->width, f->height, 1);
    if (size < 0 || (*env)->GetDirectBufferCapacity(env, buffer) < size)
        return -1;
    d->sws = sws_getCachedContext(d->sws, f->width, f->height, f->format, f->width, f->height,
                                  d->out_fmt, SWS_BILINEAR, NULL, NULL, NULL);
    if (d->sws == NULL
            || av_image_fill_arrays(dst, dst_linesize, out, d->out_fmt, f->width, f->height, 1) < 0)
        return -1;
    sws_scale(d->sws, (const uint8_t * const *)f->data, f->linesize, 0, f->height,
              dst, dst_linesize);
    d->has_frame = 0;
    return f->pts == AV_NOPTS_VALUE ? 0 : f->pts;
}
