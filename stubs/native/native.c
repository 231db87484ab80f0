/*
 * Stand-in for the WapSDK's native library "native" (libnative.so), which can't be had.
 * It implements the JNI methods that cn.landezo.wapsdk.network.base.utils.NetUtils declares.
 * Every URL is built from the Java system property "wapsdk.server" (for example
 * http://127.0.0.1:8080, the stand-in server under stubs/wapserver), so no address is fixed here.
 * getSign is the MD5 digest (lower-case hex) of its input, computed by java.security.MessageDigest.
 */
#include <jni.h>
#include <stdio.h>

/* Returns the value of the "wapsdk.server" property (empty when unset) followed by path. */
static jstring server_url(JNIEnv *env, const char *path) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get,
            (*env)->NewStringUTF(env, "wapsdk.server"), (*env)->NewStringUTF(env, ""));
    const char *base = (*env)->GetStringUTFChars(env, value, NULL);
    char url[2048];
    snprintf(url, sizeof url, "%s%s", base, path);
    (*env)->ReleaseStringUTFChars(env, value, base);
    return (*env)->NewStringUTF(env, url);
}

JNIEXPORT jstring JNICALL
Java_cn_landezo_wapsdk_network_base_utils_NetUtils_getSign(JNIEnv *env, jclass cls, jstring s) {
    jclass digestClass = (*env)->FindClass(env, "java/security/MessageDigest");
    jmethodID getInstance = (*env)->GetStaticMethodID(env, digestClass, "getInstance",
            "(Ljava/lang/String;)Ljava/security/MessageDigest;");
    jobject md5 = (*env)->CallStaticObjectMethod(env, digestClass, getInstance, (*env)->NewStringUTF(env, "MD5"));
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jmethodID getBytes = (*env)->GetMethodID(env, stringClass, "getBytes", "(Ljava/lang/String;)[B");
    jbyteArray input = (jbyteArray) (*env)->CallObjectMethod(env, s, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
    jmethodID digest = (*env)->GetMethodID(env, digestClass, "digest", "([B)[B");
    jbyteArray output = (jbyteArray) (*env)->CallObjectMethod(env, md5, digest, input);

    jbyte bytes[16];
    char hex[33];
    (*env)->GetByteArrayRegion(env, output, 0, 16, bytes);
    for (int i = 0; i < 16; i++) {
        snprintf(hex + 2 * i, 3, "%02x", (unsigned char) bytes[i]);
    }
    return (*env)->NewStringUTF(env, hex);
}

/* Tip-off reports from the reading screen. */
JNIEXPORT jstring JNICALL
Java_cn_landezo_wapsdk_network_base_utils_NetUtils_getErrorUrl(JNIEnv *env, jclass cls) {
    return server_url(env, "/api/report");
}

/* Error reports; the caller appends the message. */
JNIEXPORT jstring JNICALL
Java_cn_landezo_wapsdk_network_base_utils_NetUtils_getErrorReportUrl(JNIEnv *env, jclass cls) {
    return server_url(env, "/api/error?msg=");
}

/* The fallback page shown when no plan can be had. */
JNIEXPORT jstring JNICALL
Java_cn_landezo_wapsdk_network_base_utils_NetUtils_getWebUrl(JNIEnv *env, jclass cls) {
    return server_url(env, "/page/default");
}

/* 1: init, 4: plan; other numbers name /api/<num>. */
JNIEXPORT jstring JNICALL
Java_cn_landezo_wapsdk_network_base_utils_NetUtils_getUrl(JNIEnv *env, jclass cls, jint num) {
    char path[32];
    if (num == 1) {
        snprintf(path, sizeof path, "/api/init");
    } else if (num == 4) {
        snprintf(path, sizeof path, "/api/plan");
    } else {
        snprintf(path, sizeof path, "/api/%d", (int) num);
    }
    return server_url(env, path);
}
