/*
 * Builds Retrofit api proxies over a new OkHttpClient with fixed timeouts and an interceptor that
 * adds headers. The caller chooses the converter, so the same api interface can read XML in one
 * instance and JSON in another.
 */
package com.elvivik.visioboxplayer.utils;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Converter;
import retrofit2.Retrofit;

public class RetrofitUtils {

    /**
     * Each call creates its own OkHttpClient, with a 15 s connect and a 30 s read timeout;
     * Retrofit requires baseUrl to end with "/" and throws otherwise.
     */
    public static <T> T request(Class<T> api, String baseUrl, HeaderInterceptor headers, Converter.Factory converterFactory) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(headers)
                .build();
        return new Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl)
                .addConverterFactory(converterFactory)
                .build()
                .create(api);
    }

    /**
     * Adds the given headers to every request.
     */
    public static class HeaderInterceptor implements Interceptor {
        /**
         * The map is held, not copied, so later changes to it show up in later requests.
         */
        private final Map<String, String> mHeaders;

        public HeaderInterceptor(Map<String, String> headers) {
            mHeaders = headers;
        }

        @NonNull
        @Override
        public Response intercept(@NonNull Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();
            for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                // header replaces any header of the same name that the call already set.
                builder.header(header.getKey(), header.getValue());
            }
            return chain.proceed(builder.build());
        }
    }
}
