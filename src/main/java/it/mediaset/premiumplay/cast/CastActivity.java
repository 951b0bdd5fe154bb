/*
 * Base activity that adds Cast support to the screens extending it. onStart initializes the
 * CastManager, builds the CastConsumer and MediaRouter callback and wires the route button.
 * onResume registers the consumer and callback with active scanning and syncs the Chromecast
 * layout, and onPause unregisters them, so callbacks arrive only while the activity is resumed.
 * Consumer events notify availability listeners, store the remote position, request content
 * details on disconnect, and show or hide the Chromecast layout. The flags
 * isAlreadyRequestMessage, isCastDisconnect and isGetAggregatedGo are shared between these
 * callbacks and the lifecycle methods.
 */
package it.mediaset.premiumplay.cast;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;

import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.activity.BaseFragmentActivity;
import it.mediaset.premiumplay.cast.fragment.CastFragment;
import it.mediaset.premiumplay.cast.mediaroutedialog.CustomDialogFactory2;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.params.GetAggregatedContentDetailsParams;
import it.mediaset.premiumplay.download.DownloadManager;
import it.mediaset.premiumplay.utils.Utils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CastActivity extends BaseFragmentActivity implements PremiumRouterCallback.RouteCountListener {

    public static interface CastAvailabilityListener {
        void onCastAvailabilityChanged(boolean isCastAvailable);
    }

    /**
     * Looked up in onStart from R.id.chromecast_box_fragment. The layout methods call
     * setIconsAndText on it when they show the Chromecast layout.
     */
    protected CastFragment mCastFragment;
    /**
     * Holds the JSON text of the receiver's subtitle object when its Status is on, or an empty
     * string otherwise. It is set by setAssetFromMessageReceived.
     */
    protected String mSelectedSubtitle;
    /**
     * Holds the receiver's lang value from the last message that carried one without a sub key.
     */
    protected String mSelectedAudioTrack;
    /**
     * Stays null when Cast is neither enabled nor forced. In that case consumer, router and button
     * setup are all skipped.
     */
    protected CastManager mCastManager;
    protected CastConsumer mCastConsumer;
    protected MediaRouter mMediaRouter;
    protected MediaInfo mMediaInfo;
    protected MediaRouter.Callback mMediaRouterCallback;
    protected MediaRouteButton mMediaRouteButton;
    protected CastDevice mSelectedDevice;
    /**
     * Set true once the content details request has been sent from onDisconnected. This class
     * never sets it back, so later disconnects do not repeat the request.
     */
    protected boolean isGetAggregatedGo = false;


    /**
     * Variable to store  Time Position count from which data needs to be  requested
     */

    protected int mBookmarkCast = 0;

    /*
    Variable to initiate if status message is already sent to get latest status of  application on receiver
     */
    protected boolean isAlreadyRequestMessage = false;


    /*
    Variable to check if Last Cast is disconnected while the remote user was valid, so playback can resume from the stored position
     */
    protected boolean isCastDisconnect=false;


    /*
    Variable to check  special case when we get that device is mobile & then check further if Chromecast is enabled in that case show Cast Fragment
    in another way without decision
     */
    protected boolean mShouldCheckDeviceType=false;

    /*
    Variable for controlling if on fragment created Cast should be shown
     */
    protected boolean showCastBtnIfPossible=false;


    /**
     * A set, so adding the same listener twice has no effect. It is iterated directly during
     * notifications, so a listener must not add or remove listeners from inside
     * onCastAvailabilityChanged.
     */
    private Set<CastAvailabilityListener> mCastAvailabilityListeners = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The DownloadManager is created only once, and later activities reuse the existing
        // instance.
        if (DownloadManager.getInstance()==null) {
            DownloadManager.init(this);
        }
    }



    @Override
    protected void onStart() {
        super.onStart();

        //Ensure Cast Manager is init
        Cast.init(getApplicationContext());
        // Cast.init without forcing calls CastManager.init only when app.chromecast.enable is Y,
        // so getInstance can return null here.
        mCastManager = CastManager.getInstance();
        if (mCastManager != null) {
            // Both objects must exist before onResume, which registers them only when mMediaRouter
            // is non-null.
            createCastConsumer();
            createMediaRouter();
        }

        // Initialize Cast Fragment
        mCastFragment = (CastFragment) getSupportFragmentManager().findFragmentById(R.id.chromecast_box_fragment);
        // The button needs a route selector, so it is wired only when the manager provides one.
        if (mCastManager != null && mCastManager.getMediaRouteSelector() != null) {
            setupCastButton();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Retries initialization here. mMediaRouter is created only in onStart, though, so if it
        // is still null the registration below waits for the next onStart.
        if (CastManager.getInstance() == null) {
            Cast.init(getApplicationContext());
            mCastManager = CastManager.getInstance();
        }
        if (mCastManager != null && mMediaRouter!=null) {
            // The consumer and router callback added here are removed again in onPause.
            mCastManager.addListener(mCastConsumer, true);
            mMediaRouter.addCallback(mCastManager.getMediaRouteSelector(),
                    mMediaRouterCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);

            toggleCastFragment();

            // On phones with mShouldCheckDeviceType set, a connected session gives the header
            // title 110 pixels of right padding, the same value setCastButtonVisible uses.
            if (CastManager.isConnected()) {
                if (mShouldCheckDeviceType && !isTablet()) {
                    LinearLayout titleLayout = (LinearLayout) this.findViewById(R.id.overlay_header_title_layout);
                    titleLayout.setPadding(0, 0, 110, 0);
                }
                // When casting, the receiver is asked for its status and the current media info is
                // cached. When connected but not casting, the session is cleared.
                if (CastManager.isCasting()) {
                    sendStatusMessage();
                    mMediaInfo = mCastManager.getMediaInfo();
                } else {
                    mCastManager.clearSession();
                }

            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (mCastManager != null && mMediaRouter!=null) {
            // Unregisters in the reverse order of onResume's registration.
            mMediaRouter.removeCallback(mMediaRouterCallback);
            mCastManager.removeListener(mCastConsumer, true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();


    }


    /**
     * Hook for subclasses, run on application connect before the availability listeners are
     * notified. It is empty here.
     */
    protected void onCastConnected() {
    }

    /**
     * This method creates a CastConsumer
     * Implements the onApplicationConnected method. Notifies the availability listeners and resets the disconnect and status request flags.
     * Implements the onDisconnected method. Unselects the route, notifies the availability listeners, stores the playback position for a valid remote user and hides the Chromecast layout.
     * Implements the onApplicationDisconnected method. Disconnects the device and updates the Chromecast layout.
     * Implements the onRemoteMediaPlayerMetadataUpdated method. Updates the Chromecast layout and media info, requests the status and clears the session for a foreign remote user.
     * Implements the onDataMessageReceived method. Parses subtitle and audio track messages.
     */
    public void createCastConsumer() {
        mCastConsumer = new CastConsumer() {


            @Override
            public void onApplicationConnected(ApplicationMetadata appMetadata,
                                               String sessionId, boolean wasLaunched) {
                super.onApplicationConnected(appMetadata, sessionId, wasLaunched);
                onCastConnected();
                for (CastAvailabilityListener listener : mCastAvailabilityListeners)
                    listener.onCastAvailabilityChanged(true);

                // Clearing isAlreadyRequestMessage lets the next metadata update send a fresh
                // status request for this session.
                isCastDisconnect=false;
                isAlreadyRequestMessage = false;
            }

            @Override
            public void onDisconnected() {
                super.onDisconnected();
                mMediaRouter.unselect(MediaRouter.UNSELECT_REASON_STOPPED);
                for (CastAvailabilityListener listener : mCastAvailabilityListeners)
                    listener.onCastAvailabilityChanged(false);

                // Only a session started by the current user stores the remote position.
                // getPosition is narrowed to int, so the stored value is exact only while it fits
                // in an int.
                if (Cast.isRemoteUserValid()) {
                    mBookmarkCast = (int) mCastManager.getPosition();
                    isCastDisconnect=true;
                    // The details answer (223) resumes the content locally from the bookmark.
                    if (!isGetAggregatedGo && mCastManager.getMediaInfo() != null) {
                        mMediaInfo = mCastManager.getMediaInfo();
                        // contentId is read from the media's custom data. Cast.getInt yields 0
                        // when it is missing or not a number.
                        ServerDataManager.getInstance().requestGetAggregatedContentDetails(new GetAggregatedContentDetailsParams(Cast.getInt(mMediaInfo, "contentId")));
                        isGetAggregatedGo = true;
                    }
                }
                // Runs on every disconnect, whether or not the remote user was valid.
                hideCastFragment();


            }

            @Override
            public void onApplicationDisconnected(int errorCode) {
                super.onApplicationDisconnected(errorCode);

                // Tears down the device connection after the receiver app goes away, then
                // re-evaluates the Chromecast layout.
                mCastManager.disconnectDevice(true, true, false);
                toggleCastFragment();
            }

            @Override
            public void onRemoteMediaPlayerMetadataUpdated() {
                super.onRemoteMediaPlayerMetadataUpdated();
                toggleCastFragment();
                mMediaInfo = mCastManager.getMediaInfo();
                // Only the first metadata update after a connect sends a status request, because
                // sendStatusMessage sets the flag.
                if (!isAlreadyRequestMessage) {
                    sendStatusMessage();
                }

                try {

                    // A session whose custom-data userId does not match the logged-in username,
                    // ignoring case, is cleared.
                    if (!Cast.isRemoteUserValid()) {
                        mCastManager.clearSession();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onDataMessageReceived(String message) {
                super.onDataMessageReceived(message);
                try {
                    JSONObject in = new JSONObject(message);
                    // Only messages with a non-null sub or lang key are handed on, and that method
                    // parses the JSON again. Malformed JSON is logged and ignored.
                    if (!in.isNull("sub") || !in.isNull("lang")) {
                        setAssetFromMessageReceived(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        };
    }

    /**
     * This method sets the button through which user can access cast dialog to select the route.
     */
    public void setupCastButton() {
        mMediaRouteButton = (MediaRouteButton) this.findViewById(R.id.media_route_button);
        if (mMediaRouteButton != null) {
            mMediaRouteButton.setRouteSelector(mCastManager.getMediaRouteSelector());
            mCastManager.addMediaRouterButton(mMediaRouteButton);
            // Route dialogs opened from this button are built by CustomDialogFactory2.
            mMediaRouteButton.setDialogFactory(new CustomDialogFactory2());
            Drawable mediaRouteOff = getResources().getDrawable(R.drawable.custom_mr_ic_media_route_holo_light);
            Utils.setRemoteIndicatorDrawable(mMediaRouteButton,mediaRouteOff);
            mMediaRouteButton.setRouteSelector(mCastManager.getMediaRouteSelector());
            // The button is shown only when showCastBtnIfPossible is set and there is a connection
            // or at least one known route. Otherwise its visibility is not changed here.
            if(showCastBtnIfPossible)
                if (CastManager.isConnected()
                        || CastManager.getInstance().getRoutes().size() > 0) {
                    setCastButtonVisible(true);
                }
        }
    }

    /**
     * This method hides the Chromecast layout and resets the content margins
     */

    public void hideCastFragment() {

        LinearLayout chromecastLayout = (LinearLayout) this.findViewById(R.id.chromecast_linear_layout);
        FrameLayout contentFrame = (FrameLayout) this.findViewById(R.id.detail_content_frame);

        // Resets only the margins and hides the layout. Unlike toggleCastFragment, this method has
        // no tablet branch.
        FrameLayout.MarginLayoutParams mlp = (FrameLayout.MarginLayoutParams) contentFrame.getLayoutParams();
        mlp.setMargins(0, 0, 0, 0);
        chromecastLayout.setVisibility(View.GONE);

    }

    /**
     * This method shows the Chromecast layout if casting for a valid remote user or hides it otherwise.
     */
    public void toggleCastFragment() {
        // On tablets with mShouldCheckDeviceType set, the ViewPager is padded instead of giving
        // the content frame a margin.
        if(mShouldCheckDeviceType && isTablet()){
            setTabletCastFragmentVisibility();
            return;
        }
        LinearLayout chromecastLayout = (LinearLayout) this.findViewById(R.id.chromecast_linear_layout);
        // Hidden first, so it stays hidden if a check below throws.
        chromecastLayout.setVisibility(View.GONE);

        FrameLayout contentFrame = (FrameLayout) this.findViewById(R.id.detail_content_frame);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) contentFrame.getLayoutParams();


        try {

            // Shown only while casting for a valid remote user. The bottom margin then equals
            // home_header_height in pixels.
            if (CastManager.isCasting()) {

                if (Cast.isRemoteUserValid()) {
                    int height = getResources().getDimensionPixelSize(R.dimen.home_header_height);
                    marginLayoutParams.setMargins(0, 0, 0, height);
                    mCastFragment.setIconsAndText();
                    chromecastLayout.setVisibility(View.VISIBLE);
                } else {
                    marginLayoutParams.setMargins(0, 0, 0, 0);
                    chromecastLayout.setVisibility(View.GONE);
                }
            } else {
                marginLayoutParams.setMargins(0, 0, 0, 0);
                chromecastLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Applied outside the try, so any margin set before an exception still takes effect.
        contentFrame.setLayoutParams(marginLayoutParams);
    }

    private void setTabletCastFragmentVisibility(){
        LinearLayout chromecastLayout = (LinearLayout) this.findViewById(R.id.chromecast_linear_layout);
        chromecastLayout.setVisibility(View.GONE);

        ViewPager contentFrame = (ViewPager)  this.findViewById(R.id.movie_detail_activity_viewpager);

        try {

            // Follows the same rules as toggleCastFragment, but uses bottom padding on the
            // ViewPager in place of the content-frame margin.
            if (CastManager.isCasting()) {

                if (Cast.isRemoteUserValid()) {
                    int height = getResources().getDimensionPixelSize(R.dimen.home_header_height);
                    contentFrame.setPadding(0,0,0,height);
                    mCastFragment.setIconsAndText();
                    chromecastLayout.setVisibility(View.VISIBLE);
                } else {
                    contentFrame.setPadding(0,0,0,0);
                    chromecastLayout.setVisibility(View.GONE);
                }
            } else {
                contentFrame.setPadding(0,0,0,0);
                chromecastLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCastButtonVisible(boolean visible){

        if (mCastManager != null && mMediaRouteButton != null) {

            // Visible only when visible is true and some route other than the default matches the
            // selector. mMediaRouter must already exist, so createMediaRouter must have run first.
            if (mMediaRouter.isRouteAvailable(mCastManager.getMediaRouteSelector(),
                    MediaRouter.AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE)
                    && visible) {
                // show the media route button
                mMediaRouteButton.setVisibility(View.VISIBLE);


                // On phones the header title gets 110 pixels of right padding while the button
                // shows and none while it is hidden. Tablets keep their padding.
                if (mShouldCheckDeviceType) {
                    if (!isTablet()) {
                        LinearLayout titleLayout = (LinearLayout) this.findViewById(R.id.overlay_header_title_layout);
                        titleLayout.setPadding(0, 0, 110, 0);
                    }
                }
            } else {
                mMediaRouteButton.setVisibility(View.GONE);

                if (mShouldCheckDeviceType) {
                    if (!isTablet()) {

                        LinearLayout titleLayout = (LinearLayout) this.findViewById(R.id.overlay_header_title_layout);
                        titleLayout.setPadding(0, 0, 0, 0);
                    }
                }
            }
        }

    }



    /**
     * This method parse every message received.
     * Stores the selected subtitle and audio track according to the message received.
     */
    protected void setAssetFromMessageReceived(String message) {
        boolean subtitle = false;
        boolean audio = false;
        try {
            JSONObject in = new JSONObject(message);
            // When both keys are present only the subtitle is updated. For example,
            // {"sub":{"Status":"on"},"lang":"x"} sets mSelectedSubtitle to the sub object's JSON
            // text and leaves mSelectedAudioTrack unchanged.
            if (!in.isNull("sub"))
                subtitle = true;
            if (!in.isNull("lang"))
                audio = true;
            if (subtitle) {
                JSONObject json = in.getJSONObject("sub");
                // Status is matched case-insensitively, and any value other than on clears the
                // subtitle. A missing Status throws JSONException, which leaves both fields
                // unchanged.
                if (json.getString("Status").equalsIgnoreCase("on"))
                    mSelectedSubtitle = json.toString();
                else
                    mSelectedSubtitle = "";
            } else if (audio) {
                mSelectedAudioTrack = in.getString("lang");
            } else {
                // Reached only when neither key is present, and clears both selections.
                mSelectedSubtitle = "";
                mSelectedAudioTrack = "";
            }




        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void sendStatusMessage() {
        // The flag is set before sending, so onRemoteMediaPlayerMetadataUpdated does not request
        // the status again.
        this.isAlreadyRequestMessage = true;
        mCastManager.sendStatusMessage();
    }

    /**
     * This method creates a MediaRouter and adds callback for the media Router.
     * Stores the selected device in the event of route selected callback
     * Stops the cast, stops the application and disconnects the Chromecast device when the route is unselected
     */
    public void createMediaRouter() {
        mMediaRouter = MediaRouter.getInstance(getApplicationContext());
        // Passing this activity lets PremiumRouterCallback report route-count changes through
        // onRouteCountChanged.
        mMediaRouterCallback = new PremiumRouterCallback(this) {
            @Override
            public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
                super.onRouteSelected(router, route);
                // The Cast device is read from the selected route's extras bundle.
                mSelectedDevice = CastDevice.getFromBundle(route.getExtras());
            }

            @Override
            public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
                super.onRouteUnselected(router, route);
                mSelectedDevice = null;
                try {
                    // Only an active connection is torn down. Playback is stopped if casting, then
                    // the receiver app is stopped, the device is disconnected and the layout is
                    // re-evaluated. An IllegalStateException from these calls is logged and
                    // ignored.
                    if (CastManager.isConnected()) {
                        Log.d("STOPCONTENT", "onDisconnectPressed(), caller=" + CastActivity.this.toString());
                        if (CastManager.isCasting()) {

                            mCastManager.stop();
                        }
                        mCastManager.stopApplication();
                        mCastManager.disconnectDevice(true, true, false);
                        toggleCastFragment();

                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        };
    }


    @Override
    public void onRouteCountChanged(boolean present) {

        // present is passed straight through, so the button follows route availability.
        setCastButtonVisible(present);
    }

    public void addCastAvailablilityListener(CastAvailabilityListener listener) {
        mCastAvailabilityListeners.add(listener);
    }

    public void removeCastAvailablilityListener(CastAvailabilityListener listener) {
        mCastAvailabilityListeners.remove(listener);
    }

}
