/*
 * Shared constants: network timeouts and connection-pool limits, a millisecond timestamp pattern,
 * name prefixes and suffixes for video, voice and image files, an image folder name and a success
 * status code.
 */
package com.galromex.bull.lib;

public interface Config {

    boolean DEBUG_MODE = true;
    /**
     * 设置数据连接超时时间
     */
    long CONNECT_TIME_OUT = 10;
    /**
     * 设置数据读取超时时间
     */
    long READ_TIME_OUT = 60;
    /**
     * 设置数据上传超时时间
     */
    long WRITE_TIME_OUT = 60;
    /**
     * 最大空闲连接数
     */
    int MAX_IDLE_CONNECTIONS = 8;
    /**
     * 保持连接时长
     */
    int KEEP_ALIVE_DURATION = 5;
    String DATE_FORMAT_MILLISECOND = "yyyyMMdd_HHmmssSSS";
    String IMAGE_PATH = "image";

    String VIDEO_PREFIX = "VID_";
    String VIDEO_SUFFIX = ".mp4";

    String VOICE_PREFIX = "VIE_";
    String VOICE_SUFFIX = ".arm";

    String IMAGE_PREFIX = "IMG_";
    String IMAGE_SUFFIX = ".png";

    int CODE_SUCCESS = 200;
}
