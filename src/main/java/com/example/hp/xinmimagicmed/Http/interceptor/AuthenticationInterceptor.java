/*
 * OkHttp interceptor that sets a fixed User-Agent on each request before passing it on.
 */
package com.example.hp.xinmimagicmed.Http.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 为每个请求带上客户端标识
 */
public class AuthenticationInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any User-Agent already set instead of adding a second one.
        Request request = chain.request().newBuilder()
                .header("User-Agent", "XinMiMagicMed-Android")
                .build();
        return chain.proceed(request);
    }
}
