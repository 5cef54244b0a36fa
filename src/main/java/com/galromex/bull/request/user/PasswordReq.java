/*
 * Changes the password by sending the current and the new password to the password API and expects
 * a Boolean-valued BaseVo; like the others, it starts the request at the end of its constructor
 * once both fields are set.
 */
package com.galromex.bull.request.user;

import com.galromex.bull.app.ServiceApi;
import com.galromex.bull.bean.BaseVo;
import com.galromex.bull.network.bean.NameValueParams;
import com.galromex.bull.network.intel.OnFailSessionObserver;
import com.galromex.bull.network.intel.OnParseObserver;
import com.galromex.bull.request.base.BeanRequest;

import java.util.List;

/**
 * 修改密码
 */
public class PasswordReq extends BeanRequest<BaseVo<Boolean>>{

    private String currentPassword;
    private String password;

    public PasswordReq(OnParseObserver<? super BaseVo<Boolean>> observer, OnFailSessionObserver failObserver,String currentPassword,
                       String password) {
        super(observer, failObserver);
        this.currentPassword = currentPassword;
        this.password = password;

        startRequest();
    }

    @Override
    protected void addParams(List<NameValueParams> params) {
        // The old password goes under currentPassword and the new one under password, matching the
        // order of the constructor's arguments.
        params.add(new NameValueParams("currentPassword",currentPassword));
        params.add(new NameValueParams("password", password));
    }

    @Override
    public String getApi() {
        return ServiceApi.API_PASSWORD;
    }
}
