/*
 * Drives the detail screen for a series, season or episode given as the source content. loadData
 * works out the series and season ids, then asks the server data manager for the season list, the
 * selected season's details and its episode list, and for episode details, rights, prices and CDN
 * data. Every reply arrives later as a Message on mHandler, which switches on msg.what and acts
 * only when msg.arg1 matches the currently selected series, season or episode id, so those
 * selection fields are the state that ties each reply to its request. A play or download tap sets
 * doAction and requests episode details; the details reply loads rights, and handleCheckRights
 * then shows prices, dialogs or device registration, or continues to performDownload or
 * performPlayCheck, whose CDN reply ends in startPlayer. Tablet and phone layouts hold different
 * views, so many fields are null in one mode and the code checks isTablet before touching them.
 */
package it.mediaset.premiumplay.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantanor.downloadmanager.frontend.TVCDownloadManager;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.activity.BaseFragmentActivity;
import it.mediaset.premiumplay.activity.DetailActivity;
import it.mediaset.premiumplay.activity.EpisodeDetailActivity;
import it.mediaset.premiumplay.activity.HomeActivity;
import it.mediaset.premiumplay.adapter.ContentArrayAdapter;
import it.mediaset.premiumplay.adapter.DetailPagerAdapter;
import it.mediaset.premiumplay.cast.Cast;
import it.mediaset.premiumplay.cast.CastManager;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.AggregatedContentDetails;
import it.mediaset.premiumplay.data.model.AggregatedContentRightsData;
import it.mediaset.premiumplay.data.model.AreaContratto;
import it.mediaset.premiumplay.data.model.CDNData;
import it.mediaset.premiumplay.data.model.ContentData;
import it.mediaset.premiumplay.data.model.ContentInfo;
import it.mediaset.premiumplay.data.model.GeneriElement;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.model.MetaData;
import it.mediaset.premiumplay.data.model.RatingData;
import it.mediaset.premiumplay.data.model.SolutionOfferPriceData;
import it.mediaset.premiumplay.data.model.SubscriptionValues;
import it.mediaset.premiumplay.data.model.SuggestedData;
import it.mediaset.premiumplay.data.model.Variant;
import it.mediaset.premiumplay.data.model.xml.AdvXMLObject;
import it.mediaset.premiumplay.data.objects.BaseAbstractLoggingRow;
import it.mediaset.premiumplay.data.params.GetAdvParams;
import it.mediaset.premiumplay.data.params.GetAggregatedContentDetailsParams;
import it.mediaset.premiumplay.data.params.GetCDNParams;
import it.mediaset.premiumplay.data.params.GetContentListParams;
import it.mediaset.premiumplay.data.params.RatingParams;
import it.mediaset.premiumplay.data.params.SetFavoriteParams;
import it.mediaset.premiumplay.dialog.CustomAlertDialog;
import it.mediaset.premiumplay.dialog.GenericDialog;
import it.mediaset.premiumplay.dialog.LoginDialog;
import it.mediaset.premiumplay.dialog.PlotSerieDialog;
import it.mediaset.premiumplay.dialog.PurchaseDialog;
import it.mediaset.premiumplay.dialog.RatingDialog;
import it.mediaset.premiumplay.dialog.ReactiveSubscriptionDialog;
import it.mediaset.premiumplay.dialog.RegisterDeviceDialog;
import it.mediaset.premiumplay.discretix.StartPlayerActivity;
import it.mediaset.premiumplay.discretix.secureplayer.utils.PlayerUtils;
import it.mediaset.premiumplay.download.DownloadService;
import it.mediaset.premiumplay.listener.OnContentArrayInteractionListener;
import it.mediaset.premiumplay.navigation.NavigationTracker;
import it.mediaset.premiumplay.utils.CDNUtils;
import it.mediaset.premiumplay.utils.ExpandCollapseAnimation;
import it.mediaset.premiumplay.utils.ImageLoader;
import it.mediaset.premiumplay.utils.NetworkUtil;
import it.mediaset.premiumplay.utils.Utils;
import it.mediaset.premiumplay.telvanex.AdvOrcaPlayerActivity;
import it.mediaset.premiumplay.widget.ContentArray;
import it.mediaset.premiumplay.widget.LoadExpandImageView;
import it.mediaset.premiumplay.widget.LoadFadeImageView;
import it.mediaset.premiumplay.widget.RatingView;
import it.mediaset.premiumplay.widget.StickyScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Several names used here (sourceContent, mHandler, isTablet, mCpIdCC, contentData, areaInputs,
 * downloadStartedFromFragment, mSerieDetailFragmentActive) are not declared in this class and come
 * from BaseDetailFragment; the protected perform*, populate*Area and episode* methods below
 * override hooks of that base class.
 */
public class SerieDetailFragment extends BaseDetailFragment {
    /**
     * Animation length handed to every ExpandCollapseAnimation, so expanding one episode row and
     * collapsing another in the same toggle take the same time.
     */
    private static final int EXPAND_COLLAPSE_ANIMATION_DURATION = 250;
    /**
     * Argument key shared by newInstance, which writes the start time, and onCreate, which reads
     * it back into startTime for the profiling log in handleCheckRights.
     */
    private static final String EXTRA_START_TIME = "start_time";
    private StickyScrollView scrollView;
    private LoadExpandImageView headerImageView;
    private View headerImageViewOverlay;
    private View header;
    /**
     * Tablet only: filled by populateSerieRadioGroup with one radio per season whose view id is
     * its index in the season list, so a checked id maps straight to
     * getContentList(seriesCategoryId).get(checkedId).
     */
    private RadioGroup seasonsRadioGroup;

    private TextView title, subtitle;
    private View seasonAllEpisodes;
    private LoadFadeImageView poster;
    private ImageView overlayLabel;
    /**
     * The tablet layout uses favouriteButton and voteButton, the phone layout favouritePhoneButton
     * and votePhoneButton; whichever pair the current layout lacks stays null.
     */
    private ImageView favouriteButton;
    private Button favouritePhoneButton;
    private View voteButton;
    private Button votePhoneButton;
    private View shareFacebookButton;
    private ImageView parentalControlIcon, contentTipologyIcon;
    private RatingView rating;


    private TextView synopsis;
    private TextView subs;
    private TextView languages;
    private View subsRow;
    private View languagesRow;
    private ImageView infoLabel;
    private TextView expirationDate;
    private TextView director;
    private TextView cast;
    private TextView tags;
    private View tagsRow;
    private View episodeDetailTypeContainer;
    private TextView episodeDetailTypeTextView;
    private View availableOnSection;
    /**
     * The second line exists only on phone, where populateAvailableOn moves every icon after the
     * fifth onto it; on tablet the field stays null.
     */
    private LinearLayout availableOnContainer, availableOnContainerSecondLine;

    private LinearLayout plotLinearLayout;

    private ContentArray similarContentsArray;
    private LinearLayout similarContainer;

    private View extraSection;
    private LinearLayout extraContainer;
    private LinearLayout episodesContainer;

    /**
     * lastExpandedCategory is the episode row currently open, or null when none is; toggle
     * compares against it to choose between opening, closing or swapping rows.
     */
    private View seasonAreaC, lastExpandedCategory;

    /**
     * Set by episodeStartDownload with the view that started the download.
     */
    private View downloadButton;

    private PowerManager powerManager;

    /**
     * Time passed in through the arguments; handleCheckRights logs it as the start of the
     * page-loading profile entry.
     */
    long startTime;

    /**
     * True while no expand or collapse animation runs; expand and collapse clear it and the
     * animation listener sets it back at the end, so toggle taps arriving mid-animation do
     * nothing.
     */
    boolean flagToggleAnimation = true;

    /**
     * isCheckForInfSpan makes the next matching rights reply call getCDNForInfSpan instead of
     * handleCheckRights; isFirstStart carries the argument given to
     * getCheckAggregatedRightsForInfSpan through to that call.
     */
    boolean isCheckForInfSpan = false;
    boolean isFirstStart = false;

    /**
     * Offers from the last GET_PRICE_LOADED reply; performRent hands this list to PurchaseDialog,
     * so it is null until a price reply has arrived.
     */
    private ArrayList<SolutionOfferPriceData> solutionOfferPriceList;

    /**
     * Ids the reply handler compares with msg.arg1: series ids come from loadData, the season pair
     * from setSelectedSeason, and the selected episode from taps, onResume, onActivityResult or
     * loadData.
     */
    private Integer seriesContentId = null;
    private Integer seriesCategoryId = null;
    private Integer selectedSeasonContentId = null;
    private Integer selectedSeasonCategoryId = null;
    private Integer selectedEpisodeContentId = null;
    /**
     * Null until the details of the sample episode arrive; while null, an episode-list reply
     * requests details for sampleEpisodeContentId, and once set, populateClosedEpisodesBArea draws
     * every row with this one vod type.
     */
    private Constants.VOD_TYPE episodesVodType = null;
    /**
     * Episode whose details decide episodesVodType: the source episode when opened from an
     * episode, else the first episode of the loaded season.
     */
    private Integer sampleEpisodeContentId = null;

    /**
     * Built on the first vote tap and reused afterwards, so later taps show the same dialog
     * instance for the same source content.
     */
    private RatingDialog ratingDialog = null;

    /**
     * Favourite state as last confirmed by SET_FAVORITE_LOADED; a tap sends the opposite flag, so
     * it is false until a confirmation arrives.
     */
    private boolean favourite = false;

    private boolean exitPopupExSubscriber = true;

    /**
     * Details of the episode most recently loaded; handleCheckRights, the CDN and download replies
     * and startPlayer read it, so it must be set before they run.
     */
    private AggregatedContentDetails mCurrentEpisodeAggregatedContentDetail = null;

    /**
     * Details of the selected season, set by the season details reply; populateInfo and the plot
     * dialog read it.
     */
    private AggregatedContentDetails mCurrentSeasonAggregatedContentDetail = null;
    /**
     * Pending episode action: "" after onResume or openEpisode, "play", "download", or "toggle"
     * after any row toggle; handleCheckRights decides dialogs, download and play from it.
     */
    private String doAction;



