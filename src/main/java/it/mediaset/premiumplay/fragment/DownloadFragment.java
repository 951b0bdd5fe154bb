/*
 * Runs the downloads screen: a list of downloaded and queued videos backed by DownloadListAdapter,
 * and a header with a count, an info button and a suspend/resume-all control whose layout differs
 * between tablet and phone. Events come from the DownloadManager singleton through onInfo, onError
 * and the queue callbacks, from a battery broadcast receiver and from network changes, and each
 * one refreshes the adapter or the controls. Warnings about network, battery and disk space show
 * in header containers on tablets. On phones they go into a shared message list shown as one
 * alert. Listeners and the receiver are registered in onResume and removed in onPause, and row
 * taps start local playback or the detail screen.
 */
package it.mediaset.premiumplay.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lantanor.downloadmanager.frontend.TVCDownloadManager;

import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.activity.BaseFragmentActivity;
import it.mediaset.premiumplay.activity.HomeActivity;
import it.mediaset.premiumplay.adapter.DownloadListAdapter;
import it.mediaset.premiumplay.data.PlayerInitData;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.ContentData;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.model.SeasonContainer;
import it.mediaset.premiumplay.data.model.VideoContainer;
import it.mediaset.premiumplay.dialog.CustomAlertDialog;
import it.mediaset.premiumplay.dialog.DownloadInfoPopupWindow;
import it.mediaset.premiumplay.dialog.GenericDialog;
import it.mediaset.premiumplay.dialog.InfoDownloadDialog;
import it.mediaset.premiumplay.discretix.StartPlayerActivity;
import it.mediaset.premiumplay.discretix.controller.DownloadController;
import it.mediaset.premiumplay.download.DownloadManager;
import it.mediaset.premiumplay.download.DownloadUtils;
import it.mediaset.premiumplay.download.DownloadVideoItem;
import it.mediaset.premiumplay.interfaces.BackHandler;
import it.mediaset.premiumplay.interfaces.BackHandlerInterface;
import it.mediaset.premiumplay.listener.OnDownloadItemClickListener;
import it.mediaset.premiumplay.navigation.NavigationTracker;
import it.mediaset.premiumplay.utils.CDNUtils;
import it.mediaset.premiumplay.utils.ImageLoader;
import it.mediaset.premiumplay.utils.NetworkUtil;
import it.mediaset.premiumplay.utils.Utils;
import it.mediaset.premiumplay.widget.GeometricBoldCondensedTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

public class DownloadFragment extends BaseFragment implements BackHandler, DownloadManager.DownloadErrorListener, DownloadManager.DownloadInfoListener {

	private Handler uiHandler;
	public static final String TAG = "DownloadFragment";
	private ListView list;
	View header, footer;
	ViewGroup noDownloadsFooter;
	private DownloadManager mDownloadManager;
	private DownloadListAdapter adapter;
	private View infoButton;
	GeometricBoldCondensedTextView gohomeBtn;
	private TextView downloadNameTextView;
	private TextView downloadNumberTextView;
	private View suspendAllButton;
	private Button mPauseResumeDownloadsSmartphoneButton;
	private DownloadInfoPopupWindow downloadInfoPopupWindow;
	private View overlay_header_divider, divider_line;
	/**
	 * Guards the phone alert so changeHeaderElementVisibility shows it only once;
	 * handleWifiConnection and handleMobileConnection clear it, so the next warning after a
	 * network change can raise a new alert.
	 */
	boolean connectionAlertVisible = false;
	/** The playing video container */
	VideoContainer playedVideoContainer = null;
	String lastDownload;
	private boolean mIsScrollingListView = false;
	/**
	 * Set on phones the first time the level drops to 20% or less. Nothing in this class clears
	 * it, so later low readings on a phone never raise the alert again, although the battery
	 * message stays in the list.
	 */
	private boolean lowbatteryshown = false;
	/**
	 * Phone-only warning texts read from data-model properties. Each add or remove first checks
	 * contains, so each text appears at most once; changeHeaderElementVisibility joins them into
	 * one alert.
	 */
	private ArrayList<String> mMessaggiErroreArrayList;

	private Button mInfoSmartphoneButton;
	/**
	 * Random value picked in each onResume and set to 0 in onPause; getListenerId returns it.
	 */
	protected int mListenerId;
	/**
	 * True once a row tap opens the detail screen, so onPause leaves the media route button
	 * hidden.
	 */
	private boolean isImageclicked;

