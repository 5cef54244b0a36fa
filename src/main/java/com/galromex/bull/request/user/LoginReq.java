/*
 * Logs in with a mobile number and a password against the login API and expects a BaseVo holding a
 * User; building the object sends the request.
 */
package com.galromex.bull.request.user;

import com.galromex.bull.app.ServiceApi;
import com.galromex.bull.bean.BaseVo;
import com.galromex.bull.bean.User;
import com.galromex.bull.network.bean.NameValueParams;
import com.galromex.bull.network.intel.OnFailSessionObserver;
import com.galromex.bull.network.intel.OnParseObserver;
import com.galromex.bull.request.base.BeanRequest;

import java.util.List;

/**
 * 登录
 */
public class LoginReq extends BeanRequest<BaseVo<User>> {

    public static final int HASH_CODE = 2087391381;
    private String mobile;
    private String password;

    /**
     * Both fields are assigned before startRequest(), so addParams, if it runs during that call,
     * sees the given mobile and password instead of null.
     */
    public LoginReq(OnParseObserver<? super BaseVo<User>> observer, OnFailSessionObserver failObserver,String mobile,String password) {
        super(observer, failObserver);

        this.mobile = mobile;
        this.password = password;

        startRequest();
    }

    @Override
    protected void addParams(List<NameValueParams> params) {
        params.add(new NameValueParams("mobile", mobile));
        params.add(new NameValueParams("password", password));
    }

    @Override
    public String getApi() {
        return ServiceApi.API_LOGIN;
    }
}
