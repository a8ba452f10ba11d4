/*
 * Exercises the video packet format, the bitrate tables chosen by NetworkStateDispatcher, and a
 * voice call's life cycle through RtcEngineImpl under Robolectric. The handler() adapter records
 * engine callbacks as short strings in events. Tests idle the main looper before reading them, so
 * the callbacks delivered there have run. JUnit makes a new test instance for each method, so
 * events starts empty in every test.
 */
package com.netease.nrtc.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.nrtc.engine.rawapi.IRtcEventHandler;
import com.netease.nrtc.engine.rawapi.RtcConfig;
import com.netease.nrtc.net.Netlib;
import com.netease.nrtc.net.rtc_parameter;
import com.netease.nrtc.util.bitrate.NetworkStateDispatcher;
import com.netease.nrtc.video2.VideoFrame2;
import com.netease.nrtc.video2.frame.FramePacker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The NetEase engine parts: video packets, bitrate tables, and a voice call through RtcEngineImpl on the stand-in
 * engine (libnrtc_* are the empty objects from stubs/native). */
@RunWith(RobolectricTestRunner.class)
public class RtcEngineTest {
    /**
     * Callback names in delivery order. Some tests compare the whole list, so recording another
     * callback in handler() can change what they expect.
     */
    private final List<String> events = new ArrayList<>();

    // FramePacker's packet read back by EngineUtil
    @Test
    public void packedFrameUnpacksToSameHeaderAndPayload() {
        VideoFrame2 in = new VideoFrame2();
        in.data = new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9};
        in.dataLen = 9;
        // 1234567890123 is beyond the int range, so reading it back intact shows that all 64 bits
        // of the timestamp are packed.
        in.timestamp = 1234567890123L;
        in.width = 640;
        in.height = 480;
        // 999 is 0x3E7, which does not fit in one byte. The expected out.format, (byte) 999, is
        // the low byte 0xE7, which is -25 as a signed byte, so only that byte travels in the
        // packet.
        in.format = 999;
        // Read back under other names: encoding comes back as frameType and flags as profile.
        in.encoding = 5;
        in.flags = 1;
        in.rotate = 270;
        in.sequence = 77;
        // 64 bytes is room enough for the 24-byte header plus the 9 payload bytes.
        byte[] packet = new byte[64];
        int size = FramePacker.pack(in, packet, 2);
        // Protocol 2 gives a 24-byte header plus the 9 payload bytes, 33 in all.
        assertEquals(24 + 9, size);

        VideoFrame2 out = new VideoFrame2();
        // The output buffer is larger than the payload. dataLen says how many bytes are valid, and
        // copyOf trims to that count before comparing.
        out.data = new byte[16];
        EngineUtil.unpackVideoPacketVer2(packet, size, out);
        assertEquals(in.timestamp, out.timestamp);
        assertEquals(640, out.width);
        assertEquals(480, out.height);
        assertEquals((byte) 999, out.format);
        assertEquals(5, out.frameType);
        assertEquals(1, out.profile);
        assertEquals(270, out.rotate);
        assertEquals(77, out.sequence);
        assertEquals(9, out.dataLen);
        assertArrayEquals(in.data, Arrays.copyOf(out.data, out.dataLen));

