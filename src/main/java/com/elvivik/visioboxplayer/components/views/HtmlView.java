/*
 * Keeps two VBrowserView layers, one shown and one hidden at alpha 0. When loadUrl asks for a page
 * that is already loaded in the hidden layer, the two swap roles. A page counts as loaded only
 * when both its url and its data match. preloadUrl fills the hidden layer ahead of time, loadUrl
 * shows the page and plays it, and clear blanks both layers.
 */
package com.elvivik.visioboxplayer.components.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.elvivik.visioboxplayer.medias.DataInfo;

/**
 * Shows the current html item and loads the next one out of sight, so that a preloaded page is
 * swapped in when its item starts.
 */
public class HtmlView extends RelativeLayout {
    private VBrowserView mCurrent;
    private VBrowserView mPreload;

    public HtmlView(Context context) {
        super(context);
        init();
    }

    public HtmlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HtmlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // In the layout editor no browser views are made, so the other methods must not be called
        // in edit mode.
        if (isInEditMode()) {
            return;
        }
        mCurrent = new VBrowserView(getContext());
        mPreload = new VBrowserView(getContext());
        mPreload.setAlpha(0);
        addView(mPreload);
        addView(mCurrent);
    }

    private static boolean isLoaded(VBrowserView view, String url, DataInfo data) {
        return url.equals(view.url) && view.equalsData(data);
    }

    public void loadUrl(String url, DataInfo data) {
        if (!isLoaded(mCurrent, url, data)) {
            if (isLoaded(mPreload, url, data)) {
                // Swapping the references shows the preloaded page without reloading it; the old
                // current view becomes the preload slot and is stopped and hidden below.
                VBrowserView view = mCurrent;
                mCurrent = mPreload;
                mPreload = view;
            } else {
                mCurrent.setData(data);
                mCurrent.loadUrl(url);
            }
        }
        mPreload.setAlpha(0);
        mPreload.stop();
        mCurrent.setAlpha(1);
        mCurrent.bringToFront();
        mCurrent.play();
    }

    public void preloadUrl(String url, DataInfo data) {
        // Nothing is loaded when either layer already holds the same url and data, so the same
        // page is never loaded twice.
        if (isLoaded(mCurrent, url, data) || isLoaded(mPreload, url, data)) {
            return;
        }
        mPreload.setAlpha(0);
        mPreload.setData(data);
        mPreload.loadUrl(url);
    }

    public void clear() {
        for (VBrowserView view : new VBrowserView[]{mCurrent, mPreload}) {
            view.stop();
            view.setData(null);
            view.loadUrl("about:blank");
        }
    }

    public void stop() {
        mCurrent.stop();
    }

    public void updateData(long id) {
        mCurrent.updateData(id);
        mPreload.updateData(id);
    }
}
