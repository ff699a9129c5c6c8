/*
 * Controls the action bar for a web-page activity: its title, up arrow, a search field and up to
 * two icon buttons. The current page's button configuration arrives through a PageRequest event
 * and is cleared again by each page-load start. Searching and button taps turn into
 * JavascriptRequest, UriRequest or ExitRequest events posted on the EventBus. attach must run
 * before the page events arrive, since those handlers use the activity and action bar; unregister
 * undoes the registration.
 */
package com.soldetra.embrace.actionbar;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldetra.embrace.R;
import com.soldetra.embrace.branding.Branding;
import com.soldetra.embrace.navigation.ExitRequest;
import com.soldetra.embrace.navigation.JavascriptRequest;
import com.soldetra.embrace.navigation.PageRequest;
import com.soldetra.embrace.navigation.UriRequest;
import com.soldetra.embrace.toolbar.ButtonAction;
import com.soldetra.embrace.toolbar.ButtonBar;
import com.soldetra.embrace.toolbar.ButtonCommand;
import com.soldetra.embrace.toolbar.ButtonStyle;
import com.soldetra.embrace.toolbar.ToolbarButton;
import com.soldetra.embrace.navigationbar.event.ItemSection;
import com.soldetra.embrace.util.DrawableTinter;
import com.soldetra.embrace.util.JsStringEscaper;
import com.soldetra.embrace.webview.message.PageLoadFinishedEvent;
import com.soldetra.embrace.webview.message.PageLoadStartEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchBarController
{
	/**
	 * Null and unlisted commands fall back to the error-outline icon.
	 */
	private static int iconFor(ToolbarButton button) {
		if (button.command == null) return R.drawable.baseline_error_outline_24;
		switch (button.command) {
			case Edit: return R.drawable.baseline_edit_24;
			case Info: return R.drawable.icon_information;
			case Options: return R.drawable.icon_dots_vector;
			case Search: return R.drawable.icon_search;
			case Add: return R.drawable.icon_add;
			case Comment: return R.drawable.icon_nocomment;
			case NoComment: return R.drawable.icon_comment_outline;
			default: return R.drawable.baseline_error_outline_24;
		}
	}

	/**
	 * Replaced by each PageRequest and reset to EMPTY at page-load start. Button 0 drives search
	 * queries; menu item ids 0 and 1 index straight into this array.
	 */
	private ButtonBar menuConfig = ButtonBar.EMPTY;
	/**
	 * StaticSearch marks a search page: the field stays open and typing posts no live queries.
	 */
	private ButtonStyle searchMode = ButtonStyle.Default;

	/**
	 * Gates live search from typing; clearText(false) lowers it briefly and the More section turns
	 * it off.
	 */
	private boolean searchAllowed = false;
	private boolean searchActive = false;

	private Activity activity;
	private ActionBar actionBar;
	private InputMethodManager inputMethodManager;
	private EditText searchField;
	private ImageView clearButton;
	private FrameLayout searchContainer;
	private String currentUrl;

	private Drawable homeIcon;

	/**
	 * Every "{0}" in the payload is replaced by the query. For CallMethod the query becomes a
	 * quoted, escaped JavaScript string, so payload find({0}) with a b gives find("a b"). Any
	 * other action URI-encodes it, giving a%20b.
	 */
	private String buildQuery(ToolbarButton button, String query) {
		query = button.action == ButtonAction.CallMethod
			? ("\"" + JsStringEscaper.escape(query) + "\"")
			: Uri.encode(query);

		return button.payload.replace("{0}", query);
	}

	private static void tintMenuIcon(int color, MenuItem menuItem) {
		Drawable icon = menuItem.getIcon();
		if (icon != null) {
			icon = DrawableTinter.tintDrawable(color, icon);
			menuItem.setIcon(icon);
		}
	}

	// Clearing without a refresh suppresses the live search triggered by the text change.
	private void clearText(boolean sendRefresh) {
		if (sendRefresh) {
			if (searchField != null) searchField.setText("");
		} else {
			// setText runs the text watcher, which returns early while the flag is off. The flag
			// is always left true afterwards, whatever it was before.
			searchAllowed = false;
			if (searchField != null) searchField.setText("");
			searchAllowed = true;
		}
	}

	private final TextWatcher textWatcher = new TextWatcher()
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The clear button shows only while the field has text.
			clearButton.setVisibility(s.toString().length() > 0
				? View.VISIBLE
				: View.GONE
			);

			// Live search needs a non-search page, search allowed, at least one button, the field
			// open and a CallMethod first button.
			if (searchMode == ButtonStyle.StaticSearch) return;
			if (!searchAllowed) return;
			if (menuConfig.buttons.length == 0) return;
			ToolbarButton button = menuConfig.buttons[0];
			if (!searchActive) return;
			if (button.action != ButtonAction.CallMethod) return;

			// currentUrl comes from the last PageRequest. On a path ending in /Mobile/Search the
			// page does its own searching, so nothing is posted.
			String path = Uri.parse(currentUrl).getPath();
			boolean isSearchPage = path != null && path.endsWith("/Mobile/Search");
			if (isSearchPage) return;

			String query = buildQuery(button, s.toString());
			EventBus.getDefault().post(new JavascriptRequest(query));
		}
	};

	private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener()
	{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// A page that sets no buttons gets no query posted.
			if (actionId == EditorInfo.IME_ACTION_SEARCH && menuConfig.buttons.length > 0) {
				String query = buildQuery(menuConfig.buttons[0], v.getText().toString());
				EventBus.getDefault().post(new JavascriptRequest(query));
			}
			// Returning false leaves the editor's default handling of the action in place.
			return false;
		}
	};

	private final View.OnClickListener clearClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			clearText(true);
		}
	};

	/**
	 * Focus comes before showSoftInput so the keyboard targets the field. The menu is rebuilt so
	 * populateMenu can drop the buttons while search is active.
	 */
	private void showSearch() {
		searchContainer.setVisibility(View.VISIBLE);
		searchField.requestFocus();
		inputMethodManager.showSoftInput(searchField, 0);
		activity.invalidateOptionsMenu();
		searchActive = true;
		setHomeUpEnabled(true);
	}

	private void setHomeUpEnabled(boolean enabled) {
		if (actionBar == null) return;
		// On Lollipop and earlier the indicator icon is swapped instead of toggling home-as-up.
		if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP) {
			actionBar.setHomeAsUpIndicator(enabled ? homeIcon : null);
		} else {
			actionBar.setDisplayHomeAsUpEnabled(enabled);
		}
	}

	private void hideSearch() {
		// The null checks let this run before attach has set the views.
		if (searchContainer != null) searchContainer.setVisibility(View.GONE);
		if (inputMethodManager != null) inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
		if (activity != null) activity.invalidateOptionsMenu();
		clearText(false);
		searchActive = false;
		// Only Default mode removes the up arrow; a static search page keeps it.
		if (searchMode != ButtonStyle.Default) return;
		setHomeUpEnabled(false);
	}

	public void unregister() {
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Registering first means a sticky ItemSection is delivered inside register on the calling
	 * thread, before any field below is set. That is why hideSearch and clearText tolerate nulls.
	 */
	public void attach(Activity activity, Branding branding) {
		EventBus.getDefault().register(this);
		this.activity = activity;
		actionBar = activity.getActionBar();
		actionBar.setElevation(0);
		homeIcon = DrawableTinter.getTintedDrawableRes(Color.WHITE, R.drawable.icon_arrow_left, activity.getResources());
		actionBar.setBackgroundDrawable(new ColorDrawable(branding.getActionBarColor()));
		actionBar.setHomeAsUpIndicator(homeIcon);

		searchContainer = activity.findViewById(R.id.main_search_container);
		searchField = activity.findViewById(R.id.main_search);
		searchField.addTextChangedListener(textWatcher);
		searchField.setOnEditorActionListener(editorActionListener);
		clearButton = activity.findViewById(R.id.main_search_clear);
		clearButton.setOnClickListener(clearClickListener);

		inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Adds nothing while search is open or the page has no buttons. A button with command None
	 * gets no item, so ids 0 and 1 always match button indices.
	 */
	public void populateMenu(Menu menu) {
		if (searchActive) return;
		if (menuConfig.buttons.length == 0) return;

		if (menuConfig.buttons[0].command != ButtonCommand.None) {
			MenuItem menuItem = menu.add(0, 0, 0, "Primary");
			menuItem.setIcon(iconFor(menuConfig.buttons[0]));
			menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			tintMenuIcon(Color.WHITE, menuItem);
		}

		if (menuConfig.buttons.length > 1 && menuConfig.buttons[1].command != ButtonCommand.None) {
			MenuItem menuItem = menu.add(0, 1, 1, "Secondary");
			menuItem.setIcon(iconFor(menuConfig.buttons[1]));
			menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			tintMenuIcon(Color.WHITE, menuItem);
		}
	}

	/**
	 * The home arrow closes an open search in Default mode and otherwise posts ExitRequest.
	 */
	public void handleMenuItem(MenuItem item) {
		int menuIndex = item.getItemId();
		if(menuIndex == android.R.id.home) {
			if (searchActive && searchMode == ButtonStyle.Default) {
				clearText(true);
				hideSearch();
			} else {
				EventBus.getDefault().post(new ExitRequest());
			}

			return;
		}

		ToolbarButton button = menuConfig.buttons[menuIndex];
		// A Search button with CallMethod toggles the field. The second tap closes it and posts
		// the payload with an empty query, so find({0}) becomes find("").
		if (button.command == ButtonCommand.Search && button.action == ButtonAction.CallMethod) {
			if (!searchActive) {
				showSearch();
				return;
			}

			hideSearch();
			String query = buildQuery(button, "");
			EventBus.getDefault().post(new JavascriptRequest(query));
			return;
		}

		// Other buttons post their payload as script, open it as a URI, or do nothing for None.
		if (button.action == ButtonAction.None) return;
		else if (button.action == ButtonAction.CallMethod) EventBus.getDefault().post(new JavascriptRequest(button.payload));
		else if (button.action == ButtonAction.GotoUrl) EventBus.getDefault().post(new UriRequest(Uri.parse(button.payload)));
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPageLoadFinished(PageLoadFinishedEvent event) {
		// Pages whose URI contains /Mobile/Search reopen the field in static mode with live search
		// off; all others go back to Default with live search on.
		if (event.uri.toString().contains("/Mobile/Search")) {
			showSearch();
			searchMode = ButtonStyle.StaticSearch;
			searchAllowed = false;
		} else {
			searchMode = ButtonStyle.Default;
			searchAllowed = true;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPageLoadStart(PageLoadStartEvent event) {
		// Buttons disappear as a new page starts loading and stay empty until its PageRequest
		// arrives.
		menuConfig = ButtonBar.EMPTY;
		activity.invalidateOptionsMenu();
		hideSearch();
	}

	@Subscribe(threadMode = ThreadMode.POSTING, sticky = true)
	public void onSectionChanged(ItemSection selected) {
		hideSearch();
		searchAllowed = !selected.item.url.equals("/Mobile/FooterMenu/More");
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUpdateActionBar(PageRequest request) {
		currentUrl = request.url;
		menuConfig = request.options;
		actionBar.setTitle(request.title);
		setHomeUpEnabled(request.backButtonVisible);

		String path = Uri.parse(currentUrl).getPath();
		if (path != null && path.contains("/Mobile/Search")) {
			searchMode = ButtonStyle.StaticSearch;
			showSearch();
		} else {
			searchMode = ButtonStyle.Default;
		}

		activity.invalidateOptionsMenu();
	}
}
