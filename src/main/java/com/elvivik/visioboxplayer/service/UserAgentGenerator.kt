/*
 * Builds a random desktop Chrome-style user agent string on each call to getNewUserAgent.
 */
package com.elvivik.visioboxplayer.service

import java.util.Locale
import java.util.Random

class UserAgentGenerator {
    private val FORMAT_USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/%.2f (KHTML, like Gecko) Chrome/%s Safari/%.2f"
    private val mRd = Random()

    fun getNewUserAgent(): String {
        val chromeUa = IntArray(4)
        // nextInt(24) yields 0 to 23, so the major version ranges from 36 to 59.
        chromeUa[0] = 36 + mRd.nextInt(24)
        chromeUa[1] = 0
        // Build number ranges from 1985 to 2660.
        chromeUa[2] = 1985 + mRd.nextInt(676)

        // Lies in [525, 550), printed with two decimals, and the same value fills both the
        // AppleWebKit and Safari slots.
        val wekitVer = mRd.nextDouble() + mRd.nextInt(25) + 525.0

        return String.format(Locale.US, FORMAT_USER_AGENT, wekitVer, "${chromeUa[0]}.${chromeUa[1]}.${chromeUa[2]}", wekitVer)
    }

}
