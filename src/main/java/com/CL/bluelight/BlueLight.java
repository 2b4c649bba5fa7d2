package com.CL.bluelight;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.CL.bluelight.Networking.API;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the campus server at AppConstants.BASE_URL. Callbacks are posted to
 * the main thread, since every caller touches its screen in them.
 */
public class BlueLight {

    public API networkCall(Context context) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build();
        return retrofit.create(API.class);
    }
}
