/*
 * Stands in for libstreamer_native_manager.so, the native side of com.pelvovik.library.Stream.
 * It answers Stream's native methods and reports through the Java callbacks a GStreamer pipeline
 * reports through: nativeInit reads the four launch descriptions from Stream, checks them as
 * gst_parse_launch would need them (every ${VAR} resolved, ports in range, hosts given, SRTP keys
 * whole, the named elements the manager drives present) and reports onPipelineDidInit or
 * onPipelineDidFailToInit; nativePlay reports onPipelineDidStart (or onPipelineDidFailToStart
 * when nothing is initialised), then the H.264 parameter sets (SPS and PPS) of the doorbell's
 * video, so a call reaches its playing state. It sends and receives no media: pushed microphone
 * audio is only counted.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

/* In libgstreamer_android (gstreamer_android.c): whether GStreamer.init has run. */
extern int gst_is_initialized(void);

/* The doorbell camera's video format, the one Stream configures its decoder for. */
#define VIDEO_WIDTH 1280
#define VIDEO_HEIGHT 720

typedef struct {
    int initialized;
    int playing;
    int microphone_enabled;
    int speaker_enabled;
    float microphone_volume;
    int video_paused;
    int video_sender_paused;
    long long audio_bytes_sent;
} CustomData;

static pthread_mutex_t data_lock = PTHREAD_MUTEX_INITIALIZER;

static jfieldID custom_data_field_id;
static jmethodID on_gstreamer_initialized_id;
static jmethodID on_pipeline_did_init_id;
static jmethodID on_pipeline_did_fail_to_init_id;
static jmethodID on_pipeline_did_start_id;
static jmethodID on_pipeline_did_fail_to_start_id;
static jmethodID on_sps_obtained_id;
static jmethodID on_pps_obtained_id;
static jmethodID get_incoming_video_pipeline_id;
static jmethodID get_incoming_audio_pipeline_id;
static jmethodID get_outgoing_audio_pipeline_id;
static jmethodID get_outgoing_video_pipeline_id;
static jmethodID get_microphone_volume_id;

static CustomData *get_data(JNIEnv *env, jobject thiz)
{
    return (CustomData *) (intptr_t) (*env)->GetLongField(env, thiz, custom_data_field_id);
}

/* ---- launch descriptions ---- */

static int is_port(const char *value)
{
    char *end;
    long port;

    if (*value == '\0')
        return 0;
    port = strtol(value, &end, 10);
    return *end == '\0' && port > 0 && port <= 65535;
}

/*
 * An SRTP master key as the pipelines' aes-128-icm / hmac-sha1-80 policy takes it: 16 key and 14
 * salt bytes, two hex digits each (srtpenc's key, srtpdec's srtp-key caps field).
 */
static int is_srtp_key(const char *value)
{
    size_t digits = strspn(value, "0123456789abcdefABCDEF");

    return digits == 60 && (value[digits] == '\0' || value[digits] == ',');
}

/*
 * Splits a launch description into words (a double-quoted part stays in its word), checks each
 * property that names a port, a host or an SRTP key, and that every name in required[] names an
 * element.
 */
static int check_pipeline(const char *description, const char *const *required)
{
    char *copy, *p, *word, *key;
    const char *const *name;
    char found[8] = {0};
    int ok = 1;

    if (description == NULL || *description == '\0' || strstr(description, "${") != NULL)
        return 0;
    copy = strdup(description);
    if (copy == NULL)
        return 0;
    for (p = copy; ok && *p != '\0';) {
        int quoted = 0;
        char *eq, *out;

        while (*p == ' ' || *p == '\t' || *p == '\n')
            p++;
        if (*p == '\0')
            break;
        word = out = p;
        while (*p != '\0' && (quoted || (*p != ' ' && *p != '\t' && *p != '\n'))) {
            if (*p == '"')
                quoted = !quoted;
            else
                *out++ = *p;
            p++;
        }
        if (*p != '\0')
            p++;
        *out = '\0';
        if (quoted) {
            ok = 0;
            break;
        }
        eq = strchr(word, '=');
        if (eq == NULL)
            continue;
        *eq = '\0';
        if (strcmp(word, "port") == 0 || strcmp(word, "bind-port") == 0)
            ok = is_port(eq + 1);
        else if (strcmp(word, "host") == 0)
            ok = eq[1] != '\0';
        else if (strcmp(word, "key") == 0)
            ok = is_srtp_key(eq + 1);
        else if (strcmp(word, "caps") == 0 && (key = strstr(eq + 1, "srtp-key=(buffer)")) != NULL)
            ok = is_srtp_key(key + strlen("srtp-key=(buffer)"));
        else if (strcmp(word, "name") == 0)
            for (name = required; *name != NULL; name++)
                if (strcmp(*name, eq + 1) == 0)
                    found[name - required] = 1;
    }
    for (name = required; ok && *name != NULL; name++)
        ok = found[name - required];
    free(copy);
    return ok;
}

