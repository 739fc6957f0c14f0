/*
 * Drives device activation as a small state machine over one fragment container: the user picks a
 * storage, then types a PIN, while a loading screen covers the data wipe and the server call. A QR
 * code is built from a random id, and the same id is passed to the websocket client.
 * remoteActivate takes an ActivateResponse carrying an entry point and PIN, so activation can also
 * happen without typing. Both paths wipe playlist data and stored activation keys through
 * preActivate and then call entrypoint.activate. Success hands off to mApp.reboot; failure returns
 * to the PIN screen with a toast, and the journal's sync-complete callback moves on to
 * AppActivity.
 */
package com.elvivik.visioboxplayer.activation;

import static android.util.Log.DEBUG;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.elvivik.visioboxplayer.AndroidUtils;
import com.elvivik.visioboxplayer.AppActivity;
import com.elvivik.visioboxplayer.Journal;
import com.elvivik.visioboxplayer.MainApplication;
import com.elvivik.visioboxplayer.R;
import com.elvivik.visioboxplayer.api.Backend;
import com.elvivik.visioboxplayer.api.Entrypoint;
import com.elvivik.visioboxplayer.components.log.Log;
import com.elvivik.visioboxplayer.components.views.ActivateMenuView;
import com.elvivik.visioboxplayer.data.types.ws.ActivateResponse;
import com.elvivik.visioboxplayer.network.websockets.WSActivate;
import com.elvivik.visioboxplayer.service.CommandManager;
import com.elvivik.visioboxplayer.service.DataPlaylistManager;
import com.elvivik.visioboxplayer.utils.TypefaceUtils;
import com.elvivik.visioboxplayer.utils.Utils;

import javax.inject.Inject;

