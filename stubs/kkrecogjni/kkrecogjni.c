/*
 * STAND-IN for the kkrecogjni speech library: it does NO real speech recognition.
 *
 * The recognizer the app was built for cannot be had, so this small library implements only the
 * natives that com.app.dic.kkDic.NativeRecogLib's callers use:
 *   LoadDB(folder)      reads the vocabulary (*.txt in the folder, one word a line, UTF-8) and
 *                       returns how many words it read, -1 if none.
 *   DialOnlineInit()    starts an utterance.
 *   DialDeviceWrite()   takes the samples the recorder read.
 *   DialDeviceProc()    5 when no new samples wait; otherwise measures them: 0 before speech
 *                       (speech = mean level over SPEECH_LEVEL), 1 during it, 3 once END_QUIET
 *                       samples of quiet follow speech.
 *   DialOnlineEnd()     null when nothing was heard; otherwise the candidates joined by '_'.
 *                       It cannot tell words apart, so every vocabulary word is a candidate.
 *   DialOnlineFree()    frees the utterance.
 * The recorder thread writes while the recognition thread measures, so the state is locked.
 */
#include <jni.h>
#include <dirent.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define SPEECH_LEVEL 1000
#define END_QUIET 11025 /* half a second at 22050 Hz */

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *vocab;     /* the words joined by '_' */
static short *pending;  /* samples written and not yet measured */
static int pendingLen, pendingCap;
static int heard, quiet;

static void add_word(const char *word, size_t *used, int *count)
{
    size_t len = strlen(word);
    vocab = realloc(vocab, *used + len + 2);
    if (*count > 0)
        vocab[(*used)++] = '_';
    memcpy(vocab + *used, word, len + 1);
    *used += len;
    (*count)++;
}

JNIEXPORT jint JNICALL Java_com_app_dic_kkDic_NativeRecogLib_LoadDB(JNIEnv *env, jclass cls, jstring jpath)
{
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    size_t used = 0;
    int count = 0;
    char name[4096], line[1024];
    DIR *dir = opendir(path);
    struct dirent *e;

    pthread_mutex_lock(&lock);
    free(vocab);
    vocab = NULL;
    while (dir != NULL && (e = readdir(dir)) != NULL) {
        size_t n = strlen(e->d_name);
        FILE *f;
        if (n < 5 || strcmp(e->d_name + n - 4, ".txt") != 0)
            continue;
        snprintf(name, sizeof name, "%s/%s", path, e->d_name);
        if ((f = fopen(name, "r")) == NULL)
            continue;
        while (fgets(line, sizeof line, f) != NULL) {
            line[strcspn(line, "\r\n")] = 0;
            if (line[0] != 0)
                add_word(line, &used, &count);
        }
        fclose(f);
    }
    pthread_mutex_unlock(&lock);
    if (dir != NULL)
        closedir(dir);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return count > 0 ? count : -1;
}

/* an utterance starts, or is freed, with nothing heard */
static jint reset(void)
{
    pthread_mutex_lock(&lock);
    pendingLen = 0;
    heard = quiet = 0;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_app_dic_kkDic_NativeRecogLib_DialOnlineInit(JNIEnv *env, jclass cls)
{
    return reset();
}

JNIEXPORT jint JNICALL Java_com_app_dic_kkDic_NativeRecogLib_DialDeviceWrite(JNIEnv *env, jclass cls, jshortArray buf, jint n)
{
    if (n <= 0)
        return 0;
    if (n > (*env)->GetArrayLength(env, buf))
        n = (*env)->GetArrayLength(env, buf);
    pthread_mutex_lock(&lock);
    if (pendingLen + n > pendingCap) {
        pendingCap = pendingLen + n;
        pending = realloc(pending, pendingCap * sizeof(short));
    }
    (*env)->GetShortArrayRegion(env, buf, 0, n, pending + pendingLen);
    pendingLen += n;
    pthread_mutex_unlock(&lock);
    return n;
}

JNIEXPORT jint JNICALL Java_com_app_dic_kkDic_NativeRecogLib_DialDeviceProc(JNIEnv *env, jclass cls)
{
    long sum = 0;
    int i, ret;

    pthread_mutex_lock(&lock);
    if (pendingLen == 0) {
        pthread_mutex_unlock(&lock);
        return 5;
    }
    for (i = 0; i < pendingLen; i++)
        sum += abs(pending[i]);
    if (sum / pendingLen > SPEECH_LEVEL) {
        heard = 1;
        quiet = 0;
        ret = 1;
    } else if (!heard) {
        ret = 0;
    } else {
        quiet += pendingLen;
        ret = quiet >= END_QUIET ? 3 : 1;
    }
    pendingLen = 0;
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jstring JNICALL Java_com_app_dic_kkDic_NativeRecogLib_DialOnlineEnd(JNIEnv *env, jclass cls)
{
    jstring result = NULL;

    pthread_mutex_lock(&lock);
    if (heard && vocab != NULL)
        result = (*env)->NewStringUTF(env, vocab);
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_app_dic_kkDic_NativeRecogLib_DialOnlineFree(JNIEnv *env, jclass cls)
{
    return reset();
}
