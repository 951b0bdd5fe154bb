/*
 * Drives the app's top header bar: logo, menu, login and user-info controls, a search field with
 * an autocomplete popup, and a cast button. Typing in the search field is delayed through a Timer
 * and then sent to ServerDataManager. Replies come back as messages to the Handler built in
 * onCreateView, which fills the popup or switches to the search-result fragment. The same Handler
 * swaps the login and user-info controls on login, logout and profile messages, and these controls
 * differ between the tablet and phone layouts chosen by isTablet. Cast wiring is set up in
 * onResume through initCastManager and removed in onPause; when a cast session disconnects,
 * content details are fetched and playback restarts locally at the cast position.
 */
package it.mediaset.premiumplay.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.Session;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.lantanor.downloadmanager.frontend.TVCDownloadManager;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.MyConstants;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.activity.HomeActivity;
import it.mediaset.premiumplay.adapter.SuggestedResultAdapter;
import it.mediaset.premiumplay.cast.Cast;
import it.mediaset.premiumplay.cast.CastConsumer;
import it.mediaset.premiumplay.cast.CastManager;
import it.mediaset.premiumplay.cast.PremiumRouterCallback;
import it.mediaset.premiumplay.cast.mediaroutedialog.CustomDialogFactory2;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.AggregatedContentDetails;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.model.SuggestedContent;
import it.mediaset.premiumplay.data.model.SuggestedData;
import it.mediaset.premiumplay.data.params.GetAggregatedContentDetailsParams;
import it.mediaset.premiumplay.data.params.GetSuggestedListParams;
import it.mediaset.premiumplay.data.params.SearchContentsParams;
import it.mediaset.premiumplay.dialog.CustomAlertDialog;
import it.mediaset.premiumplay.dialog.GenericDialog;
import it.mediaset.premiumplay.dialog.SearchFilterDialogWindowsPhone;
import it.mediaset.premiumplay.discretix.StartPlayerActivity;
import it.mediaset.premiumplay.discretix.secureplayer.player.views.custom.showcaseview.ShowcaseView;
import it.mediaset.premiumplay.discretix.secureplayer.player.views.custom.showcaseview.targets.ViewTarget;
import it.mediaset.premiumplay.interfaces.BackHandler;
import it.mediaset.premiumplay.interfaces.BackHandlerInterface;
import it.mediaset.premiumplay.listener.NetworkListener;
import it.mediaset.premiumplay.listener.OnHeaderInteractionListener;
import it.mediaset.premiumplay.navigation.NavigationTracker;
import it.mediaset.premiumplay.utils.NetworkUtil;
import it.mediaset.premiumplay.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Header fragment that is also the host activity's back handler, a network listener that enables
 * or hides header controls by connection type, and a route-count listener that shows or hides the
 * cast button. Most of its state is view references found once in onCreateView and reused by every
 * listener and handler case. handleBack, onNetworkChanged and the handler cases therefore depend
 * on onCreateView having run first.
 */
@SuppressLint({ "NewApi", "ShowToast" })
public class HeaderFragment extends BaseFragment implements NetworkListener, BackHandler, PremiumRouterCallback.RouteCountListener
{
    // Root view inflated in onCreateView and returned as the fragment's view; every header control
    // below is looked up inside it.
    ViewGroup layout;

    private View logoClickableArea;
    private View menuButton;
    private View loginButton;
    private View userInfoButton;
    private TextView userInfoLabel;
    private View searchButton;
    private View closedSearchContainer;
    private View cancelSearchButton;
    private View searchAutocompleteContainer;
    private EditText searchAutocomplete;
    private View searchAutocompleteClearButton;
    private View searchAutocompleteHint;
    private ListView searchPopupListView;
    private PopupWindow autoCompletePopup;
    private PopupWindow userInfoPopup;
    private View userInfoPopupLayout;
    // Records whether the last tap on the user-info button opened the popup, so the next tap
    // dismisses it instead of showing it again.
    private boolean userInfoPopupVisible = false;
    // Timer that delays autocomplete requests: each keystroke cancels the previous one and
    // schedules a fresh task, so only the last pause in typing triggers a server call. It is also
    // cancelled before a full search, so a late suggestion request cannot follow the search.
    private Timer searcTimer;
    // Latest text of the search field, written by onTextChanged and read when a full search starts
    // from the keyboard or from the popup footer.
    private CharSequence textToFind;
    private SearchContentsParams searchContentsParams;
    // Rows shown in the autocomplete popup, read from the data model each time a suggestion or
    // search-result message arrives.
    private ArrayList<GenericData> searchResultdata;
    private SuggestedResultAdapter suggestedResultAdapter;
    private OnHeaderInteractionListener onHeaderInteractionListener;
    // Read from the isTablet boolean resource in onCreateView; selects tablet or phone behaviour
    // for the popup size, the login controls and the cancel-search button.
    private boolean isTablet = false;
    
    // Checked in onRouteCountChanged: while true, newly available routes do not reveal the cast
    // button.
    private boolean isDownloadContent = false;
    
    /*GOOGLE CAST CUSTOMIZATION*/
    private MediaRouter mMediaRouter;
    private MediaRouteButton mMediaRouteButton;
    private MediaRouter.Callback mRouterCallback;
    private CastConsumer mCastConsumer;
    private CastManager mCastManager;
    // Media metadata of the item currently on the cast receiver. Its custom data supplies
    // contentId, videoTitle, categoryId and urlManifest when playback moves back to the device.
    private MediaInfo mMediaInfo;
    // Set when a content-details request is sent after a cast disconnect and cleared when the
    // matching reply is handled. Only one request is in flight at a time, and a reply that arrives
    // with no pending request is ignored.
    private boolean isGetAggregatedGo = false;
    // Playback position read from the cast manager at disconnect and passed as the bookmark to the
    // local player, so playback resumes where the receiver stopped.
    private int mBookmarkCast = 0;
    // True once a status message has been sent to the receiver. It stops metadata updates from
    // sending another until the next application connection resets it.
    private boolean isAlreadyRequestMessage = false;
    /* SHOWCASE VIEW FOR EMULATE POPUP BUBBLE */
    private Handler mShowCaseViewHandler;
    // Runnable that builds the hint bubble over the cast button. Its shown flag lasts for the
    // fragment's lifetime, so the bubble is built at most once per fragment instance.
    private ShowShowCaseTask mShowShowCaseTask;
    private ShowcaseView mShowcaseView;
    // Kept so that a later onResume can remove the previous listener from the cast button before
    // adding a new one.
    private View.OnLayoutChangeListener mShowCaseLayoutListener;
    /* LANGUAGE AND SUBTITLE SYNC USING MESSAGING */
    private String mSelectedAudioTrack;
    // Subtitle chosen on the receiver: the whole sub JSON object when subtitles are on, otherwise
    // empty. It is passed to the local player together with the audio track.
    private String mSelectedSubtitle;
    // True when the local player is started because a cast session ended. It is set in
    // onDisconnected, cleared when an application connects again, and forwarded as an intent
    // extra.
    private boolean isCcastDisconnect = false;

    // Registers this fragment with the host activity under its class name, so the activity can ask
    // handleBack first. If the host does not implement BackHandlerInterface, the cast throws
    // ClassCastException, which is caught and printed, and back presses are never handled here.
    @SuppressLint("NewApi")
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            ((BackHandlerInterface)context)
                    .registerHandler(this, this.getClass().getName());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // Creates the message handler, inflates the layout, and wires all click, text and editor
    // listeners. It also sets the initial login state and builds the cast consumer.
    // createCastListener must run here because initCastManager, called from onResume, registers
    // mCastConsumer.
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        isTablet = this.getResources().getBoolean(R.bool.isTablet);
        /* SHOWCASEVIEW EMULATE POPUP GOOGLECAST HINT BUBBLE */
        mShowShowCaseTask = new ShowShowCaseTask();
        // Server replies reach this handler as messages and msg.what selects the case. For search
        // results the data is read back from the shared data model, not from the message.
        mHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    // Login failure: the error text travels in msg.obj and is passed to
                    // getErrorMessage together with the message code.
                    case Constants.Message.GET_LOGIN_FAILED:
                    {
                        getErrorMessage(msg.what, (String)msg.obj);
                    }
                        break;

