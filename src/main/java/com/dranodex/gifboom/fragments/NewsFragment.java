/*
 * Shows two web-based activity feeds, one for the user's own activity and one for people they
 * follow, as stacked web views with only one visible at a time. onCreate builds both views, clears
 * cookies, and loads each feed whose URL was not restored from saved state. onCreateView attaches
 * the views to the layout, wires the tab buttons, and on the first creation selects the
 * own-activity feed. The tab listeners set the shared currentWebView and then call refreshFeed,
 * which updates visibility and the spinning refresh icon. Load state reports come back through
 * onLoadingStateChanged.
 */
package com.dranodex.gifboom.fragments;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dranodex.gifboom.App;
import com.dranodex.gifboom.GifBoomActivity;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.AppPrefs;
import com.dranodex.gifboom.widget.FeedWebView;
import com.dranodex.gifboom.widget.LoadingStateListener;
import com.dranodex.gifboom.widget.TabControlButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.holoeverywhere.LayoutInflater;

public class NewsFragment extends BaseFragment implements LoadingStateListener {

    /**
     * Built in onCreate and kept across view recreation, since onDestroyView only detaches it from
     * the container.
     */
    protected FeedWebView followingWebView;

    protected FeedWebView youWebView;

    protected FrameLayout webViewsContainer;

    /**
     * The selected feed. The tab listeners assign it directly before calling refreshFeed. It stays
     * null until the first onCreateView.
     */
    protected FeedWebView currentWebView;

    protected TabControlButton followingButton;

    protected TabControlButton youButton;

    /**
     * Null until the options menu is created. While the current feed loads, it holds the rotating
     * action view.
     */
    protected MenuItem refreshMenuItem;

    /**
     * Set by the first onCreateView after it picks the default tab, so later view recreations keep
     * the earlier selection.
     */
    protected boolean initialized;

    /**
     * Tests if the webview cache database is broken.
     * 
     * @param context Context to use
     * @return true if broken, else false
     */
    public final static boolean isWebViewCacheBroken(final Context context) {
        // Starts as broken. Only an open that returns a database clears it, and any Throwable,
        // errors included, is logged and leaves it broken.
        boolean result = true;
        try {
            final SQLiteDatabase db = context.openOrCreateDatabase("webviewCache.db", Context.MODE_PRIVATE, null);
            if (db != null) {
                db.close();
                result = false;
            }
        } catch (final Throwable e) {
            Log.w("NewsFragment", e);
        }
        return result;
    }

    /**
     * The base comes from the gifboom.server system property when it is set. For example, locale
     * en_US with following true gives base +
     * /v1/feed/activity.html?locale=en_US&show=following&since=, followed by the formatted UTC
     * time.
     */
    protected String buildFeedUrl(boolean following) {
        final String locale = Locale.getDefault().toString();
        String url = System.getProperty("gifboom.server", "https://api.loopfeed.example") + "/v1/feed/activity.html?locale=" + locale;
        if (!following) {
            url += "&show=me";
        } else {
            url += "&show=following";
        }
        final Date newsSince = AppPrefs.getNewsSince();
        // Locale.US keeps the digits ASCII. The trailing 'Z' says UTC, so the time is formatted in
        // UTC.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        final String sinceString = sdf.format(newsSince);
        url += "&since=" + sinceString;

        return url;
    }

