/*
 * Captures microphone PCM on its own thread in chunks of bufferSize bytes and pushes each full
 * chunk to the native SDK. When WebRtcAecm is loaded, each chunk first goes through its echo
 * cancellation, using the last block written for playback as the reference. getInstance creates
 * one shared instance. start runs setup, which builds the recorder and then the track, and
 * launches run. run calls startRecording and loops while the static recording flag holds.
 * writePlayback feeds the AudioTrack and keeps the echo reference. stopAudio, under the same lock,
 * tears everything down and clears the thread so a later start sets up afresh.
 */
package com.zenbeno.sdk.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import com.seldeto.hycsdk.SdkJni;
import com.seldeto.hycsdk.WebRtcAecm;

import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.AppLog;

public class AudioStreamer implements AudioRecord.OnRecordPositionUpdateListener, Runnable {
    private static final String TAG = AudioStreamer.class.getSimpleName();
    /**
     * Created once. The arguments of any later getInstance call are ignored.
     */
    private static AudioStreamer instance = null;
    /**
     * Static and volatile so the capture loop in run sees a write from stopAudio on another thread
     * and ends.
     */
    private static volatile boolean recording;
    private AudioTrack audioTrack;
    private AudioRecord audioRecord;
    private int outputChannels;
    private int inputChannels;
    private AcousticEchoCanceler echoCanceler;

    private Integer bufferSize;
    private Integer sampleRate;

    private int outputMode;
    private int inputMode;

    private Thread thread;
    /**
     * inputBuffer fills from the recorder until it holds bufferSize bytes, which makes one chunk.
     * processedBuffer carries the echo-cancelled copy, and echoReference holds the last playback
     * block.
     */
    private byte[] inputBuffer;
    private byte[] outputBuffer;
    private byte[] echoReference;
    private byte[] processedBuffer;
    /**
     * Shared by writePlayback and stopAudio, so the track cannot be stopped and released while a
     * write is in progress.
     */
    private Object lock = new Object();
    boolean running;

    private AudioStreamer(int outputChannels, int inputChannels, int sampleRate, int bufferSize) {
        this.outputChannels = outputChannels;
        this.inputChannels = inputChannels;
        this.sampleRate = sampleRate;
        this.bufferSize = bufferSize;
    }

    /**
     * Uses double-checked creation under the class lock, so concurrent first calls still build
     * only one instance.
     */
    public static AudioStreamer getInstance(int outputChannels, int inputChannels, int sampleRate, int bufferSize) {
        if (instance == null) {
            synchronized (AudioStreamer.class) {
                if (instance == null) {
                    instance = new AudioStreamer(outputChannels, inputChannels, sampleRate, bufferSize);
                }
            }
        }
        return instance;
    }

