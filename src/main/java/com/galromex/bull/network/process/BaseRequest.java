/*
 * Drives one request from start to observer callbacks. startRequest checks the network, picks JSON
 * post, get or form post, and passes this object as the OkHttp Callback. Responses and failures
 * arrive on OkHttp threads and are posted to a Handler, which calls the observers on the Handler's
 * thread. Message 0 carries an exception, 1 a parsed ResultBean or null, and 2 an error text. The
 * subclass supplies URL parts, cookie, parameters and parsing.
 */
package com.galromex.bull.network.process;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galromex.bull.Config;
import com.galromex.bull.network.HttpTool;
import com.galromex.bull.network.bean.NameValueParams;
import com.galromex.bull.network.bean.ResultBean;
import com.galromex.bull.network.intel.LoadObserver;
import com.galromex.bull.network.intel.OnFailSessionObserver;
import com.galromex.bull.network.intel.OnParseObserver;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;

public abstract class BaseRequest<T> extends Request<ResultBean<T>> {
    /**
     * Last HTTP status seen by processResponse.
     */
    private int code;
    String TAG = BaseRequest.class.getSimpleName();
    /**
     * Every instance of one subclass gets the same value, since it hashes the simple class name.
     * It serves as the OkHttp tag and as requestCode for observers.
     */
    protected int requestId = this.getClass().getSimpleName().hashCode();

    private OnParseObserver<? super T> parseObserver; //回调监听接口
    protected OnFailSessionObserver failSessionObserver;//回调监听接口
    private LoadObserver loadObserver;//回调监听接口

    /**
     * Made without a Looper argument, so it binds to the Looper of the thread that constructs this
     * request; that thread must have one, and every observer call runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Exception e = (Exception) msg.obj;
                    String errorInfo = getFailuerResolve(e);
                    // Exceptions use the fixed code 589825, with the exception text as content.
                    sendFailSession(errorInfo, 589825, e.toString());
                    break;
                case 1:
                    ResultBean<T> resultBean = (ResultBean<T>) msg.obj;
                    // null comes from a parse failure, either from processResult or from the
                    // RuntimeException catch below.
                    if (resultBean == null) {
                        sendFailSession("数据解析错误", 589826, null);

                    } else {
                        // On success the parse observer runs before the load observer.
                        // onLoadFinishObserver is never called on a failure path.
                        if (resultBean.getCode() == Config.CODE_SUCCESS) {
                            if (parseObserver != null)
                                parseObserver.onParseSuccess(requestId, resultBean.getBody(), resultBean.isNext(), resultBean.getRequestUrl());
                            if (loadObserver != null) loadObserver.onLoadFinishObserver();
                        } else {
                            sendFailSession(resultBean.getErrorInfo(), resultBean.getCode(), resultBean.getContent());
                        }
                    }

                    break;
                case 2:
                    String errorMessage = (String) msg.obj;
                    sendFailSession(errorMessage, 589826, null);
                    break;
            }
        }
    };

    @Override
    protected void processFailure(Exception e) {
        sendMessage(0, e);
    }

    @Override
    protected void processResponse(Response response) {
        code = response.code();
        try {
            // Only 200 counts as success; any other status, including other 2xx, becomes a message
            // 2 failure.
            if (code == 200) {
                if (response.body() != null) {
                    // string() reads the whole body and closes it, so the non-200 branch needs its
                    // own close.
                    String result = response.body().string();
                    Log.i(TAG, getApi() + ":" + result);
                    ResultBean<T> resultBean = processResult(result);
                    sendMessage(1, resultBean);
                } else
                    sendMessage(2, "网络访问不成功，后台返回内容为空");
            } else {
                response.close();
                sendMessage(2, "网络访问不成功，返回code:" + code);
            }
        } catch (IOException e) {
            sendMessage(0, e);
        } catch (RuntimeException e) {
            // An empty or non-JSON body that processResult cannot parse is a parse error.
            sendMessage(1, null);
        }
    }

    @SuppressWarnings("unchecked")
    protected abstract ResultBean<T> processResult(String result);

    public void startRequest() {
        // 处理无网络情况显示
        if (isNetwork()) {
            // onPreLoadObserver runs on the calling thread, before the call is enqueued.
            if (loadObserver != null) loadObserver.onPreLoadObserver();
            // isJson is checked before isGet, so a JSON request is always a POST.
            if (isJson()) {
                HttpTool.postJson(getUrl(), getRequestId(), getCookie(), getJsonParams(), this);
            } else if (isGet()) {
                HttpTool.get(getUrl(), getRequestId(), getCookie(), getParams(), this);
            } else {
                HttpTool.post(getUrl(), getRequestId(), getCookie(), getParams(), this);
            }
        } else {
            // Cancels every queued and running call of the shared client, not just this one; the
            // failure still goes through the handler.
            cancelAll();
            sendMessage(2, "网络已断开,请检查您的网络");
        }
    }

    public abstract String getApi();

    protected abstract boolean isGet();

    protected abstract boolean isJson();

    protected abstract String getDomain();

    protected abstract String getCookie();

    /**
     * Plain concatenation: domain "host/" and api "user/list" give "host/user/list", so the slash
     * must come from one side.
     */
    protected String getUrl() {
        return getDomain() + getApi();
    }

