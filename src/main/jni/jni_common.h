/*
 * JNI pieces shared by the libraries of this folder. Each library is built from its own .c file,
 * so everything here is static inline and every library has its own copy.
 */
#ifndef JNI_COMMON_H
#define JNI_COMMON_H

#include <jni.h>
#include <stdint.h>

/* The Java object's long field cdata holds the address of the library's state for that object. */
static inline jfieldID cdata_field(JNIEnv *env, jobject thiz)
{
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jfieldID fid = (*env)->GetFieldID(env, cls, "cdata", "J");
    (*env)->DeleteLocalRef(env, cls);
    return fid;
}

static inline void *get_cdata(JNIEnv *env, jobject thiz)
{
    return (void *)(intptr_t)(*env)->GetLongField(env, thiz, cdata_field(env, thiz));
}

static inline void set_cdata(JNIEnv *env, jobject thiz, void *state)
{
    (*env)->SetLongField(env, thiz, cdata_field(env, thiz), (jlong)(intptr_t)state);
}

/* The object's method, or NULL (with no exception left pending) when its class has none. */
static inline jmethodID find_method(JNIEnv *env, jobject obj, const char *name, const char *sig)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID mid = (*env)->GetMethodID(env, cls, name, sig);
    (*env)->DeleteLocalRef(env, cls);
    if (mid == NULL)
        (*env)->ExceptionClear(env);
    return mid;
}

/* Prints and clears an exception that a call into Java left pending. */
static inline void clear_exception(JNIEnv *env)
{
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

/* Calls a void () method found with find_method; nothing when there is none. */
static inline void call_void(JNIEnv *env, jobject obj, jmethodID mid)
{
    if (mid == NULL)
        return;
    (*env)->CallVoidMethod(env, obj, mid);
    clear_exception(env);
}

#endif
