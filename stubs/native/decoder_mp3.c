/*
 * Stand-in for the app's native MP3 decoder library (libdecoder_mp3.so): implements the JNI
 * methods of com.melnodex.media.NativeMP3Decoder and hands the decoding to Debian's libmpg123.
 * Output is interleaved signed 16-bit PCM; duration is in whole seconds, position in ms.
 * The file may still be growing (the app plays its cache file while it downloads): the bytes are
 * fed to mpg123 as they arrive, and a read at the file's current end returns 0 unfinished.
 */
#include <fcntl.h>
#include <jni.h>
#include <mpg123.h>
#include <pthread.h>
#include <stdlib.h>
#include <sys/stat.h>
#include <unistd.h>

#define MAX_FILES 8

typedef struct {
    mpg123_handle *mh;
    int fd;
    int channels, rate, bitrate, duration, spf;
    long long length;  /* sample frames in the whole track */
    long long frames;  /* sample frames handed out so far */
    int finished;      /* the whole length was handed out, or the file cannot be read */
} Decoder;

static Decoder *files[MAX_FILES];
static pthread_mutex_t files_lock = PTHREAD_MUTEX_INITIALIZER;

static Decoder *get(jint handle)
{
    return handle >= 0 && handle < MAX_FILES ? files[handle] : NULL;
}

static void release(Decoder *d)
{
    if (d->mh) {
        mpg123_close(d->mh);
        mpg123_delete(d->mh);
    }
    if (d->fd >= 0)
        close(d->fd);
    free(d);
}

/* Feeds mpg123 the file's next bytes; returns their count, 0 at its end for now, -1 on error. */
static int feed(Decoder *d)
{
    unsigned char in[16384];
    ssize_t n = read(d->fd, in, sizeof(in));

    return n > 0 && mpg123_feed(d->mh, in, n) != MPG123_OK ? -1 : (int)n;
}

/* Counts the frames present in the file, for a stream whose header gives no length. */
static off_t scan_length(const char *path)
{
    mpg123_handle *mh = mpg123_new(NULL, NULL);
    off_t len = -1;

    if (mh && mpg123_param(mh, MPG123_ADD_FLAGS, MPG123_QUIET, 0) == MPG123_OK
            && mpg123_open(mh, path) == MPG123_OK && mpg123_scan(mh) == MPG123_OK)
        len = mpg123_length(mh);
    if (mh) {
        mpg123_close(mh);
        mpg123_delete(mh);
    }
    return len;
}

JNIEXPORT jint JNICALL Java_com_melnodex_media_NativeMP3Decoder_openFile(JNIEnv *env, jobject obj, jstring path)
{
    const char *p = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
    Decoder *d = p ? calloc(1, sizeof(Decoder)) : NULL;
    const long *rates;
    size_t nrates, i;
    long rate;
    int ch, enc, r, handle = -1;
    off_t len;
    struct stat st;
    struct mpg123_frameinfo fi;

    if (!d)
        goto out;
    d->fd = open(p, O_RDONLY);
    mpg123_init();
    d->mh = mpg123_new(NULL, NULL);
    if (!d->mh)
        goto out;
    mpg123_param(d->mh, MPG123_ADD_FLAGS, MPG123_QUIET, 0);
    mpg123_format_none(d->mh);
    mpg123_rates(&rates, &nrates);
    for (i = 0; i < nrates; i++)
        mpg123_format(d->mh, rates[i], MPG123_MONO | MPG123_STEREO, MPG123_ENC_SIGNED_16);
    if (d->fd < 0 || mpg123_open_feed(d->mh) != MPG123_OK)
        goto out;
    while ((r = mpg123_getformat(d->mh, &rate, &ch, &enc)) == MPG123_NEED_MORE && feed(d) > 0)
        ;
    if (r != MPG123_OK)
        goto out;
    /* Keep the first format for the whole stream. The length is the song's own, from its Xing,
       Info or VBRI header; only a stream without one has its frames counted, as far as present. */
    mpg123_format_none(d->mh);
    mpg123_format(d->mh, rate, ch, enc);
    len = mpg123_length(d->mh);
    if (len <= 0)
        len = scan_length(p);
    if (rate <= 0 || ch <= 0 || len <= 0)
        goto out;
    d->rate = rate;
    d->channels = ch;
    d->length = len;
    d->duration = (int)((len + rate / 2) / rate);
    d->spf = mpg123_spf(d->mh) > 0 ? mpg123_spf(d->mh) : 1152;
    if (mpg123_info(d->mh, &fi) == MPG123_OK && fi.vbr == MPG123_CBR && fi.bitrate > 0)
        d->bitrate = fi.bitrate;
    else if (fstat(d->fd, &st) == 0)
        d->bitrate = (int)(st.st_size * 8 * rate / len / 1000);
    if (d->bitrate <= 0)
        d->bitrate = 1;
    pthread_mutex_lock(&files_lock);
    for (i = 0; i < MAX_FILES && handle < 0; i++)
        if (!files[i]) {
            files[i] = d;
            handle = (int)i;
        }
    pthread_mutex_unlock(&files_lock);
out:
    if (handle < 0 && d)
        release(d);
    if (p)
        (*env)->ReleaseStringUTFChars(env, path, p);
    return handle;
}

