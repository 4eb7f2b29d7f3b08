/*
 * Wraps the platform TextToSpeech engine in two listener interfaces. The engine starts
 * asynchronously: init creates it once, and its OnInitListener sets the Chinese locale, attaches
 * SpeakProgress and sets isReady. The init listener then receives the code together with the text
 * saved by the latest init call. playUnStop speaks only after isReady, and engine progress is
 * reposted to the main thread before the speak listener sees it.
 */
package belletec.plugins.m.cordova.xunfei;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.iflytek.cloud.SpeechError;

import java.util.Locale;

/**
 * The project's text-to-speech helper (push messages, test screen): speaks through the platform
 * TextToSpeech. init(text) starts the engine and hands text back to onInit; playUnStop queues speech.
 */
public class MXFTTS {

	public interface MXFTTSInitListener {
		void onInit(int code, String text);
	}

	public interface MXFTTSSpeakListener {
		void onBegin();

		void onError(int code);

		void onCompleted(SpeechError error);
	}

	/**
	 * Static and shared by every instance; once speechUtilityInit has run, new instances take this
	 * context instead of the one passed in.
	 */
	private static Context appContext;

	public boolean isReady = false;

	private Context context;
	private TextToSpeech tts;
	/**
	 * Saved by every init call. A call made while the engine is still starting replaces it, so
	 * onInit hands back only the last text.
	 */
	private String pendingText;
	/**
	 * Makes each utterance id distinct: mxftts1, mxftts2 and so on.
	 */
	private int utteranceCount = 0;
	private MXFTTSInitListener initListener;
	private MXFTTSSpeakListener speakListener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** Keeps the application context the engines are created with. */
	public static void speechUtilityInit(Context context) {
		appContext = context.getApplicationContext();
	}

	public MXFTTS(Context context) {
		this.context = appContext != null ? appContext : context;
	}

	public void setInitListener(MXFTTSInitListener listener) {
		this.initListener = listener;
	}

	public void setSpeakListener(MXFTTSSpeakListener listener) {
		this.speakListener = listener;
	}

	/** Starts the engine; when it is up, onInit(0, text) (or the engine's error code) is called. */
	public void init(String text) {
		pendingText = text;
		if (isReady) {
			notifyInit(0);
		} else if (tts == null) {
			tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					if (status == TextToSpeech.SUCCESS) {
						tts.setLanguage(Locale.CHINA);
						tts.setOnUtteranceProgressListener(new SpeakProgress());
						isReady = true;
						notifyInit(0);
					} else {
						// Dropping the failed engine lets the next init call build a new one.
						tts = null;
						notifyInit(status);
					}
				}
			});
		}
	}

	/** Adds text to the speech queue without stopping what is being spoken. */
	public void playUnStop(String text) {
		// Starts as ERROR so that a call made before isReady reaches the speak listener's onError
		// instead of speaking.
		int result = TextToSpeech.ERROR;
		if (isReady) {
			result = tts.speak(text, TextToSpeech.QUEUE_ADD, null, "mxftts" + (++utteranceCount));
		}
		if (result != TextToSpeech.SUCCESS && speakListener != null) {
			speakListener.onError(result);
		}
	}

	private void notifyInit(int code) {
		if (initListener != null) {
			initListener.onInit(code, pendingText);
		}
	}

	/** Engine progress, handed to the speak listener on the main thread. */
	private class SpeakProgress extends UtteranceProgressListener {
		@Override
		public void onStart(String utteranceId) {
			// Engine callbacks can come from a thread other than the main one, so each is posted
			// to the main looper first.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (speakListener != null) {
						speakListener.onBegin();
					}
				}
			});
		}

		@Override
		public void onDone(String utteranceId) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (speakListener != null) {
						// No SpeechError is built here; null stands for a finished utterance.
						speakListener.onCompleted(null);
					}
				}
			});
		}

		@Override
		public void onError(String utteranceId) {
			// The one-argument callback carries no code, so TextToSpeech.ERROR is forwarded to the
			// two-argument form.
			onError(utteranceId, TextToSpeech.ERROR);
		}

		@Override
		public void onError(String utteranceId, final int errorCode) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (speakListener != null) {
						speakListener.onError(errorCode);
					}
				}
			});
		}
	}
}
