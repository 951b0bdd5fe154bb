/*
 * Builds and drives the side navigation menu from the data model's menu tree: Home, catalog
 * categories with expandable subcategories, Favourites, Download and, on phones, Personalize and
 * Settings rows. A Handler created in onCreateView reacts to catalog, profile and logout messages
 * by refreshing the header labels and calling populateMenu, which rebuilds every row and then
 * highlights Home. Selection state lives in the parallel lists selectableViews and
 * selectableViewsOriginalColor, which markSelected walks to repaint each row, while row clicks
 * report the choice to the OnMenuChoiceListener. Expanding a category animates its subitem
 * container and shrinks a bottom spacer by the same height, with a touch-blocking layer shown
 * while animations run. Download-manager callbacks keep a cached download count.
 */
package it.mediaset.premiumplay.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lantanor.downloadmanager.frontend.TVCDownloadManager;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.data.model.ContentData;
import it.mediaset.premiumplay.dialog.CustomAlertDialog;
import it.mediaset.premiumplay.dialog.GenericDialog;
import it.mediaset.premiumplay.dialog.LoginDialog;
import it.mediaset.premiumplay.dialog.LogoutDialog;
import it.mediaset.premiumplay.discretix.controller.DownloadController;
import it.mediaset.premiumplay.interfaces.MarkMenuItem;
import it.mediaset.premiumplay.interfaces.MarkMenuItemInterface;
import it.mediaset.premiumplay.listener.OnMenuChoiceListener;
import it.mediaset.premiumplay.navigation.NavigationTracker;
import it.mediaset.premiumplay.util.StringUtils;
import it.mediaset.premiumplay.utils.ExpandCollapseAnimation;
import it.mediaset.premiumplay.utils.HeightAnimation;
import it.mediaset.premiumplay.utils.NetworkUtil;
import it.mediaset.premiumplay.widget.OpenSansRegularTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Implements MarkMenuItem so the hosting activity, which receives this fragment in onAttach, can
 * ask it through markMenu to highlight the row of a given category.
 */
public class MenuFragment extends BaseFragment implements MarkMenuItem {

    /**
     * Duration handed to every expand, collapse and spacer animation, so a subitem container and
     * the spacer move in step.
     */
    private static final int EXPAND_COLLAPSE_ANIMATION_DURATION = 250;

    private OnMenuChoiceListener listener;
    private View spacer;
    /**
     * Spacer height while a category is open; collapseSpacer and adjustSpacer set it to
     * spacerExpandedHeight minus the height of the open container.
     */
    private int spacerCollapsedHeight;
    /**
     * Spacer height with everything collapsed: the free space under the rows, measured by
     * computeSpacerSize on tablets; it stays 0 on phones, where that method measures nothing.
     */
    private int spacerExpandedHeight;
    /**
     * Overlay shown by enableInteraction(false) while an animation runs, so taps cannot start a
     * second toggle halfway through.
     */
    private View touchConsumeLayer;
    private View layout;

    private LinearLayout categoriesContainer;
    private ScrollView scrollView;

    private View settingsButton;
    private View settingsButtonContainer;
    /**
     * Father row of the three-level menu whose container is open, or null; toggleFather uses it to
     * choose between expand, collapse and swap.
     */
    private View lastExpandedCategoryFather;
    /**
     * Category row whose subitem container is open in the two-level menu, or null; read by toggle
     * and by the Home handlers to collapse it.
     */
    private View lastExpandedCategory;
    private View homeTextView;
    /**
     * Maps each category label to its expand/collapse arrow; its keys, tagged with their
     * ContentData, are what markMenu searches by category id.
     */
    private HashMap<View, ImageView> mArrayView;
    /**
     * Maps each subcategory view made by addLeaf to its parent category row; being a key here is
     * what makes markSelected paint that view with the peach background instead of orange.
     */
    private HashMap<View, View> mSubCategoryView;
    /**
     * Three-level menu only: maps each category and subcategory view to its father row so the
     * father's left strip can be repainted. It stays null until populateMenuThreeLevels runs, and
     * while null removeSelectedFatherForThreeLeves does nothing.
     */
    private HashMap<View, View> mThreeLevelsFatherView;
    private LinearLayout userContainer;

    /**
     * Every row label that can be highlighted, in build order; markSelected casts each entry to
     * TextView, so only TextViews belong here.
     */
    private ArrayList<View> selectableViews;
    /**
     * Text colour to restore for the entry at the same index of selectableViews; markSelected
     * reads both lists with one index, so each add to one list is paired with an add to the other.
     */
    private ArrayList<Integer> selectableViewsOriginalColor;
    View downloadView;
    View settingView;
    /**
     * Label of the row last chosen; toggle and toggleFather compare their row's label against it
     * when picking the arrow image.
     */
    private TextView mCurrentSelectedTextView;
    private View mLastSelectedCategory = null;
    /**
     * Download count last reported by the download callbacks; updateNumberOfDownloadView reads it
     * to show or hide the badge.
     */
    private int mNumberOfDownload = 0;

