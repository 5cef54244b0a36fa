/*
 * Base for requests whose body is JSON: subclasses give the API path and the body through
 * getJsonParams, while this class fixes the domain, the token cookie and the non-GET, JSON and
 * network flags, and leaves setParams empty so no name-value pairs are added. On a response,
 * parseHeader turns the server envelope into a map keyed code, errorInfo, data and next, and keeps
 * the outcome in isSuccess.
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
import com.galromex.bull.network.intel.OnFailSessionObserver;
import com.galromex.bull.network.intel.OnParseObserver;
import com.galromex.bull.network.process.BaseLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Json
 */
public abstract class BeanJsonRequest<T> extends BaseLoader<T> {
    public boolean next;
    boolean isSuccess = false;

    public BeanJsonRequest(OnParseObserver<? super T> observer, OnFailSessionObserver failObserver) {
        registerParserObserver(observer);
        registerFailObserver(failObserver);
    }

    @Override
    protected void setParams(List<NameValueParams> params) {

    }

    @Override
    protected String getDomain() {
        return ServiceApi.getDomain();
    }

    @Override
    protected String getCookie() {
        User user = TireApplication.getInstance().getSavedUser();
        // Sends token=<token> only for a saved user whose uid is above zero; with no saved user,
        // or a uid of 0, it returns null.
        return user != null && user.getUid() > 0 ? "token=" + user.getToken() : null;
    }

    @Override
    protected boolean isGet() {
        return false;
    }

    @Override
    protected boolean isJson() {
        return true;
    }

    @Override
    protected boolean isNetwork() {
        return true;
    }

    @Override
    protected Map<String, Object> parseHeader(String json) {
        Map<String, Object> result = new HashMap<>();

        BaseVo vo = new Gson().fromJson(json, getType(getClass()));
        // Success only when status is exactly the string 200; a status of 500, or a null status,
        // gives code 400 with the server message as errorInfo.
        isSuccess = TextUtils.equals(vo.getStatus(), "200");

        result.put("code", isSuccess ? Config.CODE_SUCCESS : 400);
        result.put("errorInfo", isSuccess ? vo.getStatus() : vo.getMessage());
        result.put("data", vo.getData());
        result.put("next", vo.isNext());
        return result;
    }
}
