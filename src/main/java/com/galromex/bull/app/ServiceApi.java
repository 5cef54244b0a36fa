/*
 * Collects relative server endpoint paths and exposes the base domain through getDomain. No path
 * has a leading slash and the domain ends with one, so joining domain and path gives a full URL.
 */
package com.galromex.bull.app;

/**
 * 服务器接口api
 */
public class ServiceApi {

    // 正式域名
    private static final String FORMAL_DOMAIN = "https://tpms.service.example/";

    // 常规接口------------------------------------------
    public static final String API_VERSION = "version"; // 版本更新
    public static final String API_LOGIN = "login"; // 登录
    public static final String API_AVATAR = "user/avatar"; // 头像上传
    public static final String API_NICKNAME = "user/nickname"; // 昵称修改
    public static final String API_PASSWORD = "user/password"; // 密码修改
    public static final String API_SIGN_UP = "user/signUp"; // 用户注册
    public static final String API_CODE = "user/code"; // 校验码
    public static final String API_RESET_PASSWORD = "user/resetPassword"; // 重置密码

    // 轮胎
    public static final String API_TYRE = "tyre"; // 参数设置、获取、切换



    // 获取域名
    public static String getDomain() {
        // Always returns the single domain constant; DEBUG_MODE is not consulted here.
        return FORMAL_DOMAIN;
    }
}
