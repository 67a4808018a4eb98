/*
 * Stand-in for the app's native AAC decoder library (libdecoder_aac.so): implements the JNI
 * methods of com.melnodex.media.NativeAACDecoder and hands the decoding to Debian's FFmpeg
 * libraries (libavformat for ADTS .aac and MP4/.m4a, libavcodec to decode, libswresample to get
 * interleaved signed 16-bit PCM). Duration is in whole seconds, position in ms. A file that ends
 * short of its length is taken to be still downloading: a read there returns 0 unfinished.
 */
#include <jni.h>
#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libswresample/swresample.h>
#include <pthread.h>
#include <stdlib.h>

#define MAX_FILES 8

typedef struct {
    AVFormatContext *fmt;
    AVCodecContext *cc;
    SwrContext *swr;
    AVPacket *pkt;
    AVFrame *frame;
    int stream, channels, rate, bitrate, duration, spf;
    int64_t length_ms;
    int16_t *pcm;      /* decoded samples not yet handed out: pcm[pcm_off..pcm_len) */
    int pcm_off, pcm_len, pcm_cap;
    long long frames;  /* sample frames handed out so far */
    int64_t next_ts;   /* where the packet after the last one sent starts, in stream time base */
    int64_t wait_size; /* file size when the data ran out short of the length; 0: not waiting */
    int drained;       /* the whole length read, decoder flushed */
    int finished;      /* decoder emptied */
} Decoder;

static Decoder *files[MAX_FILES];
static pthread_mutex_t files_lock = PTHREAD_MUTEX_INITIALIZER;

static Decoder *get(jint handle)
{
    return handle >= 0 && handle < MAX_FILES ? files[handle] : NULL;
}

static void release(Decoder *d)
{
    swr_free(&d->swr);
    av_frame_free(&d->frame);
    av_packet_free(&d->pkt);
    avcodec_free_context(&d->cc);
    avformat_close_input(&d->fmt);
    free(d->pcm);
    free(d);
}

/* Raw ADTS streams only get a duration guessed from the bitrate; count the packets instead. */
static int64_t scan_duration(Decoder *d)
{
    AVStream *st = d->fmt->streams[d->stream];
    int64_t total = 0;

    while (av_read_frame(d->fmt, d->pkt) >= 0) {
        if (d->pkt->stream_index == d->stream)
            total += d->pkt->duration;
        av_packet_unref(d->pkt);
    }
    av_seek_frame(d->fmt, -1, 0, AVSEEK_FLAG_BACKWARD);
    return av_rescale_q(total, st->time_base, AV_TIME_BASE_Q);
}

/*
 * Decodes the next frame into pcm; returns -1 once the stream is exhausted, 1 when the file ends
 * for now short of the song's length.
 */
