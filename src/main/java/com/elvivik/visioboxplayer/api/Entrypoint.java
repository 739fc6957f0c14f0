package com.elvivik.visioboxplayer.api;

import static android.util.Log.ERROR;
import static android.util.Log.INFO;
import static android.util.Log.WARN;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvivik.visioboxplayer.MainApplication;
import com.elvivik.visioboxplayer.components.log.Log;
import com.elvivik.visioboxplayer.data.requests.ActivateRequest;
import com.elvivik.visioboxplayer.data.responses.ActivationResponse;
import com.elvivik.visioboxplayer.network.EntrypointApi;
import com.elvivik.visioboxplayer.utils.RetrofitUtils;

import org.joda.time.DateTime;

import java.util.HashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Calls of the entrypoint server that need no device token: activation by PIN and the server time.
 * The base URL is the "settings.entrypoint" preference, read at each call.
 */
@Singleton
public class Entrypoint {

    private static final String DEFAULT_ENTRYPOINT = "http://player.example";

    private final SharedPreferences mPreferences;

    /**
     * Callbacks are posted here so they always run on the main thread, whichever thread Retrofit
     * answers on.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    @Inject
    public Entrypoint(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    /**
     * Built per call, so a changed entrypoint takes effect at the next request. The empty header
     * map sends no token.
     */
    private EntrypointApi api() {
        return RetrofitUtils.request(EntrypointApi.class,
                mPreferences.getString(MainApplication.PREFERENCES_KEY_SETTINGS_ENRYPOINT, DEFAULT_ENTRYPOINT),
                new RetrofitUtils.HeaderInterceptor(new HashMap<>()),
                GsonConverterFactory.create());
    }

    /**
     * Posts the PIN; on success stores the token, activation id, timezone and orientation.
     * The callback runs on the main thread.
     */
    public void activate(String pin, ActivateCallback callback) {
        Call<ActivationResponse> call;
        try {
            call = api().activate(new ActivateRequest(pin, MainApplication.PLATFORM));
        } catch (IllegalArgumentException e) {
            // An entrypoint setting that is no valid base URL
            Log.println(ERROR, Entrypoint.class, "Activation failed: %s", e.getMessage());
            // Posted rather than called, so the failure arrives on the main thread after activate
            // returns, like the other outcomes.
            mMainHandler.post(() -> callback.onActivateFailure(e, null));
            return;
        }

        call.enqueue(new Callback<ActivationResponse>() {
            @Override
            public void onResponse(@NonNull Call<ActivationResponse> call, @NonNull Response<ActivationResponse> response) {
                ActivationResponse body = response.body();
                // Success needs a 2xx status, a body, a configuration and a successful commit.
                // Otherwise it fails with the HTTP status, even on a 2xx whose write failed.
                if (response.isSuccessful() && body != null && body.configuration != null && save(body.configuration)) {
                    Log.println(INFO, Entrypoint.class, "Device activated, id %d", body.configuration.device_id);
                    mMainHandler.post(callback::onActivateSuccess);
                } else {
                    Log.println(WARN, Entrypoint.class, "Activation failed with status %d", response.code());
                    mMainHandler.post(() -> callback.onActivateFailure(null, response.code()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<ActivationResponse> call, @NonNull Throwable t) {
                Log.println(WARN, Entrypoint.class, "Activation failed: %s", t.getMessage());
                // Network and parsing errors carry the throwable and no status code.
                mMainHandler.post(() -> callback.onActivateFailure(t, null));
            }
        });
    }

    /**
     * Written with commit(), since the app restarts right after a successful activation.
     */
    @SuppressLint("ApplySharedPref")
    private boolean save(@NonNull ActivationResponse.Configuration configuration) {
        // commit() returns false when the write fails, which turns the response into a failure.
        return mPreferences.edit()
                .putString(MainApplication.PREFERENCES_KEY_ACTIVATION_ACCESS_TOKEN, configuration.access_token)
                .putInt(MainApplication.PREFERENCES_KEY_ACTIVATION_ID, configuration.device_id)
                .putString(MainApplication.PREFERENCES_KEY_ACTIVATION_TIMEZOME, configuration.timezone)
                .putString(MainApplication.PREFERENCES_KEY_ACTIVATION_ORIENTATION, configuration.orientation)
                .commit();
    }

    /**
     * Server time from GET /v3/entrypoint/time, whose body is an ISO-8601 date-time
     * (e.g. "2024-05-01T12:00:00.000Z"); null when the server cannot be reached or answers otherwise.
     * Runs synchronously, so not on the main thread.
     */
    @Nullable
    public DateTime time() {
        try {
            // execute() blocks the calling thread until the response or an error.
            Response<ResponseBody> response = api().time().execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return null;
            }
            // Trimmed so that a trailing newline does not break parsing. A parse error lands in
            // the catch and yields null.
            return DateTime.parse(body.string().trim());
        } catch (Exception e) {
            Log.println(WARN, Entrypoint.class, "Server time unavailable: %s", e.getMessage());
            return null;
        }
    }

    /**
     * True when the entrypoint server answers the time request.
     */
    public boolean checkConnect() {
        // Any failure counts as no connection, including a malformed time body.
        return time() != null;
    }

    public interface ActivateCallback {
        void onActivateSuccess();

        void onActivateFailure(@Nullable Throwable t, @Nullable Integer statusCode);
    }
}
