// Stand-in for OkGo (com.lzy.okgo): init makes the OkHttpClient
// (OkHttp 4) that requests made with get(url) run on; OkServer's downloads use it.
package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.request.GetRequest;

import okhttp3.OkHttpClient;

public final class OkGo {

    private static final OkGo INSTANCE = new OkGo();

    private OkHttpClient okHttpClient;

    private OkGo() {
    }

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public OkGo init(Application application) {
        // Ignores the application OkGo keeps; OkHttp's default timeouts replace OkGo's 60-second
        // ones.
        okHttpClient = new OkHttpClient();
        return this;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    /** The client requests run on (made on first use when init was not called). */
    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }
}
