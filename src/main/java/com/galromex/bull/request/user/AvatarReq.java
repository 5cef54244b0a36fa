/*
 * Uploads an avatar image file as a form param to the avatar API and expects a String-valued
 * BaseVo back; the constructor stores the file and then starts the request at once.
 */
package com.galromex.bull.request.user;

import com.galromex.bull.app.ServiceApi;
import com.galromex.bull.bean.BaseVo;
import com.galromex.bull.network.bean.NameValueParams;
import com.galromex.bull.network.intel.OnFailSessionObserver;
import com.galromex.bull.network.intel.OnParseObserver;
import com.galromex.bull.request.base.BeanRequest;

import java.io.File;
import java.util.List;

/**
 * 头像
 */
public class AvatarReq extends BeanRequest<BaseVo<String>> {

    public static final int HASH_CODE = 1575318629;
    private File file;

    public AvatarReq(OnParseObserver<? super BaseVo<String>> observer, OnFailSessionObserver failObserver,File file) {
        super(observer, failObserver);
        this.file = file;
        startRequest();
    }

    @Override
    protected void addParams(List<NameValueParams> params) {
        // The value here is the File object itself rather than a string, unlike the text params of
        // the other requests.
        params.add(new NameValueParams("avatar", file));
    }

    @Override
    public String getApi() {
        return ServiceApi.API_AVATAR;
    }


}
