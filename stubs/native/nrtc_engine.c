/* Stand-in for the NetEase NRTC native media engine library (libnrtc_engine.so).
 * RtcEngineImpl loads it with System.loadLibrary("nrtc_engine"); the voice and video engines are
 * the Java stand-ins in stubs/com/netease/nrtc, so this library is empty. */
