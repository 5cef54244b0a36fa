package com.galromex.bull.network.intel;

/**
 * errorCode is either the server's code or one of the local codes 589825 and 589826.
 */
public interface OnFailSessionObserver {

    /**
     * 请求失败
     *
     * @param error       错误信息
     * @param errorCode   错误码
     * @param requestCode 请求标识
     * @param content     返回内容或异常信息
     */
    void onFailSession(String error, int errorCode, int requestCode, Object content);

}