    /**
     * Creates the message handler, inflates the layout, wires spacer measurement, the user header
     * and on tablets the fixed settings button, and returns the root view with interaction
     * enabled. No menu rows are built here; they appear once the handler receives a catalog,
     * profile or logout message.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Created on the UI thread during onCreateView, so handleMessage runs on that thread and
        // may touch views directly.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Read on each message; it selects the dialog style and whether the phone header
                // labels are updated.
                boolean isTablet = getResources().getBoolean(R.bool.isTablet);
                switch (msg.what) {
                    case Constants.Message.GET_LOGIN_FAILED:
                        // A failed login passes the message code and the text in msg.obj to
                        // getErrorMessage, so obj must be a String for this message.
                        getErrorMessage(msg.what, (String) msg.obj);
                        break;
                    case Constants.Message.GET_CATALOG_TREE_LOADED:
                    case Constants.Message.GET_PROFILE_LOADED:
                        // The registration prompt is shown only when the data model's IsLoginFB
                        // flag is set and the first entry of the user's cluster list is named
                        // REGISTERED, ignoring case; that list is expected to hold at least one
                        // entry.
                        if (getDataModel().getUser() != null && getDataModel().getIsLoginFB() &&
                                getDataModel().getUser() != null &&
                                getDataModel().getUser().getClusterList().get(0).getClusterName().
                                        equalsIgnoreCase("REGISTERED")) {

                            String text_message = "Per Poter usufruire dei contenuti occorre completare la registrazione sul sito web Infinity. Procedere ora?";

                            // Tablets show the prompt as a GenericDialog; phones use a
                            // CustomAlertDialog whose positive button opens a web page in an
                            // external browser through ACTION_VIEW and whose negative button just
                            // closes it.
                            if (isTablet) {
                                GenericDialog dialog = new GenericDialog(true, true, true, false, "isForRegistered");
                                dialog.setMessage(text_message);
                                dialog.show(getFragmentManager(), "CONNECTION_DIALOG");
                            } else {
                                CustomAlertDialog.CustomAlertDialogListener listener = new CustomAlertDialog.CustomAlertDialogListener() {

                                    @Override
                                    public void onPositiveButtonPressed() {
                                        String linkUrl = "http://www.tv-service.example";
                                        startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(linkUrl)));
                                    }

                                    @Override
                                    public void onNegativeButtonPressed() {

                                    }
                                };

                                CustomAlertDialog.makeDialog(getActivity(), null, text_message, false, true, true, "Ok", "Annulla", 16, false, false, listener).show();
                            }
                            // Clearing the flag makes the prompt a one-off: the next catalog or
                            // profile message skips this block.
                            getDataModel().setIsLoginFB(false);

                        }
                        // falls through to refresh the user info and the menu
                    case Constants.Message.LOGOUT_LOADED:
                        // Reached by logout and, falling through, by catalog and profile loads. On
                        // phones the header shows the login prompt with the name hidden when no
                        // user is stored, otherwise the greeting plus the user's first name.
                        if (!isTablet) {
                            if (getDataModel().getUser() == null) {
                                ((OpenSansRegularTextView) layout.findViewById(R.id.menu_user_info)).setText(getActivity().getString(R.string.login_login_menu));
                                layout.findViewById(R.id.menu_user_name).setVisibility(View.INVISIBLE);

                            } else {
                                ((OpenSansRegularTextView) layout.findViewById(R.id.menu_user_info)).setText(getActivity().getString(R.string.hello_login_menu));
                                String name = getDataModel().getUser().getProfileData().getFirstName();
                                ((OpenSansRegularTextView) layout.findViewById(R.id.menu_user_name)).setText(name);
                                layout.findViewById(R.id.menu_user_name).setVisibility(View.VISIBLE);
                            }
                        }
                        // Rebuilds every row for the current login state, which leaves Home
                        // highlighted; checkIfDownloadFragmentVisible then moves the highlight to
                        // Download when the download screen is on display.
                        populateMenu(getDataModel().getUser() != null);
                        checkIfDownloadFragmentVisible();
                        break;
                    default:
                        break;
                }
            }
        };

        // Inflated without attaching to container because the fragment manager attaches the view
        // that onCreateView returns.
        layout = inflater.inflate(R.layout.menu_fragment, container, false);
        scrollView = (ScrollView) layout.findViewById(R.id.menu_fragment_scrollview);
        userContainer = (LinearLayout) layout.findViewById(R.id.menu_user_container);
        categoriesContainer = (LinearLayout) layout.findViewById(R.id.menu_fragment_container);
        spacer = layout.findViewById(R.id.menu_fragment_spacer);
        touchConsumeLayer = layout.findViewById(R.id.menu_fragment_touch_consume);

        // Global layout fires after every layout pass; the height check limits the measurement to
        // passes where the spacer is at 0, which is how populateMenu leaves it after a rebuild. On
        // phones computeSpacerSize changes nothing, so the spacer stays at 0 and the check passes
        // on each layout.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (spacer.getLayoutParams().height == 0)
                    computeSpacerSize();
            }
        });

        // Header tap: without a user it opens the login dialog; with a user it opens the logout
        // dialog on phones only, so on tablets a tap while logged in does nothing.
        if (null != userContainer) {
            userContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getDataModel().getUser() == null) {
                        LoginDialog loginDialog = new LoginDialog();
                        loginDialog.showOnlyOnce(getFragmentManager(), "LoginDialog");
                    } else if (!isTablet) {
                        LogoutDialog logoutDialog = new LogoutDialog();
                        logoutDialog.showOnlyOnce(getFragmentManager(), "LogoutDialog");
                    }
                }
            });
        }

        // On tablets the settings button sits outside the scrolling list; its container is needed
        // by computeSpacerSize and its label is added to selectableViews by the menu builders.
        if (isTablet) {
            settingsButton = layout.findViewById(R.id.menu_fragment_settings_button);
            settingsButtonContainer = layout.findViewById(R.id.menu_fragment_settings_container);
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fixed settings label becomes the current selection and is highlighted
                    // like a list row before onSettingsSelected is called.
                    if (listener != null) {
                        mCurrentSelectedTextView = (TextView) v.findViewById(R.id.menu_fragment_settings_label);
                        removeSelectedFatherForThreeLeves();
                        markSelected(mCurrentSelectedTextView);
                        listener.onSettingsSelected();
                    }
                }
            });

        }
        // Giving the overlay a click listener, even a null one, makes it clickable, so while
        // visible it consumes touches instead of passing them to the rows beneath.
        touchConsumeLayer.setOnClickListener(null);
        // Starts with the overlay hidden so the menu accepts taps.
        enableInteraction(true);
        return layout;
    }

    /**
     * Tablet only: sizes the spacer to fill the scroll view below the rows and the settings
     * container. For example, a 1000 px scroll view holding 700 px of rows and a 100 px settings
     * container gives a 200 px spacer, stored as spacerExpandedHeight. A negative difference, as
     * when the rows are taller than the screen, or rows not yet measured at height 0 leave the
     * spacer untouched.
     */
    protected void computeSpacerSize() {

        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {

            int delta = scrollView.getHeight() - (categoriesContainer.getHeight() + settingsButtonContainer.getHeight());
            if (delta >= 0) {

                if (categoriesContainer.getHeight() > 0) {
                    spacerExpandedHeight = delta;
                    // Width 0 is passed because the spacer only contributes vertical space.
                    spacer.setLayoutParams(new LinearLayout.LayoutParams(0, delta));
                }
            }
        }
    }

    /**
     * Each click handler checks this listener for null and does nothing when none is set.
     */
    public void setOnMenuChoiceListener(OnMenuChoiceListener listener) {
        this.listener = listener;
    }