    /**
     * Builds a 16-bit PCM streaming track at the minimum buffer size the platform reports for this
     * rate and layout. A channel count of 1 gives mono, and any other count gives stereo.
     * outputMode records 1 or 2 to match.
     */
    private void setupOutput(int channels, int sampleRate, int bufferSize) {
        int outputChannelConfig;

        // channel count of the output
        outputMode = 2;
        if (channels == 1) {
            outputChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
            outputMode = 1;
        } else {
            outputChannelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        }
        int minSizeBytes = AudioTrack.getMinBufferSize(sampleRate,
                outputChannelConfig,
                AudioFormat.ENCODING_PCM_16BIT);
        outputBuffer = new byte[this.bufferSize];
        for (int i = 0; i < outputBuffer.length; ++i) outputBuffer[i] = 0;
        // When platform AEC is available and a recorder already exists, the track joins the
        // recorder's audio session so the canceller can relate played and captured sound. This
        // only works because setup builds the input first.
        if (isAecSupported() && audioRecord != null) {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                    sampleRate,
                    outputChannelConfig,
                    AudioFormat.ENCODING_PCM_16BIT,
                    minSizeBytes,
                    AudioTrack.MODE_STREAM, audioRecord.getAudioSessionId());
        } else {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                    sampleRate,
                    outputChannelConfig,
                    AudioFormat.ENCODING_PCM_16BIT,
                    minSizeBytes,
                    AudioTrack.MODE_STREAM);
        }

        Log.i("OF", "sound output setup with buffersize: " + minSizeBytes);
    }

    /**
     * With AEC supported, the recorder uses the VOICE_COMMUNICATION source and gets a platform
     * echo canceller on its session; otherwise it uses the plain MIC. The recorder itself gets the
     * platform minimum buffer. inputBuffer and processedBuffer use the configured bufferSize,
     * which decides how many bytes make one pushed chunk.
     */
    private void setupInput(int channels, int sampleRate, int bufferSize) {
        int inputChannelConfig;
        // channel count of the input
        inputMode = 2;
        if (channels == 1) {
            inputMode = 1;
            inputChannelConfig = AudioFormat.CHANNEL_IN_MONO;
        } else {
            inputChannelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        }
        int minSizeBytes = AudioRecord.getMinBufferSize(sampleRate,
                inputChannelConfig,
                AudioFormat.ENCODING_PCM_16BIT);
        if (isAecSupported()) {
            audioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                    sampleRate,
                    inputChannelConfig,
                    AudioFormat.ENCODING_PCM_16BIT,
                    minSizeBytes);
            enableEchoCanceler(audioRecord.getAudioSessionId());
        } else {
            audioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.MIC,
                    sampleRate,
                    inputChannelConfig,
                    AudioFormat.ENCODING_PCM_16BIT,
                    minSizeBytes);
        }
        inputBuffer = new byte[this.bufferSize];
        processedBuffer = new byte[this.bufferSize];
        Log.i("OF", "sound input setup with buffersize: " + minSizeBytes);
    }

    /**
     * Does its work only while no thread exists, so a start before stopAudio reuses the existing
     * recorder and track. A zero channel count skips that side and leaves its object null.
     */
    public void setup() {
        Log.i("OF", "SoundStream setup");
        if (thread == null) {
            if (inputChannels > 0) {
                setupInput(inputChannels, sampleRate, bufferSize);
            } else {
                Log.i("OF", "no input channels");
            }
            // Comes after input because setupOutput reads audioRecord's session id when AEC is
            // supported.
            if (outputChannels > 0) {
                setupOutput(outputChannels, sampleRate, bufferSize);
            }
        }
    }

    /**
     * Every call spawns a new thread. That thread's run returns at once if recording is already
     * true, so a second start while capturing only repeats setup.
     */
    public void start() {
        setup();
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Starts the recorder and then checks that it actually reached the recording state. If it did
     * not, stopAudio tears everything down and recording stays false, so the loop in run never
     * starts. The native canceller is initialised only after recording is confirmed. Any exception
     * also leaves recording false.
     */
    public void startRecording() {
        try {
            if (audioRecord != null
                    && audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
                audioRecord.startRecording();
                int status = audioRecord.getRecordingState();
                if (status != AudioRecord.RECORDSTATE_RECORDING) {
                    AppLog.debug("sdsd", "start record failed the cur status is " + status);
                    stopAudio();
                    return;
                }
                if (WebRtcAecm.isLoaded) {
                    int ret;
                    ret = WebRtcAecm.getinstance().InitAudioAEC(8000, 40);
                    if (ret != 0) {
                        AppLog.debug("HycSDkTest", " WebRtcAec.getinstance().InitAudioAEC(160, 40) Error is " + ret);
                    }
                }
            }
            // Playback starts whenever a track exists, even if no recorder was built.
            if (audioTrack != null)
                audioTrack.play();
            recording = true;
        } catch (Exception e) {
            recording = false;
            AppLog.logException(e);
        }
    }

    /**
     * Clears recording first, so run's loop ends on its next check. Releasing the track and
     * recorder happens under the lock that writePlayback also takes. Clearing thread lets the next
     * start rebuild the recorder and track.
     */
    public void stopAudio() {
        synchronized (lock) {
            if (WebRtcAecm.isLoaded) {
                WebRtcAecm.getinstance().ExitSpeexDsp();
            }
            recording = false;
            releaseEchoCanceler();
            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
            }
            if (audioRecord != null) {
                try {
                    // A recorder that never initialised is dropped without calling stop or
                    // release.
                    if (audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
                        audioRecord.stop();
                        audioRecord.release();
                    }
                    audioRecord = null;
                } catch (Exception e) {
                    AppLog.logException(e);
                }
            }
            thread = null;
        }
    }

    /**
     * Raises the thread to urgent audio priority, then keeps reading into inputBuffer at a growing
     * offset until it is full. Once full, it sends the chunk and resets the offset. Example: with
     * bufferSize 640 and reads of 320 bytes, the offset goes to 320, then 640, and the next pass
     * pushes all 640 bytes.
     */
    @Override
    public void run() {
        if (!recording) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            running = true;
            startRecording();
            int offsetInBytes = 0;
            int numBytes = 0;

            while (recording) {
                if (inputBuffer == null || offsetInBytes < inputBuffer.length) {
                    // Without a recorder (or input buffer) numBytes is 0, so the loop returns on
                    // the next check. The recorder is read once, as stopAudio may drop it meanwhile.
                    AudioRecord record = audioRecord;
                    if (record != null) {
                        numBytes = record.read(inputBuffer,
                                offsetInBytes,
                                inputBuffer.length - offsetInBytes);
                    } else {
                        numBytes = 0;
                    }
                    // An error code or a zero-byte read ends run without clearing recording or
                    // releasing the recorder and track. stopAudio still has to be called
                    // afterwards.
                    if (numBytes == AudioRecord.ERROR_INVALID_OPERATION) {
                        Log.e("OF", "AudioRecord error ERROR_INVALID_OPERATION");
                        return;
                    } else if (numBytes == AudioRecord.ERROR_BAD_VALUE) {
                        Log.e("OF", "AudioRecord error ERROR_BAD_VALUE");
                        return;
                    } else if (numBytes == 0) {
                        Log.e("OF", "AudioRecord error 0 samples read");
                        return;
                    }
                    offsetInBytes += numBytes;
                } else {
                    // With the native canceller loaded, AudioAECProc writes into a clone of the
                    // chunk, using the latest playback block as the reference. Before anything has
                    // been played, the raw chunk is sent instead.
                    if (WebRtcAecm.isLoaded) {
                        if (echoReference != null) {
                            processedBuffer = inputBuffer.clone();
                            int ret = WebRtcAecm.getinstance().AudioAECProc(inputBuffer, echoReference, processedBuffer);
                            Log.e("test", "the sound result is " + ret);
                        } else {
                            // Nothing played yet to cancel: the captured chunk goes out as it is.
                            processedBuffer = inputBuffer;
                        }
                        SdkJni.getinstance().PushAudioData(11, processedBuffer, processedBuffer.length);
                    }
                    else {
                        SdkJni.getinstance().PushAudioData(11, inputBuffer, inputBuffer.length);
                    }
                    // Resetting to zero makes the next pass refill inputBuffer from the start,
                    // overwriting the chunk just pushed.
                    offsetInBytes = 0;
                }
            }
        }
    }

    @Override
    public void onMarkerReached(AudioRecord recorder) {
        Log.d("test", "on function onMarkerReached");
    }

    /**
     * Reads until inputBuffer is full or running turns false, and stops early on an error code or
     * a zero-byte read. Any partial fill still appends the whole buffer to the file.
     */
    @Override
    public void onPeriodicNotification(AudioRecord recorder) {
        Log.d("test", "on function onPeriodicNotification");
        int offsetInBytes = 0;
        int numBytes = 0;
        while (offsetInBytes < inputBuffer.length && running) {
            numBytes = recorder.read(inputBuffer,
                    offsetInBytes,
                    inputBuffer.length - offsetInBytes);
            if (numBytes == AudioRecord.ERROR_INVALID_OPERATION) {
                Log.e("OF", "AudioRecord error ERROR_INVALID_OPERATION");
                return;
            } else if (numBytes == AudioRecord.ERROR_BAD_VALUE) {
                Log.e("OF", "AudioRecord error ERROR_BAD_VALUE");
                return;
            } else if (numBytes == 0) {
                Log.e("OF", "AudioRecord error 0 samples read");
                return;
            }
            offsetInBytes += numBytes;
        }
        if (offsetInBytes > 0) {
            saveToFile(inputBuffer);
        }
    }

    /**
     * Writes the first length bytes to the track only while recording is on and a track exists;
     * channel and info are not used here. The echo reference becomes a clone of the whole samples
     * array, not just those length bytes.
     */
    public void writePlayback(int channel, byte[] samples, int length, SdkJni.AudioInfo info) {
        synchronized (lock) {
            if (audioTrack != null && recording) {
                audioTrack.write(samples, 0, length);
                echoReference = samples.clone();
            }

        }
    }


    /**
     * Opens in append mode and closes the stream on every call. Failures only print a stack trace.
     */
    private void saveToFile(byte[] buffer) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream("/sdcard/voice8K16bitmono.pcm", true);// 建立一个可存取字节的文件
            fos.write(buffer, 0, buffer.length);// 将buffer字符串写入到文件中
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public static boolean isEchoCancelerAvailable() {
        boolean ret = AcousticEchoCanceler.isAvailable();
        System.out.println("the value is " + ret);
        return AcousticEchoCanceler.isAvailable();
    }

    /**
     * AEC counts as supported only on API level JELLY_BEAN or later with a platform
     * AcousticEchoCanceler available. Both setupInput and setupOutput branch on this.
     */
    public static boolean isAecSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                isEchoCancelerAvailable();
    }

    /**
     * Creates the effect on the given session only when none exists yet. Returns whether the new
     * effect reports itself enabled. Returns false if an effect already existed or creation
     * returned null.
     */
    public boolean enableEchoCanceler(int audioSession) {
        boolean ret = false;
        if (echoCanceler == null) {
            echoCanceler = AcousticEchoCanceler.create(audioSession);
            if (echoCanceler != null) {
                ret = echoCanceler.getEnabled();
            }
        }
        return ret;
    }

    /**
     * Returns true only when an effect existed. Disabling, releasing and clearing it lets a later
     * enableEchoCanceler create a new one.
     */
    public boolean releaseEchoCanceler() {
        boolean ret = false;
        if (echoCanceler != null) {
            echoCanceler.setEnabled(false);
            echoCanceler.release();
            echoCanceler = null;
            ret = true;
        }
        return ret;
    }
}
