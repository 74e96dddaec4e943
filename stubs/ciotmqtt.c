/* Stand-in for the platform's native library libciotmqtt, over libmosquitto. */
#include <jni.h>
#include <mosquitto.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static JavaVM *jvm;
static jobject opts, cb;
static struct mosquitto *mosq;
static char upTopic[256], downTopic[256];
static volatile int connected;
static int debug;
static long long lastId;

static char *sfield(JNIEnv *env, jobject o, const char *name, char *buf) {
    jstring s = (*env)->GetObjectField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "Ljava/lang/String;"));
    const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : "null";
    snprintf(buf, 128, "%s", c);
    if (s) (*env)->ReleaseStringUTFChars(env, s, c);
    return buf;
}

static int ifield(JNIEnv *env, jobject o, const char *name) {
    return (*env)->GetIntField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "I"));
}

static jmethodID method(JNIEnv *env, const char *name, const char *sig) {
    return (*env)->GetMethodID(env, (*env)->GetObjectClass(env, cb), name, sig);
}

static JNIEnv *attach(void) {
    JNIEnv *env;
    (*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **)&env, NULL);
    return env;
}

static long long up(const char *kind, long long id, const char *body) {
    char m[strlen(kind) + strlen(body) + 24];
    int n = sprintf(m, "%s %lld %s", kind, id, body);
    int rc = mosquitto_publish(mosq, NULL, upTopic, n, m, 1, false);
    if (debug) printf("send %s: %s\n", upTopic, m), fflush(stdout);
    return rc == MOSQ_ERR_SUCCESS ? id : -1;
}

static long long ask(JNIEnv *env, const char *kind, const char *handler, long long id, const char *body) {
    jstring a;
    const char *c;
    long long r;
    (*env)->PushLocalFrame(env, 8);
    a = (*env)->CallObjectMethod(env, cb, method(env, handler, "(JLjava/lang/String;)Ljava/lang/String;"), (jlong)id, (*env)->NewStringUTF(env, body));
    c = a ? (*env)->GetStringUTFChars(env, a, NULL) : "";
    r = up(kind, id, c);
    if (a) (*env)->ReleaseStringUTFChars(env, a, c);
    (*env)->PopLocalFrame(env, NULL);
    return r;
}

static void event(JNIEnv *env, const char *name, const char *msg) {
    (*env)->PushLocalFrame(env, 8);
    if (msg) (*env)->CallVoidMethod(env, cb, method(env, name, "(Ljava/lang/String;)V"), (*env)->NewStringUTF(env, msg));
    else (*env)->CallVoidMethod(env, cb, method(env, name, "()V"));
    (*env)->PopLocalFrame(env, NULL);
}

static void on_connect(struct mosquitto *m, void *data, int rc) {
    if (rc) return;
    connected = 1;
    mosquitto_subscribe(m, NULL, downTopic, 1);
    event(attach(), "onConnected", "connected");
}

static void on_disconnect(struct mosquitto *m, void *data, int rc) {
    connected = 0;
    event(attach(), "onConnectionLost", rc ? mosquitto_strerror(rc) : "disconnected");
}

static void on_message(struct mosquitto *m, void *data, const struct mosquitto_message *msg) {
    JNIEnv *env = attach();
    char *s = strndup(msg->payload, msg->payloadlen), *body = strchr(s, ' '), *end;
    long long id;
    if (debug) printf("recv %s: %s\n", msg->topic, s), fflush(stdout);
    if (body) *body++ = 0;
    else body = "";
    id = strtoll(body, &end, 10);
    end += *end == ' ';
    if (!strcmp(s, "control")) ask(env, "control", "onControlDataEvent", id, end);
    else if (!strcmp(s, "runData")) ask(env, "runData", "onRunDataEventRequest", id, end);
    else if (!strcmp(s, "model")) event(env, "onPhysicalModel", body);
    else if (!strcmp(s, "unbind")) event(env, "onUnBindEvent", NULL);
    else if (!strcmp(s, "offline")) {
        event(env, "onForceOffLineEvent", NULL);
        mosquitto_disconnect(m);
    }
    free(s);
}

