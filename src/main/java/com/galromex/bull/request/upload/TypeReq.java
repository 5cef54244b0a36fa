/*
 * Posts a list of TireDateVo records as the JSON body to the tyre API and expects a Boolean-valued
 * BaseVo back; the request starts as soon as the object is built.
 */
package com.galromex.bull.request.upload;

import com.galromex.bull.app.ServiceApi;
import com.galromex.bull.bean.BaseVo;
import com.galromex.bull.lib.bean.TireDateVo;
import com.galromex.bull.network.intel.OnFailSessionObserver;
import com.galromex.bull.network.intel.OnParseObserver;
import com.galromex.bull.request.base.BeanJsonRequest;

import java.util.List;

public class TypeReq extends BeanJsonRequest<BaseVo<Boolean>> {

    private List<TireDateVo> tireDateVos;

    public TypeReq(OnParseObserver<? super BaseVo<Boolean>> observer, OnFailSessionObserver failObserver,List<TireDateVo> tireDateVos) {
        super(observer, failObserver);

        this.tireDateVos = tireDateVos;

        startRequest();
    }

    /**
     * The stored list itself is the body, returned as given with no copy or filtering.
     */
    @Override
    protected Object getJsonParams() {
        return tireDateVos;
    }

    @Override
    public String getApi() {
        return ServiceApi.API_TYRE;
    }
}
