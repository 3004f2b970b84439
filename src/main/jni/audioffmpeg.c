/*
 * JNI library audioffmpeg (talbevan.com.nativelibs.FFmpegAudio).
 *
 * Decodes camera audio with FFmpeg and hands it to didReceivedPcmData(byte[], int) as 8000 Hz mono
 * 16-bit PCM, the format of every AudioTrack the callers open. Two sources:
 * - naInit(codec_id, bits, channels, rate) then decode(buffer, len) for chunks the Java side
 *   reads itself; codec_id is FFmpeg's AVCodecID number (e.g. 65542 G.711 mu-law, 65543 G.711
 *   A-law, 69643 G.726 with bits 2..5), bits the bits per coded sample;
 * - naInitRtsp(url) then playRtsp(), which reads the stream's audio until finish(); when the
 *   stream ends by itself, stopRtsp() tells the Java side.
 * finish() may come from another thread while decode or playRtsp runs; the state stays allocated
 * so a late call finds no decoder and returns.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libavutil/time.h>

#include "jni_common.h"
#include "pcm_out.h"

#define STALL_TIMEOUT_US (15 * 1000000LL)

typedef struct Audio {
    pthread_mutex_t lock;
    volatile int abort;
    int64_t last_io;
    int playing;
    AVFormatContext *fmt;
    int aidx;
    AVCodecContext *dec;
    AVCodecParserContext *parser;
    AVPacket *pkt;
    AVFrame *frame;
    PcmOut pcm;
} Audio;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    avformat_network_init();
    return JNI_VERSION_1_6;
}

/* The callers of naInit never call CreatContext, so the state is made on first use. */
static Audio *get_audio(JNIEnv *env, jobject thiz)
{
    Audio *a = get_cdata(env, thiz);
    if (a == NULL) {
        a = calloc(1, sizeof(Audio));
        if (a == NULL)
            return NULL;
        pthread_mutex_init(&a->lock, NULL);
        set_cdata(env, thiz, a);
    }
    return a;
}

static void close_audio(Audio *a)
{
    av_parser_close(a->parser);
    a->parser = NULL;
    avcodec_free_context(&a->dec);
    avformat_close_input(&a->fmt);
    av_packet_free(&a->pkt);
    av_frame_free(&a->frame);
    pcm_out_free(&a->pcm);
}

static int interrupt_cb(void *opaque)
{
    Audio *a = opaque;
    if (a->abort)
        return 1;
    return av_gettime_relative() - a->last_io > STALL_TIMEOUT_US;
}

/* Decodes one packet and passes the PCM of every frame to didReceivedPcmData. */
static void decode_packet(JNIEnv *env, jobject thiz, jmethodID mid, Audio *a, AVPacket *pkt)
{
    if (avcodec_send_packet(a->dec, pkt) < 0)
        return;
    while (avcodec_receive_frame(a->dec, a->frame) == 0) {
        int n = pcm_out_convert(&a->pcm, a->frame);
        av_frame_unref(a->frame);
        if (!a->abort)
            pcm_out_send(env, thiz, mid, &a->pcm, n);
    }
}

JNIEXPORT void JNICALL
Java_talbevan_com_nativelibs_FFmpegAudio_CreatContext(JNIEnv *env, jobject thiz)
{
    get_audio(env, thiz);
}

JNIEXPORT jint JNICALL
Java_talbevan_com_nativelibs_FFmpegAudio_naInit(JNIEnv *env, jobject thiz, jint codec_id,
                                                jint bits, jint channels, jint rate)
{
    Audio *a = get_audio(env, thiz);
    const AVCodec *codec;
    int ok = 0;

    if (a == NULL)
        return 0;
    pthread_mutex_lock(&a->lock);
    close_audio(a);
    a->abort = 0;
    codec = avcodec_find_decoder((enum AVCodecID)codec_id);
    if (codec != NULL && codec->type == AVMEDIA_TYPE_AUDIO)
        a->dec = avcodec_alloc_context3(codec);
    a->pkt = av_packet_alloc();
    a->frame = av_frame_alloc();
    if (a->dec != NULL && a->pkt != NULL && a->frame != NULL) {
        a->dec->sample_rate = rate > 0 ? rate : OUT_RATE;
        av_channel_layout_default(&a->dec->ch_layout, channels > 0 ? channels : 1);
        a->dec->bits_per_coded_sample = bits;
        if (avcodec_open2(a->dec, codec, NULL) == 0) {
            a->parser = av_parser_init(codec->id);
            ok = 1;
        }
    }
    if (!ok)
        close_audio(a);
    pthread_mutex_unlock(&a->lock);
    return ok;
}

