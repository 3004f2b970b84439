/*
 * JNI library videoffmpeg (talbevan.com.nativelibs.FFmpegVideo).
 *
 * Opens an RTSP or HTTP stream with FFmpeg, decodes its video into the direct buffer given to
 * naSetup as RGB565 (the bytes of an Android RGB_565 bitmap) and calls set_bit_map() for each
 * frame. While audio is on, the stream's audio is resampled to 8000 Hz mono 16-bit PCM and handed
 * to didReceivedPcmData(byte[], int).
 *
 * Mode 3 (full view) runs the frame loop on the Java thread that calls naGetVideoFrameLoop; in the
 * other modes nobody calls it, so naPlay runs the same loop on a native thread of its own.
 *
 * Each naInit opens a new stream. The stream is shared by the calls that use it and freed by the
 * last one to let go, so naStop (from any thread, also from inside stop_from_native) only flags it.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libavutil/time.h>
#include <libswscale/swscale.h>

#include "jni_common.h"
#include "pcm_out.h"

/* A read that brings nothing for this long counts as the end of the stream. */
#define STALL_TIMEOUT_US (15 * 1000000LL)

typedef struct Stream {
    int refs;
    volatile int abort;
    int64_t last_io;
    int looping;
    AVFormatContext *fmt;
    AVCodecContext *vdec;
    AVCodecContext *adec;
    int vidx;
    int aidx;
    int fps;
    struct SwsContext *sws;
    PcmOut pcm;
    jobject buffer;
    uint8_t *out;
    int out_w;
    int out_h;
    int frames;
    int64_t first_frame;
} Stream;

typedef struct Video {
    pthread_mutex_t lock;
    int mode;
    volatile int audio;
    Stream *cur;
} Video;

typedef struct LoopArgs {
    JavaVM *vm;
    jobject obj;
    Video *v;
    Stream *s;
} LoopArgs;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    avformat_network_init();
    return JNI_VERSION_1_6;
}

static Video *new_video(JNIEnv *env, jobject thiz, int mode)
{
    Video *v = calloc(1, sizeof(Video));
    pthread_mutex_init(&v->lock, NULL);
    v->mode = mode;
    set_cdata(env, thiz, v);
    return v;
}

static int interrupt_cb(void *opaque)
{
    Stream *s = opaque;
    if (s->abort)
        return 1;
    return av_gettime_relative() - s->last_io > STALL_TIMEOUT_US;
}

/* Takes a reference to the current stream, or returns NULL. */
static Stream *take_current(Video *v)
{
    Stream *s;
    pthread_mutex_lock(&v->lock);
    s = v->cur;
    if (s != NULL)
        s->refs++;
    pthread_mutex_unlock(&v->lock);
    return s;
}

static void release_stream(JNIEnv *env, Video *v, Stream *s)
{
    int last;
    pthread_mutex_lock(&v->lock);
    last = --s->refs == 0;
    pthread_mutex_unlock(&v->lock);
    if (!last)
        return;
    sws_freeContext(s->sws);
    pcm_out_free(&s->pcm);
    avcodec_free_context(&s->vdec);
    avcodec_free_context(&s->adec);
    avformat_close_input(&s->fmt);
    if (s->buffer != NULL)
        (*env)->DeleteGlobalRef(env, s->buffer);
    free(s);
}

/* Drops the stream as the current one if it still is. */
static void detach_stream(JNIEnv *env, Video *v, Stream *s)
{
    int was_current = 0;
    pthread_mutex_lock(&v->lock);
    if (v->cur == s) {
        v->cur = NULL;
        was_current = 1;
    }
    s->abort = 1;
    pthread_mutex_unlock(&v->lock);
    if (was_current)
        release_stream(env, v, s);
}

static AVCodecContext *open_decoder(AVStream *st)
{
    const AVCodec *codec = avcodec_find_decoder(st->codecpar->codec_id);
    AVCodecContext *ctx;
    if (codec == NULL)
        return NULL;
    ctx = avcodec_alloc_context3(codec);
    if (ctx == NULL)
        return NULL;
    if (avcodec_parameters_to_context(ctx, st->codecpar) < 0) {
        avcodec_free_context(&ctx);
        return NULL;
    }
    ctx->pkt_timebase = st->time_base;
    if (codec->type == AVMEDIA_TYPE_VIDEO) {
        ctx->thread_count = 0;
        ctx->thread_type = FF_THREAD_SLICE;
    }
    if (avcodec_open2(ctx, codec, NULL) < 0) {
        avcodec_free_context(&ctx);
        return NULL;
    }
    return ctx;
}