        // the simple packet (protocol 0) holds int sizes and no codec bytes
        in.width = 320;
        in.height = 240;
        // The same packet buffer is reused. The new 320 by 240 size shows the values come from
        // this packet and not from the earlier one.
        size = FramePacker.pack(in, packet, 0);
        EngineUtil.unpackVideoPacketSimple(packet, size, out);
        assertEquals(320, out.width);
        assertEquals(240, out.height);
        assertArrayEquals(in.data, Arrays.copyOf(out.data, out.dataLen));
        // Protocol 3 is refused: pack returns -1 instead of a size.
        assertEquals(-1, FramePacker.pack(in, packet, 3));
    }

    @Test
    public void bitratesFollowTheNetworkType() {
        // 4G at start, default settings: level 4 row, 4G column, less 2000 for the audio scenario
        NetworkStateDispatcher quality = new NetworkStateDispatcher(null, null, null, 5);
        // Expected starting values: an audio minimum of 18000, and a video pair of 250000 and
        // 80000 read from currentEncoding.height and width.
        assertEquals(18000, quality.audio.minBitrate);
        assertEquals(250000, quality.video.currentEncoding.height);
        assertEquals(80000, quality.video.currentEncoding.width);

        // Wi-Fi
        quality.setNetworkType(1);
        // After the switch, every value is taken from the Wi-Fi entries; for this type, the second
        // video value is checked on adjustedWidth.
        assertEquals(24000, quality.audio.minBitrate);
        assertEquals(300000, quality.video.currentEncoding.height);
        assertEquals(240000, quality.video.currentEncoding.adjustedWidth);
    }

    @Test
    public void callOverridesCapTheTable() {
        RtcConfig.VideoOptionalParam video = new RtcConfig.VideoOptionalParam();
        video.bitrate_wifi = new RtcConfig.CodecBitrate();
        // Operation 1 with value 200000 on the Wi-Fi video bitrate. The value read back right
        // after construction is exactly 200000.
        video.bitrate_wifi.operation = 1;
        video.bitrate_wifi.value = 200000;
        RtcConfig.AudioOptionalParam audio = new RtcConfig.AudioOptionalParam();
        audio.bitrate_2g = new RtcConfig.CodecBitrate();
        audio.bitrate_2g.operation = 2;
        // Operation 2 with value 16000 on the 2G audio bitrate.
        audio.bitrate_2g.value = 16000;
        NetworkStateDispatcher quality = new NetworkStateDispatcher(null, audio, video, 2);
        assertEquals(200000, quality.video.currentEncoding.height);
        quality.setNetworkType(3);
        // 14000 is 2000 below the 16000 override, the same gap as the audio deduction in the test
        // above.
        assertEquals(14000, quality.audio.minBitrate);
        // Video drops to 120000, so the Wi-Fi override of 200000 no longer applies on this network
        // type.
        assertEquals(120000, quality.video.currentEncoding.height);
    }

    @Test
    public void voiceCallJoinsEstablishesLeavesAndDisposes() {
        RtcEngineImpl engine = new RtcEngineImpl(RuntimeEnvironment.getApplication(), handler(), null);
        RtcConfig config = new RtcConfig();
        // Call type 1, the voice call; the refused join below uses 2.
        config.rtc_type = 1;
        config.user_id = 1001L;
        config.user_type = 1;
        config.channel = 1700000000000L;
        config.encrypt_token = "token";
        // One TURN group holding one host:port entry. The last test shows that joinChannel throws
        // without this list.
        config.turn = Arrays.asList(Arrays.asList("127.0.0.1:3478"));
        // joinChannel returns true at once, but the joined callback is seen only after the looper
        // is idled below.
        assertTrue(engine.joinChannel(config));
        shadowOf(Looper.getMainLooper()).idle();
        // A successful join reports code 200.
        assertEquals("joined 200", events.get(0));

        // the peer answers: G.711 negotiated, voice sending starts without a device error
        rtc_parameter peer = new rtc_parameter();
        peer.audio_parameter = 2;
        // Both protocol versions are set to the library's own version. The exact event list below
        // shows that no "incompatible" event is raised.
        peer.my_protocal_version = Netlib.version();
        peer.other_protocal_version = Netlib.version();
        engine.onCallEstablished(peer);
        // The mute state can be read back at once, without idling the looper.
        engine.muteLocalAudioStream(true);
        assertTrue(engine.localAudioStreamMuted());
        shadowOf(Looper.getMainLooper()).idle();
        // The list must match exactly, so any "device" or "incompatible" event here would fail the
        // test; it shows voice sending started without a device error.
        assertEquals(Arrays.asList("joined 200", "established"), events);
        // The engine provides a render surface for the local user id 1001 as set in the config.
        assertNotNull(engine.getSurfaceRender(1001L));

        engine.leaveChannel();
        // Statistics can still be read after leaving and before dispose.
        assertNotNull(engine.getStatistic());
        engine.dispose();
        shadowOf(Looper.getMainLooper()).idle();
        // After dispose and an idle, the last recorded event is the leave callback.
        assertEquals("left", events.get(events.size() - 1));
    }

    @Test
    public void joinRefusesAConfigWithoutTurnServers() {
        RtcEngineImpl engine = new RtcEngineImpl(RuntimeEnvironment.getApplication(), handler(), null);
        RtcConfig config = new RtcConfig();
        config.rtc_type = 2;
        config.user_id = 1001L;
        config.channel = 1L;
        // No turn list is set, so validation rejects the config and names the missing field in its
        // message.
        config.encrypt_token = "";
        try {
            engine.joinChannel(config);
            // This AssertionError is not an IllegalArgumentException, so it escapes the catch
            // below and fails the test.
            throw new AssertionError("joined without turn servers");
        } catch (IllegalArgumentException e) {
            assertEquals("RtcConfig invalid [turn]", e.getMessage());
        }
        // The engine is disposed even though the join was refused.
        engine.dispose();
        assertFalse(events.contains("joined 200"));
    }

    /**
     * Each returned handler appends a fixed label, plus a code or uid where the format has one, to
     * events. Network quality, video frame, fps, mute, switch, record status, snapshot and
     * connection type callbacks record nothing, so the tests cannot see them.
     */
    private IRtcEventHandler handler() {
        return new IRtcEventHandler() {
            public void onJoinedChannel(int code, String audioFile, String videoFile) { events.add("joined " + code); }
            public void onLeaveChannel() { events.add("left"); }
            public void onUserJoined(long uid) { events.add("user " + uid); }
            public void onUserLeave(long uid, int reason) { events.add("user left " + uid); }
            public void onCallEstablished() { events.add("established"); }
            public void onDisconnectServer() { events.add("disconnected"); }
            public void onNetworkQuality(long uid, int quality) { }
            public void onProtocolIncompatible(int version) { events.add("incompatible"); }
            public void onDeviceEvent(long uid, int code, String desc) { events.add("device " + code); }
            public void onFirstVideoFrameAvailable(long uid) { }
            public void onVideoFpsReported(long uid, int fps) { }
            public void onUserMuteAudio(long uid, boolean muted) { }
            public void onUserMuteVideo(long uid, boolean muted) { }
            public void onUserSwitchToVideo(long uid) { }
            public void onUserSwitchToAudio(long uid) { }
            public void onUserRecordStatusChange(long uid, boolean recording) { }
            public void onRecordEnd(String[] files, int status) { events.add("record end"); }
            public void onTakeSnapshotResult(long uid, boolean success, String path) { }
            public void onConnectionTypeChanged(int newType, int oldType) { }
        };
    }
}