JNIEXPORT void JNICALL
Java_talbevan_com_nativelibs_FFmpegAudio_decode(JNIEnv *env, jobject thiz, jobject buffer,
                                                jint size)
{
    Audio *a = get_audio(env, thiz);
    jmethodID mid = find_method(env, thiz, "didReceivedPcmData", "([BI)V");
    uint8_t *data = buffer == NULL ? NULL : (*env)->GetDirectBufferAddress(env, buffer);
    AVPacket *pkt;

    if (a == NULL || data == NULL || size <= 0)
        return;
    if (size > (*env)->GetDirectBufferCapacity(env, buffer))
        size = (int)(*env)->GetDirectBufferCapacity(env, buffer);
    pthread_mutex_lock(&a->lock);
    if (a->dec == NULL || a->fmt != NULL || a->abort) {
        pthread_mutex_unlock(&a->lock);
        return;
    }
    pkt = av_packet_alloc();
    if (pkt == NULL) {
        pthread_mutex_unlock(&a->lock);
        return;
    }
    if (a->parser != NULL) {
        while (size > 0) {
            uint8_t *out = NULL;
            int out_size = 0;
            int used = av_parser_parse2(a->parser, a->dec, &out, &out_size, data, size,
                                        AV_NOPTS_VALUE, AV_NOPTS_VALUE, 0);
            if (used < 0)
                break;
            data += used;
            size -= used;
            if (out_size > 0 && av_new_packet(pkt, out_size) == 0) {
                memcpy(pkt->data, out, out_size);
                decode_packet(env, thiz, mid, a, pkt);
                av_packet_unref(pkt);
            }
        }
    } else if (av_new_packet(pkt, size) == 0) {
        /* A copy, since decoders may read a little past the end of the data. */
        memcpy(pkt->data, data, size);
        decode_packet(env, thiz, mid, a, pkt);
        av_packet_unref(pkt);
    }
    av_packet_free(&pkt);
    pthread_mutex_unlock(&a->lock);
}

JNIEXPORT void JNICALL
Java_talbevan_com_nativelibs_FFmpegAudio_finish(JNIEnv *env, jobject thiz)
{
    Audio *a = get_audio(env, thiz);

    if (a == NULL)
        return;
    a->abort = 1;
    pthread_mutex_lock(&a->lock);
    /* A running playRtsp closes its stream itself when it sees abort. */
    if (!a->playing)
        close_audio(a);
    pthread_mutex_unlock(&a->lock);
}

JNIEXPORT void JNICALL
Java_talbevan_com_nativelibs_FFmpegAudio_finish_1rtsp(JNIEnv *env, jobject thiz)
{
    Java_talbevan_com_nativelibs_FFmpegAudio_finish(env, thiz);
}

JNIEXPORT jint JNICALL
Java_talbevan_com_nativelibs_FFmpegAudio_naInitRtsp(JNIEnv *env, jobject thiz, jstring url)
{
    Audio *a = get_audio(env, thiz);
    AVFormatContext *fmt;
    const AVCodec *codec = NULL;
    const char *curl;
    int ret;

    if (a == NULL || url == NULL)
        return -1;
    pthread_mutex_lock(&a->lock);
    if (a->playing) {
        pthread_mutex_unlock(&a->lock);
        return -1;
    }
    close_audio(a);
    a->abort = 0;
    pthread_mutex_unlock(&a->lock);

    /* Opened without the lock, so that finish can interrupt it. */
    fmt = avformat_alloc_context();
    if (fmt == NULL)
        return -1;
    a->last_io = av_gettime_relative();
    fmt->interrupt_callback.callback = interrupt_cb;
    fmt->interrupt_callback.opaque = a;
    curl = (*env)->GetStringUTFChars(env, url, NULL);
    ret = avformat_open_input(&fmt, curl, NULL, NULL);
    (*env)->ReleaseStringUTFChars(env, url, curl);
    if (ret < 0)
        return -1;
    if (avformat_find_stream_info(fmt, NULL) < 0 || a->abort
            || (ret = av_find_best_stream(fmt, AVMEDIA_TYPE_AUDIO, -1, -1, &codec, 0)) < 0) {
        avformat_close_input(&fmt);
        return -1;
    }

    pthread_mutex_lock(&a->lock);
    a->fmt = fmt;
    a->aidx = ret;
    a->dec = avcodec_alloc_context3(codec);
    a->pkt = av_packet_alloc();
    a->frame = av_frame_alloc();
    ret = 0;
    if (a->dec == NULL || a->pkt == NULL || a->frame == NULL || a->abort
            || avcodec_parameters_to_context(a->dec, fmt->streams[a->aidx]->codecpar) < 0
            || avcodec_open2(a->dec, codec, NULL) < 0) {
        close_audio(a);
        ret = -1;
    }
    pthread_mutex_unlock(&a->lock);
    return ret;
}

JNIEXPORT void JNICALL
Java_talbevan_com_nativelibs_FFmpegAudio_playRtsp(JNIEnv *env, jobject thiz)
{
    Audio *a = get_audio(env, thiz);
    jmethodID mid = find_method(env, thiz, "didReceivedPcmData", "([BI)V");
    AVPacket *pkt = av_packet_alloc();
    int ended = 0;

    if (a == NULL || pkt == NULL) {
        av_packet_free(&pkt);
        return;
    }
    pthread_mutex_lock(&a->lock);
    if (a->fmt == NULL || a->dec == NULL || a->playing || a->abort) {
        pthread_mutex_unlock(&a->lock);
        av_packet_free(&pkt);
        return;
    }
    a->playing = 1;
    pthread_mutex_unlock(&a->lock);

    a->last_io = av_gettime_relative();
    while (!a->abort) {
        int ret = av_read_frame(a->fmt, pkt);
        if (ret == AVERROR(EAGAIN)) {
            av_usleep(10000);
            continue;
        }
        if (ret < 0) {
            ended = !a->abort;
            break;
        }
        a->last_io = av_gettime_relative();
        if (pkt->stream_index == a->aidx)
            decode_packet(env, thiz, mid, a, pkt);
        av_packet_unref(pkt);
    }
    av_packet_free(&pkt);

    pthread_mutex_lock(&a->lock);
    a->playing = 0;
    close_audio(a);
    pthread_mutex_unlock(&a->lock);
    if (ended)
        call_void(env, thiz, find_method(env, thiz, "stopRtsp", "()V"));
}
