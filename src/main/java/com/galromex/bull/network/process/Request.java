/*
 * Adapts OkHttp's Callback to two hooks: transport failures cancel the call and go to
 * processFailure, and every response, whatever its status, goes to processResponse.
 */
package com.galromex.bull.network.process;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class Request<T> implements Callback {
    @Override
    public void onFailure(Call call, IOException e) {
        call.cancel();
        processFailure(e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        processResponse(response);
    }

    protected abstract void processFailure(Exception e);

    protected abstract void processResponse(Response response);
}
