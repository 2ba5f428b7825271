/*
 * Stands in for GStreamer for Android's libgstreamer_android.so, the native side of
 * org.freedesktop.gstreamer.GStreamer: GStreamer.init(context) starts GStreamer once per process,
 * and libstreamer_native_manager asks gst_is_initialized() before it builds a pipeline.
 * It holds no GStreamer: it only keeps the state that init sets.
 */
#include <jni.h>
#include <pthread.h>

static pthread_mutex_t gst_lock = PTHREAD_MUTEX_INITIALIZER;
static int gst_initialized;

/* Whether GStreamer.init has run in this process. */
int gst_is_initialized(void)
{
    int initialized;

    pthread_mutex_lock(&gst_lock);
    initialized = gst_initialized;
    pthread_mutex_unlock(&gst_lock);
    return initialized;
}

JNIEXPORT void JNICALL
Java_org_freedesktop_gstreamer_GStreamer_nativeInit(JNIEnv *env, jclass klass, jobject context)
{
    (void) klass;
    if (context == NULL) {
        jclass exception = (*env)->FindClass(env, "java/lang/Exception");
        if (exception != NULL)
            (*env)->ThrowNew(env, exception, "GStreamer.init needs a Context");
        return;
    }
    pthread_mutex_lock(&gst_lock);
    gst_initialized = 1;
    pthread_mutex_unlock(&gst_lock);
}
