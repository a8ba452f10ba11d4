/*
 * Static helpers for an Android media engine: they classify the device and network, size raw
 * frames, parse video packet headers into VideoFrame2, query cameras, hash strings, list missing
 * permissions and read total RAM. Most methods are independent and keep no state; the one shared
 * state is the lazily built sizeTable, which screenResolutionIndex reads after initSizeTable fills
 * it. Camera names are the strings built by describeCamera, which getCameraName returns and
 * isCameraSupported compares, so changing that format changes both. getTotalMemory opens
 * /proc/meminfo and relies on readMeminfoValue to pull a single number from it.
 */
package com.netease.nrtc.engine;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.netease.nrtc.trace.OrcTrace;
import com.netease.nrtc.util.Awaitable;
import com.netease.nrtc.util.DeviceLevel;
import com.netease.nrtc.util.HexUtils;
import com.netease.nrtc.util.LatchAwaitable;
import com.netease.nrtc.util.ScreenResolution;
import com.netease.nrtc.util.buffer.ByteWriter;
import com.netease.nrtc.video2.VideoFrame2;
import com.netease.nrtc.video2.camera.CameraSizeComparator;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class EngineUtil {
    /**
     * Keyed by index 1 to 7, each value an aspect ratio; it stays null until initSizeTable or
     * screenResolutionIndex first runs.
     */
    public static HashMap sizeTable;
    public boolean bluetoothOn = false;
    public boolean speakerphoneOn = false;
    public int mode = 0;

    public EngineUtil() {
    }

    /**
     * Maps the DeviceLevel result to a resolution code: levels 1 and 2 give 1, and every other
     * level gives 4.
     */
    public static int defaultVideoResolution() {
        int level = 0;
        switch (DeviceLevel.getLevel()) {
            case 1:
            case 2:
                level = 1;
                return level;
            default:
                level = 4;
                return level;
        }
    }

    /**
     * Takes a NetworkInfo type and subtype and returns a class from 0 to 6. Only type 0 consults
     * the subtype; the other listed types map to a fixed value, and any unlisted type or subtype
     * gives 0. For example (0, 13) and (6, anything) both give 5. getNetworkType uses 7 for "not
     * connected", which this method never returns.
     */
    public static int getNetworkClass(int tp, int subtype) {
        int ret = 0;
        switch (tp) {
            case 0:
                switch (subtype) {
                    case 1:
                    case 2:
                    case 4:
                    case 7:
                    case 11:
                        ret = 3;
                        return ret;
                    case 3:
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 12:
                    case 14:
                    case 15:
                        ret = 4;
                        return ret;
                    case 13:
                        ret = 5;
                        return ret;
                    default:
                        ret = 0;
                        return ret;
                }
            case 1:
                ret = 2;
                break;
            case 6:
                ret = 5;
                break;
            case 7:
                ret = 6;
                break;
            case 9:
                ret = 1;
        }

        return ret;
    }

    /**
     * Returns the byte size of a w by h frame, or 0 for any format other than 0, 999 and 7.
     */
    public static int frameSize(int fmt, int w, int h) {
        int ret = 0;
        switch (fmt) {
            case 0:
            case 999:
                // One full w*h plane plus two planes at half width and half height, each rounded
                // up; for 641x480 this is 321*240*2 + 307680 = 461760.
                ret = (w + 1 >> 1) * (h + 1 >> 1) * 2 + w * h;
                break;
            case 7:
                ret = w * h * 2;
        }

        return ret;
    }

    /**
     * Does a single read of at most 1024 bytes and searches only those bytes for a line that
     * starts with name. On a match it returns the first run of digits on that line. It returns 0
     * when the name is not found, when the line has no digits, or when the read or the parse
     * fails. For the line "MemTotal:  2048000 kB", name "MemTotal" gives 2048000.
     */
    public static int readMeminfoValue(String name, FileInputStream fs) {
        byte[] buffer = new byte[1024];

        try {
            int end = fs.read(buffer);

            for(int i = 0; i < end; ++i) {
                // A line starts at buffer index 0 or just after a newline byte (10).
                if(buffer[i] == 10 || i == 0) {
                    if(buffer[i] == 10) {
                        ++i;
                    }

                    for(int j = i; j < end; ++j) {
                        if(buffer[j] != name.charAt(j - i)) {
                            break;
                        }

                        // The whole name has matched, so the code scans the rest of this line for
                        // the first digit.
                        if(j - i == name.length() - 1) {
                            while(j < 1024 && buffer[j] != 10) {
                                if(Character.isDigit(buffer[j])) {
                                    int p;
                                    for(p = j + 1; p < 1024 && Character.isDigit(buffer[p]); ++p) {
                                        ;
                                    }

                                    // This constructor builds the string from count p - j bytes
                                    // starting at offset j, with a high byte of 0, so the result
                                    // holds just the digits.
                                    return Integer.parseInt(new String(buffer, 0, j, p - j));
                                }

                                ++j;
                            }

                            return 0;
                        }
                    }
                }
            }

            return 0;
        } catch (IOException e) {
            return 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The header is a payload offset (int), timestamp (long), width and height (shorts), four
     * single bytes for format, frame type, profile and rotation, then a sequence int, which is 24
     * bytes of fixed fields. The payload runs from the offset to data_size. With offset 24 and
     * data_size 1024, dataLen is 1000. The method returns the reader position after the copy, or
     * -1 on any exception.
     */
    public static int unpackVideoPacketVer2(byte[] data_buffer, int data_size, VideoFrame2 frame) {
        try {
            ByteWriter reader = new ByteWriter();
            reader.wrap(data_buffer);
            int begin = reader.readInt();
            frame.dataLen = data_size - begin;
            frame.timestamp = reader.readLong();
            frame.width = reader.readShort();
            frame.height = reader.readShort();
            frame.format = reader.readByte();
            frame.frameType = reader.readByte();
            frame.profile = reader.readByte();
            int rotate = reader.readByte();
            // Only the low two bits select the rotation, so a byte of 5 gives 1, which is 90
            // degrees.
            rotate &= 3;
            short rotateDegree = 0;
            switch (rotate) {
                case 1:
                    rotateDegree = 90;
                    break;
                case 2:
                    rotateDegree = 180;
                    break;
                case 3:
                    rotateDegree = 270;
            }

            frame.rotate = rotateDegree;
            frame.sequence = reader.readInt();
            // Jumps to the payload offset, so any header bytes between the sequence field and the
            // offset are skipped.
            reader.position = begin;
            reader.readBytes(frame.data, frame.dataLen);
            return reader.position;
        }
        catch (Exception e) {
            OrcTrace.error("VideoPacket", "unpackVer2 error, in->" + data_size + ", error->" + e.getMessage());
        }

        return -1;
    }

    /**
     * Uses a simpler layout: a length int, a long timestamp, then width and height as ints cut to
     * short. The payload follows at byte 24. format, frameType, profile, rotate and sequence are
     * left untouched, and data_size is used only in the error log.
     */
    public static int unpackVideoPacketSimple(byte[] data_buffer, int data_size, VideoFrame2 frame) {
        try {
            ByteWriter reader = new ByteWriter();
            reader.wrap(data_buffer);
            frame.dataLen = reader.readInt();
            frame.timestamp = reader.readLong();
            frame.width = (short)reader.readInt();
            frame.height = (short)reader.readInt();
            reader.readBytes(frame.data, frame.dataLen);
            return reader.position;
        }
        catch (Exception e) {
            OrcTrace.error("VideoPacket", "unpackVer2 error, in->" + data_size + ", error->" + e.getMessage());
        }

        return -1;
    }

    /**
     * Reads the same layout as unpackVideoPacketVer2, but frame.rotate keeps whatever value it
     * held before the call.
     */
    public static int unpackVideoPacketV3(byte[] data_buffer, int data_size, VideoFrame2 frame) {
        try {
            ByteWriter reader = new ByteWriter();
            reader.wrap(data_buffer);
            int begin = reader.readInt();
            frame.dataLen = data_size - begin;
            frame.timestamp = reader.readLong();
            frame.width = reader.readShort();
            frame.height = reader.readShort();
            frame.format = reader.readByte();
            frame.frameType = reader.readByte();
            frame.profile = reader.readByte();
            // rotation byte, not used here
            reader.readByte();
            frame.sequence = reader.readInt();
            reader.position = begin;
            reader.readBytes(frame.data, frame.dataLen);
            return reader.position;
        }
        catch (Exception e) {
            OrcTrace.error("VideoPacket", "unpackVer2 error, in->" + data_size + ", error->" + e.getMessage());
        }

        return -1;
    }

    /**
     * Picks the minimum under CameraSizeComparator for the target size. Collections.min throws
     * NoSuchElementException on an empty list.
     */
    public static Camera.Size chooseClosestSize(List sizeList, int width, int height) {
        return (Camera.Size)Collections.min(sizeList, new CameraSizeComparator(width, height));
    }

    /**
     * Returns null for null or whitespace-only input; otherwise it hashes the UTF-8 bytes.
     */
    public static String md5Hex(String src) {
        String digested = null;
        if (src != null && src.trim().length() > 0) {
            try {
                byte[] in = src.getBytes("UTF-8");
                digested = md5(in);
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }

        return digested;
    }

    /**
     * Returns the 16-byte MD5 digest as hex. Any failure is rethrown unchecked.
     */
    public static String md5(byte[] source) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return HexUtils.toHexString(md5.digest(source));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Waits until the await returns normally, even if the thread is interrupted on the way. An
     * interrupt only makes the loop wait again. The interrupt flag is set again once the wait
     * ends, so the interrupt is not lost.
     */
    public static void awaitLatch(CountDownLatch latch) {
        Awaitable awaitable = new LatchAwaitable(latch);
        boolean interrupted = false;

        while(true) {
            try {
                awaitable.await();
                if(interrupted) {
                    Thread.currentThread().interrupt();
                }
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }

    }

    public static boolean isApiLevelAtLeast(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    /**
     * Reads Configuration.screenLayout by reflection. The low four bits are the screen size class,
     * and 3 or 4 (large or xlarge) counts as a tablet. Any reflection failure gives false.
     */
    public static boolean isTablet(Context context) {
        if(!isApiLevelAtLeast(4)) {
            return false;
        } else {
            Configuration config = context.getResources().getConfiguration();

            try {
                Field field = Configuration.class.getDeclaredField("screenLayout");
                int value = ((Integer)field.get(config)).intValue();
                int size = value & 15;
                return size == 3 || size == 4;
            } catch (Exception e) {
                return false;
            }
        }
    }

    public static SurfaceView createRenderView(Context applicationContext) {
        return new SurfaceView(applicationContext);
    }

    /**
     * Synchronized, and it builds the table only while it is still null, so callers that race past
     * the unsynchronized null check in screenResolutionIndex still build it once.
     */
    public static synchronized void initSizeTable() {
        if(sizeTable == null) {
            sizeTable = new HashMap();
            sizeTable.put(1, new ScreenResolution(1, 1));
            sizeTable.put(2, new ScreenResolution(3, 2));
            sizeTable.put(3, new ScreenResolution(2, 3));
            sizeTable.put(4, new ScreenResolution(4, 3));
            sizeTable.put(5, new ScreenResolution(3, 4));
            sizeTable.put(6, new ScreenResolution(16, 9));
            sizeTable.put(7, new ScreenResolution(9, 16));
        }
    }

    /**
     * Returns the key whose width/height ratio is closest to w/h, for example 1280x720 (1.78)
     * gives 6 (16:9). The best difference starts at the aspect itself, so a ratio only wins if it
     * is closer than that. For 1x100 (0.01) no ratio qualifies and the result is 0. When h is 0,
     * or both sides are 0, the aspect is infinite or NaN, and the result is also 0.
     */
    public static int screenResolutionIndex(int w, int h) {
        if(sizeTable == null) {
            initSizeTable();
        }

        int key = 0;
        float aspect = (float)w / (float)h;
        float best = aspect;
        Iterator iterator = sizeTable.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            float ret = (float)((ScreenResolution)entry.getValue()).width / (float)((ScreenResolution)entry.getValue()).height;
            if(Math.abs(ret - aspect) < best) {
                best = Math.abs(ret - aspect);
                key = ((Integer)entry.getKey()).intValue();
            }
        }

        return key;
    }

    /**
     * Converts the display rotation constant (0 to 3) to degrees; any other value gives 0.
     */
    public static int getRotation(Context context) {
        int deg = 0;
        int rotation = ((WindowManager)context.getSystemService("window")).getDefaultDisplay().getRotation();
        switch (rotation) {
            case 0:
                deg = 0;
                break;
            case 1:
                deg = 90;
                break;
            case 2:
                deg = 180;
                break;
            case 3:
                deg = 270;
        }

        return deg;
    }

    /**
     * Indexes outside the range of existing cameras, and any getCameraInfo failure, give false
     * rather than an exception.
     */
    public static boolean isFrontCamera(int cameraId) {
        if (cameraId >= 0 && cameraId < Camera.getNumberOfCameras()) {
            Camera.CameraInfo info = new Camera.CameraInfo();

            try {
                Camera.getCameraInfo(cameraId, info);
                return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            } catch (Exception e) {
                OrcTrace.error("AndroidCamera", "getCameraInfo failed on index " + cameraId + " :" + e.getMessage());
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns the required permissions that are not granted (0 is the granted result), in a fixed
     * order. An empty list means all are granted.
     */
    public static List getMissingPermissions(Context context) {
        ArrayList missing = new ArrayList();
        boolean permission = context.checkCallingOrSelfPermission("android.permission.RECORD_AUDIO") == 0;
        if(!permission) {
            missing.add("android.permission.RECORD_AUDIO");
        }

        permission = context.checkCallingOrSelfPermission("android.permission.CAMERA") == 0;
        if(!permission) {
            missing.add("android.permission.CAMERA");
        }

        permission = context.checkCallingOrSelfPermission("android.permission.INTERNET") == 0;
        if(!permission) {
            missing.add("android.permission.INTERNET");
        }

        permission = context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == 0;
        if(!permission) {
            missing.add("android.permission.ACCESS_NETWORK_STATE");
        }

        permission = context.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE") == 0;
        if(!permission) {
            missing.add("android.permission.ACCESS_WIFI_STATE");
        }

        permission = hasStoragePermission(context);
        if(!permission) {
            missing.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }

        permission = hasWakeLockPermission(context);
        if(!permission) {
            missing.add("android.permission.WAKE_LOCK");
        }

        permission = context.checkCallingOrSelfPermission("android.permission.BLUETOOTH") == 0;
        if(!permission) {
            missing.add("android.permission.BLUETOOTH");
        }

        permission = context.checkCallingOrSelfPermission("android.permission.MODIFY_AUDIO_SETTINGS") == 0;
        if(!permission) {
            missing.add("android.permission.MODIFY_AUDIO_SETTINGS");
        }

        return missing;
    }

    public static boolean hasStoragePermission(Context context) {
        return context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == 0;
    }

    public static boolean hasWakeLockPermission(Context context) {
        return context.checkCallingOrSelfPermission("android.permission.WAKE_LOCK") == 0;
    }

    /**
     * Returns 7 when there is no connectivity service or no connected active network; otherwise it
     * returns the class from getNetworkClass.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService("connectivity");
        if(connectivity == null) {
            return 7;
        } else {
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected()?getNetworkClass(networkInfo.getType(), networkInfo.getSubtype()):7;
        }
    }

    /**
     * Returns the description of the first camera whose facing value equals preview_cap, or null
     * if none matches. A camera whose info lookup fails is logged and skipped, and the search goes
     * on.
     */
    public static String getCameraName(int preview_cap) {
        Camera.CameraInfo info = new Camera.CameraInfo();

        for(int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            try {
                Camera.getCameraInfo(i, info);
                if(info.facing == preview_cap) {
                    return describeCamera(i);
                }
            } catch (Exception e) {
                OrcTrace.error("AndroidCamera", "getCameraInfo() failed on index " + i + " :" + e.getMessage());
            }
        }

        return null;
    }

    /**
     * Matches against the full describeCamera string, so the index and orientation must match as
     * well as the facing. A null name gives false.
     */
    public static boolean isCameraSupported(String cameraName) {
        for(int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            if(cameraName != null && cameraName.equals(describeCamera(i))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds a string such as "Camera[Index 1, Facing front, Orientation 270]". Any facing other
     * than front is reported as back, and a lookup failure gives null.
     */
    public static String describeCamera(int index) {
        Camera.CameraInfo info = new Camera.CameraInfo();

        try {
            Camera.getCameraInfo(index, info);
            return "Camera[Index " + index + ", Facing " + (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT?"front":"back") + ", Orientation " + info.orientation + "]";
        } catch (Exception e) {
            OrcTrace.error("AndroidCamera", "getCameraInfo failed on index " + index + " :" + e.getMessage());
            return null;
        }
    }

    /**
     * Returns total RAM in bytes: the MemTotal value times 1024. 2048000 becomes 2097152000 bytes
     * and is logged as 2000 MB. A missing or unreadable file leaves the result at 0.
     */
    public static long getTotalMemory() {
        long total = 0L;

        try {
            FileInputStream ret = new FileInputStream("/proc/meminfo");

            try {
                total = (long)readMeminfoValue("MemTotal", ret) * 1024L;
            } finally {
                // The stream is closed even if parsing throws. readMeminfoValue already catches
                // the exceptions it expects.
                ret.close();
            }
        } catch (IOException e) {
            ;
        }

        OrcTrace.info("MemInfo", "ram:" + total / 1048576L + " MB");
        return total;
    }
}
