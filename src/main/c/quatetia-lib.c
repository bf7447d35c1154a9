/*
 * quatetia-lib: signs a request for HttpRequest.encrypt. The signature is the lower-case hex MD5
 * of the pairs "key=value" joined by "&", in the order given (HttpRequest sorts the keys).
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT jstring JNICALL
Java_com_quatetia_sdk_network_HttpRequest_encrypt(JNIEnv *env, jclass clazz, jobject context,
                                                  jobjectArray keys, jobjectArray values) {
    jsize count = (*env)->GetArrayLength(env, keys);
    jclass builderClass = (*env)->FindClass(env, "java/lang/StringBuilder");
    jmethodID init = (*env)->GetMethodID(env, builderClass, "<init>", "()V");
    jmethodID append = (*env)->GetMethodID(env, builderClass, "append",
                                           "(Ljava/lang/String;)Ljava/lang/StringBuilder;");
    jmethodID toString = (*env)->GetMethodID(env, builderClass, "toString", "()Ljava/lang/String;");
    jobject sb = (*env)->NewObject(env, builderClass, init);
    for (jsize i = 0; i < count; i++) {
        jobject key = (*env)->GetObjectArrayElement(env, keys, i);
        jobject value = (*env)->GetObjectArrayElement(env, values, i);
        if (i > 0) {
            (*env)->DeleteLocalRef(env, (*env)->CallObjectMethod(env, sb, append, (*env)->NewStringUTF(env, "&")));
        }
        (*env)->DeleteLocalRef(env, (*env)->CallObjectMethod(env, sb, append, key));
        (*env)->DeleteLocalRef(env, (*env)->CallObjectMethod(env, sb, append, (*env)->NewStringUTF(env, "=")));
        (*env)->DeleteLocalRef(env, (*env)->CallObjectMethod(env, sb, append, value));
        (*env)->DeleteLocalRef(env, key);
        (*env)->DeleteLocalRef(env, value);
    }
    jobject text = (*env)->CallObjectMethod(env, sb, toString);
    jclass util = (*env)->FindClass(env, "com/quatetia/sdk/util/EncryptUtil");
    jmethodID md5 = (*env)->GetStaticMethodID(env, util, "md5", "(Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, util, md5, text);
}
