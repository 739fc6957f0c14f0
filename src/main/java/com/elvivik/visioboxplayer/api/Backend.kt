/*
 * Talks to the backend at the configured entrypoint over Retrofit: it fetches sync data and
 * uploads log archives and JPEG screenshots as multipart forms. Each call builds its own Retrofit
 * client from the access token and base URL that this singleton copies from Config when it is
 * constructed. A later change to Config.entrypoint therefore reaches only a Backend built
 * afterwards. Calls use execute(), so they block the calling thread until the response arrives.
 */
package com.elvivik.visioboxplayer.api

import com.google.gson.Gson
import com.elvivik.visioboxplayer.Config
import com.elvivik.visioboxplayer.data.responses.SyncResponse
import com.elvivik.visioboxplayer.network.BackendApi
import com.elvivik.visioboxplayer.utils.RetrofitUtils
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class Backend @Inject constructor(gson: Gson) {
    /**
     * Only data() uses this converter; the upload clients are built without one because they read
     * just the status code.
     */
    private val mConverterFactory: GsonConverterFactory = GsonConverterFactory.create(gson)

    /**
     * Ключ авторизации
     */
    private val mAccessToken: String = Config.accessToken

    /**
     * URL точки входа (базовый URL)
     */
    private var mEntrypoint: String = Config.entrypoint

    /**
     * Получение данных синхронизации
     */
    fun data(): SyncResponse? {
        // Built with an empty header map, so the interceptor adds nothing; authorization is passed
        // to api.data as an argument instead.
        val api = RetrofitUtils.request(
            BackendApi::class.java,
            mEntrypoint,
            RetrofitUtils.HeaderInterceptor(HashMap()),
            mConverterFactory
        )
        return try {
            val response = api.data("OAuth $mAccessToken").execute()
            // A network IOException and any non-2xx status both give null, and so does a 2xx
            // response with an empty body.
            if (response.isSuccessful) response.body() else null
        } catch (ioException: IOException) {
            null
        }
    }

    /**
     * Загрузка лога
     */
    @Throws(IOException::class)
    fun uploadLog(data: ByteArray): Boolean {
        // One form part named "file" that holds the bytes as given, typed application/octet-stream
        // and named log.zip; nothing is zipped here.
        val multipartRequest: RequestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart(
                LOG_PARAMETER_NAME,
                LOG_FILENAME,
                RequestBody.create(MEDIA_TYPE_OCTET, data)
            )
            .build()
        val headers: MutableMap<String, String> = HashMap()
        // With a token abc, this header becomes Authorization: OAuth abc.
        headers[REST_HEADER_AUTHORIZATION] = REST_AUTHORIZATION_FORMAT.format(mAccessToken)
        // Each upload gets a fresh client with 15 s to connect or read and 60 s to write the body.
        // Only status 204 returns true and any other status returns false, while an IOException
        // propagates to the caller.
        return Retrofit.Builder()
            .client(
                OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(RetrofitUtils.HeaderInterceptor(headers))
                    .build()
            )
            .baseUrl(mEntrypoint)
            .build()
            .create(BackendApi::class.java)
            .uploadLog(multipartRequest)
            .execute()
            .code() == 204
    }

    /**
     * Скинуть скриншот
     */
    @Throws(IOException::class)
    fun uploadScreenshot(data: ByteArray) {
        // Same multipart shape as uploadLog, but typed image/jpg and named screenshot.jpg.
        val multipartRequest: RequestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart(
                SCREENSHOT_PARAMETER_NAME,
                SCREENSHOT_FILENAME,
                RequestBody.create(MEDIA_TYPE_JPG, data)
            )
            .build()
        val headers: MutableMap<String, String> = HashMap()
        headers[REST_HEADER_AUTHORIZATION] = REST_AUTHORIZATION_FORMAT.format(mAccessToken)
        // The response status is not read, so this returns normally for any HTTP code; only an
        // IOException signals failure.
        Retrofit.Builder()
            .client(
                OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(RetrofitUtils.HeaderInterceptor(headers))
                    .build()
            )
            .baseUrl(mEntrypoint)
            .build()
            .create(BackendApi::class.java)
            .uploadScrennshot(multipartRequest).execute()
    }

    /**
     * Both uploads send their bytes under the same form field name, "file".
     */
    companion object {
        /**
         * Формат заголовка авторизации
         */
        private const val REST_AUTHORIZATION_FORMAT = "OAuth %s"

        /**
         * Имя поля заголовка авторизации
         */
        private const val REST_HEADER_AUTHORIZATION = "Authorization"

        /**
         * Медиа тип для загрузки OCTET
         */
        private val MEDIA_TYPE_OCTET = MediaType.parse("application/octet-stream")

        /**
         * Медиа тип для загрузки JPG
         */
        private val MEDIA_TYPE_JPG = MediaType.parse("image/jpg")

        /**
         * Имя параметра для загрузки логов
         */
        private const val LOG_PARAMETER_NAME = "file"

        /**
         * Имя файла для загрузки логов
         */
        private const val LOG_FILENAME = "log.zip"

        /**
         * Имя параметра для загрузки скриншота
         */
        private const val SCREENSHOT_PARAMETER_NAME = "file"

        /**
         * Имя файла для загрузки скриншота
         */
        private const val SCREENSHOT_FILENAME = "screenshot.jpg"
    }
}