    protected abstract List<NameValueParams> getParams();

    protected abstract Object getJsonParams();

    protected abstract boolean isNetwork();

    protected void sendMessage(int what, Object object) {
        // Hands the payload to the handler's thread; obtainMessage reuses pooled Message objects.
        Message message = mHandler.obtainMessage();
        message.what = what;
        message.obj = object;
        mHandler.sendMessage(message);
    }

    protected void sendFailSession(String errorInfo, int code, Object content) {
        // With no failure observer registered, failures are dropped.
        if (failSessionObserver != null)
            failSessionObserver.onFailSession(
                    errorInfo,
                    code,
                    requestId,
                    content
            );
    }

    /**
     * @param e
     * @return 返回相对应的错误信息
     */
    public String getFailuerResolve(Exception e) {
        String errorInfo = null;
        // 子类异常需先于IOException判断
        if (e instanceof UnknownHostException) {
            errorInfo = "网络已断开,请检查您的网络";
            cancelAll();
        } else if (e instanceof SocketTimeoutException ||
                e instanceof ConnectTimeoutException) {
            errorInfo = "连接超时,请检查网络";
        } else if (e instanceof ConnectException ||
                e instanceof IOException) {
            errorInfo = "服务器连接失败,请检查您的网络";
        } else {
            errorInfo = "数据请求失败";
        }
        return errorInfo;
    }

    /**
     * 注册解析监听
     *
     * @param observer
     */
    public void registerParserObserver(OnParseObserver<? super T> observer) {
        // null is ignored and the previous observer stays. Each kind holds one observer, and
        // registering again replaces it.
        if (observer != null) {
            this.parseObserver = observer;
        }
    }

    /**
     * 注册访问失败的监听
     *
     * @param observer
     */
    public void registerFailObserver(OnFailSessionObserver observer) {
        if (observer != null) {
            this.failSessionObserver = observer;
        }
    }

    /**
     * 注册访问监听
     *
     * @param observer
     */
    public void registerLoadObserver(LoadObserver observer) {
        if (observer != null) {
            this.loadObserver = observer;
        }
    }

    /**
     * @return 获取当前请求码
     */
    protected String getRequestId() {
        // The numeric id as text, for use as the OkHttp request tag.
        return String.valueOf(requestId);
    }


    public void cancelAll() {
        // Cancels every call on the shared client's dispatcher, whatever its tag.
        HttpTool.getOkHttpClient().dispatcher().cancelAll();
    }

}
