/*
 * Resets a forgotten password by sending the mobile number, the verification code and the new
 * password to the reset API, and expects a Boolean-valued BaseVo. The request starts from the
 * constructor after all three fields are set.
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
 * 忘记密码
 */
public class ResetPasswordReq extends BeanRequest<BaseVo<Boolean>> {

    public static final int HASH_CODE = 2016506708;
    private String mobile;
    private String code;
    private String password;

    public ResetPasswordReq(OnParseObserver<? super BaseVo<Boolean>> observer, OnFailSessionObserver failObserver,String mobile,
                            String code, String password) {
        super(observer, failObserver);

        this.mobile = mobile;
        this.code = code;
        this.password = password;

        startRequest();
    }

    @Override
    protected void addParams(List<NameValueParams> params) {
        // Three pairs in constructor order: mobile, code and the new password; none is checked for
        // null or empty before it is added.
        params.add(new NameValueParams("mobile", mobile));
        params.add(new NameValueParams("code", code));
        params.add(new NameValueParams("password", password));
    }

    @Override
    public String getApi() {
        return ServiceApi.API_RESET_PASSWORD;
    }
}
