/*
 * Builds a GET request that sends the caller's version code as the reqVersion parameter to the
 * version API and hands the parsed BaseVo<String> result to the observers given to the
 * constructor. The request starts inside the constructor, so creating the object is enough to send
 * it.
 */
package com.galromex.bull.request.version;

import com.galromex.bull.app.ServiceApi;
import com.galromex.bull.bean.BaseVo;
import com.galromex.bull.network.bean.NameValueParams;
import com.galromex.bull.network.intel.OnFailSessionObserver;
import com.galromex.bull.network.intel.OnParseObserver;
import com.galromex.bull.request.base.BeanRequest;

import java.util.List;

public class VersionReq extends BeanRequest<BaseVo<String>> {
    private int version;

    public VersionReq(OnParseObserver<? super BaseVo<String>> observer, OnFailSessionObserver failObserver, int version) {
        super(observer, failObserver);
        this.version = version;
        this.startRequest();
    }

    @Override
    protected boolean isGet() {
        return true;
    }

    @Override
    protected void addParams(List<NameValueParams> params) {
        params.add(new NameValueParams("reqVersion", Integer.valueOf(version)));
    }

    @Override
    public String getApi() {
        return ServiceApi.API_VERSION;
    }
}
