/*
 * One request parameter. Its type, fixed by the constructor used, tells HttpTool.buildRequestBody
 * whether to send it as a text field, a file part or the whole JSON body. Objects become text
 * through String.valueOf, so a null object becomes the text "null".
 */
package com.galromex.bull.network.bean;

import com.galromex.bull.network.TypeMisMatchException;
import com.galromex.bull.network.intel.NameValuePair;

import java.io.File;

public class NameValueParams implements NameValuePair {

    private HttpParamType type;// 请求参数类型

    private String name;

    private String value;

    private File file;

    public NameValueParams(String name, String value) {
        this(HttpParamType.Text_, name, value, null);
    }

    public NameValueParams(String name, Object value) {
        this(HttpParamType.Text_, name, String.valueOf(value), null);
    }

    public NameValueParams(String name, File value) {
        this(HttpParamType.File_, name, null, value);
    }

    /**
     * Every public constructor funnels here, and the type never changes afterwards.
     */
    private NameValueParams(HttpParamType type, String name, String value, File file) {
        this.type = type;

        this.name = name;
        this.value = value;
        this.file = file;
    }

    /**
     * A JSON_ param has an empty name, because its value is sent as the entire request body.
     */
    public NameValueParams(String value) {
        this(HttpParamType.JSON_, "", value, null);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        // Never returns null: file params and null text values give an empty string.
        return value == null ? "" : value;
    }

    public File getFile() throws TypeMisMatchException {
        // Only File_ params hold a file; asking any other type throws instead of returning null.
        if (this.type != HttpParamType.File_) throw new TypeMisMatchException("没有file类型的参数");
        return file;
    }

    public HttpParamType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "{" + name + ":" + value + "}";
    }
}