    /**
     * Registers with the activity so it can later call markMenu; an activity that does not
     * implement MarkMenuItemInterface is ignored by catching the failed cast.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            ((MarkMenuItemInterface) activity).registerHandler(this);
        } catch (ClassCastException e) {

        }
    }

    /**
     * Highlights the first row whose tagged ContentData has the same category id as category. With
     * null it highlights the first menu_category_textview in the container, which is Home because
     * the builders add it first. When no row matches, the father strips are still reset but the
     * previous highlight stays. Exceptions are caught and dropped.
     */
    @Override
    public void markMenu(ContentData category) {
        try {
            removeSelectedFatherForThreeLeves();
            if (category != null) {
                final Set<View> views = mArrayView.keySet();
                for (final View view : views) {
                    if (view.getTag() != null && view.getTag() instanceof ContentData) {
                        if (((ContentData) view.getTag()).getCategoryId() == category.getCategoryId()) {
                            markSelected(view);
                            return;
                        }
                    }
                }
            } else {
                markSelected(categoriesContainer.findViewById(R.id.menu_category_textview));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds with the two-level layout, then highlights Home because a fresh build has no other
     * selection.
     */
    private void populateMenu(boolean loggedIn) {
        populateMenuTwoLevels(loggedIn);
        markSelected(homeTextView);
    }

    /**
     * Rebuilds the list from the first menu item's child categories in a fixed order: Home, each
     * category, Favourites when logged in, Download, then on phones Personalize when logged in and
     * Settings, each followed by a divider. The selection lists and view maps are recreated from
     * scratch, dropping every reference to the old views. Nothing happens when the data model has
     * no menu items.
     */
    protected void populateMenuTwoLevels(final boolean loggedIn) {
        if (getDataModel().getMenuItems() != null) {

            InfinityApplication.log.d("**********populateMenu");

            // Removing all views discards the old rows, so lastExpandedCategory is cleared to keep
            // toggle from acting on a detached view.
            categoriesContainer.removeAllViews();
            lastExpandedCategory = null;
            // Only the first top-level menu item is used; its child categories become the rows.
            final ArrayList<ContentData> categories = ((ContentData) getDataModel().getMenuItems().get(0)).getCategoryChilds();
            selectableViews = new ArrayList<View>();
            selectableViewsOriginalColor = new ArrayList<Integer>();

            // Default leaf page name until the user picks something.
            getDataModel().setNameLeafPage("HOME");

            // Adding HOME Category
            final View homeView = ((LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_home_category_item, categoriesContainer, false);
            // Home click resets the caller page to id 0 and name HOMEPAGE, resets navigation and
            // collapses any open category (toggle on the row that is already open collapses it),
            // and only then notifies the listener.
            homeView.findViewById(R.id.menu_category_textview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        mCurrentSelectedTextView = (TextView) v;
                        removeSelectedFatherForThreeLeves();
                        markSelected(v);
                        getDataModel().setCallerPageId(0);
                        getDataModel().setCallerPageName("HOMEPAGE");
                        getDataModel().setNameLeafPage("HOME");
                        NavigationTracker.resetNavigation();
                        if (lastExpandedCategory != null) {
                            toggle(lastExpandedCategory);
                        }
                        listener.onHomeSelected();
                    }
                }
            });
            categoriesContainer.addView(homeView);

            View divider_home = LayoutInflater.from(getActivity()).inflate(R.layout.menu_top_divider, categoriesContainer, false);
            categoriesContainer.addView(divider_home);

            homeTextView = homeView.findViewById(R.id.menu_category_textview);
            // Home is index 0 of both selection lists.
            selectableViews.add(homeTextView);
            selectableViewsOriginalColor.add(getResources().getColor(R.color.white));

            // Adding REST of Categories
            mArrayView = new HashMap<View, ImageView>();
            mSubCategoryView = new HashMap<View, View>();

            // Each label is the category's content title, or its category name when the title is
            // null or empty, upper-cased in the default locale; the ContentData is stored as the
            // label's tag for markMenu.
            for (final ContentData category : categories) {
                final View categoryView = ((LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_category_item, categoriesContainer, false);

                String contentTitle;
                if (category.getContentTitle() != null && !category.getContentTitle().equalsIgnoreCase("")) {
                    contentTitle = category.getContentTitle();
                } else {
                    contentTitle = category.getCategoryName();
                }
                ((TextView) categoryView.findViewById(R.id.menu_category_textview)).setText(contentTitle.toUpperCase(Locale.getDefault()));
                categoryView.findViewById(R.id.menu_category_textview).setTag(category);

                final ImageView expandCollapseButton = (ImageView) categoryView.findViewById(R.id.menu_category_expandcollapse_button);

                final ArrayList<ContentData> leaves = category.getCategoryChilds();
                final String s = contentTitle;
                // By default a label tap selects the category: it stores its id, name and
                // displayed title as caller page data and calls onCategorySelected.
                categoryView.findViewById(R.id.menu_category_textview).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            mCurrentSelectedTextView = (TextView) v;
                            removeSelectedFatherForThreeLeves();
                            markSelected(v);
                            getDataModel().setCallerPageId(category.getCategoryId());
                            getDataModel().setCallerPageName(category.getCategoryName());
                            getDataModel().setNameLeafPage(s);
                            NavigationTracker.resetNavigation();
                            listener.onCategorySelected(category);
                        }
                    }
                });

                // Categories with children get an expandable container. If the category is not
                // itself a category page, the tap handler set above is replaced, so tapping the
                // label toggles the container instead of selecting.
                if (leaves != null && !leaves.isEmpty()) {

                    final View.OnClickListener expandSonClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggle(categoryView);
                        }
                    };

                    if (!category.getIsCategoryPage()) {
                        categoryView.findViewById(R.id.menu_category_textview).setOnClickListener(expandSonClickListener);

                    }

                    ViewGroup subitemsContainer = (ViewGroup) categoryView.findViewById(R.id.menu_category_subitems_container);
                    subitemsContainer.removeAllViews();
                    // Categories named cinema or fiction, or whose name contains cartoni, ignoring
                    // case, get an extra first entry labelled Tutto il meglio that points at the
                    // category itself.
                    if (category.getCategoryName().equalsIgnoreCase("cinema") ||
                            category.getCategoryName().equalsIgnoreCase("fiction") ||
                            category.getCategoryName().toLowerCase().contains("cartoni")) {

                        addLeaf(category, categoryView, contentTitle, subitemsContainer, category, true, (leaves != null && leaves.size() > 0 ? true : false));
                    }

                    // counter equals leaves.size() only on the last leaf, so three leaves receive
                    // the addDivider flags true, true, false.
                    int counter = 1;
                    for (ContentData leaf : leaves) {
                        addLeaf(category, categoryView, contentTitle, subitemsContainer, leaf, false, counter != leaves.size());
                        counter++;
                    }