static void show_video_frame(JNIEnv *env, jobject obj, jmethodID mid, Stream *s, AVFrame *frame)
{
    uint8_t *dst[4] = { NULL };
    int dst_linesize[4] = { 0 };

    if (s->out == NULL)
        return;
    s->sws = sws_getCachedContext(s->sws, frame->width, frame->height, frame->format,
                                  s->out_w, s->out_h, AV_PIX_FMT_RGB565LE, SWS_BILINEAR,
                                  NULL, NULL, NULL);
    if (s->sws == NULL)
        return;
    dst[0] = s->out;
    dst_linesize[0] = s->out_w * 2;
    sws_scale(s->sws, (const uint8_t * const *)frame->data, frame->linesize, 0, frame->height,
              dst, dst_linesize);
    if (s->frames++ == 0)
        s->first_frame = av_gettime_relative();
    call_void(env, obj, mid);
}

static void decode_video(JNIEnv *env, jobject obj, jmethodID mid, Stream *s, AVPacket *pkt,
                         AVFrame *frame)
{
    if (avcodec_send_packet(s->vdec, pkt) < 0)
        return;
    while (!s->abort && avcodec_receive_frame(s->vdec, frame) == 0) {
        show_video_frame(env, obj, mid, s, frame);
        av_frame_unref(frame);
    }
}

static void decode_audio(JNIEnv *env, jobject obj, jmethodID mid, Stream *s, AVPacket *pkt,
                         AVFrame *frame)
{
    if (avcodec_send_packet(s->adec, pkt) < 0)
        return;
    while (!s->abort && avcodec_receive_frame(s->adec, frame) == 0) {
        int n = pcm_out_convert(&s->pcm, frame);
        pcm_out_send(env, obj, mid, &s->pcm, n);
        av_frame_unref(frame);
    }
}

/* Reads and decodes until naStop or the end of the stream; calls stop_from_native() on the end. */
static void run_loop(JNIEnv *env, jobject obj, Video *v, Stream *s)
{
    jmethodID frame_mid = find_method(env, obj, "set_bit_map", "()V");
    jmethodID pcm_mid = find_method(env, obj, "didReceivedPcmData", "([BI)V");
    jmethodID stop_mid = find_method(env, obj, "stop_from_native", "()V");
    AVPacket *pkt = av_packet_alloc();
    AVFrame *frame = av_frame_alloc();
    int ended = 0;

    s->last_io = av_gettime_relative();
    while (!s->abort && pkt != NULL && frame != NULL) {
        int ret = av_read_frame(s->fmt, pkt);
        if (ret == AVERROR(EAGAIN)) {
            av_usleep(10000);
            continue;
        }
        if (ret < 0) {
            if (!s->abort) {
                ended = 1;
                decode_video(env, obj, frame_mid, s, NULL, frame);
            }
            break;
        }
        s->last_io = av_gettime_relative();
        if (pkt->stream_index == s->vidx)
            decode_video(env, obj, frame_mid, s, pkt, frame);
        else if (pkt->stream_index == s->aidx && s->adec != NULL && v->audio)
            decode_audio(env, obj, pcm_mid, s, pkt, frame);
        av_packet_unref(pkt);
    }
    av_packet_free(&pkt);
    av_frame_free(&frame);
    if (ended && !s->abort)
        call_void(env, obj, stop_mid);
}

static void *loop_thread(void *arg)
{
    LoopArgs *a = arg;
    JNIEnv *env = NULL;

    if ((*a->vm)->AttachCurrentThread(a->vm, (void **)&env, NULL) == JNI_OK) {
        run_loop(env, a->obj, a->v, a->s);
        release_stream(env, a->v, a->s);
        (*env)->DeleteGlobalRef(env, a->obj);
        (*a->vm)->DetachCurrentThread(a->vm);
    }
    free(a);
    return NULL;
}

