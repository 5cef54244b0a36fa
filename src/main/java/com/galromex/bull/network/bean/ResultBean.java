/*
 * Result of one parsed response: status code, error text, request URL, typed body and raw response
 * text. BaseLoader creates it, and BaseRequest's handler picks success or failure by comparing
 * code with Config.CODE_SUCCESS.
 */
package com.galromex.bull.network.bean;

public class ResultBean<T> {
    private int code;
    private String content;
    private String errorInfo;
    private String requestUrl;
    private T body;
    /**
     * Paging flag passed to OnParseObserver as next. It is the only field with a setter.
     */
    private boolean next;

    public int getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public T getBody() {
        return body;
    }

    public boolean isNext() {
        return next;
    }

    public void setNext(boolean next) {
        this.next = next;
    }

    public ResultBean(int code, String errorInfo, String requestUrl, T body, String content, boolean next) {
        this.code = code;
        this.errorInfo = errorInfo;
        this.requestUrl = requestUrl;
        this.body = body;
        this.content = content;
        this.next = next;
    }
}