	@Override
	public View onCreateView(LayoutInflater pLayoutInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		// Retaining the instance keeps fields such as the adapter and the message list across
		// configuration changes, while the views are still inflated again here.
		setRetainInstance(true);

		View v = pLayoutInflater.inflate(R.layout.download_fragment, pContainer, false);

		downloadNameTextView = (TextView) v.findViewById(R.id.overlay_header_title);
		downloadNumberTextView = (TextView) v.findViewById(R.id.overlay_header_elements_number);
		// Tablet and phone layouts carry different controls, so each of these fields is set in
		// only one branch and stays null in the other; later code branches on isTablet before
		// touching them.
		if (isTablet) {
			suspendAllButton = v.findViewById(R.id.overlay_header_suspend_all_button);
			infoButton = v.findViewById(R.id.overlay_header_info_button);

		} else {
			mInfoSmartphoneButton = (Button) v.findViewById(R.id.info_smartphone_button);
			mPauseResumeDownloadsSmartphoneButton = (Button) v.findViewById(R.id.action_smartphone_button);
			divider_line = v.findViewById(R.id.divider_line);
		}

		overlay_header_divider = v.findViewById(R.id.overlay_header_divider);

		noDownloadsFooter = (ViewGroup) v.findViewById(R.id.noDownloadsFooter);

		list = (ListView) v.findViewById(R.id.download_fragment_list);
		if (isTablet) {
			// gohomeBtn is assigned only on tablets and stays null on phones, which is why the
			// network handlers null-check it.
			gohomeBtn = (GeometricBoldCondensedTextView) v.findViewById(R.id.generic_dialog_highlighted_button);
			gohomeBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View pV) {
					Fragment newFragment = new HomeFragment();
					String newFragmentTag = "HomeFragment";
					switchFragment(newFragment, newFragmentTag);
				}
			});
		} else {
			// Phones track whether the list is moving: the idle state clears the flag, and any
			// other scroll state or scroll callback sets it.
			list.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (scrollState == SCROLL_STATE_IDLE) {
						mIsScrollingListView = false;
					} else {
						mIsScrollingListView = true;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					mIsScrollingListView = true;
				}
			});
		}
		mMessaggiErroreArrayList = new ArrayList<String>();

		if (isTablet) {
			infoButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					downloadInfoPopupWindow = new DownloadInfoPopupWindow(getActivity());
					downloadInfoPopupWindow.showBelow(infoButton);
				}
			});
			suspendAllButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The label is refreshed only when the pause or resume took effect; for a user
					// without download rights changeDlMgrStatus returns false and the button stays
					// as it was.
					if (changeDlMgrStatus() == true) {
						setDownloadButton();
					}
				}
			});
		}
		downloadNameTextView.setText(NavigationTracker.getNavigation());
		// Header views are added after this call; setDownloadButton touches only the overlay
		// controls found above.
		setDownloadButton();
		if (isTablet) {
			// On tablets the header holds the warning containers toggled by
			// changeHeaderElementVisibility, and the footer holds the image loaded by
			// updateFooterImage.
			footer = getActivity().getLayoutInflater().inflate(R.layout.download_footer, list, false);
			header = getActivity().getLayoutInflater().inflate(R.layout.download_header, list, false);
			list.addFooterView(footer);
			list.addHeaderView(header);
		} else {
			mInfoSmartphoneButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showInfoDownload();
				}
			});
			mPauseResumeDownloadsSmartphoneButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (changeDlMgrStatus() == true) {
						setDownloadButton();
					}
				}
			});
		}
		return v;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The adapter is created here, before onResume runs, so onResume and the download
		// callbacks can use it.
		createAdapter();
		adapter.setNotifyOnChange(true);
		list.setAdapter(adapter);

	}

	@Override
	public void onAttach(Context context) {
		// Registers with the host as back handler under the tag shown, so handleBack gets a chance
		// to close the info popup; the manager singleton is fetched before super.onAttach.
		if (context instanceof BackHandlerInterface) {
			((BackHandlerInterface) context).registerHandler(this, "GENERIC_BODY_FRAGMENT");
		}
		/** Get DownloadManager instance */
		mDownloadManager = DownloadManager.getInstance();

		super.onAttach(context);
	}

	@Override
	public void onResume() {

		hideFullfragmentLoading();

		if (adapter != null) {
			// The adapter reloads its data only when its row count differs from the manager's
			// count. For example, 3 rows against 4 downloads triggers setDataArray, while equal
			// counts keep the current rows.
			if (adapter.getCount() != mDownloadManager.getDownloadCount()) {
				adapter.setDataArray();
			}
			downloadNumberTextView.setText(String.format(getActivity().getString(R.string.number), adapter.getCount()));
		}

		// Coming back clears the detail-screen flag and hides the media route button; onPause
		// shows the button again unless a row opened the detail screen.
		isImageclicked = false;
		((HomeActivity) getActivity()).hideMediaRouteButton();
		// A fresh listener id for each resume, seeded from the clock.
		mListenerId = new Random(System.currentTimeMillis()).nextInt();
		mDownloadManager.registerOnInfoListener(this);
		mDownloadManager.registerOnErrorListener(this);
		adapter.notifyDataSetChanged();
		try {
			// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver runs at once with the
			// current level. checkFreeSpace shares the try block, so if registration throws, the
			// disk check is skipped too.
			getActivity().registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			checkFreeSpace();
		} catch (Exception ex) {

		}
		// When the app comes back from background, the current connection type is passed through
		// the same handlers onNetworkChanged uses, so the warnings and buttons match the present
		// network.
		if (InfinityApplication.getInstance().wasInBackground) {
			NetworkUtil.NETWORK_CONNECTION_TYPE type = InfinityApplication.getInstance().getCurrentConnectionType();

			switch (type) {
			case TYPE_MOBILE:
				handleMobileConnection();
				break;
			case TYPE_WIFI:
				handleWifiConnection();
				break;
			case TYPE_NOT_CONNECTED:
				handleNoConnection();
				break;
			default:
				break;
			}
		}
		super.onResume();
		// The button is refreshed after the network handlers, one of which pauses the queue, and
		// expired items are checked last.
		setDownloadButton();
		adapter.checkForExpiration();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Both manager listeners and the receiver are dropped, so these callbacks stop while the
		// screen is paused.
		mDownloadManager.unregisterOnInfoListener(this);
		mDownloadManager.unregisterOnErrorListener(this);
		mListenerId = 0;
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; the empty catch absorbs that.
		try {
			getActivity().unregisterReceiver(mBatInfoReceiver);
		} catch (Exception ex) {

		}

		if (!isImageclicked) {
			((HomeActivity) getActivity()).showMediaRouteButton();
		}

	}

	@Override
	public void onDestroy() {
		// onPause normally removed the receiver already, so this second call usually throws and
		// the catch absorbs it.
		try {
			getActivity().unregisterReceiver(mBatInfoReceiver);
		} catch (Exception ex) {

		}
		super.onDestroy();
	}

	@Override
	public void onNetworkChanged(NetworkUtil.NETWORK_CONNECTION_TYPE type) {
		// Same dispatch as the background branch of onResume; each handler updates the messages,
		// header containers and buttons, and then the list redraws.
		switch (type) {
		case TYPE_MOBILE:
			handleMobileConnection();
			break;
		case TYPE_WIFI:
			handleWifiConnection();
			break;
		case TYPE_NOT_CONNECTED:
			handleNoConnection();
			break;
		default:
			break;
		}
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	// ================================================
	// Function used in Downloads
	// ================================================

	protected void showInfoDownload() {
		// Opened from the phone info button through the activity's support fragment manager under
		// InfoDownloadDialog.TAG.
		InfoDownloadDialog infoDownloadDialog = new InfoDownloadDialog();
		infoDownloadDialog.showOnlyOnce(getActivity().getSupportFragmentManager(), InfoDownloadDialog.TAG);
	}

	/**
	 * Toggles the queue. An active queue is paused and true is returned. An inactive one resumes
	 * only if the user may download, and the result of resumeDownloads is returned. Otherwise
	 * false is returned and nothing changes.
	 */
	protected boolean changeDlMgrStatus() {
		boolean bRet = true;

		/** Activate/Deactivate the queue */
		if (mDownloadManager.isActive()) {
			mDownloadManager.pauseDownloads(true);
		} else if (ServerDataManager.getInstance().isDownloadAllowedForUser()) {
			bRet = mDownloadManager.resumeDownloads(true);
		} else {
			bRet = false;
		}

		return bRet;
	}

	/**
	 * Posted to the UI thread so callers on other threads can use it. Tablets toggle the named
	 * container inside the list header. Phones ignore the id: a VISIBLE request joins every
	 * collected message with a trailing newline each and shows them in one alert unless one is
	 * already flagged as shown. For example, messages A and B give A, newline, B, newline. GONE
	 * requests do nothing on phones.
	 */
	protected void changeHeaderElementVisibility(final int containerId, final int visibility) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (isTablet) {
						header.findViewById(containerId).setVisibility(visibility);
					} else {
						if (visibility == View.VISIBLE) {
							String messaggio = "";
							for (String s : mMessaggiErroreArrayList) {
								messaggio = messaggio + s + "\n";
							}
							if (!connectionAlertVisible) {
								CustomAlertDialog alert = CustomAlertDialog.makeDialog(getActivity(), null, messaggio, true, true, false, "OK", null, Gravity.CENTER, false, false, null);
								alert.show();
								connectionAlertVisible = true;
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Pauses the queue, then on phones swaps the 3G warning for the no-network one before showing
	 * the no-network container, so the two network warnings never appear together.
	 */
	private void handleNoConnection() {
		DownloadManager.getInstance().pauseDownloads(false);
		setDownloadButton();

		if (!isTablet) {
			if (mMessaggiErroreArrayList.contains(getDataModel().getPropertiesList().get("smart.message.info.download.topbar.network3g"))) {
				mMessaggiErroreArrayList.remove(getDataModel().getPropertiesList().get("smart.message.info.download.topbar.network3g"));
			}
			if (!mMessaggiErroreArrayList.contains(getDataModel().getPropertiesList().get("smart.message.info.download.topbar.networknone"))) {
				mMessaggiErroreArrayList.add(getDataModel().getPropertiesList().get("smart.message.info.download.topbar.networknone"));
			}
		}
		changeHeaderElementVisibility(R.id.nonetworkcontainer, View.VISIBLE);
		changeHeaderElementVisibility(R.id.network3gcontainer, View.GONE);

		if (gohomeBtn != null) {
			gohomeBtn.setVisibility(View.GONE);
		}
		if (adapter != null)
			adapter.notifyDataSetChanged();

		InfinityApplication.setNoLoadData(false);

	}

	/**
	 * Wifi removes both network warnings and clears the alert flag, so a later warning can open a
	 * new alert.
	 */
	private void handleWifiConnection() {
		connectionAlertVisible = false;
		setDownloadButton();
		if (!isTablet) {
			if (mMessaggiErroreArrayList.contains(getDataModel().getPropertiesList().get("smart.message.info.download.topbar.network3g"))) {
				mMessaggiErroreArrayList.remove(getDataModel().getPropertiesList().get("smart.message.info.download.topbar.network3g"));
			}
			if (mMessaggiErroreArrayList.contains(getDataModel().getPropertiesList().get("smart.message.info.download.topbar.networknone"))) {
				mMessaggiErroreArrayList.remove(getDataModel().getPropertiesList().get("smart.message.info.download.topbar.networknone"));
			}
		}
		changeHeaderElementVisibility(R.id.nonetworkcontainer, View.GONE);
		changeHeaderElementVisibility(R.id.network3gcontainer, View.GONE);

		// On tablets the list has header and footer views, so getAdapter returns a
		// HeaderViewListAdapter wrapper and the else branch decides. The home button shows only
		// when the adapter has no rows, and since gohomeBtn is null on phones, only tablets reach
		// the change.
		if (list.getAdapter() != null && list.getAdapter() instanceof DownloadListAdapter) {
			if ((((DownloadListAdapter) list.getAdapter()).getCount()) == 0) {
				if (gohomeBtn != null) {
					if (adapter != null && adapter.getCount() > 0) {
						gohomeBtn.setVisibility(View.GONE);
					} else {
						gohomeBtn.setVisibility(View.VISIBLE);
					}
				}
			}
		} else {
			if (gohomeBtn != null) {
				if (adapter != null && adapter.getCount() > 0) {
					gohomeBtn.setVisibility(View.GONE);
				} else {
					gohomeBtn.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/**
	 * Mobile data adds the 3G warning, drops the no-network one and shows the 3G header container;
	 * the home button follows the same rules as in handleWifiConnection.
	 */
	private void handleMobileConnection() {
		connectionAlertVisible = false;
		setDownloadButton();
		if (!isTablet) {
			if (!mMessaggiErroreArrayList.contains(getDataModel().getPropertiesList().get("smart.message.info.download.topbar.network3g"))) {
				mMessaggiErroreArrayList.add(getDataModel().getPropertiesList().get("smart.message.info.download.topbar.network3g"));
			}
			if (mMessaggiErroreArrayList.contains(getDataModel().getPropertiesList().get("smart.message.info.download.topbar.networknone"))) {
				mMessaggiErroreArrayList.remove(getDataModel().getPropertiesList().get("smart.message.info.download.topbar.networknone"));
			}
		}
		changeHeaderElementVisibility(R.id.nonetworkcontainer, View.GONE);
		changeHeaderElementVisibility(R.id.network3gcontainer, View.VISIBLE);

		if (list.getAdapter() != null && list.getAdapter() instanceof DownloadListAdapter) {
			if ((((DownloadListAdapter) list.getAdapter()).getCount()) == 0) {
				if (gohomeBtn != null) {
					if (adapter != null && adapter.getCount() > 0) {
						gohomeBtn.setVisibility(View.GONE);
					} else {
						gohomeBtn.setVisibility(View.VISIBLE);
					}
				}
			}
		} else {
			if (gohomeBtn != null) {
				if (adapter != null && adapter.getCount() > 0) {
					gohomeBtn.setVisibility(View.GONE);
				} else {
					gohomeBtn.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/**
	 * Free space of the partition holding the app's files directory, in KB: available blocks times
	 * block size divided by 1024. For example, 1000 blocks of 4096 bytes give 4000 KB. Below the
	 * app.download.threshold.diskspace property the disk warning is added and shown; otherwise it
	 * is removed and hidden.
	 */
	private void checkFreeSpace() {
		StatFs stat = new StatFs(InfinityApplication.getContext().getFilesDir().getPath());
		long availableSizeInKb = 0l;
		// From API 18 the long getters are used; before that, the int results are cast to long
		// before multiplying so the product cannot overflow int.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			availableSizeInKb = stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / 1024;
		} else {
			availableSizeInKb = (long) stat.getAvailableBlocks() * stat.getBlockSize() / 1024;
		}
		int threshold_diskspace = getDataModel().getIntegerProperty("app.download.threshold.diskspace");
		if (availableSizeInKb < threshold_diskspace) {
			if (!isTablet) {
				if (!mMessaggiErroreArrayList.contains(getDataModel().getPropertiesList().get("smart.message.info.download.topbar.diskspace"))) {
					mMessaggiErroreArrayList.add(getDataModel().getPropertiesList().get("smart.message.info.download.topbar.diskspace"));
				}
			}
			changeHeaderElementVisibility(R.id.lowdiskspacecontainer, View.VISIBLE);
		} else {
			if (!isTablet) {
				if (mMessaggiErroreArrayList.contains(getDataModel().getPropertiesList().get("smart.message.info.download.topbar.diskspace"))) {
					mMessaggiErroreArrayList.remove(getDataModel().getPropertiesList().get("smart.message.info.download.topbar.diskspace"));
				}
			}
			changeHeaderElementVisibility(R.id.lowdiskspacecontainer, View.GONE);
		}
	}

	/**
	 * Collapses each run of consecutive rows in one season into its first row: an EPISODE whose
	 * season matches the last kept row is removed, and lastObject advances only on kept rows. If
	 * the selected id belonged to a removed row, the kept row's id is returned instead. For
	 * example, with A and B as episodes of season 5, C in season 6 and B selected, B is removed
	 * and A's id is returned. The list passed in is changed in place.
	 */
	private Integer removeEpisodeSameSeason(ArrayList<GenericData> data, Integer selectContentId) {
		GenericData lastObject = null;
		for (Iterator<GenericData> iterator = data.iterator(); iterator.hasNext();) {
			GenericData element = iterator.next();
			if (lastObject != null && element.getSeasonId().equals(lastObject.getSeasonId()) && element.getContentType().equals("EPISODE")) {
				if (element.getContentId().equals(selectContentId)) {
					selectContentId = lastObject.getContentId();
				}
				iterator.remove();
			} else {
				lastObject = element;
			}
		}
		return selectContentId;
	}

	/**
	 * Computes the battery percent from each broadcast as level times 100 divided by scale. For
	 * example, level 15 of scale 100 gives 15, which falls within 0 to 20 and raises the
	 * low-battery warning. A missing level defaults to 0, so such a broadcast also counts as low.
	 */
	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
			int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			int percent = (level * 100) / scale;

			if (percent >= 0 && percent <= 20) {
				if (!isTablet) {
					if (!mMessaggiErroreArrayList.contains(getDataModel().getPropertiesList().get("smart.message.info.download.topbar.battery"))) {
						mMessaggiErroreArrayList.add(getDataModel().getPropertiesList().get("smart.message.info.download.topbar.battery"));
					}
				}

				// Tablets show the header container on every low reading; phones raise the alert
				// only on the first one, which lowbatteryshown marks.
				if (isTablet || !lowbatteryshown) {
					if (!isTablet) {
						lowbatteryshown = true;
					}
					changeHeaderElementVisibility(R.id.lowbatterycontainer, View.VISIBLE);
				}

			} else {
				if (!isTablet) {
					if (mMessaggiErroreArrayList.contains(getDataModel().getPropertiesList().get("smart.message.info.download.topbar.battery"))) {
						mMessaggiErroreArrayList.remove(getDataModel().getPropertiesList().get("smart.message.info.download.topbar.battery"));
					}
				}
				changeHeaderElementVisibility(R.id.lowbatterycontainer, View.GONE);
			}
		}
	};

	/**
	 * Shows the suspend/resume control only when a user is logged in and the manager is active or
	 * resumable. Tablets toggle the button and divider, while phones resize the info button. The
	 * label is set in both cases: resumeAll while inactive, suspendAll while active.
	 */
	private void setDownloadButton() {

		boolean showBtn = (ServerDataManager.getInstance().getDataModel().getUser() != null);
		boolean canResumeOrSuspend = (mDownloadManager.isActive() || mDownloadManager.isResumable());
		if (showBtn && canResumeOrSuspend) {
			if (isTablet) {
				suspendAllButton.setVisibility(View.VISIBLE);
				suspendAllButton.setEnabled(true);
				overlay_header_divider.setVisibility(View.VISIBLE);
			} else {
				setColOneSpanToInfoButton();
			}

		} else {
			if (isTablet) {
				suspendAllButton.setVisibility(View.GONE);
				suspendAllButton.setEnabled(false);
				overlay_header_divider.setVisibility(View.GONE);
			} else {
				setColTwoSpanToInfoButton();
			}
		}

		if (mDownloadManager.isActive() == false) {
			String text = getDataModel().getStringProperty("app.label.download.resumeAll");
			if (isTablet) {
				((GeometricBoldCondensedTextView) suspendAllButton).setText(text);
			} else {
				mPauseResumeDownloadsSmartphoneButton.setText(text);
			}
		} else {
			String text = getDataModel().getStringProperty("app.label.download.suspendAll");
			if (isTablet) {
				((GeometricBoldCondensedTextView) suspendAllButton).setText(text);
			} else {
				mPauseResumeDownloadsSmartphoneButton.setText(text);
			}
		}

	}

	/**
	 * Phone layout with the pause/resume button hidden: the info button gets weight 2 and the
	 * divider is removed.
	 */
	private void setColTwoSpanToInfoButton() {
		mPauseResumeDownloadsSmartphoneButton.setVisibility(View.GONE);
		if (mInfoSmartphoneButton != null) {
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
			p.weight = 2;
			mInfoSmartphoneButton.setLayoutParams(p);
			mInfoSmartphoneButton.setVisibility(View.VISIBLE);
			divider_line.setVisibility(View.GONE);
		}
	}

	/**
	 * Phone layout with both buttons showing: the info button drops to weight 1 and the divider
	 * returns.
	 */
	private void setColOneSpanToInfoButton() {
		mPauseResumeDownloadsSmartphoneButton.setVisibility(View.VISIBLE);
		if (mInfoSmartphoneButton != null) {
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
			p.weight = 1;
			mInfoSmartphoneButton.setLayoutParams(p);
			mInfoSmartphoneButton.setVisibility(View.VISIBLE);
			divider_line.setVisibility(View.VISIBLE);
		}
	}

	@Override
	@Deprecated
	public void onIdentifierListForAllDownloads(final String[] identifierList) {
	}

	@Override
	@Deprecated
	public void onError(final TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS error) {
	}

	@Override
	@Deprecated
	public void onSizeOfDownloadedContentById(String identifier, Number size) {
	}

	@Override
	@Deprecated
	public void onDownloadProgressUpdate(String identifier, int progress) {
	}

	@Override
	@Deprecated
	public void onDownloadStatus(final TVCDownloadManager.DOWNLOAD_STATES status, final String identifier, final HashMap<String, Object> payload) {
	}

	/**
	 * Runs only while attached, because it needs getActivity and the views. It shows a count of 0
	 * and switches to the empty-state footer through updateFooterImage(0).
	 */
	@Override
	public void onEmptyQueue() {
		if (getActivity() != null && isAdded()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					downloadNumberTextView.setText(String.format(getActivity().getString(R.string.number), 0));
					if (list.getAdapter() != null && list.getAdapter() instanceof DownloadListAdapter) {
					}
					updateFooterImage(0);
				}

			});
		}
	}

	/**
	 * Without a logged-in user the suspend control is disabled, hidden on tablets but left visible
	 * on phones; with a user it is shown and enabled again.
	 */
	@Override
	public void onDCStop() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if (ServerDataManager.getInstance().getDataModel().getUser() == null) {
						if (suspendAllButton != null || mPauseResumeDownloadsSmartphoneButton != null) {
							if (isTablet) {
								suspendAllButton.setVisibility(View.INVISIBLE);
								suspendAllButton.setEnabled(false);
							}
							if (!isTablet)
								mPauseResumeDownloadsSmartphoneButton.setEnabled(false);
						}
					} else {
						if (isTablet) {
							if (suspendAllButton != null) {
								suspendAllButton.setVisibility(View.VISIBLE);
								suspendAllButton.setEnabled(true);
							}
						}
						if (!isTablet) {
							if (mPauseResumeDownloadsSmartphoneButton != null) {
								mPauseResumeDownloadsSmartphoneButton.setVisibility(View.VISIBLE);
								divider_line.setVisibility(View.VISIBLE);
								mPauseResumeDownloadsSmartphoneButton.setEnabled(true);
							}
						}
					}
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Without a user the control is removed as in setDownloadButton. With a user the label is set
	 * to suspendAll, and on phones its visibility is left unchanged.
	 */
	@Override
	public void onDCResume() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (ServerDataManager.getInstance().getDataModel().getUser() == null) {
						if (isTablet) {
							if (suspendAllButton != null) {
								suspendAllButton.setVisibility(View.INVISIBLE);
								suspendAllButton.setEnabled(false);
								overlay_header_divider.setVisibility(View.GONE);
							}
						}
						if (!isTablet) {
							if (mPauseResumeDownloadsSmartphoneButton != null) {
								setColTwoSpanToInfoButton();
							}
						}
					} else {
						if (isTablet) {
							if (suspendAllButton != null) {
								String text = getDataModel().getStringProperty("app.label.download.suspendAll");
								((GeometricBoldCondensedTextView) suspendAllButton).setText(text);
								suspendAllButton.setVisibility(View.VISIBLE);
								suspendAllButton.setEnabled(true);
								overlay_header_divider.setVisibility(View.VISIBLE);
							}
						}
						if (!isTablet) {
							String text = getDataModel().getStringProperty("app.label.download.suspendAll");
							mPauseResumeDownloadsSmartphoneButton.setText(text);
						}
					}
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Offline, this only runs handleNoConnection. Online, a counter of 0 hides the list, shows the
	 * empty footer with the imageUrlTableEmpty image and removes the suspend control. Any other
	 * count shows the list and, on tablets, loads imageUrlTableFull into the list footer before
	 * refreshing the button. Exceptions from property reads or image loading are printed and
	 * swallowed.
	 */
	protected void updateFooterImage(int counter) {
		NetworkUtil.NETWORK_CONNECTION_TYPE type = InfinityApplication.getInstance().getCurrentConnectionType();

		if (type.equals(NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_NOT_CONNECTED)) {
			handleNoConnection();
		} else {
			try {
				String imageUrlTableEmpty = getDataModel().getStringProperty("app.download.howto.imageUrlTableEmpty");
				String imageUrlTableFull = getDataModel().getStringProperty("app.download.howto.imageUrlTableFull");

				if (counter == 0) {
					list.setVisibility(View.GONE);
					noDownloadsFooter.setVisibility(View.VISIBLE);
					if (isTablet)
						gohomeBtn.setVisibility(View.VISIBLE);
					ImageView download_footer = (ImageView) noDownloadsFooter.findViewById(R.id.download_footer);
					ImageLoader.loadImage(getActivity(), download_footer, imageUrlTableEmpty, true, true);
					if (isTablet) {
						suspendAllButton.setVisibility(View.GONE);
						overlay_header_divider.setVisibility(View.GONE);
						suspendAllButton.setEnabled(false);
					} else {
						setColTwoSpanToInfoButton();
					}
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					list.setVisibility(View.VISIBLE);
					noDownloadsFooter.setVisibility(View.GONE);
					if (isTablet) {
						gohomeBtn.setVisibility(View.GONE);
						ImageView download_footer = (ImageView) footer.findViewById(R.id.download_footer);
						ImageLoader.loadImage(getActivity(), download_footer, imageUrlTableFull, true, true);
					}
					setDownloadButton();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void updateItemView(final String identifier) {
	}

	private void addVideoContainer(VideoContainer container) {
	}

	/**
	 * Builds the adapter with the row callbacks that drive retry, play, download, delete and
	 * navigation to the detail screen.
	 */
	private void createAdapter() {
		adapter = new DownloadListAdapter(getActivity(), new OnDownloadItemClickListener() {

			@Override
			public void onRetryPressed(int contentId) {
				// On a rooted device with a connection, retry is replaced by a warning: a dialog
				// with an OK button on tablets, an alert on phones. Otherwise the download starts
				// at once.
				if (Utils.isRooted() && mDownloadManager.isConnected()) {
					if (isTablet) {
						final GenericDialog dialog = new GenericDialog();
						dialog.setMessage(getDataModel().getStringProperty("message.info.application.jailbreak.startup"));
						dialog.setButtonHighlighted(R.string.ok, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.showOnlyOnce(getActivity().getSupportFragmentManager(), "GenericDialog");
					} else {
						CustomAlertDialog alert = CustomAlertDialog.makeDialog(getActivity(), null, getDataModel().getStringProperty("message.info.application.jailbreak.startup"), false, true, true, "OK", "Annulla", Gravity.CENTER, false, false, null);
						alert.show();
					}
				} else {
					mDownloadManager.startDownloadNow(contentId);
				}
			}

			@Override
			public void onPlayPressed(int contentId) {
				// The rooted-device playback warning applies only while a connection exists.
				// Offline, or on a device that is not rooted, local playback starts.
				if (Utils.isRooted() && !InfinityApplication.getInstance().getCurrentConnectionType().equals(NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_NOT_CONNECTED)) {
					if (isTablet) {
						GenericDialog dialog = new GenericDialog();
						dialog.setMessage(getDataModel().getStringProperty("message.info.application.jailbreak.playback"));
						dialog.showOnlyOnce(getActivity().getSupportFragmentManager(), "GenericDialog");
					} else {
						CustomAlertDialog alert = CustomAlertDialog.makeDialog(getActivity(), null, getDataModel().getStringProperty("message.info.application.jailbreak.playback"), false, true, true, "OK", "Annulla", Gravity.CENTER, false, false, null);
						alert.show();
					}
				} else {
					startLocalPlayback(contentId);
				}
			}

			@Override
			public void onDownloadNowPressed(int contentId) {
				// Without download rights the tap does nothing.
				if (ServerDataManager.getInstance().isDownloadAllowedForUser()) {
					mDownloadManager.startDownloadNow(contentId);
				}
			}

			@Override
			public void onDeletePressed(int contentId) {
				// The rights entry is keyed by the id as a string and is removed before the
				// download itself.
				getDataModel().removeIndentifierDoRigths("" + contentId);
				mDownloadManager.removeDownload(contentId);

			}

			@Override
			public void onItemRowClicked(int contentId) {

				boolean offline = InfinityApplication.getInstance().getCurrentConnectionType().equals(NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_NOT_CONNECTED);
				if (offline) {
					InfinityApplication.setNoLoadData(false);
				}
				ArrayList<GenericData> data = adapter.getDataArray();
				// Tablets collapse same-season episodes in the adapter's array before it becomes
				// the detail data, and may switch the id to the kept episode.
				if (isTablet)
					contentId = removeEpisodeSameSeason(data, contentId);
				getDataModel().setDetailData(data);
				isImageclicked = true;
				((BaseFragmentActivity) getActivity()).startDetailActivityFromDownload(true, contentId, null, offline);
			}
		});
	}

	// =================================================
	// Override for download Listener
	// =================================================
	@Override
	public boolean onError(DownloadVideoItem downloadInfo, int errorCode, int extra) {

		// error codes reported by the download manager
		switch (errorCode) {
		// Only these two codes refresh the suspend/resume control, and every error returns false.
		case 201:
			setDownloadButton();
			break;
		case 228:
			setDownloadButton();
			break;
		}
		return false;
	}

	@Override
	public boolean onInfo(DownloadVideoItem downloadInfo, int infoCode, int extra) {
		// info codes reported by the download manager
		switch (infoCode) {
		// Every info code returns true, and unlisted codes do nothing; code 103 only redraws the
		// rows.
		case 103:
			adapter.notifyDataSetChanged();
			break;
		case 104:
			// Code 104 reloads the stored container for the item, recalculates its expiration and
			// saves it back before redrawing; on phones an inactive queue also hides the
			// pause/resume button.
			VideoContainer container = Utils.getStoredContainer(String.valueOf(downloadInfo.getContentId()));
			DownloadUtils.updateExpirationTime(container);
			Utils.updateVideoData(container);
			adapter.notifyDataSetChanged();
			if (!mDownloadManager.isActive() && !isTablet) {
				setColTwoSpanToInfoButton();
			}
			break;
		case 122:
			// Code 122 drops the row and refreshes the count and the button while attached, then
			// rechecks expirations and free space.
			adapter.remove(downloadInfo.getContentId());
			adapter.notifyDataSetChanged();
			if (getActivity() != null) {
				downloadNumberTextView.setText(String.format(getString(R.string.number), adapter.getCount()));
				setDownloadButton();
			}
			adapter.checkForExpiration();
			checkFreeSpace();
			break;
		}
		return true;

	}

	private void startLocalPlayback(int contentId) {

		// Flags the host activity that content is being played before the player starts.
		if (getActivity() instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) getActivity()).setIfPlayContent(true);
		}
		VideoContainer videoContainer = Utils.getStoredContainer(String.valueOf(contentId));
		playedVideoContainer = videoContainer;
		// The first playback marks the container as played, recalculates its expiration and saves
		// it; later plays leave the expiration alone.
		if (videoContainer != null && !videoContainer.isAlreadyPlayed()) {
			videoContainer.setAlreadyPlayed();
			DownloadUtils.updateExpirationTime(videoContainer);
			Utils.updateVideoData(videoContainer);
		}
		if (videoContainer != null) {
			String mediaCategoryName = "";
			try {
				// The category name is the title of the first menu item's child category whose id
				// equals the first content info's category id, or its category name if the title
				// is empty. Any exception leaves it empty.
				ArrayList<ContentData> categories = getDataModel().getMenuItems().get(0).getCategoryChilds();

				for (ContentData category : categories) {
					String catName = "";
					if (!TextUtils.isEmpty(category.getContentTitle())) {
						catName = category.getContentTitle();
					} else {
						catName = category.getCategoryName();
					}
					if (videoContainer.getVideoData().getAggregatedContentDetails().getContentInfoList().get(0).getAdditionalData().getCategoryID() == category.getCategoryId()) {
						mediaCategoryName = catName;
						break;
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			GenericData sourceContent = null; // source content, only for series
			// A positive season content id marks an episode; its season is looked up by the
			// episode's own content id and supplies the source content.
			boolean isSerie = false;
			// episode of a series
			if (null != videoContainer.getVideoData() && null != videoContainer.getVideoData().getSeasonContentId() && videoContainer.getVideoData().getSeasonContentId() > 0) {
				isSerie = true;
				// query storage with content id for getting season container
				SeasonContainer seasonContainer = Utils.getStoredSeason(String.valueOf(videoContainer.getVideoData().getContentId()));
				if (seasonContainer != null) {
					sourceContent = seasonContainer.getSourceContent();
				}
			}

			// Player data takes title, description, duration and expiration from the first content
			// info entry, and the URL and bookmark from the container. Its type is EPISODE or VOD
			// according to isSerie, and it is stored in the data model for the player.
			PlayerInitData pid = new PlayerInitData(videoContainer.getVideoData().getContentId(), videoContainer.getVideoData().getAggregatedContentDetails().getContentInfoList().get(0).getContentTitle(), mediaCategoryName, videoContainer.getUrl(), videoContainer.getVideoData().getAggregatedContentDetails().getContentInfoList().get(0).getDescription(),
					videoContainer.getVideoData().getAggregatedContentDetails().getVariantsList(), "VOD", "CATALOGUE", videoContainer.getVideoData().getAggregatedContentDetails().getContentInfoList().get(0).getDuration(), videoContainer.getBookmark(), videoContainer.getVideoData().getContentId(),
					(isSerie) ? "EPISODE" : "VOD", videoContainer.getVideoData().getAggregatedContentDetails().getContentInfoList().get(0).getExpirationDate());
			if (isSerie && sourceContent != null) {
				pid.setSourceContent(sourceContent);
			}
			getDataModel().setPlayerInitData(pid);
			Intent intent = new Intent(getActivity(), StartPlayerActivity.class);
			
			// This episode flag comes from the first variant's content type, compared
			// case-insensitively with VOD, not from isSerie. Episodes pass the source content's
			// category id when a season was found, and otherwise the video's own category id.
			if(videoContainer.getVideoData().getAggregatedContentDetails().getVariantsList().get(0).getContentType().equalsIgnoreCase("VOD")){
				intent.putExtra("is_episode", false);
				intent.putExtra("extra_content_title", videoContainer.getVideoData().getAggregatedContentDetails().getContentInfoList().get(0).getContentTitle());
			}else{
				intent.putExtra("is_episode", true);
				intent.putExtra("extra_content_type", "VOD");
				intent.putExtra("extra_category_id", (sourceContent != null) ? sourceContent.getCategoryId() : videoContainer.getVideoData().getCategoryId());
			}
			
			// The remaining extras mark the playback as local from a download: no remote play,
			// plus the local URL, subtitle path, bookmark and the cpId computed for SD.
			int cpId = CDNUtils.getCpIdAsInt(videoContainer.getVideoData(), "SD");
			intent.putExtra("video_url", videoContainer.getUrl());
			intent.putExtra("extra_content_id", contentId);
			intent.putExtra("extra_cp_id", cpId);
			intent.putExtra("extra_bookmark", videoContainer.getBookmark());
			intent.putExtra("should_play_remote", false);
			intent.putExtra("extra_is_from_download", true);
			intent.putExtra("extra_source_content", videoContainer.getVideoData());
			intent.putExtra("extra_subtitle_url_for_download", videoContainer.getSubtitleUrl());
			intent.putExtra("extra_aggregated_details", videoContainer.getVideoData().getAggregatedContentDetails());
			// Request code 0; the result is handled in onActivityResult.
			startActivityForResult(intent, 0);

		}
	}

	@Override
	public boolean handleBack() {
		// Back closes an open info popup and is consumed; otherwise false lets the host handle it.
		if (downloadInfoPopupWindow != null) {
			if (downloadInfoPopupWindow.isShowing()) {
				downloadInfoPopupWindow.dismiss();
				return true;
			}
		}
		return false;
	}

	@Override
	public int getListenerId() {
		return mListenerId;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 300 carries a similar_content_id extra. The adapter's rows become the detail
		// data, and the detail screen opens titled with the similar-content label, a dash and the
		// last played title, or nothing after the dash if no title is kept.
		if (resultCode == 300) {
			getDataModel().setDetailData(adapter.getDataArray());
			int content_id = data.getExtras().getInt("similar_content_id");
			startDetailActivity(false, content_id, getDataModel().getStringProperty("app.label.detail.similar") + " - " + (playedVideoContainer!=null && playedVideoContainer.getVideoData()!=null?playedVideoContainer.getVideoData().getContentTitle():""));
		}
	}

	@Override
	@Deprecated
	public void onStoredVideoDataChanged(String identifier, TVCDownloadManager.DOWNLOAD_STATES status) {
	}

	@Deprecated
	@Override
	public void onPathManifest(String identifier, String pathManifest) {

	}

	@Deprecated
	@Override
	public void onPathForTs(String identifier, String pathForTs) {

	}

	@Override
	public void onPathForSRT(String identifier, String pathForSrt) {
		// Saves the subtitle path on the stored container, when one exists, before telling
		// DownloadController about the content's paths.
		VideoContainer videoContainer = Utils.getStoredContainer(identifier);
		if (videoContainer != null) {
			videoContainer.setSubtitleUrl(pathForSrt);
			Utils.updateVideoData(videoContainer);
		}
		DownloadController.pathForContentById(identifier);
	}

	@Deprecated
	@Override
	public void onDownloadRemoved(String identifier) {

	}

	@Deprecated
	@Override
	public void onNumberOfDownloads(Number totalQueuedProgramsNumber) {
	}
}
