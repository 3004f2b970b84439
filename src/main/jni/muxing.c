/*
 * JNI library muxing (talbevan.com.nativelibs.Record).
 *
 * Records the frames the Java side copies into the direct buffer given to InitRecord into an MP4
 * file: H.264 through libx264 when FFmpeg has it, MPEG-4 Part 2 otherwise. The buffer holds the
 * bytes of an Android bitmap: 4 bytes a pixel for ARGB_8888 (R, G, B, A in memory), and for the
 * FFmpeg view (3) the RGB_565 bitmap's 2 bytes a pixel at the start of its 3-byte-a-pixel buffer.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libavutil/opt.h>
#include <libswscale/swscale.h>

#include "jni_common.h"

typedef struct Muxer {
    AVFormatContext *oc;
    AVCodecContext *enc;
    AVStream *st;
    struct SwsContext *sws;
    AVFrame *frame;
    AVPacket *pkt;
    jobject buffer;
    uint8_t *src;
    int src_linesize;
    int width;
    int height;
    int count;
} Muxer;

static void close_muxer(JNIEnv *env, Muxer *m)
{
    if (m->oc != NULL && m->oc->pb != NULL && !(m->oc->oformat->flags & AVFMT_NOFILE))
        avio_closep(&m->oc->pb);
    avformat_free_context(m->oc);
    m->oc = NULL;
    avcodec_free_context(&m->enc);
    sws_freeContext(m->sws);
    m->sws = NULL;
    av_frame_free(&m->frame);
    av_packet_free(&m->pkt);
    if (m->buffer != NULL)
        (*env)->DeleteGlobalRef(env, m->buffer);
    m->buffer = NULL;
    m->src = NULL;
}

/* Sends one frame (NULL flushes) and writes every packet the encoder gives back. */
static int encode(Muxer *m, AVFrame *frame)
{
    int ret = avcodec_send_frame(m->enc, frame);
    if (ret < 0)
        return ret;
    for (;;) {
        ret = avcodec_receive_packet(m->enc, m->pkt);
        if (ret == AVERROR(EAGAIN) || ret == AVERROR_EOF)
            return 0;
        if (ret < 0)
            return ret;
        av_packet_rescale_ts(m->pkt, m->enc->time_base, m->st->time_base);
        m->pkt->stream_index = m->st->index;
        ret = av_interleaved_write_frame(m->oc, m->pkt);
        if (ret < 0)
            return ret;
    }
}

JNIEXPORT void JNICALL
Java_talbevan_com_nativelibs_Record_NewMuxing(JNIEnv *env, jobject thiz)
{
    Muxer *m = calloc(1, sizeof(Muxer));
    set_cdata(env, thiz, m);
}