    /**
     * Always drops the old action view and its animation first. It restores an endlessly rotating
     * icon only when the current feed is loading and an activity is attached; otherwise the item
     * keeps no action view.
     */
    protected void updateRefreshProgress() {
        if (refreshMenuItem != null) {
            if (refreshMenuItem.getActionView() != null) {
                refreshMenuItem.getActionView().clearAnimation();
            }
            refreshMenuItem.setActionView(null);
            if (currentWebView != null && currentWebView.isLoading()) {
                if (getActivity() != null) {
                    final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                    final ImageView refreshView = (ImageView) inflater.inflate(R.layout.actionbar_refresh_progress, null);
                    final Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_360);
                    rotation.setRepeatCount(Animation.INFINITE);
                    refreshView.startAnimation(rotation);
                    refreshMenuItem.setActionView(refreshView);
                }
            }
        }
    }

    /**
     * Each header is added only when its value is available. Before Gingerbread the cache check
     * only logs, and the load goes ahead either way.
     */
    protected void loadUrlWithHeaders(WebView view, String url) {
        Map<String, String> headers = new HashMap<String, String>();
        if (User.getCurrentUser() != null) {
            headers.put("X-USER-AUTHENTICATION-TOKEN", User.getCurrentUser().getAuthenticationToken());
        }
        if (App.getVersionName() != null) {
            headers.put("X-CLIENT-VERSION", App.getVersionName());
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            if (isWebViewCacheBroken(getActivity())) {
                Log.e("NewsFragment", "web view is probably corrupt!");
            }
        }
        view.loadUrl(url, headers);
    }

    @Override
    public void onLoadingStateChanged(FeedWebView webView, boolean isLoading) {
        updateRefreshProgress();

        // Only the own-activity feed clears the news bubble, and only once it reports loaded. The
        // cast requires the host activity to be a GifBoomActivity.
        if (webView == youWebView && webView.isLoaded()) {
            GifBoomActivity activity = (GifBoomActivity) getActivity();
            if (activity != null) {
                activity.clearNewsBubble();
            }
        }
    }

    /**
     * Any currentWebView other than the following view, including null, shows the own-activity
     * feed.
     */
    protected void updateTabVisibility() {
        if (currentWebView == followingWebView) {
            followingWebView.setVisibility(View.VISIBLE);
            youWebView.setVisibility(View.GONE);
        } else {
            followingWebView.setVisibility(View.GONE);
            youWebView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A load already in progress is never restarted, even when forced. For example, a tab switch
     * passes false, so a loaded feed is just shown; the refresh item passes true to reload it.
     */
    public void refreshFeed(boolean force) {
        if (currentWebView != null) {
            updateTabVisibility();
            updateRefreshProgress();
            if (!currentWebView.isLoading()) {
                if (!currentWebView.isLoaded() || force) {
                    // The show parameter follows whichever view is current: following for
                    // followingWebView, me for the other.
                    loadUrlWithHeaders(currentWebView, buildFeedUrl(currentWebView == followingWebView));
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        getSupportActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        
        // Cookies are cleared before any feed request. CookieSyncManager is created first because
        // older platforms need it before CookieManager is used. Any failure is logged and creation
        // continues.
        try {
            CookieSyncManager.createInstance(getActivity());
            CookieManager.getInstance().removeAllCookie();
            CookieManager.getInstance().setAcceptCookie(true);
        } catch (Exception e) {
            Log.e("NewsFragment", "Failed to clear cookies", e);
        }
        
        youWebView = new FeedWebView(this, FeedWebView.YOU);
        youWebView.setOnLoadingStateChangeListener(this);
        followingWebView = new FeedWebView(this, FeedWebView.FOLLOWING);
        followingWebView.setOnLoadingStateChangeListener(this);

        // Restoring state first lets the checks below skip any feed that already has a URL.
        youWebView.restoreState(savedInstanceState);
        followingWebView.restoreState(savedInstanceState);

        if (youWebView.getUrl() == null) {
            final String url = buildFeedUrl(false);
            loadUrlWithHeaders(youWebView, url);
        }
        if (followingWebView.getUrl() == null) {
            final String url = buildFeedUrl(true);
            loadUrlWithHeaders(followingWebView, url);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps a repeated menu creation from adding a second refresh item.
        menu.clear();
        refreshMenuItem = menu.add(Menu.NONE, 401, 0, R.string.action_bar_refresh);
        refreshMenuItem.setIcon(R.drawable.gd_action_bar_refresh).setOnMenuItemClickListener(
                new RefreshMenuItemListener(this)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View result = inflater.inflate(R.layout.fragment_news, container, false);

        webViewsContainer = (FrameLayout) result.findViewById(R.id.webviews_container);
    
        showMessage(R.string.news_you);        

        // Adds the following feed and then the own feed to the same frame; updateTabVisibility
        // later hides one of them.
        webViewsContainer.addView(followingWebView);
        webViewsContainer.addView(youWebView);

        followingButton = (TabControlButton) result.findViewById(R.id.news_following_button);
        youButton = (TabControlButton) result.findViewById(R.id.news_you_button);
        followingButton.setOnClickListener(new FollowingTabClickListener(this));
        youButton.setOnClickListener(new YouTabClickListener(this));

        // Later recreations skip this block, so the earlier currentWebView is kept and no forced
        // load runs.
        if (!initialized) {
            currentWebView = youWebView;
            youButton.setChecked(true);
            followingButton.setChecked(false);
            refreshFeed(true);

            initialized = true;
        }

        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A view can have only one parent, so the web views are detached here. Otherwise the next
        // onCreateView would fail to add them to the new container.
        webViewsContainer.removeView(followingWebView);
        webViewsContainer.removeView(youWebView);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the spinner on pause. The next updateRefreshProgress puts it back if the current
        // feed is still loading.
        if (refreshMenuItem != null) {
            if (refreshMenuItem.getActionView() != null) {
                refreshMenuItem.getActionView().clearAnimation();
                refreshMenuItem.setActionView(null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        // Both feeds stop loading. A later unforced refreshFeed reloads the current one only if
        // isLoaded reports false.
        if (followingWebView != null) {
            followingWebView.stopLoading();
        }
        if (youWebView != null) {
            youWebView.stopLoading();
        }
        super.onStop();
    }
}
