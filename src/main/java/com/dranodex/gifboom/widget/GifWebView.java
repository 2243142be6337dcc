/*
 * A web view used only to show a local GIF: it loads a file URL, hides its scroll bars and hands
 * back every touch.
 */
package com.dranodex.gifboom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class GifWebView extends WebView {

    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        // Returning false handles no touch, so events go back to the parent and the page never
        // scrolls or zooms from touch.
        return false;
    }

    public GifWebView(Context context) {
        this(context, null);
        initSettings();
    }

    private String gifPath;


    public GifWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    private void initSettings() {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

    }

    public void reset() {
        this.clearHistory();
        // Loading an empty URL drops the current page, which stops the GIF; gifPath keeps the last
        // path.
        loadUrl("");
    }


    public String getGifPath() { return gifPath; }

    public void setGif(String path) {
        // A null path is ignored, leaving the current page and gifPath unchanged.
        if (path != null) {
            Log.d("GifWebView", "Loading "+path);
            loadUrl("file://"+path);
            this.gifPath = path;
        }
    }

}
