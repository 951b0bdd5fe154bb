/*
 * Shows a splash screen while it gathers what the player needs, then hands off to the player
 * activity and closes itself. init reads the launch intent's extras and picks a path: downloaded
 * content starts at once, an episode fetches its category's episode list and then its details and
 * CDN manifest, and other content fetches its details (plus CDN data when the cast-disconnect
 * extra is set). Server replies arrive through one Handler registered with ServerDataManager; the
 * isGet…Go flags and id checks let it act only on replies to requests this screen made. Every path
 * ends in setTitleAndStartPlayer or startPlayer, which builds the player Intent and then calls
 * finish.
 */
package it.mediaset.premiumplay.discretix;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.libraries.cast.companionlibrary.utils.CastUtils;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.MyConstants;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.cast.CastManager;
import it.mediaset.premiumplay.data.PlayerInitData;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.AggregatedContentDetails;
import it.mediaset.premiumplay.data.model.ContentData;
import it.mediaset.premiumplay.data.model.ContentInfo;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.model.Variant;
import it.mediaset.premiumplay.data.params.GetAggregatedContentDetailsParams;
import it.mediaset.premiumplay.data.params.GetCDNParams;
import it.mediaset.premiumplay.data.params.GetContentListParams;
import it.mediaset.premiumplay.discretix.secureplayer.utils.PlayerUtils;
import it.mediaset.premiumplay.navigation.NavigationTracker;
import it.mediaset.premiumplay.utils.CDNUtils;
import it.mediaset.premiumplay.utils.ImageUrlCreator;
import it.mediaset.premiumplay.utils.NetworkUtil;
import it.mediaset.premiumplay.telvanex.OrcaPlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class StartPlayerActivity extends FragmentActivity implements
        View.OnSystemUiVisibilityChangeListener, View.OnTouchListener
{
    public static final int SKIN_EPISODE = 1;
    public static final int RESULT_CODE_SHOW_SIMILAR = 300;
    public static final int RESULT_CODE_MORE_EPISODES = 301;

    private ViewGroup splashContainer;
    private int mContentId;

    private int mCategoryId;
    private ArrayList<GenericData> mEpisodeContentList;
    private boolean isEpisode;

    /**
     * Cast cp id passed in by the caller; when non-empty it takes priority over the SD variant's
     * cp id in getMediaInfo.
     */
    private String mCp_idCC;
    /**
     * When set for non-episode content, init requests CDN data before starting, and the manifest
     * comes from that reply instead of the video_url extra.
     */
    private boolean isCCastDisconnect;

    private int mSeasonContentId;
    /**
     * Start position handed to the player; updatePlayerInitData compares it with the duration in
     * milliseconds and may reset it to 0.
     */
    private int mBookmark;
    boolean mShouldPlayRemote = false;
    private boolean isFromDownload = false;

    private boolean isTablet = false;

    private static final String MEDIA_SYSTEM_TIME = "systemTime";

    private GenericData mSourceContent = null;
    private AggregatedContentDetails mContentDetails;
    protected Handler mHandler;
    /**
     * Each flag is raised just before or after its request is sent and cleared when the matching
     * reply is handled, so later broadcasts of the same message type are ignored.
     */
    private boolean isGetAggredatedGo, isGetContentListGo, isGetEpisodeAggregatedGo, isGetCdnGo;
    /**
     * Manifest URL of the stream; set from the CDN reply, from the video_url extra, or from the
     * cached CDN data in getMediaInfo.
     */
    private String urlManifest;
    /**
     * Order number of the current episode; set only on the phone layout while resolving the title,
     * otherwise it stays 0 when passed into the cast MediaInfo.
     */
    private int mOrderIdCorrent = 0;
    /**
     * Raised in init and lowered by onBackPressed, so a reply that lands after the user backs out
     * does not launch the player.
     */
    private boolean playerShouldLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (MyConstants.LOG_IS_ENABLED)
            Log.v("MyTag", "StartPlayerActivity -> onCreate()");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.infinity_player_activity);
        // Keeps the display on while the splash waits for server replies.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The listeners are no-ops: onTouch returns false, so touches are not consumed.
        splashContainer = (ViewGroup) findViewById(R.id.infinity_player_splash_container);
        if (splashContainer != null) {
            splashContainer.setOnSystemUiVisibilityChangeListener(this);
            splashContainer.setOnTouchListener(this);
        }

        // read the extras and start the player
        this.init();

    }

    /**
     * All decisions read the launch intent, so extras must be set by the caller; missing ints
     * default to 0 and missing booleans to false.
     */
    private void init() {
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "StartPlayerActivity -> init()");

        // Set before any request is sent, so a later startPlayer call will launch the player
        // unless back was pressed.
        playerShouldLoad = true;

        // episode flag and content id
        isEpisode = getIntent().getBooleanExtra("is_episode", false);

        mContentId = getIntent().getIntExtra("extra_content_id", 0);

        mContentDetails = (AggregatedContentDetails) getIntent().getSerializableExtra("extra_aggregated_details");

        mSourceContent = (GenericData) getIntent().getSerializableExtra("extra_source_content");

        // CP id of the content
        mCp_idCC = getIntent().getStringExtra("extra_cp_id_cc");
        isCCastDisconnect = getIntent().getBooleanExtra("extra_is_ccast_disconnect", false);

        // (if Episode) category with episodes
        mCategoryId = getIntent().getIntExtra("extra_category_id", 0);

        // (if Episode) season id
        mSeasonContentId = getIntent().getIntExtra("extra_season_content_id", 0);

        // content bookmark (where to start playing from)
        mBookmark = getIntent().getIntExtra("extra_bookmark", 0);

        mShouldPlayRemote = getIntent().getBooleanExtra("should_play_remote", false);

        isFromDownload = getIntent().getBooleanExtra("extra_is_from_download", false);

        isTablet = getResources().getBoolean(R.bool.isTablet);

        // Runs on the thread that created it and receives broadcasts from ServerDataManager,
        // including replies meant for other screens; hence the flag and id checks in each case.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                InfinityApplication.log.d("msg: " + msg.what);

                switch (msg.what) {
                    // Any failed request ends this screen without launching the player.
                    case Constants.Message.GET_CONTENT_LIST_FAILED:
                    case Constants.Message.GET_AGGREGATED_CONTENT_DETAILS_FAILED:
                    case Constants.Message.GET_CDN_DATA_FAILED:
                    case Constants.Message.GET_EPISODE_AGGREGATED_CONTENT_DETAILS_FAILED: {
                        finish();

                        break;
                    }

                    case Constants.Message.GET_CONTENT_LIST_LOADED: {
                        if (isGetContentListGo) {
                            // arg1 carries the category id of the loaded list; only the list this
                            // screen asked for is accepted.
                            if (mCategoryId == msg.arg1) {
                                isGetContentListGo = false;
                                mEpisodeContentList = ServerDataManager.getInstance().getDataModel().getContentList(mCategoryId);
                                // Details passed in the intent are reused; otherwise the episode's
                                // own details must load before the CDN step.
                                if (mContentDetails == null) {
                                    GetAggregatedContentDetailsParams paramsAggregated = new GetAggregatedContentDetailsParams(mContentId);
                                    ServerDataManager.getInstance().requestEpisodeGetAggregatedContentDetails(paramsAggregated);
                                    isGetEpisodeAggregatedGo = true;
                                } else {
                                    setupGetEpisodeAggregated();
                                }
                            }
                        }
                        break;
                    }

                    case Constants.Message.GET_CDN_DATA_LOADED: {
                        if (isGetCdnGo) {
                            isCCastDisconnect = false;
                            isGetCdnGo = false;
                            // The cp id comes from the SD variant of the details, and the manifest
                            // is read from the CDN data cached under that id.
                            int cp_id = CDNUtils.getCpIdAsInt(mContentDetails, "SD");
                            urlManifest = ServerDataManager.getInstance().getDataModel().getCdnVod(cp_id).getBody().getSwitchData().getVideo().getSrc();
                            DiscretixConstants.VIDEO.setCurrent(urlManifest);
                            setTitleAndStartPlayer();
                            break;
                        }
                        // no CDN request pending: falls through to the aggregated details case
                    }

                    case Constants.Message.GET_AGGREGATED_CONTENT_DETAILS_LOADED: {
                        if (isGetAggredatedGo) {
                            // Compared with a default of -1, so the reply must carry exactly the
                            // id sent in the intent.
                            int id = getIntent().getIntExtra("extra_content_id", -1);

                            if (msg.arg1 == id) {
                                // The reply object is the details; copying them onto the source
                                // content keeps it in step before the title and player are set up.
                                mContentDetails = (AggregatedContentDetails) msg.obj;
                                if (mSourceContent != null) {
                                    mSourceContent.setAggregatedContentDetails(mContentDetails);
                                }
                                setTitleAndStartPlayer();
                                isGetAggredatedGo = false;
                            }
                        }

                        break;
                    }

                    case Constants.Message.GET_EPISODE_AGGREGATED_CONTENT_DETAILS_LOADED: {
                        // Details are read back from the data model cache by content id instead of
                        // from msg.obj.
                        if (isGetEpisodeAggregatedGo && (msg.arg1 == mContentId)) {
                            isGetEpisodeAggregatedGo = false;

                            mContentDetails = ServerDataManager.getInstance().getDataModel().
                                    getEpisodeAggregatedContentDetails(mContentId);

                            setupGetEpisodeAggregated();
                        }
                        break;
                    }

                    default:
                        break;
                }
            }
        };

        // Registered before any request goes out, so no reply can arrive unseen; onDestroy removes
        // it.
        if (mHandler != null) {
            ServerDataManager.getInstance().addBaseMessageListener(mHandler);
        }

        // For non-episode content after a cast disconnect, CDN data is fetched first; isGetCdnGo
        // then stops the no-request branch below from starting the player before the reply.
        if ( !isEpisode && isCCastDisconnect) {
            GetCDNParams paramsCDN = new GetCDNParams();
            paramsCDN.setContentId(String.valueOf(getIntent().getIntExtra("extra_content_id", -1)));
            paramsCDN.setCpId(CDNUtils.getCpId(mContentDetails, "SD"));
            boolean isTrailer = getIntent().getBooleanExtra("extra_is_trailer", false);
            // The trailer extra picks the CDN type, for example TRAILER for a trailer and VOD
            // otherwise.
            paramsCDN.setType(isTrailer ? "TRAILER" : "VOD");
            isGetCdnGo = true;
            ServerDataManager.getInstance().requestGetCDN(paramsCDN);
        }

        ImageView splashView = (ImageView) findViewById(R.id.infinity_player_splash_image);

        String contentID = String.valueOf(mContentId);

        // Loads the splash image for this content id into the splash view while the requests run.
        ServerDataManager.getInstance().getImage(splashView, contentID, Constants.PARAMS_IMAGE_SERVICE.SPLASH_PLAYER);

        // Downloaded content skips every server request and plays the URL passed in the intent.
        if (isFromDownload) {
            urlManifest = getIntent().getStringExtra("video_url");
            startPlayer();
            return;
        }

        // Only the tablet layout shows the loading animation and the category name.
        if (isTablet) {
            ImageView loading = (ImageView) findViewById(R.id.loading_layer);
            loading.setVisibility(View.VISIBLE);
            AnimationDrawable animation = (AnimationDrawable) loading.getDrawable();
            animation.start();

            TextView categoryTitle = (TextView) findViewById(R.id.infinity_player_splash_categoryname);

            if (mContentDetails != null) {
                // The category name is found by matching the content's category id against the
                // children of the first menu item; if none matches the label stays as laid out.
                int currentContentCategoryId = mContentDetails.getContentInfoList().get(0).getAdditionalData().getCategoryID();
                ArrayList<ContentData> menuItems = ServerDataManager.getInstance().getDataModel().getMenuItems().get(0).getCategoryChilds();

                for (ContentData content : menuItems) {
                    if (content.getCategoryId() == currentContentCategoryId) {
                        categoryTitle.setText(content.getContentTitle());
                        break;
                    }
                }
            }
        }

        // Episodes need the whole season list to work out titles and previous and next episodes.
        if (isEpisode) {
            // With a known category the list is requested and the flow continues in
            // GET_CONTENT_LIST_LOADED; with category 0 the video_url extra is played directly.
            if (mEpisodeContentList == null && mCategoryId != 0) {
                GetContentListParams contentParams = new GetContentListParams(String.valueOf(mCategoryId));
                contentParams.setContentType("SERIES");
                contentParams.setCallerPage(ServerDataManager.getInstance().getDataModel().getCallerPage());
                contentParams.setCallerPageId(ServerDataManager.getInstance().getDataModel().getCallerPageId());
                contentParams.setCallerPageName(ServerDataManager.getInstance().getDataModel().getCallerPageName());
                List<String> sectionTitles = NavigationTracker.getSectionTitle();
                // The first tracked section title names the category; an empty or null list gives
                // an empty name.
                contentParams.setCategoryName(sectionTitles != null && sectionTitles.size() > 0 ? sectionTitles.get(0) : "");
                // The request is marked anonymous when no user is logged in.
                contentParams.setIsAnonymous(ServerDataManager.getInstance().getDataModel().getUser() == null);
                isGetContentListGo = true;
                ServerDataManager.getInstance().requestGetContentList(contentParams);

            } else {
                urlManifest = getIntent().getStringExtra("video_url");
                setTitleAndStartPlayer();
            }
        } else {
            // Without details passed in, they are requested and the flow resumes in
            // GET_AGGREGATED_CONTENT_DETAILS_LOADED.
            if (mContentDetails == null) {
                isGetAggredatedGo = true;
                GetAggregatedContentDetailsParams requestParams = new GetAggregatedContentDetailsParams(mContentId);
                ServerDataManager.getInstance().requestGetAggregatedContentDetails(requestParams);
            } else {
                if (mSourceContent != null) {
                    mSourceContent.setAggregatedContentDetails(mContentDetails);
                }
                if (!isGetCdnGo) setTitleAndStartPlayer();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Lowering the flag stops a pending reply from launching the player after the user leaves.
        super.onBackPressed();
        playerShouldLoad = false;
        finish();
    }

    /**
     * Called once both the episode list and the details are available; a video_url extra avoids
     * the CDN request.
     */
    private void setupGetEpisodeAggregated() {
        if (getIntent().getStringExtra("video_url") != null){
            urlManifest = getIntent().getStringExtra("video_url");
            setTitleAndStartPlayer();
        } else {
            final GetCDNParams paramsCDN = new GetCDNParams();

            paramsCDN.setContentId(String.valueOf(getIntent().getIntExtra("extra_content_id", -1)));

            // Uses the SD variant's cp id from the current details, so mContentDetails must be set
            // before this runs.
            paramsCDN.setCpId(CDNUtils.getCpId(mContentDetails, "SD"));
            paramsCDN.setType("VOD");
            // The flag is raised after the request is sent; the reply is then handled in
            // GET_CDN_DATA_LOADED.
            ServerDataManager.getInstance().requestGetCDN(paramsCDN);
            isGetCdnGo = true;
        }
    }

    /**
     * Requires mContentDetails to be set; on tablets it also links the source content to the
     * details and stores it in the data model as the current item.
     */
    private void setTitleAndStartPlayer() {
        TextView title = (TextView) findViewById(R.id.infinity_player_splash_title);

        if (isTablet) {
            title.setText(mContentDetails.getContentInfoList().get(0).getContentTitle());

            if (isEpisode) {
                // If no entry matches mContentId, mSourceContent keeps the value from the intent.
                if (mEpisodeContentList != null)
                for (GenericData contentData : mEpisodeContentList) {
                    if (contentData.getContentId() == mContentId) {
                        mSourceContent = contentData;
                        break;
                    }
                }

                mSourceContent.setAggregatedContentDetails(mContentDetails);
                mSourceContent.setCategoryId(mCategoryId);
                ServerDataManager.getInstance().getDataModel().setCurrentGenericData(mSourceContent);
            } else {

                if (mSourceContent != null) {
                    // Only the description is copied from the freshly loaded details into the
                    // source content's own details.
                    mSourceContent.getAggregatedContentDetails().getContentInfoList().get(0).setDescription(mContentDetails.getContentInfoList().get(0).getDescription());
                    ServerDataManager.getInstance().getDataModel().setCurrentGenericData(mSourceContent);
                }
            }

        } else {
            // For an episode the phone title joins the series title and the episode's order
            // number, for example "Title - EP. 3".
            if (isEpisode && mEpisodeContentList != null) {
                for (GenericData contentData : mEpisodeContentList) {
                    if (contentData.getContentId() == mContentId) {
                        mSourceContent = contentData;
                        mOrderIdCorrent = mSourceContent.getOrderId();
                        break;
                    }
                }

                String episodeTitle = mContentDetails.getContentInfoList().get(0).getContentTitle() + " - EP. " + mSourceContent.getOrderId();
                title.setText(episodeTitle);
            } else {
                // Non-episode content, and episodes without a list, show the title passed in the
                // intent.
                title.setText(getIntent().getStringExtra("extra_content_title"));
            }
        }

        startPlayer();
    }

    /**
     * Builds the player Intent from everything gathered so far, then closes this screen whether or
     * not the player is started.
     */
    private void startPlayer() {

        Uri videoUri;
        String url;
        Intent intent = new Intent();

        // A resolved manifest wins; otherwise non-episode content falls back to the video_url
        // extra.
        if (isEpisode || urlManifest != null) {
            url = urlManifest;
        } else {
            url = getIntent().getStringExtra("video_url");
        }

        if (isFromDownload) {
            String[] urlSplit = url.split("://");
            int posFirstSlash = urlSplit[1].indexOf("/");
            String authority = urlSplit[1].substring(0,posFirstSlash);
            String path = urlSplit[1].substring(posFirstSlash+1);
            Uri.Builder builder = new Uri.Builder().scheme(urlSplit[0]).encodedAuthority(authority).appendEncodedPath(path);
            videoUri= builder.build();
        } else {
            videoUri = Uri.parse(url);
        }

        intent.setClass(getApplicationContext(), OrcaPlayerActivity.class);

        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(videoUri);

        int cpId = getIntent().getIntExtra("extra_cp_id", 0);
        //licence_url_request
        String licenseUrl = it.mediaset.premiumplay.utils.Utils.generateLicenseUrl(cpId, CastManager.isConnected(), false);
        intent.putExtra( "DrmLicenseAcquisitionUrl", licenseUrl);

        // Runs before the bookmark extra is added, so any reset to 0 made there reaches the
        // player.
        updatePlayerInitData();

        if (isFromDownload) {

            intent.putExtra("extra_content_id", mContentId);

        } else {

            if (isEpisode){
                intent.putExtra("extra_content_id", mContentId);
            }

            // Streamed content also carries a cast MediaInfo bundle, built by getMediaInfo.
            intent.putExtra("extra_media_info", CastUtils.mediaInfoToBundle(getMediaInfo()));
        }

        intent.putExtra("extra_cp_id", cpId);
        intent.putExtra("extra_cp_id_cc", mCp_idCC);
        // getExpirationDate adds a random offset on each call, so this value can differ from the
        // one inside the MediaInfo.
        intent.putExtra("extra_expiration_date", getExpirationDate());
        intent.putExtra("extra_bookmark", mBookmark);

        // The incoming extra holds JSON, but only its language string is passed on, and only when
        // non-empty.
        String subTitleLang = getPreferredSubtitleLang();
        if (!TextUtils.isEmpty(subTitleLang))
            intent.putExtra("extra_selected_subtitle", subTitleLang);

        String audioTrack = getIntent().getStringExtra("extra_selected_audio_track");
        if (!TextUtils.isEmpty(audioTrack))
            intent.putExtra("extra_selected_audio_track", audioTrack);

        intent.putExtra("is_episode", isEpisode);

        intent.putExtra("extra_splash_url", getSplashUrl());
        intent.putExtra("extra_aggregated_details", mContentDetails);
        intent.putExtra("extra_source_content", mSourceContent);

        // An episode takes its title from the matched source content; other content uses the title
        // extra.
        String title = isEpisode? mSourceContent.getContentTitle() : getIntent().getStringExtra("extra_content_title");
        intent.putExtra("extra_content_title", title);

        // Previous and next episode data is sent only when a network connection is reported.
        if (isEpisode && (NetworkUtil.getConnectivityStatus(this, true)!=NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_NOT_CONNECTED)){
            int prevId = 0;
            int prevEpisodeNum = 0;
            int nextId = 0;
            int nextEpisodeNum = 0;
            int mSeasonContentId = 0;
            // With the list ordered 1, 2, 3 and the current order 2, prev gets episode 1 and next
            // episode 3; at either end the missing side stays 0.
            if ((mEpisodeContentList != null) && (mEpisodeContentList.size()>0)){
                // The season id sent is the first episode's; with no list it stays 0.
                mSeasonContentId = (mEpisodeContentList.get(0)).getSeasonContentId();
                for (int y=0; y<mEpisodeContentList.size(); y++){
                    // Episodes are matched by order number, not by content id.
                    if (mEpisodeContentList.get(y).getOrderId()==(mSourceContent.getOrderId())){
                        if (y>0){
                            prevId = mEpisodeContentList.get(y-1).getContentId();
                            prevEpisodeNum = mEpisodeContentList.get(y-1).getOrderId();
                        }
                        if (y+1<mEpisodeContentList.size()){
                            nextId = mEpisodeContentList.get(y+1).getContentId();
                            nextEpisodeNum = mEpisodeContentList.get(y+1).getOrderId();
                        }
                        break;
                    }
                }

                HashMap<String, Integer> previousNextHash = new HashMap<String, Integer>();

                previousNextHash.put("PREV_CONTENT_ID", prevId);
                previousNextHash.put("NEXT_CONTENT_ID", nextId);
                previousNextHash.put("PREV_EPISODE_NUM", prevEpisodeNum);
                previousNextHash.put("NEXT_EPISODE_NUM", nextEpisodeNum);
                previousNextHash.put("CATEGORY_ID", mCategoryId);
                previousNextHash.put("ORDER_ID", mSourceContent.getOrderId());
                previousNextHash.put("NUM_EPISODE_SEASON", mEpisodeContentList.size());
                intent.putExtra("PREVIOUS_NEXT_EPISODE", previousNextHash);
            }

            intent.putExtra("extra_season_content_id", mSeasonContentId);
        }

        intent.putExtra("should_play_remote", mShouldPlayRemote);

        intent.putExtra("extra_is_from_download", isFromDownload);
        intent.putExtra("extra_is_trailer", getIntent().getBooleanExtra("extra_is_trailer", false));

        intent.putExtra("nativeBrowserCall", true);



        // The screen finishes either way; the player starts only if back was not pressed.
        if (playerShouldLoad) startActivity(intent);
        finish();
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mHandler != null)
            ServerDataManager.getInstance().removeBaseMessageListener(mHandler);

    }

    /**
     * Builds the splash image URL for mContentId and the player splash service, handed to the
     * player as extra_splash_url.
     */
    private String getSplashUrl() {
        ImageUrlCreator imgUrlManager = new ImageUrlCreator();

        String contentID = String.valueOf(isEpisode? mContentId : mContentId);
        String splashServiceName = Constants.PARAMS_IMAGE_SERVICE.SPLASH_PLAYER;

        return imgUrlManager.createThumbsURL(contentID, splashServiceName);
    }

    /**
     * Reads the Language field from the JSON subtitle extra; a missing field gives an empty
     * string, and missing or malformed JSON gives null.
     */
    private String getPreferredSubtitleLang() {
        String json = getIntent().getStringExtra("extra_selected_subtitle");
        if (json != null && !json.isEmpty()) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                return jsonObj.optString("Language");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Builds the cast description from the first variant and first content info, each left null
     * when its list is null.
     */
    private MediaInfo getMediaInfo() {

        ArrayList<Variant> existingVariants = mContentDetails.getVariantsList();

        Variant variant = null;
        if(existingVariants != null)
            variant = existingVariants.get(0);

        ArrayList<ContentInfo> existingContentList = mContentDetails.getContentInfoList();

        ContentInfo contentInfo = null;
        if (existingContentList != null)
            contentInfo = existingContentList.get(0);

        ImageUrlCreator imgUrlManager = new ImageUrlCreator();

        String contentID = String.valueOf(mContentId);

        String urlPictureForLockScreen = imgUrlManager.createThumbsURL(contentID, Constants.PARAMS_IMAGE_SERVICE.VERTICAL_VH);

        int cp_id;
        // A non-empty cast cp id from the intent is parsed as an int; otherwise the SD variant's
        // cp id is used.
        if (!TextUtils.isEmpty(mCp_idCC)) {
            cp_id = Integer.valueOf(mCp_idCC);
        } else {
            cp_id = CDNUtils.getCpIdAsInt(existingVariants, "SD");
        }

        // Username is empty for anonymous users, and system time is 0 when no CDN data is cached
        // for the cp id.
        String username = ServerDataManager.getInstance().getDataModel().getUser() != null ?
                ServerDataManager.getInstance().getDataModel().getUser().getUsername():"";

        long systemTime = ServerDataManager.getInstance().getDataModel().getCdnVod(cp_id)!= null ?
                ServerDataManager.getInstance().getDataModel().getCdnVod(cp_id).getSystemTime():0;

        MediaInfo info;
        boolean isTrailer = getIntent().getBooleanExtra("extra_is_trailer", false);

        if (isEpisode) {
            // If no manifest was resolved yet, an episode falls back to the cached CDN src for
            // cp_id, when one is cached.
            if (TextUtils.isEmpty(urlManifest) && ServerDataManager.getInstance().getDataModel().getCdnVod(cp_id) != null){
                urlManifest = ServerDataManager.getInstance().getDataModel().getCdnVod(cp_id).getBody().getSwitchData().getVideo().getSrc();
            }

            info = PlayerUtils.buildMediaInfo(String.valueOf(mContentId), urlManifest, String.valueOf(cp_id),
                    contentInfo != null ? contentInfo.getContentTitle() : null,
                    contentInfo != null ? contentInfo.getAdditionalData().getContentSubTitle() : null, "",
                    variant != null ? variant.getUrlPictures() : null,
                    urlPictureForLockScreen, mCategoryId, mSeasonContentId,
                    contentInfo != null ? contentInfo.getDescription() : null, username,
                    systemTime,
                    getExpirationDate(),
                    variant != null ? variant.getSubtitlesLangList() : null,
                    variant != null ? variant.getAudioLangList() : null,
                    mOrderIdCorrent,
                    variant != null ? variant.getContentType() : null,
                    isTrailer ? "TRAILER" : "VOD");
        } else {
            // Non-episode content uses the intent's URL and title, and passes 0 for category and
            // season.
            String mediaUrl = getIntent().getStringExtra("video_url");
            info = PlayerUtils.buildMediaInfo(String.valueOf(mContentId), mediaUrl, String.valueOf(cp_id),
                    getIntent().getStringExtra("extra_content_title"),
                    contentInfo != null ? contentInfo.getAdditionalData().getContentSubTitle() : null, "",
                    variant != null ? variant.getUrlPictures() : null,
                    urlPictureForLockScreen, 0, 0,
                    contentInfo != null ? contentInfo.getDescription() : null, username,
                    systemTime,
                    getExpirationDate(),
                    variant != null ? variant.getSubtitlesLangList() : null,
                    variant != null ? variant.getAudioLangList() : null,
                    mOrderIdCorrent,
                    variant != null ? variant.getContentType() : null,
                    isTrailer ? "TRAILER" : "VOD");
        }

        return info;
    }

    /**
     * Returns the content's expiration plus 0 to 60 inclusive, since nextInt(61) never reaches 61;
     * for example 1000 becomes a value from 1000 to 1060.
     */
    private long getExpirationDate() {
        long randomMaxValue = 60;
        Random random = new Random();
        long randomValue = random.nextInt((int)randomMaxValue + 1);
        return mContentDetails.getContentInfoList().get(0).getExpirationDate() + randomValue;
    }

    /**
     * Stores episode start data in the data model and applies the near-end bookmark reset for all
     * content.
     */
    private void updatePlayerInitData() {

        ContentInfo contentInfo = mContentDetails.getContentInfoList().get(0);
        // Duration is scaled by 1000 so it can be compared with the bookmark in milliseconds.
        double totalDurationMSec = contentInfo == null ? 0 : 1000.0 * contentInfo.getDuration();

        // Only episodes get a PlayerInitData here, built from the first content info and the
        // matched source content.
        if (isEpisode) {
            PlayerInitData pid = new PlayerInitData(mSourceContent.getContentId(), mContentDetails.getContentInfoList().get(0).getContentTitle(), "", urlManifest,
                    mContentDetails.getContentInfoList().get(0).getDescription(), mContentDetails.getVariantsList(), "VOD",
                    "CATALOGUE", mContentDetails.getContentInfoList().get(0).getDuration(), mBookmark, mSourceContent.getContentId(), "EPISODE", mContentDetails.getContentInfoList().get(0).getExpirationDate());
            pid.setSourceContent(mSourceContent);
            ServerDataManager.getInstance().getDataModel().setPlayerInitData(pid);
        }

        int RESET_BOOKMARK_DELTA = ServerDataManager.getInstance().getDataModel().getIntegerProperty("app.player.resetBookmarkDelta");
        // A property value of 0 falls back to a 30 second window.
        if (RESET_BOOKMARK_DELTA == 0) RESET_BOOKMARK_DELTA = 30;
        // A bookmark within the window of the end restarts from zero; for example duration 3600
        // gives 3,600,000 ms, and a bookmark of 3,580,000 leaves 20,000 ≤ 30,000, so it resets.
        if ((totalDurationMSec - mBookmark) <= RESET_BOOKMARK_DELTA * 1000) {
            mBookmark = 0;
            // Any stored PlayerInitData is updated too, so it matches the bookmark sent to the
            // player.
            if (ServerDataManager.getInstance().getDataModel().getPlayerInitData() != null) {
                ServerDataManager.getInstance().getDataModel().getPlayerInitData().setBookmark(mBookmark);
            }
        }
    }
}
