// Stand-in for OkGo's GetRequest (com.lzy.okgo.request): an HTTP GET of one URL, made into an
// OkHttp call on OkGo's client. T is the result type the caller names (File for downloads).
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;

import okhttp3.Call;
import okhttp3.Request;

public class GetRequest<T> {

    private final String url;

    public GetRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public Call newCall() {
        return OkGo.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).get().build());
    }
}
