package com.melvilor.reader.util;

import android.content.Context;
import android.util.Log;

import com.d.a.aa;
import com.d.a.ab;
import com.d.a.w;
import com.d.a.y;
import com.d.a.z;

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
 * share one static client w, so its cookie, cache and timeout settings apply to every call.
 */
public class HttpHelper {
    private static w client = null;

    private static HttpHelper instance = null;

    private HttpHelper(Context context) {
        // The constructor configures the shared client, so any client obtained from getClient()
        // before the first getInstance() runs without cookie manager, cache or timeouts until
        // then.
        client = getClient();
        // 设置 CookieManager
        CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        client.a(cookieManager);
        // 设置 cache location，size
        com.d.a.c cache = new com.d.a.c(context.getCacheDir(), 10 * 1024 * 1024);
        client.a(cache);

        // 超时设置
        client.a(15L, TimeUnit.SECONDS);
        client.b(20L, TimeUnit.SECONDS);
        client.c(20L, TimeUnit.SECONDS);
    }

    /**
     * Only the first Context passed is used to build the instance; later calls ignore their
     * argument, so callers should pass an application context.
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
    public static w getClient() {

        // The null check is not repeated inside the lock, so two threads arriving together can
        // each create a client and the later assignment wins.
        if (client == null) {
            synchronized (w.class) {
                client = new w();
                client.a(ClientSetup.defaultSetting());
                client.a(new ClientSetup.Setting());
            }
        }
        return client;
    }


    private y buildRequest(String url, Object tag) {
        y.a_2 builder = new y.a_2();
        builder.a(url);
        // 设置 tag
        if (tag != null) {
            builder.a(tag);
        }
        y request = builder.d();
        return request;
    }


    private aa execute(String url, Object tag) throws IOException {
        y request = buildRequest(url, tag);
        // Blocks the calling thread until the response arrives or a timeout fires; do not call on
        // the main thread.
        aa response = client.a(request).a();
        return response;
    }


    private ab executeForBody(String url, Object tag) throws IOException {
        aa response = execute(url, tag);
        // Non-successful responses yield null rather than an exception, so callers of getString,
        // getBytes and getStream must check for null.
        if (response.d()) {
            return response.h();
        } else {
            return null;
        }
    }


    public static String getString(Context context, String url, Object tag) throws IOException {
        ab body = HttpHelper.getInstance(context).executeForBody(url, tag);
        if (body != null) {
            return body.g();
        }
        return null;
    }


    public static byte[] getBytes(Context context, String url, Object tag) throws IOException {
        ab body = HttpHelper.getInstance(context).executeForBody(url, tag);
        if (body != null) {
            return body.e();
        }
        return null;
    }


    public static InputStream getStream(Context context, String url, Object tag) throws IOException {
        ab body = HttpHelper.getInstance(context).executeForBody(url, tag);
        if (body != null) {
            return body.d();
        }
        return null;
    }


    public static void getAsync(Context context, String url, com.d.a.f callback, Object tag) {
        y request = HttpHelper.getInstance(context).buildRequest(url, tag);
        Log.i("info","request"+request);
        // Uses the static client directly, which is set by the getInstance() call on the line
        // above; keep that order.
        client.a(request).a(callback);
    }




    private y buildRequestWithBody(String url, z body, Object tag) {
        y.a_2 builder = new y.a_2();
        builder.a(url);
        builder.a(body);
        if (tag != null) {
            builder.a(tag);
        }
        y request = builder.d();
        return request;
    }


    private String postForString(String url, z body, Object tag) throws IOException {
        y request = buildRequestWithBody(url, body, tag);
        aa response = client.a(request).a();
        if (response.d()) {
            // The body is read in full here, so the returned string is the whole response.
            return response.h().g();
        }
        return null;
    }


    private void enqueuePost(String url, z body, com.d.a.f callback, Object tag) {
        y request = buildRequestWithBody(url, body, tag);
        client.a(request).a(callback);
    }


    // 创建一个用来post的RequestBody
    private z buildFormBody(Map<String, String> params) {
        com.d.a.p formBuilder = new com.d.a.p();
        // A null or empty map still yields a valid empty form body.
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Every form key and value, including any credentials, is written to the log.
                Log.i("info",entry.getKey()+entry.getValue());

                formBuilder.a(entry.getKey(), entry.getValue());
            }
        }
        z body = formBuilder.a();
        return body;
    }


    public static String postForm(Context context, String url, Map<String, String> params, Object tag) throws IOException {
        z body = HttpHelper.getInstance(context).buildFormBody(params);
        return HttpHelper.getInstance(context).postForString(url, body, tag);
    }


    public static String uploadFiles(Context context, String url,Map<String, String> params, File[] files, String[] fileKeys, Object tag) throws IOException {
        // params, files and fileKeys are ignored; this posts a null body to url.
        return HttpHelper.getInstance(context).postForString(url, null, tag);
    }

    public static void postAsync(Context context, String url, Map<String, String> params, com.d.a.f callback, Object tag) {
        z body = HttpHelper.getInstance(context).buildFormBody(params);
        HttpHelper.getInstance(context).enqueuePost(url, body, callback, tag);
    }

    public static String appendParams(String url, HashMap<String, String> params){
        // Values are appended without URL encoding, and the result always ends with "&", or with
        // "?" for an empty map.
        StringBuilder builder =new StringBuilder(url+"?");
        for(Map.Entry<String,String> entry :params.entrySet()){
            builder.append(entry.getKey()+"="+entry.getValue()+"&");
        }
        return builder.toString();
    }


    private y buildAuthRequest(String url, z body,Object tag) {

        y.a_2 builder = new y.a_2();
        // Basic 认证
        String authorization = com.d.a.m.a("YOUR_CLIENT_ID","YOUR_CLIENT_SECRET");
        builder.a(url);
        builder.a("Authorization",authorization);
        builder.a(body);
        if (tag != null) {
            builder.a(tag);
        }
        y request = builder.d();
        return request;
    }

    private void enqueueAuthPost(String url, z body, com.d.a.f callback,Object tag) {

        y request = buildAuthRequest(url, body,tag);
        client.a(request).a(callback);

    }
    public static void authPostAsync(Context context, String url, Map<String, String> params, com.d.a.f callback,Object tag) {

        z body = HttpHelper.getInstance(context).buildFormBody(params);
        HttpHelper.getInstance(context).enqueueAuthPost(url, body, callback,tag);

    }
}
