package com.elvivik.visioboxplayer;

import static android.util.Log.INFO;
import static android.util.Log.WARN;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.elvivik.visioboxplayer.components.log.Log;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Hands the downloaded APK (MainApplication.getUpdatePath) to the system installer. When it cannot,
 * or the installer returns without replacing the app, the player opens as usual.
 */
public class UpdateActivity extends AppCompatActivity {

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    /**
     * Must match the authority of the FileProvider declared in the manifest.
     */
    private static final String FILE_PROVIDER_AUTHORITY = BuildConfig.APPLICATION_ID + ".update";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update);

        // Only on first creation, so a recreated activity does not launch the installer a second
        // time.
        if (savedInstanceState == null) {
            install();
        }
    }

    /**
     * Back here from the installer in the same process, so the update was not installed.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        Log.println(INFO, UpdateActivity.class, "Update was not installed");
        openApp();
    }

    private void install() {
        MainApplication app = MainApplication.getInstance();
        File apk = new File(app.getUpdatePath());

        Log.println(INFO, UpdateActivity.class, "Install update v%d from %s", app.getUpdateVersionCode(), apk.getPath());

        try {
            // A missing APK goes to the catch and opens the player.
            if (!apk.isFile()) throw new FileNotFoundException(apk.getPath());

            // From API 24 a file:// uri may not leave the app, so the installer reads it through
            // the FileProvider.
            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, apk)
                    : Uri.fromFile(apk);

            startActivity(new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, APK_MIME_TYPE)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } catch (Exception e) {
            // Any failure, including no app to handle the intent, falls back to the player.
            Log.println(WARN, UpdateActivity.class, "Could not install update: %s", e.toString());
            openApp();
        }
    }

    private void openApp() {
        // CLEAR_TOP reuses an AppActivity already in the task and drops the activities above it.
        startActivity(new Intent(this, AppActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
        finish();
    }
}
