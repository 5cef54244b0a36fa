/*
 * Changes the nickname through the nickname API and expects a Boolean-valued BaseVo; the request
 * starts from the constructor and carries the token cookie only when a user with a uid above zero
 * is saved.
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
 * 昵称
 */
public class NickNameReq extends BeanRequest<BaseVo<Boolean>> {

    public static final int HASH_CODE = 457038096;
    private String nickname;

    public NickNameReq(OnParseObserver<? super BaseVo<Boolean>> observer, OnFailSessionObserver failObserver,String nickname) {
        super(observer, failObserver);
        this.nickname = nickname;
        startRequest();
    }

    @Override
    protected void addParams(List<NameValueParams> params) {
        // The single pair is keyed nickname; a null nickname is added as given, with no check.
        params.add(new NameValueParams("nickname",nickname));
    }

    @Override
    public String getApi() {
        return ServiceApi.API_NICKNAME;
    }
}
