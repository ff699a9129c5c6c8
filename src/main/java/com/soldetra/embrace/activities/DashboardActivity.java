/*
 * Runs the main screen: it reads a tab bar from a bundled JSON asset, keeps one web view fragment
 * per tab under a generated tag, and shows or hides those fragments as section events arrive. Most
 * behaviour comes in as EventBus messages from the web layer and the environment controller, which
 * this activity turns into fragment calls, settings writes, downloads and activity switches.
 * onCreate must set the section index and notification data before loadTabBar reads them. onResume
 * registers two receivers, a one-minute notification poll and the layout listener, and onPause
 * undoes each of them. onStop records when the app went to the background so a later resume or
 * reconnect can reload the session.
 */
package com.soldetra.embrace.activities;

import android.app.DownloadManager;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.soldetra.embrace.R;
import com.soldetra.embrace.actionbar.SearchBarController;
import com.soldetra.embrace.navigation.BackButtonVisibilityEvent;
import com.soldetra.embrace.navigation.ExitRequest;
import com.soldetra.embrace.navigation.JavascriptRequest;
import com.soldetra.embrace.navigation.UriRequest;
import com.soldetra.embrace.branding.Branding;
import com.soldetra.embrace.environment.state.AuthenticatedEvent;
import com.soldetra.embrace.environment.state.ConnectivityEvent;
import com.soldetra.embrace.environment.state.ReadyEvent;
import com.soldetra.embrace.environment.state.UnauthenticatedEvent;
import com.soldetra.embrace.analytics.events.AppStartEvent;
import com.soldetra.embrace.navigationbar.NavigationBarFragment;
import com.soldetra.embrace.navigationbar.event.ItemSection;
import com.soldetra.embrace.navigationbar.event.MenuItemSection;
import com.soldetra.embrace.navigationbar.event.NavigationOptions;
import com.soldetra.embrace.navigationbar.menu.NavigationItem;
import com.soldetra.embrace.navigationbar.menu.NavigationMenu;
import com.soldetra.embrace.util.ConnectivityChecker;
import com.soldetra.embrace.util.UrlResolver;
import com.soldetra.embrace.color.ColorConverter;
import com.soldetra.embrace.color.HslColor;
import com.soldetra.embrace.model.ObservableFlags;
import com.soldetra.embrace.webview.WebViewFragment;
import com.soldetra.embrace.webview.message.AntiForgeryTokenMessage;
import com.soldetra.embrace.webview.message.DownloadRequestMessage;
import com.soldetra.embrace.webview.message.EmptyMessage;
import com.soldetra.embrace.webview.message.ExternalUriMessage;
import com.soldetra.embrace.webview.message.LogoutMessage;
import com.soldetra.embrace.webview.message.PageLoadFinishedEvent;
import com.soldetra.embrace.webview.message.UrlMessage;

import java.io.File;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Main activity housing the Embrace Application navigation and web view fragments.
 *
 * This activity is connecting the fragments and
 * messaging between the native and javascript code.
 * Many of the actions performed by the javascript are executed
 * and triggered from here.
 */
public class DashboardActivity extends BaseActivity implements WebViewFragment.UrlInterceptor {
    /**
     * Static flag, true between onResume and onPause of whichever instance last ran either method.
     */
    public static boolean resumed;
    public static String activeUrl;
    /**
     * Static, so it survives activity recreation; set in onStop and on reconnect, and cleared once
     * checkSessionTimeout has looked at it.
     */
    private static Date lastBackgroundTime;
    /**
     * Created in onResume, then cancelled and nulled in onPause, so it is null while the activity
     * is paused.
     */
    public Timer refreshTimer;
    private String notificationUrl;
    private String notificationType;
    /**
     * Set in onCreate for a launch from a notification; onStart posts the push app start once.
     */
    private boolean startedFromPush;
    /**
     * Index of the shown tab; restored from the saved state bundle, set to 4 for a DirectMessage
     * notification, and updated in onSectionChanged.
     */
    private int activeSectionIndex;
    private FragmentManager fragmentManager;
    /**
     * Maps each tab item to its fragment tag, webViewFragment0, webViewFragment1 and so on in tab
     * order.
     */
    private Map<NavigationItem, String> fragmentTags;
    private NavigationItem[] tabs;
    /**
     * Set from BackButtonVisibilityEvent; when true, Back posts an ExitRequest instead of starting
     * the press-twice exit.
     */
    private boolean backButtonVisible;
    /**
     * True for four seconds after a first Back press; a second press inside that window finishes
     * normally.
     */
    private boolean exitPending;
    /**
     * Keeps MainActivity from being started twice when both an unauthenticated event and a
     * logged-out message arrive.
     */
    private boolean redirecting;
    private SearchBarController toolbarController;
    private UrlResolver urlResolver;
    private ObservableFlags keyboardState;