/* Calls a String getter of Stream; 1 when its description holds, -1 when it threw. */
static int check_stream_pipeline(JNIEnv *env, jobject thiz, jmethodID getter, const char *const *required)
{
    jstring description = (jstring) (*env)->CallObjectMethod(env, thiz, getter);
    const char *chars;
    int ok;

    if ((*env)->ExceptionCheck(env))
        return -1;
    if (description == NULL)
        return 0;
    chars = (*env)->GetStringUTFChars(env, description, NULL);
    if (chars == NULL)
        return -1;
    ok = check_pipeline(chars, required);
    (*env)->ReleaseStringUTFChars(env, description, chars);
    (*env)->DeleteLocalRef(env, description);
    return ok;
}

/* ---- H.264 parameter sets ---- */

typedef struct {
    unsigned char bytes[64];
    int bit;
} BitWriter;

static void put_bits(BitWriter *w, unsigned value, int count)
{
    while (count-- > 0) {
        if ((value >> count) & 1)
            w->bytes[w->bit / 8] |= (unsigned char) (0x80 >> (w->bit % 8));
        w->bit++;
    }
}

/* Exp-Golomb code of an unsigned value. */
static void put_ue(BitWriter *w, unsigned value)
{
    unsigned coded = value + 1;
    int length = 0;

    while ((coded >> length) > 1)
        length++;
    put_bits(w, 0, length);
    put_bits(w, coded, length + 1);
}

/* Stop bit and alignment, then the NAL unit with its start code and emulation prevention. */
static jobject finish_nal(JNIEnv *env, BitWriter *w)
{
    unsigned char nal[4 + 2 * sizeof w->bytes];
    int size = 0, zeros = 0, i, rbsp_size;
    jclass byte_buffer;
    jmethodID allocate_direct;
    jobject buffer;
    void *address;

    put_bits(w, 1, 1);
    rbsp_size = (w->bit + 7) / 8;
    nal[size++] = 0;
    nal[size++] = 0;
    nal[size++] = 0;
    nal[size++] = 1;
    for (i = 0; i < rbsp_size; i++) {
        if (zeros == 2 && w->bytes[i] <= 3) {
            nal[size++] = 3;
            zeros = 0;
        }
        nal[size++] = w->bytes[i];
        zeros = w->bytes[i] == 0 ? zeros + 1 : 0;
    }

    byte_buffer = (*env)->FindClass(env, "java/nio/ByteBuffer");
    if (byte_buffer == NULL)
        return NULL;
    allocate_direct = (*env)->GetStaticMethodID(env, byte_buffer, "allocateDirect", "(I)Ljava/nio/ByteBuffer;");
    if (allocate_direct == NULL)
        return NULL;
    buffer = (*env)->CallStaticObjectMethod(env, byte_buffer, allocate_direct, size);
    if (buffer == NULL)
        return NULL;
    address = (*env)->GetDirectBufferAddress(env, buffer);
    if (address == NULL)
        return NULL;
    memcpy(address, nal, size);
    return buffer;
}

static jobject make_sps(JNIEnv *env)
{
    BitWriter w = {{0}, 0};

    put_bits(&w, 0x67, 8);      /* nal_ref_idc 3, nal_unit_type 7 (SPS) */
    put_bits(&w, 66, 8);        /* profile_idc: Baseline */
    put_bits(&w, 0xC0, 8);      /* constraint_set0_flag, constraint_set1_flag */
    put_bits(&w, 31, 8);        /* level_idc 3.1 */
    put_ue(&w, 0);              /* seq_parameter_set_id */
    put_ue(&w, 0);              /* log2_max_frame_num_minus4 */
    put_ue(&w, 2);              /* pic_order_cnt_type */
    put_ue(&w, 1);              /* max_num_ref_frames */
    put_bits(&w, 0, 1);         /* gaps_in_frame_num_value_allowed_flag */
    put_ue(&w, (VIDEO_WIDTH + 15) / 16 - 1);   /* pic_width_in_mbs_minus1 */
    put_ue(&w, (VIDEO_HEIGHT + 15) / 16 - 1);  /* pic_height_in_map_units_minus1 */
    put_bits(&w, 1, 1);         /* frame_mbs_only_flag */
    put_bits(&w, 1, 1);         /* direct_8x8_inference_flag */
    put_bits(&w, 0, 1);         /* frame_cropping_flag */
    put_bits(&w, 0, 1);         /* vui_parameters_present_flag */
    return finish_nal(env, &w);
}

