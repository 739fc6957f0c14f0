/*
 * Fetches device data from the same path as BackendApi.data, but passes no Authorization header
 * itself.
 */
package com.elvivik.visioboxplayer.network;

import com.elvivik.visioboxplayer.data.responses.SyncResponse;

import retrofit2.Call;
import retrofit2.http.GET;

public interface SyncApi {
    @GET("/v3/device/data")
    Call<SyncResponse> sync();
}
