// Stand-in for the NetEase NRTC SDK's result holder (com.netease.nrtc.util.ResultHolder).
package com.netease.nrtc.util;

public class ResultHolder<T> {
    public T value;
}
