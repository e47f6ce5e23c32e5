/* native-lib: the keys MainActivity reads through JNI. getAPIKey is the auth_token the signaling
   server checks. */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_tortelor_randomvideochat_MainActivity_getKey(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "randomvideochat-local-cipher-key");
}

JNIEXPORT jstring JNICALL
Java_com_tortelor_randomvideochat_MainActivity_getAPIKey(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "randomvideochat-local-api-key");
}
