/*
 * Pools VideoFrame objects of one concrete type so their buffers can be reused. The pool is capped
 * at 45 entries and at maxBytes total buffer length, and it keeps frames ordered by sizeOrder.
 * acquire takes the first pooled frame whose buffer is large enough, or creates a new frame.
 * release inserts a returned frame in order, then evicts from the front until both caps hold.
 * totalBytes tracks the summed buffer lengths of the pooled frames.
 */
package com.netease.nrtc.util.pool;

import com.netease.nrtc.sdk.common.VideoFrame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class FramePool {

    private List frames = new ArrayList(64);
    private int maxBytes;
    private int maxCount;
    private int totalBytes;
    private Class frameClass;

    private static Comparator sizeOrder = new FrameSizeComparator();

    /**
     * The last argument is the byte budget. The class must be VideoFrame or a subclass, otherwise
     * an IllegalArgumentException is thrown.
     */
    public FramePool(Class clazz, int v, int i) {
        maxBytes = i;
        maxCount = 45;
        frameClass = clazz;
        if (VideoFrame.class.isAssignableFrom(clazz)) {
        } else {
            throw new IllegalArgumentException("The element type error");
        }
    }

    public final synchronized VideoFrame acquire(Integer integer) {
        VideoFrame frame;
        for (int i = 0; i < frames.size(); i++) {
            frame = (VideoFrame) frames.get(i);
            // The returned buffer may be longer than requested, and the caller gets the whole
            // array.
            if (frame.data.length >= integer.intValue()) {
                totalBytes = totalBytes - frame.data.length;
                frames.remove(i);
                return frame;
            }
        }
        frame = null;
        try {
            // Reflective creation needs an accessible no-arg constructor. On failure the stack
            // trace is printed and null is returned.
            frame = (VideoFrame) frameClass.newInstance();
            frame.data = new byte[integer.intValue()];
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return frame;
    }

    public final synchronized void clear() {
        frames.clear();
        totalBytes = 0;
    }

    public final synchronized boolean release(VideoFrame frame) {
        boolean z = false;
        // A null frame, a frame larger than the whole budget, or one already pooled (by equals) is
        // refused, and false is returned.
        if (frame == null || frame.data.length > maxBytes || frames.contains(frame)) {
        } else {
            int binarySearch = Collections.binarySearch(frames, frame, sizeOrder);
            // A negative binarySearch result r encodes insertion point -r-1, so -3 gives index 2
            // and the list order is kept.
            int i = binarySearch < 0 ? -binarySearch - 1 : binarySearch;
            frames.add(i, frame);
            totalBytes += frame.data.length;
            // Evict the smallest frames until both limits hold again
            while (totalBytes > maxBytes || frames.size() > maxCount) {
                frame = (VideoFrame) frames.remove(0);
                totalBytes -= frame.data.length;
            }
            // True means the frame was inserted, even if the eviction loop then removed that same
            // frame.
            z = true;
        }
        return z;
    }
}