static jobject make_pps(JNIEnv *env)
{
    BitWriter w = {{0}, 0};

    put_bits(&w, 0x68, 8);      /* nal_ref_idc 3, nal_unit_type 8 (PPS) */
    put_ue(&w, 0);              /* pic_parameter_set_id */
    put_ue(&w, 0);              /* seq_parameter_set_id */
    put_bits(&w, 0, 1);         /* entropy_coding_mode_flag: CAVLC */
    put_bits(&w, 0, 1);         /* bottom_field_pic_order_in_frame_present_flag */
    put_ue(&w, 0);              /* num_slice_groups_minus1 */
    put_ue(&w, 0);              /* num_ref_idx_l0_default_active_minus1 */
    put_ue(&w, 0);              /* num_ref_idx_l1_default_active_minus1 */
    put_bits(&w, 0, 1);         /* weighted_pred_flag */
    put_bits(&w, 0, 2);         /* weighted_bipred_idc */
    put_ue(&w, 0);              /* pic_init_qp_minus26 (se 0) */
    put_ue(&w, 0);              /* pic_init_qs_minus26 (se 0) */
    put_ue(&w, 0);              /* chroma_qp_index_offset (se 0) */
    put_bits(&w, 1, 1);         /* deblocking_filter_control_present_flag */
    put_bits(&w, 0, 1);         /* constrained_intra_pred_flag */
    put_bits(&w, 0, 1);         /* redundant_pic_cnt_present_flag */
    return finish_nal(env, &w);
}

/* What h264parse hands on before the first frame: the SPS, then the PPS. */
static void report_parameter_sets(JNIEnv *env, jobject thiz)
{
    jobject sps, pps;

    sps = make_sps(env);
    if (sps == NULL)
        return;
    (*env)->CallVoidMethod(env, thiz, on_sps_obtained_id, sps);
    if ((*env)->ExceptionCheck(env))
        return;
    pps = make_pps(env);
    if (pps == NULL)
        return;
    (*env)->CallVoidMethod(env, thiz, on_pps_obtained_id, pps);
}

/* ---- Stream's native methods ---- */

