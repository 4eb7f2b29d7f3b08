/* Stand-in for the audio support library common_audio that WebRtcAecm is loaded after: it holds
 * nothing the Java side calls. */
typedef int common_audio_unit;
