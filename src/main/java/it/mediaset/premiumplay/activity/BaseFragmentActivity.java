/*
 * Provides a base activity that ties every screen to the app's shared session, network and
 * download state. Its lifecycle methods pair up: onCreate registers the close-app receiver and
 * onDestroy removes it, while onResume registers the connectivity receiver, message handler and
 * download error listener and onPause removes them. Returning from background can request server
 * properties and, when the stored keepalive has run out, a silent login. Connectivity changes flow
 * from ConnectionChangeReceiver to onNetworkChanged and to resumed fragments that implement
 * NetworkListener. Facebook sharing runs loginFB, onSessionStateChange and publishStory in a loop
 * until a session is open.
 */
package it.mediaset.premiumplay.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.telvanex.exceptions.VOException;
import com.telvanex.voplayer.VOPlayer;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.MyConstants;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.cast.CastManager;
import it.mediaset.premiumplay.data.DataModel;
import it.mediaset.premiumplay.data.DataPreferenceStore;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.ContentInfo;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.dialog.CustomAlertDialog;
import it.mediaset.premiumplay.dialog.DialogUtils;
import it.mediaset.premiumplay.dialog.GenericDialog;
import it.mediaset.premiumplay.dialog.LoadingDialog;
import it.mediaset.premiumplay.discretix.DiscretixConstants;
import it.mediaset.premiumplay.download.DownloadManager;
import it.mediaset.premiumplay.download.DownloadService;
import it.mediaset.premiumplay.download.DownloadVideoItem;
import it.mediaset.premiumplay.fragment.NoConnectionFragment;
import it.mediaset.premiumplay.listener.NetworkListener;
import it.mediaset.premiumplay.objects.CDNContainer;
import it.mediaset.premiumplay.user.settings.SettingsFactory;
import it.mediaset.premiumplay.utils.CDNUtils;
import it.mediaset.premiumplay.utils.ImageUrlCreator;
import it.mediaset.premiumplay.utils.NetworkUtil;
import it.mediaset.premiumplay.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Listens for network changes itself and also receives download errors while resumed, through the
 * DownloadManager listener registered in onResume.
 */
public class BaseFragmentActivity extends FragmentActivity implements NetworkListener, DownloadManager.DownloadErrorListener {

    /**
     * Set through setOnNoConnectionSmartphone.
     */
    protected OnNoConnectionSmartphone mOnStartNoConnectionListener;