                    // SUGGESTED TIP SEARCH
                    case Constants.Message.SEARCH_RESULT_LOADED:
                    case Constants.Message.SUGGESTED_RESULT_LOADED:
                    {
                        // View.VISIBLE is 0, so this is true when the search field has been
                        // closed. A late reply then only resets the header and shows nothing.
                        if (searchAutocompleteContainer.getVisibility() != 0)
                        {
                            hideSearchHeaderItems();
                            return;
                        }
                        // Suggestions and plain search results share one popup list, both filled
                        // from getSearchPopupResult. An empty list leaves the popup as it was.
                        searchResultdata = ServerDataManager.getInstance()
                                .getDataModel().getSearchPopupResult();
                        if (searchResultdata.size() > 0)
                        {
                            // A popup that is not showing is rebuilt first. On tablet the new
                            // popup takes the search field's current width; during onCreateView
                            // the field has not been laid out yet, so its width there is 0.
                            if (!autoCompletePopup.isShowing())
                            {
                                resetAutocompletePopup();
                            }
                            // Anchored below the search field with a vertical offset of the
                            // padding_big_big dimension; an x offset of 0 aligns it with the
                            // field's left edge.
                            autoCompletePopup
                                    .showAsDropDown(
                                            searchAutocomplete,
                                            0,
                                            (int)HeaderFragment.this
                                                    .getResources()
                                                    .getDimension(
                                                            R.dimen.padding_big_big));
                            if (autoCompletePopup.isShowing())
                            {
                            }
                            // A new adapter is made for every reply. Its row limit comes from the
                            // app.autohinting.hits property, parsed with Integer.parseInt, so that
                            // property must be a plain integer string.
                            suggestedResultAdapter = new SuggestedResultAdapter(
                                    getActivity(),
                                    searchResultdata,
                                    Integer.parseInt(getServerDataManager()
                                            .getDataModel().getStringProperty(
                                                    "app.autohinting.hits")),
                                    new SearchInteractionListener()
                                    {

                                        @Override
                                        public void handleClick(
                                                GenericData selected)
                                        {
                                            // On phone, the Home_velo overlay shown when search
                                            // opened is hidden before navigating away.
                                            if (!isTablet)
                                            {
                                                if (getActivity()
                                                        .findViewById(
                                                                R.id.Home_velo) != null)
                                                {
                                                    View velo = getActivity()
                                                            .findViewById(
                                                                    R.id.Home_velo);
                                                    velo.setVisibility(View.GONE);
                                                }
                                            }
                                            // data receives only the selected item, and only in
                                            // the direct-detail branch; it becomes the detail list
                                            // in the data model.
                                            ArrayList<GenericData> data = new ArrayList<GenericData>();
                                            SuggestedData.MetaValue suggestedMetaValue = null;
                                            String suggest = null;
                                            // SuggestedData meta values are upper-cased before the
                                            // enum lookup; SuggestedContent values are not. In
                                            // both cases the string must equal an enum constant
                                            // name, or valueOf throws IllegalArgumentException.
                                            // Any other GenericData type leaves the value null and
                                            // goes straight to closing search.
                                            if (selected instanceof SuggestedData)
                                            {
                                                SuggestedData sd = (SuggestedData)selected;
                                                suggestedMetaValue = SuggestedData.MetaValue
                                                        .valueOf(sd
                                                                .getMetaValue()
                                                                .toUpperCase());
                                                suggest = sd.getSuggest();
                                            }
                                            else if (selected instanceof SuggestedContent)
                                            {
                                                suggestedMetaValue = SuggestedData.MetaValue
                                                        .valueOf(((SuggestedContent)selected)
                                                                .getMetaValue());
                                                suggest = ((SuggestedContent)selected)
                                                        .getSuggest();
                                            }
                                            if (suggestedMetaValue != null)
                                            {
                                                // EMPTY and TITOLO open the selected item's detail
                                                // page directly. Every other meta value runs an
                                                // exact-match full search for the suggested text,
                                                // whose reply arrives as SEARCH_ALL_RESULT_LOADED.
                                                switch (suggestedMetaValue)
                                                {
                                                    case EMPTY:
                                                    case TITOLO:
                                                    {
                                                        data.add(selected);
                                                        // Navigation history restarts with a single step,
                                                        // labelled with the search-results format and the
                                                        // upper-cased title.
                                                        NavigationTracker
                                                                .resetNavigation();
                                                        NavigationTracker
                                                                .addNavigationStep(String
                                                                        .format(getString(R.string.search_results_label),
                                                                                selected.getContentTitle()
                                                                                        .toUpperCase(Locale
                                                                                                .getDefault())));
                                                        // The detail screen reads its item from the data
                                                        // model, so the one-element list is stored before
                                                        // startDetailActivity is called.
                                                        getDataModel()
                                                                .setDetailData(
                                                                        data);
                                                        // The title is passed only when it is non-empty; a
                                                        // null or empty title starts the detail screen with
                                                        // null. getContentId must not be null, because
                                                        // intValue is called on it.
                                                        if (selected
                                                                .getContentTitle() != null
                                                                && !selected
                                                                        .getContentTitle()
                                                                        .equalsIgnoreCase(
                                                                                ""))
                                                        {
                                                            startDetailActivity(true,
                                                                    selected.getContentId().intValue(),
                                                                                    selected.getContentTitle());
                                                        }
                                                        else
                                                        {
                                                            startDetailActivity(
                                                                                    true,
                                                                    selected.getContentId().intValue(),null);
                                                        }
                                                    }
                                                        break;
                                                    default:
                                                    {
                                                        // Offset 1 asks for the first page. Hits come from
                                                        // app.search.hits rather than the autohinting count,
                                                        // so the full search can return more rows than the
                                                        // popup shows.
                                                        searchContentsParams = new SearchContentsParams(
                                                                suggest);
                                                        searchContentsParams
                                                                .setOffset(1);
                                                        searchContentsParams
                                                                .setExactMatch(true);
                                                        searchContentsParams
                                                                .setHits(getServerDataManager()
                                                                        .getDataModel()
                                                                        .getIntegerProperty(
                                                                                "app.search.hits"));
                                                        // Pending autocomplete work is cancelled, so a
                                                        // delayed suggestion request cannot repopulate the
                                                        // popup after the full search has started.
                                                        if (searcTimer != null)
                                                        {
                                                            searcTimer.cancel();
                                                            searcTimer.purge();
                                                        }
                                                        getServerDataManager()
                                                                .requestSearchContentsAllResult(searchContentsParams);
                                                    }
                                                        break;
                                                }

                                            }
                                            // Whichever branch ran, the popup closes and the
                                            // header returns to its closed-search state with empty
                                            // text and the keyboard hidden.
                                            autoCompletePopup.dismiss();
                                            if (!isTablet)
                                            {
                                                menuButton.setVisibility(View.VISIBLE);
                                                logoClickableArea.setVisibility(View.VISIBLE);
                                            }
                                            closedSearchContainer
                                                    .setVisibility(View.VISIBLE);
                                            searchAutocompleteContainer
                                                    .setVisibility(View.GONE);
                                                    searchAutocomplete.setText("");
                                            if (!isTablet)
                                            {
                                                if (cancelSearchButton != null)
                                                {
                                                    cancelSearchButton
                                                            .setVisibility(View.GONE);
                                                }
                                                searchButton.setVisibility(View.VISIBLE);
                                            }
                                            InputMethodManager imm = (InputMethodManager)getActivity()
                                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(
                                                    searchAutocomplete
                                                            .getWindowToken(), 0);
                                        }
                                    });
                            // Dividers are one pixel of light grey. searchPopupListView belongs to
                            // the popup made by the latest resetAutocompletePopup.
                            if (searchPopupListView != null)
                            {
                                searchPopupListView
                                        .setDivider(new ColorDrawable(
                                                getResources()
                                                        .getColor(
                                                                R.color.light_grey)));
                                searchPopupListView.setDividerHeight(1);
                                searchPopupListView
                                        .setAdapter(suggestedResultAdapter);
                            }
                            suggestedResultAdapter.notifyDataSetChanged();
                        }
                    }
                        break;
                    // After logout, tablets show the login button again, while phones keep login
                    // and user-info controls invisible. Any Facebook session is closed with its
                    // token cleared, and the user is removed from the data model.
                    case Constants.Message.LOGOUT_LOADED:
                        if (isTablet)
                        {
                            loginButton.setVisibility(View.VISIBLE);
                            userInfoButton.setVisibility(View.GONE);
                            userInfoLabel.setText("");
                        }
                        else
                        {
                            loginButton.setVisibility(View.INVISIBLE);
                            userInfoButton.setVisibility(View.INVISIBLE);
                            userInfoLabel.setVisibility(View.INVISIBLE);
                        }
                        if (Session.getActiveSession() != null)
                        {
                            Session.getActiveSession()
                                    .closeAndClearTokenInformation();
                        }
                        getDataModel().setUser(null);
                        break;
                    // Profile loaded: tablets replace the login button with the user's first name,
                    // while phones keep both controls invisible.
                    case Constants.Message.GET_PROFILE_LOADED:
                        ((HomeActivity)getActivity()).toggleCastFragment();
                        if (isTablet)
                        {
                            loginButton.setVisibility(View.GONE);
                            userInfoButton.setVisibility(View.VISIBLE);
                            userInfoLabel.setText(getDataModel().getUser()
                                    .getProfileData().getFirstName());
                            userInfoLabel.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            loginButton.setVisibility(View.INVISIBLE);
                            userInfoButton.setVisibility(View.INVISIBLE);
                            userInfoLabel.setVisibility(View.INVISIBLE);
                        }