JNIEXPORT void Java_io_dalnovan_mqtt_IotMqttSdk_constructor(JNIEnv *env, jobject self) {
    mosquitto_lib_init();
}

JNIEXPORT void Java_io_dalnovan_mqtt_IotMqttSdk_bootstrap(JNIEnv *env, jobject self, jobject opt) {
    char sn[128], product[128];
    sfield(env, opt, "devSn", sn);
    sfield(env, opt, "productCode", product);
    (*env)->GetJavaVM(env, &jvm);
    opts = (*env)->NewGlobalRef(env, opt);
    cb = (*env)->NewGlobalRef(env, (*env)->GetObjectField(env, opt, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, opt), "onMqttCallBack", "Lio/dalnovan/mqtt/OnMqttCallBack;")));
    snprintf(upTopic, sizeof upTopic, "%s/%s/up", product, sn);
    snprintf(downTopic, sizeof downTopic, "%s/%s/down", product, sn);
    mosq = mosquitto_new(sn, true, NULL);
    mosquitto_connect_callback_set(mosq, on_connect);
    mosquitto_disconnect_callback_set(mosq, on_disconnect);
    mosquitto_message_callback_set(mosq, on_message);
    mosquitto_connect_async(mosq, "localhost", 1883, 60);
    mosquitto_loop_start(mosq);
}

JNIEXPORT void Java_io_dalnovan_mqtt_IotMqttSdk_print(JNIEnv *env, jobject self) {
    const char *names[] = {"devSn", "productCode", "ver", "productVer", "priority", "authMode", "authLevel"};
    jobject list = (*env)->GetObjectField(env, opts, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, opts), "devVer", "Ljava/util/ArrayList;"));
    jobjectArray devVer = (*env)->CallObjectMethod(env, list, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, list), "toArray", "()[Ljava/lang/Object;"));
    int i, n = (*env)->GetArrayLength(env, devVer);
    char a[128], b[128];
    for (i = 0; i < 7; i++)
        if (i < 3) printf("%s: %s\n", names[i], sfield(env, opts, names[i], a));
        else printf("%s: %d\n", names[i], ifield(env, opts, names[i]));
    for (i = 0; i < n; i++) {
        jobject d = (*env)->GetObjectArrayElement(env, devVer, i);
        printf("devVer[%d]: software=%s hardware=%s devNum=%d\n", i, sfield(env, d, "software", a),
               sfield(env, d, "hardware", b), ifield(env, d, "devNum"));
    }
    fflush(stdout);
}

JNIEXPORT jstring Java_io_dalnovan_mqtt_IotMqttSdk_getUpwardTopic(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, upTopic);
}

JNIEXPORT jstring Java_io_dalnovan_mqtt_IotMqttSdk_getDowwardTopic(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, downTopic);
}

static jlong report(JNIEnv *env, const char *kind, jstring s) {
    const char *c;
    long long r;
    if (!connected) return -1;
    c = (*env)->GetStringUTFChars(env, s, NULL);
    r = up(kind, ++lastId, c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

JNIEXPORT jlong Java_io_dalnovan_mqtt_IotMqttSdk_sendRunData(JNIEnv *env, jobject self, jstring s) {
    return report(env, "runData", s);
}

JNIEXPORT jlong Java_io_dalnovan_mqtt_IotMqttSdk_testTargetDevice(JNIEnv *env, jobject self, jstring msg) {
    return report(env, "target", msg);
}

JNIEXPORT jlong Java_io_dalnovan_mqtt_IotMqttSdk_testRunDataRequest(JNIEnv *env, jobject self) {
    return connected ? ask(env, "runData", "onRunDataEventRequest", ++lastId, "") : -1;
}

JNIEXPORT jlong Java_io_dalnovan_mqtt_IotMqttSdk_testControlData(JNIEnv *env, jobject self) {
    return connected ? ask(env, "control", "onControlDataEvent", ++lastId, "") : -1;
}

JNIEXPORT void Java_io_dalnovan_mqtt_IotMqttSdk_jniDebug(JNIEnv *env, jobject self) {
    debug = 1;
}
