/*
 * Declares the Retrofit endpoints of the TV API. Each path is relative to the base address the
 * client was built with, and each method returns a Call that runs only when it is executed or
 * enqueued.
 */
package com.bradedor.tvapp.shared.api;

import com.bradedor.tvapp.shared.model.Country;
import com.bradedor.tvapp.shared.model.TvChannel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TvApi {

    /**
     * {id} is replaced by the argument, so id 7 requests channels/7.
     */
    @GET("channels/{id}")
    Call<TvChannel> getTvChannel(@Path("id") int id);

    @GET("countries")
    Call<List<Country>> listCountries(@Query("type") int type);

    /**
     * The api parameter carries a device API level, such as the one from AppUtils.getMinApiLevel.
     */
    @GET("channels")
    Call<List<TvChannel>> listChannels(@Query("category") int category, @Query("type") int type, @Query("api") int apiLevel);

    @GET("similar")
    Call<List<TvChannel>> similarChannels(@Query("category") int category);
}
