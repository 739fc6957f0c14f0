/*
 * A RelativeLayout whose children are all VBrowserView widgets, kept in step with a list of media
 * items. preloadWidgets adds hidden (alpha 0) views for new items and refreshes the data of
 * matching ones. loadWidgets then shows matching loaded views, destroys the rest and adds any
 * items still missing, already visible. Items are matched by position, URL and data. Positions use
 * a 1920x1080 design space, swapped in portrait, and onLayout places each child by the resulting
 * fractions.
 */
package com.elvivik.visioboxplayer.components.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.elvivik.visioboxplayer.data.types.content.ContentItem;
import com.elvivik.visioboxplayer.medias.DataInfo;
import com.elvivik.visioboxplayer.medias.MediaItem;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class WidgetsView extends RelativeLayout {
    /**
     * The design-space size that item positions are given in. setOrientation swaps the two sides
     * for portrait.
     */
    private final static int ORIGINAL_HEIGHT = 1080;
    private final static int ORIGINAL_WIDTH = 1920;

    private boolean mPortrait;

    public WidgetsView(Context context) {
        super(context);
    }

    public WidgetsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean equalsBrowser(VBrowserView vBrowserView, String url, DataInfo dataInfo,
                                  ContentItem.PlaybackItemData.Position position) {
        // All three must match, and the URL comparison is exact string equality.
        return vBrowserView.equalsPosition(position) && vBrowserView.url.equals(url) && vBrowserView.equalsData(dataInfo);
    }

    private void setPercent(ContentItem.PlaybackItemData.Position position, VBrowserView instance) {
        if (position == null) {
            instance.setPercentPosition(0, 0, 1, 1);
        } else {
            // For example, in portrait x 540 and width 540 become a left of 0.5 and a width of 0.5
            // of the 1080-wide viewport.
            int viewportWidth = mPortrait ? ORIGINAL_HEIGHT : ORIGINAL_WIDTH;
            int viewportHeight = mPortrait ? ORIGINAL_WIDTH : ORIGINAL_HEIGHT;
            instance.setPercentPosition((float) position.x / viewportWidth, (float) position.y / viewportHeight, (float) position.width / viewportWidth, (float) position.height / viewportHeight);
        }
    }

    public VBrowserView addWidget(MediaItem mediaItem) {
        // New widgets start hidden. Data is set before loadUrl so onPageFinished has it to push.
        VBrowserView instance = new VBrowserView(getContext(), mediaItem.position);
        instance.setAlpha(0);
        setPercent(mediaItem.position, instance);
        addView(instance);
        instance.setData(mediaItem.data);
        instance.loadUrl(mediaItem.url);
        return instance;
    }

    public void clear() {
        // Runs backwards so that removing a child does not shift the indexes still to visit. Only
        // hidden children are removed.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            VBrowserView instance = (VBrowserView) getChildAt(i);
            if (instance.getAlpha() == 0) {
                instance.stop();
                removeView(instance);
                instance.destroy();
            }
        }
    }

    public void loadWidgets(List<MediaItem> mediaItemList) {
        // For an empty list every child is hidden, so clear removes all of them.
        if (mediaItemList.size() == 0) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setAlpha(0);
            }
            clear();
            return;
        }

        List<MediaItem> tmpMediaItemList = new LinkedList<>(mediaItemList);
        // A snapshot of the children, because the loop below removes views from this layout.
        LinkedList<VBrowserView> children = new LinkedList<>();
        for (int i = 0; i < getChildCount(); i++) {
            children.add((VBrowserView) getChildAt(i));
        }
        for (VBrowserView child : children) {
            boolean deleteRequired = true;
            if (tmpMediaItemList.size() > 0) {
                for (Iterator<MediaItem> it = tmpMediaItemList.listIterator(0); it.hasNext(); ) {
                    MediaItem item = it.next();
                    // A match counts only after the child has committed a page. One child takes
                    // every equal item in the list.
                    if (equalsBrowser(child, item.url, item.data, item.position)) {
                        if (child.getOriginalUrl() != null) {
                            deleteRequired = false;
                            it.remove();
                            child.setAlpha(1);
                        }
                    }
                }
            }
            // Unmatched children, including matches that are still loading, are hidden and
            // destroyed.
            if (deleteRequired) {
                child.setAlpha(0);
                removeView(child);
                child.destroy();
            }
        }
        // Items with no reusable child are created now and shown on top at once, without waiting
        // for their page to load.
        for (MediaItem item : tmpMediaItemList) {
            VBrowserView browserView = addWidget(item);
            browserView.bringToFront();
            browserView.setAlpha(1);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int widgetsCount = getChildCount();
        for (int i = 0; i < widgetsCount; i++) {
            VBrowserView browserView = (VBrowserView) getChildAt(i);
            browserView.layoutWidget(l, t, r, b);
        }
    }

    public void preloadWidgets(List<MediaItem> mediaItemList) {
        // Unlike loadWidgets, nothing is removed or shown here, and a match need not have finished
        // loading. New widgets stay hidden until loadWidgets runs.
        List<MediaItem> tmpMediaItemList = new LinkedList<>(mediaItemList);
        LinkedList<VBrowserView> children = new LinkedList<>();
        int widgetsCount = getChildCount();
        for (int i = 0; i < widgetsCount; i++) {
            children.add((VBrowserView) getChildAt(i));
        }

        for (VBrowserView child : children) {
            if (tmpMediaItemList.size() <= 0) {
                break;
            }

            for (Iterator<MediaItem> it = tmpMediaItemList.listIterator(0); it.hasNext(); ) {
                MediaItem item = it.next();
                if (equalsBrowser(child, item.url, item.data, item.position)) {
                    child.setData(item.data);
                    it.remove();
                }
            }
        }
        for (MediaItem item : tmpMediaItemList) {
            addWidget(item);
        }
    }

    public void setOrientation(boolean portrait) {
        mPortrait = portrait;
    }

    /**
     * Passes the changed data id to every child. Each child checks on its own background thread
     * whether its data uses that id.
     */
    public void updateData(long dataId){
        int widgetsCount = getChildCount();
        for (int i = 0; i < widgetsCount; i++) {
            VBrowserView browserView = (VBrowserView) getChildAt(i);
            browserView.updateData(dataId);
        }
    }
}
