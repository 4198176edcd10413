package com.bradedor.tvapp.shared.api;

import android.os.Handler;
import android.os.Looper;

import com.bradedor.tvapp.MiTeleApp;
import com.bradedor.tvapp.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class StreamConfigLoader {

    /**
     * The API at the address of the api_url setting. Answers come on the main thread.
     */
    public static TvApi loadStreamConfig() {
        return new Retrofit.Builder()
                .baseUrl(MiTeleApp.getAppContext().getString(R.string.api_url))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(TvApi.class);
    }
}
