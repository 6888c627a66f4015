/*
 * Wraps OkHttp for blocking GETs that return a string, bytes or a stream, for asynchronous GETs,
 * and for form POSTs with or without a Basic Authorization header. The first getInstance call
 * builds the singleton. Its constructor fetches the shared client from getClient and then adds a
 * cookie manager, a 10 MB disk cache in the app cache directory, and connect, read and write
 * timeouts. Private helpers build a Request from a URL, an optional tag and an optional body. The
 * static methods run that request either with execute on the calling thread or with enqueue, which
 * hands the outcome to the Callback.
 */
package com.melvilor.reader.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide HTTP helper; every public entry point goes through getInstance(), and all requests
 * share one static client OkHttpClient, so its cookie, cache and timeout settings apply to every call.
 */
public class HttpHelper {
    /**
     * Can also be created through getClient alone, and it then lacks the cookie, cache and timeout
     * settings until getInstance has run once.
     */
    private static volatile OkHttpClient client = null;

    private static volatile HttpHelper instance = null;

    /**
     * Runs only once, under the lock in getInstance, so the client is configured a single time;
     * the context passed to any later getInstance call is ignored.
     */
    private HttpHelper(Context context) {
        client = getClient();
        // 设置 CookieManager
        CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        client.setCookieHandler(cookieManager);
        // 设置 cache location，size
        Cache cache = new Cache(context.getCacheDir(), 10 * 1024 * 1024);
        client.setCache(cache);

        // 超时设置
        client.setConnectTimeout(15L, TimeUnit.SECONDS);
        client.setReadTimeout(20L, TimeUnit.SECONDS);
        client.setWriteTimeout(20L, TimeUnit.SECONDS);
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads that both saw null from
     * building two helpers.
     */
    public static HttpHelper getInstance(Context appContext) {
        if (instance == null) {
            synchronized (HttpHelper.class) {
                if (instance == null) {
                    instance = new HttpHelper(appContext);
                }
            }
        }
        return instance;
    }


    /**
     * 获取默认的 HTTP 客户端
     */
    public static OkHttpClient getClient() {

        // Same double-checked pattern as getInstance, but locking on OkHttpClient.class. The
        // client is assigned to the field only after its SSL socket factory and hostname verifier
        // are set, so no thread sees it half set up.
        if (client == null) {
            synchronized (OkHttpClient.class) {
                if (client == null) {
                    OkHttpClient newClient = new OkHttpClient();
                    newClient.setSslSocketFactory(ClientSetup.defaultSslSocketFactory());
                    newClient.setHostnameVerifier(new ClientSetup.ServerHostnameVerifier());
                    client = newClient;
                }
            }
        }
        return client;
    }


    /**
     * With no method call on the builder the request is a GET; a null tag is simply not attached.
     */
    private Request buildRequest(String url, Object tag) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // 设置 tag
        if (tag != null) {
            builder.tag(tag);
        }
        return builder.build();
    }


    private Response execute(String url, Object tag) throws IOException {
        Request request = buildRequest(url, tag);
        return client.newCall(request).execute();
    }


    /**
     * Returns the still-open body only for a 2xx status. Otherwise the body is closed here to
     * release the connection, and null makes the public getters return null.
     */
    private ResponseBody executeForBody(String url, Object tag) throws IOException {
        Response response = execute(url, tag);
        if (response.isSuccessful()) {
            return response.body();
        } else {
            response.body().close();
            return null;
        }
    }


    /**
     * Blocks the calling thread; string() reads the whole body and closes it. Gives null for a
     * non-2xx status, while network failures surface as IOException.
     */
    public static String getString(Context context, String url, Object tag) throws IOException {
        ResponseBody body = HttpHelper.getInstance(context).executeForBody(url, tag);
        if (body != null) {
            return body.string();
        }
        return null;
    }


    public static byte[] getBytes(Context context, String url, Object tag) throws IOException {
        ResponseBody body = HttpHelper.getInstance(context).executeForBody(url, tag);
        if (body != null) {
            return body.bytes();
        }
        return null;
    }


    /**
     * The body is left open, so the caller owns the returned stream and must close it to release
     * the connection.
     */
    public static InputStream getStream(Context context, String url, Object tag) throws IOException {
        ResponseBody body = HttpHelper.getInstance(context).executeForBody(url, tag);
        if (body != null) {
            return body.byteStream();
        }
        return null;
    }


