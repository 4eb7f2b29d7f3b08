/* Stand-in for the recorder library AVRecord (the native of com.zenbeno.sdk.AVRecordJni): takes the
 * audio pushed to it and answers with the number of samples it took from that push (-1 for no data or
 * a sample size under 8 bits). */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_zenbeno_sdk_AVRecordJni_PushAudioData(JNIEnv *env, jobject rec, jint len, jbyteArray data, jint bitsPerSample) {
	jsize n;
	if (data == NULL || bitsPerSample < 8 || len < 0) {
		return -1;
	}
	n = (*env)->GetArrayLength(env, data);
	if (len < n) {
		n = len;
	}
	return n / (bitsPerSample / 8);
}
