/*
 * The PCM that audioffmpeg and videoffmpeg hand to didReceivedPcmData(byte[], int): decoded audio
 * frames resampled to 8000 Hz mono 16-bit, the format of every AudioTrack the callers open.
 */
#ifndef PCM_OUT_H
#define PCM_OUT_H

#include <stdint.h>

#include <libavutil/channel_layout.h>
#include <libavutil/frame.h>
#include <libavutil/mem.h>
#include <libswresample/swresample.h>

#include "jni_common.h"

#define OUT_RATE 8000

/* A resampler for the input format of the latest frame, and the buffer it writes to. */
typedef struct PcmOut {
    SwrContext *swr;
    int rate;
    int fmt;
    AVChannelLayout layout;
    uint8_t *buf;
    int buf_size;
} PcmOut;

/* Keeps the resampler when the frame's format is the one it was made for, else makes a new one. */
static inline int pcm_out_setup(PcmOut *p, AVFrame *frame)
{
    AVChannelLayout in_layout;
    AVChannelLayout out_layout = AV_CHANNEL_LAYOUT_MONO;

    if (frame->ch_layout.order == AV_CHANNEL_ORDER_UNSPEC)
        av_channel_layout_default(&in_layout, frame->ch_layout.nb_channels);
    else if (av_channel_layout_copy(&in_layout, &frame->ch_layout) < 0)
        return -1;
    if (p->swr != NULL && p->rate == frame->sample_rate && p->fmt == frame->format
            && av_channel_layout_compare(&p->layout, &in_layout) == 0) {
        av_channel_layout_uninit(&in_layout);
        return 0;
    }
    swr_free(&p->swr);
    av_channel_layout_uninit(&p->layout);
    if (swr_alloc_set_opts2(&p->swr, &out_layout, AV_SAMPLE_FMT_S16, OUT_RATE,
                            &in_layout, frame->format, frame->sample_rate, 0, NULL) < 0
            || swr_init(p->swr) < 0) {
        swr_free(&p->swr);
        av_channel_layout_uninit(&in_layout);
        return -1;
    }
    p->rate = frame->sample_rate;
    p->fmt = frame->format;
    p->layout = in_layout;
    return 0;
}

/* Resamples the frame into p->buf and returns the number of samples there (0 or less: none). */
static inline int pcm_out_convert(PcmOut *p, AVFrame *frame)
{
    int max;

    if (pcm_out_setup(p, frame) != 0)
        return 0;
    max = swr_get_out_samples(p->swr, frame->nb_samples);
    if (max * 2 > p->buf_size) {
        av_free(p->buf);
        p->buf_size = max * 2;
        p->buf = av_malloc(p->buf_size);
    }
    if (p->buf == NULL)
        return 0;
    return swr_convert(p->swr, &p->buf, max, (const uint8_t **)frame->extended_data,
                       frame->nb_samples);
}

/* Hands n samples of p->buf to mid, a void (byte[], int) method of obj; nothing when n <= 0. */
static inline void pcm_out_send(JNIEnv *env, jobject obj, jmethodID mid, PcmOut *p, int n)
{
    jbyteArray data;

    if (n <= 0 || mid == NULL)
        return;
    data = (*env)->NewByteArray(env, n * 2);
    if (data == NULL)
        return;
    (*env)->SetByteArrayRegion(env, data, 0, n * 2, (const jbyte *)p->buf);
    (*env)->CallVoidMethod(env, obj, mid, data, n * 2);
    clear_exception(env);
    (*env)->DeleteLocalRef(env, data);
}

static inline void pcm_out_free(PcmOut *p)
{
    swr_free(&p->swr);
    av_channel_layout_uninit(&p->layout);
    av_freep(&p->buf);
    p->buf_size = 0;
}

#endif