    /**
     * Builds the fragment with the content and start time in its arguments, and when the content
     * is non-null also stores its content id under "contentId" in the private "lastSourceContent"
     * preferences; commit writes synchronously before the fragment is returned.
     */
    public static SerieDetailFragment newInstance(GenericData sourceContent, long startTime){
        SerieDetailFragment f = new SerieDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("extra_source_content", sourceContent);
        args.putLong(EXTRA_START_TIME, startTime);
        f.setArguments(args);
        if(sourceContent!=null){
            SharedPreferences sharedPref = InfinityApplication.getContext().getSharedPreferences("lastSourceContent",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("contentId", sourceContent.getContentId());
            editor.commit();
        }
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the values newInstance put into the arguments; onCreateView, loadData and the
        // handler all depend on sourceContent being set here.
        sourceContent = (GenericData) getArguments().getSerializable("extra_source_content");
        startTime = getArguments().getLong(EXTRA_START_TIME);
        registerForReload();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The handler must exist before any request is sent, since every server reply is delivered
        // to mHandler; it is created only when null, so a recreated view keeps the same handler.
        initResponseHandler();

        View layout = inflater.inflate(R.layout.serie_detail_fragment, container, false);

        scrollView = (StickyScrollView) layout.findViewById(R.id.serie_detail_scrollview);
        headerImageView = (LoadExpandImageView) layout.findViewById(R.id.serie_detail_image_header);
        headerImageViewOverlay = layout.findViewById(R.id.serie_detail_image_header_overlay);

        header = layout.findViewById(R.id.serie_detail_header);

        // The season selector starts hidden and is shown only when a season-list reply has more
        // than one season.
        if (isTablet) {
            seasonsRadioGroup = (RadioGroup) layout.findViewById(R.id.serie_detail_serie_radiogroup);
            seasonsRadioGroup.setVisibility(View.GONE);
        }
        title = (TextView) layout.findViewById(R.id.serie_detail_title);

        subtitle = (TextView) layout.findViewById(R.id.serie_detail_subtitle);
        seasonAllEpisodes = layout.findViewById(R.id.serie_detail_area_A);
        poster = (LoadFadeImageView) layout.findViewById(R.id.serie_detail_poster);
        overlayLabel = (ImageView) layout.findViewById(R.id.bollino_type_noleggio);
        if (isTablet) {
            favouriteButton = (ImageView) layout.findViewById(R.id.serie_detail_favourite_checkbox);
            voteButton = layout.findViewById(R.id.serie_detail_vote_button);
            shareFacebookButton = layout.findViewById(R.id.serie_detail_share_facebook_button);
        } else {
            favouritePhoneButton = (Button) layout.findViewById(R.id.serie_detail_favourite_button);
            votePhoneButton = (Button) layout.findViewById(R.id.serie_detail_vote_button);
            setRobotoFontToButton(favouritePhoneButton);
            setRobotoFontToButton(votePhoneButton);
        }

        parentalControlIcon = (ImageView) layout.findViewById(R.id.serie_detail_icon_parental_control);
        contentTipologyIcon = (ImageView) layout.findViewById(R.id.serie_detail_icon_content_tipology);
        rating = (RatingView) layout.findViewById(R.id.serie_detail_rating);
        subs = (TextView) layout.findViewById(R.id.serie_detail_subs);

        languages = (TextView) layout.findViewById(R.id.serie_detail_languages);
        subsRow = layout.findViewById(R.id.serie_detail_subs_label);
        languagesRow = layout.findViewById(R.id.serie_detail_languages_label);
        // Language and subtitle rows start hidden and are shown by populateInfo or
        // populateExtraInfo only when the variant has entries for them.
        languagesRow.setVisibility(View.GONE);
        subsRow.setVisibility(View.GONE);
        subs.setVisibility(View.GONE);
        episodeDetailTypeTextView = (TextView) layout.findViewById(R.id.episode_detail_type);
        episodeDetailTypeContainer = layout.findViewById(R.id.episode_detail_type_row);
        director = (TextView) layout.findViewById(R.id.serie_detail_director);
        cast = (TextView) layout.findViewById(R.id.serie_detail_cast);
        tags = (TextView) layout.findViewById(R.id.serie_detail_tags);
        tagsRow = layout.findViewById(R.id.serie_detail_tags_row);
        synopsis = (TextView) layout.findViewById(R.id.serie_detail_synopsis);

        seasonAreaC = layout.findViewById(R.id.serie_detail_area_C);

        episodesContainer = (LinearLayout) layout.findViewById(R.id.serie_detail_episode_list_container);

        extraSection = layout.findViewById(R.id.serie_detail_extra_section);
        extraContainer = (LinearLayout) layout.findViewById(R.id.serie_detail_extra_container);
        infoLabel = (ImageView) layout.findViewById(R.id.movie_info_label);
        if (!isTablet) {
            similarContentsArray = (ContentArray) layout.findViewById(R.id.movie_detail_similar_contents);
            similarContainer = (LinearLayout) layout.findViewById(R.id.movie_detail_similar_container);

        }
        availableOnSection = layout.findViewById(R.id.serie_detail_available_on_section);
        availableOnContainer = (LinearLayout) layout.findViewById(R.id.serie_detail_available_on_container);
        if (!isTablet)
            availableOnContainerSecondLine = (LinearLayout) layout.findViewById(R.id.serie_detail_available_on_container_second_line);
        expirationDate = (TextView) layout.findViewById(R.id.serie_detail_end_date);
        if (!isTablet) {

            plotLinearLayout = (LinearLayout) layout.findViewById(R.id.serie_plot_layout);

            // Phone shows the plot in a dialog built from the source content and the current
            // season details, which are null until the season details reply has arrived.
            plotLinearLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlotSerieDialog mPlotSerieDialog = new PlotSerieDialog(sourceContent, mCurrentSeasonAggregatedContentDetail);

                    mPlotSerieDialog.showOnlyOnce(getActivity().getSupportFragmentManager(), PlotSerieDialog.TAG);
                }

            });
        }

        if (isTablet) {
            seasonAllEpisodes.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Scrolls so the episode list starts just below the header: with the list top
                    // at 1200 and a header 200 high the target y is 1000.
                    scrollView.smoothScrollTo(0, episodesContainer.getTop() - header.getHeight());
                }
            });
            seasonsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    // Radio ids equal season indexes, so the checked id picks the season whose
                    // content and category ids are then requested by setSelectedSeason.
                    setSelectedSeason(getDataModel().getContentList(seriesCategoryId).get(checkedId).getContentId(), getDataModel().getContentList(seriesCategoryId).get(checkedId).getCategoryId());
                }
            });
        }
        if (!isTablet) {
            // The similar-contents section stays hidden until GET_SIMILAR_CONTENTS_LOADED brings a
            // non-empty list for this content.
            similarContainer.setVisibility(View.GONE);
            similarContentsArray.setContentData(null);

            similarContentsArray.setOnContentArrayInteractionListener(new OnContentArrayInteractionListener() {
                @Override
                public void onContentSelected(ArrayList<GenericData> contentList, GenericData sourceContent) {
                    // The listener parameter named sourceContent is the tapped item and hides the
                    // field, so the header title uses SerieDetailFragment.this.sourceContent to
                    // name this series after the similar label.
                    getDataModel().setSimilarDetailData(contentList);
                    startDetailActivity(false, sourceContent.getContentId(),
                            getDataModel().getStringProperty("app.label.detail.similar") + " - " +
                                    SerieDetailFragment.this.sourceContent.getContentTitle(), true);
                }

                @Override
                public void onTitleClicked() {
                }

                @Override
                public void onMoreClicked() {
                }
            });
        }
        // Rating shows zero until updateRating or a rating reply supplies a value.
        rating.setDimension(1);
        rating.setRating(0);

        if (isTablet) {
            // Sharing is offered only when enhancements are enabled; otherwise the button and its
            // label are both hidden.
            if (InfinityApplication.getInstance().areEnhancementsEnabled()) {
                shareFacebookButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sharing and every other personal action need a logged-in user; with
                        // none, a LoginDialog is shown instead.
                        if (getDataModel().getUser() != null) {
                            ((BaseFragmentActivity) getActivity()).shareFacebook(sourceContent);
                        } else {
                            LoginDialog loginDialog = new LoginDialog();
                            loginDialog.show(getFragmentManager(), "LoginDialog");
                        }
                    }
                });
            } else {
                shareFacebookButton.setVisibility(View.GONE);
                layout.findViewById(R.id.serie_detail_share_facebook_text_view).setVisibility(View.GONE);
            }
            favouriteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getDataModel().getUser() != null) {
                        SetFavoriteParams paramsFavorite = new SetFavoriteParams();
                        paramsFavorite.setChannel(Constants.CHANNEL);
                        // The category id is sent only for content types other than EPISODE and
                        // VOD (compared ignoring case); series and season ids only when they are
                        // non-null and non-zero.
                        if (!sourceContent.getContentType().equalsIgnoreCase("EPISODE")
                                && !sourceContent.getContentType().equalsIgnoreCase("VOD")) {
                            paramsFavorite.setCategoryId(sourceContent.getCategoryId());
                        }
                        if (sourceContent.getSeriesId() != null && sourceContent.getSeriesId() != 0) {
                            paramsFavorite.setSeriesId(sourceContent.getSeriesId());
                            paramsFavorite.setSeriesContentId(sourceContent.getSeriesContentId());
                        }
                        if (sourceContent.getSeasonId() != null && sourceContent.getSeasonId() != 0) {
                            paramsFavorite.setSeasonId(sourceContent.getSeasonId());
                            paramsFavorite.setSeasonContentId(sourceContent.getSeasonContentId());
                        }

                        paramsFavorite.setContentId(sourceContent.getContentId());
                        paramsFavorite.setContentType(sourceContent.getContentType());
                        // Sends the opposite of the confirmed state: "N" removes an existing
                        // favourite, "Y" adds one.
                        if (favourite) {
                            paramsFavorite.setIsFavorite("N");
                        } else {
                            paramsFavorite.setIsFavorite("Y");
                        }

                        // The button does not change here; the SET_FAVORITE_LOADED case updates
                        // icon, toast and favourite flag once the server answers.
                        getServerDataManager().requestSetFavorite(paramsFavorite);
                    } else {
                        LoginDialog loginDialog = new LoginDialog();
                        loginDialog.show(getFragmentManager(), "LoginDialog");
                    }
                }
            });
            voteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getDataModel().getUser() != null) {
                        if (ratingDialog == null)
                            ratingDialog = new RatingDialog(sourceContent);
                        ratingDialog.showOnlyOnce(getActivity().getSupportFragmentManager(), "RatingDialog");
                    } else {
                        LoginDialog loginDialog = new LoginDialog();
                        loginDialog.show(getFragmentManager(), "LoginDialog");
                    }
                }
            });

        } else {

            // Phone variant sends the same favourite request as the tablet one; only the way the
            // result is shown differs, as button text instead of an icon.
            favouritePhoneButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getDataModel().getUser() != null) {
                        SetFavoriteParams paramsFavorite = new SetFavoriteParams();
                        paramsFavorite.setChannel(Constants.CHANNEL);
                        if (!sourceContent.getContentType().equalsIgnoreCase("EPISODE")
                                && !sourceContent.getContentType().equalsIgnoreCase("VOD")) {
                            paramsFavorite.setCategoryId(sourceContent.getCategoryId());
                        }
                        if (sourceContent.getSeriesId() != null && sourceContent.getSeriesId() != 0) {
                            paramsFavorite.setSeriesId(sourceContent.getSeriesId());
                            paramsFavorite.setSeriesContentId(sourceContent.getSeriesContentId());
                        }
                        if (sourceContent.getSeasonId() != null && sourceContent.getSeasonId() != 0) {
                            paramsFavorite.setSeasonId(sourceContent.getSeasonId());
                            paramsFavorite.setSeasonContentId(sourceContent.getSeasonContentId());
                        }

                        paramsFavorite.setContentId(sourceContent.getContentId());
                        paramsFavorite.setContentType(sourceContent.getContentType());

                        if (favourite) {
                            paramsFavorite.setIsFavorite("N");
                        } else {
                            paramsFavorite.setIsFavorite("Y");
                        }

                        getServerDataManager().requestSetFavorite(paramsFavorite);
                    } else {
                        LoginDialog loginDialog = new LoginDialog();
                        loginDialog.show(getFragmentManager(), "LoginDialog");
                    }
                }
            });
            votePhoneButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getDataModel().getUser() != null) {
                        if (ratingDialog == null)
                            ratingDialog = new RatingDialog(sourceContent);
                        ratingDialog.showOnlyOnce(getActivity().getSupportFragmentManager(), "RatingDialog");
                    } else {
                        LoginDialog loginDialog = new LoginDialog();
                        loginDialog.show(getFragmentManager(), "LoginDialog");
                    }
                }
            });

        }

        powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);


        // The synopsis scroll view sits inside the main scroll view: touching it asks its parent
        // not to intercept so the synopsis scrolls itself, and touching the outer view allows
        // interception again; both listeners return false so normal touch handling still runs.
        if (isTablet) {
            final ScrollView scrollView_detail_synopsis = (ScrollView) layout.findViewById(R.id.scrollView_detail_synopsis);
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    scrollView_detail_synopsis.getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
            });
            scrollView_detail_synopsis.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
        }
        // Runs after all views are bound because it writes into overlayLabel.
        setOverlayLabel();
        return layout;
    }

    private void initResponseHandler() {
        if (mHandler == null) {
            // A Handler built without a Looper binds to the creating thread's looper, here the
            // main thread from onCreateView, so the cases below can update views directly.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case Constants.Message.GET_LOGIN_LOADED:
                            // A finished login triggers a full reload so user-dependent data such
                            // as rights and favourite are fetched again.
                            loadData();
                            break;
                        case Constants.Message.GET_CONTENT_LIST_LOADED:

                            // For content-list replies arg1 is the category id of the list: equal
                            // to seriesCategoryId it is the season list, equal to
                            // selectedSeasonCategoryId it is the episode list of the chosen
                            // season.
                            if (seriesCategoryId == msg.arg1) {
                                resetAggregatedContentRightEpisodes();
                                // With more than one season the selector is filled; with no season
                                // chosen yet the first one is picked (tablet by checking radio 0,
                                // which fires the change listener, phone by calling
                                // setSelectedSeason directly).
                                if (getDataModel().getContentList(seriesCategoryId).size() > 1) {
                                    populateSerieRadioGroup(getDataModel().getContentList(seriesCategoryId));

                                    if (selectedSeasonContentId == null && selectedSeasonCategoryId == null) {
                                        if (isTablet)
                                            seasonsRadioGroup.check(0);
                                        else
                                            setSelectedSeason(getDataModel().getContentList(seriesCategoryId).get(0).getContentId(), getDataModel().getContentList(seriesCategoryId).get(0).getCategoryId());
                                    } else {
                                        // When a season is already chosen, the tablet checks its
                                        // radio, which fires the listener and requests that season
                                        // again; on phone the loop finds the index and changes
                                        // nothing.
                                        for (int i = 0; i < getDataModel().getContentList(seriesCategoryId).size(); i++) {
                                            if (getDataModel().getContentList(seriesCategoryId).get(i).getContentId().equals(selectedSeasonContentId)) {
                                                if (isTablet)
                                                    ((RadioButton) seasonsRadioGroup.findViewById(i)).setChecked(true);
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    // With one season or none the tablet selector is hidden; no
                                    // season is selected in this branch.
                                    if (isTablet)
                                        seasonsRadioGroup.setVisibility(View.GONE);

                                }
                            } else if (selectedSeasonCategoryId == msg.arg1) {
                                // A new episode list makes cached rights stale, so they are
                                // cleared before the rows are rebuilt.
                                resetAggregatedContentRightEpisodes();

                                if (isTablet) {
                                    populateEpisodeList(getDataModel().getContentList(selectedSeasonCategoryId));
                                } else {
                                    populateEpisodeListPhone(getDataModel().getContentList(selectedSeasonCategoryId));
                                }

                                // First episode list: the vod type is unknown, so details of the
                                // sample episode are requested (the first of the season if none is
                                // set, which needs a non-empty list); afterwards rows are drawn
                                // closed with the known type.
                                if (episodesVodType == null) {

                                    if (sampleEpisodeContentId == null) {
                                        sampleEpisodeContentId = getDataModel().getContentList(selectedSeasonCategoryId).get(0).getContentId();
                                    }
                                    GetAggregatedContentDetailsParams paramsAggregated = new GetAggregatedContentDetailsParams(sampleEpisodeContentId);
                                    getServerDataManager().requestEpisodeGetAggregatedContentDetails(paramsAggregated);
                                } else {
                                    populateClosedEpisodesBArea();
                                }
                            }
                            break;

                        case Constants.Message.GET_RATING_FAILED:

                            // On a failed rating request the stars are reset to zero when the
                            // failure belongs to this content.
                            if (sourceContent.getContentId() == msg.arg1) {
                                if (isTablet)
                                    rating.setRating(0);
                                else
                                    rating.setRatingDonePhone(0);
                            }

                            break;
                        case Constants.Message.GET_RATING_LOADED:
                            // In this reply the item id arrives in arg2, not arg1, and the average
                            // rating is drawn only when obj holds a RatingData.
                            if (sourceContent.getContentId() == msg.arg2 && msg.obj != null) {

                                RatingData rd = null;
                                rd = (RatingData) msg.obj;
                                if (rd != null) {
                                    if (isTablet)
                                        rating.setRating(rd.getRatersAverageRating());
                                    else
                                        rating.setRatingDonePhone(rd.getRatersAverageRating());
                                }
                            }
                            break;
                        case Constants.Message.SET_FAVORITE_LOADED:

                            if (sourceContent.getContentId() == msg.arg1) {
                                if (isTablet) {
                                    // obj holds the confirmed flag string: "Y" shows the remove
                                    // icon and the added toast and sets favourite true, anything
                                    // else the add icon, the removed toast and false.
                                    if (((String) msg.obj).equalsIgnoreCase("Y")) {

                                        favouriteButton.setImageResource(R.drawable.infinity_btn_less);
                                        Utils.showCustomToast(getString(R.string.added_to_favorites_message), getActivity(), 2000);
                                        favourite = true;
                                    } else {

                                        favouriteButton.setImageResource(R.drawable.infinity_btn_favorite);
                                        Utils.showCustomToast(getString(R.string.removed_from_favorites_message), getActivity(), 2000);
                                        favourite = false;
                                    }
                                } else {

                                    if (favouritePhoneButton != null) {
                                        if (((String) msg.obj).equalsIgnoreCase("Y")) {
                                            favouritePhoneButton.setText(getString(R.string.favorites_button_remove));
                                            Utils.showCustomToast(getString(R.string.added_to_favorites_message), getActivity(), 2000);
                                            favourite = true;
                                        } else {
                                            favouritePhoneButton.setText(getString(R.string.favorites_button_add));
                                            Utils.showCustomToast(getString(R.string.removed_from_favorites_message), getActivity(), 2000);
                                            favourite = false;
                                        }
                                    }
                                }
                            }
                            break;
                        case Constants.Message.SET_FAVORITE_FAILED:
                            // A failed favourite request leaves the button and the favourite flag
                            // as they were.
                            if (sourceContent.getContentId() == msg.arg1) {

                            }
                            break;
                        case Constants.Message.GET_ADV_LOADED:
                            // arg1 is the episode id; with an ad description the player opens on
                            // the ad path, while a failed ad request plays the episode without
                            // ads.
                            if (msg.arg1 == selectedEpisodeContentId) {
                                AdvXMLObject advXMLObject = (AdvXMLObject) msg.obj;
                                startPlayer(false, advXMLObject);
                            }
                            break;
                        case Constants.Message.GET_ADV_FAILED:
                            if (msg.arg1 == selectedEpisodeContentId) {
                                startPlayer(false, null);
                            }
                            break;
                        case Constants.Message.GET_AGGREGATED_CONTENT_DETAILS_LOADED:
                            // Season details replace the current season details whatever the
                            // source type, are copied onto sourceContent, and populateInfo redraws
                            // the header from them.
                            if (msg.arg1 == selectedSeasonContentId) {
                                AggregatedContentDetails agg = (AggregatedContentDetails) msg.obj;
                                if (sourceContent.getContentType().equalsIgnoreCase("EPISODE")) {
                                    mCurrentSeasonAggregatedContentDetail = agg;
                                } else {
                                    mCurrentSeasonAggregatedContentDetail = agg;
                                }
                                sourceContent.setAggregatedContentDetails(agg);
                                populateInfo();
                            }
                            break;
                        case Constants.Message.GET_AGGREGATED_CONTENT_DETAILS_FAILED:
                            if (msg.arg1 == selectedSeasonContentId) {
                                // When the failure code equals ACN_3042 and sourceContent already
                                // holds details, the synopsis falls back to the description of
                                // their first content info.
                                if (((String) msg.obj).equalsIgnoreCase("ACN_3042") && sourceContent.getAggregatedContentDetails() != null) {
                                    ContentInfo detail = sourceContent.getAggregatedContentDetails().getContentInfoList().get(0);

                                    synopsis.setText(detail.getDescription());
                                }

                            }
                            break;
                        case Constants.Message.GET_CDN_DATA_LOADED:
                            try {
                                // arg1 is a cp id; when it equals the SD cp id of the source
                                // content's details this is the trailer CDN requested by
                                // populateInfo, and the extra section is built.
                                if (sourceContent.getAggregatedContentDetails() != null && sourceContent.getAggregatedContentDetails().getVariantsList() != null && msg.arg1 == CDNUtils.getCpIdAsInt(sourceContent.getAggregatedContentDetails(), "SD")) {
                                    populateExtra();
                                }
                                // This is the playback CDN when arg1 is the SD cp id of the
                                // current episode or the cast cp id stored in mCpIdCC.
                                if ((selectedEpisodeContentId != null && mCurrentEpisodeAggregatedContentDetail != null && msg.arg1 == CDNUtils.getCpIdAsInt(mCurrentEpisodeAggregatedContentDetail, "SD")) || String.valueOf(msg.arg1).equals(mCpIdCC)) {
                                    hideLoading();
                                    // A cast cp id is used only while the cast session is still
                                    // connected; otherwise mCpIdCC is cleared and a toast reports
                                    // the lost connection.
                                    if (!String.valueOf(msg.arg1).equals(mCpIdCC) || CastManager.isConnected()) {
                                        boolean callGetAdv = false;
                                        // An ad is requested only when the ad property equals the
                                        // yes value, nothing is casting, episode details exist and
                                        // their preroll field equals "S"; every other case starts
                                        // the player without ads.
                                        if (getDataModel().getStringProperty(Constants.ADV_FLAG.IS_ADV_VOD_ENABLE).equals(Constants.ADV_FLAG.RESPONSE_YES) &&
                                                !CastManager.isConnected()) {
                                            callGetAdv = true;
                                        }
                                        if (callGetAdv && mCurrentEpisodeAggregatedContentDetail != null) {
                                            ContentInfo content = mCurrentEpisodeAggregatedContentDetail.getContentInfoList().get(0);
                                            if (content.getAdditionalData().getAreaContratto().getAdvPreroll().equals("S")) {
                                                GetAdvParams params = new GetAdvParams();
                                                params.setContentId(selectedEpisodeContentId);
                                                params.setSection("CATALOGUE");
                                                ServerDataManager.getInstance().requestGetADV(params);
                                            } else {
                                                startPlayer(false, null);
                                            }
                                        } else {
                                            startPlayer(false, null);
                                        }
                                    } else {
                                        mCpIdCC = "";
                                        Toast.makeText(getContext(), "Cast connection lost!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception in this chain is printed and dropped; the finally
                                // block hides the loading indicator on every path.
                                e.printStackTrace();
                            } finally {
                                hideLoading();
                            }
                            break;
                        case Constants.Message.GET_CDN_DATA_FAILED:
                            hideLoading();
                            // A failed trailer CDN request, matched by the source content's SD cp
                            // id, hides the extra section.
                            if (msg.arg1 == CDNUtils.getCpIdAsInt(sourceContent.getAggregatedContentDetails(), "SD"))
                                extraSection.setVisibility(View.GONE);
                            break;
                        case Constants.Message.GET_SIMILAR_CONTENTS_LOADED:
                            // Phone only: the similar list is shown when the reply is for this
                            // content and non-empty, titled with the label plus the count
                            // formatted by R.string.number.
                            if (!isTablet && msg.arg1 == sourceContent.getContentId()
                                    && getDataModel().getSimilarContents(msg.arg1).size() > 0) {
                                ContentArrayAdapter adapter = new ContentArrayAdapter(getActivity(), 0, getDataModel().getSimilarContents(msg.arg1), null);
                                similarContentsArray.setHideMoreElement(true);
                                similarContentsArray.setAdapter(adapter);
                                similarContentsArray.setTitle(getDataModel().getStringProperty("app.label.detail.similar") + String.format(getString(R.string.number), getDataModel().getSimilarContents(msg.arg1).size()));
                                similarContainer.setVisibility(View.VISIBLE);
                            }
                            break;
                        case Constants.Message.GET_SIMILAR_CONTENTS_FAILED:
                            if (!isTablet) {
                                similarContainer.setVisibility(View.GONE);
                            }
                            break;
                        case Constants.Message.GET_CATEGORY_BY_TAG_NAME_LOADED:
                            hideLoading();
                            GenericData g = (GenericData) msg.obj;
                            // Tag lookup results leave the loading state and are passed to the
                            // base handleSelectionFromDetail.
                            handleSelectionFromDetail(g, false, true);
                            break;
                        case Constants.Message.GET_EPISODE_AGGREGATED_CONTENT_DETAILS_LOADED:
                            // For the selected episode: keep its details, fill the language rows,
                            // request rights when none are cached or evaluate the cached ones, and
                            // on tablet fill the row's detail text.
                            if (selectedEpisodeContentId != null && msg.arg1 == selectedEpisodeContentId) {
                                mCurrentEpisodeAggregatedContentDetail = (AggregatedContentDetails) msg.obj;
                                populateExtraInfo(episodesContainer.findViewById(selectedEpisodeContentId), mCurrentEpisodeAggregatedContentDetail);

                                if (getDataModel().getAggregatedContentRightsList(selectedEpisodeContentId) == null) {
                                    loadRights(getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId).getVariantsList(), selectedEpisodeContentId);
                                } else {
                                    handleCheckRights(selectedEpisodeContentId);
                                }
                                if (isTablet)
                                    populateEpisodeInfo(episodesContainer.findViewById(selectedEpisodeContentId), getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId));
                            }
                            // For the sample episode while the vod type is unknown: keep its
                            // details, load or evaluate its rights, read the vod type from its
                            // first content info and draw all rows closed; when sample and
                            // selected episode are the same id both blocks run.
                            if (sampleEpisodeContentId == msg.arg1 && episodesVodType == null) {
                                mCurrentEpisodeAggregatedContentDetail = (AggregatedContentDetails) msg.obj;
                                if (getDataModel().getAggregatedContentRightsList(sampleEpisodeContentId) == null) {
                                    loadRights(getDataModel().getEpisodeAggregatedContentDetails(sampleEpisodeContentId).getVariantsList(), sampleEpisodeContentId);
                                } else {
                                    handleCheckRights(sampleEpisodeContentId);
                                }
                                episodesVodType = mCurrentEpisodeAggregatedContentDetail.getContentInfoList().get(0).getAdditionalData().getVodType();
                                populateClosedEpisodesBArea();
                            }
                            break;
                        case Constants.Message.GET_PRICE_LOADED:
                            if (msg.arg1 == selectedEpisodeContentId) {
                                // The price reply fills area B of the selected row with the first
                                // offer's item price; the free flag compares the subscription name
                                // with FREE using == and the can-watch flag reads the first
                                // variant of the cached rights.
                                solutionOfferPriceList = (ArrayList<SolutionOfferPriceData>) msg.obj;

                                populateBArea(episodesContainer.findViewById(selectedEpisodeContentId.intValue()).findViewById(R.id.movie_detail_area_B),
                                        null,
                                        selectedEpisodeContentId.intValue(),
                                        mCurrentEpisodeAggregatedContentDetail.getContentInfoList().get(0).getAdditionalData().getSubscriptionName() == Constants.SUBSCRIPTION_NAME.FREE,
                                        getDataModel().getAggregatedContentRightsList(msg.arg1).getVariantsList().get(0).getCanWatch().equals("Y"),
                                        mCurrentEpisodeAggregatedContentDetail.getContentInfoList().get(0).getAdditionalData().getVodType(),
                                        getDataModel().getUser() == null ? "ANONYMOUS" : getDataModel().getUser().getClusterList().get(0).getClusterName(),
                                        String.valueOf(((ArrayList<SolutionOfferPriceData>) msg.obj).get(0).getItemPrice()));
                            }
                            break;
                        case Constants.Message.REGISTER_DEVICE_LOADED:
                            if (msg.arg1 == selectedEpisodeContentId) {
                                // After a device registration for the selected episode its rights
                                // are loaded again, so handleCheckRights re-runs with the new
                                // registration state.
                                loadRights(mCurrentEpisodeAggregatedContentDetail.getVariantsList(), selectedEpisodeContentId);
                            }
                            break;
                        case Constants.Message.PURCHASE_ITEM_PGW_LOADED:
                            // Success and failure of a purchase both reload the selected episode's
                            // rights, so the next rights reply decides what the page shows.
                            loadRights(mCurrentEpisodeAggregatedContentDetail.getVariantsList(), selectedEpisodeContentId);
                            hideLoading();
                            break;
                        case Constants.Message.PURCHASE_ITEM_PGW_FAILED:
                            loadRights(mCurrentEpisodeAggregatedContentDetail.getVariantsList(), selectedEpisodeContentId);
                            hideLoading();
                            break;
                        case Constants.Message.GET_CHECK_AGGREGATED_CONTENT_RIGHTS_LOADED:
                            if (msg.arg1 == selectedEpisodeContentId) {
                                // A rights check started by getCheckAggregatedRightsForInfSpan is
                                // consumed once and leads to a download CDN request; any other
                                // matching reply goes to handleCheckRights.
                                if (isCheckForInfSpan) {
                                    isCheckForInfSpan = false;
                                    getCDNForInfSpan(isFirstStart);
                                } else {
                                    handleCheckRights(msg.arg1);
                                }
                            }
                            break;
                        case Constants.Message.GET_CHECK_AGGREGATED_CONTENT_RIGHTS_FAILED:
                            if (msg.arg1 == selectedEpisodeContentId) {
                                // Loading is hidden only if the failure also matches the SD cp id
                                // computed from the episode id; the pending flag is cleared for
                                // every failure matching the selected episode.
                                if (isCheckForInfSpan && msg.arg1 == CDNUtils.getCpIdAsInt(selectedEpisodeContentId, true, "SD")) {
                                    hideLoading();
                                }
                                isCheckForInfSpan = false;
                            }
                            break;
                        case Constants.Message.GET_AGGREGATED_CONTENT_DETAILS_CC_LOADED:
                            if (msg.arg1 == selectedEpisodeContentId) {
                                AggregatedContentDetails contentDetailsCC = (AggregatedContentDetails) msg.obj;
                                // Cast details give the HD cp id, which is saved in mCpIdCC so the
                                // CDN reply can be recognised in GET_CDN_DATA_LOADED; the CDN
                                // request carries the cast channel.
                                mCpIdCC = CDNUtils.getCpId(contentDetailsCC, "HD");
                                GetCDNParams paramsCDN = new GetCDNParams();
                                paramsCDN.setContentId(String.valueOf(selectedEpisodeContentId));
                                paramsCDN.setCpId(mCpIdCC);
                                if (CastManager.isConnected()) {
                                    paramsCDN.setChannel(Cast.getChannel());
                                    paramsCDN.setType("VOD");
                                    getServerDataManager().requestGetCDN(paramsCDN);
                                } else {
                                    // If the cast session dropped while details were loading, the
                                    // cast cp id is cleared and no CDN request is made.
                                    mCpIdCC = "";
                                    Toast.makeText(getContext(), "Cast connection lost!", Toast.LENGTH_SHORT).show();
                                }
                            }
                            break;
                        case Constants.Message.GET_AGGREGATED_CONTENT_DETAILS_CC_FAILED:
                            if (msg.arg1 == selectedEpisodeContentId) {
                                hideLoading();
                            }
                            break;
                        case Constants.Message.DEVICE_LIST_LOADED:
                            if (msg.arg1 == selectedEpisodeContentId) {
                                hideLoading();
                                HashMap<String, Integer> valueDevice = (HashMap<String, Integer>) msg.obj;
                                // obj is a map holding "MaxAllowedDevice" and "TotalDevice"; both
                                // numbers go to the registration dialog for the selected episode.
                                RegisterDeviceDialog registerDialog = new RegisterDeviceDialog(valueDevice.get("MaxAllowedDevice"), valueDevice.get("TotalDevice"), selectedEpisodeContentId);
                                registerDialog.show(getFragmentManager(), "RegisterDeviceDialog");
                            }
                            break;
                        case Constants.Message.GET_CDN_DOWNLOAD_DATA_LOADED:
                            // The application flag set by getCDNForInfSpan is cleared on either
                            // outcome; only a download started from this fragment and matching the
                            // current episode's SD cp id is continued.
                            InfinityApplication.getInstance().setAskingGetCDNForDownloadFromFragment(false);
                            if (downloadStartedFromFragment) {
                                downloadStartedFromFragment = false;
                                if (msg.arg1 == CDNUtils.getCpIdAsInt(mCurrentEpisodeAggregatedContentDetail, "SD")) {
                                    // The service intent carries everything DownloadService needs
                                    // to resume later: cp id, episode and its details, source
                                    // content, and the series and season category ids.
                                    Intent service = new Intent(getActivity().getApplicationContext(), DownloadService.class);
                                    service.putExtra("start_download", true);
                                    service.putExtra("download_mode", 3);
                                    service.putExtra("cp_id", msg.arg1);
                                    service.putExtra("episode_content_id", selectedEpisodeContentId);
                                    service.putExtra("content_details", mCurrentEpisodeAggregatedContentDetail);
                                    service.putExtra("source_content", sourceContent);
                                    service.putExtra("series_category_id", seriesCategoryId);
                                    service.putExtra("season_category_id", selectedSeasonCategoryId);
                                    startDownload(msg.arg1, service);
                                    hideLoading();
                                }
                            }
                            break;
                        case Constants.Message.GET_CDN_DOWNLOAD_DATA_FAILED:
                            InfinityApplication.getInstance().setAskingGetCDNForDownloadFromFragment(false);
                            if (downloadStartedFromFragment) {
                                downloadStartedFromFragment = false;
                                if (msg.arg1 == CDNUtils.getCpIdAsInt(mCurrentEpisodeAggregatedContentDetail, "SD")) {
                                    hideLoading();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }


    @Override
    public void onResume() {
        mSerieDetailFragmentActive = true;
        // An episode chosen on another screen is handed over through the data model; resetting it
        // to 0 consumes it so the next resume does not reuse it.
        if (getDataModel().getSelectedEpisodeId() != 0) {
            selectedEpisodeContentId = getDataModel().getSelectedEpisodeId();
            getDataModel().setSelectedEpisodeId(0);

        }
        // Data is reloaded only while the fragment is visible; doAction is reset so no stale play
        // or download action fires on the reloaded rights.
        if (isVisible())
            loadData();
        doAction = "";
        super.onResume();
    }

    @Override
    public void onPause() {
        mSerieDetailFragmentActive = false;
        super.onPause();
    }




    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 301 carries "more_episodes_content_id"; it becomes the selected
        // episode, and because loadData fills the selected episode only when it is null, the
        // following onResume keeps it.
        if (resultCode == 301) {
            int episodeId = data.getExtras().getInt("more_episodes_content_id");
            selectedEpisodeContentId = episodeId;
        }
    }

    /**
     * Requires cached rights for selectedEpisodeContentId and loaded
     * mCurrentEpisodeAggregatedContentDetail; contentId is used for some rights lookups and
     * selectedEpisodeContentId for the rest, so both are expected to name the same episode.
     */
    protected void handleCheckRights(int contentId) {
        // The loading profile is logged once: the shared flag is cleared right after, so later
        // rights checks do not log again.
        if (DetailPagerAdapter.logSeriesProfilingLoading) {
            Utils.addProfilingLogging(Constants.USER_ENABLED_LOGGING_TYPES.LOGGING_TYPES.PROFILING,
                    BaseAbstractLoggingRow.LOGGING_EVENT_TYPES.DETAIL_PAGE_LOADING,
                    String.valueOf(selectedEpisodeContentId),
                    "",
                    "SEASON",
                    startTime,
                    System.currentTimeMillis(),
                    "",
                    "");
            DetailPagerAdapter.logSeriesProfilingLoading = false;
        }
        // When the first variant has solution offers a price is requested and area B is drawn
        // later by GET_PRICE_LOADED; without offers the areas are drawn now and the pending action
        // is evaluated.
        if (getDataModel().getAggregatedContentRightsList(selectedEpisodeContentId).getVariantsList().get(0).getSolutionOfferList() != null &&
                getDataModel().getAggregatedContentRightsList(selectedEpisodeContentId).getVariantsList().get(0).getSolutionOfferList().size() > 0) {
            getServerDataManager().requestGetPrice(getDataModel().getAggregatedContentRightsList(selectedEpisodeContentId).getVariantsList().get(0).getCp_id(), selectedEpisodeContentId);
        } else {
            populateBArea(episodesContainer.findViewById(selectedEpisodeContentId).findViewById(R.id.movie_detail_area_B),
                    null,
                    selectedEpisodeContentId,
                    mCurrentEpisodeAggregatedContentDetail.getContentInfoList().get(0).getAdditionalData().getSubscriptionName() == Constants.SUBSCRIPTION_NAME.FREE,
                    getDataModel().getAggregatedContentRightsList(contentId).getVariantsList().get(0).getCanWatch().equals("Y"),
                    mCurrentEpisodeAggregatedContentDetail.getContentInfoList().get(0).getAdditionalData().getVodType(),
                    getDataModel().getUser() == null ? "ANONYMOUS" : getDataModel().getUser().getClusterList().get(0).getClusterName());

            populateCArea(episodesContainer.findViewById(selectedEpisodeContentId).findViewById(R.id.movie_detail_area_C),
                    null,
                    selectedEpisodeContentId,
                    getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId).getContentInfoList().get(0).getAdditionalData().getSubscriptionName(),
                    getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId).getContentInfoList().get(0).getAdditionalData().getVodType(),
                    getDataModel().getUser() == null ? "ANONYMOUS" : getDataModel().getUser().getClusterList().get(0).getClusterName(),
                    getDataModel().getAggregatedContentRightsList(contentId).getVariantsList().get(0).getCanWatch().equals("Y"),
                    null, null);

            // Play or download by a user in the EXTRIALIST or EXSUBSCRIBER cluster shows the
            // configured message instead, with each "||" in it turned into a full stop and line
            // break.
            if ((doAction.equalsIgnoreCase("download") || doAction.equalsIgnoreCase("play")) && (getDataModel().getUser().getClusterList().get(0).getClusterName().equals("EXTRIALIST") || getDataModel().getUser().getClusterList().get(0).getClusterName().equals("EXSUBSCRIBER"))) {
                String finalMessage = ServerDataManager.getInstance().getDataModel().getStringProperty("message.info.areac.messaggio6").replace("||", ".\n");
                CustomAlertDialog.makeDialog(getActivity(), null, finalMessage, false, true, false, "OK", "", Gravity.CENTER, false, false, null).show();
            } else {
                // When the first variant cannot be watched ("N") the configured message is shown,
                // except after a toggle, where only the areas are refreshed.
                if (getDataModel().getAggregatedContentRightsList(selectedEpisodeContentId).getVariantsList().get(0).getCanWatch().equalsIgnoreCase("N") && !doAction.equalsIgnoreCase("toggle")) {
                    String finalMessage = ServerDataManager.getInstance().getDataModel().getStringProperty("message.info.areac.messaggio3").replace("||", ".\n");
                    CustomAlertDialog.makeDialog(getActivity(), null, finalMessage, false, true, false, "OK", "", Gravity.CENTER, false, false, null).show();
                } else {
                    // An unregistered device triggers registration only for play or download and
                    // only for vod types other than T_VOD; a registered device, or no user, goes
                    // on to download or play for non-T_VOD content.
                    AggregatedContentRightsData aggregatedContentRightsData = getDataModel().getAggregatedContentRightsListFirstEntry();
                    if (getDataModel().getUser() != null && aggregatedContentRightsData != null && !aggregatedContentRightsData.isDeviceRegisterd()) {
                        if (!(mCurrentEpisodeAggregatedContentDetail.getContentInfoList().get(0).getAdditionalData().getVodType() == Constants.VOD_TYPE.T_VOD)) {
                            if (doAction.equalsIgnoreCase("download") || doAction.equalsIgnoreCase("play")) {
                                performRegisterDevice(contentId);
                            }
                        }
                    } else {
                        if (doAction.equalsIgnoreCase("download") && !(mCurrentEpisodeAggregatedContentDetail.getContentInfoList().get(0).getAdditionalData().getVodType() == Constants.VOD_TYPE.T_VOD))
                            performDownload(selectedEpisodeContentId, null);

                        if (doAction.equalsIgnoreCase("play") && !(mCurrentEpisodeAggregatedContentDetail.getContentInfoList().get(0).getAdditionalData().getVodType() == Constants.VOD_TYPE.T_VOD)) {
                            performPlayCheck(selectedEpisodeContentId);
                        }
                    }
                }
            }
        }

        // On tablet, a logged-in user with a bookmark of at least 1000 sees a progress bar whose
        // maximum is the episode duration and whose progress is the bookmark divided by 1000: a
        // bookmark of 125000 gives 125.
        if (getDataModel().getUser() != null && isTablet && getDataModel().getAggregatedContentRightsList(contentId).getBookmark() >= 1000) {
            episodesContainer.findViewById(selectedEpisodeContentId).findViewById(R.id.serie_episode_item_progressbar).setVisibility(View.VISIBLE);
            ((ProgressBar) episodesContainer.findViewById(selectedEpisodeContentId).findViewById(R.id.serie_episode_item_progressbar)).setMax(getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId).getContentInfoList().get(0).getDuration());
            ((ProgressBar) episodesContainer.findViewById(selectedEpisodeContentId).findViewById(R.id.serie_episode_item_progressbar)).setProgress(getDataModel().getAggregatedContentRightsList(contentId).getBookmark() / 1000);
        }

        try {
            // Watchable T_VOD content shows its expiry: the first offer's validity period is
            // multiplied by 1000 and read as epoch milliseconds; if reading it fails it stays 0
            // and no text is set, and any other failure here is ignored.
            if (mCurrentEpisodeAggregatedContentDetail.getContentInfoList().get(0).getAdditionalData().getVodType().equals(Constants.VOD_TYPE.T_VOD) &&
                    getDataModel().getAggregatedContentRightsList(contentId).getVariantsList().get(0).getCanWatch().equals("Y")) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm 'DEL' dd/MM/yyyy", Locale.getDefault());
                long validityPerdiod = 0;
                try {
                    validityPerdiod = getDataModel().getAggregatedContentRightsList(contentId).getVariantsList().get(0).getSolutionOfferList().get(0).getValidityPeriod();
                } catch (Exception e) {
                }
                if (validityPerdiod > 0)
                    expirationDate.setText("NOLEGGIATO FINO ALLE " + sdf.format(new Date(validityPerdiod * 1000)));
            }
        } catch (Exception ex) {
        }
    }


    protected void loadRights(ArrayList<Variant> variantList, int contentId) {

        // The shared rights listener is removed before the new request, then the reply comes back
        // as GET_CHECK_AGGREGATED_CONTENT_RIGHTS_LOADED or FAILED with the content id in arg1.
        InfinityApplication.getInstance().removeBaseMessageListenerForgetCheckAggregatedContentRights();
        getServerDataManager().requestGetCheckAggregatedContentRights(variantList, contentId);
    }

    protected void populateClosedEpisodesBArea() {
        for (GenericData episode : getDataModel().getContentList(selectedSeasonCategoryId)) {
            // Each row is found by its view id, which equals the episode content id set when the
            // list was built, so the list must already be on screen before this runs.
            fakePopulateBArea(episodesContainer.findViewById(episode.getContentId()).findViewById(R.id.movie_detail_area_B), episode.getContentId(), episodesVodType,
                    getDataModel().getUser() == null ? "ANONYMOUS" : getDataModel().getUser().getClusterList().get(0).getClusterName());
        }
    }

    @Override
    protected void performPlayCheck(int contentId) {


        boolean visibleWIFI = false;
        // Streaming over Wi-Fi is allowed when the contract field is "1" or "s" in either case;
        // the 3G flag below follows the same rule.
        if (getDataModel().getEpisodeAggregatedContentDetails(contentId).getContentInfoList().get(0).getAdditionalData().getAreaContratto().getSTRPCTabletWIFI().equals("1")
                || getDataModel().getEpisodeAggregatedContentDetails(contentId).getContentInfoList().get(0).getAdditionalData().getAreaContratto().getSTRPCTabletWIFI().equalsIgnoreCase("s"))
            visibleWIFI = true;


        boolean visible3G = false;
        if (getDataModel().getEpisodeAggregatedContentDetails(contentId).getContentInfoList().get(0).getAdditionalData().getAreaContratto().getSTRPCTablet3G().equals("1")
                || getDataModel().getEpisodeAggregatedContentDetails(contentId).getContentInfoList().get(0).getAdditionalData().getAreaContratto().getSTRPCTablet3G().equalsIgnoreCase("s"))
            visible3G = true;


        NetworkUtil.NETWORK_CONNECTION_TYPE network = ((InfinityApplication) getActivity().getApplication()).getCurrentConnectionType();
        // A rooted device gets only the playback refusal message; nothing is requested.
        if (Utils.isRooted()) {
            if (isTablet) {
                GenericDialog dialog = new GenericDialog();
                dialog.setMessage(getDataModel().getStringProperty("message.info.application.jailbreak.playback"));
                dialog.showOnlyOnce(getActivity().getSupportFragmentManager(), "GenericDialog");
            } else {
                CustomAlertDialog.makeDialog(getActivity(), null, getDataModel().getStringProperty("message.info.application.jailbreak.playback"), false, true, true, "OK", "Annulla", Gravity.CENTER, false, false, null).show();
            }
        } else {


            // With neither network allowed the configured message is shown, or the local string
            // when that property is empty.
            if (!visible3G && !visibleWIFI) {
                String message = getDataModel().getStringProperty("message.info.courtesy.nodownloadover3GWAndIFI");
                if (TextUtils.isEmpty(message)) {
                    message = getActivity().getString(R.string.content_detail_not_download_content);
                }
                if (isTablet) {
                    GenericDialog dialog = new GenericDialog();
                    dialog.setMessage(message);
                    dialog.showOnlyOnce(getActivity().getSupportFragmentManager(), "GenericDialog");
                } else {
                    CustomAlertDialog.makeDialog(getActivity(), null, message, false, true, true, "OK", "Annulla", Gravity.CENTER, false, false, null).show();
                }
            } else if ((visibleWIFI && network == NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_WIFI) || (visible3G && network == NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_MOBILE)) {

                // Reached when the content may stream on the current network, for example Wi-Fi
                // allowed and network TYPE_WIFI; a loading indicator stays up until the CDN or
                // cast reply hides it.
                contentData = getDataModel().getVideoDataById(selectedEpisodeContentId);

                showLoading();
                // While casting, details are first fetched for the cast channel to get its HD cp
                // id; otherwise the SD CDN for the episode is requested directly.
                if (CastManager.isConnected()) {
                    mCpIdCC = "";
                    GetAggregatedContentDetailsParams paramsAggregated = new GetAggregatedContentDetailsParams(selectedEpisodeContentId);
                    paramsAggregated.setChannel(Cast.getChannel());
                    getServerDataManager().requestGetAggregatedContentDetailsCC(paramsAggregated);
                } else {
                    GetCDNParams paramsCDN = new GetCDNParams();
                    paramsCDN.setContentId(String.valueOf(contentId));
                    paramsCDN.setCpId(CDNUtils.getCpId(contentId, true, "SD"));
                    paramsCDN.setType("VOD");
                    getServerDataManager().requestGetCDN(paramsCDN);
                }
            } else {
                // Network-specific refusals: with only Wi-Fi allowed and a mobile connection the
                // 3G message shows; with any other connection type, such as none, neither message
                // shows and nothing is requested.
                if (!visibleWIFI && network == NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_WIFI) {
                    if (isTablet) {
                        GenericDialog dialog = new GenericDialog();
                        dialog.setMessage(getDataModel().getStringProperty("message.info.courtesy.noplayoverWiFi"));
                        dialog.showOnlyOnce(getActivity().getSupportFragmentManager(), "GenericDialog");
                    } else {
                        CustomAlertDialog.makeDialog(getActivity(), null, getDataModel().getStringProperty("message.info.courtesy.noplayoverWiFi"), false, true, true, "OK", "Annulla", Gravity.CENTER, false, false, null).show();
                    }
                }
                if (!visible3G && network == NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_MOBILE) {
                    if (isTablet) {
                        GenericDialog dialog = new GenericDialog();
                        dialog.setMessage(getDataModel().getStringProperty("message.info.courtesy.noplayover3G"));
                        dialog.showOnlyOnce(getActivity().getSupportFragmentManager(), "GenericDialog");
                    } else {
                        CustomAlertDialog.makeDialog(getActivity(), null, getDataModel().getStringProperty("message.info.courtesy.noplayover3G"), false, true, true, "OK", "Annulla", Gravity.CENTER, false, false, null).show();
                    }
                }
            }
        }


    }

    @Override
    protected void performDownload(int contentId, View downloadButton) {


        // The episode being downloaded becomes the selected one, so the download CDN reply can be
        // matched against it.
        if (selectedEpisodeContentId != contentId) {
            selectedEpisodeContentId = contentId;
        }

        contentData = getDataModel().getVideoDataById(selectedEpisodeContentId);

        boolean downloadWIFI = false;
        // Download permission per network uses the same "1" or "s" rule as playback, read from the
        // download fields of the contract.
        if (getDataModel().getEpisodeAggregatedContentDetails(contentId).getContentInfoList().get(0).getAdditionalData().getAreaContratto().getDWNPCTabletWIFI().equals("1")
                || getDataModel().getEpisodeAggregatedContentDetails(contentId).getContentInfoList().get(0).getAdditionalData().getAreaContratto().getDWNPCTabletWIFI().equalsIgnoreCase("s"))
            downloadWIFI = true;


        boolean download3G = false;
        if (getDataModel().getEpisodeAggregatedContentDetails(contentId).getContentInfoList().get(0).getAdditionalData().getAreaContratto().getDWNPCTablet3G().equals("1")
                || getDataModel().getEpisodeAggregatedContentDetails(contentId).getContentInfoList().get(0).getAdditionalData().getAreaContratto().getDWNPCTablet3G().equalsIgnoreCase("s"))
            download3G = true;

        NetworkUtil.NETWORK_CONNECTION_TYPE network = ((InfinityApplication) getActivity().getApplication()).getCurrentConnectionType();
        if (Utils.isRooted()) {
            if (isTablet) {
                GenericDialog dialog = new GenericDialog();
                dialog.setMessage(getDataModel().getStringProperty("message.info.application.jailbreak.download"));
                dialog.showOnlyOnce(getActivity().getSupportFragmentManager(), "GenericDialog");
            } else {
                CustomAlertDialog.makeDialog(getActivity(), null, getDataModel().getStringProperty("message.info.application.jailbreak.download"), false, true, true, "OK", "Annulla", Gravity.CENTER, false, false, null).show();
            }
        } else {
            // With no network allowed for download the message is shown and area B of the episode
            // row is hidden.
            if (!download3G && !downloadWIFI) {
                String message = getDataModel().getStringProperty("message.info.courtesy.nodownloadover3GWAndIFI");
                if (TextUtils.isEmpty(message)) {
                    message = getActivity().getString(R.string.content_detail_not_download_content);
                }
                if (isTablet) {
                    GenericDialog dialog = new GenericDialog();
                    dialog.setMessage(message);
                    dialog.showOnlyOnce(getActivity().getSupportFragmentManager(), "GenericDialog");
                } else {
                    CustomAlertDialog.makeDialog(getActivity(), null, message, false, true, true, "OK", "Annulla", Gravity.CENTER, false, false, null).show();
                }
                hideAreaB(episodesContainer.findViewById(selectedEpisodeContentId));
            } else if (!downloadWIFI && network == NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_WIFI) {
                if (isTablet) {
                    GenericDialog dialog = new GenericDialog();
                    dialog.setMessage(getDataModel().getStringProperty("message.info.courtesy.noplayoverWiFi"));
                    dialog.showOnlyOnce(getActivity().getSupportFragmentManager(), "GenericDialog");
                } else {
                    CustomAlertDialog.makeDialog(getActivity(), null, getDataModel().getStringProperty("message.info.courtesy.noplayoverWiFi"), false, true, true, "OK", "Annulla", Gravity.CENTER, false, false, null).show();
                }
            } else if (!download3G && network == NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_MOBILE) {
                if (isTablet) {
                    GenericDialog dialog = new GenericDialog();
                    dialog.setMessage(getDataModel().getStringProperty("message.info.courtesy.noplayover3G"));
                    dialog.showOnlyOnce(getActivity().getSupportFragmentManager(), "GenericDialog");
                } else {
                    CustomAlertDialog.makeDialog(getActivity(), null, getDataModel().getStringProperty("message.info.courtesy.noplayover3G"), false, true, true, "OK", "Annulla", Gravity.CENTER, false, false, null).show();
                }
            } else {
                // Downloads over mobile also need the user's "Download3gKey" setting, which
                // defaults to false when never saved.
                boolean downloadSettings_3g = getDataStore().retrieveSettingsSwitch("Download3gKey", false);
                if (!downloadSettings_3g && network == NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_MOBILE) {
                    if (isTablet) {
                        GenericDialog dialog = new GenericDialog();
                        dialog.setMessage(getDataModel().getStringProperty("message.info.courtesy.3goptionoff"));
                        dialog.showOnlyOnce(getActivity().getSupportFragmentManager(), "GenericDialog");

                    } else {
                        CustomAlertDialog.makeDialog(getActivity(), null, getDataModel().getStringProperty("message.info.courtesy.3goptionoff"), false, true, true, "OK", "Annulla", Gravity.CENTER, false, false, null).show();
                    }
                } else if (getDataModel().getAggregatedContentRightsList(contentId).getVariantsList().get(0).getDwnNumber() <= 0) {
                    // A first-variant download count of zero or less blocks the download with the
                    // no-downloads-left message.
                    if (isTablet) {
                        GenericDialog dialog = new GenericDialog();
                        dialog.setMessage(getDataModel().getStringProperty("message.info.courtesy.nodownloadsleft"));
                        dialog.showOnlyOnce(getActivity().getSupportFragmentManager(), "GenericDialog");
                    } else {
                        CustomAlertDialog.makeDialog(getActivity(), null, getDataModel().getStringProperty("message.info.courtesy.nodownloadsleft"), false, true, true, "OK", "Annulla", Gravity.CENTER, false, false, null).show();
                    }
                } else {

                    // All checks passed: the download CDN request is marked as a first start and a
                    // download, and its reply arrives as GET_CDN_DOWNLOAD_DATA_LOADED or FAILED.
                    showLoading();

                    GetCDNParams paramsCDN = new GetCDNParams();
                    paramsCDN.setContentId(String.valueOf(contentId));
                    paramsCDN.setCpId(CDNUtils.getCpId(contentId, true, "SD"));
                    paramsCDN.setType("VOD");
                    paramsCDN.setFirstStart(true);
                    paramsCDN.setIsDownload(true);
                    getServerDataManager().requestGetCDNForDownload(paramsCDN, "Y");
                }
            }
        }
    }

    @Override
    protected void performRegisterDevice(int contentId) {
        // The episode is selected so the DEVICE_LIST_LOADED reply, matched on arg1, opens the
        // registration dialog for it.
        selectedEpisodeContentId = contentId;
        showLoading();
        getServerDataManager().requestGetDeviceList(contentId);
    }

    @Override
    protected void performRent(int contentId) {
        selectedEpisodeContentId = contentId;

        contentData = getDataModel().getVideoDataById(selectedEpisodeContentId);

        // The dialog gets the offers kept from the last price reply, so it shows whatever was
        // priced most recently.
        PurchaseDialog purchaseDialog = new PurchaseDialog(solutionOfferPriceList);
        purchaseDialog.showOnlyOnce(getFragmentManager(), "PurchaseDialog");
    }

    @Override
    protected void openEpisode(int contentId) {
        InfinityApplication.log.d("openEpisode contentId[" + contentId + "]");
        // Opening a row clears the action so handleCheckRights only refreshes the row; episode
        // details are requested here only on tablet.
        doAction = "";
        setSelectedEpisode(contentId, false);
    }

    @Override
    protected void episodeStartPlay(int contentId) {
        // Play and download set the action and always request episode details; the details reply
        // then runs the rights check that acts on it.
        setSelectedEpisode(contentId, "play");
    }

    @Override
    protected void episodeStartDownload(int contentId, View downloadButton) {
        this.downloadButton = downloadButton;
        setSelectedEpisode(contentId, "download");
    }

    @Override
    protected void getCDNForInfSpan(boolean isFirstStart) {
        // The application flag is set before the null check, so it stays set even when no episode
        // is selected and nothing is requested; the "N" argument differs from the "Y" sent by
        // performDownload.
        InfinityApplication.getInstance().setAskingGetCDNForDownloadFromFragment(true);
        if (selectedEpisodeContentId != null) {
            GetCDNParams paramsCDN = new GetCDNParams();
            paramsCDN.setContentId(String.valueOf(selectedEpisodeContentId));
            paramsCDN.setCpId(CDNUtils.getCpId(mCurrentEpisodeAggregatedContentDetail, "SD"));
            paramsCDN.setType("VOD");
            paramsCDN.setFirstStart(isFirstStart);
            paramsCDN.setIsDownload(true);
            getServerDataManager().requestGetCDNForDownload(paramsCDN, "N");
        }
    }

    @Override
    protected void getCheckAggregatedRightsForInfSpan(boolean isFirstStart) {
        // Marks the next matching rights reply as part of the download flow; the request uses the
        // source content's variants and id, but the reply is acted on only when arg1 equals
        // selectedEpisodeContentId.
        isCheckForInfSpan = true;
        this.isFirstStart = isFirstStart;
        if (sourceContent != null && sourceContent.getAggregatedContentDetails() != null)
            ServerDataManager.getInstance().requestGetCheckAggregatedContentRights(sourceContent.getAggregatedContentDetails().getVariantsList(),
                    sourceContent.getContentId());
    }

    @Override
    protected void subscriptionReactivation() {

        ReactiveSubscriptionDialog.ReactiveSubscriptionDialogListener listener = new ReactiveSubscriptionDialog.ReactiveSubscriptionDialogListener() {
            @Override
            public void onReactiveSubscriptionLoaded() {
                // A successful reactivation reloads the page so rights and areas reflect the
                // renewed subscription.
                loadData();
            }
        };
        ReactiveSubscriptionDialog reactiveSubscriptionDialog = new ReactiveSubscriptionDialog(listener);
        reactiveSubscriptionDialog.showOnlyOnce(getFragmentManager(), "ReactiveSubscriptionDialog");
    }


    @Override
    public void loadData() {

        // Falls back to the arguments when sourceContent is null, so loadData can run before
        // onCreate has filled it.
        if (sourceContent == null)
            sourceContent = (GenericData) getArguments().getSerializable("extra_source_content");


        // Loads only when the activity's selected content id equals this content id as a string,
        // for example "1234" against 1234, so pages not currently shown skip their requests.
        if (DetailActivity.selectedContentID.equalsIgnoreCase(String.valueOf(sourceContent.getContentId()))) {

            // Fresh area inputs for this load, so data from an earlier load is not reused by the
            // area methods.
            areaInputs = new HashMap<>();

            try {
                // SERIES content is the series itself; SEASON content selects itself as season;
                // any other type selects its own season and, when no episode is chosen, itself as
                // selected and sample episode.
                if (sourceContent.getContentType().equals("SERIES")) {
                    seriesContentId = sourceContent.getContentId();
                    seriesCategoryId = sourceContent.getCategoryId();
                } else {
                    seriesContentId = sourceContent.getSeriesContentId();
                    seriesCategoryId = sourceContent.getSeriesId();

                    if (sourceContent.getContentType().equals("SEASON")) {
                        int categoryid;
                        if (sourceContent instanceof SuggestedData)
                            categoryid = sourceContent.getCategoryId();
                        else
                            categoryid = sourceContent.getCategoryId();

                        setSelectedSeason(sourceContent.getContentId(), categoryid);
                    } else {
                        setSelectedSeason(sourceContent.getSeasonContentId(), sourceContent.getSeasonId());

                        if (selectedEpisodeContentId == null)
                            selectedEpisodeContentId = sourceContent.getContentId();
                        // The sample follows the selected episode, so its details reply both
                        // decides the vod type and runs the rights check.
                        sampleEpisodeContentId = selectedEpisodeContentId;
                    }
                }
            } catch (Exception e) {
                // A failure while resolving ids is printed and ignored; the id check below then
                // decides whether the season list is requested.
                e.printStackTrace();
            }

            // A season list is requested only with non-null, non-zero series ids; its reply
            // arrives as GET_CONTENT_LIST_LOADED with the series category id in arg1.
            if (seriesContentId != null && seriesCategoryId != null && seriesContentId != 0 && seriesCategoryId != 0) {
                if (isTablet) {
                    headerImageView.setLayerToShow(headerImageViewOverlay);
                    getServerDataManager().getImage(headerImageView, String.valueOf(seriesContentId), Constants.PARAMS_IMAGE_SERVICE.HEADER);
                }
                GetContentListParams contentParams = new GetContentListParams(String.valueOf(seriesCategoryId));
                contentParams.setContentType("SERIES");
                contentParams.setCallerPage(getDataModel().getCallerPage());
                contentParams.setCallerPageId(getDataModel().getCallerPageId());
                contentParams.setCallerPageName(getDataModel().getCallerPageName());
                contentParams.setCategoryName(NavigationTracker.getSectionTitle().get(0));
                if (getDataModel().getUser() != null)
                    contentParams.setIsAnonymous(false);
                else
                    contentParams.setIsAnonymous(true);
                getServerDataManager().requestGetContentList(contentParams);
            } else {
                // Without series ids there is no season selector, and the tablet header uses the
                // season content id instead.
                if (isTablet)
                    seasonsRadioGroup.setVisibility(View.GONE);
                if (isTablet) {
                    headerImageView.setLayerToShow(headerImageViewOverlay);
                    getServerDataManager().getImage(headerImageView, String.valueOf(sourceContent.getSeasonContentId()), Constants.PARAMS_IMAGE_SERVICE.HEADER);
                }

            }




            // Title, zero rating and placeholder poster are drawn at once so the page is not empty
            // while replies are pending.
            prePopulateInfo();


        }

    }

    @Override
    public int getContentId() {
        // Unboxes the selected episode id, so it must only be called once an episode is selected;
        // a null Integer throws on unboxing.
        return selectedEpisodeContentId;
    }

    public void startPlayer(boolean isTrailer, AdvXMLObject advXMLObject) {
        // Any running cast playback is stopped before a new player starts.
        if (CastManager.isCasting()) {
            CastManager.getInstance().stop();
        }
        if (getActivity() instanceof BaseFragmentActivity)
            ((BaseFragmentActivity) getActivity()).setIfPlayContent(true);
        // The trailer uses the SD cp id from the source content's details, an episode the SD cp id
        // derived from the selected episode id; while casting with a stored cast cp id, that id is
        // used instead.
        int cp_id = isTrailer ? CDNUtils.getCpIdAsInt(sourceContent.getAggregatedContentDetails(), "SD") : CDNUtils.getCpIdAsInt(selectedEpisodeContentId.intValue(), true, "SD");
        int cpIDChosen;
        if (CastManager.isConnected() && !TextUtils.isEmpty(mCpIdCC)) {
            cpIDChosen = Integer.parseInt(mCpIdCC);
        } else {
            cpIDChosen = cp_id;
        }
        // Without ready CDN data an episode shows the CDN error and a trailer does nothing;
        // nothing is started either way.
        if (!CDNUtils.isCdnReady(cpIDChosen, isTrailer)) {
            if (!isTrailer)
                ((BaseFragmentActivity) getActivity()).showCdnError(cpIDChosen);

        } else {

            String url = null;
            int bookmark = 0;
            if (!isTrailer) {
                // Episodes take the URL from the VOD CDN data and the resume position from the
                // episode's cached rights; trailers take the URL from trailer CDN data and start
                // at bookmark 0.
                url = getDataModel().getCdnVod(cpIDChosen).getBody().getSwitchData().getVideo().getSrc();
                bookmark = getDataModel().getAggregatedContentRightsList(selectedEpisodeContentId).getBookmark();
            } else {
                url = getDataModel().getCdnTrailer(cp_id).getBody().getSwitchData().getVideo().getSrc();


            }

            if (sourceContent != null && sourceContent.getAggregatedContentDetails() != null
                    && sourceContent.getAggregatedContentDetails().getContentInfoList() != null
                    && sourceContent.getAggregatedContentDetails().getContentInfoList().size() > 0
                    && sourceContent.getAggregatedContentDetails().getContentInfoList().get(0) != null) {
                sourceContent.getAggregatedContentDetails().getContentInfoList().get(0).getDescription();
            }

            try {
                ArrayList<ContentData> categories = ((ContentData) getDataModel().getMenuItems().get(0)).getCategoryChilds();

                String showName = null;

                for (ContentData category : categories) {
                    showName = (category.getContentTitle() != null && !category.getContentTitle().equalsIgnoreCase("")) ? category.getContentTitle() : category.getCategoryName();
                    if (mCurrentEpisodeAggregatedContentDetail.getContentInfoList().get(0).getAdditionalData().getCategoryID() == category.getCategoryId()) {
                        break;
                    }
                }
            } catch (Exception e) {

            }
            boolean advOk = false;
            // The ad player is chosen only when the ad object yields an ad URL; a null ad object
            // leads to the plain player.
            if (PlayerUtils.getAdvUrl(advXMLObject) != null) {
                advOk = true;
            }
            Intent playerIntent;
            if (advOk) {
                playerIntent = new Intent(getActivity(), AdvOrcaPlayerActivity.class);
                playerIntent.putExtra("extra_adv_xml_object", advXMLObject);
            } else {
                playerIntent = new Intent(getActivity(), StartPlayerActivity.class);
            }
            playerIntent.putExtra("extra_is_trailer", isTrailer);
            playerIntent.putExtra("is_episode", true);


            playerIntent.putExtra("extra_content_id", selectedEpisodeContentId);
            playerIntent.putExtra("extra_category_id", selectedSeasonCategoryId);
            playerIntent.putExtra("extra_bookmark", bookmark);
            // The player learns whether to play remotely and which cp ids, details and URL to use
            // from these extras.
            playerIntent.putExtra("should_play_remote", CastManager.isCasting());
            playerIntent.putExtra("extra_cp_id", cpIDChosen);
            playerIntent.putExtra("extra_cp_id_cc", mCpIdCC);
            playerIntent.putExtra("extra_aggregated_details", mCurrentEpisodeAggregatedContentDetail);
            playerIntent.putExtra("extra_source_content", sourceContent);
            playerIntent.putExtra("video_url", url);

            // If the chosen cp id is the cast one but the cast session has dropped, the cast id is
            // cleared and a toast shown instead of starting the player.
            if (String.valueOf(cpIDChosen).equals(mCpIdCC) && !CastManager.isConnected()) {
                mCpIdCC = "";
                Toast.makeText(getContext(), "Cast connection lost!", Toast.LENGTH_SHORT).show();
            } else {
                startActivityForResult(playerIntent, 0);
            }
        }
    }

    public void populateAvailableOn(String[] images, String suffix) {
        // Each icon URL is the configured base URL, then the icon name, then the "_OK.png" or
        // "_KO.png" suffix given by setVisibleOn.
        for (int i = 0; i < images.length; i++) {


            View img = getActivity().getLayoutInflater().inflate(R.layout.available_on_element, availableOnContainer, false);

            ImageLoader.loadImage(getActivity(), (ImageView) img.findViewById(R.id.available_on_element_imageview), getServerDataManager().getDataModel().getStringProperty("app.detailpage.availableon.url") + images[i] + suffix, true, true);
            if (isTablet) {
                availableOnContainer.addView(img);
            } else {
                // On phone the first line holds five icons; later ones go to the second line and
                // the first line gets a 20 bottom margin, reapplied for each extra icon.
                if (availableOnContainer.getChildCount() < 5) {
                    availableOnContainer.addView(img);
                } else {
                    availableOnContainerSecondLine.addView(img);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 0, 0, 20);
                    availableOnContainer.setLayoutParams(layoutParams);
                }

            }
        }
    }


    protected void populateEpisodeList(ArrayList<GenericData> contentList) {
        // Rows are rebuilt from scratch for each episode-list reply, so earlier rows and their
        // expanded state are discarded.
        episodesContainer.removeAllViews();
        boolean odd = false;
        View selectedEpisodeView = null;

        for (final GenericData episode : contentList) {


            // The flag flips before each row, so the first row gets the odd background, the second
            // the even one, and so on.
            if (!odd) {
                odd = true;
            } else {
                odd = false;
            }

            final View episodeView;

            LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            episodeView = li.inflate(R.layout.serie_episode_item, episodesContainer, false);

            // The row id equals the episode content id, which lets the handler and rights code
            // find a row with findViewById(contentId).
            episodeView.setId(episode.getContentId());
            ((TextView) episodeView.findViewById(R.id.serie_episode_item_title)).setText(episode.getContentTitle());
            episodeView.findViewById(R.id.serie_episode_item_header).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    toggle(episodeView);
                }
            });
            episodeView.findViewById(R.id.serie_episode_item_header).setBackgroundResource(odd ? R.drawable.infinity_list_clean_odd_bkg : R.drawable.infinity_list_clean_even_bkg);

            if (episode.getContentId().equals(selectedEpisodeContentId)) {
                selectedEpisodeView = episodeView;
            }
            episodesContainer.addView(episodeView);

            // Scrolls toward the selected row as it is added; its position comes from getX and
            // getY at that moment.
            if (episode.getContentId().equals(selectedEpisodeContentId))
                scrollView.smoothScrollTo((int) episodeView.getX(), (int) episodeView.getY());

        }

        // The selected row is opened after the loop; toggle also requests its details, which
        // triggers the rights check.
        if (selectedEpisodeView != null) {
            toggle(selectedEpisodeView);
        }
    }


    protected void populateEpisodeListPhone(final ArrayList<GenericData> contentList) {
        episodesContainer.removeAllViews();
        boolean odd = false;
        View selectedEpisodeView = null;
        int counter = 0;
        for (final GenericData episode : contentList) {

            if (!odd) {
                odd = true;
            } else {
                odd = false;
            }

            final View episodeView;

            LayoutInflater li = getActivity().getLayoutInflater();
            episodeView = li.inflate(R.layout.serie_episode_item, episodesContainer, false);

            episodeView.setId(episode.getContentId());
            ((TextView) episodeView.findViewById(R.id.serie_episode_item_title)).setText(episode.getContentTitle());
            // On phone a header tap opens the episode detail screen with the whole episode list,
            // the source content and the season category, using request code 100.
            episodeView.findViewById(R.id.serie_episode_item_header).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isTablet) {
                        toggle(episodeView);
                    } else {
                        Intent intent = new Intent(getActivity(), EpisodeDetailActivity.class);
                        intent.putExtra("forcedHeaderTitle", "");
                        intent.putExtra("categorytitle", "");
                        intent.putExtra("contentId", episode.getContentId());
                        intent.putExtra("title", "");
                        intent.putExtra("EPISODE_CONTENT_LIST", contentList);
                        intent.putExtra("source_content", sourceContent);
                        intent.putExtra("category_id",selectedSeasonCategoryId);
                        startActivityForResult(intent, 100);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            });
            episodeView.findViewById(R.id.serie_episode_item_header).setBackgroundResource(odd ? R.drawable.infinity_list_clean_odd_bkg : R.drawable.infinity_list_clean_even_bkg);

            if (episode.getContentId().equals(selectedEpisodeContentId)) {
                selectedEpisodeView = episodeView;
            }


            // Each call overwrites selectedEpisodeContentId, so after the loop it holds the last
            // row's id; only the first row (counter 0) forces a details request on phone.
            setSelectedEpisode(episodeView.getId(), counter == 0);

            View playButton = episodeView.findViewById(R.id.movie_detail_play_button);
            if (isTablet) {
                ((ImageButton) playButton).setImageResource(R.drawable.btn_watch_now_vod_tablet);
            }
            playButton.setVisibility(View.VISIBLE);
            playButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The play button registers an unregistered device for logged-in users, asks
                    // anonymous users to log in, and otherwise starts the play flow for its
                    // episode.
                    AggregatedContentRightsData aggregatedContentRightsData = getDataModel().getAggregatedContentRightsListFirstEntry();
                    if (getDataModel().getUser() != null && aggregatedContentRightsData != null && !aggregatedContentRightsData.isDeviceRegisterd()) {
                        performRegisterDevice(episode.getContentId());
                    } else {
                        if (getDataModel().getUser() == null) {
                            LoginDialog loginDialog = new LoginDialog();
                            loginDialog.show(getFragmentManager(), "LoginDialog");
                        } else {
                            episodeStartPlay(episode.getContentId());
                        }
                    }
                }
            });
            episodesContainer.addView(episodeView);
            counter++;

        }

        if (selectedEpisodeView != null) {
            // On phone toggle only sets doAction to "toggle" while no row is expanded, since the
            // first expansion requires a tablet.
            toggle(selectedEpisodeView);
        }
    }

    private void populateExtra() {

        int cp_id = CDNUtils.getCpIdAsInt(sourceContent.getAggregatedContentDetails(), "SD");
        CDNData trailerData = getDataModel().getCdnTrailer(cp_id);
        boolean okResult = false;
        // The trailer is usable only when the CDN head has a "result" meta entry equal to "OK";
        // without such an entry okResult stays false.
        for (MetaData meta : trailerData.getHead().getMeta()) {
            if (meta.name.equals("result")) {
                okResult = meta.Content.equals("OK");
                break;
            }
        }

        String trailerUrl = getDataModel().getCdnTrailer(cp_id).getBody().getSwitchData().getVideo().getSrc();

        // A null, empty or "na" (any case) URL also hides the section; otherwise one trailer item
        // is shown and playing it calls startPlayer in trailer mode.
        if (!okResult || trailerUrl == null || trailerUrl.length() == 0 || trailerUrl.equalsIgnoreCase("na")) {
            extraSection.setVisibility(View.GONE);
        } else {

            extraContainer.removeAllViews();
            extraSection.setVisibility(View.VISIBLE);
            final View extraTrailerView;

            LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            extraTrailerView = li.inflate(R.layout.extra_item, extraContainer, false);

            // The item shows the selected season's horizontal trailer image and the text "Trailer
            // " followed by the season content id.
            ServerDataManager.getInstance().getImage((ImageView) extraTrailerView.findViewById(R.id.extra_item_imageview), selectedSeasonContentId + "", Constants.PARAMS_IMAGE_SERVICE.HORIZONTAL_TRAILER);
            ((TextView) extraTrailerView.findViewById(R.id.extra_item_textview)).setText("Trailer " + selectedSeasonContentId);

            extraTrailerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPlayer(true, null);
                }
            });
            extraContainer.addView(extraTrailerView);
        }
    }

    private void setSelectedSeason(int seasonContentId, int seasonCategoryId) {
        // Fields are set before the requests so the replies, matched by season content id and
        // season category id, are accepted.
        selectedSeasonContentId = seasonContentId;
        selectedSeasonCategoryId = seasonCategoryId;

        // Season details come back as GET_AGGREGATED_CONTENT_DETAILS_LOADED and redraw the header;
        // the episode list comes back as GET_CONTENT_LIST_LOADED with the season category in arg1.
        GetAggregatedContentDetailsParams paramsAggregated = new GetAggregatedContentDetailsParams(selectedSeasonContentId);
        getServerDataManager().requestGetAggregatedContentDetails(paramsAggregated);

        GetContentListParams contentParams = new GetContentListParams(String.valueOf(selectedSeasonCategoryId));
        contentParams.setContentType("SEASON");
        contentParams.setCallerPage(getDataModel().getCallerPage());
        contentParams.setCallerPageId(getDataModel().getCallerPageId());
        contentParams.setCallerPageName(getDataModel().getCallerPageName());
        contentParams.setCategoryName(NavigationTracker.getSectionTitle().get(0));
        if (getDataModel().getUser() != null)
            contentParams.setIsAnonymous(false);
        else
            contentParams.setIsAnonymous(true);
        getServerDataManager().requestGetContentList(contentParams);
    }

    private void setSelectedEpisode(int episodeContentId, boolean forceGetDetails) {
        selectedEpisodeContentId = episodeContentId;

        // The two-argument form requests details on tablet, or on phone only when forced; the
        // action form below always requests them.
        if (isTablet || forceGetDetails) {
            GetAggregatedContentDetailsParams params = new GetAggregatedContentDetailsParams(episodeContentId);
            getServerDataManager().requestEpisodeGetAggregatedContentDetails(params);
        }
    }

    private void setSelectedEpisode(int episodeContentId, String action) {
        InfinityApplication.log.d("openEpisode setSelectedEpisode[" + episodeContentId + "]" + "action[" + action + "]");
        // Action and episode are set before the request, so handleCheckRights sees the right
        // action when the details and rights come back.
        doAction = action;
        selectedEpisodeContentId = episodeContentId;
        GetAggregatedContentDetailsParams paramsAggregated = new GetAggregatedContentDetailsParams(episodeContentId);
        getServerDataManager().requestEpisodeGetAggregatedContentDetails(paramsAggregated);
    }

    private void prePopulateInfo() {
        rating.setRating(0);
        title.setText(sourceContent.getContentTitle());
        poster.setDefaultImageResource(R.drawable.infinity_placeholder_poster);
    }

    private void updateRating() {

        // A stored average of NaN or 0 counts as missing and triggers a server request whose reply
        // draws the stars; any other value is drawn at once.
        if (Double.isNaN(sourceContent.getAverageRating()) || sourceContent.getAverageRating() == 0) {
            RatingParams paramsRatings = new RatingParams();
            paramsRatings.setItemId(sourceContent.getContentId());
            paramsRatings.setItemType(sourceContent.getContentType());
            paramsRatings.setCategoryId(sourceContent.getCategoryId());
            paramsRatings.setSeasonId(sourceContent.getSeasonId());
            paramsRatings.setSeasonContentId(sourceContent.getSeasonContentId());
            getServerDataManager().requestGetRating(paramsRatings);
        } else {
            if (isTablet)
                rating.setRating(sourceContent.getAverageRating());
            else
                rating.setRatingDonePhone(sourceContent.getAverageRating());
        }
    }

    private void populateSerieRadioGroup(ArrayList<GenericData> seasonsList) {
        if (isTablet) {
            seasonsRadioGroup.setVisibility(View.VISIBLE);
            seasonsRadioGroup.removeAllViews();
            for (int i = 0; i < seasonsList.size(); i++) {
                final RadioButton radio = (RadioButton) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.serie_detail_serie_radiobutton, seasonsRadioGroup, false);
                // Labels are 1-based while ids are 0-based: three seasons give labels "1", "2",
                // "3" with ids 0, 1, 2.
                radio.setText(String.valueOf(i + 1));
                radio.setId(i);
                seasonsRadioGroup.addView(radio, i);
            }
        }
    }

    private void populateInfo() {
        // The availability icons are built only when a connection exists, since they are loaded
        // from remote URLs.
        if (((InfinityApplication) getActivity().getApplication()).getCurrentConnectionType() != NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_NOT_CONNECTED) {
            availableOnSection.setVisibility(View.VISIBLE);
            setVisibleOn(mCurrentSeasonAggregatedContentDetail.getContentInfoList().get(0).getAdditionalData().getAreaContratto());
        }
        ContentInfo detail = mCurrentSeasonAggregatedContentDetail.getContentInfoList().get(0);
        Variant variant = mCurrentSeasonAggregatedContentDetail.getVariantsList().get(0);

        if (detail != null) {
            if (infoLabel != null)
                infoLabel.setVisibility(View.GONE);
            // The last-days label is checked first and the new label second, so a content that is
            // both shows the new label; a value counts when it contains "y" after lowercasing.
            if (detail.getIsLastDays() != null && detail.getIsLastDays().toLowerCase().contains("y") && infoLabel != null) {
                infoLabel.setVisibility(View.VISIBLE);
                infoLabel.setImageResource(R.drawable.etichetta_ultimi_giorni_android);
            }
            if (detail.getIsNew() != null && detail.getIsNew().toLowerCase().contains("y") && infoLabel != null) {
                infoLabel.setVisibility(View.VISIBLE);
                infoLabel.setImageResource(R.drawable.etichetta_new_android);

            }


            updateRating();

            // Parental levels 1, 3, 4 and 5 each have their own icon; every other level uses the
            // yellow icon.
            switch (detail.getPcLevelVod()) {
                case 1:
                    parentalControlIcon.setImageResource(R.drawable.infinity_parental_control_green);
                    break;
                case 3:
                    parentalControlIcon.setImageResource(R.drawable.infinity_parental_control_red);
                    break;
                case 4:
                    parentalControlIcon.setImageResource(R.drawable.infinity_parental_control_vm_14);
                    break;
                case 5:
                    parentalControlIcon.setImageResource(R.drawable.infinity_parental_control_vm18);
                    break;
                default:
                    parentalControlIcon.setImageResource(R.drawable.infinity_parental_control_yellow);
                    break;
            }
            parentalControlIcon.setVisibility(View.VISIBLE);

            if (isTablet) {
                // Tablet shows the subscription image when its thumbnail URL is non-empty; phone
                // shows the subscription label text instead, when non-empty.
                SubscriptionValues subscriptionValues = ServerDataManager.getInstance().getDataModel().getSubscriptionValuesByKey(detail.getAdditionalData().getAbbonamento());
                contentTipologyIcon.setVisibility(View.GONE);
                if (subscriptionValues != null) {
                    String baseURL = subscriptionValues.getImage();

                    String url = ServerDataManager.getInstance().getImgUrlManager().createThumbsURL(baseURL);
                    if (!url.isEmpty()) {
                        ImageLoader.loadImage(getActivity(), contentTipologyIcon, url, true, true);
                        contentTipologyIcon.setVisibility(View.VISIBLE);
                    }

                }
            } else {
                SubscriptionValues subscriptionValues = ServerDataManager.getInstance().getDataModel().getSubscriptionValuesByKey(detail.getAdditionalData().getAbbonamento());
                episodeDetailTypeContainer.setVisibility(View.GONE);
                if (subscriptionValues != null) {
                    String label = subscriptionValues.getLabel();
                    if (!label.isEmpty()) {
                        episodeDetailTypeTextView.setText(label);
                        episodeDetailTypeContainer.setVisibility(View.VISIBLE);
                    }

                }
            }

            // Scrolls to the top so the refreshed header is in view.
            scrollView.smoothScrollTo(0, 0);

            title.setText(detail.getContentTitle());
            subtitle.setText(detail.getAdditionalData().getContentSubTitle());
            getServerDataManager().getImage(poster, variant.getUrlPictures(), Constants.PARAMS_IMAGE_SERVICE.VERTICAL_VH);

            ArrayList<GeneriElement> generiList = detail.getAdditionalData().getGeneri();
            String generiTag = "";
            // Genres are joined with ", " and the trailing separator removed: "Drama", "Crime"
            // give "Drama, Crime, " and then "Drama, Crime"; an empty list leaves "".
            for (int i = 0; i < generiList.size(); i++)
                generiTag += generiList.get(i).getGenere() + ", ";
            if (generiTag.length() >= 2 && generiTag.charAt(generiTag.length() - 2) == ',')
                generiTag = generiTag.substring(0, generiTag.length() - 2);

            if (isTablet) {
                synopsis.setText(detail.getDescription());
                director.setText(detail.getDirectors());
                if (detail.getAnchors() == null || detail.getAnchors().equalsIgnoreCase("")) {
                    cast.setText(detail.getActors());
                } else {
                    cast.setText(detail.getActors() + "," + detail.getAnchors());
                }


                tags.setText(generiTag.toString());
            } else {
                if (generiTag.toString() != null) {
                    tags.setText(generiTag.toString());
                    tagsRow.setVisibility(View.VISIBLE);
                } else {
                    tagsRow.setVisibility(View.GONE);
                }
            }

            // Link movement lets the clickable genre spans receive taps; the text is set as
            // SPANNABLE so spans can be attached to it.
            tags.setMovementMethod(LinkMovementMethod.getInstance());

            tags.setText(generiTag.toString(), TextView.BufferType.SPANNABLE);

            // Each genre in the tag list becomes a clickable link
            Spannable spans = (Spannable) tags.getText();
            int end = 0;
            String[] splits = generiTag.split(", ");
            for (int i = 0; i < splits.length; ++i) {

                int start = 0;

                String possibleWord = splits[i];

                // Each genre's start is the sum of earlier genre lengths plus 2 for each ", ": for
                // "Drama, Crime" the spans are 0 to 5 and 7 to 12.
                for (int j = 0; j < i; j++) {
                    start += (splits[j].length() + 2);
                }

                end += splits[i].length();

                if (i > 0)
                    end += 2;

                // Empty pieces and pieces not starting with a letter or digit get no link, so an
                // empty genre string adds no span.
                if (!possibleWord.isEmpty() && Character.isLetterOrDigit(possibleWord.charAt(0))) {
                    ClickableSpan clickSpan = getClickableSpan(possibleWord);
                    spans.setSpan(clickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());
            String availableUntil = getActivity().getString(R.string.content_detail_available_until);
            // The expiration value is multiplied by 1000L so the product is computed as a long,
            // then read as epoch milliseconds.
            expirationDate.setText(availableUntil + sdf.format(new Date(detail.getExpirationDate() * 1000L)));

        }

        if (variant.getAudioLangList().size() > 0) {
            String audioLang = "";
            for (int i = 0; i < variant.getAudioLangList().size(); i++) {
                // Names are joined with ", " and no separator after the last one, then shown in
                // upper case; subtitles below follow the same rule.
                if (i == variant.getAudioLangList().size() - 1) {
                    audioLang += variant.getAudioLangList().get(i).getAudioLangName();
                } else {
                    audioLang += variant.getAudioLangList().get(i).getAudioLangName() + ", ";
                }
            }
            if (audioLang != null) {
                languagesRow.setVisibility(View.VISIBLE);
                languages.setVisibility(View.VISIBLE);
                languages.setText(audioLang.toUpperCase());
            }
        }

        if (variant.getSubtitlesLangList().size() > 0) {
            String sub = "";
            for (int i = 0; i < variant.getSubtitlesLangList().size(); i++) {
                if (i == variant.getSubtitlesLangList().size() - 1) {
                    sub += variant.getSubtitlesLangList().get(i).getSubtitleLangName();
                } else {
                    sub += variant.getSubtitlesLangList().get(i).getSubtitleLangName() + ", ";
                }
            }
            if (sub != null) {
                subs.setText(sub.toUpperCase());
                subsRow.setVisibility(View.VISIBLE);
                subs.setVisibility(View.VISIBLE);
            }
        }




        // Requests the trailer CDN for the selected season using the SD cp id of its details; the
        // reply is handled in GET_CDN_DATA_LOADED.
        GetCDNParams paramsCDN = new GetCDNParams();
        paramsCDN.setContentId(String.valueOf(selectedSeasonContentId));
        paramsCDN.setCpId(CDNUtils.getCpId(mCurrentSeasonAggregatedContentDetail, "SD"));
        if (CastManager.isConnected()) {
            paramsCDN.setChannel(Cast.getChannel());
        }
        paramsCDN.setType("TRAILER");
        getServerDataManager().requestGetCDN(paramsCDN);
    }

    private ClickableSpan getClickableSpan(final String word) {

        return new ClickableSpan() {

            // The word is copied into the span at construction so each span opens its own genre.
            final String mWord;

            {
                mWord = word;
            }

            @Override
            public void onClick(View widget) {
                Log.d("tapped on:", mWord);
                // The current navigation step is removed, then the home screen is brought back on
                // top with the tag, marked with the open-tag extra and the source content type.
                NavigationTracker.removeLastStep();
                Intent i = new Intent(getActivity(), HomeActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.putExtra(Constants.EXTRA_OPEN_TAG, true);
                i.putExtra("LOG_TAG", mWord);
                i.putExtra("TYPE", sourceContent.getContentType());
                startActivity(i);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Colours the link only while the fragment is attached, since getResources needs
                // an attached fragment.
                if (isAdded()) {
                    ds.setUnderlineText(true);
                    ds.setColor(getResources().getColor(R.color.grey));
                }
            }
        };
    }

    private void populateEpisodeInfo(View episodeView, AggregatedContentDetails details) {
        ContentInfo detail = details.getContentInfoList().get(0);
        Variant variant = details.getVariantsList().get(0);

        ((TextView) episodeView.findViewById(R.id.serie_episode_item_detail_director)).setText(detail.getDirectors());
        // Director and cast rows are hidden when their text is empty; the description and expiry
        // are always set.
        if (detail.getDirectors().equalsIgnoreCase("")) {
            episodeView.findViewById(R.id.serie_episode_item_detail_director).setVisibility(View.GONE);
            episodeView.findViewById(R.id.serie_episode_item_detail_director_label).setVisibility(View.GONE);
        }
        ((TextView) episodeView.findViewById(R.id.serie_episode_item_detail_cast)).setText(detail.getActors());

        if (detail.getActors().equalsIgnoreCase("")) {
            episodeView.findViewById(R.id.serie_episode_item_detail_cast_label).setVisibility(View.GONE);
            episodeView.findViewById(R.id.serie_episode_item_detail_cast).setVisibility(View.GONE);
        }

        ((TextView) episodeView.findViewById(R.id.serie_episode_item_detail_description)).setText(detail.getDescription());

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());
        ((TextView) episodeView.findViewById(R.id.serie_episode_item_detail_end_date)).setText(getActivity().getString(R.string.content_detail_available_until) + sdf.format(new Date(detail.getExpirationDate() * 1000L)));

    }

    private void populateExtraInfo(View episodeView, AggregatedContentDetails details) {
        // Returns without changes unless the details have a non-null first variant; the language
        // and subtitle text is built the same way as in populateInfo.
        if (details != null && details.getVariantsList() != null && details.getVariantsList().get(0) != null) {
            Variant variant = details.getVariantsList().get(0);

            if (variant.getAudioLangList().size() > 0) {
                String audioLang = "";
                for (int i = 0; i < variant.getAudioLangList().size(); i++) {
                    if (i == variant.getAudioLangList().size() - 1) {
                        audioLang += variant.getAudioLangList().get(i).getAudioLangName();
                    } else {
                        audioLang += variant.getAudioLangList().get(i).getAudioLangName() + ", ";
                    }
                }
                if (audioLang != null) {
                    languagesRow.setVisibility(View.VISIBLE);
                    languages.setVisibility(View.VISIBLE);
                    languages.setText(audioLang.toUpperCase());
                }
            }

            if (variant.getSubtitlesLangList().size() > 0) {
                String sub = "";
                for (int i = 0; i < variant.getSubtitlesLangList().size(); i++) {
                    if (i == variant.getSubtitlesLangList().size() - 1) {
                        sub += variant.getSubtitlesLangList().get(i).getSubtitleLangName();
                    } else {
                        sub += variant.getSubtitlesLangList().get(i).getSubtitleLangName() + ", ";
                    }
                }
                if (sub != null) {
                    subs.setText(sub.toUpperCase());
                    subsRow.setVisibility(View.VISIBLE);
                    subs.setVisibility(View.VISIBLE);
                }
                if (sub == null || sub.equalsIgnoreCase("")) {
                    subsRow.setVisibility(View.GONE);
                    // Without subtitles the subtitle row is hidden and the language label has its
                    // dashes replaced by spaces, then is trimmed and given one trailing space: "X
                    // -" becomes "X ".
                    if (languagesRow != null && ((TextView) languagesRow).getText() != null) {
                        String value = ((TextView) languagesRow).getText().toString();
                        ((TextView) languagesRow).setText(value.replace('-', ' ').trim() + " ");
                    }
                }
            } else {
                subsRow.setVisibility(View.GONE);
                if (languagesRow != null && ((TextView) languagesRow).getText() != null) {
                    String value = ((TextView) languagesRow).getText().toString();
                    ((TextView) languagesRow).setText(value.replace('-', ' ').trim() + " ");
                }
            }


        }
    }


    private void toggle(View categoryView) {
        // Every call marks the action as "toggle", so a following rights check only refreshes the
        // areas.
        doAction = "toggle";
        View subitemsContainer = categoryView.findViewById(R.id.serie_episode_item_detail_container);

        // With nothing open, a row opens only on tablet and only when no animation is running; it
        // is then selected and its details requested.
        if (lastExpandedCategory == null) {
            if (flagToggleAnimation && isTablet) {
                ((TextView) categoryView.findViewById(R.id.serie_episode_item_title)).setTextColor(getResources().getColor(R.color.black));
                ((ImageView) categoryView.findViewById(R.id.serie_episode_item_expandcollapse_image)).setImageResource(R.drawable.infinity_menu_left_arrow_up);
                expand(subitemsContainer);
                setSelectedEpisode(categoryView.getId(), false);
                lastExpandedCategory = categoryView;
            }
        } else if (lastExpandedCategory.equals(categoryView)) {
            ((TextView) categoryView.findViewById(R.id.serie_episode_item_title)).setTextColor(getResources().getColor(R.color.grey));
            ((ImageView) categoryView.findViewById(R.id.serie_episode_item_expandcollapse_image)).setImageResource(R.drawable.infinity_menu_left_arrow_down);
            // Tapping the open row closes it; it is not deselected and no request is sent.
            collapse(subitemsContainer);
            lastExpandedCategory = null;
        } else if (flagToggleAnimation) {
            ((TextView) categoryView.findViewById(R.id.serie_episode_item_title)).setTextColor(getResources().getColor(R.color.black));
            ((ImageView) categoryView.findViewById(R.id.serie_episode_item_expandcollapse_image)).setImageResource(R.drawable.infinity_menu_left_arrow_up);
            ((TextView) lastExpandedCategory.findViewById(R.id.serie_episode_item_title)).setTextColor(getResources().getColor(R.color.grey));
            ((ImageView) lastExpandedCategory.findViewById(R.id.serie_episode_item_expandcollapse_image)).setImageResource(R.drawable.infinity_menu_left_arrow_down);
            // Tapping another row opens it, selects it, requests its details and closes the
            // previous one in the same step.
            setSelectedEpisode(categoryView.getId(), false);
            expand(subitemsContainer);
            collapse(lastExpandedCategory.findViewById(R.id.serie_episode_item_detail_container));
            lastExpandedCategory = categoryView;
        }
    }

    private synchronized void expand(final View subitemsContainer) {
        // Returns early while another animation runs and clears the flag before starting, so two
        // expansions cannot overlap; synchronized makes the check and clear one step.
        if (!flagToggleAnimation) {
            return;
        } else
            flagToggleAnimation = false;

        ExpandCollapseAnimation expandAnimation = new ExpandCollapseAnimation(subitemsContainer,
                EXPAND_COLLAPSE_ANIMATION_DURATION);
        expandAnimation.setAnimationListener(disableTouchAnimationListener);
        subitemsContainer.startAnimation(expandAnimation);
    }

    private void collapse(final View subitemsContainer) {
        // Collapse does not check the flag, so it still runs when expand has just cleared it in
        // the same toggle.
        flagToggleAnimation = false;
        ExpandCollapseAnimation collapseAnimation = new ExpandCollapseAnimation(subitemsContainer,
                EXPAND_COLLAPSE_ANIMATION_DURATION);
        collapseAnimation.setAnimationListener(disableTouchAnimationListener);
        subitemsContainer.startAnimation(collapseAnimation);
    }

    private Animation.AnimationListener disableTouchAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {

            // Re-enables toggling once the animation finishes.
            flagToggleAnimation = true;
        }
    };

    private void resetAggregatedContentRightEpisodes() {
        // Clears every cached rights entry, so later handlers must request rights again before
        // reading them.
        getDataModel().removeAllsAggregatedContentRight();
    }

    /**
     * Availability is drawn in the order TV, PC, phone, so on phone the five-icon line break
     * counts icons across all three groups.
     */
    private void setVisibleOn(AreaContratto areaContratto) {
        availableOnContainer.removeAllViews();
        if (!isTablet)
            availableOnContainerSecondLine.removeAllViews();

        String[] separatedValue;
        String[] separatedValue1;
        // A contract value of "S", "1" or "Y" in any case selects the "_OK.png" icons, every other
        // value the "_KO.png" ones; the PC and phone blocks below follow the same rule.
        if (!areaContratto.getSTRTV().equalsIgnoreCase("S") && !areaContratto.getSTRTV().equalsIgnoreCase("1") && !areaContratto.getSTRTV().equalsIgnoreCase("Y")) {
            separatedValue1 = getServerDataManager().getDataModel().getStringProperty("app.detailpage.availableon.TV").split(",");
            // The length check matters for a property like ",", which split turns into an empty
            // array; an empty property still gives one empty name.
            if (separatedValue1.length > 0) {
                populateAvailableOn(separatedValue1, "_KO.png");
            }
        } else {
            separatedValue = getServerDataManager().getDataModel().getStringProperty("app.detailpage.availableon.TV").split(",");
            if (separatedValue.length > 0) {
                populateAvailableOn(separatedValue, "_OK.png");
            }
        }

        if (!areaContratto.getSTRPCTabletWIFI().equalsIgnoreCase("S") && !areaContratto.getSTRPCTabletWIFI().equalsIgnoreCase("1") && !areaContratto.getSTRPCTabletWIFI().equalsIgnoreCase("Y")) {
            separatedValue1 = getServerDataManager().getDataModel().getStringProperty("app.detailpage.availableon.PC").split(",");
            if (separatedValue1.length > 0) {
                populateAvailableOn(separatedValue1, "_KO.png");
            }
        } else {
            separatedValue = getServerDataManager().getDataModel().getStringProperty("app.detailpage.availableon.PC").split(",");
            if (separatedValue.length > 0) {
                populateAvailableOn(separatedValue, "_OK.png");
            }
        }
        if (!areaContratto.getSTRSmartphoneWIFI().equalsIgnoreCase("S") && !areaContratto.getSTRSmartphoneWIFI().equalsIgnoreCase("Y") && !areaContratto.getSTRSmartphoneWIFI().equalsIgnoreCase("1")) {
            separatedValue1 = getServerDataManager().getDataModel().getStringProperty("app.detailpage.availableon.PHONE").split(",");
            if (separatedValue1.length > 0) {
                populateAvailableOn(separatedValue1, "_KO.png");
            }
        } else {
            separatedValue = getServerDataManager().getDataModel().getStringProperty("app.detailpage.availableon.PHONE").split(",");
            if (separatedValue.length > 0) {
                populateAvailableOn(separatedValue, "_OK.png");
            }
        }

    }

    @Override
    public void onSizeOfDownloadedContentById(String authToken, Number size) {
    }

    private void setOverlayLabel() {
        // The overlay is shown only with enhancements enabled, the fragment attached, the property
        // on, a technical package on the source content and an overlay view in the layout.
        boolean showOverlayLabel = getDataModel().getBooleanProperty("app.overlay.detailViewImage");

        if (InfinityApplication.getInstance().areEnhancementsEnabled() == true &&
                isAdded() == true &&
                showOverlayLabel == true &&
                sourceContent != null &&
                sourceContent.getTechnicalPackage() != null && overlayLabel != null) {

            // Hidden first, so it stays hidden unless a non-empty thumbnail URL is built for the
            // package.
            overlayLabel.setVisibility(View.GONE);

            String baseURL = ServerDataManager.getInstance().getDataModel().getTechnicalPackagesByKey(sourceContent.getTechnicalPackage());
            String url = ServerDataManager.getInstance().getImgUrlManager().createThumbsURL(baseURL);
            if (!url.isEmpty()) {

                ImageLoader.loadImage(getActivity(), overlayLabel, url, true, true);
                overlayLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * These download-manager and cast callbacks have empty bodies, so events delivered through
     * them change nothing on this screen.
     */
    @Override
    public void onError(TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS error) {
    }

    @Override
    public void onDCStop() {
    }

    @Override
    public void onDCResume() {
    }

    @Override
    public void startNotifyDownload(String identifier, String delta, String progress) {
    }

    @Override
    public void stopNotifyDownload(String identifier, String delta, String progress) {
    }

    @Override
    public void onCastAvailabilityChanged(boolean isCastAvailable) {
    }
}