                    expandCollapseButton.setOnClickListener(expandSonClickListener);

                } else {
                    // Childless categories hide the arrow with GONE, so it takes no space.
                    expandCollapseButton.setVisibility(View.GONE);
                }

                categoriesContainer.addView(categoryView);

                View divider = LayoutInflater.from(getActivity()).inflate(R.layout.menu_top_divider, categoriesContainer, false);
                categoriesContainer.addView(divider);

                // A freshly inflated label cannot already be in the new list, so this check always
                // appends.
                if (!selectableViews.contains(categoryView.findViewById(R.id.menu_category_textview))) {
                    selectableViews.add(categoryView.findViewById(R.id.menu_category_textview));
                }
                mArrayView.put(categoryView.findViewById(R.id.menu_category_textview), expandCollapseButton);
                selectableViewsOriginalColor.add(getResources().getColor(R.color.white));

            }

            // Favourites is inserted right after the categories when a user is logged in;
            // showFavouritesView skips it otherwise.
            showFavouritesView();

            // Adding DOWNLOAD Category
            downloadView = ((LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_download_category_item, categoriesContainer, false);
            // Unlike the other rows, the Download click does not update mCurrentSelectedTextView.
            downloadView.findViewById(R.id.menu_category_textview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        removeSelectedFatherForThreeLeves();
                        markSelected(v);
                        listener.onDownloadSelected();
                    }
                }
            });
            if (InfinityApplication.getInstance().areEnhancementsEnabled()) {
            }
            categoriesContainer.addView(downloadView);

            View divider_download = LayoutInflater.from(getActivity()).inflate(R.layout.menu_top_divider, categoriesContainer, false);
            categoriesContainer.addView(divider_download);

            selectableViews.add(downloadView.findViewById(R.id.menu_category_textview));
            selectableViewsOriginalColor.add(getResources().getColor(R.color.white));

            // On tablets the settings label joins the selectable list together with its colour.
            if (isTablet) {
                // Tablets add the fixed settings label so that markSelected repaints it together
                // with the list rows.
                selectableViews.add(settingsButton.findViewById(R.id.menu_fragment_settings_label));
                selectableViewsOriginalColor.add(getResources().getColor(R.color.white));
            }

            // Phones keep Personalize and Settings inside the list; tablets use the separate
            // settings button instead.
            if (!isTablet) {
                // Adding PERSONALIZE INFINITY Category
                if (getDataModel().getUser() != null) {
                    // Personalize is offered only to a logged-in user.
                    View personalizeInfinity = ((LayoutInflater) getActivity().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_personalize_infinity_category_item, categoriesContainer, false);
                    personalizeInfinity.findViewById(R.id.menu_category_textview).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                mCurrentSelectedTextView = (TextView) v;
                                removeSelectedFatherForThreeLeves();
                                markSelected(v);
                                listener.onPersonalizeInfinitySelected();
                            }
                        }
                    });
                    categoriesContainer.addView(personalizeInfinity);

                    View divider_personalize = LayoutInflater.from(getActivity()).inflate(R.layout.menu_top_divider, categoriesContainer, false);
                    categoriesContainer.addView(divider_personalize);

                    if (!selectableViews.contains(personalizeInfinity)) {
                        selectableViews.add(personalizeInfinity.findViewById(R.id.menu_category_textview));
                    }
                    selectableViewsOriginalColor.add(getResources().getColor(R.color.white));
                }


                // Adding SETTINGS Category
                settingView = ((LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_setting_category_item, categoriesContainer, false);
                // The Settings row highlights itself and calls onSettingsSelected, the same
                // callback as the tablet button.
                settingView.findViewById(R.id.menu_category_textview).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            mCurrentSelectedTextView = (TextView) v;
                            removeSelectedFatherForThreeLeves();
                            markSelected(v);
                            listener.onSettingsSelected();
                        }
                    }
                });
                categoriesContainer.addView(settingView);

                View divider_settings = LayoutInflater.from(getActivity()).inflate(R.layout.menu_top_divider, categoriesContainer, false);
                categoriesContainer.addView(divider_settings);

                if (!selectableViews.contains(settingView)) {
                    selectableViews.add(settingView.findViewById(R.id.menu_category_textview));
                }
                selectableViewsOriginalColor.add(getResources().getColor(R.color.white));
            }


            // Height 0 makes the global layout listener measure the spacer again on the next
            // layout pass, once the new rows have their sizes.
            spacer.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        }
    }

    // three levels menu
    protected void populateMenuThreeLevels(final boolean loggedIn) {
        // Three-level variant: each top-level entry becomes a father row whose container holds
        // category rows, each of which may hold its own subcategory container. Home, Favourites,
        // Download, Personalize and Settings follow the two-level pattern, but no dividers
        // separate the fathers and the Download divider is added on tablets only.
        if (getDataModel().getMenuItems() != null) {

            categoriesContainer.removeAllViews();

            selectableViews = new ArrayList<View>();
            selectableViewsOriginalColor = new ArrayList<Integer>();

            getDataModel().setNameLeafPage("HOME");
            // Adding HOME Category
            final View homeView = ((LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_home_category_item, categoriesContainer, false);
            homeView.findViewById(R.id.menu_category_textview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        mCurrentSelectedTextView = (TextView) v;
                        removeSelectedFatherForThreeLeves();
                        markSelected(v);
                        getDataModel().setCallerPageId(0);
                        getDataModel().setCallerPageName("HOMEPAGE");
                        getDataModel().setNameLeafPage("HOME");
                        NavigationTracker.resetNavigation();
                        if (lastExpandedCategory != null) {
                            toggle(lastExpandedCategory);
                        }
                        listener.onHomeSelected();
                    }
                }
            });

            categoriesContainer.addView(homeView);
            homeTextView = homeView.findViewById(R.id.menu_category_textview);
            // Home starts in the unselected style that markSelected uses: white text, with the
            // orange background on phones.
            if (isTablet) {
                ((TextView) homeTextView).setTextColor(getResources().getColor(R.color.white));
            } else {
                ((TextView) homeTextView).setBackgroundColor(getResources().getColor(R.color.orange));
                ((TextView) homeTextView).setTextColor(getResources().getColor(R.color.white));
            }
            selectableViews.add(homeTextView);
            selectableViewsOriginalColor.add(getResources().getColor(R.color.white));

            // Adding REST of Categories
            // add father
            mArrayView = new HashMap<View, ImageView>();
            mSubCategoryView = new HashMap<View, View>();
            // Created only by this builder, which is what turns on the father-strip handling
            // elsewhere.
            mThreeLevelsFatherView = new HashMap<View, View>();
            ArrayList<ContentData> listFather = ((ContentData) getDataModel().getMenuItems().get(0)).getCategoryChilds();
            // Fathers come from the first menu item's children; their labels follow the same
            // title-or-name rule, upper-cased.
            for (final ContentData father : listFather) {
                final View fatherView = ((LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_category_item_father, categoriesContainer, false);
                String contentTitle;
                if (father.getContentTitle() != null && !father.getContentTitle().equalsIgnoreCase("")) {
                    contentTitle = father.getContentTitle();
                } else {
                    contentTitle = father.getCategoryName();
                }
                ((TextView) fatherView.findViewById(R.id.menu_category_textview_father)).setText(contentTitle.toUpperCase(Locale.getDefault()));
                fatherView.findViewById(R.id.menu_category_textview_father).setTag(father);
                // A father label tap never selects a page; after resetting the father strips it
                // only toggles that father's container.
                fatherView.findViewById(R.id.menu_category_textview_father).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            mCurrentSelectedTextView = (TextView) v;
                            removeSelectedFatherForThreeLeves();
                            toggleFather(fatherView);
                        }
                    }

                });

                final ImageView expandCollapseButton = (ImageView) fatherView.findViewById(R.id.menu_category_expandcollapse_button_father);
                final ArrayList<ContentData> categories = father.getCategoryChilds();
                // The child list is read without a null check, so fathers are expected to carry a
                // list, possibly empty; an empty one hides the arrow with INVISIBLE, which keeps
                // its space.
                if (categories.size() > 0) {
                    expandCollapseButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleFather(fatherView);
                        }
                    });
                    ViewGroup subitemsFatherContainer = (ViewGroup) fatherView.findViewById(R.id.menu_category_subitems_container_father);
                    subitemsFatherContainer.removeAllViews();

                    setChildsItemsMenu(categories, subitemsFatherContainer, fatherView);
                } else {
                    expandCollapseButton.setVisibility(View.INVISIBLE);
                }

                categoriesContainer.addView(fatherView);
            }
            // Favourites follows the fathers when a user is logged in.
            showFavouritesView();
            downloadView = ((LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_download_category_item, categoriesContainer, false);
            downloadView.findViewById(R.id.menu_category_textview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        removeSelectedFatherForThreeLeves();
                        markSelected(v);
                        listener.onDownloadSelected();
                    }
                }
            });
            if (InfinityApplication.getInstance().areEnhancementsEnabled()) {
            }
            categoriesContainer.addView(downloadView);

            if (isTablet) {
                View divider_download = LayoutInflater.from(getActivity()).inflate(R.layout.menu_top_divider, categoriesContainer, false);
                categoriesContainer.addView(divider_download);
            }

            // Download and, on tablets, the settings label are registered for highlighting as in
            // the two-level build.
            selectableViews.add(downloadView.findViewById(R.id.menu_category_textview));
            selectableViewsOriginalColor.add(getResources().getColor(R.color.white));

            if (isTablet) {
                selectableViews.add(settingsButton.findViewById(R.id.menu_fragment_settings_label));
                selectableViewsOriginalColor.add(getResources().getColor(R.color.white));
            }

            if (!isTablet) {
                // Adding PERSONALIZE INFINITY Category
                if (getDataModel().getUser() != null) {
                    View personalizeInfinity = ((LayoutInflater) getActivity().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_personalize_infinity_category_item, categoriesContainer, false);
                    personalizeInfinity.findViewById(R.id.menu_category_textview).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                mCurrentSelectedTextView = (TextView) v;
                                removeSelectedFatherForThreeLeves();
                                markSelected(v);
                                listener.onPersonalizeInfinitySelected();
                            }
                        }
                    });
                    categoriesContainer.addView(personalizeInfinity);
                    if (!selectableViews.contains(personalizeInfinity)) {
                        selectableViews.add(personalizeInfinity.findViewById(R.id.menu_category_textview));
                    }
                    selectableViewsOriginalColor.add(getResources().getColor(R.color.white));
                }

                // Adding SETTINGS Category
                settingView = ((LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_setting_category_item, categoriesContainer, false);
                settingView.findViewById(R.id.menu_category_textview).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            mCurrentSelectedTextView = (TextView) v;
                            removeSelectedFatherForThreeLeves();
                            markSelected(v);
                            listener.onSettingsSelected();
                        }
                    }
                });
                categoriesContainer.addView(settingView);
                if (!selectableViews.contains(settingView)) {
                    selectableViews.add(settingView.findViewById(R.id.menu_category_textview));
                }
                selectableViewsOriginalColor.add(getResources().getColor(R.color.white));
            }
            spacer.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        }

    }

    /**
     * Builds one category row per entry inside a father's container, plus its subcategory rows,
     * and maps each of them to fatherView in mThreeLevelsFatherView. Labels keep their own case,
     * unlike fathers and two-level categories. Each label also joins selectableViews and
     * mArrayView, so markSelected and markMenu reach it.
     */
    private void setChildsItemsMenu(ArrayList<ContentData> categories, ViewGroup subitemsFatherContainer,
                                    final View fatherView) {
        for (final ContentData category : categories) {
            final View categoryView = ((LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_category_item, subitemsFatherContainer, false);
            String contentTitle;
            if (category.getContentTitle() != null && !category.getContentTitle().equalsIgnoreCase("")) {
                contentTitle = category.getContentTitle();
            } else {
                contentTitle = category.getCategoryName();
            }
            ((TextView) categoryView.findViewById(R.id.menu_category_textview)).setText(contentTitle);

            categoryView.findViewById(R.id.menu_category_textview).setTag(category);
            final String s = contentTitle;
            categoryView.findViewById(R.id.menu_category_textview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        mCurrentSelectedTextView = (TextView) v;
                        removeSelectedFatherForThreeLeves();

                        // On phones the owning father, looked up through the view map, has its
                        // left strip painted white before the label is highlighted.
                        if (mThreeLevelsFatherView != null && !isTablet) {
                            View selected = mThreeLevelsFatherView.get(categoryView);
                            if (selected != null) {
                                selected.findViewById(R.id.manu_space_left_view_father).setBackgroundColor(getResources().getColor(R.color.white));
                            }
                        }
                        markSelected(v);
                        getDataModel().setCallerPageId(category.getCategoryId());
                        getDataModel().setCallerPageName(category.getCategoryName());
                        getDataModel().setNameLeafPage(s);
                        NavigationTracker.resetNavigation();
                        listener.onCategorySelected(category);

                    }
                }
            });

            final ImageView expandCollapseButton = (ImageView) categoryView.findViewById(R.id.menu_category_expandcollapse_button);

            final ArrayList<ContentData> leaves = category.getCategoryChilds();

            if (leaves != null && !leaves.isEmpty()) {

                ViewGroup subitemsContainer = (ViewGroup) categoryView.findViewById(R.id.menu_category_subitems_container);
                subitemsContainer.removeAllViews();

                // Same Tutto il meglio rule as the two-level build; each subcategory view is
                // mapped to the father so that father strip repaints cover it.
                if (category.getCategoryName().equalsIgnoreCase("cinema") ||
                        category.getCategoryName().equalsIgnoreCase("fiction") ||
                        category.getCategoryName().toLowerCase().contains("cartoni")) {

                    View subCategory = addLeaf(category, categoryView, contentTitle, subitemsContainer, category, true, (leaves != null && leaves.size() > 0 ? true : false));
                    mThreeLevelsFatherView.put(subCategory, fatherView);
                }

                int counter = 1;
                for (ContentData leaf : leaves) {
                    View subCategory = addLeaf(category, categoryView, contentTitle, subitemsContainer, leaf, false, counter != leaves.size());
                    mThreeLevelsFatherView.put(subCategory, fatherView);
                    counter++;
                }
                expandCollapseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggle(categoryView);
                    }
                });
            } else {
                expandCollapseButton.setVisibility(View.GONE);
            }
            // The category row itself is mapped to its father as well; the label click above looks
            // it up by this key.
            mThreeLevelsFatherView.put(categoryView, fatherView);
            addItemsChilds(subitemsFatherContainer, categoryView, fatherView, (categories.size() > 0) ? true : false);
            if (!selectableViews.contains(categoryView.findViewById(R.id.menu_category_textview))) {
                selectableViews.add(categoryView.findViewById(R.id.menu_category_textview));
            }
            mArrayView.put(categoryView.findViewById(R.id.menu_category_textview), expandCollapseButton);
            selectableViewsOriginalColor.add(getResources().getColor(R.color.white));
        }
    }

    /**
     * Appends the category row to the end of the father's subitem container, so rows appear in
     * list order.
     */
    private void addItemsChilds(ViewGroup subitemsFatherContainer, View categoryView, View fatherView,
                                boolean addDivider) {
        subitemsFatherContainer.addView(categoryView);
    }

    /**
     * Inflates one subcategory row, whose layout root is a TextView, into subitemsContainer
     * followed by a divider, registers it for highlighting and returns it so the three-level
     * builder can map it to its father. With isTuttoIlMeglio the label is the fixed Tutto il
     * meglio text and leaf is the parent category itself; otherwise it is the leaf's title in
     * title case.
     */
    private View addLeaf(final ContentData category, final View categoryView,
                         final String contentTitle, ViewGroup subitemsContainer,
                         final ContentData leaf, boolean isTuttoIlMeglio, boolean addDivider) {
        View subCategoryView = ((LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_subcategory_item, subitemsContainer, false);
        if (isTuttoIlMeglio) {
            ((TextView) subCategoryView).setText(
                    "Tutto il meglio");
        } else {
            ((TextView) subCategoryView).setText(StringUtils.toTitleCase(leaf.getContentTitle()));
        }

        // Changes shared data: a leaf flagged as a category page has its content type overwritten
        // with CATEGORY_NODE, and that is the object the listener later receives.
        if (leaf.getIsCategoryPage()) {
            leaf.setContentType("CATEGORY_NODE");
        }

        // This registration is what gives the row the peach background in markSelected.
        mSubCategoryView.put(subCategoryView, categoryView);
        // A subcategory tap stores the parent category's id, name and displayed title as caller
        // data but passes the leaf to onCategorySelected; unlike category taps it does not reset
        // NavigationTracker.
        subCategoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    mCurrentSelectedTextView = (TextView) v;
                    removeSelectedFatherForThreeLeves();
                    markSelected(v);
                    getDataModel().setCallerPageId(category.getCategoryId());
                    getDataModel().setCallerPageName(category.getCategoryName());
                    getDataModel().setNameLeafPage(contentTitle);
                    listener.onCategorySelected(leaf);
                }
            }
        });
        subitemsContainer.addView(subCategoryView);

        View divider = LayoutInflater.from(getActivity()).inflate(R.layout.menu_top_divider, subitemsContainer, false);
        subitemsContainer.addView(divider);

        if (!selectableViews.contains(subCategoryView)) {
            selectableViews.add(subCategoryView);
        }
        // Both device classes restore white text.
        if (isTablet) {
            selectableViewsOriginalColor.add(getResources().getColor(R.color.white));
        } else {
            selectableViewsOriginalColor.add(getResources().getColor(R.color.white));
        }

        return subCategoryView;
    }

    /**
     * Repaints every selectable row: the one identical to selectedView gets orange text on white,
     * and the others get their original text colour on orange, or on peach for subcategories. A
     * view that is not in the list, or null, leaves every row unselected. Does nothing before the
     * first build, while selectableViews is still null.
     */
    public void markSelected(View selectedView) {
        if (selectableViews != null) {
            for (int i = 0; i < selectableViews.size(); i++) {
                TextView textView = (TextView) selectableViews.get(i);
                if (textView == selectedView) {
                    textView.setTextColor(getResources().getColor(R.color.orange));
                    textView.setBackgroundColor(getResources().getColor(R.color.white));
                } else {
                    if (mSubCategoryView.containsKey(textView)) {
                        textView.setBackgroundColor(getResources().getColor(R.color.orange_peach_subcategories));
                    } else {
                        textView.setBackgroundColor(getResources().getColor(R.color.orange));
                    }
                    textView.setTextColor(selectableViewsOriginalColor.get(i));
                }
            }
        }
    }

    /**
     * Settings-button variant: on tablets it compares each entry with the button's label, resets
     * text colours and sets optionView's own background according to each entry's case; on phones
     * it passes the label to markSelected.
     */
    private void markOptionButtonSelected(View optionView) {

        if (isTablet) {
            for (int i = 0; i < selectableViews.size(); i++) {
                TextView textView = (TextView) selectableViews.get(i);
                if (textView == optionView.findViewById(R.id.menu_fragment_settings_label)) {
                    textView.setTextColor(getResources().getColor(R.color.orange));
                    optionView.setBackgroundColor(getResources().getColor(R.color.white));
                } else {
                    if (mSubCategoryView.containsKey(textView)) {
                        optionView.setBackgroundColor(getResources().getColor(R.color.orange_peach_subcategories));
                    } else {
                        optionView.setBackgroundColor(getResources().getColor(R.color.orange));
                    }
                    textView.setTextColor(selectableViewsOriginalColor.get(i));
                }
            }

        } else {
            markSelected(optionView.findViewById(R.id.menu_fragment_settings_label));
        }
    }

    /**
     * Phone only: paints the left strip of every father row white, clearing any father highlight
     * before a new selection. A father that owns several views is repainted once per mapping.
     */
    private void removeSelectedFatherForThreeLeves() {

        if (mThreeLevelsFatherView != null && !isTablet) {
            Iterator<Map.Entry<View, View>> it = mThreeLevelsFatherView.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<View, View> item = it.next();
                View view = item.getValue();
                if (view != null) {
                    view.findViewById(R.id.manu_space_left_view_father).setBackgroundColor(getResources().getColor(R.color.white));
                }
            }
        }
    }

    /**
     * true hides the overlay with GONE so rows get taps; false shows it so it swallows them.
     */
    private void enableInteraction(boolean enabled) {
        touchConsumeLayer.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    /**
     * Attached to every expand and collapse animation. When a swap starts two animations at once,
     * the first to end re-enables interaction; both use EXPAND_COLLAPSE_ANIMATION_DURATION.
     */
    private Animation.AnimationListener disableTouchAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            enableInteraction(false);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            enableInteraction(true);
        }
    };

    /**
     * Father-level counterpart of toggle, with the same three cases, acting on
     * menu_category_subitems_container_father and lastExpandedCategoryFather. It works on the same
     * spacer fields as toggle.
     */
    private void toggleFather(View categoryView) {
        View subitemsContainer = categoryView.findViewById(R.id.menu_category_subitems_container_father);

        if (lastExpandedCategoryFather == null) { // Nothing has ever been
            // expanded, expand
            // categoryView

            if (isTablet) {
                ((ImageView) categoryView.findViewById(R.id.menu_category_expandcollapse_button_father))
                        .setImageResource(R.drawable.infinity_menu_left_arrow_up_white_smartphone);
            } else {
                // On phones the arrow choice checks whether this father's label is the current
                // selection; both outcomes use the up-arrow image.
                if (categoryView.findViewById(R.id.menu_category_textview_father) == mCurrentSelectedTextView) {
                    ((ImageView) categoryView.findViewById(R.id.menu_category_expandcollapse_button_father))
                            .setImageResource(R.drawable.infinity_menu_left_arrow_up_white_smartphone);
                } else {
                    ((ImageView) categoryView.findViewById(R.id.menu_category_expandcollapse_button_father))
                            .setImageResource(R.drawable.infinity_menu_left_arrow_up_white_smartphone);
                }
            }
            // The height measured by expand is the free space the spacer gives up.
            int subitemsContainerHeight = expand(subitemsContainer);
            collapseSpacer(subitemsContainerHeight);

            lastExpandedCategoryFather = categoryView;

        } else if (lastExpandedCategoryFather.equals(categoryView)) { // If the
            // category
            // being
            // currently
            // toggled
            // is
            // the
            // category
            // visible
            // at
            // the
            // moment,
            // collapse
            // it
            if (isTablet) {
                ((ImageView) categoryView.findViewById(R.id.menu_category_expandcollapse_button_father))
                        .setImageResource(R.drawable.infinity_menu_left_arrow_down_white_smartphone);
            } else {
                if (categoryView.findViewById(R.id.menu_category_textview_father) == mCurrentSelectedTextView) {
                    ((ImageView) categoryView.findViewById(R.id.menu_category_expandcollapse_button_father))
                            .setImageResource(R.drawable.infinity_menu_left_arrow_down_white_smartphone);
                } else {
                    ((ImageView) categoryView.findViewById(R.id.menu_category_expandcollapse_button_father))
                            .setImageResource(R.drawable.infinity_menu_left_arrow_down_white_smartphone);
                }
            }

            // Collapsing the only open father brings the spacer back to its full height.
            collapse(subitemsContainer);
            expandSpacer();
            lastExpandedCategoryFather = null;

        } else { // Adjust
            if (isTablet) {
                ((ImageView) categoryView.findViewById(R.id.menu_category_expandcollapse_button_father))
                        .setImageResource(R.drawable.infinity_menu_left_arrow_up_white_smartphone);
                ((ImageView) lastExpandedCategoryFather.findViewById(
                        R.id.menu_category_expandcollapse_button_father))
                        .setImageResource(R.drawable.infinity_menu_left_arrow_down_white_smartphone);
            } else {

                if (categoryView.findViewById(R.id.menu_category_textview_father) == mCurrentSelectedTextView) {
                    ((ImageView) categoryView.findViewById(R.id.menu_category_expandcollapse_button_father))
                            .setImageResource(R.drawable.infinity_menu_left_arrow_up_white_smartphone);
                } else {
                    ((ImageView) categoryView.findViewById(R.id.menu_category_expandcollapse_button_father))
                            .setImageResource(R.drawable.infinity_menu_left_arrow_up_white_smartphone);
                }

                ((ImageView) lastExpandedCategoryFather.findViewById(
                        R.id.menu_category_expandcollapse_button_father))
                        .setImageResource(R.drawable.infinity_menu_left_arrow_down_white_smartphone);
            }
            // The new container's height sets the spacer's new collapsed height, animated from the
            // previous one, while the old father's container closes at the same time.
            int subitemsContainerHeight = expand(subitemsContainer);
            collapse(lastExpandedCategoryFather.findViewById(R.id.menu_category_subitems_container_father));
            adjustSpacer(subitemsContainerHeight);

            lastExpandedCategoryFather = categoryView;
        }
    }

    /**
     * Expands, collapses or swaps category containers. With nothing open it expands categoryView
     * and shrinks the spacer. If categoryView is the open row it collapses it and restores the
     * spacer. Otherwise it opens categoryView, closes the previous row and moves the spacer to
     * match the new container. Arrows show up for the open row and down for the closed one, and
     * lastExpandedCategory ends up naming the open row or null.
     */
    private void toggle(View categoryView) {
        View subitemsContainer = categoryView.findViewById(R.id.menu_category_subitems_container);

        if (lastExpandedCategory == null) { // Nothing has ever been expanded,
            // expand categoryView
            if (isTablet) {
                ((ImageView) categoryView.findViewById(R.id.menu_category_expandcollapse_button))
                        .setImageResource(R.drawable.infinity_menu_left_arrow_up_white_smartphone);
            } else {
                if (categoryView.findViewById(R.id.menu_category_textview) == mCurrentSelectedTextView) {
                    ((ImageView) categoryView.findViewById(R.id.menu_category_expandcollapse_button))
                            .setImageResource(R.drawable.infinity_menu_left_arrow_up_white_smartphone);
                } else {
                    ((ImageView) categoryView.findViewById(R.id.menu_category_expandcollapse_button))
                            .setImageResource(R.drawable.infinity_menu_left_arrow_up_white_smartphone);
                }
            }
            // With spacerExpandedHeight 200 and a 150 px container, the spacer animates from 200
            // to 50.
            int subitemsContainerHeight = expand(subitemsContainer);
            collapseSpacer(subitemsContainerHeight);

            lastExpandedCategory = categoryView;

        } else if (lastExpandedCategory.equals(categoryView)) { // If the category
            // being currently
            // toggled is the
            // category visible at
            // the moment,
            // collapse it
            if (isTablet) {
                ((ImageView) categoryView.findViewById(R.id.menu_category_expandcollapse_button))
                        .setImageResource(R.drawable.infinity_menu_left_arrow_down_white_smartphone);
            } else {
                if (categoryView.findViewById(R.id.menu_category_textview) == mCurrentSelectedTextView) {
                    ((ImageView) categoryView.findViewById(R.id.menu_category_expandcollapse_button))
                            .setImageResource(R.drawable.infinity_menu_left_arrow_down_white_smartphone);
                } else {
                    ((ImageView) categoryView.findViewById(R.id.menu_category_expandcollapse_button))
                            .setImageResource(R.drawable.infinity_menu_left_arrow_down_white_smartphone);
                }
            }

            // Closing the open row returns the spacer to spacerExpandedHeight.
            collapse(subitemsContainer);
            expandSpacer();

            lastExpandedCategory = null;

        } else { // Adjust
            if (isTablet) {
                ((ImageView) categoryView.findViewById(R.id.menu_category_expandcollapse_button))
                        .setImageResource(R.drawable.infinity_menu_left_arrow_up_white_smartphone);
                ((ImageView) lastExpandedCategory.findViewById(R.id.menu_category_expandcollapse_button))
                        .setImageResource(R.drawable.infinity_menu_left_arrow_down_white_smartphone);
            } else {

                if (categoryView.findViewById(R.id.menu_category_textview) == mCurrentSelectedTextView) {
                    ((ImageView) categoryView.findViewById(R.id.menu_category_expandcollapse_button))
                            .setImageResource(R.drawable.infinity_menu_left_arrow_up_white_smartphone);
                } else {
                    ((ImageView) categoryView.findViewById(R.id.menu_category_expandcollapse_button))
                            .setImageResource(R.drawable.infinity_menu_left_arrow_up_white_smartphone);
                }

                ((ImageView) lastExpandedCategory.findViewById(R.id.menu_category_expandcollapse_button))
                        .setImageResource(R.drawable.infinity_menu_left_arrow_down_white_smartphone);
            }
            // With the previous container at 150 px (spacer 50) and the new one at 80 px, the
            // spacer animates from 50 to 120.
            int subitemsContainerHeight = expand(subitemsContainer);
            collapse(lastExpandedCategory.findViewById(R.id.menu_category_subitems_container));
            adjustSpacer(subitemsContainerHeight);

            lastExpandedCategory = categoryView;
        }
    }

    /**
     * Highlights Home from code, resets caller page data and navigation, collapses any open
     * category and calls onHomeSelected. The listener is called without a null check, so one must
     * be set; before the menu exists, when homeTextView is null, nothing happens.
     */
    public void markSelectedHome() {
        removeSelectedFatherForThreeLeves();
        if (homeTextView != null) {

            // findViewById on a view returns the view itself when its id matches, so this yields
            // homeTextView.
            mCurrentSelectedTextView = (TextView) homeTextView.findViewById(R.id.menu_category_textview);
            markSelected(homeTextView.findViewById(R.id.menu_category_textview));
            getDataModel().setCallerPageId(0);
            getDataModel().setCallerPageName("HOMEPAGE");
            NavigationTracker.resetNavigation();
            if (lastExpandedCategory != null) {
                toggle(lastExpandedCategory);
            }
            listener.onHomeSelected();
        }
    }

    /**
     * Prepares the container for its wrap-content height with
     * ExpandCollapseAnimation.setHeightForWrapContent, starts the animation with touches blocked,
     * and returns that height for the spacer arithmetic.
     */
    private int expand(View subitemsContainer) {
        int subitemsContainerHeight = ExpandCollapseAnimation.setHeightForWrapContent(getActivity(),
                subitemsContainer);

        ExpandCollapseAnimation expandAnimation = new ExpandCollapseAnimation(
                subitemsContainer, EXPAND_COLLAPSE_ANIMATION_DURATION);
        expandAnimation.setAnimationListener(disableTouchAnimationListener);
        subitemsContainer.startAnimation(expandAnimation);

        return subitemsContainerHeight;
    }

    /**
     * Starts the same animation type as expand without measuring first; touches are blocked for
     * its duration.
     */
    private void collapse(View subitemsContainer) {
        ExpandCollapseAnimation collapseAnimation = new ExpandCollapseAnimation(subitemsContainer,
                EXPAND_COLLAPSE_ANIMATION_DURATION);
        collapseAnimation.setAnimationListener(disableTouchAnimationListener);
        subitemsContainer.startAnimation(collapseAnimation);
    }

    /**
     * Animates the spacer from the stored collapsed height back to spacerExpandedHeight.
     */
    private void expandSpacer() {
        HeightAnimation adjustAnimation = new HeightAnimation(spacer, EXPAND_COLLAPSE_ANIMATION_DURATION,
                spacerCollapsedHeight, spacerExpandedHeight);
        spacer.startAnimation(adjustAnimation);
    }

    /**
     * Stores spacerExpandedHeight minus heightLoss as the collapsed height and animates the spacer
     * down to it.
     */
    private void collapseSpacer(int heightLoss) {
        spacerCollapsedHeight = spacerExpandedHeight - heightLoss;
        HeightAnimation adjustAnimation = new HeightAnimation(spacer, EXPAND_COLLAPSE_ANIMATION_DURATION,
                spacerExpandedHeight, spacerCollapsedHeight);
        spacer.startAnimation(adjustAnimation);
    }

    /**
     * Moves the spacer between two collapsed heights when one open container replaces another: it
     * starts from the stored value, ends at the value computed from the new container, and stores
     * that end value.
     */
    private void adjustSpacer(int newHeightLoss) {
        int spacerCollapsedHeightStart = spacerCollapsedHeight;
        int spacerCollapsedHeightEnd = spacerExpandedHeight - newHeightLoss;
        spacerCollapsedHeight = spacerCollapsedHeightEnd;

        HeightAnimation adjustAnimation = new HeightAnimation(spacer, EXPAND_COLLAPSE_ANIMATION_DURATION,
                spacerCollapsedHeightStart, spacerCollapsedHeightEnd);
        spacer.startAnimation(adjustAnimation);
    }

    @Override
    public void onPause() {
        // Unregisters the progress listener that is keyed by this class's name before the base
        // class pauses.
        InfinityApplication.getInstance().removeGenericProgressListener(getClass().getName());
        super.onPause();
    }

    @Override
    public void onResume() {
        // Adds Favourites if a user logged in since the last build, asks DownloadController for
        // all download identifiers (answered through onIdentifierListForAllDownloads), and on
        // phones refreshes the header just as the handler does.
        showFavouritesView();
        DownloadController.identifierListForAllDownloads();
        if (!isTablet) {
            if (getDataModel().getUser() == null) {
                ((OpenSansRegularTextView) layout.findViewById(R.id.menu_user_info)).setText(getActivity().getString(R.string.login_login_menu));
                layout.findViewById(R.id.menu_user_name).setVisibility(View.INVISIBLE);

            } else {
                ((OpenSansRegularTextView) layout.findViewById(R.id.menu_user_info)).setText(getActivity().getString(R.string.hello_login_menu));
                String name = getDataModel().getUser().getProfileData().getFirstName();
                ((OpenSansRegularTextView) layout.findViewById(R.id.menu_user_name)).setText(name);
                layout.findViewById(R.id.menu_user_name).setVisibility(View.VISIBLE);
            }
        }
        super.onResume();
    }


    /**
     * Adds the Favourites row once for a logged-in user; the tag lookup makes repeat calls do
     * nothing while the row exists. Called during a build, the row lands after the categories;
     * called from onResume, it is appended after the rows already there. A non-empty
     * Constants.EMBEDDED_IDS.favourites_label replaces the layout's text, upper-cased. Exceptions
     * are printed.
     */
    public void showFavouritesView() {
        if (getDataModel().getUser() != null) {
            try {
                if (categoriesContainer.findViewWithTag("favouritesView") == null) {
                    View favouritesView = ((LayoutInflater) getActivity().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_favourites_category_item, categoriesContainer, false);
                    favouritesView.setTag("favouritesView");
                    favouritesView.findViewById(R.id.menu_category_textview).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                mCurrentSelectedTextView = (TextView) v;
                                removeSelectedFatherForThreeLeves();
                                markSelected(v);
                                listener.onFavouritesSelected();
                            }
                        }
                    });
                    if (!Constants.EMBEDDED_IDS.favourites_label.equalsIgnoreCase("")) {
                        ((TextView) favouritesView.findViewById(R.id.menu_category_textview))
                                .setText(Constants.EMBEDDED_IDS.favourites_label.toUpperCase(Locale.getDefault()));
                    }
                    categoriesContainer.addView(favouritesView);

                    View divider = LayoutInflater.from(getActivity())
                            .inflate(R.layout.menu_top_divider, categoriesContainer, false);
                    categoriesContainer.addView(divider);

                    InfinityApplication.log.d("showFavouritesView selectableViews[" + selectableViews + "]");

                    // Before the first build selectableViews is null, so the row appears but
                    // cannot be highlighted until a rebuild creates it again with registration.
                    if (selectableViews != null) {
                        selectableViews.add(favouritesView.findViewById(R.id.menu_category_textview));
                        selectableViewsOriginalColor.add(getResources().getColor(R.color.white));
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called after a rebuild, which highlights Home; if the fragment tagged DownloadFragment is
     * visible, the highlight moves to Download.
     */
    public void checkIfDownloadFragmentVisible() {
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("DownloadFragment");
        if (fragment != null && fragment.isVisible()) {
            markSelectedDownload();
        }
    }

    /**
     * Highlights Download and records it as the current selection; does nothing before the
     * Download row exists.
     */
    public void markSelectedDownload() {
        if (downloadView != null) {
            mCurrentSelectedTextView = (TextView) downloadView.findViewById(R.id.menu_category_textview);
            markSelected(mCurrentSelectedTextView);
        }
    }

    @Override
    public void onSizeOfDownloadedContentById(String identifier, Number size) {

    }

    @Override
    public void onIdentifierListForAllDownloads(String[] identifierList) {
        // The count becomes the number of identifiers, so an empty array gives 0.
        mNumberOfDownload = identifierList.length;
    }

    @Override
    public void onNetworkChanged(NetworkUtil.NETWORK_CONNECTION_TYPE type) {

    }

    @Override
    public void onNumberOfDownloads(Number numberOfDownloads) {
        // Expects an Integer instance; any other Number subclass makes this cast throw
        // ClassCastException.
        mNumberOfDownload = (Integer) numberOfDownloads;
    }

    @Override
    public void onDownloadStatus(TVCDownloadManager.DOWNLOAD_STATES status, String identifier,
                                 HashMap<String, Object> map) {
    }

    @Override
    public void onDownloadRemoved(String identifier) {

    }

    @Override
    public void onStoredVideoDataChanged(String identifier, TVCDownloadManager.DOWNLOAD_STATES status) {

    }

    @Override
    public void onError(TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS error) {

    }

    @Override
    public void onPathManifest(String identifier, String pathManifest) {

    }

    @Override
    public void onPathForSRT(String identifier, String pathForSrt) {

    }

    @Override
    public void onPathForTs(String identifier, String pathForTs) {

    }

    @Override
    public void onEmptyQueue() {
        // An empty queue means no downloads remain, so the count drops to 0.
        mNumberOfDownload = 0;
    }

    @Override
    public void onDCStop() {

    }

    @Override
    public void onDCResume() {

    }

    /**
     * Shows the badge on the Download row with mNumberOfDownload when it is positive, so a count
     * of 3 shows "3", and hides it otherwise. The work is posted with runOnUiThread, so callers
     * can be on any thread; nothing happens while the fragment is detached.
     */
    private void updateNumberOfDownloadView() {
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (downloadView != null && mNumberOfDownload > 0) {
                        downloadView.findViewById(R.id.number_download_layout).setVisibility(View.VISIBLE);
                        TextView tv = (TextView) downloadView.findViewById(R.id.number_download_textview);
                        tv.setText(String.valueOf(mNumberOfDownload));
                    } else if (downloadView != null) {
                        downloadView.findViewById(R.id.number_download_layout).setVisibility(View.GONE);
                    }
                }
            });


        }
    }

}
