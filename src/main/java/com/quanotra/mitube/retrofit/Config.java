package com.quanotra.mitube.retrofit;

import com.quanotra.mitube.MLog;

import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Consumer;

import okhttp3.OkHttpClient;

/**
 * What the app's Retrofit clients share: the HTTP client for requests and the logging of their
 * errors.
 */
public class Config {

    public static OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();

    public static Consumer<? super Throwable> erroConsumer = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {
            MLog.e("retrofit", "request failed: " + throwable);
        }
    };
}
