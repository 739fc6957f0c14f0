/*
 * Presents a settings panel where the user enters the player's entry-point URL and sees the
 * device's IP address and the MAC addresses of its eth0 and wlan0 interfaces. init inflates the
 * layout, wires the edit field and save button, and starts UpdateTask, which reads network details
 * on a background thread and then shows or hides the three label rows on the main thread. The host
 * must call setPreferences before saveSettings or reset runs, because both read the lateinit
 * preferences. A valid save stores the URL and notifies the registered SettingsListener, while an
 * invalid entry shows an error on the input layout instead.
 */
package com.elvivik.visioboxplayer.components.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.AsyncTask
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Patterns
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.URLUtil
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.material.textfield.TextInputLayout
import com.elvivik.visioboxplayer.R
import com.elvivik.visioboxplayer.utils.NetworkUtils

class ActivateMenuView : RelativeLayout, TextView.OnEditorActionListener {
    /**
     * Set only through setPreferences; reading it before that throws because it is lateinit.
     */
    private lateinit var mPreferences: SharedPreferences
    /**
     * Only one listener is kept, so a later addSettingsListener call replaces the earlier one.
     */
    private var mActivateListener: SettingsListener? = null
    private lateinit var entrypoint: EditText
    private lateinit var inputLayout: TextInputLayout
    private lateinit var mButton: Button
    private lateinit var ip: LabelTextView
    private lateinit var lan: LabelTextView
    private lateinit var wifi: LabelTextView

    interface SettingsListener {
        fun onSettingsComplete()
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init()
    }

    private fun init() {
        RelativeLayout.inflate(context, R.layout.view_activate_menu, this)
        // These casts rely on the layout's child order: the input layout comes first, then the IP,
        // wifi and LAN rows at positions one to three. Reordering the XML breaks them.
        val activateView: ViewGroup = getChildAt(0) as ViewGroup
        val linearLayout = activateView.getChildAt(0) as LinearLayout
        inputLayout = linearLayout.getChildAt(0) as TextInputLayout
        entrypoint = findViewById(R.id.entrypointEdit)
        entrypoint.setOnEditorActionListener(this)
        entrypoint.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(c: Editable) {
            }

            override fun beforeTextChanged(c: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(c: CharSequence, start: Int, before: Int, count: Int) {
                // Any edit clears the shown error, including the programmatic setText calls made
                // elsewhere in this class.
                inputLayout.error = ""
            }
        })
        ip = linearLayout.getChildAt(1) as LabelTextView
        wifi = linearLayout.getChildAt(2) as LabelTextView
        lan = linearLayout.getChildAt(3) as LabelTextView
        entrypoint.setText(DEFAULT_ENTRYPOINT_URL)
        mButton = findViewById(R.id.save_settings)
        mButton.setOnClickListener { saveSettings() }
        // The network labels are filled asynchronously, so they may appear after the view is
        // already shown.
        update()
    }

    private fun saveSettings() {
        val url: String? = validUrl()
        if (url != null) {
            inputLayout.error = ""
            // apply writes to disk in the background, so the listener may be told before the value
            // is persisted.
            mPreferences.edit().putString(PREF_KEY_ENTRYPOINT, url).apply()
            mActivateListener?.onSettingsComplete()
        } else {
            showError()
        }
    }

    private fun showError() {
        inputLayout.error = resources.getString(R.string.entrypoint_incorrect)
    }

    private fun validUrl(): String? {
        var url = entrypoint.text.toString()
        if (!URLUtil.isHttpsUrl(url) && !URLUtil.isHttpUrl(url)) {
            url = "http://$url"
        }
        // Returns null when the prefixed text fails the web-URL pattern, and callers treat that as
        // invalid input.
        return if (!Patterns.WEB_URL.matcher(url).matches()) {
            null
        } else url
    }

    fun addSettingsListener(settingsListener: SettingsListener) {
        mActivateListener = settingsListener
    }

    override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            val url: String? = validUrl()
            if (url != null) {
                // Puts the normalised URL back into the field, which also clears any error through
                // the text watcher.
                entrypoint.setText(url)
            } else {
                showError()
            }
        }
        // Returning false leaves the action unconsumed, so the default IME handling for Done still
        // runs.
        return false
    }

    fun reset() {
        // The saved value is restored only while an error is showing, so a valid but unsaved edit
        // stays in the field.
        if (!inputLayout.error.isNullOrEmpty()) {
            inputLayout.error = ""
            entrypoint.setText(mPreferences.getString(PREF_KEY_ENTRYPOINT, DEFAULT_ENTRYPOINT_URL))
        }
    }

    fun setPreferences(preferences: SharedPreferences) {
        mPreferences = preferences
        // Falls back to the default URL when nothing has been saved under the key yet.
        entrypoint.setText(mPreferences.getString(PREF_KEY_ENTRYPOINT, DEFAULT_ENTRYPOINT_URL))
    }

    fun update() {
        UpdateTask().execute()
    }

    @SuppressLint("StaticFieldLeak")
    inner class UpdateTask : AsyncTask<Void?, Void?, Void?>() {
        private var ipAddress: String = ""
        private var eth: String = ""
        private var wlan: String = ""
        /**
         * Runs off the main thread; onPostExecute reads these fields later on the main thread.
         */
        protected override fun doInBackground(vararg voids: Void?): Void? {
            ipAddress = NetworkUtils.getIPAddress(true)
            eth = NetworkUtils.getMACAddress("eth0")
            wlan = NetworkUtils.getMACAddress("wlan0")
            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            // An empty string hides the matching row rather than showing a blank label.
            if (ipAddress != "") {
                ip.textString = ipAddress
                ip.visibility = View.VISIBLE
            } else {
                ip.visibility = View.GONE
            }
            if (eth != "") {
                lan.textString = eth
                lan.visibility = View.VISIBLE
            } else {
                lan.visibility = View.GONE
            }
            if (wlan != "") {
                wifi.textString = wlan
                wifi.visibility = View.VISIBLE
            } else {
                wifi.visibility = View.GONE
            }
        }
    }

    companion object {
        private const val PREF_KEY_ENTRYPOINT = "settings.entrypoint"
        private const val DEFAULT_ENTRYPOINT_URL = "http://player.example"
    }
}