    public DashboardActivity() {
        fragmentTags = new HashMap<>();
    }

    // Reloads the environment when the app was in the background for more than five minutes.
    private void checkSessionTimeout() {
        // Null means no background period is waiting to be checked, so nothing happens.
        if (lastBackgroundTime != null) {
            // Example: if the app was stopped six minutes ago the gap is 360000 ms, over the
            // 300000 ms limit, so post-authenticate info is fetched again; after four minutes
            // nothing is fetched.
            if (new Date().getTime() - lastBackgroundTime.getTime() > 5 * 60 * 1000) {
                getEnvironmentController().fetchPostAuthenticateInfo();
            }
            // Cleared so each background period triggers at most one check, whether it is reached
            // from onResume or from a connectivity event.
            lastBackgroundTime = null;
        }
    }

    private void loadTabBar() {
        try {
            // Reads the whole asset into memory and decodes it as UTF-8 before parsing; the array
            // under the "tab-bar" key becomes the navigation menu.
            InputStream inputStream = getAssets().open("json/tab-bar.json");
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            String rawTabBar = new String(buffer, "UTF-8");
            JSONObject jsonRoot = new JSONObject(rawTabBar);
            NavigationMenu tabBar = NavigationMenu.fromJson(jsonRoot.getJSONArray("tab-bar"));
            tabs = new NavigationItem[tabBar.getItems().length];
            int tabIndex = 0;
            for (NavigationItem item : tabBar.getItems()) {
                tabs[tabIndex] = item;
                // Tag position matches tab position, e.g. the third item gets "webViewFragment2";
                // onSectionChanged and currentFragment look fragments up by these tags.
                fragmentTags.put(item, String.format("webViewFragment%s", tabIndex));
                tabIndex++;
            }
            // A DirectMessage notification forces index 4; any other type keeps the index restored
            // in onCreate, or 0 by default.
            activeSectionIndex = "DirectMessage".equals(notificationType) ? 4 : activeSectionIndex;
            // Sticky, so a navigation bar that subscribes later still receives the menu and the
            // starting index.
            EventBus.getDefault().postSticky(new NavigationOptions(tabBar, activeSectionIndex));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the visible web view by asking the navigation bar for its selected item and looking up
     * that item's tag; returns null if that tab's fragment has not been added yet.
     */
    private WebViewFragment currentFragment() {
        NavigationBarFragment navFragment = (NavigationBarFragment) fragmentManager
                .findFragmentById(R.id.navigation_bar_fragment);
        NavigationItem activeTab = navFragment.getSelectedItem();
        String activeFragmentTag = fragmentTags.get(activeTab);
        return (WebViewFragment) fragmentManager.findFragmentByTag(activeFragmentTag);
    }

    private ViewTreeObserver.OnGlobalLayoutListener createLayoutListener() {
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Listen for changes to the layout of our view and report that the keyboard is
                // visible or hidden by comparing the current layout height with the maximum height.
                if (rootView.getViewTreeObserver().isAlive()) {
                    // The first layout seen with the listener attached records the height used as
                    // the reference for no keyboard.
                    if (fullHeight == 0) {
                        fullHeight = rootView.getHeight();
                    }
                    maxHeight = Math.max(maxHeight, rootView.getHeight());

                    if (maxHeight > fullHeight) {
                        maxHeight = fullHeight; // Set maximum back to full view height.
                    }

                    // Example: fullHeight 1800 and a current height of 1000 give 800, so the
                    // loading flag turns on; back at 1800 the difference is 0 and it turns off.
                    // The flag is written only when its state changes.
                    int difference = maxHeight - rootView.getHeight();
                    if (difference > 0 && !keyboardState.isLoading()) {
                        keyboardState.setLoading(true);
                    } else if (difference == 0 && keyboardState.isLoading()) {
                        keyboardState.setLoading(false);
                    }
                }
            }
        };
    }

