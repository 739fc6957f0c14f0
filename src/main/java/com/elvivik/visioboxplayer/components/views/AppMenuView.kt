/*
 * A settings panel for the window rectangle, the screen orientation and an expanding timeout. Each
 * edit is previewed live through the registered activity, and values reach Config only on save.
 * Edits go into the shared Param in mPrev: open() seeds it from Config, the text and list
 * callbacks update it and pass it to setDisplayParam, and close() puts Config's values back on
 * screen. registerActivity must run before any edit, save or close, because those use the lateinit
 * activity. A background task fills the IP and MAC labels and hides any that come back empty.
 */
package com.elvivik.visioboxplayer.components.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.AsyncTask
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log.DEBUG
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.RelativeLayout
import com.elvivik.visioboxplayer.AppActivity
import com.elvivik.visioboxplayer.Config
import com.elvivik.visioboxplayer.R
import com.elvivik.visioboxplayer.components.log.Log
import com.elvivik.visioboxplayer.utils.NetworkUtils

class AppMenuView : RelativeLayout, TextWatcher, AdapterView.OnItemClickListener {

    /**
     * While true, text changes are ignored, so text filled in before open() never reaches the
     * activity; it starts true.
     */
    private var isClosed = true

    private lateinit var timeoutExpanding: EditText
    /**
     * Order is fixed as x, y, width, height; init replaces these placeholders with the inflated
     * fields.
     */
    private var windowPosition: Array<EditText> = Array(4) { EditText(context) }
    private lateinit var orientationChoise: ListView
    private lateinit var ip: LabelTextView
    private lateinit var wifi: LabelTextView
    private lateinit var lan: LabelTextView

    private lateinit var mActivity: AppActivity
    /**
     * Pending values that are previewed but not yet saved; lastParams returns this same instance,
     * so a caller sees later edits.
     */
    private val mPrev = Param()

    // Rotation values, indexed by the position of the entry in R.array.orientation_choise
    private val arrayOrientation = intArrayOf(
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
    )


    @SuppressLint("PrivateResource")
    private fun init() {

        View.inflate(context, R.layout.view_app_menu, this)

        timeoutExpanding = findViewById(R.id.expanding_timeout)
        orientationChoise = findViewById(R.id.orientation)

        timeoutExpanding.setText(Config.expanding.toString())

        windowPosition[0] = findViewById(R.id.window_x)
        windowPosition[1] = findViewById(R.id.window_y)
        windowPosition[2] = findViewById(R.id.window_width)
        windowPosition[3] = findViewById(R.id.window_height)

        // Runs before the text listeners are attached below, so filling the fields does not fire
        // onTextChanged.
        setPosition()

        ip = findViewById(R.id.app_ip)
        wifi = findViewById(R.id.app_mac_wifi)
        lan = findViewById(R.id.app_mac_lan)

        findViewById<Button>(R.id.save_config).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                // Saves the last valid mPrev values, not the raw field text, so a field that fails
                // to parse keeps the previous number.
                Config.x = mPrev.x
                Config.y = mPrev.y
                Config.width = mPrev.w
                Config.height = mPrev.h
                Config.rotation = mPrev.rotation

                // Empty or non-numeric input becomes -1, and anything under 5 is replaced by 10
                // and written back to the field; for example "3" saves 10 and "7" saves 7.
                var expanding = timeoutExpanding.text.toString().toIntOrNull() ?: -1
                if(expanding < 5) {
                    expanding = 10
                    timeoutExpanding.setText(expanding.toString())
                }

                Config.expanding = expanding

                Config.save()
                mActivity.closeMenu()
            }
        })

        for(text in windowPosition) {
            text.addTextChangedListener(this)
        }

        orientationChoise.adapter = ArrayAdapter(context, R.layout.simple_orientation_list_singlechoise, resources.getStringArray(R.array.orientation_choise))
        // Checks the entry matching Config.rotation before the click listener is attached.
        setOrientation()
        orientationChoise.onItemClickListener = this

        update()
    }

    private fun setOrientation() {
        // Inverse of arrayOrientation; any other rotation checks the landscape entry at 0 but
        // leaves Config.rotation unchanged.
        val index = when(Config.rotation) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE -> 0
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT -> 1
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE -> 2
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT -> 3
            else -> 0
        }

        orientationChoise.setItemChecked(index, true)
    }

    private fun setPosition() {
        windowPosition[0].setText(Config.x.toString())
        windowPosition[1].setText(Config.y.toString())
        windowPosition[2].setText(Config.width.toString())
        windowPosition[3].setText(Config.height.toString())
    }

    override fun afterTextChanged(s: Editable?) { }
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if(isClosed) {
            return
        }

        Log.println(DEBUG, AppMenuView::class.java, "onTextChanged")

        val x = windowPosition[0].text.toString().toIntOrNull()
        val y = windowPosition[1].text.toString().toIntOrNull()
        val w = windowPosition[2].text.toString().toIntOrNull()
        val h = windowPosition[3].text.toString().toIntOrNull()

        // An unparsable field, or a width or height of zero, previews an all-zero rectangle with
        // the pending rotation and leaves mPrev as it was. For example, clearing the width field
        // shows 0,0,0,0 until a number is typed again.
        if(x == null || y == null || w == null || h == null || w == 0 || h == 0) {
            mActivity.setDisplayParam(0, 0, 0, 0, mPrev.rotation)
            return
        }

        mPrev.x = x
        mPrev.y = y
        mPrev.w = w
        mPrev.h = h

        mActivity.setDisplayParam(mPrev.x, mPrev.y, mPrev.w, mPrev.h, mPrev.rotation)
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The list position indexes arrayOrientation directly, so the order of
        // R.array.orientation_choise must match that array.
        mPrev.rotation = arrayOrientation[position]
        mActivity.setDisplayParam(mPrev.x, mPrev.y, mPrev.w, mPrev.h, mPrev.rotation)
    }

    fun update() {
        UpdateTask().execute()
    }

    /**
     * Only copies Config into mPrev; the text fields and the checked entry are not reloaded here.
     */
    fun open() {
        isClosed = false
        mPrev.x = Config.x
        mPrev.y = Config.y
        mPrev.w = Config.width
        mPrev.h = Config.height
        mPrev.rotation = Config.rotation
    }

    fun close() {
        isClosed = true
        setOrientation()
        // Puts the saved Config values back on screen, so unsaved mPrev changes stop being shown.
        mActivity.setDisplayParam(Config.x, Config.y, Config.width, Config.height, Config.rotation)
    }

    fun registerActivity(activity: AppActivity) {
        mActivity = activity
    }

    fun lastParams(): Param {
        return mPrev
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    @SuppressLint("StaticFieldLeak")
    inner class UpdateTask : AsyncTask<Void, Void, Void>() {

        private var ipAddress = ""
        private var eth = ""
        private var wlan = ""

        override fun doInBackground(vararg voids: Void): Void? {

            ipAddress = NetworkUtils.getIPAddress(true)
            eth = NetworkUtils.getMACAddress("eth0")
            wlan = NetworkUtils.getMACAddress("wlan0")

            return null
        }

        override fun onPostExecute(v: Void?) {
            super.onPostExecute(v)

            // An empty result means no value was found; GONE hides the label so it takes no space.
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

    /**
     * Mutable holder for a previewed window rectangle and rotation; every field defaults to 0.
     */
    class Param {
        var x: Int = 0
        var y: Int = 0
        var w: Int = 0
        var h: Int = 0
        var rotation: Int = 0
    }
}
