/*
 * Parses a server's JSON reply into public fields. The constructor reads code first: any value
 * other than 200 only fills desc, while 200 also requires cid, token and ips. It then fills the
 * address lists from ips and, if config is present, the video, audio, net and server option
 * objects. Errors in required fields leave the constructor as a JSONException. Errors inside proxy
 * addresses or config are only printed, and the affected fields stay partly set.
 */
package com.netease.nrtc.util.response;

import android.text.TextUtils;

import com.netease.nrtc.engine.rawapi.RtcConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServerResponse
{
    /**
     * cid and token are filled only for code 200; for other codes they keep 0 and null.
     */
    public long cid;

    public int code;

    /**
     * Starts as an empty string and is replaced only when a non-200 reply carries a non-null desc.
     */
    public String desc;

    public String token;

    /**
     * turnAddrs holds one list of address strings per non-empty group; both lists stay null when
     * the reply has no usable entries.
     */
    public List turnAddrs;
    public List proxyAddrs;
    /**
     * These stay null unless config has a matching section; netOptions and serverOptions are
     * created only when the net section has one of their flags.
     */
    public RtcConfig.VideoOptionalParam videoOptions;
    public RtcConfig.AudioOptionalParam audioOptions;
    public RtcConfig.NetOptionalParam netOptions;
    public RtcConfig.ServerOptionalParam serverOptions;

    /**
     * Maps the op text to a code: "upper" gives 1, "lower" gives 2, and "force" or any other text
     * gives 0.
     */
    private static int parseOperation(String s)
    {
        int i = 0;

        switch (s) {
            case "upper":
                i = 1;
                break;
            case "lower":
                i = 2;
                break;
            case "force":
            default:
                break;
        }

        return i;
    }

    /**
     * turnaddrs is required, so a missing or malformed entry throws JSONException out to the
     * constructor. Empty groups are dropped: [["a","b"],[]] yields [["a","b"]], and an array of
     * only empty groups leaves turnAddrs null.
     */
    private void parseAddresses(JSONObject ips) throws JSONException
    {
        JSONArray turnArray = ips.getJSONArray("turnaddrs");
        List turnList = new ArrayList();
        for (int i = 0; i < turnArray.length(); i++)
        {
            List group = new ArrayList();
            JSONArray groupArray = turnArray.getJSONArray(i);
            for (int j = 0; j < groupArray.length(); j++)
                group.add(groupArray.getString(j));

            if (group.size() > 0)
                turnList.add(group);
        }

        if (turnList.size() > 0)
            turnAddrs = turnList;
        // proxyaddrs is optional and has its own catch, so a bad proxy entry is only printed and
        // does not undo the TURN addresses already set.
        try
        {
            if (!ips.isNull("proxyaddrs"))
            {
                List proxyList = new ArrayList();
                JSONArray proxyArray = ips.getJSONArray("proxyaddrs");
                for (int k = 0; k < proxyArray.length(); k++)
                    proxyList.add(proxyArray.getString(k));

                if (proxyList.size() > 0)
                    proxyAddrs = proxyList;
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Collects video and audio bitrates into maps keyed by each item's net value; a repeated net
     * value keeps its last entry. It then copies only the keys 2g, 3g, 4g and wifi into the option
     * objects and ignores the rest. The copy runs after the catch, so sections parsed before a
     * JSONException still apply. For example, if video parses but an audio item lacks rate,
     * videoOptions is set, audioOptions is not, and the net section is never read.
     */
    private void parseConfig(JSONObject config)
    {
        Map bitrates = new HashMap();
        if(config != null)
        {
            try
            {
                if(!config.isNull("video"))
                {
                    JSONArray videoArray = config.getJSONArray("video");
                    Map videoBitrates = new HashMap();
                    for(int i = 0; i < videoArray.length(); i++)
                    {
                        JSONObject item = videoArray.getJSONObject(i);
                        if(item != null)
                        {
                            RtcConfig.CodecBitrate bitrate = new RtcConfig.CodecBitrate();
                            bitrate.operation = parseOperation(item.getString("op"));
                            bitrate.value = item.getInt("rate");
                            videoBitrates.put(item.getString("net"), bitrate);
                        }
                    }

                    // Stored only after every item has parsed, so one bad item discards the whole
                    // video section.
                    bitrates.put("video", videoBitrates);
                }

                if(!config.isNull("audio"))
                {
                    JSONArray audioArray = config.getJSONArray("audio");
                    Map audioBitrates = new HashMap();
                    for(int j = 0; j < audioArray.length(); j++)
                    {
                        JSONObject item = audioArray.getJSONObject(j);
                        if(item != null)
                        {
                            RtcConfig.CodecBitrate bitrate = new RtcConfig.CodecBitrate();
                            bitrate.operation = parseOperation(item.getString("op"));
                            bitrate.value = item.getInt("rate");
                            audioBitrates.put(item.getString("net"), bitrate);
                        }
                    }

                    bitrates.put("audio", audioBitrates);
                }

                if(!config.isNull("net"))
                {
                    JSONObject net = config.getJSONObject("net");
                    if(!net.isNull("p2p"))
                    {
                        if(netOptions == null)
                            netOptions = new RtcConfig.NetOptionalParam();
                        // Each present flag replaces the whole sub-object instead of updating the
                        // old one.
                        netOptions.p2p = new RtcConfig.NetOptionalParam.P2PStatus();
                        netOptions.p2p.enable = net.getBoolean("p2p");
                    }
                    if(!net.isNull("dtunnel"))
                    {
                        if(netOptions == null)
                            netOptions = new RtcConfig.NetOptionalParam();
                        netOptions.dTunnel = new RtcConfig.NetOptionalParam.DTunnel();
                        netOptions.dTunnel.enable = net.getBoolean("dtunnel");
                    }
                    if(!net.isNull("record"))
                    {
                        if(serverOptions == null)
                            serverOptions = new RtcConfig.ServerOptionalParam();
                        // One record flag sets server recording for both audio and video.
                        serverOptions.record_audio_server = net.getBoolean("record");
                        serverOptions.record_video_server = net.getBoolean("record");
                    }
                }
            }
            catch(JSONException jsonexception)
            {
                jsonexception.printStackTrace();
            }
        }

        Map videoMap = (Map)bitrates.get("video");
        Map audioMap = (Map)bitrates.get("audio");
        if(videoMap != null)
        {
            if(videoOptions == null)
                videoOptions = new RtcConfig.VideoOptionalParam();
            if(videoMap.containsKey("2g"))
                videoOptions.bitrate_2g = (RtcConfig.CodecBitrate)videoMap.get("2g");
            if(videoMap.containsKey("3g"))
                videoOptions.bitrate_3g = (RtcConfig.CodecBitrate)videoMap.get("3g");
            if(videoMap.containsKey("4g"))
                videoOptions.bitrate_4g = (RtcConfig.CodecBitrate)videoMap.get("4g");
            if(videoMap.containsKey("wifi"))
                videoOptions.bitrate_wifi = (RtcConfig.CodecBitrate)videoMap.get("wifi");
        }
        if(audioMap != null)
        {
            if(audioOptions == null)
                audioOptions = new RtcConfig.AudioOptionalParam();
            if(audioMap.containsKey("2g"))
                audioOptions.bitrate_2g = (RtcConfig.CodecBitrate)audioMap.get("2g");
            if(audioMap.containsKey("3g"))
                audioOptions.bitrate_3g = (RtcConfig.CodecBitrate)audioMap.get("3g");
            if(audioMap.containsKey("4g"))
                audioOptions.bitrate_4g = (RtcConfig.CodecBitrate)audioMap.get("4g");
            if(audioMap.containsKey("wifi"))
                audioOptions.bitrate_wifi = (RtcConfig.CodecBitrate)audioMap.get("wifi");
        }

    }

    public ServerResponse(String s)
    {
    	desc = "";
        // desc is set before this check, and null or empty input throws IllegalArgumentException
        // before any JSON is parsed.
        if(TextUtils.isEmpty(s))
            throw new IllegalArgumentException();
        try
        {
            JSONObject json = new JSONObject(s);

            // code is required; if it is missing, nothing else is read and the error leaves the
            // constructor.
            code = json.getInt("code");
            if(code != 200)
            {
                if(!json.isNull("desc"))
                    desc = json.getString("desc");
            } else {
                cid = json.getLong("cid");
                token = json.getString("token");

                JSONObject ips = json.getJSONObject("ips");

                parseAddresses(ips);

                // config is optional, and its parse errors are handled inside parseConfig rather
                // than here.
                if(!json.isNull("config"))
                {
                    JSONObject config = json.getJSONObject("config");
                    parseConfig(config);
                }
            }
        }
        catch(JSONException jsonexception)
        {
            // passed on unchanged although the constructor declares no checked exception
            throw ServerResponse.<RuntimeException>sneakyThrow(jsonexception);
        }
    }

    /**
     * T is inferred as RuntimeException at the call site but erased at run time, so the cast does
     * not check anything and the checked exception is thrown without being wrapped. The
     * RuntimeException return type only lets callers write throw in front of the call.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