JNIEXPORT void JNICALL
Java_talbevan_com_nativelibs_FFmpegVideo_CreatContext(JNIEnv *env, jobject thiz, jint mode)
{
    Video *v = get_cdata(env, thiz);
    if (v == NULL)
        new_video(env, thiz, mode);
    else
        v->mode = mode;
}

JNIEXPORT jint JNICALL
Java_talbevan_com_nativelibs_FFmpegVideo_naInit(JNIEnv *env, jobject thiz, jstring url, jint tcp)
{
    Video *v = get_cdata(env, thiz);
    Stream *s, *old;
    AVDictionary *opts = NULL;
    const char *curl;
    int ret;

    if (url == NULL)
        return -1;
    if (v == NULL)
        v = new_video(env, thiz, 0);
    s = calloc(1, sizeof(Stream));
    if (s == NULL)
        return -1;
    s->refs = 2;
    s->vidx = -1;
    s->aidx = -1;
    s->last_io = av_gettime_relative();

    pthread_mutex_lock(&v->lock);
    old = v->cur;
    v->cur = s;
    pthread_mutex_unlock(&v->lock);
    if (old != NULL) {
        old->abort = 1;
        release_stream(env, v, old);
    }

    s->fmt = avformat_alloc_context();
    if (s->fmt == NULL)
        goto fail;
    s->fmt->interrupt_callback.callback = interrupt_cb;
    s->fmt->interrupt_callback.opaque = s;
    if (tcp)
        av_dict_set(&opts, "rtsp_transport", "tcp", 0);
    curl = (*env)->GetStringUTFChars(env, url, NULL);
    ret = avformat_open_input(&s->fmt, curl, NULL, &opts);
    (*env)->ReleaseStringUTFChars(env, url, curl);
    av_dict_free(&opts);
    if (ret < 0 || avformat_find_stream_info(s->fmt, NULL) < 0 || s->abort)
        goto fail;

    s->vidx = av_find_best_stream(s->fmt, AVMEDIA_TYPE_VIDEO, -1, -1, NULL, 0);
    if (s->vidx < 0)
        goto fail;
    s->vdec = open_decoder(s->fmt->streams[s->vidx]);
    if (s->vdec == NULL)
        goto fail;
    {
        AVRational r = av_guess_frame_rate(s->fmt, s->fmt->streams[s->vidx], NULL);
        if (r.num > 0 && r.den > 0 && av_q2d(r) <= 120)
            s->fps = (int)(av_q2d(r) + 0.5);
    }
    s->aidx = av_find_best_stream(s->fmt, AVMEDIA_TYPE_AUDIO, -1, s->vidx, NULL, 0);
    if (s->aidx >= 0)
        s->adec = open_decoder(s->fmt->streams[s->aidx]);
    if (s->adec != NULL)
        call_void(env, thiz, find_method(env, thiz, "Enable_Audio", "()V"));
    release_stream(env, v, s);
    return 0;

fail:
    detach_stream(env, v, s);
    release_stream(env, v, s);
    return -1;
}

JNIEXPORT jintArray JNICALL
Java_talbevan_com_nativelibs_FFmpegVideo_naGetVideoRes(JNIEnv *env, jobject thiz)
{
    Video *v = get_cdata(env, thiz);
    Stream *s = v == NULL ? NULL : take_current(v);
    jint res[2] = { 0, 0 };
    jintArray arr;

    if (s != NULL) {
        res[0] = s->vdec->width;
        res[1] = s->vdec->height;
        release_stream(env, v, s);
    }
    arr = (*env)->NewIntArray(env, 2);
    if (arr != NULL)
        (*env)->SetIntArrayRegion(env, arr, 0, 2, res);
    return arr;
}

JNIEXPORT jint JNICALL
Java_talbevan_com_nativelibs_FFmpegVideo_naSetup(JNIEnv *env, jobject thiz, jobject buffer,
                                                 jint width, jint height)
{
    Video *v = get_cdata(env, thiz);
    Stream *s = v == NULL ? NULL : take_current(v);
    uint8_t *addr;

    if (s == NULL)
        return -1;
    addr = buffer == NULL ? NULL : (*env)->GetDirectBufferAddress(env, buffer);
    if (addr == NULL || width <= 0 || height <= 0
            || (*env)->GetDirectBufferCapacity(env, buffer) < (jlong)width * height * 2) {
        release_stream(env, v, s);
        return -1;
    }
    if (s->buffer != NULL)
        (*env)->DeleteGlobalRef(env, s->buffer);
    s->buffer = (*env)->NewGlobalRef(env, buffer);
    s->out = addr;
    s->out_w = width;
    s->out_h = height;
    release_stream(env, v, s);
    return 0;
}

