/*
 * Requests a verification code for a mobile number from the code API and expects a Boolean-valued
 * BaseVo; of the requests shown, it is the only one that switches to GET.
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
 * 获取验证码
 */
public class CodeReq extends BeanRequest<BaseVo<Boolean>> {

    public static final int HASH_CODE = -1688484015;
    private String mobile;

    public CodeReq(OnParseObserver<? super BaseVo<Boolean>> observer, OnFailSessionObserver failObserver,String mobile) {
        super(observer, failObserver);
        this.mobile = mobile;
        startRequest();
    }

    @Override
    protected void addParams(List<NameValueParams> params) {
        params.add(new NameValueParams("mobile",mobile));
    }

    @Override
    public String getApi() {
        return ServiceApi.API_CODE;
    }

    /**
     * Overrides the base class's false so this one request uses GET; the mobile pair from
     * addParams is its only param.
     */
    @Override
    protected boolean isGet() {
        return true;
    }

}
