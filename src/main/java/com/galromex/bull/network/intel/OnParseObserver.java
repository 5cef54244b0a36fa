package com.galromex.bull.network.intel;

/**
 * Delivered through BaseRequest's Handler, and only when the result code is 200.
 */
public interface OnParseObserver<T> {
    /**
     * 解析完毕的数据
     *
     * @param requestCode 请求标识
     * @param body        返回具体数据
     * @param next        是否有分页
     * @param requestUrl  请求URL
     */
    void onParseSuccess(int requestCode, T body, boolean next, Object requestUrl);
}
