/*
 * Retrofit calls to the entrypoint service: activate posts an ActivateRequest with a JSON content
 * type and converts the reply to ActivationResponse, while time returns its reply as an unparsed
 * body.
 */
package com.elvivik.visioboxplayer.network;

import com.elvivik.visioboxplayer.data.requests.ActivateRequest;
import com.elvivik.visioboxplayer.data.responses.ActivationResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface EntrypointApi {
    @Headers("Content-type: application/json")
    @POST("/v3/entrypoint/activate")
    Call<ActivationResponse> activate(@Body ActivateRequest activate);

    @GET("/v3/entrypoint/time")
    Call<ResponseBody> time();
}
