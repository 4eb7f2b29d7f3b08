/* Stand-in for the video engine's native library HYC-SDK (the natives of com.seldeto.hycsdk.SdkJni
 * the app calls): keeps the server and account it is given, answers Login with the SDK's login
 * stages through SdkJni.OnLogin (100 connecting, 200 logged in; 401 for an empty account or
 * password), answers AcceptInvite with the caller's ACK through SdkJni.onDlgStatus, and accepts
 * the audio and video pushed into a call. */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static char server[256];
static char account[128];
static long long videoBytes;
static long long audioBytes;

static void copy(JNIEnv *env, jstring s, char *out, size_t size) {
	const char *c;
	out[0] = 0;
	if (s == NULL || (c = (*env)->GetStringUTFChars(env, s, NULL)) == NULL) {
		return;
	}
	strncpy(out, c, size - 1);
	out[size - 1] = 0;
	(*env)->ReleaseStringUTFChars(env, s, c);
}

static void onLogin(JNIEnv *env, jobject sdk, const char *code, const char *info) {
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, sdk), "OnLogin",
			"(Ljava/lang/String;Ljava/lang/String;I)V");
	(*env)->CallVoidMethod(env, sdk, m, (*env)->NewStringUTF(env, code), (*env)->NewStringUTF(env, info), 0);
}

JNIEXPORT jint JNICALL Java_com_seldeto_hycsdk_SdkJni_Init(JNIEnv *env, jobject sdk, jstring logPath, jint level) {
	return 0;
}

JNIEXPORT void JNICALL Java_com_seldeto_hycsdk_SdkJni_Release(JNIEnv *env, jobject sdk) {
	account[0] = 0;
}

JNIEXPORT void JNICALL Java_com_seldeto_hycsdk_SdkJni_UnInit(JNIEnv *env, jobject sdk) {
	account[0] = 0;
	server[0] = 0;
}

JNIEXPORT jint JNICALL Java_com_seldeto_hycsdk_SdkJni_SetPreferNet(JNIEnv *env, jobject sdk, jstring type) {
	return 0;
}

JNIEXPORT jint JNICALL Java_com_seldeto_hycsdk_SdkJni_SetADNS(JNIEnv *env, jobject sdk, jstring addr, jint port) {
	char host[200];
	copy(env, addr, host, sizeof host);
	snprintf(server, sizeof server, "%s:%d", host, (int) port);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_seldeto_hycsdk_SdkJni_Login(JNIEnv *env, jobject sdk, jstring user, jstring pwd, jstring option) {
	char password[128];
	copy(env, user, account, sizeof account);
	copy(env, pwd, password, sizeof password);
	if (account[0] == 0 || password[0] == 0) {
		onLogin(env, sdk, "401", "account or password is empty");
		return 0;
	}
	onLogin(env, sdk, "100", "connecting");
	if (!(*env)->ExceptionCheck(env)) {
		onLogin(env, sdk, "200", "logged in");
	}
	return 0;
}

JNIEXPORT jint JNICALL Java_com_seldeto_hycsdk_SdkJni_Logout(JNIEnv *env, jobject sdk) {
	account[0] = 0;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_seldeto_hycsdk_SdkJni_AcceptInvite(JNIEnv *env, jobject sdk, jint dialog, jboolean audio, jboolean video) {
	char ack[512];
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, sdk), "onDlgStatus",
			"(ILjava/lang/String;Ljava/lang/String;)I");
	snprintf(ack, sizeof ack, "<Request><Head>ACK sip:%s@%s SIP/2.0\nCSeq: 1 ACK</Head><Body></Body></Request>",
			account, server);
	(*env)->CallIntMethod(env, sdk, m, dialog, (*env)->NewStringUTF(env, "Remote"), (*env)->NewStringUTF(env, ack));
	return 0;
}

JNIEXPORT jint JNICALL Java_com_seldeto_hycsdk_SdkJni_RejectInvite(JNIEnv *env, jobject sdk, jint dialog) {
	return 0;
}

JNIEXPORT jint JNICALL Java_com_seldeto_hycsdk_SdkJni_StopCall(JNIEnv *env, jobject sdk, jint dialog) {
	return 0;
}

JNIEXPORT jint JNICALL Java_com_seldeto_hycsdk_SdkJni_PushVideoData(JNIEnv *env, jobject sdk, jint dialog, jbyteArray data, jint length) {
	videoBytes += length;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_seldeto_hycsdk_SdkJni_PushAudioData(JNIEnv *env, jobject sdk, jint dialog, jbyteArray data, jint length) {
	audioBytes += length;
	return 0;
}