                        // A user who signed in through Facebook and whose first cluster is
                        // REGISTERED is asked to finish registration on the website.
                        // getClusterList must hold at least one entry for this check.
                        if (getDataModel().getUser() != null
                                && getDataModel().getIsLoginFB()
                                && getDataModel().getUser() != null
                                && getDataModel()
                                        .getUser()
                                        .getClusterList()
                                        .get(0)
                                        .getClusterName()
                                        .equalsIgnoreCase(
                                                "REGISTERED"))
                        {

                            // Italian prompt telling the user that registration must be completed
                            // on the website before content can be used, and asking whether to
                            // proceed now.
                            String text_message = "Per Poter usufruire dei contenuti occorre completare la registrazione sul sito web Infinity. Procedere ora?";

                            // Tablets show the prompt with GenericDialog tagged CONNECTION_DIALOG.
                            // Phones use CustomAlertDialog, whose positive button opens the
                            // website with ACTION_VIEW and whose negative button does nothing.
                            if (isTablet)
                            {
                                GenericDialog dialog = new GenericDialog(true,
                                                                         true,
                                                                         true,
                                                                         false,
                                                                         "isForRegistered");
                                dialog.setMessage(text_message);
                                dialog.show(
                                            getFragmentManager(),
                                                "CONNECTION_DIALOG");
                            }
                            else
                            {
                                CustomAlertDialog.CustomAlertDialogListener listener = new CustomAlertDialog.CustomAlertDialogListener()
                                {
                                    @Override
                                    public void onPositiveButtonPressed()
                                    {
                                        String linkUrl = "http://www.tv-portal.example";
                                        startActivity(new Intent(
                                                Intent.ACTION_VIEW)
                                                .setData(Uri.parse(linkUrl)));

                                    }

                                    @Override
                                    public void onNegativeButtonPressed()
                                    {

                                    }
                                };

                                CustomAlertDialog.makeDialog(getActivity(),
                                                             null,
                                                             text_message,
                                                                 false,
                                                                 true,
                                                                 true,
                                                                 "Ok",
                                                             "Annulla",
                                                             Gravity.CENTER_VERTICAL,
                                                                 false,
                                                                 false,
                                                                 listener)
                                        .show();
                            }
                            // The Facebook-login flag is cleared, so the prompt appears once per
                            // Facebook login and not on every later profile load.
                            getDataModel().setIsLoginFB(false);
                        }
                        break;
                    /* GOOGLECAST */
                    case Constants.Message.GET_AGGREGATED_CONTENT_DETAILS_LOADED:
                    {
                        // Only a reply for the item that was on the receiver is used: msg.arg1
                        // must equal the contentId in the media custom data, and that string must
                        // parse as an integer. The isGetAggregatedGo check drops replies that no
                        // disconnect requested.
                        if (mMediaInfo != null && msg.arg1 == Integer.valueOf(mMediaInfo.getCustomData().optString("contentId")))
                        {
                            if (!isGetAggregatedGo)
                            {
                                break;
                            }
                            isGetAggregatedGo = false;
                            AggregatedContentDetails agg = (AggregatedContentDetails) msg.obj;
                            Intent intent = new Intent(getActivity(), StartPlayerActivity.class);
                            // The disconnect flag lets the player know it was started because the
                            // cast session ended.
                            if (isCcastDisconnect)
                            {
                                intent.putExtra("extra_is_ccast_disconnect", true);
                            }
                            // The first variant's content type selects the player mode. VOD starts
                            // a single title with its video title; anything else plays as an
                            // episode, with content type VOD and the category id from the custom
                            // data.
                            if (agg.getVariantsList().get(0).getContentType().equalsIgnoreCase("VOD"))
                            {
                                intent.putExtra("is_episode", false);
                                intent.putExtra("extra_content_title", mMediaInfo.getCustomData().optString("videoTitle"));
                            }
                            else
                            {
                                intent.putExtra("is_episode", true);
                                intent.putExtra("extra_content_type", "VOD");
                                intent.putExtra("extra_category_id", mMediaInfo.getCustomData().optInt("categoryId"));
                            }
                            // Manifest URL, content id and bookmark all come from the cast media,
                            // so the local player continues the same stream at mBookmarkCast.
                            // should_play_remote is set to true on this path.
                            intent.putExtra("video_url", mMediaInfo.getCustomData().optString("urlManifest"));
                            intent.putExtra("extra_content_id", Integer.valueOf(mMediaInfo.getCustomData().optString("contentId")));
                            intent.putExtra("extra_bookmark", mBookmarkCast);
                            intent.putExtra("should_play_remote", true);
                            /* LANGUAGE AND SUBTITLE SYNC */
                            intent.putExtra("extra_selected_audio_track", mSelectedAudioTrack);
                            // The audio and subtitle choices last reported by the receiver are
                            // forwarded so the local player can match them; both may be null if no
                            // message was received.
                            intent.putExtra("extra_selected_subtitle", mSelectedSubtitle);
                            /* AGGREGATED CONTENT */
                            intent.putExtra("extra_aggregated_details", agg);
                            // Started with request code 0; this class does not handle the result.
                            startActivityForResult(intent, 0);
                        }
                        break;
                    }
                    // Full search finished: the query in msg.obj labels a fresh navigation
                    // history, then the menu closes and SearchResultFragment replaces the content.
                    case Constants.Message.SEARCH_ALL_RESULT_LOADED:
                        // A failed search posts 254 with no obj; its error dialog is already shown.
                        if (msg.obj == null) break;
                        String searchTex = ((SearchContentsParams)msg.obj)
                                .getQuery();
                        NavigationTracker.resetNavigation();
                        NavigationTracker.addNavigationStep(String.format(
                                                                          getString(R.string.search_results_label),
                                                                  searchTex
                                                                        .toUpperCase(Locale
                                                                                .getDefault())));
                        // SearchResultFragment is given no arguments here; the query reaches it
                        // only through the navigation label.
                        SearchResultFragment newFragment = new SearchResultFragment();
                        String newFragmentTag = "SearchResultFragment";
                        closeMenuAndSwitchFragment(newFragment, newFragmentTag);
                        break;
                    default:
                        break;
                }
            }
        };

        // Inflated with attachToRoot false; the fragment framework adds the returned view to the
        // container.
        layout = (ViewGroup)inflater.inflate(R.layout.header_fragment,
                                             container,
                                             false);

        logoClickableArea = layout
                .findViewById(R.id.header_fragment_logo_clickable_area);
        
        // Cast button; it is shown only when a compatible route exists (see showMediaRouteButton
        // and onRouteCountChanged).
        mMediaRouteButton = (MediaRouteButton) layout.findViewById(R.id.media_route_button);
      
        menuButton = layout.findViewById(R.id.header_fragment_menu_button);
        closedSearchContainer = layout
                .findViewById(R.id.header_fragment_closed_search_container);
        loginButton = layout.findViewById(R.id.header_fragment_login_button);
        userInfoButton = layout
                .findViewById(R.id.header_fragment_userinfo_button);
        userInfoLabel = (TextView)layout
                .findViewById(R.id.header_fragment_userinfo_label);
        searchButton = layout.findViewById(R.id.header_fragment_search_button);
        cancelSearchButton = layout.findViewById(R.id.header_fragment_cancel_search_button);
        searchAutocompleteContainer = layout
                .findViewById(R.id.header_fragment_search_autocomplete);
        searchAutocomplete = (EditText)layout
                .findViewById(R.id.header_fragment_search_autocomplete_edittext);
        searchAutocompleteClearButton = layout
                .findViewById(R.id.header_fragment_search_autocomplete_clear_button);
        searchAutocompleteHint = layout
                .findViewById(R.id.header_fragment_search_autocomplete_hint);
        // Called after searchAutocomplete is assigned, because the tablet popup reads its width.
        // Every handler case and hideSearchHeaderItems rely on autoCompletePopup being non-null
        // from here on.
        resetAutocompletePopup();
        // Sort settings for popup searches come from comma-separated properties, and only the
        // first entry of each is used. For example, values title,date with directions asc,desc
        // give orderBy title and direction asc. Both properties must be present, since split is
        // called on them.
        String delimiter = ",";
        String orderBy_values = "";
        String orderBy_direction = "";
        orderBy_values = ServerDataManager.getInstance().getDataModel()
                .getStringProperty("app.filters.orderBy.values");
        orderBy_direction = ServerDataManager.getInstance().getDataModel()
                .getStringProperty("app.filters.orderBy.direction");

        final String[] array_orderBy_values = orderBy_values.split(delimiter);
        final String[] array_orderBy_direction = orderBy_direction
                .split(delimiter);

        // beforeTextChanged turns off outside touches on the popup while the text is being edited,
        // and afterTextChanged turns them back on once the change has been applied.
        searchAutocomplete.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                if (autoCompletePopup != null)
                {
                    autoCompletePopup.setOutsideTouchable(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {
                if (autoCompletePopup != null)
                {
                    autoCompletePopup.setOutsideTouchable(false);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
                // The hint overlay is visible only while the field is empty.
                textToFind = s;
                if (textToFind.length() == 0)
                {
                    searchAutocompleteHint.setVisibility(View.VISIBLE);
                }
                else if (textToFind.length() > 0)
                {
                    searchAutocompleteHint.setVisibility(View.GONE);
                }
                // Requests start only when the text reaches app.autohinting.minimumChars
                // characters; that property is parsed with Integer.parseInt. Shorter text cancels
                // the pending request and closes the popup.
                int minChar = Integer.parseInt(getServerDataManager()
                        .getDataModel().getStringProperty(
                                "app.autohinting.minimumChars"));
                if (textToFind.length() >= minChar)
                {
                    String valueOrderBy = array_orderBy_values[0];
                    String sortDirection = array_orderBy_direction[0];
                    // With enhancements enabled, the suggestion service is called with the text
                    // and hit count. Otherwise a non-exact content search, sorted by the first
                    // order-by value and direction, fills the popup. Both reply messages reach the
                    // same handler case.
                    if(InfinityApplication.getInstance().areEnhancementsEnabled())
                    {
                        final GetSuggestedListParams getSuggestedListParams;
                        getSuggestedListParams = new GetSuggestedListParams(textToFind.toString(), getServerDataManager()
                                .getDataModel().getIntegerProperty(
                                        "app.autohinting.hits"));
                        getSuggestedListParams.setOffset(1);
                        // Timer.cancel discards every task of that timer, and a cancelled Timer
                        // cannot schedule again, so a fresh Timer replaces it on each keystroke.
                        if (searcTimer != null)
                        {
                            searcTimer.cancel();
                            searcTimer = new Timer();
                        }
                        else
                        {
                            searcTimer = new Timer();
                        }
                        // The task captures its own timer and cancels it after sending, which ends
                        // that timer's background thread once the request is made.
                        final Timer taskTimer = searcTimer;
                        TimerTask timer = new TimerTask()
                        {
                            @Override
                            public void run()
                            {
                                getServerDataManager().requestGetSuggestList(getSuggestedListParams);
                                taskTimer.cancel();
                            }
                        };
                        // The delay in milliseconds is the app.autohinting.minimumTimeRequest
                        // property, read as seconds, times 1000; for example 0.5 gives 500 ms.
                        // Typing again within that time cancels the request, so only the last
                        // pause sends one.
                        searcTimer.schedule(
                                timer,
                                (long)(Double.valueOf(getServerDataManager()
                                        .getDataModel().getStringProperty(
                                                "app.autohinting.minimumTimeRequest"))
                                        .doubleValue() * 1000));
                    } else {

                        final SearchContentsParams searchContentsParamsPopup;
                        searchContentsParamsPopup = new SearchContentsParams(textToFind.toString());
                        searchContentsParamsPopup.setOffset(1);
                        searchContentsParamsPopup.setOrderBy(valueOrderBy);
                        searchContentsParamsPopup.setSortDirection(sortDirection);
                        searchContentsParamsPopup.setHits(getServerDataManager()
                                .getDataModel().getIntegerProperty(
                                        "app.autohinting.hits"));
                        // Popup searches use partial matching, unlike the exact-match search
                        // started from a non-title suggestion.
                        searchContentsParamsPopup.setExactMatch(false);
                        if (searcTimer != null)
                        {
                            searcTimer.cancel();
                            searcTimer = new Timer();
                        }
                        else
                        {
                            searcTimer = new Timer();
                        }
                        final Timer taskTimer = searcTimer;
                        TimerTask timer = new TimerTask()
                        {
                            @Override
                            public void run()
                            {
                                getServerDataManager().requestSearchContents(searchContentsParamsPopup);
                                taskTimer.cancel();
                            }
                        };
                        searcTimer.schedule(
                                timer,
                                (long)(Double.valueOf(getServerDataManager()
                                        .getDataModel().getStringProperty(
                                                "app.autohinting.minimumTimeRequest"))
                                        .doubleValue() * 1000));
                    }
                }
                else
                {
                    // Below the minimum length, the pending request is dropped and the popup is
                    // dismissed and rebuilt, so stale suggestions do not stay on screen.
                    if (searcTimer != null)
                    {
                        searcTimer.cancel();
                    }
                    autoCompletePopup.dismiss();
                    resetAutocompletePopup();
                }
            }
        });

        searchAutocomplete
                .setOnEditorActionListener(new TextView.OnEditorActionListener()
                {

                    public boolean onEditorAction(TextView v, int actionId,
                            KeyEvent event)
                    {

                        // Only the keyboard's search action is consumed (returning true); other
                        // actions return false and keep their default handling.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH)
                        {
                            // An empty field closes search without sending anything. Otherwise a
                            // full search for textToFind replaces any pending autocomplete work.
                            if (searchAutocomplete.getText().toString().length() > 0)
                            {
                                searchContentsParams = new SearchContentsParams(
                                        textToFind.toString());
                                searchContentsParams.setOffset(1);
                                searchContentsParams
                                        .setHits(getServerDataManager()
                                                .getDataModel()
                                                .getIntegerProperty(
                                                        "app.search.hits"));
                                if (searcTimer != null)
                                {
                                    searcTimer.cancel();
                                    searcTimer.purge();
                                }
                                getServerDataManager()
                                        .requestSearchContentsAllResult(searchContentsParams);

                            }
                            closedSearchContainer.setVisibility(View.VISIBLE);
                            searchAutocompleteContainer
                                    .setVisibility(View.GONE);
                            InputMethodManager imm = (InputMethodManager)getActivity()
                                    .getSystemService(
                                            Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(searchAutocomplete
                                                                .getWindowToken(),
                                                        0);
                                searchAutocomplete.setText("");
                            // Phones restore the logo, menu and search buttons and hide cancel;
                            // hideSearchHeaderItems then repeats the full reset for both layouts.
                            if (!isTablet)
                            {
                                logoClickableArea.setVisibility(View.VISIBLE);
                                menuButton.setVisibility(View.VISIBLE);
                                searchButton.setVisibility(View.VISIBLE);
                                cancelSearchButton.setVisibility(View.GONE);
                                if (autoCompletePopup != null && autoCompletePopup.isShowing()) {
                                autoCompletePopup.dismiss();
                                }
                                }
                            hideSearchHeaderItems();

                            return true;
                        }
                        return false;
                    }
                });

        logoClickableArea.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Header clicks are forwarded only after a listener has been set with
                // setOnHeaderInteractionListener; without one, these taps do nothing.
                if (onHeaderInteractionListener != null)
                {
                    onHeaderInteractionListener.onLogoPressed();
                }
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Search is closed before the menu opens, so the keyboard and popup do not stay on
                // top of the menu.
                if (onHeaderInteractionListener != null)
                {
                    hideSearchHeaderItems();
                    onHeaderInteractionListener.onMenuButtonPressed();
                }
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (onHeaderInteractionListener != null)
                {
                    onHeaderInteractionListener.onLoginButtonPressed();
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                
                // An open search-filter dialog is removed and the transaction is executed at once,
                // so the dialog is gone before the search field opens.
                Fragment prevSearchFilterDialog = getActivity().getSupportFragmentManager().findFragmentByTag(SearchFilterDialogWindowsPhone.TAG);
                if (prevSearchFilterDialog != null)
                {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .remove(prevSearchFilterDialog).commit();
                    getActivity().getSupportFragmentManager()
                            .executePendingTransactions();
                }
                
                // On phone, the Home_velo overlay is shown behind the search, and its click
                // listener is cleared so taps on it do nothing.
                if (!isTablet)
                {
                    if (getActivity().findViewById(R.id.Home_velo) != null)
                    {
                        View velo = getActivity().findViewById(R.id.Home_velo);
                        velo .setVisibility(View.VISIBLE);
                        velo.setOnClickListener(null);
                    }
                }
                // The button toggles. From the closed state it opens the field, focuses it and
                // requests the keyboard; otherwise it closes the field, hides the keyboard and
                // clears the text.
                if (closedSearchContainer.getVisibility() == View.VISIBLE)
                {
                    closedSearchContainer.setVisibility(View.GONE);
                    searchAutocompleteContainer.setVisibility(View.VISIBLE);
                    searchAutocomplete.requestFocus();
                    InputMethodManager imm = (InputMethodManager)getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchAutocomplete,
                                      InputMethodManager.SHOW_IMPLICIT);
                    // Phones hide the logo, menu and search button while search is open, leaving
                    // room for the field and the cancel button.
                    if (!isTablet)
                    {
                        logoClickableArea.setVisibility(View.INVISIBLE);
                        menuButton.setVisibility(View.INVISIBLE);
                        searchButton.setVisibility(View.GONE);
                        cancelSearchButton.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    closedSearchContainer.setVisibility(View.VISIBLE);
                    searchAutocompleteContainer.setVisibility(View.GONE);
                        InputMethodManager imm = (InputMethodManager)getActivity()
                                .getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchAutocomplete
                                                            .getWindowToken(),
                                                    0);
                        searchAutocomplete.setText("");

                        if (!isTablet)
                        {
                        logoClickableArea.setVisibility(View.VISIBLE);
                        menuButton.setVisibility(View.VISIBLE);
                        searchButton.setVisibility(View.GONE);
                    }
                }
            }
        });
        // The cancel button gets a listener only on phones, where it closes search through
        // hideSearchHeaderItems.
        if (!isTablet) {
        cancelSearchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                hideSearchHeaderItems();
            }
        });
        }

        // Clearing the text also fires onTextChanged, which shows the hint. When minimumChars is
        // above zero, it also cancels any pending request.
        searchAutocompleteClearButton
                .setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        searchAutocomplete.setText("");
                        autoCompletePopup.dismiss();
                    }
                });
        // Initial login state from the data model: tablets show the user-info button with the
        // first name, while phones hide the login and user-info controls. onResume repeats a
        // similar check.
        if (getDataModel().getUser() != null)
        {
            if (isTablet)
            {
                loginButton.setVisibility(View.GONE);
                userInfoButton.setVisibility(View.VISIBLE);
                userInfoLabel.setText(getDataModel().getUser()
                        .getProfileData().getFirstName());
            }
            else
            {
                loginButton.setVisibility(View.INVISIBLE);
                userInfoButton.setVisibility(View.INVISIBLE);
                userInfoLabel.setVisibility(View.INVISIBLE);
            }
        }
        // The popup layout is inflated only on tablets, and only once. The PopupWindow is also
        // built once, with a transparent background and outside touches enabled.
        userInfoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isTablet)
                {
                    if (userInfoPopupLayout == null)
                    {
                        createUserInfoPopupLayout();
                    }
                }
                if (userInfoPopup == null)
                {
                    userInfoPopup = new PopupWindow(userInfoPopupLayout);
                    userInfoPopup.setWindowLayoutMode(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    userInfoPopup.setBackgroundDrawable(getActivity()
                            .getResources().getDrawable(
                                    android.R.color.transparent));
                    userInfoPopup.setOutsideTouchable(true);

                    // The logout button is wired once, together with the popup.
                    userInfoPopupLayout.findViewById(
                            R.id.user_info_popup_logout_button)
                            .setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // Requires onHeaderInteractionListener to be set. The popup is
                                    // passed so the receiver can dismiss it.
                                    onHeaderInteractionListener
                                            .onLogoutButtonPressed(
                                                    userInfoPopup);
                                }
                            });
                }
                if (!userInfoPopupVisible)
                {
                    userInfoPopupVisible = true;
                    // The x offset is the button width minus the popup width minus padding_bigger,
                    // which moves the popup left. With a 200 px button, a 300 px popup and 20 px
                    // padding, the offset is -120, and the popup's right edge lands 20 px left of
                    // the button's.
                    userInfoPopup.showAsDropDown(
                            userInfoButton,
                            userInfoButton.getWidth()
                                    - (int)HeaderFragment.this
                                            .getResources()
                                            .getDimension(
                                                    R.dimen.user_info_popup_width)
                                    - (int)HeaderFragment.this
                                            .getResources()
                                            .getDimension(
                                                    R.dimen.padding_bigger), 0);
                }
                else
                {
                    userInfoPopupVisible = false;
                    userInfoPopup.dismiss();
                }
            }
        });

        // Must run after the view setup and before onResume, because initCastManager registers the
        // consumer built here.
        createCastListener();

        return layout;
    }

    @Override
    public void onResume()
    {
        // Repeats the login-state check on every resume; on phones it also makes the cancel-search
        // button invisible.
        if (getDataModel().getUser() != null)
        {
            if (isTablet)
            {
                loginButton.setVisibility(View.GONE);
                userInfoButton.setVisibility(View.VISIBLE);
                userInfoLabel.setText(getDataModel().getUser()
                        .getProfileData().getFirstName());
            }
            else
            {
                userInfoButton.setVisibility(View.INVISIBLE);
                userInfoLabel.setVisibility(View.INVISIBLE);
                cancelSearchButton.setVisibility(View.INVISIBLE);
            }
        }
        // loadData is skipped when the application reports that no data should load; in this class
        // it has an empty body.
        if (!InfinityApplication.isNoLoadData())
        {
            loadData();
        }
        if (!isTablet)
        {
            // Phones load the OpenSans regular font from assets on each resume and apply it to the
            // search field.
            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),"fonts/OpenSans-Regular.ttf");
            if (searchAutocomplete != null)
            {
                searchAutocomplete.setTypeface(typeface);
            }
        }
        // The cast manager is set up after super.onResume and undone in onPause, so its
        // registration lasts only while the fragment is resumed.
        super.onResume();
        /* CAST INIT MANAGER */
        initCastManager();
        /* SHOWCASE VIEW */
        if (!mShowShowCaseTask.showCaseWasShown())
        {
            // Until the hint has been shown, each resume replaces the layout listener on the cast
            // button. The first layout pass with the button visible removes the listener and posts
            // the hint after 1000 ms.
            if (mShowCaseLayoutListener != null)
            {
                mMediaRouteButton.removeOnLayoutChangeListener(mShowCaseLayoutListener);
            }
            mShowCaseLayoutListener = new View.OnLayoutChangeListener()
            {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom)
                {
                    if (v == mMediaRouteButton && v.getVisibility() == View.VISIBLE)
                    {
                        mMediaRouteButton.removeOnLayoutChangeListener(this);

                        // Any hint already pending is cancelled first, so at most one is queued.
                        if (mShowCaseViewHandler != null)
                        {
                            mShowCaseViewHandler.removeCallbacks(mShowShowCaseTask);
                            mShowCaseViewHandler = null;
                        }
                        mShowCaseViewHandler = new Handler();
                        mShowCaseViewHandler.postDelayed(mShowShowCaseTask, 1000);
                    }
                }
            };
            mMediaRouteButton.addOnLayoutChangeListener(mShowCaseLayoutListener);
        }
    }

    @Override
    public void onPause()
    {
        // A pending hint is cancelled, so it cannot be built after the fragment leaves the screen.
        if (mShowCaseViewHandler != null)
        {
            mShowCaseViewHandler.removeCallbacks(mShowShowCaseTask);
            mShowCaseViewHandler = null;
        }

        // Undoes initCastManager: removes the router callback, decrements the cast UI counter and
        // unregisters the consumer. mCastManager is non-null only when initCastManager took the
        // branch that also set mMediaRouter.
        if (mCastManager != null)
        {
            mMediaRouter.removeCallback(mRouterCallback);
            mCastManager.decrementUiCounter();
            mCastManager.removeListener(mCastConsumer, true);
        }
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    // The download-manager callbacks below have empty bodies, so download events leave the header
    // unchanged.
    @Override
    public void onSizeOfDownloadedContentById(String identifier, Number size)
    {
    }

    @Override
    public void onIdentifierListForAllDownloads(String[] identifierList)
    {
    }

    @Override
    public void onNumberOfDownloads(Number numberOfDownloads)
    {
    }

    @Override
    public void onDownloadStatus(TVCDownloadManager.DOWNLOAD_STATES status, String identifier,
            HashMap<String, Object> map)
    {
    }

    @Override
    public void onDownloadRemoved(String identifier)
    {
    }

    @Override
    public void onStoredVideoDataChanged(String identifier, TVCDownloadManager.DOWNLOAD_STATES status)
    {
    }

    @Override
    public void onError(TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS error)
    {
    }

    @Override
    public void onPathManifest(String identifier, String pathManifest)
    {
    }

    @Override
    public void onPathForSRT(String identifier, String pathForSrt)
    {
    }

    @Override
    public void onPathForTs(String identifier, String pathForTs)
    {
    }

    @Override
    public void onEmptyQueue()
    {
    }

    @Override
    public void onDCStop()
    {
    }

    @Override
    public void onDCResume()
    {
    }

    @Override
    public void loadData()
    {

    }

    // Consumes the back press and closes search when the field or its popup is showing; otherwise
    // returns false so the activity handles back.
    @Override
    public boolean handleBack()
    {
        if (searchAutocompleteContainer.getVisibility() == View.VISIBLE || (autoCompletePopup != null && autoCompletePopup.isShowing()))
        {
            hideSearchHeaderItems();
            return true;
        }
        return false;
    }

    @Override
    public void onNetworkChanged(NetworkUtil.NETWORK_CONNECTION_TYPE networkType)
    {
        switch (networkType)
        {
            // With a connection, login, search and the logo are enabled, and tablets show the
            // login button. Search and menu buttons become visible on both layouts.
            case TYPE_WIFI:
            case TYPE_MOBILE:
                if (isTablet)
                {
                    loginButton.setVisibility(View.VISIBLE);
                }
                loginButton.setEnabled(true);
                searchButton.setEnabled(true);
                logoClickableArea.setEnabled(true);
                // On tablets, a logged-in user replaces the login button with the enabled
                // user-info button and label.
                if (getDataModel() != null && getDataModel().getUser() != null)
                {
                    if (isTablet)
                    {
                        loginButton.setVisibility(View.GONE);
                        userInfoButton.setEnabled(true);
                        userInfoLabel.setEnabled(true);
                        userInfoButton.setVisibility(View.VISIBLE);
                        userInfoLabel.setVisibility(View.VISIBLE);
                    }
                }
                searchButton.setVisibility(View.VISIBLE);
                menuButton.setVisibility(View.VISIBLE);
                break;
            // Without a connection, login, user info, search and menu are hidden, the logo area is
            // disabled, and any open search is closed with its text cleared. Tablets also disable
            // the search button.
            case TYPE_NOT_CONNECTED:
                loginButton.setEnabled(false);
                if (isTablet)
                    searchButton.setEnabled(false);
                searchButton.setVisibility(View.GONE);
                menuButton.setVisibility(View.GONE);
                userInfoButton.setEnabled(false);
                userInfoLabel.setEnabled(false);
                logoClickableArea.setEnabled(false);
                userInfoButton.setVisibility(View.GONE);
                userInfoLabel.setVisibility(View.GONE);
                loginButton.setVisibility(View.GONE);
                closedSearchContainer.setVisibility(View.VISIBLE);
                searchAutocompleteContainer.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager)getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchAutocomplete.getWindowToken(),
                                            0);
                searchAutocomplete.setText("");

                break;
            default:
                break;
        }
    }

    // Returns the header to its closed-search state: field hidden, keyboard hidden, text cleared,
    // popup dismissed, and logo, menu and search buttons visible. Requires onCreateView to have
    // run, because autoCompletePopup is used without a null check.
    private void hideSearchHeaderItems()
    {
        closedSearchContainer.setVisibility(View.VISIBLE);
        searchAutocompleteContainer.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchAutocomplete.getWindowToken(), 0);
        searchAutocomplete.setText("");
        autoCompletePopup.dismiss();
        logoClickableArea.setVisibility(View.VISIBLE);
        menuButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        if (cancelSearchButton != null)
        {
            cancelSearchButton.setVisibility(View.GONE);
        }
        // On phones, the Home_velo overlay shown when search opened is hidden again.
        if (!isTablet) {
            if (getActivity().findViewById(R.id.Home_velo) != null)
            {
                View velo = getActivity().findViewById(R.id.Home_velo);
                velo .setVisibility(View.GONE);
            }
        }
    }

    // Builds the tablet user-area popup from properties: app.header.userArea.itemsCount gives the
    // count, and each index i reads app.header.userArea.<i>.title and app.header.userArea.<i>.url.
    private void createUserInfoPopupLayout()
    {
        userInfoPopupLayout = ( (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.user_info_popup, null);
        LinearLayout container_user_area = (LinearLayout)userInfoPopupLayout
                .findViewById(R.id.container_user_area);
        for (int i = 0; i < getDataModel().getIntegerProperty(
                "app.header.userArea.itemsCount"); i++)
        {
            View child = ( (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.user_info_popup_item, null);
            TextView label = (TextView)child
                    .findViewById(R.id.user_info_item_label);
            // An item is added only when both its title and its url are non-empty. For example,
            // with two items where only item 0 has a url, only item 0 and one divider appear. The
            // title is upper-cased.
            if (getDataModel().getStringProperty(
                    "app.header.userArea." + i + ".title") != null &&                     
                    !getDataModel().getStringProperty("app.header.userArea."
                            + i + ".title").equalsIgnoreCase(""))
            {
                            label.setText(getDataModel().getStringProperty("app.header.userArea." +i+".title").toUpperCase());
                            if (getDataModel().getStringProperty("app.header.userArea." + i + ".url") != null && !getDataModel().getStringProperty("app.header.userArea." + i + ".url").equalsIgnoreCase(""))
                        {
                            // The index is stored as the view tag so the click listener can
                            // rebuild the url key from the tapped view.
                            child.setTag(i);
                            child.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // The tag holds an Integer, so the concatenation gives the same
                                // key that was used when the item was built; the url opens with
                                // ACTION_VIEW.
                                String url = getDataModel().getStringProperty("app.header.userArea." + v.getTag() + ".url");
                                Intent intentUrl = new Intent(Intent.ACTION_VIEW);
                                intentUrl.setData(Uri.parse(url));
                                startActivity(intentUrl);
                            }
                        });
                        container_user_area.addView(child);
                            View divider_category = LayoutInflater.from( getActivity() ).inflate( R.layout.user_info_popup_divider, container_user_area, false );
                        container_user_area.addView(divider_category);
                        }
                }
                    

            }
            // Requests a new layout pass once all items have been added.
            userInfoPopupLayout.requestLayout();


        }

    // Creates a fresh autocomplete popup with its list and all-results footer, replacing the
    // previous one. Callers in this class either dismiss the old popup first or call this only
    // when it is not showing.
    protected void resetAutocompletePopup()
    {
        View root = ((LayoutInflater) getActivity().getSystemService(
                                                                     Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.search_popup, null, false);
        if (isTablet)
        {
            // Tablet popup: as wide as the search field and search_eight high.
            autoCompletePopup = new PopupWindow(root,
                                                searchAutocomplete.getWidth(),
                                                (int)getResources().getDimension(
                                                                                 R.dimen.search_eight),
                                                                        true);
            }
        else
        {
            // The phone popup covers the full display size. INPUT_METHOD_NEEDED keeps the keyboard
            // available above it, and the background is white.
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            autoCompletePopup = new PopupWindow(root, width, height, true);
            autoCompletePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            autoCompletePopup.setBackgroundDrawable(getResources().getDrawable(R.color.white));
        }

        // Not focusable, so the search field keeps focus and typing continues while the list is
        // shown; touches inside the popup still work.
        autoCompletePopup.setFocusable(false);
        autoCompletePopup.setTouchable(true);
        // Only tablets let a tap outside the popup close it.
        autoCompletePopup.setOutsideTouchable(isTablet);
        // The list reference is refreshed each time, so the handler fills the list of the current
        // popup.
        searchPopupListView = (ListView)root.findViewById(R.id.searchPopupList);
        if (isTablet)
        {
            // The footer label comes from app.label.autohinting.allResults, and tapping it starts
            // a full search for textToFind with app.search.hits rows. The tablet branch closes the
            // UI inline; the phone branch calls hideSearchHeaderItems, which also restores the
            // header buttons.
            Button searcFooter = (Button)root.findViewById(R.id.searcFooter);
            searcFooter.setText((CharSequence) getDataModel().getPropertiesList()
                    .get("app.label.autohinting.allResults"));
        searcFooter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                searchContentsParams = new SearchContentsParams(textToFind.toString());
                searchContentsParams.setOffset(1);
                searchContentsParams.setHits(getServerDataManager()
                        .getDataModel().getIntegerProperty("app.search.hits"));

                getServerDataManager().requestSearchContentsAllResult(searchContentsParams);
                autoCompletePopup.dismiss();
                closedSearchContainer.setVisibility(View.VISIBLE);
                        searchAutocompleteContainer.setVisibility(View.GONE);
                        searchAutocomplete.setText("");
                        InputMethodManager imm = (InputMethodManager)getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(
                        searchAutocomplete.getWindowToken(), 0);
            }
            });
        }
        else
        {
            Button searcFooter = (Button)root.findViewById(R.id.searcFooter);
            searcFooter.setText((CharSequence) getDataModel().getPropertiesList()
                    .get("app.label.autohinting.allResults"));
            searcFooter.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    searchContentsParams = new SearchContentsParams(textToFind.toString());
                    searchContentsParams.setOffset(1);
                    searchContentsParams.setHits(getServerDataManager()
                            .getDataModel().getIntegerProperty("app.search.hits"));

                    getServerDataManager().requestSearchContentsAllResult(searchContentsParams);
                    hideSearchHeaderItems();
        }
            });

    }

    }

    // Callback type handed to SuggestedResultAdapter; handleClick receives the tapped popup row.
    public abstract class SearchInteractionListener
    {
        public abstract void handleClick(GenericData item);
    }

    // Target for logo, menu, login and logout events; until it is set, those clicks do nothing,
    // apart from logout, which needs it.
    public void setOnHeaderInteractionListener(
            OnHeaderInteractionListener onHeaderInteractionListener)
    {
        this.onHeaderInteractionListener = onHeaderInteractionListener;
    }

    /* ---------------------------------------------------------------- START GOOGLE CAST CUSTOMIZATION */
    public void initCastManager() { 
        // Initialize mCastManager
        mCastManager = CastManager.getInstance();
        // Gets the shared cast manager and registers this fragment's consumer. If a session is
        // already casting, it syncs with a valid remote user or clears the session. It then
        // attaches a new route callback with active scanning, sets up the cast button and asks
        // HomeActivity to refresh its cast fragment. Nothing happens when no manager exists.
        if (mCastManager != null)
        {
            if (MyConstants.LOG_IS_ENABLED)
            {
                Log.v("MyTag", "HeaderFragment - initCastManager()");
            }
            mCastManager.addListener(mCastConsumer, true);
            if (CastManager.isCasting())
            {
                // With a valid remote user, a status request is sent and the current media is kept
                // for a later disconnect; otherwise the session is cleared.
                if (Cast.isRemoteUserValid())
                {
                    sendStatusMessage();
                    mMediaInfo = mCastManager.getMediaInfo();
                }
                else
                {
                    mCastManager.clearSession();
                }
            }

            mMediaRouter = MediaRouter.getInstance(getActivity().getApplicationContext());

            // The previous callback is removed before a new one is made, so repeated resumes do
            // not stack callbacks.
            if (mRouterCallback != null)
            {
                mMediaRouter.removeCallback(mRouterCallback);
            }
            createRouterCallback();
            // CALLBACK_FLAG_PERFORM_ACTIVE_SCAN asks the router to scan actively for devices while
            // the callback is registered.
            mMediaRouter.addCallback(mCastManager.getMediaRouteSelector(), mRouterCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);

            Drawable d = getResources().getDrawable(R.drawable.custom_mr_ic_media_route_holo_light);
            Utils.setRemoteIndicatorDrawable(mMediaRouteButton, d);

            mMediaRouteButton.setRouteSelector(mCastManager.getMediaRouteSelector());
            // Initialize the Media Router session if necessary
            mCastManager.addMediaRouterButton(mMediaRouteButton);

            // Route dialogs come from CustomDialogFactory2; the button is then shown only if a
            // route is already available.
            mMediaRouteButton.setDialogFactory(new CustomDialogFactory2());
            if(mCastManager != null)
            {
                showMediaRouteButton();
            }
            ( (HomeActivity) getActivity()).toggleCastFragment();
        }
    }

    private void createCastListener()
    {
        // Consumer registered in initCastManager; each cast event also asks HomeActivity to
        // refresh its cast fragment.
        mCastConsumer = new CastConsumer()
        {
            @Override
            public void onApplicationConnected(
                    ApplicationMetadata appMetadata, String sessionId,
                    boolean wasLaunched)
            {
                super.onApplicationConnected(appMetadata, sessionId,
                                             wasLaunched);
                // A new application connection resets the disconnect and status-request flags. It
                // then syncs with the receiver if the connection and user are valid, and otherwise
                // clears the session.
                isCcastDisconnect = false;
                ( (HomeActivity) getActivity()).toggleCastFragment();
                isAlreadyRequestMessage = false;
                if(CastManager.isConnected() && Cast.isRemoteUserValid())
                {
                    sendStatusMessage();
                    mMediaInfo = mCastManager.getMediaInfo();
                }
                else
                {
                    mCastManager.clearSession();
                }
            }

            @Override
            public void onConnected()
            {
                super.onConnected();
            }

            @Override
            public void onDisconnected()
            {
                super.onDisconnected();
                ( (HomeActivity) getActivity()).toggleCastFragment();
                // The content id comes from the last known media info, or 0 when none is known.
                int castContentId = 0;
                if(mMediaInfo != null)
                {
                        castContentId = Cast.getInt(mMediaInfo, "contentId");
                    }
                // With a valid remote user, the cast position becomes the bookmark. When no
                // request is pending and a user is logged in, content details are requested, and
                // the handler then starts the local player.
                if (Cast.isRemoteUserValid())
                {
                    mBookmarkCast = (int)mCastManager.getPosition();
                    if (!isGetAggregatedGo 
                            && ServerDataManager.getInstance().getDataModel().getUser() != null)
                    {
                        final GetAggregatedContentDetailsParams paramsAggregated;
                        paramsAggregated = new GetAggregatedContentDetailsParams(castContentId);
                        ServerDataManager.getInstance().requestGetAggregatedContentDetails(paramsAggregated);
                        isCcastDisconnect = true;
                        isGetAggregatedGo = true;
                    }
                }
            }

            @Override
            public void onRemoteMediaPlayerMetadataUpdated()
            {
                super.onRemoteMediaPlayerMetadataUpdated();
                ( (HomeActivity) getActivity()).toggleCastFragment();
                // Keeps mMediaInfo current. A status request is sent once per connection, and the
                // session is cleared when the remote user is no longer valid; any exception is
                // printed.
                mMediaInfo = mCastManager.getMediaInfo();
                if (!isAlreadyRequestMessage)
                {
                    sendStatusMessage();
                }
                try
                {
                    if (!Cast.isRemoteUserValid())
                    {
                        mCastManager.clearSession();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDataMessageReceived(final String message)
            {
                super.onDataMessageReceived(message);
                try {
                    // Messages carrying sub or lang update the stored audio and subtitle. Other
                    // messages change nothing, and unparseable JSON only prints the exception.
                    JSONObject messageObject = new JSONObject(message);
                    if (!messageObject.isNull("sub") || !messageObject.isNull("lang"))
                    {
                        setAssetFromMessageReceived(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };
    }

    private void createRouterCallback() 
    {
        // PremiumRouterCallback is built with this fragment as its route-count listener, so route
        // availability reaches onRouteCountChanged.
        mRouterCallback = new PremiumRouterCallback(this) 
        {

            @Override
            public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route)
            {
                super.onRouteSelected(router, route);
                ( (HomeActivity) getActivity()).toggleCastFragment();
            }

            // Unselecting a route stops current playback if casting, stops the receiver
            // application and disconnects the device. Exceptions are printed, and the activity's
            // cast fragment is refreshed either way.
            @Override
            public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info)
            {
                super.onRouteUnselected(router, info);
                /*TERMINA APP SU TV*/
                try 
                {
                    if (CastManager.isCasting()) 
                    {
                       mCastManager.stop();
                     }   
                     mCastManager.stopApplication();
                     mCastManager.disconnectDevice(true, true, false);
                } catch (Exception e) {
                  e.printStackTrace();
                 }
                    ( (HomeActivity) getActivity()).toggleCastFragment();
            }
        };
    }

    // Public so other screens can hide the cast button; it does nothing when the button has not
    // been found yet.
    public void hideMediaRouteButton()
    {
        if(MyConstants.LOG_IS_ENABLED)
        {
            Log.v("MyTag", "HeaderFragment - hideMediaRouteButton()");
        }
        if(mMediaRouteButton != null)
        {
            mMediaRouteButton.setVisibility(View.GONE);
        }
    }

    public void showMediaRouteButton() 
    {
        // The button is shown only when a cast manager exists and a route matching its selector is
        // available, ignoring the default route; otherwise its visibility is left unchanged.
        if(mCastManager != null && 
                mMediaRouter.isRouteAvailable(mCastManager.getMediaRouteSelector(), MediaRouter.AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE) && 
                    mMediaRouteButton != null)
        {
            mMediaRouteButton.setVisibility(View.VISIBLE);
        } 
    }

    // Called through PremiumRouterCallback; when routes disappear, the button is hidden without
    // further checks.
    @Override
    public void onRouteCountChanged(boolean routesAvailable) 
    {
        if(routesAvailable)
        {
            if(!isDownloadContent)
            {
                showMediaRouteButton();
            }
        }
        else
        {
            mMediaRouteButton.setVisibility(View.GONE);
        }
    }
    /* ---------------------------------------------------------------- END GOOGLE CAST CUSTOMIZATION */

    /* LANGUAGE AND SUBTITLE SYNC USING MESSAGING */
    private void setAssetFromMessageReceived(final String message)
    {
        // If both keys are null, audio and subtitle are cleared to empty. A sub object whose
        // Status is on, in any case, is stored whole as JSON text, and any other status clears the
        // subtitle. lang is stored as a string. A sub without Status throws JSONException, which
        // is caught, so lang is not updated in that case.
        try {
            JSONObject messageObject = new JSONObject(message);
            if (messageObject.isNull("sub") && messageObject.isNull("lang"))
            {
                mSelectedAudioTrack = "";
                mSelectedSubtitle = "";
            }
            else
            {
                if (!messageObject.isNull("sub"))
                {
                    JSONObject lastSub = messageObject.getJSONObject("sub");
                    if (lastSub.getString("Status").equalsIgnoreCase("on"))
                    {
                        mSelectedSubtitle = lastSub.toString();
                    }
                    else
                    {
                        mSelectedSubtitle = "";
                    }
                }
                if (!messageObject.isNull("lang"))
                {
                    mSelectedAudioTrack = messageObject.getString("lang");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Marks the request as sent before delegating to the cast manager, so later metadata updates
    // do not send another until the next application connection.
    private void sendStatusMessage() {
         isAlreadyRequestMessage = true;
         mCastManager.sendStatusMessage();
     }
    /**
     * PRIVATE CLASS THAT MANAGE SHOW SHOWCASEVIEW USED FOR EMULATE TOOLTIP
     * BUBBLE
     * */
    private class ShowShowCaseTask implements Runnable
    {
        /**
         * Set after the first run and never reset; onResume checks it to decide whether to arm the
         * layout listener.
         */
        private boolean wasShown = false;

        public boolean showCaseWasShown()
        {
            return wasShown;
        }

        private void setShowCaseWasShown()
        {
            wasShown = true;
        }

        @Override
        public void run()
        {
            // Builds the hint targeting the cast button, with an Italian title inviting the user
            // to tap to watch videos on the TV, a light style and centred text.
            mShowcaseView = new ShowcaseView.Builder(getActivity(), true)
                    .setTarget(new ViewTarget(mMediaRouteButton))
                    .setContentTitle("Tocca per vedere i video\nsul tuo TV")
                    .singleShot(1L).setStyle(R.style.ShowcaseView_Light).build();

            mShowcaseView.setShouldCentreText(true);

            mShowcaseView.setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View v)
                {
                    // Tapping the hint enables the cast button.
                    mMediaRouteButton.setEnabled(true);
                }
            });

            setShowCaseWasShown();
        }
    }
   

}
