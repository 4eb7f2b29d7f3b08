/* Stand-in for the echo canceller library WebRtcAecm (the natives of com.seldeto.hycsdk.WebRtcAecm):
 * no echo model; AudioAECProc passes the near-end (microphone) audio through unchanged. */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_seldeto_hycsdk_WebRtcAecm_InitAudioAEC(JNIEnv *env, jobject aec, jint sampleRate, jint framePerSecond) {
	return 0;
}

JNIEXPORT jint JNICALL Java_com_seldeto_hycsdk_WebRtcAecm_AudioAECProc(JNIEnv *env, jobject aec, jbyteArray nearEnd, jbyteArray farEnd, jbyteArray out) {
	jsize n = (*env)->GetArrayLength(env, nearEnd);
	jbyte *pcm;
	if ((*env)->GetArrayLength(env, out) < n) {
		n = (*env)->GetArrayLength(env, out);
	}
	pcm = (*env)->GetByteArrayElements(env, nearEnd, NULL);
	(*env)->SetByteArrayRegion(env, out, 0, n, pcm);
	(*env)->ReleaseByteArrayElements(env, nearEnd, pcm, JNI_ABORT);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_seldeto_hycsdk_WebRtcAecm_ExitSpeexDsp(JNIEnv *env, jobject aec) {
	return 0;
}