/* Claims the current stream for a frame loop; NULL when there is none or one already runs. */
static Stream *claim_for_loop(Video *v)
{
    Stream *s;
    pthread_mutex_lock(&v->lock);
    s = v->cur;
    if (s != NULL && !s->looping) {
        s->looping = 1;
        s->refs++;
    } else {
        s = NULL;
    }
    pthread_mutex_unlock(&v->lock);
    return s;
}

JNIEXPORT void JNICALL
Java_talbevan_com_nativelibs_FFmpegVideo_naPlay(JNIEnv *env, jobject thiz)
{
    Video *v = get_cdata(env, thiz);
    LoopArgs *a;
    pthread_t tid;
    pthread_attr_t attr;
    Stream *s;

    if (v == NULL || v->mode == 3)
        return;
    s = claim_for_loop(v);
    if (s == NULL)
        return;
    a = calloc(1, sizeof(LoopArgs));
    if (a == NULL) {
        release_stream(env, v, s);
        return;
    }
    (*env)->GetJavaVM(env, &a->vm);
    a->obj = (*env)->NewGlobalRef(env, thiz);
    a->v = v;
    a->s = s;
    pthread_attr_init(&attr);
    pthread_attr_setdetachstate(&attr, PTHREAD_CREATE_DETACHED);
    if (pthread_create(&tid, &attr, loop_thread, a) != 0) {
        (*env)->DeleteGlobalRef(env, a->obj);
        free(a);
        release_stream(env, v, s);
    }
    pthread_attr_destroy(&attr);
}

JNIEXPORT void JNICALL
Java_talbevan_com_nativelibs_FFmpegVideo_naGetVideoFrameLoop(JNIEnv *env, jobject thiz)
{
    Video *v = get_cdata(env, thiz);
    Stream *s = v == NULL ? NULL : claim_for_loop(v);

    if (s == NULL)
        return;
    run_loop(env, thiz, v, s);
    release_stream(env, v, s);
}

JNIEXPORT jint JNICALL
Java_talbevan_com_nativelibs_FFmpegVideo_naGetFrameRate(JNIEnv *env, jobject thiz)
{
    Video *v = get_cdata(env, thiz);
    Stream *s = v == NULL ? NULL : take_current(v);
    int fps = 0;

    if (s == NULL)
        return 0;
    fps = s->fps;
    /* Without a rate in the stream, the rate measured so far. */
    if (fps <= 0 && s->frames > 1) {
        int64_t elapsed = av_gettime_relative() - s->first_frame;
        if (elapsed > 0)
            fps = (int)((s->frames - 1) * 1000000LL / elapsed);
    }
    release_stream(env, v, s);
    return fps;
}

JNIEXPORT void JNICALL
Java_talbevan_com_nativelibs_FFmpegVideo_naStop(JNIEnv *env, jobject thiz)
{
    Video *v = get_cdata(env, thiz);
    Stream *s;

    if (v == NULL)
        return;
    pthread_mutex_lock(&v->lock);
    s = v->cur;
    v->cur = NULL;
    if (s != NULL)
        s->abort = 1;
    pthread_mutex_unlock(&v->lock);
    if (s != NULL)
        release_stream(env, v, s);
}

JNIEXPORT void JNICALL
Java_talbevan_com_nativelibs_FFmpegVideo_StartAudio(JNIEnv *env, jobject thiz)
{
    Video *v = get_cdata(env, thiz);
    if (v != NULL)
        v->audio = 1;
}

JNIEXPORT void JNICALL
Java_talbevan_com_nativelibs_FFmpegVideo_StopAudio(JNIEnv *env, jobject thiz)
{
    Video *v = get_cdata(env, thiz);
    if (v != NULL)
        v->audio = 0;
}
