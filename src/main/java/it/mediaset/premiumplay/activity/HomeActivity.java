/*
 * Drives the main screen: a splash layer, a loading overlay, a header, a left drawer menu and a
 * content frame whose fragment is swapped as the user navigates. Startup runs as a chain of server
 * requests whose results come back as messages to one Handler: properties, then login or silent
 * login, the catalogue tree, the profile, optional settings and a cold-start content list, with
 * each step triggering the next and ending on the home fragment. The fields newFragment and
 * newFragmentTag hold the pending and current screen and are shared by the menu callbacks, the
 * handler, network changes and back navigation. Back presses go first to registered handlers, then
 * step up from inner screens to a parent node or home, and finally ask for confirmation before
 * exiting.
 */
package it.mediaset.premiumplay.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ViewAnimator;

import com.facebook.Session;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.MyConstants;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.cast.Cast;
import it.mediaset.premiumplay.cast.CastManager;
import it.mediaset.premiumplay.cast.fragment.CastFragment;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.ContentData;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.model.TagData;
import it.mediaset.premiumplay.data.net.GetSettingsResponse;
import it.mediaset.premiumplay.data.objects.BaseAbstractLoggingRow;
import it.mediaset.premiumplay.data.params.GetCategoryByTagNameParams;
import it.mediaset.premiumplay.data.params.GetColdStartContentListParams;
import it.mediaset.premiumplay.data.params.GetMenuItemsParams;
import it.mediaset.premiumplay.data.params.GetSettingsParams;
import it.mediaset.premiumplay.dialog.ColdStartGridDialog;
import it.mediaset.premiumplay.dialog.ColdStartGridDialog.ColdStartGridDialogInterface;
import it.mediaset.premiumplay.dialog.CustomAlertDialog;
import it.mediaset.premiumplay.dialog.CustomAlertDialog.CustomAlertDialogListener;
import it.mediaset.premiumplay.dialog.DialogUtils;
import it.mediaset.premiumplay.dialog.GenericDialog;
import it.mediaset.premiumplay.dialog.GetSettingsDialog;
import it.mediaset.premiumplay.dialog.GetSettingsDialog.OnGetSettingsDialogButtonClick;
import it.mediaset.premiumplay.dialog.LeafFilterDialogWindowsPhone;
import it.mediaset.premiumplay.dialog.LoginDialog;
import it.mediaset.premiumplay.dialog.SearchFilterDialogWindowsPhone;
import it.mediaset.premiumplay.discretix.controller.DownloadController;
import it.mediaset.premiumplay.download.DownloadManager;
import it.mediaset.premiumplay.download.DownloadService;
import it.mediaset.premiumplay.fragment.CategoryLeafFragment;
import it.mediaset.premiumplay.fragment.CategoryNodeFragment;
import it.mediaset.premiumplay.fragment.CollectionLeafFragment;
import it.mediaset.premiumplay.fragment.CollectionNodeFragment;
import it.mediaset.premiumplay.fragment.DownloadFragment;
import it.mediaset.premiumplay.fragment.FavouritesFragment;
import it.mediaset.premiumplay.fragment.HeaderFragment;
import it.mediaset.premiumplay.fragment.HomeFragment;
import it.mediaset.premiumplay.fragment.HomeFragment.HeaderTracker;
import it.mediaset.premiumplay.fragment.MenuFragment;
import it.mediaset.premiumplay.fragment.NoConnectionFragment;
import it.mediaset.premiumplay.fragment.SettingsFragment;
import it.mediaset.premiumplay.interfaces.BackHandler;
import it.mediaset.premiumplay.interfaces.BackHandlerInterface;
import it.mediaset.premiumplay.interfaces.MarkMenuItem;
import it.mediaset.premiumplay.interfaces.MarkMenuItemInterface;
import it.mediaset.premiumplay.listener.OnHeaderInteractionListener;
import it.mediaset.premiumplay.listener.OnMenuChoiceListener;
import it.mediaset.premiumplay.navigation.NavigationTracker;
import it.mediaset.premiumplay.objects.CDNContainer;
import it.mediaset.premiumplay.util.StringUtils;
import it.mediaset.premiumplay.utils.CDNUtils;
import it.mediaset.premiumplay.utils.NetworkUtil;
import it.mediaset.premiumplay.utils.NetworkUtil.NETWORK_CONNECTION_TYPE;
import it.mediaset.premiumplay.utils.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HomeActivity extends BaseFragmentActivity implements BaseFragmentActivity.OnNoConnectionSmartphone, BackHandlerInterface, MarkMenuItemInterface {

	int aboutToExit = 0;
	long aboutToExitTime;
	private DrawerLayout homeDrawerLayout;
	private HeaderFragment header;
	private MenuFragment menu;

	/**
	 * Time onCreate began; used as the start of the startup profiling entry logged when the
	 * catalogue tree loads.
	 */
	long starttime=0;
	/**
	 * True while the splash child of the view animator is shown. goToSplash and hideSplash test it
	 * so each runs its body only once per transition, and the handler and onNetworkChanged use it
	 * to tell whether startup is still pending.
	 */
	boolean mWasInSplash=false;
	/**
	 * Fragment waiting to be shown. switchFragment clears it after committing, so a later switch
	 * using this field does nothing unless something set it again, as onNetworkChanged does with a
	 * HomeFragment.
	 */
	private Fragment newFragment;
	/**
	 * Tag of the last screen requested; it survives switchFragment, and onBackPressed reads it to
	 * decide where back navigation goes.
	 */
	private String newFragmentTag;
	private boolean isTablet;

	/**
	 * Static so other classes can read which fragment tag was last switched to and, in
	 * fragmentLoadingStartTime, when that switch began.
	 */
	public static String fragmentLoading;
	public static long fragmentLoadingStartTime;
	private boolean mGetPropertiLoaded = false;
	/**
	 * Set by onNewIntent when the download section was requested while online; onResume acts on
	 * it, and a catalogue-tree response clears it instead of navigating.
	 */
	boolean openDownloadFrag = false;
	/**
	 * Same pattern as openDownloadFrag, for a tag request whose values are kept in tag and type.
	 */
	boolean openTag = false;
	/**
	 * Tag name and type from the last open-tag intent, consumed by onResume to build a TagData.
	 */
	String tag="";
	String type="";
	/**
	 * Full-screen overlay with a frame animation, shown while startup data loads; the click
	 * listener set in onCreate absorbs touches so views underneath do not react.
	 */
	private View fullfragmentLoading;
	/**
	 * Main content view; the drawer listener scrolls it sideways as the drawer slides, and it
	 * holds the splash logo.
	 */
	private View content;
	private boolean mGetLoginSilentLoaded = false;

	/**
	 * Leaf category last opened through handleSelection; onBackPressed uses it to find the parent
	 * node, and every handleSelection call resets it first.
	 */
	private ContentData selectedLeaf = null;
	/**
	 * Back handlers keyed by class name; the map is created on the first registration.
	 */
	HashMap<String, BackHandler> backHandlers;
	/**
	 * Tablet exit confirmation; onResume dismisses it if it is still showing.
	 */
	GenericDialog exitDialog = null;

	private CastFragment mCastFragment;

	private LoginDialog loginDialog = null;

	private ArrayList<GenericData> mColdStartArray;

	private ColdStartGridDialog mColdStartDialog;

	/**
	 * Single receiver told which menu entry to highlight after back navigation; it is null-checked
	 * before each use.
	 */
	MarkMenuItem markMenuItem;

	private GetSettingsDialog mGetSettingsDialog;

	private HomeFragment.HeaderTracker mHeaderTracker;

	/**
	 * Last header index saved through the header tracker; starts at 0.
	 */
	private int mLastHeaderNumber;

	/**
	 * Whether the current cold-start request came from the login chain; callColdStart sets it and
	 * the cold-start response reads it.
	 */
	private boolean isFromLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Recorded before any other work so the startup profiling span covers the whole launch.
		starttime = System.currentTimeMillis();
		
		// Read before super.onCreate; the tablet flag selects dialog styles, the no-connection
		// path and back behaviour throughout the class.
		isTablet = getResources().getBoolean(R.bool.isTablet);

		InfinityApplication.getInstance().init();
		super.onCreate(savedInstanceState);

		ServerDataManager.setAppContext(this);

		// Starts the download service with no extras; GET_PROFILE_LOADED starts it again with
		// resume_download set.
		Intent intent = new Intent(this, it.mediaset.premiumplay.download.DownloadService.class);
		this.startService(intent);

		// Exec-silent is set here and tested further down: while it stays true, DownloadManager is
		// initialised in onCreate rather than after the properties load.
		InfinityApplication.setExecSilent(true);
		InfinityApplication.getInstance().setCounterKeepAliveActive(true);
		
		// Registers this activity with the data manager's activity stack; onDestroy removes it.
		this.getServerDataManager().addActivityStack(this);

		setContentView(R.layout.home_activity);

		//--- The Menu ---//
		this.homeDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		
		//--- The Header ---//
		header = (HeaderFragment) getSupportFragmentManager().findFragmentById(R.id.header_fragment);

		fullfragmentLoading = findViewById(R.id.home_loading_layer);
		
		//--- Start the fullfragment loading animation ---//
		AnimationDrawable anim = (AnimationDrawable) fullfragmentLoading.findViewById(R.id.home_loading_animation).getBackground();
		// The frame animation of the loading layer is started once here; later code only toggles
		// the layer's visibility.
		anim.start();

		content = findViewById(R.id.home_content);
		
		// Assigns the inherited mHandler before any server request in onCreate is issued.
		createResponseHandler();

		//--- Go to Splash ---//
		goToSplash();

		//--- The Menu ---//
		menu = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu_fragment);
		
		// The cast box fragment is initialised later, in GET_PROPERTIES_LOADED, after Cast.init.
		mCastFragment = (CastFragment) getSupportFragmentManager().findFragmentById(R.id.chromecast_box_fragment);

		// A transparent scrim leaves the content undimmed while the drawer is open; the content is
		// moved sideways instead.
		homeDrawerLayout.setScrimColor(getResources().getColor(android.R.color.transparent));
			homeDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

				@Override
				public void onDrawerStateChanged(int newState) {
				}

				@Override
				public void onDrawerSlide(View drawerView, float slideOffset) {
					// Shifts the content by the visible part of the drawer; e.g. a 300 px drawer
					// at offset 0.5 gives scrollTo(-150, 0), moving the content 150 px to the
					// right.
					content.scrollTo((int)(-slideOffset * drawerView.getWidth()),0);
				}

				@Override
				public void onDrawerOpened(View drawerView) {
					DownloadController.numberOfDownloads();
				}

				@Override
				public void onDrawerClosed(View drawerView) {
					// Shows the pending fragment when the drawer finishes closing, but only while
					// connected. Because closeMenuAndSwitchFragment switches at once and
					// switchFragment clears newFragment, this usually finds null and does nothing.
					if (!InfinityApplication.getInstance().getCurrentConnectionType().equals(NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_NOT_CONNECTED)) {
						switchFragment(newFragment, newFragmentTag);
					}
				}
			});

		//--- Set header listener ---//
		header.setOnHeaderInteractionListener(new OnHeaderInteractionListener() {

			@Override
			public void onMenuButtonPressed() {
				// The menu button opens the drawer only when connected; onNetworkChanged also
				// locks the drawer closed while offline.
				if (!InfinityApplication.getInstance().getCurrentConnectionType().equals(NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_NOT_CONNECTED)) {
					openMenu();
				}
			}

			@Override
			public void onLoginButtonPressed() {
				if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity - onLoginButtonPressed()");}
				// One LoginDialog is created lazily and reused; showOnlyOnce is always given the
				// same tag.
				if(loginDialog == null) loginDialog = new LoginDialog();
				loginDialog.showOnlyOnce(getSupportFragmentManager(), "LoginDialog");
			}

			@Override
			public void onUserInfoButtonPressed() {
			}

			@Override
			public void onLogoutButtonPressed(PopupWindow userInfoPopup) {
				// The user-info popup is dismissed before logout is requested; the LOGOUT cases of
				// the handler then close any Facebook session.
				userInfoPopup.dismiss();
				getServerDataManager().requestdoLogOut();
			}

			@Override
			public void onLogoPressed() {
				// The logo only marks home as selected in the menu.
				menu.markSelectedHome();	
			}

		});

		//--- Set the Menu Callback ---//
		menu.setOnMenuChoiceListener(new OnMenuChoiceListener() {

			@Override
			public void onHomeSelected() {
				// Each menu choice builds a new fragment instance and switches to it immediately.
				closeMenuAndSwitchFragment(new HomeFragment(), "HomeFragment");
			}

			@Override
			public void onSettingsSelected() {
				closeMenuAndSwitchFragment(new SettingsFragment(), "SettingsFragment");
			}

			@Override
			public void onPersonalizeInfinitySelected() {
				// Personalisation from the menu asks for the cold-start list with isFromLogin
				// false, which sets skipCheck on the request and, for an empty list, shows the
				// no-content message instead of going home.
				callColdStart(false);
			}

			@Override
			public void onCategorySelected(ContentData category) {
				if (category.getContentType().equals("CATEGORY_LEAF"))
					handleSelection(category, true, true);
				else
					handleSelection(category, true, true);
			}
			
			@Override
			public void onFavouritesSelected() {
				// Favourites reset the breadcrumb trail to a single title-cased label before
				// switching.
				NavigationTracker.resetNavigation();
				NavigationTracker.addNavigationStep(StringUtils.toTitleCase(Constants.EMBEDDED_IDS.favourites_label));
				
				closeMenuAndSwitchFragment(new FavouritesFragment(), "FavouritesFragment");
			}


			@Override
			public void onDownloadSelected() {
				
				openDownloadSection();
			}

		});
		
		// An empty listener makes the loading layer consume clicks.
		fullfragmentLoading.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});

		// initData receives the cache directory path; the properties, catalogue and silent-login
		// paths call it again when the manager is not initialised or on retry.
		getServerDataManager().initData(getCacheDir().getAbsolutePath(), this);
		// Stops content when a stored CDN or cast CDN record with params exists.
		checkStopContentToDo();

		//--- GetProperties --//
		if (!InfinityApplication.isExecSilent()) {
			// Properties are requested here only when exec-silent is off; otherwise the request
			// comes from onNetworkChanged when a connection is reported while the splash is
			// showing.
			if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity -> onCreate() -> requestProperties(5)");}
			ServerDataManager.getInstance().requestProperties();
		} else {
			DownloadManager.init(HomeActivity.this);
		}

		ServerDataManager.getInstance().getDataStore().updateLoggingsSentDate();

		super.setOnNoConnectionSmartphone(this);

		// Checks the connection once at startup: offline shows the no-network dialog and keeps the
		// splash logo visible.
		handleConnection();
		
	}

	/**
	 * Builds the Handler that receives server responses; each case advances the startup chain or
	 * reacts to a user action such as logout, tag lookup or personalisation.
	 */
	private void createResponseHandler() {
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				InfinityApplication.log.d("handleMessage msg: " + msg.what);
				// Runs for every message before the switch, so each response hides the loading
				// indicator whatever its type.
				hideLoading();

				switch(msg.what){
				//--- LOADING --//
				case Constants.Message.GET_LOGIN_LOADED:
					if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: handleMessage() -> GET_LOGIN_LOADED");}
					// A full login leaves the splash, covers the content with the loading overlay
					// and asks for the profile; the overlay is hidden again if the profile request
					// fails.
					hideSplash();
					showFullfragmentLoading();

					getServerDataManager().requestGetProfile();

					break;
				case Constants.Message.GET_LOGIN_FAILED:
					if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: handleMessage() -> GET_LOGIN_FAILED");}
					break;

				case Constants.Message.GET_LOGIN_FB_LOADED:
					if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: handleMessage() -> GET_LOGIN_FB_LOADED");}
					getServerDataManager().requestGetProfile();
					// Marks the login as Facebook-based after the profile has been requested.
					getDataModel().setIsLoginFB(true);
					break;

				case Constants.Message.GET_LOGIN_FB_FAILED:
					Log.v("MyTag", "HomeActivity: handleMessage() -> GET_LOGIN_FB_FAILED");
					// On failure any open Facebook session is closed and its token information
					// cleared.
					if(Session.getActiveSession()!=null) {
						Session.getActiveSession().closeAndClearTokenInformation();
					}
					break;

				case Constants.Message.GET_PROPERTIES_LOADED:
					if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: handleMessage() -> GET_PROPERTIES_LOADED");}
					// Properties unlock the rest of startup: device check, settings, download
					// timer, the download manager unless onCreate already set it up, cast setup
					// and the channel.
					checkDeviceId();
					updateSettings();
					ServerDataManager.getInstance().updateDownloadTimerValue();
					if (!InfinityApplication.isExecSilent()) {
						DownloadManager.init(HomeActivity.this);
					}
					Cast.init(getApplicationContext());

					String channel = getDataModel().getStringProperty("app.channel");
					// A non-empty app.channel property replaces Constants.CHANNEL only when it
					// differs ignoring case; e.g. a property of "ABC" while the constant is "abc"
					// leaves the constant as it is.
					if(channel!=null && !channel.isEmpty() && !channel.equalsIgnoreCase(Constants.CHANNEL)){
						Constants.CHANNEL = channel;
					}

					// Cast header and box are initialised only after Cast.init above.
					header.initCastManager();
					mCastFragment.init();

					// Without a remembered user the catalogue tree is requested now; with one, the
					// silent-login cases below request it once the login outcome is known.
					if (!getDataStore().retrieveLoginRememberUser()) {
						if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity -> handleMessage() -> requestGetCatalogueTree(2)");}
						ServerDataManager.getInstance().requestGetCatalogueTree(new GetMenuItemsParams(0));
					}

					break;
				case Constants.Message.GET_PROPERTIES_FAILED:
					if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: handleMessage() -> GET_PROPERTIES_FAILED");}
					hideLoading();
					// A properties failure retries initialisation only when the data manager
					// reports it has not been initialised.
					if(!getServerDataManager().isInitialized()){
						getServerDataManager().initData(getCacheDir().getAbsolutePath(), HomeActivity.this);
					}
					break;
				case Constants.Message.GET_PROFILE_LOADED:
					if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: handleMessage() -> GET_PROFILE_LOADED");}
					
					//--- Check/update the status of the download manager ---//
					InfinityApplication.getInstance().checkStatusDM();
					
					// The profile leads to settings and then cold start; the download service is
					// started again with the resume_download extra set to true.
					callGetSettings();
					
					Intent serviceIntentGetProfile = new Intent(HomeActivity.this, DownloadService.class);
					serviceIntentGetProfile.putExtra("resume_download", true);
					HomeActivity.this.startService(serviceIntentGetProfile);

					// Returns rather than breaks; nothing follows the switch, so both end the
					// message the same way.
					return;

				case Constants.Message.GET_PROFILE_FAILED:
					if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: handleMessage() -> GET_PROFILE_FAILED");}
					if(Session.getActiveSession()!=null){
						Session.getActiveSession().closeAndClearTokenInformation();
					}
					// The overlay shown by GET_LOGIN_LOADED is removed, since no further step of
					// the chain follows a profile failure.
					hideFullfragmentLoading();
					break;

				case Constants.Message.GET_CATALOG_TREE_LOADED:
					if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: handleMessage() -> GET_CATALOG_TREE_LOADED");}

					// An explicit download or tag request from onNewIntent takes priority: the
					// flags are cleared and this response navigates nowhere and logs no profiling
					// entry.
					if (openDownloadFrag || openTag) {
						openDownloadFrag = false;
						openTag = false;
					} else {
						// Home is shown only when no download screen exists: directly when a
						// HomeFragment is pending from onNetworkChanged, or when there is no user,
						// the splash is up, wasInBackground is false and no user is remembered.
						// With the no-connection screen visible, downloads open instead.
						Fragment downloadFragment = getSupportFragmentManager().findFragmentByTag("DownloadFragment");
						Fragment nonetFragment = getSupportFragmentManager().findFragmentByTag(NoConnectionFragment.TAG);
						if (downloadFragment == null) {
							if (newFragment instanceof HomeFragment) {
								hideSplash();
								if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity -> handleMessage() -> GET_CATALOG_TREE_LOADED -> goToHome(1)");}
								goToHome();
							} else if (getDataModel().getUser() == null && mWasInSplash && !InfinityApplication.getInstance().wasInBackground) {
								if (!getDataStore().retrieveLoginRememberUser()) {
									if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity -> handleMessage() -> GET_CATALOG_TREE_LOADED -> goToHome(2)");}
									goToHome();
									hideSplash();
								}
							} else if (nonetFragment != null && nonetFragment.isVisible()) {
								openDownloadSection();
							}
						}

						// The startup profiling entry spans from onCreate to this response.
						long endtime =  System.currentTimeMillis();
						Utils.addProfilingLogging(Constants.USER_ENABLED_LOGGING_TYPES.LOGGING_TYPES.PROFILING,BaseAbstractLoggingRow.LOGGING_EVENT_TYPES.STARTUP, "", "", "", starttime, endtime, "", "");
						hideSplash();
					}
					break;
				case Constants.Message.GET_CATALOG_TREE_FAILED:
					if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: handleMessage() -> GET_CATALOG_TREE_FAILED");}
					// Tablets and phones show the same not-initialised message with different
					// dialog classes; OK retries initData and X finishes the activity.
					if(isTablet){
						final GenericDialog d = new GenericDialog(false, false, true, false);
						String message = getDataModel().getStringProperty("message.error.application.not.initialized");
						d.setMessage(message);
						d.setButtonHighlighted(R.string.ok, new OnClickListener() {
							@Override
							public void onClick(View v) {
								d.dismiss();
								getServerDataManager().initData(getCacheDir().getAbsolutePath(), HomeActivity.this);
							}
						});
						d.setXListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								d.dismiss();
								HomeActivity.this.finish();
							}
						});
						d.showOnlyOnce(getSupportFragmentManager(), "GenericDialog");
					}else{
						CustomAlertDialog dialog = CustomAlertDialog.makeDialog(HomeActivity.this, null, getDataModel().getStringProperty("message.error.application.not.initialized"),  false, true, true, "OK", "X", Gravity.CENTER, false, false, new CustomAlertDialog.CustomAlertDialogListener() {
							
							@Override
							public void onPositiveButtonPressed() {
								getServerDataManager().initData(getCacheDir().getAbsolutePath(), HomeActivity.this);
							}
							
							@Override
							public void onNegativeButtonPressed() {
								finish();
								
							}
						});
						dialog.show();
					}
					break;
					
				case Constants.Message.GET_LOGIN_SILENT_FAILED:
					if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: handleMessage() -> GET_LOGIN_SILENT_FAILED");}
					// A failed silent login forgets the remembered user, clears the stored
					// username and the in-memory user, then loads the catalogue tree without a
					// user.
					getDataStore().storeLoginRememberUser(false);
					getDataStore().storeUsername(null);
					getDataModel().setUser(null);
					ServerDataManager.getInstance().requestGetCatalogueTree(new GetMenuItemsParams(0));
					break;
				case Constants.Message.GET_LOGIN_SILENT_LOADED:
					if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: handleMessage() -> GET_LOGIN_SILENT_LOADED");}

					// If the login was done for an expired session, do not load the catalog tree
					if (getDataModel().isLoginForSessionExpired()) {
						// An expired-session login clears the flag and leaves the switch at once,
						// skipping the tree, profile and init steps below.
						getDataModel().setIsLoginForSessionExpired(false);
						break;

					} else {
						if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity -> handleMessage() -> requestGetCatalogueTree(1)");}
						ServerDataManager.getInstance().requestGetCatalogueTree(new GetMenuItemsParams(0));
					}

					mGetLoginSilentLoaded = true;
					// The profile is requested after the tree, continuing the chain through
					// GET_PROFILE_LOADED.
					getServerDataManager().requestGetProfile();
					hideLoading();
					if(!getServerDataManager().isInitialized()){
						getServerDataManager().initData(getCacheDir().getAbsolutePath(), HomeActivity.this);
					}
					break;

				case Constants.Message.GET_CATEGORY_BY_TAG_NAME_LOADED:
					if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: handleMessage() -> GET_CATEGORY_BY_TAG_NAME_LOADED");}
					hideLoading();
					// msg.obj is cast to GenericData; navigation is not reset, so the tag's
					// category is appended to the current trail.
					GenericData generic = (GenericData)msg.obj;
					handleSelection(generic, false, true);
					break;

				// LOGOUT_FAILED has no break and falls through, so failure and success both close
				// the Facebook session.
				case Constants.Message.LOGOUT_FAILED:
					if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: handleMessage() -> LOGOUT_FAILED");}
				case Constants.Message.LOGOUT_LOADED:
					if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: handleMessage() -> LOGOUT_LOADED");}
					hideLoading();
					if(Session.getActiveSession()!=null){
						Session.getActiveSession().closeAndClearTokenInformation();
					}
					break;
				case Constants.Message.GET_COLD_START_CONTENT_LIST_LOADED:
					if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: handleMessage() -> GET_COLD_START_CONTENT_LIST_LOADED");}
					mColdStartArray = getDataModel().getColdStartContentList();
					
					// arg1 and arg2 carry the minimum and maximum rating passed to the grid
					// dialog.
					int coldStartMinRating = msg.arg1;
					int coldStartMaxRating = msg.arg2;

					// A non-empty list opens the grid dialog, whose callbacks mark home in the
					// menu or finish the activity. An empty list shows the no-content message only
					// for menu-triggered requests; login-triggered ones go home unless a download
					// screen exists.
					if (mColdStartArray.size() > 0){
						mColdStartDialog = new ColdStartGridDialog(mColdStartArray, coldStartMinRating, coldStartMaxRating, isFromLogin, new ColdStartGridDialogInterface() {
                                                    @Override
                                                    public void onLoadingHomeFragment() {
                                                            menu.markSelectedHome();
                                                    }

                                                    @Override
                                                    public void onExit() {
                                                            finish();
                                                    }
                                            });
						mColdStartDialog.showOnlyOnce(getSupportFragmentManager(), "ColdStartFragment");	
					} else {
						if(!isFromLogin){
							String messageNoContent = ServerDataManager.getInstance().getDataModel().getStringProperty("message.info.coldstart.nocontents");
							// A missing message property becomes empty text instead of null.
							if (messageNoContent == null) {
								messageNoContent = "";
							}
							CustomAlertDialog dialogColdStart = CustomAlertDialog.makeDialog(HomeActivity.this, null, messageNoContent, false, true, false, "OK", "", Gravity.CENTER, false, false, new CustomAlertDialog.CustomAlertDialogListener() {
								
								@Override
								public void onPositiveButtonPressed() {
									
								}
								
								@Override
								public void onNegativeButtonPressed() {
									
								}
							});

							dialogColdStart.show();
						}else{
							if(getSupportFragmentManager().findFragmentByTag("DownloadFragment")==null){
								goToHome();
							}
						}
					}
					break;
				case Constants.Message.GET_COLD_START_CONTENT_LIST_FAILED:
					if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: handleMessage() -> GET_COLD_START_CONTENT_LIST_FAILED");}
					// Failure falls back to home, again leaving an open download screen in place.
					if(getSupportFragmentManager().findFragmentByTag("DownloadFragment")==null){
						goToHome();
					}
					break;

				case Constants.Message.GET_SETTINGS_LOADED:
					if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: handleMessage() -> GET_SETTINGS_LOADED");}
					
					final GetSettingsResponse response = (GetSettingsResponse)msg.obj;
					
					// The settings dialog appears only when show-category-home is "Y" and the live
					// category id is positive; otherwise, and on failure, the chain continues to
					// cold start as if from login.
					if (response.getShowCategoryHome().equals("Y") && response.getLiveCategoryId() > 0){
						mGetSettingsDialog = new GetSettingsDialog(HomeActivity.this, new OnGetSettingsDialogButtonClick() {
							
							@Override
							public void onGoToLiveButtonClick() {
								if(response.getLiveCategoryId() > 0){
								 	 // Searches the children of the first menu item for
								 	 // CATEGORY_NODE entries, and within each for a child whose
								 	 // category id equals the live id. The break leaves only the
								 	 // inner loop, so remaining nodes are still scanned.
								 	 ArrayList<ContentData> menuItems = ((ContentData) getDataModel().getMenuItems().get(0)).getCategoryChilds();
									 for (ContentData contentData : menuItems) {
										if(contentData.getContentType().equalsIgnoreCase("CATEGORY_NODE")){
											ArrayList<ContentData> categoryChilds = contentData.getCategoryChilds();
											for (GenericData genericData : categoryChilds) {
												if(genericData.getCategoryId() == response.getLiveCategoryId()){
													handleSelection(genericData, true, false);
													break;
												}
											}
										}
									}
								 }else{
									menu.markSelectedHome();
								 }
							}
							
							@Override
							public void onGoToHomeButtonClick() {
								menu.markSelectedHome();
							}
						});	
						mGetSettingsDialog.showOnlyOnce(getSupportFragmentManager(), "GetSettingsDialog");
					}else{
						callColdStart(true);
					}
					break;
				case Constants.Message.GET_SETTINGS_FAILED:
					callColdStart(true);
					break;
				default:
					break;
				}
			};
		};
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Calls stopContent(null) once for each of the two stored CDN records that exists and has
	 * params, so with both present it is called twice.
	 */
	protected void checkStopContentToDo() {

		if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: checkStopContentToDo()");}

		CDNContainer cdnToStop = CDNUtils.getCDN();
		if(cdnToStop!=null){
			if(cdnToStop!=null && cdnToStop.params!=null){
				ServerDataManager.getInstance().stopContent(null);
			}
		}
		
		CDNContainer castCdnToStop = CDNUtils.getCastCDN();
		if(castCdnToStop!=null && castCdnToStop.params!=null){
			ServerDataManager.getInstance().stopContent(null);
		}
	}
	
	@Override
	protected void onStop() {

		super.onStop();
	}
	
	/**
	 * Offline start: resets navigation, then tablets open the download section and phones show the
	 * no-connection fragment; the splash logo and overlay are hidden either way.
	 */
	@Override
	public void onStartNoConnectio() {

		if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: onStartNoConnection()");}
		NavigationTracker.resetNavigation();
		if(isTablet){
			openDownloadSection();
		}else{
			closeMenuAndSwitchFragment(new NoConnectionFragment(), NoConnectionFragment.TAG);
		}
		// The splash logo is hidden directly as well as through hideSplash, because hideSplash
		// does nothing once mWasInSplash is false.
		findViewById(R.id.splash_logo).setVisibility(View.GONE);
		fullfragmentLoading.setVisibility(View.GONE);
		hideSplash();
	}

	private void handleConnection() {
		if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: handleConnection()");}
		NETWORK_CONNECTION_TYPE type = InfinityApplication.getInstance().getCurrentConnectionType();

		if(type.equals(NETWORK_CONNECTION_TYPE.TYPE_NOT_CONNECTED)){
			// A new no-network dialog is built only when none exists or the previous one is not
			// showing.
			if(noNetworkDialogPhone == null || !noNetworkDialogPhone.isShowing())
				noNetworkDialogPhone = DialogUtils.showNoConnectionDialog(this, network3gdialog, nonetworkdialog, noNetworkDialogPhone);
			content.findViewById(R.id.splash_logo).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Updates the UI for each connection type before passing it to the base class. Offline closes
	 * and locks the drawer; Wi-Fi and mobile unlock it and differ only in whether the media route
	 * button is shown.
	 */
	@Override
	public void onNetworkChanged(it.mediaset.premiumplay.utils.NetworkUtil.NETWORK_CONNECTION_TYPE type) {
		if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: onNetworkChanged()");}
		switch(type){
		case TYPE_NOT_CONNECTED:
			hideMediaRouteButton();
			if(homeDrawerLayout.isDrawerOpen(Gravity.LEFT))homeDrawerLayout.closeDrawer(Gravity.LEFT);
			homeDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			break;
		case TYPE_WIFI:
			showMediaRouteButton();
			homeDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

			//--- I can start Splash and GetProperties ---//
			if (((ViewAnimator) findViewById(R.id.home_viewanimator)).getDisplayedChild() == 0 && mWasInSplash) {
				// While the splash child is displayed and startup is pending, a connection
				// restarts startup: login if there is no user, a HomeFragment parked in
				// newFragment for the catalogue response, and a properties request.
				if(getDataModel().getUser() == null) doLogin();
				newFragment = new HomeFragment();
				if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity -> onNetworkChanged() -> requestProperties(7)");}
				ServerDataManager.getInstance().requestProperties();
			}
			break;
		case TYPE_MOBILE:
			hideMediaRouteButton();
			homeDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

			//--- I can start Splash and GetProperties ---//
			if (((ViewAnimator) findViewById(R.id.home_viewanimator)).getDisplayedChild() == 0 && mWasInSplash) {
				if(getDataModel().getUser() == null) doLogin();
				newFragment = new HomeFragment();
				if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity -> onNetworkChanged() -> requestProperties(6)");}
				ServerDataManager.getInstance().requestProperties();
			}
			break;
		}

		// The base class is told after this class has updated its own views.
		super.onNetworkChanged(type);
	}

	/**
	 * Switches the animator to the content child and hides the splash logo; guarded by
	 * mWasInSplash so repeated calls from the handler do nothing after the first.
	 */
	protected void hideSplash() {
		if (mWasInSplash) {
			if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: hideSplash()");}
			((ViewAnimator) findViewById(R.id.home_viewanimator)).setDisplayedChild(1);
			content.findViewById(R.id.splash_logo).setVisibility(View.GONE);
			mWasInSplash = false;
		}
	}

	public void goToSplash() {
		// When not already in splash, the in and out animations are removed first so child 0
		// appears without a transition, then the logo and loading overlay are shown.
		if (!mWasInSplash) {
			if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: goToSplash()");}
			((ViewAnimator) findViewById(R.id.home_viewanimator)).setInAnimation(null);
			((ViewAnimator) findViewById(R.id.home_viewanimator)).setOutAnimation(null);
			((ViewAnimator) findViewById(R.id.home_viewanimator)).setDisplayedChild(0);
			content.findViewById(R.id.splash_logo).setVisibility(View.VISIBLE);
			fullfragmentLoading.setVisibility(View.VISIBLE);

			mWasInSplash = true;
		}
	}
 
	private void openMenu() {
		if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: openMenu()");}

		homeDrawerLayout.openDrawer(Gravity.LEFT);
	}

	/**
	 * Reuses a HomeFragment already parked in newFragment, otherwise creates one, and always
	 * records the HomeFragment tag.
	 */
	private void goToHome() {
		if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: goToHome()");}
		if (!(newFragment instanceof HomeFragment)) {
			newFragment = new HomeFragment();
		}

		newFragmentTag = "HomeFragment";
		switchFragment(newFragment, newFragmentTag);
	}

	/**
	 * Replaces the content frame's fragment without adding to the back stack, so onBackPressed
	 * decides navigation itself. A null fragment does nothing. The parameters shadow the fields of
	 * the same names.
	 */
	public void switchFragment(Fragment newFragment, String newFragmentTag) {
		if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: switchFragment()");}
		if (newFragment != null) {
			InfinityApplication.setNoLoadData(false);
			// Start time and tag go into the static fields before the commit, so readers see the
			// new tag while it loads.
			fragmentLoadingStartTime = System.currentTimeMillis();
			fragmentLoading = newFragmentTag;

			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.home_content_frame, newFragment, newFragmentTag);
			fragmentTransaction.commit();

			// Only the pending fragment field is cleared; newFragmentTag keeps whatever the caller
			// last stored, which is what onBackPressed reads.
			this.newFragment = null;
			
			// An open settings dialog is dismissed on any successful switch.
			if(mGetSettingsDialog != null && mGetSettingsDialog.isShowing()){
				mGetSettingsDialog.dismiss();
				mGetSettingsDialog = null;
			}
		}
	}

	/**
	 * Stores the target as pending, closes the drawer if open, then switches immediately; the
	 * later onDrawerClosed call finds the pending field already cleared.
	 */
	public void closeMenuAndSwitchFragment(Fragment newFragment, String newFragmentTag) {
		if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: closeMenuAndSwitchFragment()");}
		this.newFragment = newFragment;
		this.newFragmentTag = newFragmentTag;

		if (homeDrawerLayout.isDrawerOpen(Gravity.LEFT)) homeDrawerLayout.closeDrawer(Gravity.LEFT);
			switchFragment(newFragment, newFragmentTag);

	}

	public void showFullfragmentLoading() {
		if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: showFullfragmentLoading()");}
		fullfragmentLoading.setVisibility(View.VISIBLE);
	}

	/**
	 * Fades the overlay out, sets it GONE when the animation ends and then shows the media route
	 * button. A call while the overlay is already GONE is ignored, but a second call during the
	 * fade restarts it, because visibility changes only at the end.
	 */
	public void hideFullfragmentLoading() {
		if (fullfragmentLoading.getVisibility() != View.GONE) {
			if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: hideFullfragmentLoading()");}
			final Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);

			animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					fullfragmentLoading.setVisibility(View.GONE);
					showMediaRouteButton();
				}
			});
			fullfragmentLoading.startAnimation(animation);
		}
	}

	/**
	 * Routes a selected item by its content type string: node and leaf types open list fragments,
	 * VOD, SERIES and SEASON open the detail activity with a one-item detail list, FAVOURITES
	 * opens favourites, and any other type does nothing. resetNavigation clears the breadcrumb
	 * trail first; viewFilter reaches only the category leaf fragment.
	 */
	public void handleSelection(GenericData generic, boolean resetNavigation, boolean viewFilter) {

		if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: handleSelection()");}
		selectedLeaf = null;

		if (generic.getContentType().equals("CATEGORY_NODE")) {
			ContentData content = (ContentData)generic;
			CategoryNodeFragment newFragment = new CategoryNodeFragment(content.getCategoryId());
			String newFragmentTag = "CategoryNodeFragment";
			
			if(resetNavigation) NavigationTracker.resetNavigation();
			
			// The breadcrumb label is the content title when non-empty, else the category name; a
			// non-empty getTitleArrayMoviri array replaces it entirely.
			String contentTitle = "";
			if(content.getContentTitle() != null && !content.getContentTitle().equalsIgnoreCase("")){
				contentTitle = content.getContentTitle();
			}else{
				contentTitle = content.getCategoryName();
			}
			
			if (content instanceof ContentData && !content.getTitleArrayMoviri().isEmpty()) {
				NavigationTracker.addNavigationStep(content.getTitleArrayMoviri());
			} else {
				// Node labels are title-cased; at the matching step for leaf types the label is
				// added unchanged.
				NavigationTracker.addNavigationStep(StringUtils.toTitleCase(contentTitle));
			}
			
			// Node types also store the category name as caller page name; leaf types leave it
			// untouched.
			getDataModel().setCallerPageName(content.getCategoryName());
			closeMenuAndSwitchFragment(newFragment, newFragmentTag);

		} else if (generic.getContentType().equals("COLLECTION_NODE")) {
			ContentData content = (ContentData)generic;
			CollectionNodeFragment newFragment = new CollectionNodeFragment(content.getCategoryId(), content.getContentType());
			String newFragmentTag = "CollectionNodeFragment";
			
			String contentTitle = "";
			if(content.getContentTitle() != null && !content.getContentTitle().equalsIgnoreCase("")){
				contentTitle = content.getContentTitle();
			}else{
				contentTitle = content.getCategoryName();
			}
			if(resetNavigation) NavigationTracker.resetNavigation();
			
			if (content instanceof ContentData && !content.getTitleArrayMoviri().isEmpty()) {
				NavigationTracker.addNavigationStep(content.getTitleArrayMoviri());
			} else {
				NavigationTracker.addNavigationStep(StringUtils.toTitleCase(contentTitle));
			}
			
			getDataModel().setCallerPageName(content.getCategoryName());
			closeMenuAndSwitchFragment(newFragment, newFragmentTag);	

		} else if (generic.getContentType().equals("CATEGORY_LEAF")) {
			ContentData content = (ContentData)generic;	
			selectedLeaf = content;

			CategoryLeafFragment newFragment;
			// The longer constructor also passes the content itself when
			// getIsMvrGenreArrayPlaceOrder is true.
			if(content.getIsMvrGenreArrayPlaceOrder()){
				newFragment = new CategoryLeafFragment(content.getCategoryId(), content.getContentType(), viewFilter, content.getCategoryName(), content, true);
			}else{
				newFragment = new CategoryLeafFragment(content.getCategoryId(), content.getContentType(), viewFilter, content.getCategoryName());	
			}

			String newFragmentTag = "CategoryLeafFragment";

			String contentTitle = "";
			if(content.getContentTitle() != null && !content.getContentTitle().equalsIgnoreCase("")){
				contentTitle = content.getContentTitle();
			}else{
				contentTitle = content.getCategoryName();
			}
			if(resetNavigation) NavigationTracker.resetNavigation();
			
			//--- Add the navigation string to the header shown in the active fragment ---//
			if (content instanceof ContentData && !content.getTitleArrayMoviri().isEmpty()) {
				NavigationTracker.addNavigationStep(content.getTitleArrayMoviri());
			} else {
				NavigationTracker.addNavigationStep(contentTitle);
			}

			closeMenuAndSwitchFragment(newFragment, newFragmentTag);

		} else if (generic.getContentType().equals("COLLECTION_LEAF")) {
			ContentData content = (ContentData)generic;
			CollectionLeafFragment newFragment = new CollectionLeafFragment(content.getCategoryId(), content.getContentType(), content.getUrlPictures());
			String newFragmentTag = "CollectionLeafFragment";

			String contentTitle = "";
			if(content.getContentTitle() != null && !content.getContentTitle().equalsIgnoreCase("")){
				contentTitle = content.getContentTitle();
			}else{
				contentTitle = content.getCategoryName();
			}
			if(resetNavigation) NavigationTracker.resetNavigation();
			
			if (content instanceof ContentData && !content.getTitleArrayMoviri().isEmpty()) {
				NavigationTracker.addNavigationStep(content.getTitleArrayMoviri());
			} else {
				NavigationTracker.addNavigationStep(contentTitle);
			}

			closeMenuAndSwitchFragment(newFragment, newFragmentTag);	

		} else if (generic.getContentType().equals("VOD")) {
			ArrayList<GenericData> data = new ArrayList<GenericData>();
			data.add(generic);
			getDataModel().setDetailData(data);
		// Playable items are wrapped in a one-element list for setDetailData before the trail is
		// updated and the detail activity starts.
		if(resetNavigation) NavigationTracker.resetNavigation();
			if (generic instanceof ContentData && !((ContentData) generic).getTitleArrayMoviri().isEmpty()) {
				NavigationTracker.addNavigationStep(((ContentData) generic).getTitleArrayMoviri());
			} else {
				NavigationTracker.addNavigationStep(generic.getContentTitle());
			}
			startDetailActivity(true, generic.getContentId(), null);

		} else if(generic.getContentType().equals("SERIES") 
				|| (generic.getContentType().equals("SEASON"))){

			ArrayList<GenericData> data = new ArrayList<GenericData>();
			data.add(generic);
			getDataModel().setDetailData(data);
			if(resetNavigation) NavigationTracker.resetNavigation();
			if (generic instanceof ContentData && !((ContentData) generic).getTitleArrayMoviri().isEmpty()) {
				NavigationTracker.addNavigationStep(((ContentData) generic).getTitleArrayMoviri());
			} else {
				NavigationTracker.addNavigationStep(generic.getContentTitle());
			}
			startDetailActivity(true, generic.getContentId(), null);
		}else if(generic.getContentType().equals("FAVOURITES")){
			if(resetNavigation) NavigationTracker.resetNavigation();
			NavigationTracker.addNavigationStep("Preferiti");
			closeMenuAndSwitchFragment(new FavouritesFragment(), "FavouritesFragment");
		}
	}

	/**
	 * Builds a category-by-tag request from the tag id, tag name, current channel and caller page
	 * id; the result comes back through GET_CATEGORY_BY_TAG_NAME_LOADED in the handler.
	 */
	public void handleSelectionTAG(TagData tag, boolean createNavigation){
		if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: handleSelectionTAG()");}

		GetCategoryByTagNameParams params = new GetCategoryByTagNameParams();
		params.setChannel(Constants.CHANNEL);
		params.setTagId(tag.getTagId());
		params.setTagName(tag.getTagName());
		params.setCallerPageId(getDataModel().getCallerPageId());
		getServerDataManager().requestGetCategoryByTagName(params);

	}
	
	/**
	 * Header items without a link mode go through handleSelection without resetting navigation.
	 * DETAIL_PAGE opens the detail activity, player link modes are ignored, and external or
	 * internal links open an ACTION_VIEW intent only when URLUtil accepts the URL, so invalid URLs
	 * are dropped silently.
	 */
	public void handleHeaderSelection(GenericData headerSelected) {
		if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: handleHeaderSelection()");}
		
		if(headerSelected.getLinkMode() == null || headerSelected.getLinkMode().isEmpty()){
			handleSelection(headerSelected, false, true);
		}else{
			if(headerSelected.getLinkMode().equals("DETAIL_PAGE")){
				ArrayList<GenericData> data = new ArrayList<GenericData>();
				data.add(headerSelected);
				getDataModel().setDetailData(data);
				NavigationTracker.addNavigationStep(headerSelected.getContentTitle());
				startDetailActivity(true, headerSelected.getContentId(), null);
			}else if(headerSelected.getLinkMode().equals("PLAYER_FULL")||headerSelected.getLinkMode().equals("PLAYER_REDUCED")){
				// Player link modes are not handled here
			}else if(headerSelected.getLinkMode().equals("EXTERNAL_LINK") || headerSelected.getLinkMode().equals("INTERNAL_LINK")){
				String url = headerSelected.getLinkUrl();
				if(URLUtil.isValidUrl(url)){
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				}
			}
		}
	}

	/**
	 * Runs when the already running activity receives a new launch intent; most requests are
	 * recorded as flags that onResume, which follows, acts on.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: onNewIntent()");}
		super.onNewIntent(intent);

		// The inherited connectionType is refreshed first; offline, any open cold-start dialog is
		// dismissed.
		connectionType = InfinityApplication.getInstance().getCurrentConnectionType();
		if(connectionType == NETWORK_CONNECTION_TYPE.TYPE_NOT_CONNECTED){
			if(mColdStartDialog != null){
				mColdStartDialog.dismiss();
			}
		}
		
		//--- Open the download section if requested ---//
		if (intent.getBooleanExtra(Constants.EXTRA_OPEN_DOWNLOAD, false)) {
			// An offline download request goes straight to the no-connection listener when one is
			// set; online it is deferred to onResume.
			if (connectionType == NETWORK_CONNECTION_TYPE.TYPE_NOT_CONNECTED) {
				if (mOnStartNoConnectionListener != null) {
					mOnStartNoConnectionListener.onStartNoConnectio();
				}
			} else {
				openDownloadFrag = true;
			}
		}
		
		if (intent.getBooleanExtra(Constants.EXTRA_OPEN_TAG, false)) {
			openTag = true;
			// The tag and type come from the LOG_TAG and TYPE extras; null is stored when either
			// is absent.
			tag = intent.getStringExtra("LOG_TAG");
			type = intent.getStringExtra("TYPE");
		}

		//--- Close the menu drawer if requested ---//
		if (intent.getBooleanExtra(Constants.INTENT_CLOSE_MENU_DRAWER, true)) {
			// The close-drawer extra defaults to true, so the drawer closes unless the intent
			// explicitly sets it to false.
			closeDrawerMenu();
		}
		
		//--- Go to splash ---//
		if (intent.getBooleanExtra(Constants.EXTRA_OPEN_SPLASH, false)) {
			goToSplash();
		}
	}

	/**
	 * Does nothing if the drawer layout is not yet bound or the drawer is already closed.
	 */
	public void closeDrawerMenu() {
		if(homeDrawerLayout != null){
			if (homeDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
				if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: closeDrawerMenu()");}
				homeDrawerLayout.closeDrawer(Gravity.LEFT);
			}
		}
	}

	@Override
	public void onResume() { 
		if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: onResume()");}
		super.onResume(); 

		// Filter dialog fragments are removed on every resume, before any pending navigation.
		resetFilterPopups();
		
		if (openDownloadFrag) {
			hideSplash();
			openDownloadSection();
			openDownloadFrag = false;
		}
		
		if (openTag) {
			openTag = false;
			hideSplash();
			// The same string serves as both tag name and tag id.
			TagData t = new TagData(type);
			t.setTagName(tag);
			t.setTagId(tag);
			handleSelectionTAG(t, true);
		}
		
		// Any exception from dismissing the exit dialog is swallowed so the rest of onResume still
		// runs.
		try {
			if (exitDialog != null && exitDialog.isShowing()) {
				exitDialog.dismiss();
			}
		} catch (Exception e) {}
		
		// The cast bar and media route button are refreshed on every resume.
		toggleCastFragment();
		
		
	}

	/**
	 * Marks downloads in the menu when the menu exists, resets the trail to a single Download step
	 * and switches immediately.
	 */
	public void openDownloadSection() {
		
		if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: openDownloadSection()");}
		if (menu != null) {
			menu.markSelectedDownload();
		}
		NavigationTracker.resetNavigation();
		NavigationTracker.addNavigationStep("Download");
		closeMenuAndSwitchFragment(new DownloadFragment(), "DownloadFragment");
	}

	@Override
	protected void onDestroy() {
		// shutdown runs before the activity leaves the data manager's stack and before the base
		// class tears down.
		shutdown();
		InfinityApplication.log.d("HomeActivity ondestroy -  about to shutdown Download Controller DownloadController.DCStatus[" + DownloadController.getDCStatus() + "]");
		this.getServerDataManager().removeActivityStack();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: onBackPressed()");}

		boolean handled = false;
		if (backHandlers != null && backHandlers.size() > 0) {
			// Handlers are asked in HashMap iteration order, not registration order; the first one
			// returning true consumes the press.
			loop: for (Map.Entry<String, BackHandler> entry : backHandlers.entrySet()) {
				BackHandler handler = entry.getValue();
				if (handler != null) {
					if (handler.handleBack()) {
						handled = true;
						break loop;
					}
				}
			}
		}
		
		if(!handled){
			NETWORK_CONNECTION_TYPE type = InfinityApplication.getInstance().getCurrentConnectionType();
			
			// These tags mean a screen below home is showing, so back moves up instead of exiting.
			// DownloadFragment counts only when connected; offline, downloads act as the top
			// screen and back reaches the exit path.
			if ((newFragmentTag != null && newFragmentTag.equalsIgnoreCase("CategoryNodeFragment"))
					||(newFragmentTag != null && newFragmentTag.equalsIgnoreCase("CategoryLeafFragment"))
					||(newFragmentTag != null && newFragmentTag.equalsIgnoreCase("DownloadFragment") && !type.equals(NETWORK_CONNECTION_TYPE.TYPE_NOT_CONNECTED))
					||(newFragmentTag != null && newFragmentTag.equalsIgnoreCase("SettingsFragment"))
					||(newFragmentTag != null && newFragmentTag.equalsIgnoreCase("SearchResultFragment"))
					||(newFragmentTag != null && newFragmentTag.equalsIgnoreCase("CollectionLeafFragment"))
					||(newFragmentTag != null && newFragmentTag.equalsIgnoreCase("FavouritesFragment"))
					||(newFragmentTag != null && newFragmentTag.equalsIgnoreCase("CollectionNodeFragment"))) {

				// For a leaf, the parent is found by scanning the first menu item's categories for
				// one whose children include a leaf with the same category id; the first match
				// wins.
				if (newFragmentTag.equalsIgnoreCase("CategoryLeafFragment") && selectedLeaf != null) {
					ArrayList<ContentData> categories = ((ContentData) getDataModel().getMenuItems().get(0)).getCategoryChilds();
					ContentData categoryNodeFound = null;

					for (ContentData category : categories) {
						ArrayList<ContentData> leaves = category.getCategoryChilds();
						if (leaves != null && !leaves.isEmpty()) {
							for (ContentData leaf : leaves) {
								if (selectedLeaf.getCategoryId() == leaf.getCategoryId()) {
									categoryNodeFound = category;
									break;
								}
							}
						}
						if (categoryNodeFound != null) break;
					}

					// No parent found: clear the menu mark and go home. Found: open the parent
					// node with a fresh single-step trail, labelled by title or category name
					// without title-casing, and mark it in the menu.
					if (categoryNodeFound == null) {
						if (markMenuItem != null) {
							markMenuItem.markMenu(null);
						}
						newFragment = new HomeFragment();
						newFragmentTag = "HomeFragment";
					} else {
						newFragment = new CategoryNodeFragment(categoryNodeFound.getCategoryId());
						newFragmentTag = "CategoryNodeFragment";
						NavigationTracker.resetNavigation();
						NavigationTracker.addNavigationStep(
								categoryNodeFound.getContentTitle() != null && !categoryNodeFound.getContentTitle().equalsIgnoreCase("")? 
										categoryNodeFound.getContentTitle() 
										: categoryNodeFound.getCategoryName()
								);
						getDataModel().setCallerPageName(categoryNodeFound.getCategoryName());
						if (markMenuItem != null) {
							markMenuItem.markMenu(categoryNodeFound);
						}
					}

				} else {
					// Every other listed screen, and a leaf with no recorded selectedLeaf, returns
					// straight to home.
					if (markMenuItem != null) {
						markMenuItem.markMenu(null);
					}
					newFragment = new HomeFragment();
					newFragmentTag = "HomeFragment";
				}

				switchFragment(newFragment, newFragmentTag);
			} else {
				// At the top level, phones first close an open settings detail view; this branch
				// sees settings only when newFragmentTag is not SettingsFragment, since that tag
				// is handled above.
				boolean shown = false;
				//--- On smartphone the settings detail goes back to the settings main view ---//
				if (!isTablet) {
					Fragment f = getSupportFragmentManager().findFragmentByTag("SettingsFragment");
					if (f != null && f.isVisible()) {
						SettingsFragment f1 = (SettingsFragment)f;
						if (f1.isDetailSettingsVisible()) {
							f1.showMain();
							shown = true;
						}
					}
				}
				if (!shown) {
					// Exit confirmation is shown only when message.info.exit.app is non-empty;
					// tablets use GenericDialog, phones CustomAlertDialog. Without the message the
					// app shuts down and the default back behaviour finishes the activity.
					String messagetoexit = getDataModel().getStringProperty("message.info.exit.app");
					if (messagetoexit != null && !messagetoexit.equalsIgnoreCase("")) {
						if(isTablet){
							exitDialog = new GenericDialog();
							exitDialog.setMessage(messagetoexit);

							exitDialog.setButtonHighlighted(R.string.exit, new OnClickListener() {

								@Override
								public void onClick(View v) {
									exitDialog.dismiss();
									shutdown();
								}
							});

							exitDialog.setButtonNormal(R.string.cancel, new OnClickListener() {

								@Override
								public void onClick(View v) {
									exitDialog.dismiss();
								}
							});

							exitDialog.setXListener(new OnClickListener() {

								@Override
								public void onClick(View view) {
									exitDialog.dismiss();
								}
							});
							exitDialog.showOnlyOnce(getSupportFragmentManager(), "GenericDialog");
						}else{
							CustomAlertDialog exitConfirmationDialog = CustomAlertDialog.makeDialog(this, null, messagetoexit, false, true, true, "Esci", "Annulla", Gravity.CENTER, false, false, new CustomAlertDialogListener() {

								@Override
								public void onPositiveButtonPressed() {
									shutdown();		
								}

								@Override
								public void onNegativeButtonPressed() {
								}
							});
							exitConfirmationDialog.show();
						}
					} else {
						shutdown();
						super.onBackPressed();
					}
				}
			}
		}
	}

	/**
	 * Returns the fragment whose tag matches the name of the topmost back-stack entry, or null
	 * when the back stack is empty; switchFragment never adds entries, so only fragments added
	 * elsewhere are found.
	 */
	private Fragment getCurrentFragment() {
		if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: getCurrentFragment()");}
		FragmentManager fragmentManager = getSupportFragmentManager(); 
		if (fragmentManager.getBackStackEntryCount() == 0) return null;
		String fragmentTag = getSupportFragmentManager().getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
		return getSupportFragmentManager().findFragmentByTag(fragmentTag);
	}

	/**
	 * Hides the cast bar, then shows the media route button when a CastManager instance exists and
	 * reveals the bar only while casting with a valid remote user. An exception is printed and
	 * leaves the bar hidden unless it had already been made visible.
	 */
	public void toggleCastFragment() {
		if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity -> toggleCastFragment()");}
		
		LinearLayout ll = (LinearLayout) findViewById(R.id.chromecast_fragment_lineat_layout);
        ll.setVisibility(View.GONE);
        Log.d("app.label.filters.tags", "ChromeCast toggleCastFragment mCastManager[" + CastManager.getInstance() + "]");
        try {
            if (CastManager.getInstance() != null) {
                showMediaRouteButton();
            } else {
                hideMediaRouteButton();
            }
            
            if (CastManager.isCasting() && Cast.isRemoteUserValid()) {
            	mCastFragment.setIconsAndText();
                ll.setVisibility(View.VISIBLE);
            } else {
                ll.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	public void hideMediaRouteButton() {
		if (header != null) {
			if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: hideMediaRouteButton()");}
			header.hideMediaRouteButton();
		}
	}

	public void showMediaRouteButton() {
        if (header != null) {
            header.showMediaRouteButton();
        }
    }

	/**
	 * Requests settings only when the app.getsetting.enabled property is exactly "Y"; otherwise,
	 * including when it is missing, the chain goes straight to cold start as if from login.
	 */
	private void callGetSettings() {
		if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: callGetSettings()");}
		String GetSettingsSwitch = getDataModel().getStringProperty("app.getsetting.enabled");
		if(GetSettingsSwitch != null && GetSettingsSwitch.equals("Y")){
			GetSettingsParams params = new GetSettingsParams();
			ServerDataManager.getInstance().requestGetSettings(params);
		}else{
			callColdStart(true);
		}
	}
	
	/**
	 * Stores isFromLogin for the response handler and asks for as many items as the
	 * app.coldStart.hits property gives. Requests from the menu (false) also set skipCheck;
	 * requests from the login chain leave it at its default.
	 */
	public void callColdStart(boolean isFromLogin) {
		if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: callColdStart()");}
		GetColdStartContentListParams params = new GetColdStartContentListParams();

		int hits = getDataModel().getIntegerProperty("app.coldStart.hits");
		params.setHits(hits);
		if(!isFromLogin){
			this.isFromLogin = isFromLogin;
			params.setSkipCheck(true);
		}else{
			this.isFromLogin = isFromLogin;
		}
		getServerDataManager().requestGetColdStartContentList(params);
	}

	/**
	 * Removes the leaf and search filter dialogs by tag and executes each removal at once, so they
	 * are gone before the caller continues.
	 */
	public void resetFilterPopups() {
		if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: resetFilterPopups()");}
		Fragment leafFilterDialog = getSupportFragmentManager().findFragmentByTag(LeafFilterDialogWindowsPhone.TAG);
		if (leafFilterDialog != null) {
			getSupportFragmentManager().beginTransaction().remove(leafFilterDialog).commit();
			getSupportFragmentManager().executePendingTransactions();
		}

		Fragment searchFilterDialog = getSupportFragmentManager().findFragmentByTag(SearchFilterDialogWindowsPhone.TAG);
		if (searchFilterDialog != null) {
			getSupportFragmentManager().beginTransaction().remove(searchFilterDialog).commit();
			getSupportFragmentManager().executePendingTransactions();
		}
	}
	
	private static final String SELECT_RUNTIME_PROPERTY = "persist.sys.dalvik.vm.lib";
	private static final String LIB_DALVIK = "libdvm.so";
	private static final String LIB_ART = "libart.so";
	private static final String LIB_ART_D = "libartd.so";
	/**
	 * Reads the persist.sys.dalvik.vm.lib system property by reflection on
	 * android.os.SystemProperties and maps the known library names to runtime labels. An unset
	 * property yields the supplied default and any other value is returned unchanged. Reflection
	 * failures come back as descriptive strings instead of exceptions.
	 */
	private CharSequence getCurrentRuntimeValue() {
		if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "HomeActivity: getCurrentRuntimeValue()");}
		try {
			Class<?> systemProperties = Class.forName("android.os.SystemProperties");
			try {
				Method get = systemProperties.getMethod("get",
						new Class[] { String.class, String.class });

				// Fixed marker string returned if getMethod yields null.
				if (get == null) {
					return "WTF?!";
				}
				try {
					String value = (String) get.invoke(systemProperties,
							SELECT_RUNTIME_PROPERTY, 
							/* Assuming default is */"Dalvik");
					if (LIB_DALVIK.equals(value)) {
						return "Dalvik";
					} else if (LIB_ART.equals(value)) {
						return "ART";
					} else if (LIB_ART_D.equals(value)) {
						return "ART debug build";
					}

					return value;
				} catch (IllegalAccessException e) {
					return "IllegalAccessException";
				} catch (IllegalArgumentException e) {
					return "IllegalArgumentException";
				} catch (InvocationTargetException e) {
					return "InvocationTargetException";
				}
			} catch (NoSuchMethodException e) {
				return "SystemProperties.get(String key, String def) method is not found";
			}
		} catch (ClassNotFoundException e) {
			return "SystemProperties class is not found";
		}
	}

	/**
	 * Handlers are keyed by their class name and the key argument is not used, so registering a
	 * second handler of the same class replaces the first.
	 */
	@Override
	public void registerHandler(BackHandler backHandler, String key) {
		if (backHandlers == null) {
			backHandlers = new HashMap<String, BackHandler>();
		}
		backHandlers.put(backHandler.getClass().getName(), backHandler);
	}
	
	/**
	 * Only one MarkMenuItem is kept; a new registration replaces the previous one.
	 */
	@Override
	public void registerHandler(MarkMenuItem markMenuItem) {
		this.markMenuItem = markMenuItem;
	}
	
	public boolean isVisibleGetSettingDialog(){
		return mGetSettingsDialog != null && mGetSettingsDialog.isShowing();
	}

	/**
	 * Creates the tracker on the first call and returns the same instance afterwards; it stores
	 * the number in mLastHeaderNumber, so the value lasts as long as this activity instance.
	 */
	public HeaderTracker getHeaderTracker() {
		if (mHeaderTracker == null) {
			mHeaderTracker = new HeaderTracker() {
				
				@Override
				public void saveLastHeaderNumber(int lastHeaderNumber) {
					mLastHeaderNumber = lastHeaderNumber;
				}
				
				@Override
				public int getLastHeaderNumber() {
					return mLastHeaderNumber;
				}
			};
		}
		return mHeaderTracker;
	}


	
}
