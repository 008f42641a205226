/*
 * Builds one Retrofit client for the app's server when the class loads, and exposes a single call.
 * That call posts the firmware e-mail request as a form field, runs it on the io scheduler and
 * delivers the result on the main thread.
 */
package com.quanotra.mitube.retrofit.setting;

import com.quanotra.mitube.interfaces.http.response.BasicResponse;
import com.quanotra.mitube.retrofit.Config;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Requests to the app's server about the dashcam's settings.
 */
public class SettingAction {

    /**
     * The form body carries the whole request in the single field data.
     */
    interface SettingService {
        @FormUrlEncoded
        @POST("firmware/email")
        Observable<BasicResponse> sendFirmwareEmail(@Field("data") String request);
    }

    /**
     * Created once and shared, so every call uses Config.okHttpClient's 10 s timeouts; Gson parses
     * each answer into BasicResponse.
     */
    private static SettingService service = new Retrofit.Builder()
            .baseUrl("http://ota.example")
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(Config.okHttpClient)
            .build()
            .create(SettingService.class);

    /* asks the server to e-mail the firmware; request is the encrypted {"email","ts"} in Base64
     */
    public static void sendFirmwareEmail(String request, Observer<BasicResponse> observer) {
        // doOnError only logs the failure; the error still reaches the observer's onError, on the
        // main thread.
        service.sendFirmwareEmail(request)
                .subscribeOn(Schedulers.io())
                .doOnError(Config.erroConsumer)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
