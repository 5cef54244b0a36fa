/*
 * Sends asynchronous HTTP requests through one shared OkHttpClient, built on first use with a
 * connection pool, timeouts and TLS settings. get encodes its parameters into the query string.
 * post sends them as a multipart form or as one JSON body, and postJson serializes any object with
 * Gson. Each request carries the caller's tag and an optional Cookie header, and is enqueued, so
 * the Callback gets the outcome on OkHttp's worker threads. The static helpers build URLs, bodies,
 * file names and MIME types.
 */
package com.galromex.bull.network;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.galromex.bull.Config;
import com.galromex.bull.network.bean.NameValueParams;

import java.net.FileNameMap;
import java.net.URLConnection;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpTool {
    private static String TAG = HttpTool.class.getSimpleName();
    /**
     * Shared by all requests. Only getOkHttpClient creates it; the request methods reassign it
     * with that same instance.
     */
    private static OkHttpClient okHttpClient; //加载okHttpClient

    //单例创建okHttpClient
    public synchronized static OkHttpClient getOkHttpClient() {
        // Built once, lazily. The method is synchronized, so concurrent first calls still create
        // only one client.
        if (okHttpClient == null) {
            // The idle-connection limit and keep-alive come from Config, with keep-alive in
            // minutes; the timeouts below are in seconds.
            ConnectionPool pool = new ConnectionPool(Config.MAX_IDLE_CONNECTIONS, Config.KEEP_ALIVE_DURATION, TimeUnit.MINUTES);
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(Config.CONNECT_TIME_OUT, TimeUnit.SECONDS)
                    .readTimeout(Config.READ_TIME_OUT, TimeUnit.SECONDS)
                    .writeTimeout(Config.WRITE_TIME_OUT, TimeUnit.SECONDS)
                    .connectionPool(pool);

            // If any TLS step throws, the builder keeps OkHttp's default socket factory and
            // verifier, and the client is still built.
            try {
                // 设置支持自选证书
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                keyStore.load(null, null);
                // No own certificate is loaded, so null hands the platform's trusted certificates to
                // the trust manager; an empty or unloaded KeyStore would trust no server at all.
                SSLSocketFactoryImp sslSocketFactoryImp = new SSLSocketFactoryImp(null);
                HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        // Delegates to the platform's default verifier, so host names are checked
                        // as they would be for HttpsURLConnection.
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                };
                // OkHttp takes the socket factory and its trust manager as a pair; both come from
                // the same SSLSocketFactoryImp.
                builder.sslSocketFactory(sslSocketFactoryImp.getSSLContext().getSocketFactory(), sslSocketFactoryImp.getTrustManager());
                builder.hostnameVerifier(hostnameVerifier);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okHttpClient = builder.build();
        }
        return okHttpClient;
    }

    // get请求
    public static void get(String url, String requestTag, String sessionId, List<NameValueParams> params, Callback callback) {
        // The parameters end up in the query string, so the logged URL shows their values.
        String newUrl = constructUrl(url, params);
        Log.i(TAG, newUrl);
        Request.Builder builder = new Request.Builder();
        builder.url(newUrl).tag(requestTag);
        // A null or empty sessionId adds no header; otherwise it is sent unchanged as the whole
        // Cookie header value.
        if (!TextUtils.isEmpty(sessionId)) {
            builder.header("Cookie", sessionId);
        }
        Request request = builder.get().build();
        //创建/Call
        //加入队列 异步操作
        okHttpClient = HttpTool.getOkHttpClient();

        // enqueue returns at once; the callback runs later on an OkHttp dispatcher thread, not the
        // caller's thread.
        okHttpClient.newCall(request).enqueue(callback);
    }

    //post请求
    public static void post(String url, String requestTag, String sessionId, List<NameValueParams> params, Callback callback) {
        // Only the bare URL is logged, since the parameters travel in the body.
        Log.i(TAG, url);
        Request.Builder builder = new Request.Builder();
        builder.url(url).tag(requestTag);
        if (!TextUtils.isEmpty(sessionId)) {
            builder.header("Cookie", sessionId);
        }
        // A null params list makes the loop in buildRequestBody throw; that is caught, and an
        // empty body is sent.
        Request request = builder.post(buildRequestBody(params)).build();
        okHttpClient = HttpTool.getOkHttpClient();
        okHttpClient.newCall(request).enqueue(callback);
    }

    //post请求
    public static void postJson(String url, String requestTag, String sessionId, Object jsonParams, Callback callback) {
        Request.Builder builder = new Request.Builder();
        builder.url(url).tag(requestTag);
        if (!TextUtils.isEmpty(sessionId)) {
            builder.header("Cookie", sessionId);
        }
        Request request = builder.post(buildJsonRequestBody(jsonParams)).build();
        okHttpClient = HttpTool.getOkHttpClient();
        okHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * Builds url + "?" + name=value pairs joined by '&', the values URL-encoded, e.g. "a/b" with
     * x=1, y=2 gives "a/b?x=1&y=2". Null or empty params leave a trailing "?". A null url gives
     * just the query.
     */
    public static String constructUrl(String url, List<NameValueParams> params) {
        StringBuilder newUrl = new StringBuilder(url == null ? "" : url);
        newUrl.append("?");
        // A null list counts as zero pairs, so the loop is skipped.
        for (int i = 0; i < (params == null ? 0 : params.size()); i++) {
            NameValueParams p = params.get(i);
            newUrl.append(p.getName()).append("=").append(Uri.encode(p.getValue())).append("&");
            // The separator is removed only after the last pair, so every earlier pair keeps its
            // trailing '&'.
            if (i == params.size() - 1) {
                newUrl.deleteCharAt(newUrl.length() - 1);
            }
        }
        return newUrl.toString();
    }

    /**
     * Turns the parameter list into one body by type. File_ params become file parts named after
     * the file, and Text_ params become plain form fields. ByteArray_ and InputStream_ params
     * match no case and add nothing. For [Text a=1, File f] the result is a two-part multipart
     * form.
     */
    public static RequestBody buildRequestBody(List<NameValueParams> params) {
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        RequestBody requestBody = null;
        int parts = 0;
        try {
            // An exception from any param ends the loop early; the parts and JSON body gathered
            // before it are still used.
            for (NameValueParams p : params) {
                // 循环添加请求参数
                switch (p.getType()) {
                    case File_: {
                        // 添加文件
                        String fileName = getFileName(p.getFile().getAbsolutePath());
                        // The content type is looked up from the file name's extension.
                        RequestBody fileBody = RequestBody.create(MediaType.parse(guessMimeType(fileName)), p.getFile());
                        builder.addFormDataPart(p.getName(), fileName, fileBody);
                        parts++;
                    }
                    break;
                    case Text_: {
                        // 添加text
                        builder.addPart(
                                Headers.of("Content-Disposition", "form-data; name=\"" + p.getName() + "\""),
                                RequestBody.create(null, p.getValue())
                        );
                        parts++;
                    }
                    break;
                    case JSON_:
                        // With several JSON_ params, the last one wins.
                        requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), p.getValue());
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any form parts collected are dropped once a JSON body exists. OkHttp builds no form
        // without parts, so an empty body is sent then.
        return requestBody != null ? requestBody : parts > 0 ? builder.build() : RequestBody.create(null, new byte[0]);
    }

    /**
     * Gson turns a null jsonParams into the text null; only a serialization exception yields a
     * null body.
     */
    public static RequestBody buildJsonRequestBody(Object jsonParams) {
        try {
            Gson gson = new Gson();
            String json = gson.toJson(jsonParams);
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Takes the text after the last '/': "a/b/c.png" gives "c.png". split drops trailing empty
     * strings, so "a/b/" gives "b", and a path without '/' comes back whole.
     */
    public static String getFileName(String path) {
        String[] parts = path.split("/");
        return parts[parts.length - 1];
    }

    /**
     * Falls back to application/octet-stream when the platform map knows no type for the name.
     */
    private static String guessMimeType(String path) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = fileNameMap.getContentTypeFor(path);
        if (contentTypeFor == null) {
            contentTypeFor = "application/octet-stream";
        }
        return contentTypeFor;
    }
}
