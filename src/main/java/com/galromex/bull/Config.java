/*
 * Holds app-wide constants as interface fields, which Java makes implicitly public, static and
 * final: a debug flag, the success status code, a privacy-agreement address, network timeouts,
 * connection-pool sizes, a timestamp pattern, and prefix/suffix pairs for naming image, voice and
 * video files.
 */
package com.galromex.bull;

/**
 * 配置类
 */
public interface Config {
    // 是否调试模式
    boolean DEBUG_MODE = true;
    // 服务器返回代码-------------------------------------------------
    int CODE_SUCCESS = 200; // 请求成功
    // 协议地址-------------------------------------------------
    // 隐私协议--------------------------------------------
    String PRIVACY_AGREEMENT = "http://app.privacy.example/app/user-agreements.html";

    // 网络请求时长
    long CONNECT_TIME_OUT = 10;
    /**
     * Read and write limits are six times the connect limit.
     */
    long READ_TIME_OUT = 60;
    long WRITE_TIME_OUT = 60;
    // 连接池配置
    int KEEP_ALIVE_DURATION = 5;
    int MAX_IDLE_CONNECTIONS = 8;

    // 日期格式-------------------------------------------------
    String DATE_FORMAT_MILLISECOND = "yyyyMMdd_HHmmssSSS";
    // 文件路径-------------------------------------------------
    String IMAGE_PATH = "image";
    // 文件名称-------------------------------------------------
    String IMAGE_PREFIX = "IMG_";
    String IMAGE_SUFFIX = ".png";
    String VOICE_PREFIX = "VIE_";
    String VOICE_SUFFIX = ".arm";
    String VIDEO_PREFIX = "VID_";
    String VIDEO_SUFFIX = ".mp4";
}
