package com.galromex.bull.bean;

/**
 * 服务器返回数据
 * Server reply: status "200" is success, any other status carries the message to show.
 */
public class BaseVo<T> {
    private String status;
    private String message;
    private T data;
    // 是否有分页 paging flag
    private boolean next;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public boolean isNext() {
        return next;
    }
}
