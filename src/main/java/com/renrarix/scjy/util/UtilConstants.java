package com.renrarix.scjy.util;

/**
 * 常量值设定
 */
public class UtilConstants {

    /**
     * http连接超时时间
     */
    public static final int HTTP_CONNECT_TIMEOUT_INTERVAL = 30 * 1000;

    /**
     * http读取超时时间
     */
    public static final int HTTP_READ_TIMEOUT_INTERVAL = 30 * 1000;

    /**
     * 圆角图片的圆角比例
     */
    public static final float CIRCULAR_BEAD_IMAGE_ANGLE = 0.04f;

    /**
     * app的安装包下载相对地址
     */
    public static final String APK_DOWNLOAD_FILE_DIR = "/renrarix/scjy/apk/download/renrarix.apk";

    /**
     * 图片的相对路径
     */
    public static final String IMAGE_FILE_DIR = "/renrarix/scjy/images/";

    /**
     * 照片的相对路径
     */
    public static final String CAMERA_PHOTO_FILE_DIR = "/renrarix/scjy/images/camera/";

    /**
     * 缩略图的最大宽度
     */
    public static final float THUBNAILIMAGE_MAX_WIDTH = 150f;

    /**
     * 缩略图的最大高度
     */
    public static final float THUBNAILIMAGE_MAX_HEIGHT = 150f;

    /**
     * 图片下载目录
     */
    public static final String IMAGE_DOWNLOAD_FILE_DIR = "/renrarix/scjy/images/download/";

    /**
     * 音频的相对路径
     */
    public static final String AUDIO_FILE_DIR = "/renrarix/scjy/audio/";

    /**
     * 录音的相对路径
     */
    public static final String RECORD_FILE_DIR = "/renrarix/scjy/audio/record/";

    /**
     * 音频下载目录
     */
    public static final String AUDIO_DOWNLOAD_FILE_DIR = "/renrarix/scjy/audio/download/";

    /**
     * 视频的相对路径
     */
    public static final String VIDEO_FILE_DIR = "/renrarix/scjy/videos/";

    /**
     * 视频录制的相对路径
     */
    public static final String RECORD_VIDEO_FILE_DIR = "/renrarix/scjy/videos/record/";

    /**
     * 视频下载目录
     */
    public static final String VIDEO_DOWNLOAD_FILE_DIR = "/renrarix/scjy/videos/download/";

}
