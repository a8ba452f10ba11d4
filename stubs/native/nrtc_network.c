/* Stand-in for the NetEase NRTC native transport library (libnrtc_network.so).
 * RtcEngineImpl loads it with System.loadLibrary("nrtc_network"); the transport itself is the
 * Java stand-in com.netease.nrtc.net.NetEngine/Netlib (stubs/), so this library is empty. */
