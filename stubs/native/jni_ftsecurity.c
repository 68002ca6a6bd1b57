/*
 * Stand-in for libjni_ftsecurity, the native security library that SignUtils loads.
 * It is not the real library and decodes nothing of the real library's: it joins the strings it
 * is given and encodes them in a simple reversible scheme (each UTF-8 byte XOR 0x5A, written as
 * two lower-case hex digits). The pay server stand-in (stubs/server) uses the same scheme.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define KEY 0x5A

/* Joins the array's strings into one malloc'ed UTF-8 buffer. */
static char *join(JNIEnv *env, jobjectArray arr) {
    jsize n = arr ? (*env)->GetArrayLength(env, arr) : 0;
    size_t len = 0, cap = 64;
    char *out = malloc(cap);
    out[0] = 0;
    for (jsize i = 0; i < n; i++) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, arr, i);
        if (s == NULL) continue;
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        size_t l = strlen(c);
        if (len + l + 1 > cap) {
            cap = (len + l + 1) * 2;
            out = realloc(out, cap);
        }
        memcpy(out + len, c, l + 1);
        len += l;
        (*env)->ReleaseStringUTFChars(env, s, c);
        (*env)->DeleteLocalRef(env, s);
    }
    return out;
}

static char *encode(const char *plain) {
    size_t l = strlen(plain);
    char *out = malloc(l * 2 + 1);
    for (size_t i = 0; i < l; i++) {
        sprintf(out + i * 2, "%02x", ((unsigned char) plain[i]) ^ KEY);
    }
    out[l * 2] = 0;
    return out;
}

static int hex(char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    return -1;
}

JNIEXPORT jstring JNICALL
Java_cn_m4399_recharge_control_strategy_sign_SignUtils_nativeEncode(JNIEnv *env, jclass cls, jobjectArray arr) {
    char *plain = join(env, arr);
    char *cipher = encode(plain);
    jstring ret = (*env)->NewStringUTF(env, cipher);
    free(plain);
    free(cipher);
    return ret;
}

/* Text that is not ours decodes to "": only printable ASCII is handed back. */
JNIEXPORT jstring JNICALL
Java_cn_m4399_recharge_control_strategy_sign_SignUtils_nativeDecode(JNIEnv *env, jclass cls, jstring str) {
    if (str == NULL) return (*env)->NewStringUTF(env, "");
    const char *c = (*env)->GetStringUTFChars(env, str, NULL);
    size_t l = strlen(c);
    char *out = malloc(l / 2 + 1);
    size_t n = 0;
    int ok = (l % 2 == 0);
    for (size_t i = 0; ok && i < l; i += 2) {
        int hi = hex(c[i]), lo = hex(c[i + 1]);
        int b = (hi < 0 || lo < 0) ? -1 : ((hi << 4) | lo) ^ KEY;
        ok = (b >= 0x20 && b < 0x7F);
        out[n++] = (char) b;
    }
    out[ok ? n : 0] = 0;
    (*env)->ReleaseStringUTFChars(env, str, c);
    jstring ret = (*env)->NewStringUTF(env, out);
    free(out);
    return ret;
}

/* A mark from the game and the serve code, with a time and a counter so that each order's differs. */
JNIEXPORT jstring JNICALL
Java_cn_m4399_recharge_control_strategy_sign_SignUtils_nativeGetMark(JNIEnv *env, jclass cls, jobjectArray arr) {
    static unsigned int counter = 0;
    char *plain = join(env, arr);
    unsigned int h = 5381;
    for (char *p = plain; *p; p++) h = h * 33 + (unsigned char) *p;
    char mark[32];
    snprintf(mark, sizeof(mark), "%08x%08x", h, (unsigned int) time(NULL) * 1000u + (++counter));
    free(plain);
    return (*env)->NewStringUTF(env, mark);
}

JNIEXPORT jboolean JNICALL
Java_cn_m4399_recharge_control_strategy_sign_SignUtils_nativeValidate(JNIEnv *env, jclass cls, jobjectArray data, jstring cipher) {
    if (cipher == NULL) return JNI_FALSE;
    char *plain = join(env, data);
    char *expected = encode(plain);
    const char *c = (*env)->GetStringUTFChars(env, cipher, NULL);
    jboolean ok = strcmp(expected, c) == 0 ? JNI_TRUE : JNI_FALSE;
    (*env)->ReleaseStringUTFChars(env, cipher, c);
    free(plain);
    free(expected);
    return ok;
}
