/*
 * Builds a bottom navigation bar from a menu delivered over EventBus, with one equal-width cell
 * per item showing an icon, a localized label and, for some items, a count badge. Sticky
 * subscriptions fill shared state (menu, selected item, badge counts, localized resources), and
 * each handler that changes what is shown calls renderItems, which rebuilds every cell from
 * scratch. Tapping an unselected cell posts a sticky ItemSection that returns through
 * onSectionChanged to move the selection. Receiving options selects a start item the same way.
 */
package com.soldetra.embrace.navigationbar;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldetra.embrace.R;
import com.soldetra.embrace.branding.Branding;
import com.soldetra.embrace.environment.state.LanguageChangedEvent;
import com.soldetra.embrace.navigationbar.event.ItemSection;
import com.soldetra.embrace.navigationbar.event.MenuItemSection;
import com.soldetra.embrace.navigationbar.event.NavigationOptions;
import com.soldetra.embrace.navigationbar.menu.NavigationItem;
import com.soldetra.embrace.navigationbar.menu.NavigationMenu;
import com.soldetra.embrace.notifications.event.NotificationCountEvent;
import com.soldetra.embrace.preferences.AppPreferences;
import com.soldetra.embrace.util.LocaleHelper;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NavigationBarFragment extends Fragment implements View.OnClickListener {
    /**
     * Matches by prefix, so any url that begins with the notifications path counts, including ones
     * with a query string or subpath.
     */
    private boolean isNotifications(NavigationItem navigationItem){
        String notificationsUrl = "/Mobile/Notifications";
        return navigationItem.url.startsWith(notificationsUrl);
    }
    /**
     * Matches anywhere in the url, unlike isNotifications, so an absolute url that contains the
     * path also counts.
     */
    private boolean isMore(NavigationItem navigationItem){
        String moreUrl = "/Mobile/FooterMenu/More";
        return navigationItem.url.contains(moreUrl);
    }

    /**
     * Builds one cell: it looks up the label and icon by resource name, styles the children as
     * active or normal depending on whether the item is the selected one, and adds a badge when
     * the counts call for it. It reads localizedResources and, for the selected item, branding,
     * which onCreateView sets before its first render.
     */
    private View createItemView(NavigationItem navigationItem){
        Resources res = getActivity().getResources();
        String pkgName = getActivity().getPackageName();
        // The item's text and icon are resource names, not display strings, and getIdentifier
        // returns 0 when no resource of that name exists. The id comes from the default resources
        // but the string from localizedResources; this works because resource ids are the same for
        // every locale.
        int labelId = res.getIdentifier(navigationItem.text, "string", pkgName);
        String label = localizedResources.getString(labelId);
        int iconId = res.getIdentifier(navigationItem.icon, "drawable", pkgName);

        int buttonStyle;
        if(navigationItem == selectedItem)
            buttonStyle = R.style.navigationBarButton_active;
        else
            buttonStyle = R.style.navigationBarButton;
        // Children created from this wrapper take their defaults from the chosen style, so the
        // selected cell looks different from the others.
        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(getActivity(), buttonStyle);



        ConstraintLayout constraintLayout = new ConstraintLayout(getActivity());
        constraintLayout.setId(ConstraintLayout.generateViewId());

        LinearLayout.LayoutParams clParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Zero width with weight 1 makes the cells share the bar's width equally; for example,
        // four items each get a quarter.
        clParams.weight = 1;
        clParams.width = 0;
        constraintLayout.setLayoutParams(clParams);


        ImageView imageView = new ImageView(contextWrapper);
        imageView.setImageResource(iconId);
        imageView.setId(ConstraintLayout.generateViewId());
        imageView.setPadding(20,10,20,0);


        TextView titleView = new TextView(contextWrapper);
        titleView.setText(label);
        titleView.setId(ConstraintLayout.generateViewId());

        // On top of the active style, the selected item's icon and text are tinted with the
        // branding primary color.
        if (navigationItem == selectedItem){
            int primaryColor = branding.getPrimaryColor();
            imageView.setImageTintList(ColorStateList.valueOf(primaryColor));
            titleView.setTextColor(primaryColor);
        }



        constraintLayout.addView(imageView);
        constraintLayout.addView(titleView);

        TextView indicationView = null;
        // The notifications badge shows only on an unselected notifications item with a positive
        // count, but the more item shows the direct message count even when selected. For example,
        // 2 invitations plus 3 unread notifications give a badge of 5.
        if((isNotifications(navigationItem) && notificationBadge > 0 && navigationItem != selectedItem)
                || (isMore(navigationItem) && messageBadge > 0)){
            int badgeValue;
            if(isNotifications(navigationItem)){
                badgeValue = notificationBadge;
            }
            else{
                badgeValue = messageBadge;
            }
            String badge = Integer.toString(badgeValue);
            indicationView = new TextView(contextWrapper);
            indicationView.setText(badge);
            indicationView.setBackgroundResource(R.drawable.badge);
            indicationView.setTextColor(Color.WHITE);
            indicationView.setId(ConstraintLayout.generateViewId());
            constraintLayout.addView(indicationView);
        }

        // Cloning captures the children just added so the connections below apply to them. The
        // title goes below the icon, and the badge is pinned to the icon's top-right corner.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);
        constraintSet.connect(imageView.getId(), ConstraintSet.LEFT, constraintLayout.getId(), ConstraintSet.RIGHT);
        constraintSet.connect(imageView.getId(), ConstraintSet.RIGHT, constraintLayout.getId(), ConstraintSet.LEFT);
        constraintSet.connect(titleView.getId(), ConstraintSet.LEFT, constraintLayout.getId(), ConstraintSet.RIGHT);
        constraintSet.connect(titleView.getId(), ConstraintSet.RIGHT, constraintLayout.getId(), ConstraintSet.LEFT);
        constraintSet.connect(titleView.getId(), ConstraintSet.TOP, imageView.getId(), ConstraintSet.BOTTOM);
        if(indicationView != null){
            constraintSet.connect(indicationView.getId(), ConstraintSet.TOP, imageView.getId(), ConstraintSet.TOP);
            constraintSet.connect(indicationView.getId(), ConstraintSet.RIGHT, imageView.getId(), ConstraintSet.RIGHT);
        }
        constraintSet.applyTo(constraintLayout);

        return constraintLayout;
    }
    /**
     * Null until onCreateView sets it, so renderItems cannot draw before the layout exists.
     */
    private LinearLayout container;
    /**
     * Invitations plus unread notifications, reset to 0 when the notifications section is
     * selected.
     */
    private int notificationBadge;
    /**
     * Direct message count shown on the more item.
     */
    private int messageBadge;
    private NavigationMenu menu;
    private NavigationItem selectedItem;
    /**
     * Rebuilt on every render so onClick can map the tapped cell back to its item.
     */
    private Map<View, NavigationItem> viewItems;
    private Branding branding;
    /**
     * Resources for the chosen language, used only to read labels.
     */
    private Resources localizedResources;

    public NavigationBarFragment() {
    }
    public NavigationItem getSelectedItem() {
        return selectedItem;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registering here delivers sticky events at once, possibly before onCreateView.
        // renderItems then skips drawing because container is still null; onCreateView draws them.
        EventBus.getDefault().register(this);
    }

    /**
     * Tapping the current item posts a plain MenuItemSection. Tapping another item posts a sticky
     * ItemSection, which this fragment receives in onSectionChanged to move the selection and
     * redraw.
     */
    @Override
    public void onClick(View view) {
        NavigationItem item = viewItems.get(view);

        if (item == selectedItem)
            EventBus.getDefault().post(new MenuItemSection(item));
        else
            EventBus.getDefault().postSticky(new ItemSection(item));
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A language chosen before this view existed is read from the sticky event. Without one,
        // labels use the default resources.
        LanguageChangedEvent le = EventBus.getDefault().getStickyEvent(LanguageChangedEvent.class);
        if(le != null) onEnvironmentLanguageChangedMessage(le);
        else localizedResources = this.getResources();

        View view = inflater.inflate(R.layout.fragment_navigation_bar, container, false);

        // Loaded before renderItems because createItemView reads the primary color for the
        // selected item.
        branding = new AppPreferences(getActivity()).getThemeColors();

        this.container = view.findViewById(R.id.navigation_container);
        renderItems();

        return view;
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the register call in onAttach, so no events reach a detached fragment.
        EventBus.getDefault().unregister(this);
    }
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEnvironmentLanguageChangedMessage(LanguageChangedEvent languageEvent) {
        // A null language means the default resources.
        localizedResources = languageEvent.language == null ? getResources() : LocaleHelper.createLocalizedResources(getActivity(), languageEvent.language);
        renderItems();
    }
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onNotificationCountUpdated(NotificationCountEvent notificationCountEvent) {
        int invitationsCount = notificationCountEvent.invitationsCount;
        int unreadNotifications = notificationCountEvent.unreadNotificationsCount;
        notificationBadge = invitationsCount + unreadNotifications;
        messageBadge = notificationCountEvent.directMessagesCount;

        renderItems();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onOptionsChanged(NavigationOptions options) {
        menu = options.options;

        // A startIndex at or past the end falls back to 0; for example, startIndex 5 with 3 items
        // selects the first item.
        int indexDefault = options.startIndex < menu.getItems().length ? options.startIndex : 0;

        // This handler does not redraw itself. The sticky post reaches onSectionChanged, which
        // renders, so an empty menu is never drawn.
        if(menu.getItems().length > 0)
            EventBus.getDefault().postSticky(new ItemSection(menu.getItems()[indexDefault]));
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onSectionChanged(ItemSection event) {
        // Opening notifications clears its badge until the next count event arrives.
        if(isNotifications(event.item))
            notificationBadge = 0;

        // createItemView compares items by reference, so the highlight appears only if event.item
        // is the same object as a menu entry.
        selectedItem = event.item;

        renderItems();
    }

    private void renderItems() {
        // Nothing to draw into until onCreateView has set container, nor to draw before the options.
        if (container == null || menu == null) return;

        // Each render starts from an empty bar, so handlers can call it any number of times.
        container.removeAllViews();
        viewItems = new HashMap<>();

        for (NavigationItem item : menu.getItems()) {
            View view = createItemView(item);
            view.setOnClickListener(this);
            container.addView(view);
            viewItems.put(view, item);
        }
    }
}
