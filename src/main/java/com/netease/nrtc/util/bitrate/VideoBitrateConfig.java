/*
 * Picks the current video encoding value from a table indexed by level and network type, then
 * applies an optional override for that network column. Each setter computes currentEncoding from
 * the other stored setting, so the result reflects both level and network type whichever one
 * changes. Both setters are synchronized, so the result and the stored setting change together.
 */
package com.netease.nrtc.util.bitrate;

import com.netease.nrtc.engine.rawapi.RtcConfig;
import com.netease.nrtc.video2.frame.VideoSize;

public final class VideoBitrateConfig {

    // One row per level; columns follow 2G, 3G, 4G and Wi-Fi
    private static final VideoSize[][] bitrateTable = new VideoSize[][]{
            new VideoSize[]{new VideoSize(80000, 120000), new VideoSize(80000, 150000), new VideoSize(80000, 200000), new VideoSize(80000, 200000)},
            new VideoSize[]{new VideoSize(80000, 120000), new VideoSize(80000, 200000), new VideoSize(80000, 200000), new VideoSize(80000, 200000)},
            new VideoSize[]{new VideoSize(80000, 120000), new VideoSize(80000, 200000), new VideoSize(80000, 250000), new VideoSize(80000, 300000)},
            new VideoSize[]{new VideoSize(80000, 120000), new VideoSize(80000, 200000), new VideoSize(80000, 250000), new VideoSize(80000, 300000)},
            new VideoSize[]{new VideoSize(80000, 120000), new VideoSize(80000, 300000), new VideoSize(80000, 400000), new VideoSize(150000, 400000)},
            new VideoSize[]{new VideoSize(80000, 120000), new VideoSize(80000, 400000), new VideoSize(80000, 600000), new VideoSize(200000, 600000)},
            new VideoSize[]{new VideoSize(80000, 120000), new VideoSize(80000, 600000), new VideoSize(200000, 800000), new VideoSize(800000, 900000)},
            new VideoSize[]{new VideoSize(80000, 120000), new VideoSize(80000, 600000), new VideoSize(200000, 1000000), new VideoSize(800000, 1200000)},
            new VideoSize[]{new VideoSize(80000, 120000), new VideoSize(80000, 600000), new VideoSize(200000, 1200000), new VideoSize(800000, 1600000)},
            new VideoSize[]{new VideoSize(80000, 120000), new VideoSize(80000, 600000), new VideoSize(200000, 1800000), new VideoSize(300000, 2000000)},
            new VideoSize[]{new VideoSize(80000, 120000), new VideoSize(80000, 600000), new VideoSize(200000, 2800000), new VideoSize(300000, 3000000)}
    };
    /**
     * Recomputed by every call to setNetworkType or setLevel. When a table row is used, its
     * adjustedWidth is the height times 8 divided by 10.
     */
    public VideoSize currentEncoding;

    /**
     * One override per column, in the order the dispatcher passes the optional bitrates: override3
     * for 2G, override4 for 3G, override5 for 4G and override1 for Wi-Fi. A null override means
     * the table value is used as it is.
     */
    private RtcConfig.CodecBitrate override3;

    private RtcConfig.CodecBitrate override4;

    private RtcConfig.CodecBitrate override5;

    private RtcConfig.CodecBitrate override1;

    /**
     * The row is chosen by level minus one. Levels outside 1 to 9 fall back to 4.
     */
    private int level = 4;

    private int networkType = 2;

    VideoBitrateConfig(RtcConfig.CodecBitrate override3, RtcConfig.CodecBitrate override4, RtcConfig.CodecBitrate override5, RtcConfig.CodecBitrate override1) {
        this.override3 = override3;
        this.override4 = override4;
        this.override5 = override5;
        this.override1 = override1;
    }

    /**
     * Works on a new VideoSize, so an override never edits the shared static table entry.
     * Operation 0 replaces height, 1 caps it at the value, 2 raises it to at least the value, and
     * any other operation keeps it. For example, height 300000 with operation 1 and value 250000
     * gives height 250000 and adjustedWidth 200000.
     */
    private static VideoSize applyOverride(VideoSize videoSize, RtcConfig.CodecBitrate codecBitrate) {
        VideoSize videoSize2 = new VideoSize(videoSize);
        if (codecBitrate != null) {
            switch (codecBitrate.operation) {
                case 0:
                    videoSize2.height = codecBitrate.value;
                    break;
                case 1:
                    videoSize2.height = Math.min(videoSize.height, codecBitrate.value);
                    break;
                case 2:
                    videoSize2.height = Math.max(videoSize.height, codecBitrate.value);
                    break;
            }
        }
        // Integer division truncates, so a height of 120005 gives 96004.
        videoSize2.adjustedWidth = (videoSize2.height * 8) / 10;
        return videoSize2;
    }

    final synchronized void setNetworkType(int networkType) {
        // Revalidates the stored level before it is used as a row index, so the index stays
        // between 0 and 8.
        if (level <= 0 || level > 9) {
            level = 4;
        }
        // Types 1 and 2 use the Wi-Fi column, 3 the 2G column, 4 and 6 the 3G column, and 5 the 4G
        // column, each with that column's override.
        switch (networkType) {
            case 1:
            case 2:
                currentEncoding = applyOverride(bitrateTable[level - 1][3], override1);
                break;
            case 3:
                currentEncoding = applyOverride(bitrateTable[level - 1][0], override3);
                break;
            case 4:
            case 6:
                currentEncoding = applyOverride(bitrateTable[level - 1][1], override4);
                break;
            case 5:
                currentEncoding = applyOverride(bitrateTable[level - 1][2], override5);
                break;
            default:
                // An unrecognised network type copies a fixed entry, the fourth row of the 3G
                // column. It applies no override and no adjustedWidth step, whatever the level.
                currentEncoding = new VideoSize(bitrateTable[3][1]);
                break;
        }
        // Stored after the lookup so that setLevel can later recompute with the same column.
        this.networkType = networkType;
    }

    final synchronized void setLevel(int level) {
        // For example, setLevel(0) or setLevel(10) is treated as level 4, so row index 3 is used
        // and 4 is stored.
        if (level <= 0 || level > 9) {
            level = 4;
        }
        // Uses the same column mapping as setNetworkType, driven by the last stored network type.
        switch (networkType) {
            case 1:
            case 2:
                currentEncoding = applyOverride(bitrateTable[level - 1][3], override1);
                break;
            case 3:
                currentEncoding = applyOverride(bitrateTable[level - 1][0], override3);
                break;
            case 4:
            case 6:
                currentEncoding = applyOverride(bitrateTable[level - 1][1], override4);
                break;
            case 5:
                currentEncoding = applyOverride(bitrateTable[level - 1][2], override5);
                break;
            default:
                currentEncoding = new VideoSize(bitrateTable[3][1]);
                break;
        }
        this.level = level;
    }
}
