/*
 * Retrofit calls for device traffic: fetch sync data with an Authorization token, and post logs
 * and screenshots as raw OkHttp bodies whose replies stay unparsed.
 */
package com.elvivik.visioboxplayer.network;

import com.elvivik.visioboxplayer.data.responses.SyncResponse;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface BackendApi {
    /**
     * The leading slash makes Retrofit resolve each path from the host root of the base URL.
     */
    @GET("/v3/device/data")
    @Headers("Content-type: application/json")
    Call<SyncResponse> data(@Header("Authorization") String token);

    @POST("/v3/device/log")
    Call<ResponseBody> uploadLog(@Body RequestBody log);

    @POST("/v3/device/screenshot")
    Call<ResponseBody> uploadScrennshot(@Body RequestBody screenshot);
}