JNIEXPORT jboolean JNICALL
Java_com_pelvovik_library_Stream_nativeClassInit(JNIEnv *env, jclass klass)
{
    /* A missing member leaves NoSuchFieldError or NoSuchMethodError pending for Stream's loader. */
#define METHOD(id, name, signature) \
    if ((id = (*env)->GetMethodID(env, klass, name, signature)) == NULL) return JNI_FALSE
    if ((custom_data_field_id = (*env)->GetFieldID(env, klass, "nMediaPipelineData", "J")) == NULL)
        return JNI_FALSE;
    METHOD(on_gstreamer_initialized_id, "onGStreamerInitialized", "()V");
    METHOD(on_pipeline_did_init_id, "onPipelineDidInit", "()V");
    METHOD(on_pipeline_did_fail_to_init_id, "onPipelineDidFailToInit", "()V");
    METHOD(on_pipeline_did_start_id, "onPipelineDidStart", "()V");
    METHOD(on_pipeline_did_fail_to_start_id, "onPipelineDidFailToStart", "()V");
    METHOD(on_sps_obtained_id, "onSpsObtained", "(Ljava/nio/ByteBuffer;)V");
    METHOD(on_pps_obtained_id, "onPpsObtained", "(Ljava/nio/ByteBuffer;)V");
    METHOD(get_incoming_video_pipeline_id, "getIncomingVideoPipeline", "()Ljava/lang/String;");
    METHOD(get_incoming_audio_pipeline_id, "getIncomingAudioPipeline", "()Ljava/lang/String;");
    METHOD(get_outgoing_audio_pipeline_id, "getOutgoingAudioPipeline", "()Ljava/lang/String;");
    METHOD(get_outgoing_video_pipeline_id, "getOutgoingVideoPipeline", "()Ljava/lang/String;");
    METHOD(get_microphone_volume_id, "getMicrophoneVolume", "()F");
#undef METHOD
    return JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_com_pelvovik_library_Stream_nativeInit(JNIEnv *env, jobject thiz)
{
    static const char *const incoming_video[] = {"video_sink", "rtcp_video_sink", NULL};
    static const char *const incoming_audio[] = {"speaker_volume", "rtcp_audio_sink", NULL};
    static const char *const outgoing_audio[] = {"mic_src", "mic_volume", NULL};
    static const char *const outgoing_video[] = {NULL};
    CustomData *data;
    int ok;

    pthread_mutex_lock(&data_lock);
    data = get_data(env, thiz);
    if (data == NULL) {
        data = calloc(1, sizeof *data);
        (*env)->SetLongField(env, thiz, custom_data_field_id, (jlong) (intptr_t) data);
    }
    pthread_mutex_unlock(&data_lock);
    if (data == NULL)
        return;

    if (!gst_is_initialized()) {
        (*env)->CallVoidMethod(env, thiz, on_pipeline_did_fail_to_init_id);
        return;
    }
    (*env)->CallVoidMethod(env, thiz, on_gstreamer_initialized_id);
    if ((*env)->ExceptionCheck(env))
        return;

    if ((ok = check_stream_pipeline(env, thiz, get_incoming_video_pipeline_id, incoming_video)) > 0)
        if ((ok = check_stream_pipeline(env, thiz, get_incoming_audio_pipeline_id, incoming_audio)) > 0)
            if ((ok = check_stream_pipeline(env, thiz, get_outgoing_audio_pipeline_id, outgoing_audio)) > 0)
                ok = check_stream_pipeline(env, thiz, get_outgoing_video_pipeline_id, outgoing_video);
    if (ok < 0)
        return;
    data->initialized = ok;
    (*env)->CallVoidMethod(env, thiz, ok ? on_pipeline_did_init_id : on_pipeline_did_fail_to_init_id);
}

JNIEXPORT void JNICALL
Java_com_pelvovik_library_Stream_nativePlay(JNIEnv *env, jobject thiz)
{
    CustomData *data = get_data(env, thiz);

    if (data == NULL || !data->initialized) {
        (*env)->CallVoidMethod(env, thiz, on_pipeline_did_fail_to_start_id);
        return;
    }
    data->playing = 1;
    data->video_sender_paused = 0;
    (*env)->CallVoidMethod(env, thiz, on_pipeline_did_start_id);
    if (!(*env)->ExceptionCheck(env) && !data->video_paused)
        report_parameter_sets(env, thiz);
}

JNIEXPORT void JNICALL
Java_com_pelvovik_library_Stream_nativePause(JNIEnv *env, jobject thiz)
{
    CustomData *data = get_data(env, thiz);

    if (data != NULL)
        data->playing = 0;
}

JNIEXPORT void JNICALL
Java_com_pelvovik_library_Stream_nativeStop(JNIEnv *env, jobject thiz)
{
    CustomData *data = get_data(env, thiz);

    if (data != NULL) {
        data->playing = 0;
        data->initialized = 0;
    }
}

JNIEXPORT void JNICALL
Java_com_pelvovik_library_Stream_nativeFinalize(JNIEnv *env, jobject thiz)
{
    CustomData *data;

    pthread_mutex_lock(&data_lock);
    data = get_data(env, thiz);
    (*env)->SetLongField(env, thiz, custom_data_field_id, 0);
    pthread_mutex_unlock(&data_lock);
    free(data);
}

JNIEXPORT void JNICALL
Java_com_pelvovik_library_Stream_nativePushAudioBuffer(JNIEnv *env, jobject thiz, jbyteArray buffer)
{
    CustomData *data;

    /* The outgoing audio thread pushes while the main thread may finalize. */
    pthread_mutex_lock(&data_lock);
    data = get_data(env, thiz);
    if (data != NULL && buffer != NULL && data->playing && data->microphone_enabled)
        data->audio_bytes_sent += (*env)->GetArrayLength(env, buffer);
    pthread_mutex_unlock(&data_lock);
}

JNIEXPORT void JNICALL
Java_com_pelvovik_library_Stream_nativeSetMicrophoneEnabled(JNIEnv *env, jobject thiz, jboolean enabled)
{
    CustomData *data = get_data(env, thiz);

    if (data == NULL)
        return;
    data->microphone_enabled = enabled;
    if (enabled) {
        /* The volume element of the microphone takes the adapter's volume when it opens. */
        jfloat volume = (*env)->CallFloatMethod(env, thiz, get_microphone_volume_id);
        if (!(*env)->ExceptionCheck(env))
            data->microphone_volume = volume;
    }
}

JNIEXPORT void JNICALL
Java_com_pelvovik_library_Stream_nativeSetSpeakerEnabled(JNIEnv *env, jobject thiz, jboolean enabled)
{
    CustomData *data = get_data(env, thiz);

    if (data != NULL)
        data->speaker_enabled = enabled;
}

JNIEXPORT void JNICALL
Java_com_pelvovik_library_Stream_nativePauseVideo(JNIEnv *env, jobject thiz)
{
    CustomData *data = get_data(env, thiz);

    if (data != NULL)
        data->video_paused = 1;
}

JNIEXPORT void JNICALL
Java_com_pelvovik_library_Stream_nativeResumeVideo(JNIEnv *env, jobject thiz)
{
    CustomData *data = get_data(env, thiz);

    if (data == NULL)
        return;
    data->video_paused = 0;
    /* The decoder starts again from the parameter sets. */
    if (data->playing)
        report_parameter_sets(env, thiz);
}

JNIEXPORT void JNICALL
Java_com_pelvovik_library_Stream_nativePauseVideoSender(JNIEnv *env, jobject thiz)
{
    CustomData *data = get_data(env, thiz);

    if (data != NULL)
        data->video_sender_paused = 1;
}
