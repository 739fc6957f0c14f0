/*
 * Generic Retrofit calls to any absolute or relative URL given per call; HEAD yields Call<Void>
 * because its reply has no body to convert.
 */
package com.elvivik.visioboxplayer.network;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface DefaultRequest {
    @GET
    Call<ResponseBody> get(@Url String url);

    @HEAD
    Call<Void> head(@Url String url);

    @POST
    Call<ResponseBody> post(@Url String url, @Body RequestBody content);
}
