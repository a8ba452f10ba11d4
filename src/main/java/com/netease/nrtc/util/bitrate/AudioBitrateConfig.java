/*
 * Holds per-network audio bitrate bounds and up/down weights, and derives the public
 * minBitrate/maxBitrate pair from the current network type and scenario. Construction fixes four
 * min/max pairs, and callers may adjust the minimums with codec bitrates. setNetworkType and
 * setScenario each recompute the pair using the stored value of the other setting, and lower both
 * bounds by 2000 when the scenario is 4. Until one of those setters runs, minBitrate and
 * maxBitrate stay 0. The setters are synchronized on the instance, but the public fields can be
 * read without that lock.
 */
package com.netease.nrtc.util.bitrate;

import com.netease.nrtc.engine.rawapi.RtcConfig;

public final class AudioBitrateConfig {

    /**
     * Active bounds written only by the two recomputing setters; until then they hold the int
     * default 0.
     */
    public int maxBitrate;
    public int minBitrate;

    private int maxBitrate1;
    private int maxBitrate3;
    private int maxBitrate4;
    private int maxBitrate5;

    private int minBitrate1;
    private int minBitrate3;
    private int minBitrate4;
    private int minBitrate5;

    public int downWeight;
    public int upWeight;

    /**
     * Starts at 4 and networkType starts at 2, so a first setNetworkType call applies the 2000
     * reduction unless setScenario has changed the scenario.
     */
    private int scenario;
    private int networkType;
    private int codecIndex;

    public AudioBitrateConfig() {
        // Defaults: both weights 10, minimums 14000/20000/20000/26000 for types 3/4/5/1, and every
        // maximum 10000.
        this(10, 10, 14000, 20000, 20000, 26000, 10000, 10000, 10000, 10000);
    }

    private AudioBitrateConfig(int downWeight, int upWeight, int minBitrate3, int minBitrate4, int minBitrate5, int minBitrate1, int maxBitrate3, int maxBitrate4, int maxBitrate5, int maxBitrate1) {
        networkType = 2;
        scenario = 4;
        this.downWeight = downWeight;
        this.upWeight = upWeight;
        this.minBitrate3 = minBitrate3;
        this.minBitrate4 = minBitrate4;
        this.minBitrate5 = minBitrate5;
        this.minBitrate1 = minBitrate1;
        this.maxBitrate3 = maxBitrate3;
        this.maxBitrate4 = maxBitrate4;
        this.maxBitrate5 = maxBitrate5;
        this.maxBitrate1 = maxBitrate1;
    }

    public AudioBitrateConfig(RtcConfig.AudioOptionalParam.BitrateWeight bitrateWeight, RtcConfig.CodecBitrate codecBitrate, RtcConfig.CodecBitrate codecBitrate2, RtcConfig.CodecBitrate codecBitrate3, RtcConfig.CodecBitrate codecBitrate4) {
        // A null weight object gives 10 for both weights. The four codec settings map in order
        // onto the minimums for types 3, 4, 5 and 1 (type 1 is also used for 2), so codecBitrate4
        // adjusts the 26000 default. Maximums cannot be configured here.
        this(bitrateWeight == null ? 10 : bitrateWeight.down, bitrateWeight == null ? 10 : bitrateWeight.up, applyBitrate(14000, codecBitrate), applyBitrate(20000, codecBitrate2), applyBitrate(20000, codecBitrate3), applyBitrate(26000, codecBitrate4), 10000, 10000, 10000, 10000);
    }

    /**
     * Operation 0 replaces the default, 1 caps it and 2 raises it. A null setting or any other
     * operation keeps the default. Example: with default 20000 and value 16000, operation 1 gives
     * 16000 and operation 2 gives 20000.
     */
    private static int applyBitrate(int bitrate, RtcConfig.CodecBitrate codecBitrate) {
        if (codecBitrate != null) {
            switch (codecBitrate.operation) {
                case 0:
                    return codecBitrate.value;
                case 1:
                    return Math.min(bitrate, codecBitrate.value);
                case 2:
                    return Math.max(bitrate, codecBitrate.value);
            }
        }
        return bitrate;
    }

    public final synchronized void setCodecIndex(int codecIndex) {
        this.codecIndex = codecIndex;
    }

    /**
     * Reads the stored scenario, so the reduction depends on whether setScenario ran first.
     * Example: type 5 with scenario 4 gives min 20000-2000=18000. Unknown types fall back to the
     * type-3 pair.
     */
    final synchronized void setNetworkType(int networkType) {
        switch (networkType) {
            case 1:
            case 2:
                minBitrate = minBitrate1;
                maxBitrate = maxBitrate1;
                break;
            case 3:
                minBitrate = minBitrate3;
                maxBitrate = maxBitrate3;
                break;
            case 4:
            case 6:
                minBitrate = minBitrate4;
                maxBitrate = maxBitrate4;
                break;
            case 5:
                minBitrate = minBitrate5;
                maxBitrate = maxBitrate5;
                break;
            default:
                minBitrate = minBitrate3;
                maxBitrate = maxBitrate3;
                break;
        }
        if (scenario == 4) {
            minBitrate -= 2000;
            maxBitrate -= 2000;
        }
        this.networkType = networkType;
    }

    /**
     * Same selection as setNetworkType, but it uses the stored networkType and the incoming
     * scenario. Each call restarts from the base fields, so the 2000 reduction is never applied
     * twice.
     */
    public final synchronized void setScenario(int scenario) {
        switch (networkType) {
            case 1:
            case 2:
                minBitrate = minBitrate1;
                maxBitrate = maxBitrate1;
                break;
            case 3:
                minBitrate = minBitrate3;
                maxBitrate = maxBitrate3;
                break;
            case 4:
            case 6:
                minBitrate = minBitrate4;
                maxBitrate = maxBitrate4;
                break;
            case 5:
                minBitrate = minBitrate5;
                maxBitrate = maxBitrate5;
                break;
            default:
                minBitrate = minBitrate3;
                maxBitrate = maxBitrate3;
                break;
        }
        if (scenario == 4) {
            minBitrate -= 2000;
            maxBitrate -= 2000;
        }
        this.scenario = scenario;
    }
}