    @Override
    public boolean interceptUrl(String url) {
        // Hands the decision for each URL the web view is about to load to the environment
        // controller.
        return getEnvironmentController().isAllowedUrl(url);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAntiForgeryTokenReceived(AntiForgeryTokenMessage message) {
        // Stores the token, then registers the device token with the environment once; onLoggedOut
        // clears the sent flag so the next login registers again.
        settings.setAntiForgeryToken(message.token);
        if (!settings.isDeviceTokenSent()) {
            getEnvironmentController().registerGcm(settings.getDeviceToken());
            settings.setDeviceTokenSent(true);
        }
    }

    /**
     * POSTING delivers on the thread that posted the event, which need not be the main thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onBackButtonVisibilityChange(BackButtonVisibilityEvent event) {
        backButtonVisible = event.visible;
    }

    @Override
    public void onBackPressed() {
        // With the back button shown, Back is passed to the web navigation instead of leaving the
        // activity.
        if (backButtonVisible) {
            EventBus.getDefault().post(new ExitRequest());
        } else if (!exitPending) {
            Toast.makeText(this, R.string.pressBackToExit, Toast.LENGTH_SHORT).show();

            // Example: a first press shows the toast and opens a four second window; a second
            // press inside it reaches super.onBackPressed and finishes, and a press after it needs
            // two presses again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 4000);

            exitPending = true;
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallJavascriptMethod(JavascriptRequest message) {
        // Runs in whichever tab is currently selected.
        currentFragment().runJavascript(message.script);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        redirecting = false;

        // The flags object is bound as the layout's view model, so setLoading and setVisible calls
        // update the bound views.
        keyboardState = new ObservableFlags();
        binding = DataBindingUtil.setContentView(this, R.layout.activity_dashboard);
        binding.setViewModel(keyboardState);

        setActionBar(binding.toolbar);

        toolbarController = new SearchBarController();

        Bundle bundle = getIntent().getExtras();

        // Only launches carrying a notification_url count as push launches; the URL is loaded in
        // the selected tab once onSectionChanged runs.
        if (bundle != null && bundle.containsKey("notification_url")) {
            notificationUrl = bundle.getString("notification_url");
            notificationType = bundle.getString("notification_type");

            startedFromPush = true;
        }

        if (savedInstanceState != null && savedInstanceState.containsKey("active_section_index")) {
            activeSectionIndex = savedInstanceState.getInt("active_section_index");
        }

        // Must follow reading the notification type and restoring the index, since loadTabBar uses
        // both to choose the starting tab.
        loadTabBar();

        urlResolver = new UrlResolver(settings.getEnvironmentUrl());
        fragmentManager = getFragmentManager();

        keyboardState.setLoading(false);
        rootView = findViewById(R.id.rootView);
        // Only built here; it is added to the view tree in onResume and removed in onPause.
        layoutListener = createLayoutListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        toolbarController.populateMenu(menu);
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadFileRequest(DownloadRequestMessage message) {
        // The finished download is handled by downloadReceiver, but only while the activity is
        // between onResume and onPause.
        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        dm.enqueue(message.request);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnvironmentStateAuthenticated(AuthenticatedEvent event){}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnvironmentStateConnectivityChanged(ConnectivityEvent connectivityEvent) {
        if (connectivityEvent.isReconnecting()) {
            // Forces a reload on the next session timeout check.
            lastBackgroundTime = new Date(0);
        }
        if (connectivityEvent.isConnected()) {
            checkSessionTimeout();
        }
        // The visible flag tracks connectivity and is written only when it differs from the
        // current state.
        if (keyboardState.isVisible() != connectivityEvent.isConnected()) {
            keyboardState.setVisible(connectivityEvent.isConnected());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnvironmentStateReady(ReadyEvent event) {
        // Expects an ItemSection to have been posted sticky already; with none, section is null
        // and reading its item throws. The current item is posted again as a MenuItemSection.
        ItemSection section = EventBus.getDefault().getStickyEvent(ItemSection.class);
        EventBus.getDefault().post(new MenuItemSection(section.item));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnvironmentStateUnauthenticated(UnauthenticatedEvent event) {
        if (!redirecting) {
            redirecting = true;
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExternalUri(ExternalUriMessage message) {
        // Opens the URI in whatever app handles ACTION_VIEW for it; startActivity throws if no app
        // does.
        Intent intent = new Intent(Intent.ACTION_VIEW, message.uri);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadUrl(UrlMessage message) {
        // Builds a resolver from the environment URL read at this moment, not the one made in
        // onCreate, and loads the resulting absolute URL in the current tab.
        UrlResolver urlResolver = new UrlResolver(settings.getEnvironmentUrl());
        currentFragment().loadUrl(urlResolver.toAbsoluteUrl(message.url));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoggedOut(EmptyMessage message) {
        // Cleared so the device token is registered again when the next anti-forgery token
        // arrives.
        settings.setDeviceTokenSent(false);
        ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        if (!redirecting) {
            redirecting = true;
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutRequest(LogoutMessage message) {
        settings.setLogoutUrl(message.logoutUrl);
        // Stores the logout URL, then asks the environment to unregister this device token.
        getEnvironmentController().unregisterGcm(settings.getDeviceToken());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNavigateToUrl(UriRequest message) {
        // Relative URIs are resolved against the environment URL captured in onCreate.
        String url = urlResolver.toAbsoluteUrl(message.uri.toString());
        currentFragment().loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        toolbarController.handleMenuItem(item);
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageLoadFinished(PageLoadFinishedEvent message) {
        // Refresh notifications when a direct message conversation is opened.
        if (message.uri.toString().contains("/Mobile/DirectMessage#/dm/conversation/")) {
            getEnvironmentController().fetchNotificationCount();
        }
    }

    @Override
    protected void onPause() {
        resumed = false;

        super.onPause();
        // Each unregister pairs with a register in onResume; unregistering a receiver that is not
        // registered throws, so the two methods must stay paired.
        unregisterReceiver(downloadReceiver);
        unregisterReceiver(notificationReceiver);

        // Stops the minute poll; the next onResume creates a fresh Timer because a cancelled one
        // cannot be scheduled again.
        refreshTimer.cancel();
        refreshTimer = null;

        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onResume() {
        resumed = true;

        super.onResume();

        // An offline resume skips the timeout check and leaves lastBackgroundTime set, so the next
        // connected ConnectivityEvent performs it.
        boolean isOnline = ConnectivityChecker.getInstance(this).online;
        if (isOnline) {
            checkSessionTimeout();
            getEnvironmentController().fetchNotificationCount();
        }
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Any broadcast with this action makes notificationReceiver fetch the notification count.
        registerReceiver(notificationReceiver, new IntentFilter("com.soldetra.embrace.ACTION_RECEIVE_NOTIFICATION"));

        refreshTimer = new Timer();
        // The task runs on the Timer's own background thread, first after one minute and then
        // every minute, until onPause cancels it.
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                getEnvironmentController().fetchNotificationCount();
            }
        }, 1000 * 60, 1000 * 60);

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Read back in onCreate under the same key, so the same tab is shown after recreation.
        savedInstanceState.putInt("active_section_index", activeSectionIndex);
    }

    /**
     * Sticky, so the latest ItemSection is also delivered as soon as this activity subscribes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onSectionChanged(ItemSection section) {
        String tag = fragmentTags.get(section.item);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Walks every tab tag: the selected tab's fragment is created on first use and shown, and
        // every other existing fragment is hidden, so at most one is visible.
        for (String item : fragmentTags.values()) {
            WebViewFragment fragment = (WebViewFragment) fragmentManager.findFragmentByTag(item);

            if (item.equals(tag)) {
                if (fragment == null) {
                    fragment = WebViewFragment.newInstance(section.item);
                    fragmentTransaction.add(R.id.fragment_container, fragment, item);
                }

                fragment.visible = true;
                fragment.publishState();
                // Example: selecting an item whose index is 2 stores 2, which onSaveInstanceState
                // then saves.
                activeSectionIndex = section.item.index;

                fragmentTransaction.show(fragment);
            } else if (fragment != null) {
                fragment.visible = false;
                fragmentTransaction.hide(fragment);
            }
        }

        fragmentTransaction.commit();
        // Runs the transaction now so currentFragment below can find a newly added fragment by its
        // tag.
        fragmentManager.executePendingTransactions();

        // The notification URL is handed over once and then cleared, so later section changes do
        // not load it again.
        if (notificationUrl != null) {
            currentFragment().setPendingLoadUrl(notificationUrl);
            notificationUrl = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Posted after super.onStart has registered the analytics handler, so it receives it.
        if (startedFromPush) {
            startedFromPush = false;
            EventBus.getDefault().post(new AppStartEvent(true));
        }

        Branding branding = settings.getThemeColors();

        toolbarController.attach(this, branding);

        HslColor hsl = ColorConverter.intToHsl(branding.getPrimaryColor());
        // Darkens the primary color for the status bar by keeping hue and saturation and scaling
        // lightness to 70%, e.g. 0.5 becomes 0.35.
        HslColor darken = new HslColor(hsl.hue, hsl.saturation, hsl.lightness * .7f);
        getWindow().setStatusBarColor(ColorConverter.hslToRgbInt(darken));
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pairs with the attach call in onStart.
        toolbarController.unregister();

        // Marks the start of the background period that checkSessionTimeout measures.
        lastBackgroundTime = new Date();
    }

    /**
     * Binding for the dashboard layout; its fragmentContainer anchors the download snackbar and
     * its toast.
     */
    private com.soldetra.embrace.binding.MainSearchBindingBase binding;

    private View rootView;
    /**
     * Root view height at the first layout seen; 0 means not yet measured.
     */
    private int fullHeight;
    private int maxHeight;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Registered only while the activity is resumed.
     */
    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getEnvironmentController().fetchNotificationCount();
        }
    };

    // Offers to open a completed download through the file provider.
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

            // The finished download's id, or 0 if the extra is absent; the query returns at most
            // that one row.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor c = dm.query(query);

            // An empty cursor, or any status other than success, shows nothing.
            if (c.moveToFirst()) {
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);

                if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                    String title = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));

                    String text = String.format(getResources().getString(R.string.downloadingFile), title);

                    String path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)).substring("file://".length());

                    // The extension is the text after the last dot of the title, e.g. "report.pdf"
                    // gives "pdf"; with no dot the whole title is used.
                    String fileExtension = title.substring(title.lastIndexOf(".") + 1);
                    final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);

                    // The authority must match the app's declared FileProvider, otherwise
                    // getUriForFile throws.
                    final Uri fileUri = FileProvider.getUriForFile(context, "com.soldetra.embrace.fileprovider", new File(path));

                    Snackbar snackbar = Snackbar.make(binding.fragmentContainer, text, Snackbar.LENGTH_LONG);

                    snackbar.setAction(R.string.downloadingFileOpen, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Lets the chosen viewer read the content URI.
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(fileUri, mimeType);

                            PackageManager manager = getPackageManager();

                            // If no installed app handles the type, an error toast is shown
                            // instead.
                            if (intent.resolveActivity(manager) != null) {
                                startActivity(intent);
                            } else {
                                Toast.makeText(binding.fragmentContainer.getContext(), R.string.error_opening_file, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    snackbar.show();
                }
            }
            // Closed on every path once the row has been read.
            c.close();
        }
    };
}