    /**
     * Only the two landscape rotations are handled: 0 locks to landscape and 180 to reverse
     * landscape, while rotations 90 and 270 match no case and leave the requested orientation
     * unchanged.
     */
    public static void lockScreenOrientationForTablet(Activity activity) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                //noinspection ResourceType
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case Surface.ROTATION_180:
                //noinspection ResourceType
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
        }
    }

    /**
     * Static, so it is shared by every instance in the process; checkDeviceId sets it after its
     * first run, and shutdown clears it so that the rooted-device warning can appear again.
     */
    public static boolean initialized = false;

    /**
     * Created and registered in onCreate, and unregistered in onDestroy.
     */
    CloseAppReceiver closeAppReceiver;
    /**
     * Created lazily in onResume and kept across pauses so the same instance can be unregistered
     * in onPause.
     */
    ConnectionChangeReceiver connectionChangeReceiver;

    /**
     * Request code passed to the Play services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    protected boolean isPlayServicesAvailable;

    /**
     * Last type delivered to onNetworkChanged; it stays null until the first change arrives.
     */
    protected NetworkUtil.NETWORK_CONNECTION_TYPE connectionType;

    /**
     * Created once on first showLoading and reused for every later show and hide.
     */
    private LoadingDialog loading;

    /**
     * Starts as the shared 3G dialog; in onNetworkChanged the tablet branch for the matched
     * provider replaces it with a new instance, and its isShowing checks then refer to that
     * instance.
     */
    protected GenericDialog network3gdialog = GenericDialog.get3gDialog();
    protected GenericDialog nonetworkdialog = GenericDialog.getNoConnDialog();

    /**
     * Holds the dialog returned by DialogUtils.showNoConnectionDialog, so the later mobile or
     * Wi-Fi branches can dismiss it on phones.
     */
    protected CustomAlertDialog noNetworkDialogPhone;

    /**
     * When true, the next onPause skips starting the activity transition timer; onPause then
     * resets it to false, so each set covers one pause only.
     */
    public boolean isPlayContent = false;

    /**
     * Set to true in onResume after a return from background; nothing in this class sets it back
     * to false.
     */
    public boolean callgetProperties = false;

    /**
     * Per instance, so checkDeviceId does its work at most once for each activity object.
     */
    private boolean deviceIdChecked = false;

    /**
     * Nothing in this class assigns it; when it is non-null it is added as a base message listener
     * in onResume and removed in onPause.
     */
    protected Handler mHandler;

    /**
     * Marks a share that is waiting for a Facebook login; onSessionStateChange reads it and clears
     * it, then publishes instead of logging in to the backend.
     */
    private boolean isShareFacebook = false;

    /**
     * Random value drawn in each onResume and set back to 0 in onPause; getListenerId returns it.
     */
    protected int mListenerId;

    public void setOnNoConnectionSmartphone(OnNoConnectionSmartphone mOnStartNoConnectionListener) {
        this.mOnStartNoConnectionListener = mOnStartNoConnectionListener;
    }

    /**
     * Orientation is locked and the Play services check runs before super.onCreate; the
     * silent-login flag is cleared before init, so the first doLogin after creation only sets the
     * flag.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        // Blocco l'orientamento se tablet
        setOrientation();

        // The result is stored both here and application-wide so other code can read it without
        // repeating the check.
        isPlayServicesAvailable = checkPlayServices();
        InfinityApplication.setPlayServiceAvailable(isPlayServicesAvailable);

        IntentFilter intent = new IntentFilter(Constants.INTENT_CLOSE_APP);
        closeAppReceiver = new CloseAppReceiver();
        // Any broadcast of INTENT_CLOSE_APP finishes this activity for as long as it exists, up to
        // onDestroy.
        this.registerReceiver(closeAppReceiver, intent);

        // Cleared here so that doLogin only arms the flag on its first call and performs a silent
        // login on a later call.
        InfinityApplication.setExecSilent(false);

        super.onCreate(savedInstanceState);

        init();
    }

    /**
     * Pairs with onPause, since each registration made here is undone there.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Seeded with the current time; nextInt may return any int, including negative values.
        mListenerId = new Random(System.currentTimeMillis()).nextInt();

        if (DownloadManager.getInstance() != null) {
            DownloadManager.getInstance().registerOnErrorListener(this);
        }

        // CONTROLLO I PERMESSI A RUNTIME -- SOLO SUI DISPOSITIVI 6.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A missing permission does not block the rest of onResume; the check activity is
            // started and resume continues.
            checkPermissionForAndroid();
        }

        InfinityApplication.getInstance().setCounterKeepAliveActive(true);

        // Properties and session expiry are checked only when the application reports it was in
        // background.
        if (InfinityApplication.getInstance().wasInBackground) {
            callgetProperties = true;

            // propertiesAreLoaded stops both request blocks in this method from firing in the same
            // resume; for example, when the app was in background and silent mode is set, the
            // first block requests and the second block is skipped.
            if (!propertiesAreLoaded) {
                if (MyConstants.LOG_IS_ENABLED) {
                    Log.v("MyTag", "BaseFragmentActivity -> onResume() -> requestProperties(1)");
                }

                ServerDataManager.getInstance().requestProperties();

                propertiesAreLoaded = true;
            }

            // check session: se la sessione risulta scaduta, viene eseguita nuovamente la procedura di login (solamente se l'utente aveva scelto di essere ricordato dall'applicazione).
            boolean isExpired = checkSessionIsExpired();
            // When expired, the model is flagged so the login result can be told apart, and
            // doLogin then acts only if the user chose to be remembered and a stored email is
            // present.
            if (isExpired) {
                getDataModel().setIsLoginForSessionExpired(true);
                doLogin();
            }
        }

        // Stops the timer that onPause starts unless content was being played.
        InfinityApplication.getInstance().stopActivityTransitionTimer();

        // Registration is wrapped because registering twice or failing to register must not break
        // resume; onPause's unregister is guarded in the same way.
        try {
            if (connectionChangeReceiver == null) {
                connectionChangeReceiver = new ConnectionChangeReceiver();
            }
            this.registerReceiver(connectionChangeReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        } catch (Exception ignored) {
        }

        // Refreshes the static image parameters from resources on every resume, so values that
        // depend on configuration follow the current resources.
        prepareResolutionImage(this);

        if (mHandler != null) {
            ServerDataManager.getInstance().addBaseMessageListener(mHandler);
        }

        // The silent flag is set by doLogin, so this second request path covers resumes after a
        // login without a background return.
        if (InfinityApplication.isExecSilent()) {
            if (!propertiesAreLoaded) {
                if (MyConstants.LOG_IS_ENABLED) {
                    Log.v("MyTag", "BaseFragmentActivity -> onResume() -> requestProperties(2)");
                }

                ServerDataManager.getInstance().requestProperties();

                propertiesAreLoaded = true;
            }
        }
    }

    /**
     * Reset in onPause, so each resume can request properties once at most.
     */
    boolean propertiesAreLoaded = false;

    @Override
    public void onPause() {
        // Playing content suppresses the transition timer for this one pause only, because the
        // flag is cleared on the next line.
        if (!isPlayContent) {
            ((InfinityApplication) getApplication()).startActivityTransitionTimer();
        }

        isPlayContent = false;

        InfinityApplication.getInstance().setCounterKeepAliveActive(false);

        // Cleared so that the next onResume may request properties again.
        propertiesAreLoaded = false;

        if (mHandler != null) {
            ServerDataManager.getInstance().removeBaseMessageListener(mHandler);
        }

        // May throw if onResume failed to register the receiver; the exception is ignored.
        try {
            this.unregisterReceiver(connectionChangeReceiver);
        } catch (Exception ex) {

        }

        if (DownloadManager.getInstance() != null) {
            DownloadManager.getInstance().unregisterOnErrorListener(this);
        }

        // Zero marks the activity as not resumed for getListenerId.
        mListenerId = 0;

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Logged rather than rethrown, so destruction always reaches super.onDestroy.
        try {
            this.unregisterReceiver(closeAppReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /////////////////////////////////////////
    // CONTROLLO E GESTIONE
    // DEI PERMESSI A RUNTIME
    // SOLO PER DISPOSITIVI 6.0 --> Marshmallow
    /////////////////////////////////////////
    protected void checkPermissionForAndroid() {
        // Collects each listed permission that is not granted; when any one is missing,
        // CheckPermissionsActivity is started, and the list itself is not passed to it.
        ArrayList<String> permssionList = new ArrayList<>();

        if (PermissionChecker.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permssionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (PermissionChecker.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permssionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (PermissionChecker.checkSelfPermission(getApplicationContext(), Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            permssionList.add(Manifest.permission.BLUETOOTH);
        }

        if (PermissionChecker.checkSelfPermission(getApplicationContext(), Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
            permssionList.add(Manifest.permission.BLUETOOTH_ADMIN);
        }

        if (PermissionChecker.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            permssionList.add(Manifest.permission.ACCESS_NETWORK_STATE);
        }

        if (PermissionChecker.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            permssionList.add(Manifest.permission.ACCESS_WIFI_STATE);
        }

        if (PermissionChecker.checkSelfPermission(getApplicationContext(), Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED) {
            permssionList.add(Manifest.permission.WAKE_LOCK);
        }

        if (PermissionChecker.checkSelfPermission(getApplicationContext(), Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            permssionList.add(Manifest.permission.INTERNET);
        }

        // With all eight permissions granted the list stays empty and no activity is started.
        if (permssionList.size() > 0) {
            Intent intent = new Intent(this, CheckPermissionsActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Stops downloads by sending the shutdown extra to DownloadService, resets server data and
     * application flags, and then finishes this activity.
     */
    protected void shutdown() {

        Intent download = new Intent(BaseFragmentActivity.this, DownloadService.class);
        download.putExtra("shutdown_download", true);
        startService(download);

        getServerDataManager().reset();
        InfinityApplication.setNoLoadData(false);
        InfinityApplication.setExecSilent(false);
        InfinityApplication.setMoviriPanic("n");
        // Cleared so that the next checkDeviceId treats the launch as a first one and can show the
        // rooted-device warning again.
        initialized = false;
        InfinityApplication.getInstance().setCurrentConnectionType(null);


        // A failure while clearing the menu is ignored so that shutdown still reaches finish.
        try {
            getDataModel().setMenuItems(null);
        } catch (Exception e) {

        }

        finish();
    }

    // Returns whether Google Play services are available; a recoverable error shows the resolution dialog,
    // an unsupported device finishes the activity
    protected boolean checkPlayServices() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                if (!Utils.isAmazonDevice()) {
                    // On devices excluded by Utils.isAmazonDevice no dialog is shown, and the
                    // method still returns false; cancelling the dialog shuts the app down through
                    // shutdown.
                    GooglePlayServicesUtil.getErrorDialog(status, this, PLAY_SERVICES_RESOLUTION_REQUEST, new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                            shutdown();
                        }
                    }).show();
                }
            } else {
                Log.i("app.label.filters.tags", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * One receiver per activity instance, so one broadcast finishes every live instance that has
     * registered.
     */
    public class CloseAppReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    /**
     * Returns false only when a user is known (in the model or remembered), an AVS cookie exists,
     * a background time was recorded, and the time away is within the keepalive property in
     * seconds. For example, a property of "300" gives 300000 ms, so 200 s away returns false and
     * 400 s away returns true. Every other case, including no user at all, returns true.
     */
    private boolean checkSessionIsExpired() {

        if ((getDataModel().getUser() != null || getDataStore().retrieveLoginRememberUser())
                && getServerDataManager().getNetworkService().getAvsCookie() != null
                && InfinityApplication.timeWhenGoToBackground > 0) {

            // The property is in seconds and is multiplied by 1000 to compare with millisecond
            // timestamps.
            long timerKeepalive = Long.valueOf(getDataModel().getStringProperty("app.navigation.keepalive.timer")) * 1000;
            long timerDiffBetweenCurrentTimeAndTimeWhenGoToBackground = System.currentTimeMillis() - InfinityApplication.timeWhenGoToBackground;

            if (timerDiffBetweenCurrentTimeAndTimeWhenGoToBackground <= timerKeepalive) {

                if (MyConstants.LOG_IS_ENABLED) {
                    Log.v("MyTag", "BaseFragmentActivity -> checkSessionIsExpired() -> return false");
                }
                return false; // il tempo trascorso dall'accesso dell'app ad uno stato Background e il tentativo di accedere a FrontEnd e' minore di "keepalive timer"
            }
        }

        if (MyConstants.LOG_IS_ENABLED) {
            Log.v("MyTag", "BaseFragmentActivity -> checkSessionIsExpired() -> return true");
        }

        return true;
    }

    /**
     * Runs at most once per instance: it reads the device ID, prepares the content directory, may
     * warn about rooted devices, and finally calls doLogin.
     */
    protected void checkDeviceId() {
        if (!deviceIdChecked) {
            if (MyConstants.LOG_IS_ENABLED) {
                Log.v("MyTag", "BaseFragmentActivity -> checkDeviceId()");
            }

            String deviceId = null;

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            try {
                // If the library throws, deviceId stays null, the preference is not written, and
                // null is still stored in the data model below.
                deviceId = VOPlayer.getUniqueIdentifier(getApplicationContext(), VOPlayer.EUniqueIdentifierType.DEFAULT_ID);

                prefs.edit().putString("pref_DeviceId", deviceId).apply();

            } catch (VOException e) {
                e.printStackTrace();
            }

            ServerDataManager.getInstance().getDataModel().setDeviceUniqueID(deviceId);

            // INIZIALIZZA IL CONTENTDATA DIRECTORY
            boolean success = (new File(DiscretixConstants.CONTENT_DIR)).mkdirs();
            // mkdirs returns false when the directory already exists too, so only a missing
            // directory is logged as an error.
            if (!success) {
                File file = new File(DiscretixConstants.CONTENT_DIR);
                if (!file.exists()) {
                    InfinityApplication.log.e(DiscretixConstants.TAG, "Cannot create contentData directory on SD-CARD");
                }
            }

            // MESSAGGIO INFORMATIVO AL DEVICE ROOTATO/JAILBREAK - SOLO SE È LA PRIMA VOLTA CHE VIENE APERTA L'APP
            if (!initialized) {
                // Runs only while the static flag is unset, which means once per process or once
                // after shutdown, and only on rooted devices.
                if (Utils.isRooted()) {
                    CustomAlertDialog messageDialog = CustomAlertDialog.makeDialog(this, null,
                            getDataModel().getStringProperty("message.info.application.jailbreak.startup"), false, true, false,
                            "OK", "ANNULLA", Gravity.CENTER, false, false, null);
                    messageDialog.show();
                }
            }
            initialized = true;

            deviceIdChecked = true;

            // Called after the silent flag was cleared in onCreate, so on a first launch this arms
            // the flag without logging in.
            doLogin();
        }
    }

    /**
     * Acts only when remember-me is set and a non-empty stored email exists. If the silent flag is
     * already set, it shows loading, suppresses data loading and logs in silently with the stored
     * device ID; in every case it then sets the flag.
     */
    protected void doLogin() {
        if (getDataStore().retrieveLoginRememberUser() && getDataStore().retrieveLogiMail() != null && !getDataStore().retrieveLogiMail().equalsIgnoreCase("")) {
            if (MyConstants.LOG_IS_ENABLED) {
                Log.v("MyTag", "BaseFragmentActivity -> doLogin()");
            }

            if (InfinityApplication.isExecSilent()) {

                showLoading();

                // Tells the application not to load data while the silent login is in progress.
                InfinityApplication.setNoLoadData(true);
                String deviceId = ServerDataManager.getInstance().getDataModel().getDeviceUniqueID();
                ServerDataManager.getInstance().loginSilent(deviceId);
            }
            InfinityApplication.setExecSilent(true);
        }
    }

    protected ServerDataManager getServerDataManager() {
        return ServerDataManager.getInstance();
    }

    protected DataModel getDataModel() {
        return ServerDataManager.getInstance().getDataModel();
    }

    protected DataPreferenceStore getDataStore() {
        return ServerDataManager.getInstance().getDataStore();
    }

    /**
     * Delegates to the full overload with offline, similar and from-download all set to false.
     */
    public void startDetailActivity(boolean showSimilarContents, int contentId, String forcedHeaderTitle) {
        startDetailActivity(showSimilarContents, contentId, forcedHeaderTitle, false, false, false);
    }

    /**
     * Same as the three-argument version, except that the similar flag is passed through.
     */
    public void startDetailActivity(boolean showSimilarContents, int contentId, String forcedHeaderTitle, boolean issimilar) {
        startDetailActivity(showSimilarContents, contentId, forcedHeaderTitle, false, issimilar, false);
    }

    /**
     * Like the four-argument overload, but it marks the intent as opened from downloads.
     */
    public void startDetailActivityFromDownload(boolean showSimilarContents, int contentId, String forcedHeaderTitle, boolean issimilar) {
        startDetailActivity(showSimilarContents, contentId, forcedHeaderTitle, false, issimilar, true);
    }

    /**
     * Builds the detail intent with fixed empty title and category extras and starts it for a
     * result with a slide-in transition.
     */
    public void startDetailActivity(boolean showSimilarContents, int contentId, String forcedHeaderTitle, boolean offline, boolean issimilar, boolean isFromDownload) {
        Intent intent = new Intent(BaseFragmentActivity.this, DetailActivity.class);
        intent.putExtra("showSimilarContents", showSimilarContents);
        intent.putExtra("forcedHeaderTitle", forcedHeaderTitle);
        intent.putExtra("isSimilar", issimilar);
        intent.putExtra("categorytitle", "");
        intent.putExtra("contentId", contentId);
        intent.putExtra("offline_mode", offline);

        intent.putExtra("title", "");

        // The extra is added only when true, so readers see it as absent otherwise.
        if (isFromDownload) {
            intent.putExtra("is_from_download", true);
        }

        // onActivityResult here does not check this request code; it only hides the loading
        // dialog.
        startActivityForResult(intent, 100);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Without a connection nothing is shown; otherwise the single LoadingDialog is shown under a
     * fixed tag through showOnlyOnce.
     */
    public void showLoading() {
        NetworkUtil.NETWORK_CONNECTION_TYPE connection = NetworkUtil.getConnectivityStatus(this, false);
        if (connection.equals(NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_NOT_CONNECTED)) {
            return;
        }

        if (loading == null) {
            loading = new LoadingDialog();
        }

        loading.showOnlyOnce(getSupportFragmentManager(), "LoadingDialog");
    }

    public void hideLoading() {
        if (loading != null) {
            // dismissAllowingStateLoss lets this run after the state has been saved, as it does
            // from onActivityResult and the Facebook callbacks.
            loading.dismissAllowingStateLoss();
        }
    }

    /**
     * Forwards a connectivity broadcast only when the type differs from the one the application
     * last recorded, or when none is recorded yet.
     */
    public class ConnectionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            NetworkUtil.NETWORK_CONNECTION_TYPE previousConnectionType = InfinityApplication.getInstance().getRealCurrentConnectionType();
            // The second argument differs from the false used in showLoading; the type returned
            // here is what gets forwarded.
            NetworkUtil.NETWORK_CONNECTION_TYPE currentConnectionType = NetworkUtil.getConnectivityStatus(context, true);

            if (previousConnectionType == null || !previousConnectionType.equals(currentConnectionType)) {
                onNetworkChanged(currentConnectionType);
                // The attached fragments that listen for network changes get the same type.
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                // Iterates over a copy, so that fragments added or removed during the callbacks do
                // not disturb the loop; a null list becomes an empty one.
                for (Fragment fragment : fragments != null ? new ArrayList<Fragment>(fragments) : new ArrayList<Fragment>()) {
                    // Only resumed fragments receive the type, so fragments that are hidden or
                    // stopped miss the change.
                    if (fragment instanceof NetworkListener && fragment.isResumed()) {
                        ((NetworkListener) fragment).onNetworkChanged(currentConnectionType);
                    }
                }
            }
        }

    }

    /**
     * Writes shared static fields that other code reads when it builds image URLs, such as the
     * VERTICAL value used in shareFacebook.
     */
    public void prepareResolutionImage(final Context context) {
        Constants.PARAMS_IMAGE_SERVICE.HORIZONTAL_TRAILER = context.getResources().getString(R.string.HORIZONTAL_TRAILER);
        Constants.PARAMS_IMAGE_SERVICE.HORIZONTAL_COLLECTION = context.getResources().getString(R.string.HORIZONTAL_COLLECTION);
        Constants.PARAMS_IMAGE_SERVICE.VERTICAL = context.getResources().getString(R.string.VERTICAL);
        Constants.PARAMS_IMAGE_SERVICE.VERTICAL_VH = context.getResources().getString(R.string.VERTICAL_VH);
        Constants.PARAMS_IMAGE_SERVICE.HEADER = context.getResources().getString(R.string.HEADER);
        Constants.PARAMS_IMAGE_SERVICE.SPLASH_PLAYER = context.getResources().getString(R.string.SPLASH_PLAYER);
    }

    protected void init() {
        InfinityApplication.log.d("init data invoked - BaseFragmentActivity");
        // The data store must be set up first, because the remember-me check on the next lines
        // reads from it.
        getServerDataManager().initDataStore(this);
        InfinityApplication.log.d("retrieveLoginRememberUser: " + getDataStore().retrieveLoginRememberUser());
        // Full data initialisation runs only for users who are not remembered; remembered users
        // are handled by the silent login in doLogin.
        if (!getDataStore().retrieveLoginRememberUser()) {
            getServerDataManager().initData(getCacheDir().getAbsolutePath(), BaseFragmentActivity.this);
        }
    }

    /**
     * Two paths are used. While the download or no-connection fragment is visible, a working
     * connection reloads properties and retries login, and a lost connection does nothing.
     * Otherwise the matching dialogs are shown or dismissed for mobile, Wi-Fi and disconnected
     * states.
     */
    @Override
    public void onNetworkChanged(NetworkUtil.NETWORK_CONNECTION_TYPE type) {
        connectionType = type;

        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        Fragment downloadFragment = getSupportFragmentManager().findFragmentByTag("DownloadFragment");
        Fragment noConnectionFragment = getSupportFragmentManager().findFragmentByTag(NoConnectionFragment.TAG);

        if ((downloadFragment != null && downloadFragment.isVisible())
                || (noConnectionFragment != null && noConnectionFragment.isVisible())) {

            // Only TYPE_WIFI and TYPE_MOBILE are handled here; TYPE_NOT_CONNECTED falls through
            // with no action.
            switch (type) {
                case TYPE_WIFI:
                case TYPE_MOBILE:
                    if (MyConstants.LOG_IS_ENABLED) {
                        Log.v("MyTag", "BaseFragmentActivity -> onNetworkChanged() -> requestProperties(3)");
                    }

                    ServerDataManager.getInstance().requestProperties();

                    doLogin();
                    break;
            }

        } else {
            switch (type) {
                case TYPE_MOBILE:
                    // On phones, the no-connection dialog from an earlier disconnect is closed
                    // first.
                    if (!isTablet && noNetworkDialogPhone != null && noNetworkDialogPhone.isShowing()) {
                        noNetworkDialogPhone.dismiss();
                    }
                    CDNContainer cdnContainer = CDNUtils.getCDN();
                    InfinityApplication.log.d("updateStopContent cdnContainer[" + cdnContainer + "]params[" + (cdnContainer != null ? cdnContainer.params : null) + "]");
                    // When CDN parameters are held, the current content is stopped as the network
                    // changes.
                    if (cdnContainer != null && cdnContainer.params != null) {
                        ServerDataManager.getInstance().stopContent(null);
                    }
                    if (nonetworkdialog.isShowing()) {
                        nonetworkdialog.dismiss();
                    }
                    // The mobile-data notice is skipped while network3gdialog is showing; the
                    // phone dialogs built below are not stored in that field.
                    if (!network3gdialog.isShowing()) {
                        boolean isVodafoneClient = false;
                        // Each link of the user chain is checked for null; any missing link leaves
                        // the flag false and leads to the generic 3G message.
                        if (getDataModel().getUser() != null && getDataModel().getUser().getExtObject() != null && getDataModel().getUser().getExtObject().getUserProvider() != null) {
                            isVodafoneClient = getDataModel().getUser().getExtObject().getUserProvider().equalsIgnoreCase("VODAFONE");
                        }
                        if (isVodafoneClient && InfinityApplication.getInstance().areEnhancementsEnabled()) {
                            if (isTablet) {
                                // The field is replaced, so later isShowing and dismiss calls act
                                // on this new dialog.
                                network3gdialog = new GenericDialog(true, true, false, false, true);
                                network3gdialog.setMessage(getDataModel().getStringProperty("message.info.application.3g.vodafone"));
                                network3gdialog.setButtonHighlighted(R.string.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        network3gdialog.dismiss();
                                        // After dismissal, the data is reinitialised only if the
                                        // menu is missing or empty.
                                        if (getDataModel().getMenuItems() == null || getDataModel().getMenuItems().size() == 0) {
                                            InfinityApplication.log.d("network3gdialog - init()");
                                            init();
                                        }
                                    }
                                });
                                FragmentManager fm = getSupportFragmentManager();
                                network3gdialog.show(fm, "CONNECTION_DIALOG");
                            } else {
                                // The phone variant has two buttons: the positive one only closes
                                // the dialog, and the negative one opens the external URL from
                                // properties.
                                CustomAlertDialog netowrk3gdialogVodafone = new CustomAlertDialog(BaseFragmentActivity.this, null, getDataModel().getStringProperty("message.info.application.3g.vodafone"),
                                        true, true, true, "Chiudi", "Controlla Consumi", Gravity.CENTER, false, false, new CustomAlertDialog.CustomAlertDialogListener() {
                                            @Override
                                            public void onPositiveButtonPressed() {
                                            }

                                            @Override
                                            public void onNegativeButtonPressed() {
                                                String linkUrl = getDataModel().getStringProperty("app.externalurl.vodafone");
                                                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(linkUrl)));
                                            }
                                        });
                                netowrk3gdialogVodafone.show();
                            }
                        } else {
                            // Used for any other user, or when enhancements are disabled; this
                            // dialog is not kept in a field.
                            CustomAlertDialog.makeDialog(this, null,
                                    getDataModel().getStringProperty("message.info.application.3g"), false, true, false,
                                    "OK", null, Gravity.CENTER, false, false, null).show();
                        }
                    }
                    break;
                case TYPE_WIFI:
                    if (!isTablet && noNetworkDialogPhone != null && noNetworkDialogPhone.isShowing()) {
                        noNetworkDialogPhone.dismiss();
                    }

                    // Follows the same CDN stop rule as the mobile case.
                    cdnContainer = CDNUtils.getCDN();
                    InfinityApplication.log.d("updateStopContent cdnContainer onNetworkChanged[" + cdnContainer + "]params[" + (cdnContainer != null ? cdnContainer.params : null) + "]");
                    if (cdnContainer != null && cdnContainer.params != null) {
                        ServerDataManager.getInstance().stopContent(null);
                    }

                    if (network3gdialog.isShowing()) {
                        network3gdialog.dismiss();
                    }
                    if (nonetworkdialog.isShowing()) {
                        nonetworkdialog.dismiss();
                    }

                    InfinityApplication.log.d("TYPE_WIFI- init()");

                    // A menu that is null or empty means data never loaded, for example after
                    // starting offline, so init is run again.
                    if (getDataModel().getMenuItems() == null || getDataModel().getMenuItems().size() == 0) {
                        InfinityApplication.log.d("MENU VUOTO- init()");
                        init();
                    }
                    break;
                case TYPE_NOT_CONNECTED:
                    // A new no-connection dialog is requested only when none is showing; the
                    // returned dialog replaces the field.
                    if (noNetworkDialogPhone == null || (noNetworkDialogPhone != null && !noNetworkDialogPhone.isShowing())) {
                        noNetworkDialogPhone = DialogUtils.showNoConnectionDialog(BaseFragmentActivity.this, network3gdialog, nonetworkdialog, noNetworkDialogPhone);
                    }
                    break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Session session = Session.getActiveSession();
        // Stores the active Facebook session in the saved state bundle.
        Session.saveSession(session, outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Blocco l'orientamento se tablet
        setOrientation();
    }

    /**
     * Tablets keep their current landscape side through lockScreenOrientationForTablet; phones are
     * forced to portrait. Both onCreate and onConfigurationChanged call it.
     */
    private void setOrientation() {
        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
        if (tabletSize) {
            lockScreenOrientationForTablet(this);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Refreshes the settings fields, stores the factory back, and passes the same settings list to
     * both the server manager and the data model.
     */
    public void updateSettings() {
        SettingsFactory settingsFactory = ServerDataManager.getInstance().getSettingsFactory();
        settingsFactory.updateFields();
        ServerDataManager.getInstance().setSettingsFactory(settingsFactory);
        ServerDataManager.getInstance().getSettingsUserLoaded(settingsFactory.getSettings());
        getDataModel().setAllSettings(settingsFactory.getSettings());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        CastManager castManager = CastManager.getInstance();
        // While a cast session is connected, volume keys go to the cast manager and its return
        // value is used; every other key takes the normal dispatch.
        return CastManager.isConnected() && castManager.isVolumeEvent(event) ?
                castManager.onDispatchVolumeKeyEvent(event) :
                super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Facebook authorize result is forwarded to the session; every result, of any
        // request, hides the loading dialog.
        if ((Session.getActiveSession() != null) && (requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE)) {
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }
        hideLoading();
    }

    /**
     * Keeps the given dialog so onSessionStateChange can dismiss it, then opens a new active
     * session for read with email and public_profile, using SSO with web fallback and the app ID
     * from properties.
     */
    public void loginFB(Dialog login) {
        this.login = login;
        Session.OpenRequest openRequest = new Session.OpenRequest(this);
        openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
        // No request callback is set; state changes reach onSessionStateChange through the session
        // callback added below instead.
        openRequest.setCallback(null);
        List<String> permissions = new ArrayList<String>();
        String PERMISSION = "email";
        permissions.add(PERMISSION);
        permissions.add("public_profile");
        openRequest.setPermissions(permissions);

        String appId = getDataModel().getPropertiesList().get("app.social.facebook.appid");

        Session session = new Session.Builder(this)
                .setApplicationId(appId)
                .build();
        Session.setActiveSession(session);

        // The callback is added before openForRead so that the first state change is not missed.
        session.addCallback(facebookSatusCallback);
        session.openForRead(openRequest);
    }

    private Bundle facebookPostParams;
    private Session facebookSession;

    /**
     * Forwards every session state change to onSessionStateChange.
     */
    private Session.StatusCallback facebookSatusCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    /**
     * On an open session it dismisses the login dialog, stores the token and asks for the user
     * profile; a closed state is only logged. Loading is hidden in every state.
     */
    private void onSessionStateChange(final Session session, SessionState state, Exception exception) {
        if (state.isOpened()) {
            if (login != null && login.isShowing()) {
                login.dismiss();
            }
            facebookSession = session;
            Log.d("HomeActivity", "FB Logged in...");
            final String token = session.getAccessToken();
            saveToken(token);
            // The profile request runs asynchronously, so the callback may run after another
            // session has become active.
            Request request = Request.newMeRequest(session,
                    new Request.GraphUserCallback() {
                        @Override
                        public void onCompleted(GraphUser user, Response response) {
                            // Results that belong to a session that is no longer active are
                            // dropped.
                            if (session == Session.getActiveSession()) {
                                // A pending share takes precedence: the stored parameters are
                                // published and no backend login takes place.
                                if (isShareFacebook) {
                                    isShareFacebook = false;
                                    publishStory(facebookPostParams);
                                } else {
                                    if (user != null) {
                                        // The backend login needs the token, the device ID from
                                        // checkDeviceId and the Facebook user ID; a null user
                                        // skips it.
                                        getServerDataManager().loginFB(token, ServerDataManager.getInstance().getDataModel().getDeviceUniqueID(), user.getId());
                                    }
                                }
                            }
                        }
                    });

            Request.executeBatchAsync(request);
        } else if (state.isClosed()) {
            Log.d("HomeActivity", "FB Logged out...");
        }
        hideLoading();
    }

    private int length_token;

    /**
     * Writes the token to a private app file and ignores write errors; the stream is closed again
     * in finally.
     */
    private void saveToken(String token) {
        String FILENAME = "token_facebook.txt";
        String string = token;
        FileOutputStream fos = null;
        try {
            fos = openFileOutput(FILENAME, Context.MODE_PRIVATE);
            OutputStreamWriter out = new OutputStreamWriter(fos);
            out.write(string);
            out.flush();
            out.close();
        } catch (IOException e) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private String loadToken() {
        String token = null;
        try {
            FileInputStream fis = openFileInput("token_facebook.txt");
            InputStreamReader isr = new InputStreamReader(fis);
            char[] inputBuffer = new char[length_token];
            isr.read(inputBuffer);
            token = new String(inputBuffer);
        } catch (IOException e) {
        }
        return token;
    }

    /**
     * With an open session the feed dialog is shown at once. Otherwise the parameters are kept,
     * the pending flag is set and loginFB is started; once the login opens, onSessionStateChange
     * calls back here.
     */
    private void publishStory(final Bundle postParams) {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            WebDialog.FeedDialogBuilder feedDialogBuilder = new WebDialog.FeedDialogBuilder(this, session, postParams);
            WebDialog feedDialog = feedDialogBuilder.setOnCompleteListener(new WebDialog.OnCompleteListener() {
                @Override
                public void onComplete(Bundle values, FacebookException error) {
                    // Loading is hidden whether the share finished, was cancelled or failed.
                    hideLoading();
                }
            }).build();
            feedDialog.show();
        } else {
            isShareFacebook = true;
            facebookPostParams = postParams;
            // Reuses the stored login dialog, which may be null; onSessionStateChange checks for
            // null before dismissing it.
            loginFB(login);
        }
    }

    private Dialog login;
    /**
     * Builds the post link from the content type. For SEASON with category 12, content 345 and
     * title X it gives host plus /?_escaped_fragment_=12,345,,/SEASON/X. For VOD it gives host
     * plus /?_escaped_fragment_=345/VOD/X. Any other type posts an empty link.
     */
    public void shareFacebook(GenericData content) {
        try {
            ImageUrlCreator imgUrlManager = new ImageUrlCreator();
            String urlPicture = imgUrlManager.createThumbsURL(String.valueOf(content.getContentId()), Constants.PARAMS_IMAGE_SERVICE.VERTICAL);

            String appId = ServerDataManager.getInstance().getDataModel().getPropertiesList().get("app.social.facebook.appid");

            String url = null;
            String textBeforeID = "/?_escaped_fragment_=";
            if (content.getContentType().equalsIgnoreCase("SEASON")) {
                url = Constants.getHost() + textBeforeID + content.getCategoryId() + "," + content.getContentId() + ",,/SEASON/" + content.getContentTitle();
            } else if (content.getContentType().equalsIgnoreCase("VOD")) {
                url = Constants.getHost() + textBeforeID + content.getContentId() + "/VOD/" + content.getContentTitle();
            }

            Bundle postParams = new Bundle();
            postParams.putString("app_id", appId);
            postParams.putString("name", content.getContentTitle());
            // Caption and description come from the first content info; an empty list or a null
            // field throws and is caught below, so nothing is posted.
            postParams.putString("caption", content.getAggregatedContentDetails().getContentInfoList().get(0).getGenre());
            postParams.putString("description", content.getAggregatedContentDetails().getContentInfoList().get(0).getDescription());
            if (url == null) {
                url = "";
            }
            postParams.putString("link", url);
            postParams.putString("picture", urlPicture);
            publishStory(postParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnNoConnectionSmartphone {
        public void onStartNoConnectio();
    }

    /**
     * Set to true just before leaving to play content, so the next onPause does not start the
     * transition timer.
     */
    public void setIfPlayContent(boolean isPlayContent) {
        this.isPlayContent = isPlayContent;
    }

    public boolean isTablet() {
        return getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Shows a dialog for the error codes 202, 220 and 221 and ignores the rest; it always returns
     * false.
     */
    @Override
    public boolean onError(DownloadVideoItem info, int what, int extra) {
        switch (what) {
            case 202: {
                // not enough space on the device
                GenericDialog noMoreSpaceDialog = new GenericDialog();
                noMoreSpaceDialog.setMessage(getServerDataManager().getDataModel().getStringProperty("message.info.application.notenoughspace"));
                noMoreSpaceDialog.setButtonHighlighted(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        noMoreSpaceDialog.dismiss();
                    }
                });
                // An empty tag is used, so repeated errors can stack dialogs.
                noMoreSpaceDialog.show(getSupportFragmentManager(), "");
                break;
            }
            case 220:
                // CDN error
                showCdnError(info.getCpId());
                break;
            case 221: {
                // license download failed
                String title = "License download failed!";
                // The message text is decoded from both the error code and the extra value.
                String message = DownloadManager.decodeErrorMessage(what, extra);
                CustomAlertDialog.makeDialog(BaseFragmentActivity.this, title,
                        message, true, true, false, "OK",
                        null, Gravity.CENTER, false, true, null).show();
                break;
            }
        }
        return false;
    }

    /**
     * Nothing is shown when CDNUtils has no message for the content provider ID. Tablets use a
     * GenericDialog shown once per tag, and phones use a CustomAlertDialog.
     */
    public void showCdnError(int cpId) {
        String messageError = CDNUtils.getCdnErrorMessage(cpId);
        if (messageError != null) {
            if (getResources().getBoolean(R.bool.isTablet)) {
                GenericDialog errorDialog = new GenericDialog();
                errorDialog.setMessage(messageError);
                errorDialog.showOnlyOnce(getSupportFragmentManager(), "GenericDialog");
            } else {
                CustomAlertDialog.makeDialog(this, null, messageError, false, true, true, "OK", "Annulla", Gravity.CENTER, false, false, null).show();
            }
        }
    }

    /**
     * Returns the random ID drawn in onResume, or 0 while the activity is paused.
     */
    @Override
    public int getListenerId() {
        return mListenerId;
    }
}