    /**
     * getInstance runs before client is used, so the shared client already carries its cookie,
     * cache and timeout settings; OkHttp invokes the callback on one of its worker threads.
     */
    public static void getAsync(Context context, String url, Callback callback, Object tag) {
        Request request = HttpHelper.getInstance(context).buildRequest(url, tag);
        Log.i("info","request"+request.method()+" "+request.url().getPath());
        client.newCall(request).enqueue(callback);
    }




    private Request buildRequestWithBody(String url, RequestBody body, Object tag) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(body);
        if (tag != null) {
            builder.tag(tag);
        }
        return builder.build();
    }


    /**
     * Blocking POST that returns the body text for a 2xx status; any other status closes the body
     * and yields null.
     */
    private String postForString(String url, RequestBody body, Object tag) throws IOException {
        Request request = buildRequestWithBody(url, body, tag);
        Response response = client.newCall(request).execute();
        if (response.isSuccessful()) {
            return response.body().string();
        }
        response.body().close();
        return null;
    }


    private void enqueuePost(String url, RequestBody body, Callback callback, Object tag) {
        Request request = buildRequestWithBody(url, body, tag);
        client.newCall(request).enqueue(callback);
    }


    // 创建一个用来post的RequestBody
    private RequestBody buildFormBody(Map<String, String> params) {
        // A null or empty map still produces a valid, empty form body, so the POST is sent with no
        // fields.
        FormEncodingBuilder formBuilder = new FormEncodingBuilder();
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Only the key is logged: values carry passwords, tokens and phone numbers.
                Log.i("info",entry.getKey());

                formBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        return formBuilder.build();
    }


    /**
     * Form-encodes params and posts them on the calling thread, returning the response text or
     * null for a non-2xx status.
     */
    public static String postForm(Context context, String url, Map<String, String> params, Object tag) throws IOException {
        RequestBody body = HttpHelper.getInstance(context).buildFormBody(params);
        return HttpHelper.getInstance(context).postForString(url, body, tag);
    }


    public static String uploadFiles(Context context, String url,Map<String, String> params, File[] files, String[] fileKeys, Object tag) throws IOException {
        return HttpHelper.getInstance(context).postForString(url, null, tag);
    }

    /**
     * Builds the same form body as postForm, but queues the call and reports the outcome through
     * callback.
     */
    public static void postAsync(Context context, String url, Map<String, String> params, Callback callback, Object tag) {
        RequestBody body = HttpHelper.getInstance(context).buildFormBody(params);
        HttpHelper.getInstance(context).enqueuePost(url, body, callback, tag);
    }

    /**
     * Keys are appended unencoded. Example: "/p" with q mapped to "a b" gives "/p?q=a%20b&".
     */
    public static String appendParams(String url, HashMap<String, String> params){
        // Values are URL-encoded; the result always ends with "&", or with "?" for an empty map.
        StringBuilder builder =new StringBuilder(url+"?");
        for(Map.Entry<String,String> entry :params.entrySet()){
            builder.append(entry.getKey()+"="+Uri.encode(entry.getValue())+"&");
        }
        return builder.toString();
    }


    /**
     * Like buildRequestWithBody, plus an Authorization header; Credentials.basic produces "Basic "
     * followed by the Base64 of id:secret.
     */
    private Request buildAuthRequest(String url, RequestBody body,Object tag) {

        Request.Builder builder = new Request.Builder();
        // Basic 认证
        String authorization = Credentials.basic("YOUR_CLIENT_ID","YOUR_CLIENT_SECRET");
        builder.url(url);
        builder.header("Authorization",authorization);
        builder.post(body);
        if (tag != null) {
            builder.tag(tag);
        }
        return builder.build();
    }

    private void enqueueAuthPost(String url, RequestBody body, Callback callback,Object tag) {

        Request request = buildAuthRequest(url, body,tag);
        client.newCall(request).enqueue(callback);

    }
    /**
     * Asynchronous form POST that carries the Basic Authorization header; the result arrives
     * through callback.
     */
    public static void authPostAsync(Context context, String url, Map<String, String> params, Callback callback,Object tag) {

        RequestBody body = HttpHelper.getInstance(context).buildFormBody(params);
        HttpHelper.getInstance(context).enqueueAuthPost(url, body, callback,tag);

    }
}
