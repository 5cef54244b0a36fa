/*
 * Base for form-style requests: subclasses implement addParams to append name-value pairs and
 * getApi to pick the path. This class routes setParams to addParams, returns null JSON params, and
 * fixes the domain, the token cookie and the non-GET, non-JSON and network flags. Responses are
 * unwrapped by parseHeader into a map keyed code, errorInfo, data and next, with the outcome kept
 * in isSuccess.
 */
package com.galromex.bull.request.base;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.galromex.bull.Config;
import com.galromex.bull.app.ServiceApi;
import com.galromex.bull.app.TireApplication;
import com.galromex.bull.bean.BaseVo;
import com.galromex.bull.bean.User;
import com.galromex.bull.network.bean.NameValueParams;
import com.galromex.bull.network.intel.LoadObserver;
import com.galromex.bull.network.intel.OnFailSessionObserver;
import com.galromex.bull.network.intel.OnParseObserver;
import com.galromex.bull.network.process.BaseLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求基类
 */
public abstract class BeanRequest<T> extends BaseLoader<T> {
    private LoadObserver loadObserver;

    boolean isSuccess = false;

    public BeanRequest(OnParseObserver<? super T> observer, OnFailSessionObserver failObserver) {
        registerParserObserver(observer);
        registerFailObserver(failObserver);
    }

    public BeanRequest(LoadObserver loadObserver, OnParseObserver<? super T> observer, OnFailSessionObserver failObserver) {
        this(observer,failObserver);
        registerLoadObserver(loadObserver);
    }

    @Override
    protected void setParams(List<NameValueParams> params) {
        addParams(params);
    }

    /**
     * Each subclass appends its own fields here to the list handed to setParams, in the order it
     * adds them.
     */
    protected abstract void addParams(List<NameValueParams> params);

    @Override
    protected Map<String, Object> getJsonParams() {
        return null;
    }

    @Override
    protected String getDomain() {
        return ServiceApi.getDomain();
    }

    @Override
    protected String getCookie() {
        User user = TireApplication.getInstance().getSavedUser();
        return user != null && user.getUid() > 0 ? "token=" + user.getToken() : null;
    }

    @Override
    protected boolean isGet() {
        return false;
    }

    @Override
    protected boolean isJson() {
        return false;
    }

    @Override
    protected boolean isNetwork() {
        return true;
    }

    @Override
    protected Map<String, Object> parseHeader(String json) {
        Map<String, Object> result = new HashMap<>();

        BaseVo vo = new Gson().fromJson(json, getType(getClass()));
        isSuccess = TextUtils.equals(vo.getStatus(), "200");

        // For a status of 200, errorInfo carries the status itself and code is
        // Config.CODE_SUCCESS; any other status, for example 401, maps to code 400 with the server
        // message. Data and next are passed through either way.
        result.put("code", isSuccess ? Config.CODE_SUCCESS : 400);
        result.put("errorInfo", isSuccess ? vo.getStatus() : vo.getMessage());
        result.put("data", vo.getData());
        result.put("next",vo.isNext());
        return result;
    }
}
