/*
 * Retrofit calls to caller-supplied URLs: getData sends the given header map and a measurements
 * query parameter and converts the reply to VastData, while postSG posts an SGRequest with a JSON
 * content type and an Authorization header.
 */
package com.elvivik.visioboxplayer.network;

import com.elvivik.visioboxplayer.data.requests.SGRequest;
import com.elvivik.visioboxplayer.network.simplexml.VastData;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface VastApi {
    @GET
    Call<VastData> getData(@Url String url, @HeaderMap Map<String, String> headers, @Query("measurements") String measurementId);

    @Headers("Content-type: application/json")
    @POST
    Call<Void> postSG(@Url String url, @Body SGRequest body, @Header("Authorization") String auth);
}