JNIEXPORT jint JNICALL
Java_talbevan_com_nativelibs_Record_InitRecord(JNIEnv *env, jobject thiz, jstring path,
                                               jobject buffer, jint width, jint height,
                                               jint fps, jint bpp)
{
    Muxer *m = get_cdata(env, thiz);
    const AVCodec *codec;
    enum AVPixelFormat src_fmt = bpp == 4 ? AV_PIX_FMT_RGBA : AV_PIX_FMT_RGB565LE;
    const char *cpath;
    int ret;

    if (m == NULL || path == NULL || buffer == NULL || width < 2 || height < 2)
        return -1;
    close_muxer(env, m);
    if (fps <= 0)
        fps = 1;
    m->src = (*env)->GetDirectBufferAddress(env, buffer);
    if (m->src == NULL || (*env)->GetDirectBufferCapacity(env, buffer)
            < (jlong)width * height * (bpp == 4 ? 4 : 2))
        return -1;
    m->buffer = (*env)->NewGlobalRef(env, buffer);
    m->src_linesize = width * (bpp == 4 ? 4 : 2);
    m->width = width;
    m->height = height;
    m->count = 0;

    cpath = (*env)->GetStringUTFChars(env, path, NULL);
    avformat_alloc_output_context2(&m->oc, NULL, NULL, cpath);
    if (m->oc == NULL)
        avformat_alloc_output_context2(&m->oc, NULL, "mp4", cpath);
    ret = m->oc == NULL ? -1 : 0;
    if (ret == 0 && !(m->oc->oformat->flags & AVFMT_NOFILE))
        ret = avio_open(&m->oc->pb, cpath, AVIO_FLAG_WRITE);
    (*env)->ReleaseStringUTFChars(env, path, cpath);
    if (ret < 0)
        goto fail;

    codec = avcodec_find_encoder_by_name("libx264");
    if (codec == NULL)
        codec = avcodec_find_encoder(AV_CODEC_ID_MPEG4);
    if (codec == NULL)
        goto fail;
    m->enc = avcodec_alloc_context3(codec);
    m->st = avformat_new_stream(m->oc, NULL);
    m->frame = av_frame_alloc();
    m->pkt = av_packet_alloc();
    if (m->enc == NULL || m->st == NULL || m->frame == NULL || m->pkt == NULL)
        goto fail;
    /* YUV 4:2:0 needs even dimensions. */
    m->enc->width = width & ~1;
    m->enc->height = height & ~1;
    m->enc->pix_fmt = AV_PIX_FMT_YUV420P;
    m->enc->time_base = (AVRational){ 1, fps };
    m->enc->framerate = (AVRational){ fps, 1 };
    m->enc->gop_size = fps * 2;
    if (codec->id == AV_CODEC_ID_H264) {
        av_opt_set(m->enc->priv_data, "preset", "ultrafast", 0);
    } else {
        m->enc->flags |= AV_CODEC_FLAG_QSCALE;
        m->enc->global_quality = FF_QP2LAMBDA * 4;
    }
    if (m->oc->oformat->flags & AVFMT_GLOBALHEADER)
        m->enc->flags |= AV_CODEC_FLAG_GLOBAL_HEADER;
    if (avcodec_open2(m->enc, codec, NULL) < 0)
        goto fail;
    if (avcodec_parameters_from_context(m->st->codecpar, m->enc) < 0)
        goto fail;
    m->st->time_base = m->enc->time_base;
    m->st->avg_frame_rate = m->enc->framerate;

    m->frame->format = m->enc->pix_fmt;
    m->frame->width = m->enc->width;
    m->frame->height = m->enc->height;
    if (av_frame_get_buffer(m->frame, 0) < 0)
        goto fail;
    m->sws = sws_getContext(width, height, src_fmt, m->enc->width, m->enc->height,
                            m->enc->pix_fmt, SWS_BILINEAR, NULL, NULL, NULL);
    if (m->sws == NULL)
        goto fail;
    if (avformat_write_header(m->oc, NULL) < 0)
        goto fail;
    return 0;

fail:
    close_muxer(env, m);
    return -1;
}

JNIEXPORT jint JNICALL
Java_talbevan_com_nativelibs_Record_WriteFrameToFile(JNIEnv *env, jobject thiz)
{
    Muxer *m = get_cdata(env, thiz);
    const uint8_t *src[4] = { NULL };
    int src_linesize[4] = { 0 };

    if (m == NULL || m->enc == NULL)
        return -1;
    if (av_frame_make_writable(m->frame) < 0)
        return -1;
    src[0] = m->src;
    src_linesize[0] = m->src_linesize;
    sws_scale(m->sws, src, src_linesize, 0, m->height, m->frame->data, m->frame->linesize);
    m->frame->pts = m->count;
    m->frame->quality = m->enc->global_quality;
    if (encode(m, m->frame) < 0)
        return -1;
    return ++m->count;
}

JNIEXPORT void JNICALL
Java_talbevan_com_nativelibs_Record_StopRecord(JNIEnv *env, jobject thiz)
{
    Muxer *m = get_cdata(env, thiz);
    jmethodID mid;

    if (m != NULL && m->enc != NULL) {
        encode(m, NULL);
        av_write_trailer(m->oc);
    }
    if (m != NULL) {
        close_muxer(env, m);
        free(m);
        set_cdata(env, thiz, NULL);
    }
    /* Unlike call_void, leaves an exception for the Java caller. */
    mid = find_method(env, thiz, "Send_Record_Able", "()V");
    if (mid != NULL)
        (*env)->CallVoidMethod(env, thiz, mid);
}