public class ActivationActivity extends AppCompatActivity implements DrawerLayout.DrawerListener,
        Journal.Callback,
        ChooseStorageFragment.ChooseStorageFragmentHost,
        ErrorFragment.ErrorFragmentHost,
        InputPinFragment.InputPinFragmentHost {

    /**
     * Base address used both in the QR link and for the websocket client, so a scanned link and
     * the socket session point at the same server.
     */
    private static final String WS_HOST = "http://wsrv.player.example";

    @Inject
    protected Journal journal;

    @Inject
    protected Entrypoint entrypoint;

    @Inject
    protected Backend backend;

    @Inject
    protected WSActivate wsActivate;

    @Inject
    protected DataPlaylistManager dataPlaylistManager;

    @Inject
    protected CommandManager commandManager;

    @Inject
    protected SharedPreferences preferences;

    private TextView mBackButton;

    private InputPinFragment mInputPinFragment;

    private LoadingFragment mLoadingFragment;

    private ChooseStorageFragment mChooseStorageFragment;

    private MainApplication mApp;

    /**
     * Which fragment currently fills fragments_container; the set*State methods compare against it
     * to skip redundant transactions. It stays null until onStart first calls
     * setChooseStorageState.
     */
    private State mState;
    /**
     * Read by onRetryClick to choose between resending the PIN and showing the sync screen;
     * onSendButton resets it to null before each attempt.
     */
    private Error mError;

    private DrawerLayout mDrawerLayout;
    private ActivateMenuView mSettingsView;

    /**
     * Latch that lets only one remoteActivate run at a time; it is set before any work and cleared
     * whenever validation, saving or the server call fails, so a later response can try again.
     */
    private boolean isActvated = false;

    /**
     * Uses the decor view's window token, so the keyboard is hidden whichever view holds focus;
     * does nothing if the input method service is unavailable.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        // From the PIN screen back returns to storage choice, and from the error state it retries;
        // in the other states the default behaviour applies, which can close the activity.
        switch (mState) {
            case INPUT:
                setChooseStorageState();
                break;
            case ERROR:
                onRetryClick();
                break;
            default:
                super.onBackPressed();
        }
    }

    /**
     * Перед активацией удалить все данные в этом приложении.
     * @return true, если данные удалены, false - если данные не удалились
     */
    private boolean preActivate() {
        // The loading screen goes up first so the user sees progress while data is wiped.
        setLoadingState(getString(R.string.status_activate_init));

        // The && chain short-circuits: if clearing playlist data fails, the preferences are left
        // untouched and false is returned. commit() writes synchronously and reports success,
        // which the caller needs before it activates.
        return dataPlaylistManager.clear() && preferences.edit()
                .remove("activation._id")
                .remove("activation.toke")
                .remove("activation.timezone")
                .remove("activation.orientation")
                .remove("settings.rotation")
                .commit();
    }

    private void setChooseStorageState() {
        // Each fragment is created once and reused on later visits to the same state.
        if (mChooseStorageFragment == null) {
            mChooseStorageFragment = ChooseStorageFragment.createNewInstance();
        }

        // The replace runs only on a real state change. commitAllowingStateLoss lets it run from
        // callbacks that arrive after the activity saved its state without throwing.
        if (mState != State.CHOOSE_STORAGE) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragments_container, mChooseStorageFragment, ChooseStorageFragment.class.getName())
                    .commitAllowingStateLoss();
            mState = State.CHOOSE_STORAGE;
        }

        // Storage choice is the first step, so there is nothing to go back to.
        mBackButton.setVisibility(View.GONE);
    }

    private void setInputPinState() {
        if (mInputPinFragment == null) {
            mInputPinFragment = InputPinFragment.createNewInstance();
        }

        if (mState != State.INPUT) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragments_container, mInputPinFragment, InputPinFragment.class.getName())
                    .commitAllowingStateLoss();
            mState = State.INPUT;
        }

        // Back from the PIN screen returns to storage choice, so the button is shown here.
        mBackButton.setVisibility(View.VISIBLE);
    }

    private void setLoadingState(@Nullable String message) {
        if (mLoadingFragment == null) {
            mLoadingFragment = LoadingFragment.createNewInstance();
        }
        // The title is set on every call, even when already loading, so repeated calls update the
        // message without a new transaction.
        mLoadingFragment.setTitle(message);

        if (mState != State.LOADING) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragments_container, mLoadingFragment, LoadingFragment.class.getName())
                    .commitAllowingStateLoss();
            mState = State.LOADING;
        }

        mBackButton.setVisibility(View.GONE);
    }

    public void onClickCloseAppActivate(View view) {
        AndroidUtils.exitApplicationAnRemoveFromRecent(this);
    }

    @SuppressLint("CutPasteId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An activity started by a USB attach intent closes at once, before injection or any UI
        // work.
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(this.getIntent().getAction())) {
            finish();
            return;
        }

        mApp = MainApplication.getInstance();
        // Injection must come before everything below, which reads injected fields such as
        // preferences, wsActivate and journal.
        mApp.getAppComponent().inject(this);

        setContentView(R.layout.activity_activation);

        ((TextView) findViewById(R.id.title)).setTypeface(TypefaceUtils.getCirceRegularTypeface(getAssets()));

        mDrawerLayout = findViewById(R.id.activation_drawer);
        mDrawerLayout.addDrawerListener(this);

        mSettingsView = findViewById(R.id.settings_view);
        mSettingsView.addSettingsListener(() -> mDrawerLayout.closeDrawers());
        mSettingsView.setPreferences(preferences);

        mBackButton = findViewById(R.id.back_button);
        mBackButton.setTypeface(TypefaceUtils.getCirceBoldTypeface(getAssets()));
        mBackButton.setOnClickListener(view -> {
            switch (mState) {
                case INPUT:
                    setChooseStorageState();
                    break;
                case ERROR:
                    onRetryClick();
                    break;
                default:
                    break;
            }
        });

        // The socket client receives this activity before start is called.
        wsActivate.setActivity(this);

        String id = Utils.uniqId();
        System.out.println("ID: " + id);

        // The QR link and wsActivate.start use the same id, which ties a scan to this device's
        // socket session.
        String link = WS_HOST + "/activate/qr?id=" + id;
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            // The link is encoded into a 222 by 222 matrix. If encoding fails, the trace is
            // printed and the image stays empty, while the socket still starts below.
            final int size = 222;
            BitMatrix bitMatrix = multiFormatWriter.encode(link, BarcodeFormat.QR_CODE, size, size);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            bitmap.setDensity(280);
            ((ImageView)findViewById(R.id.qr)).setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        wsActivate.start(WS_HOST, id);
        journal.setCallback(this);
        // The screen is kept on while the device waits for activation.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {
        // The settings view is refreshed each time the drawer opens.
        mSettingsView.update();
    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {
        // Closing the drawer hides any keyboard left from editing settings and resets the settings
        // view.
        hideSoftKeyboard(ActivationActivity.this);
        mSettingsView.reset();
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Escape closes the drawer. Enter with the drawer closed submits a non-empty PIN in INPUT
        // or confirms the checked storage in CHOOSE_STORAGE; when neither applies, there is no
        // return, so control continues into the KEYCODE_N case.
        switch (keyCode) {
            case KeyEvent.KEYCODE_ESCAPE:
                mDrawerLayout.closeDrawers();
                return true;
            case KeyEvent.KEYCODE_ENTER:
                if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    if (mState == State.INPUT) {
                        String activationPIN = mInputPinFragment.getPinCode();
                        if (activationPIN != null && activationPIN.length() > 0) {
                            onSendButton(activationPIN);
                            return true;
                        }
                    } else if (mState == State.CHOOSE_STORAGE) {
                        mChooseStorageFragment.takeStorage();
                        return true;
                    }
                }
                // otherwise handled like Ctrl+N below
            case KeyEvent.KEYCODE_N:
                // With Ctrl held the left drawer opens; otherwise all drawers close. For example,
                // a plain Enter while the PIN is empty just closes drawers and reports the key as
                // handled.
                if (event.isCtrlPressed()) {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                } else {
                    mDrawerLayout.closeDrawers();
                }
                return true;

            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onRetryClick() {
        // With no recorded error, or an ACTIVATION error, the current PIN is resent through
        // onSendButton; a SYNC error only shows the synchronising screen.
        String pin = mInputPinFragment.getPinCode();
        if (mError != null) {
            switch (mError) {
                case SYNC:
                    setLoadingState(getString(R.string.status_connected_synchronising));
                    return;
                case ACTIVATION:
                    break;
                default:
                    return;
            }
        }
        onSendButton(pin);
    }

    @Override
    public void onSendButton(@NonNull String pin) {
        // An empty PIN is ignored, with no state change.
        if (pin.isEmpty()) {
            return;
        }

        mError = null;
        hideSoftKeyboard(ActivationActivity.this);

        // The server is contacted only when the wipe in preActivate succeeded; otherwise the user
        // is returned to the PIN screen.
        if (preActivate()) {
            entrypoint.activate(pin, new Entrypoint.ActivateCallback() {
                @Override
                public void onActivateSuccess() {
                    mApp.reboot(1000);
                }

                @Override
                public void onActivateFailure(@Nullable Throwable t, @Nullable Integer statusCode) {
                    // Setting ERROR first makes setInputPinState see a state change, so it always
                    // replaces the loading fragment and leaves mState as INPUT.
                    mState = State.ERROR;
                    setInputPinState();
                    // Maps the result to a message: null means no response, 402, 406 and 422 each
                    // get their own string, and any other code shows the generic activation error.
                    // For example, 406 passes the != 402 test and stops at the 406 branch.
                    Toast.makeText(ActivationActivity.this, statusCode == null
                            ? R.string.error_connection_unavailable
                            : statusCode != 402
                            ? statusCode != 406
                            ? statusCode != 422
                            ? R.string.error_activation
                            : R.string.error_status_422
                            : R.string.error_status_406
                            : R.string.error_status_402, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // As in the failure callback, ERROR forces the fragment swap back to PIN input.
            mState = State.ERROR;
            setInputPinState();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start returns the screen to storage choice; if it is already shown, no transaction
        // runs.
        setChooseStorageState();
    }

    @Override
    public void onStorageChoose() {
        // Called by ChooseStorageFragment after its directories were created, or when it listed no
        // storages.
        setInputPinState();
    }

    @Override
    public void onSyncComplete() {
        Log.println(DEBUG, ActivationActivity.class, "Start app activity");
        // Finishing after launching AppActivity keeps back navigation from returning to
        // activation.
        startActivity(new Intent(ActivationActivity.this, AppActivity.class));
        finish();
    }

    @Override
    public void onSyncProgress(int progress) {

    }

    @SuppressLint("ApplySharedPref")
    public void remoteActivate(ActivateResponse response) {
        if (isActvated) return;
        isActvated = true;

        // If the user is still on storage choice, primary external storage is prepared
        // automatically, and mState is set to INPUT directly without swapping fragments.
        if (mState == State.CHOOSE_STORAGE) {
            mChooseStorageFragment.selectStorage();
            mState = State.INPUT;
        }

        String enterpoint = response.entrypoint;
        if (!URLUtil.isHttpsUrl(enterpoint) && !URLUtil.isHttpUrl(enterpoint)) {
            enterpoint = "http://" + enterpoint;
        }
        boolean validEntryPointValid = Patterns.WEB_URL.matcher(enterpoint).matches();
        // Validation is tested first, so an invalid entry point never triggers the wipe; the entry
        // point is stored only after preActivate succeeds.
        boolean isSaved = validEntryPointValid && preActivate() && preferences.edit()
                .putString("settings.entrypoint", enterpoint)
                .commit();

        // On any failure the latch is released so a later response can retry; no UI change is made
        // here.
        if (!validEntryPointValid || !isSaved) {
            isActvated = false;
            return;
        }

        // Activation uses the PIN from the response, not the one typed in the fragment. The
        // failure path mirrors onSendButton and also releases the latch.
        entrypoint.activate(response.pin, new Entrypoint.ActivateCallback() {
            @Override
            public void onActivateSuccess() {
                mApp.reboot(1000);
            }

            @Override
            public void onActivateFailure(@Nullable Throwable t, @Nullable Integer statusCode) {
                isActvated = false;
                mState = State.ERROR;
                setInputPinState();
                Toast.makeText(ActivationActivity.this, statusCode == null
                        ? R.string.error_connection_unavailable
                        : statusCode != 402
                        ? statusCode != 406
                        ? statusCode != 422
                        ? R.string.error_activation
                        : R.string.error_status_422
                        : R.string.error_status_406
                        : R.string.error_status_402, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Screens of the flow. Each assignment of ERROR here is followed by setInputPinState, which
     * replaces it with INPUT.
     */
    private enum State {
        CHOOSE_STORAGE,
        INPUT,
        LOADING,
        ERROR
    }

    /**
     * Error kind read by onRetryClick: SYNC shows the synchronising screen, and ACTIVATION resends
     * the PIN.
     */
    private enum Error {
        ACTIVATION,
        SYNC
    }
}