static int decode_frame(Decoder *d)
{
    AVRational ms = {1, 1000};
    AVChannelLayout out;
    int n, r;

    for (;;) {
        r = avcodec_receive_frame(d->cc, d->frame);
        if (r == 0)
            break;
        if (r == AVERROR_EOF || d->drained)
            return -1;
        if (d->wait_size) {
            /* Once the file has grown, read again from the packet that was missing or cut. */
            if (avio_size(d->fmt->pb) == d->wait_size)
                return 1;
            d->wait_size = 0;
            av_seek_frame(d->fmt, d->stream, d->next_ts, AVSEEK_FLAG_BACKWARD);
        }
        r = av_read_frame(d->fmt, d->pkt);
        if (r >= 0 && (d->pkt->stream_index != d->stream || d->pkt->pts < d->next_ts)) {
            av_packet_unref(d->pkt);
            continue;
        }
        if (r < 0 || d->pkt->flags & AV_PKT_FLAG_CORRUPT) {
            av_packet_unref(d->pkt);
            if (av_rescale_q(d->next_ts, d->fmt->streams[d->stream]->time_base, ms) < d->length_ms
                    && (d->wait_size = avio_size(d->fmt->pb)) > 0)
                return 1;
            avcodec_send_packet(d->cc, NULL);
            d->drained = 1;
            continue;
        }
        d->next_ts = d->pkt->pts + d->pkt->duration;
        avcodec_send_packet(d->cc, d->pkt);
        av_packet_unref(d->pkt);
    }
    if (!d->swr) {
        av_channel_layout_default(&out, d->channels);
        if (swr_alloc_set_opts2(&d->swr, &out, AV_SAMPLE_FMT_S16, d->rate, &d->frame->ch_layout,
                d->frame->format, d->frame->sample_rate, 0, NULL) < 0 || swr_init(d->swr) < 0) {
            av_frame_unref(d->frame);
            return -1;
        }
    }
    n = swr_get_out_samples(d->swr, d->frame->nb_samples);
    if (n * d->channels > d->pcm_cap) {
        free(d->pcm);
        d->pcm_cap = n * d->channels;
        d->pcm = malloc(d->pcm_cap * sizeof(int16_t));
        if (!d->pcm)
            d->pcm_cap = 0;
    }
    n = d->pcm ? swr_convert(d->swr, (uint8_t **)&d->pcm, n,
            (const uint8_t **)d->frame->extended_data, d->frame->nb_samples) : -1;
    av_frame_unref(d->frame);
    d->pcm_off = 0;
    d->pcm_len = n > 0 ? n * d->channels : 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_melnodex_media_NativeAACDecoder_openFile(JNIEnv *env, jobject obj, jstring path)
{
    const char *p = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
    Decoder *d = p ? calloc(1, sizeof(Decoder)) : NULL;
    const AVCodec *codec = NULL;
    int64_t dur, size;
    int handle = -1, i;

    if (!d)
        goto out;
    av_log_set_level(AV_LOG_ERROR);
    d->pkt = av_packet_alloc();
    d->frame = av_frame_alloc();
    if (!d->pkt || !d->frame || avformat_open_input(&d->fmt, p, NULL, NULL) < 0
            || avformat_find_stream_info(d->fmt, NULL) < 0)
        goto out;
    d->stream = av_find_best_stream(d->fmt, AVMEDIA_TYPE_AUDIO, -1, -1, &codec, 0);
    if (d->stream < 0 || !(d->cc = avcodec_alloc_context3(codec))
            || avcodec_parameters_to_context(d->cc, d->fmt->streams[d->stream]->codecpar) < 0
            || avcodec_open2(d->cc, codec, NULL) < 0)
        goto out;
    /* Mono stays mono; anything with more than two channels is mixed down to stereo. */
    d->channels = d->cc->ch_layout.nb_channels > 2 ? 2 : d->cc->ch_layout.nb_channels;
    d->rate = d->cc->sample_rate;
    d->spf = d->cc->frame_size > 0 ? d->cc->frame_size : 1024;
    dur = d->fmt->duration;
    if (d->fmt->duration_estimation_method == AVFMT_DURATION_FROM_BITRATE || dur <= 0)
        dur = scan_duration(d);
    if (d->channels <= 0 || d->rate <= 0 || dur <= 0)
        goto out;
    d->length_ms = dur / 1000;
    d->next_ts = AV_NOPTS_VALUE;
    d->duration = (int)((dur + AV_TIME_BASE / 2) / AV_TIME_BASE);
    size = avio_size(d->fmt->pb);
    if (d->fmt->duration_estimation_method != AVFMT_DURATION_FROM_BITRATE && d->fmt->bit_rate > 0)
        d->bitrate = (int)(d->fmt->bit_rate / 1000);
    else if (size > 0)
        d->bitrate = (int)(size * 8 * AV_TIME_BASE / dur / 1000);
    if (d->bitrate <= 0)
        d->bitrate = 1;
    pthread_mutex_lock(&files_lock);
    for (i = 0; i < MAX_FILES && handle < 0; i++)
        if (!files[i]) {
            files[i] = d;
            handle = i;
        }
    pthread_mutex_unlock(&files_lock);
out:
    if (handle < 0 && d)
        release(d);
    if (p)
        (*env)->ReleaseStringUTFChars(env, path, p);
    return handle;
}

JNIEXPORT jint JNICALL Java_com_melnodex_media_NativeAACDecoder_getChannelNum(JNIEnv *env, jobject obj, jint handle)
{
    Decoder *d = get(handle);
    return d ? d->channels : 0;
}

JNIEXPORT jint JNICALL Java_com_melnodex_media_NativeAACDecoder_getBitrate(JNIEnv *env, jobject obj, jint handle)
{
    Decoder *d = get(handle);
    return d ? d->bitrate : 0;
}

JNIEXPORT jint JNICALL Java_com_melnodex_media_NativeAACDecoder_getSamplerate(JNIEnv *env, jobject obj, jint handle)
{
    Decoder *d = get(handle);
    return d ? d->rate : 0;
}

JNIEXPORT jint JNICALL Java_com_melnodex_media_NativeAACDecoder_getDuration(JNIEnv *env, jobject obj, jint handle)
{
    Decoder *d = get(handle);
    return d ? d->duration : 0;
}

JNIEXPORT jint JNICALL Java_com_melnodex_media_NativeAACDecoder_getCurrentPosition(JNIEnv *env, jobject obj, jint handle)
{
    Decoder *d = get(handle);
    return d ? (jint)(d->frames * 1000 / d->rate) : 0;
}

JNIEXPORT jint JNICALL Java_com_melnodex_media_NativeAACDecoder_getSamplePerFrame(JNIEnv *env, jobject obj, jint handle)
{
    Decoder *d = get(handle);
    return d ? d->spf : 0;
}

JNIEXPORT jint JNICALL Java_com_melnodex_media_NativeAACDecoder_seekTo(JNIEnv *env, jobject obj, jint handle, jint msec)
{
    Decoder *d = get(handle);

    if (!d)
        return -1;
    if (msec < 0)
        msec = 0;
    if (msec > d->length_ms)
        msec = (jint)d->length_ms;
    if (av_seek_frame(d->fmt, -1, (int64_t)msec * 1000, AVSEEK_FLAG_BACKWARD) < 0)
        return -1;
    avcodec_flush_buffers(d->cc);
    d->pcm_off = d->pcm_len = 0;
    d->drained = d->finished = 0;
    d->wait_size = 0;
    d->next_ts = AV_NOPTS_VALUE;
    d->frames = (long long)msec * d->rate / 1000;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_melnodex_media_NativeAACDecoder_isReadFinished(JNIEnv *env, jobject obj, jint handle)
{
    Decoder *d = get(handle);
    return d ? d->finished : 0;
}

JNIEXPORT void JNICALL Java_com_melnodex_media_NativeAACDecoder_closeFile(JNIEnv *env, jobject obj, jint handle)
{
    Decoder *d;

    pthread_mutex_lock(&files_lock);
    d = get(handle);
    if (d)
        files[handle] = NULL;
    pthread_mutex_unlock(&files_lock);
    if (d)
        release(d);
}

JNIEXPORT jint JNICALL Java_com_melnodex_media_NativeAACDecoder_readSamples(JNIEnv *env, jobject obj, jint handle, jshortArray buffer, jint len)
{
    Decoder *d = get(handle);
    jint got = 0, n, r;

    if (!d || !buffer || len <= 0)
        return 0;
    if (len > (*env)->GetArrayLength(env, buffer))
        len = (*env)->GetArrayLength(env, buffer);
    /* Whole sample frames only; what does not fit stays in pcm for the next call. */
    len = len / d->channels * d->channels;
    while (got < len && !d->finished) {
        if (d->pcm_off == d->pcm_len) {
            r = decode_frame(d);
            if (r > 0)
                break;
            d->finished = r < 0;
            continue;
        }
        n = d->pcm_len - d->pcm_off < len - got ? d->pcm_len - d->pcm_off : len - got;
        (*env)->SetShortArrayRegion(env, buffer, got, n, d->pcm + d->pcm_off);
        d->pcm_off += n;
        got += n;
    }
    d->frames += got / d->channels;
    return got;
}
