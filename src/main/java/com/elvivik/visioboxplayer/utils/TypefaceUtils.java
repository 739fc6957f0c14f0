/*
 * Loads the two Circe fonts from the app's assets on first request and caches each in a static
 * field, so later calls return the same Typeface.
 */
package com.elvivik.visioboxplayer.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;

public class TypefaceUtils {

    private static Typeface sCirceRegular;
    private static Typeface sCirceBold;

    /**
     * Synchronized on the class, so two threads asking at once create the font only once. The
     * assets argument is read only on the first call.
     */
    public static synchronized Typeface getCirceRegularTypeface(AssetManager assets) {
        if (sCirceRegular == null) {
            sCirceRegular = Typeface.createFromAsset(assets, "fonts/Circe-Regular.ttf");
        }
        return sCirceRegular;
    }

    public static synchronized Typeface getCirceBoldTypeface(AssetManager assets) {
        if (sCirceBold == null) {
            sCirceBold = Typeface.createFromAsset(assets, "fonts/Circe-Bold.ttf");
        }
        return sCirceBold;
    }
}
