package com.soldetra.embrace.webview;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.soldetra.embrace.R;
import com.soldetra.embrace.activities.DashboardActivity;
import com.soldetra.embrace.navigation.BackButtonVisibilityEvent;
import com.soldetra.embrace.navigation.ExitRequest;
import com.soldetra.embrace.navigation.PageRequest;
import com.soldetra.embrace.toolbar.ButtonBar;
import com.soldetra.embrace.environment.state.ConnectivityEvent;
import com.soldetra.embrace.navigationbar.event.ItemSection;
import com.soldetra.embrace.navigationbar.event.MenuItemSection;
import com.soldetra.embrace.navigationbar.menu.NavigationItem;
import com.soldetra.embrace.preferences.AppPreferences;
import com.soldetra.embrace.util.FileChooserHelper;
import com.soldetra.embrace.util.NativeAppCookies;
import com.soldetra.embrace.util.UrlResolver;
import com.soldetra.embrace.webview.message.DownloadRequestMessage;
import com.soldetra.embrace.webview.message.EmptyMessage;
import com.soldetra.embrace.webview.message.MetadataChangedEvent;
import com.soldetra.embrace.webview.message.PageLoadFinishedEvent;
import com.soldetra.embrace.webview.message.PageLoadStartEvent;
import com.soldetra.embrace.webview.message.PageTitleEvent;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebViewFragment extends Fragment implements DownloadListener,
        FileChooserChromeClient.FileChooserListener, ManagedWebViewClient.NavigationListener {

    private UrlInterceptor urlInterceptor;
    private AppPreferences preferences;
    private UrlResolver urlFilter;
    private NavigationItem section;
    private WebView webView;
    private String pendingUrl;

    private static ValueCallback<Uri[]> pendingFileCallback;
    private static File pendingPhotoFile;

    public boolean visible = false;

    private String pendingLoadUrl = null;
    private ButtonBar actionBarOptions = ButtonBar.EMPTY;
    private String pageTitle = "";
    private Stack<HistoryEntry> history = new Stack<>();

    private boolean restoreScroll = true;
    private boolean loading = false;
    private boolean reloading = false;
    private SwipeRefreshLayout swipeRefresh;
    private HistoryEntry currentEntry;

    public static WebViewFragment newInstance(NavigationItem item) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putParcelable("section", item);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     *
     * @param itemToEvaluate The previous entry, used to decide whether itemToPush is stored
     * @param itemToPush The entry that you want to push on the history state stack
     */
    private void pushHistory(HistoryEntry itemToEvaluate, HistoryEntry itemToPush) {
        // try parsing the item for validation
        // do not push the item on the stack when invalid
        try {
            final URL url = new URL(itemToPush.url);
            String urlPath = url.getFile();
            // Skip new direct message chats and profile edit pages
            if (itemToEvaluate == null ||
                !(itemToEvaluate.url.contains("DirectMessage#/dm/new?personId") ||
                  urlPath.matches("/Mobile/Profile/Edit(/[a-zA-Z0-9]*/?[a-zA-Z0-9]*|\\?[a-zA-Z0-9]*=[a-zA-Z0-9]*)")
                )
            ) {
                history.push(itemToPush);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private Boolean hasHistory() {
        return !history.empty();
    }

    /**
     * Launches the system Intent to open a FileChooser
     *
     * @return true when created successfully
     */
    private boolean launchFileChooser() {
        try {
            pendingPhotoFile = FileChooserHelper.createImageFile(getActivity());
            FileChooserHelper.startFileChooser(this, pendingPhotoFile);
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    private void setupWebView() {
        // Set the native app cookie before the webview is loaded
        NativeAppCookies.setNativeAppCookie(preferences);

        // Enable chrome developer tools on debuggable builds only
        WebView.setWebContentsDebuggingEnabled((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        WebSettings settings;
        if (this.webView != null) {
            this.webView.setFocusable(true);
            this.webView.setFocusableInTouchMode(true);

            // add js interface to page
            webView.addJavascriptInterface(new JsBridge(webView), "app");

            // Change settings
            settings = this.webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setMediaPlaybackRequiresUserGesture(false);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setLoadWithOverviewMode(true);
            settings.setAllowFileAccess(true);

            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

            ManagedWebViewClient managedWebViewClient = new ManagedWebViewClient(urlFilter);
            managedWebViewClient.setNavigationListener(this);
            webView.setWebViewClient(managedWebViewClient);
            FileChooserChromeClient chromeClient = new FileChooserChromeClient();
            chromeClient.setFileChooserListener(this);
            webView.setWebChromeClient(chromeClient);
            webView.setDownloadListener(this);
        }

        // Listen for refresh events
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
            }
        });
        swipeRefresh.setEnabled(false);

        // Load the restored entry when present, otherwise the section url
        if (currentEntry != null) {
            webView.loadUrl(currentEntry.url);
        } else {
            webView.loadUrl(urlFilter.toAbsoluteUrl(section.url));
        }
    }

    private String normalizeUrl(String url) {
        String result = url;
        try {
            url = URLDecoder.decode(url, "utf8");
            URL parsedUrl = new URL(url);
            URI uri = new URI(parsedUrl.getProtocol(), parsedUrl.getUserInfo(), parsedUrl.getHost(), parsedUrl.getPort(), parsedUrl.getPath(), parsedUrl.getQuery(), parsedUrl.getRef());
            result = uri.toString();
        } catch (Exception e) {
            // Keep the original url when it can't be normalized
        }
        return result;
    }

    /**
     * This method will update the client by publishing the PageRequest
     */
    public void publishState() {
        String url = "";
        if (webView != null) {
            url = webView.getUrl();
        }
        EventBus.getDefault().post(new PageRequest(pageTitle, hasHistory(), actionBarOptions, url));
    }

    @Override
    public boolean onFileChooser(ValueCallback<Uri[]> filePathCallback) {
        if (pendingFileCallback != null) {
            // Cancel previous filechooser
            pendingFileCallback.onReceiveValue(null);
            pendingFileCallback = null;
        }
        pendingFileCallback = filePathCallback;

        if (!FileChooserHelper.hasCameraPermission(getActivity())) {
            // When no permission was granted yet, request some
            FileChooserHelper.requestCameraPermission(this);
            // true because we shall wait until permission has been granted or declined
            return true;
        }

        return launchFileChooser();
    }

    @Override
    public boolean interceptUrl(String url) {
        // Let the url pass to the original handler when we have no urlInterceptor or it returns false
        return urlInterceptor != null && urlInterceptor.interceptUrl(url);
    }

    @Override
    public void recordUrl(String url) {
        if (!url.toLowerCase().contains("signalr")) {
            // Keep track of last loaded url to retry after net is available
            pendingUrl = url;
        }

    }

    public void loadUrl(String url) { webView.loadUrl(url); }

    public void setPendingLoadUrl(String pendingLoadUrl) {
        this.pendingLoadUrl = pendingLoadUrl;
    }

    public void runJavascript(String script) {
        webView.evaluateJavascript(script, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            FileChooserHelper.handleFileResult(requestCode, resultCode, data, pendingFileCallback, pendingPhotoFile);

            // Reset pending values
            pendingFileCallback = null;
            pendingPhotoFile = null;
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Listen on EventBus events
        EventBus.getDefault().register(this);

        if (context instanceof UrlInterceptor) {
            this.urlInterceptor = (UrlInterceptor) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement UrlInterceptor");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackButtonPressed(ExitRequest request) {
        // App doesn't care about other WebViewFragments than the visible one
        if (!visible) {
            return;
        }

        if (hasHistory()) {
            restoreScroll = true;
            String searchUrl = urlFilter.toAbsoluteUrl("/Mobile/Search");
            if (webView.getUrl().startsWith(searchUrl)) {
                // When viewing search browsing back should unconditionally route to the root of the active section
                history.clear();
                webView.loadUrl(urlFilter.toAbsoluteUrl(this.section.url));
            } else {
                // User pressed back button.
                // fetch top of stack, when it equals we should pop it off
                String currentUrl = normalizeUrl(webView.getUrl());
                do {
                    // pop currentEntry of stack when we haven't navigated to a new page
                    currentEntry = history.pop();
                } while (currentEntry.url.equals(currentUrl) && hasHistory());
                webView.loadUrl(currentEntry.url);
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackButtonVisibilityChanged(BackButtonVisibilityEvent event) {
        if (event.webView == webView && this.visible) {
            // Trigger the onChange
            publishState();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        preferences = new AppPreferences(this.getActivity());
        urlFilter = new UrlResolver(preferences.getEnvironmentUrl());
        webView = view.findViewById(R.id.webview_fragment);
        swipeRefresh = view.findViewById(R.id.swipeContainer);

        Bundle bundle = getArguments();
        if (bundle != null) {
            section = bundle.getParcelable("section");
        }

        // Restore saved values (when exists)
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("current")) {
                currentEntry = savedInstanceState.getParcelable("current");
            }
            if (savedInstanceState.containsKey("navigation")) {
                Parcelable[] navigationArray = savedInstanceState.getParcelableArray("navigation");
                HistoryEntry[] entityArray = Arrays.copyOf(navigationArray, navigationArray.length, HistoryEntry[].class);
                // Use entityArray as model to add each item on the stack again
                history.clear();
                history.addAll(Arrays.asList(entityArray));

            }
        }
        setupWebView();
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Stop listening on EventBus events
        EventBus.getDefault().unregister(this);
        this.urlInterceptor = null;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        Uri source = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(source);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // add cookies when downloading files from the environment host
        if (source.getHost().equals(Uri.parse(preferences.getEnvironmentUrl()).getHost())) {
            CookieManager cookieManager = CookieManager.getInstance();
            String cookies = cookieManager.getCookie(preferences.getEnvironmentUrl());
            request.addRequestHeader("Cookie", cookies);
        }

        String filename = URLUtil.guessFileName(url, contentDisposition, mimeType);
        // Fallback for when no filename could be guessed
        // or the content is a generic binary stream
        boolean mimeTypeFilename = filename == null || filename.isEmpty() || mimeType.equals("application/octet-stream");
        if (mimeTypeFilename) {
            // Takes the file path to extract its filename
            filename = source.getLastPathSegment();
        }
        filename = toDownloadFileName(filename);
        request.setDestinationInExternalFilesDir(getActivity(), "Downloads", filename);

        // Send download requested event
        EventBus.getDefault().post(new DownloadRequestMessage(request));
    }

    /**
     * Reduces a file name to its last name element so it is stored directly in the download folder
     */
    private static String toDownloadFileName(String filename) {
        if (filename == null) {
            return null;
        }
        String name = new File(filename).getName();
        if (name.isEmpty() || name.equals(".") || name.equals("..")) {
            return "downloadfile";
        }
        return name;
    }

    @Subscribe
    public void onEnvironmentStateConnectivityChanged(ConnectivityEvent event) {
        if (event.isConnected() && pendingUrl != null) {
            // When connection is restored, load pending Url
            loadUrl(pendingUrl);
            pendingUrl = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoggedOut(EmptyMessage e) {
        // Stop loading the current url
        webView.stopLoading();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMetadataUpdated(MetadataChangedEvent event) {
        if (event.webView == webView) {
            // Update the action bar options and push them when we're visible
            this.actionBarOptions = event.metadata;
            if (visible) {
                publishState();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageLoadFinished(PageLoadFinishedEvent event) {
        if (event.webView == webView) {
            String url = event.uri.toString();
            swipeRefresh.setRefreshing(false);
            if (pendingLoadUrl != null) {
                pushHistory(currentEntry, new HistoryEntry(normalizeUrl(url), webView.getScrollX(), webView.getScrollY()));
                loadUrl(pendingLoadUrl);
                pendingLoadUrl = null;
                return;
            }
            if (restoreScroll && currentEntry != null) {
                final HistoryEntry restoredEntry = currentEntry;
                webView.postDelayed(new Runnable() {
                    // Restore the scroll position of the entry gone back to; currentEntry is replaced below
                    @Override
                    public void run() {
                        webView.setScrollX(restoredEntry.scrollX);
                        webView.setScrollY(restoredEntry.scrollY);
                    }
                }, 200);
            }
            if (visible) {
                DashboardActivity.activeUrl = url;
            }
            if (!loading && !restoreScroll && !reloading && (history.isEmpty() || !history.peek().url.equals(currentEntry.url))) {
                // The page finished without a load start, scroll restore or reload,
                // so register the previous entry when it's not on top of the stack yet
                pushHistory(currentEntry, currentEntry);
            }
            if (history.size() > 0 && history.peek().url.toLowerCase().endsWith("?updated=false") && event.uri.toString().toLowerCase().endsWith("?updated=true")) {
                history.pop();
            }
            // update currentEntry with the loaded page
            currentEntry = new HistoryEntry(normalizeUrl(url), webView.getScrollX(), webView.getScrollY());
            loading = false; // no longer active for loading
            restoreScroll = false; // the scroll doesn't need to be restored again after this event
            reloading = false; // we're done reloading
            EventBus.getDefault().post(new BackButtonVisibilityEvent(hasHistory(), webView));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageLoadStarted(PageLoadStartEvent event) {
        if (event.webView == webView) {
            if (!restoreScroll && !reloading && (history.isEmpty() || !history.peek().url.contains(currentEntry.url))) {
                // Push the current entry unless restoring scroll, reloading
                // or when it's already on top of the stack
                pushHistory(currentEntry, currentEntry);
            }
            loading = true;
            swipeRefresh.setRefreshing(true);
            actionBarOptions = ButtonBar.EMPTY;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageTitleChanged(PageTitleEvent event) {
        if (event.webView == webView) {
            pageTitle = event.title;

            if (visible) {
                publishState();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1 && FileChooserHelper.hasCameraPermission(getActivity())) {
            launchFileChooser();
        } else {
            pendingFileCallback.onReceiveValue(null);
            pendingFileCallback = null;
        }
    }

    @Override
    public void onResume() {
        if (visible) {
            publishState();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Parcelable[] navigationArray = history.toArray(new Parcelable[history.size()]);
        outState.putParcelableArray("navigation", navigationArray);
        currentEntry = new HistoryEntry(normalizeUrl(webView.getUrl()), webView.getScrollX(), webView.getScrollY());
        outState.putParcelable("current", currentEntry);
        super.onSaveInstanceState(outState);
    }

    @Subscribe(threadMode = ThreadMode.POSTING, sticky = true)
    public void onSectionChanged(ItemSection event) {
        if (section != null && section.equals(event.item)) {
            // Republish the metadata, title and back button state of this page
            EventBus.getDefault().post(new MetadataChangedEvent(actionBarOptions, webView));
            EventBus.getDefault().post(new PageTitleEvent(pageTitle, webView));
            // Show back button if we have a history
            EventBus.getDefault().post(new BackButtonVisibilityEvent(hasHistory(), webView));
            // Update active url
            DashboardActivity.activeUrl = webView.getUrl();

            // Refresh the section when we're a notification page or have a pending url
            if (pendingUrl != null || event.item.url.contains("/Mobile/Notifications")) {
                EventBus.getDefault().post(new MenuItemSection(event.item));
            }
            // Save current url in the current entry
            currentEntry = new HistoryEntry(normalizeUrl(webView.getUrl()), webView.getScrollX(), webView.getScrollY());
            loading = false;
            restoreScroll = false;
            reloading = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSectionRefreshed(MenuItemSection event) {
        if (section.equals(event.item)) {
            // Reload the webview and scroll to top
            String url = urlFilter.toAbsoluteUrl(section.url);

            // Clear history to force entire reload
            history.clear();

            // Set reloading to true
            reloading = true;

            webView.scrollTo(0, 0);
            webView.loadUrl(url);
        }
    }

    public interface UrlInterceptor {
        /**
         * Called when the user navigates to an url and be able to intercept it.
         *
         * @param url The url that the user is navigating to
         * @return true if the url is intercepted and otherwise false
         */
        boolean interceptUrl(String url);
    }
}
