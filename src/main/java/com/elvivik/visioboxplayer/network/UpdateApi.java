/*
 * Queries the update endpoint, sending the id as query parameter d and the version as i, e.g.
 * /update/?d=abc&i=42.
 */
package com.elvivik.visioboxplayer.network;

import com.elvivik.visioboxplayer.data.responses.UpdateResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface UpdateApi {
    @GET("/update/")
    Call<UpdateResponse> update(@Query("d") String id,
                                @Query("i") int version);
}
