package com.galromex.bull.network.bean;

/**
 * HttpTool.buildRequestBody handles only Text_, File_ and JSON_. It skips the other types.
 */
public enum HttpParamType {
    /**
     * 基本类型 默认
     */
    Text_,/**
     * 文件类型
     */
    File_,/**
     * byte[]
     */
    ByteArray_,/**
     * 二进制流
     */
    InputStream_,

    JSON_,
}