JNIEXPORT jint JNICALL Java_com_melnodex_media_NativeMP3Decoder_getChannelNum(JNIEnv *env, jobject obj, jint handle)
{
    Decoder *d = get(handle);
    return d ? d->channels : 0;
}

JNIEXPORT jint JNICALL Java_com_melnodex_media_NativeMP3Decoder_getBitrate(JNIEnv *env, jobject obj, jint handle)
{
    Decoder *d = get(handle);
    return d ? d->bitrate : 0;
}

JNIEXPORT jint JNICALL Java_com_melnodex_media_NativeMP3Decoder_getSamplerate(JNIEnv *env, jobject obj, jint handle)
{
    Decoder *d = get(handle);
    return d ? d->rate : 0;
}

JNIEXPORT jint JNICALL Java_com_melnodex_media_NativeMP3Decoder_getDuration(JNIEnv *env, jobject obj, jint handle)
{
    Decoder *d = get(handle);
    return d ? d->duration : 0;
}

JNIEXPORT jint JNICALL Java_com_melnodex_media_NativeMP3Decoder_getCurrentPosition(JNIEnv *env, jobject obj, jint handle)
{
    Decoder *d = get(handle);
    return d ? (jint)(d->frames * 1000 / d->rate) : 0;
}

JNIEXPORT jint JNICALL Java_com_melnodex_media_NativeMP3Decoder_getSamplePerFrame(JNIEnv *env, jobject obj, jint handle)
{
    Decoder *d = get(handle);
    return d ? d->spf : 0;
}

JNIEXPORT jint JNICALL Java_com_melnodex_media_NativeMP3Decoder_seekTo(JNIEnv *env, jobject obj, jint handle, jint msec)
{
    Decoder *d = get(handle);
    off_t pos, in;

    if (!d)
        return -1;
    pos = (off_t)(msec > 0 ? msec : 0) * d->rate / 1000;
    /* mpg123 tells where the bytes for that sample start in the file; feeding goes on there. */
    pos = mpg123_feedseek(d->mh, pos < d->length ? pos : d->length, SEEK_SET, &in);
    if (pos < 0 || lseek(d->fd, in, SEEK_SET) < 0)
        return -1;
    d->frames = pos;
    d->finished = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_melnodex_media_NativeMP3Decoder_isReadFinished(JNIEnv *env, jobject obj, jint handle)
{
    Decoder *d = get(handle);
    return d ? d->finished : 0;
}

JNIEXPORT void JNICALL Java_com_melnodex_media_NativeMP3Decoder_closeFile(JNIEnv *env, jobject obj, jint handle)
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

JNIEXPORT jint JNICALL Java_com_melnodex_media_NativeMP3Decoder_readSamples(JNIEnv *env, jobject obj, jint handle, jshortArray buffer, jint len)
{
    Decoder *d = get(handle);
    jshort *buf;
    size_t want, got = 0, done, frame;
    int r, n;

    if (!d || !buffer || len <= 0)
        return 0;
    if (len > (*env)->GetArrayLength(env, buffer))
        len = (*env)->GetArrayLength(env, buffer);
    /* Whole sample frames only; mpg123 keeps whatever does not fit for the next call. */
    frame = d->channels * sizeof(jshort);
    want = (size_t)(len / d->channels) * frame;
    buf = (*env)->GetShortArrayElements(env, buffer, NULL);
    if (!buf)
        return 0;
    while (got < want && !d->finished) {
        done = 0;
        r = mpg123_read(d->mh, (unsigned char *)buf + got, want - got, &done);
        got += done;
        if (r == MPG123_NEED_MORE) {
            /* At the file's current end the song is over only once its whole length is out; else
               the download has yet to bring the rest, and a later call goes on. */
            n = feed(d);
            if (n < 0 || (n == 0 && d->frames + (long long)(got / frame) >= d->length))
                d->finished = 1;
            else if (n == 0)
                break;
        } else if (r == MPG123_DONE || (r != MPG123_OK && r != MPG123_NEW_FORMAT && done == 0))
            d->finished = 1;
    }
    (*env)->ReleaseShortArrayElements(env, buffer, buf, 0);
    got /= sizeof(jshort);
    d->frames += got / d->channels;
    return (jint)got;
}
