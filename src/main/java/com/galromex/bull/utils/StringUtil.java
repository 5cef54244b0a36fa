/*
 * Matches a whole string of exactly 11 digits beginning with 1; null throws.
 */
package com.galromex.bull.utils;

/**
 * 字符串工具类
 */
public class StringUtil {

    /**
     * 是否手机号：1开头的11位数字
     */
    public static boolean isMobile(String mobile) {
        return mobile.matches("1\\d{10}");
    }
}
