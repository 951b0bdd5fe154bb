/*
 * Builds the action area B (play, download and rent buttons plus download status labels) and, on
 * tablets, the message area C of a content detail page, and leaves the network actions to
 * subclasses through abstract methods. Each populate call stores an AreaBInputSet under its
 * content id in areaInputs and asks the download manager for that id's state. The answer comes
 * back through onInfo, and onDownloadState then picks buttons on the UI thread from the download
 * state, the user cluster, the rights list and device registration. Download listeners are
 * registered in onStart and removed in onStop. Offline playback fills PlayerInitData from a stored
 * VideoContainer and starts StartPlayerActivity.
 */
package it.mediaset.premiumplay.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import com.lantanor.downloadmanager.frontend.TVCDownloadManager.DOWNLOAD_STATES;

import it.mediaset.premiumplay.BuildConfig;
import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.Constants.SUBSCRIPTION_NAME;
import it.mediaset.premiumplay.Constants.VOD_TYPE;
import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.MyConstants;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.activity.BaseFragmentActivity;
import it.mediaset.premiumplay.activity.DetailActivity;
import it.mediaset.premiumplay.activity.HomeActivity;
import it.mediaset.premiumplay.cast.CastActivity;
import it.mediaset.premiumplay.cast.CastActivity.CastAvailabilityListener;
import it.mediaset.premiumplay.data.PlayerInitData;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.AggregatedContentDetails;
import it.mediaset.premiumplay.data.model.AggregatedContentRightsData;
import it.mediaset.premiumplay.data.model.AreaContratto;
import it.mediaset.premiumplay.data.model.ContentData;
import it.mediaset.premiumplay.data.model.ContentInfo;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.model.SeasonContainer;
import it.mediaset.premiumplay.data.model.SolutionOfferData;
import it.mediaset.premiumplay.data.model.SolutionOfferPriceData;
import it.mediaset.premiumplay.data.model.VideoContainer;
import it.mediaset.premiumplay.data.model.VideoData;
import it.mediaset.premiumplay.dialog.CustomAlertDialog;
import it.mediaset.premiumplay.dialog.GenericDialog;
import it.mediaset.premiumplay.dialog.LoginDialog;
import it.mediaset.premiumplay.discretix.DiscretixConstants;
import it.mediaset.premiumplay.discretix.StartPlayerActivity;
import it.mediaset.premiumplay.download.DownloadManager;
import it.mediaset.premiumplay.download.DownloadManager.DownloadErrorListener;
import it.mediaset.premiumplay.download.DownloadManager.DownloadInfoListener;
import it.mediaset.premiumplay.download.DownloadState;
import it.mediaset.premiumplay.download.DownloadVideoItem;
import it.mediaset.premiumplay.interfaces.ReloadDataCallback;
import it.mediaset.premiumplay.interfaces.ReloadInterface;
import it.mediaset.premiumplay.utils.CDNUtils;
import it.mediaset.premiumplay.utils.NetworkUtil.NETWORK_CONNECTION_TYPE;
import it.mediaset.premiumplay.utils.SpannableUtils;
import it.mediaset.premiumplay.utils.Utils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public abstract class BaseDetailFragment extends BaseFragment implements ReloadInterface,
		DownloadErrorListener, DownloadInfoListener, CastAvailabilityListener {

	/**
	 * Compared case-insensitively by containsRentRight against each solution offer's rights
	 * string, so "rent" or "Rent" also count as a rental right.
	 */
	private static final String CONTENT_RIGHT_RENT = "RENT";

	// AreaB state machines
	class AreaBInputSet {
		/**
		 * Holds what one content's area B was built from, so a later asynchronous download answer
		 * can redraw the same views. isOpened is true only after populateBArea; fakePopulateBArea
		 * stores false, and that sends onDownloadState to the fake play and download buttons
		 * instead of the rights-based ones.
		 */
		View viewContainerB;
		View posterView;
		boolean isFree;
		boolean canWatch;
		boolean isOpened;
		VOD_TYPE vodType;
		String userClusterName;
		String price;
	}
	
	/**
	 * Keyed by content id, so a page that shows several episodes keeps one entry per episode. The
	 * code here only puts and reads entries, and a later populate call for the same id replaces or
	 * updates the stored set.
	 */
	protected HashMap<Integer,AreaBInputSet> areaInputs = new HashMap<Integer, AreaBInputSet>();

	/**
	 * Random value set by each registerDownloadListeners call and reported through getListenerId;
	 * onStop resets it to 0. It is drawn from a time-seeded Random, so two fragments are not
	 * guaranteed distinct ids.
	 */
	protected int mListenerId;
	/**
	 * Can still be null after onStart when the manager does not exist yet; checkDownloadState
	 * reads it again later and registers the listeners at that point.
	 */
	private DownloadManager mDownloadManager;
	
	/**
	 * When true the page shows a series: play buttons use the series images, phone progress goes
	 * to the in-progress label with the play button hidden, and clicks call episodeStartPlay and
	 * episodeStartDownload instead of performPlayCheck and performDownload.
	 */
	protected boolean mSerieDetailFragmentActive = false;

	/**
	 * Fallback id source when contentData is null, read by registerForReload and
	 * getProgressListenerKey.
	 */
	protected GenericData sourceContent;
	/**
	 * Preferred id source; it also limits onPathManifest to its own content and, when set, makes
	 * showDownloadButton look up download permissions.
	 */
	protected VideoData contentData;

	/**
	 * Only its first entry is read, by showRentButton on phones; a null list hides the phone rent
	 * button.
	 */
	protected ArrayList<SolutionOfferPriceData> solutionOfferPriceList;
	
	/**
	 * Label text to URL map for the area C link placeholders, created once by
	 * createMapButtonsLinks.
	 */
	private HashMap<String, String> mapButtonsLinks;
	
	protected  String mCpIdCC = "";

	/**
	 * Set to true by every download click handler in this class just before the download is handed
	 * to the subclass.
	 */
	protected boolean downloadStartedFromFragment = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Registers this fragment with the host only when the host implements ReloadDataCallback;
	 * otherwise mReloadCallback stays null. The key is the content id as a string, taken from
	 * contentData, then sourceContent, then the "contentId" int saved in the "lastSourceContent"
	 * preferences, which yields "0" when nothing was saved.
	 */
	protected void registerForReload() {
		if (getContext() instanceof ReloadDataCallback) {
			mReloadCallback = (ReloadDataCallback) getContext();
			int reloadContentId;
			if (contentData != null) {
				reloadContentId = contentData.getContentId();
			} else if (sourceContent != null) {
				reloadContentId = sourceContent.getContentId();
			} else {
				SharedPreferences preferencesSourceContent = getContext().getSharedPreferences("lastSourceContent", Context.MODE_PRIVATE);
				reloadContentId = preferencesSourceContent.getInt("contentId", 0);
			}
			mReloadCallback.registerInterface(this, String.valueOf(reloadContentId));
		}
	}

	/**
	 * Assigned only by registerForReload.
	 */
	ReloadDataCallback mReloadCallback;

	@Override
	public void onStart() {
		super.onStart();
		// Paired with the removal in onStop, so the cast listener lives only between start and
		// stop.
		if (getContext() != null && getContext() instanceof CastActivity) {
			((CastActivity)getContext()).addCastAvailablilityListener(this);
		}

		// Download manager initialization and id registration
		mDownloadManager = DownloadManager.getInstance();
		// When getInstance returns null, init only starts the download service; the manager is
		// read again when a download state is first checked.
		if (mDownloadManager == null) {
			DownloadManager.init(getContext());
		}
		// When the manager was still null above, this call does nothing and registration waits for
		// checkDownloadState.
		registerDownloadListeners();

	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	// Several detail pages are resumed at once in the pager, so each listens under its content id.
	@Override
	protected String getProgressListenerKey() {
		if (contentData != null) {
			return String.valueOf(contentData.getContentId());
		}
		return sourceContent != null ? String.valueOf(sourceContent.getContentId()) : super.getProgressListenerKey();
	}


	@Override
	public void onStop() {
		super.onStop();
		// Both listeners come off here while the manager reference is kept; the next onStart reads
		// the instance again and registers a fresh listener id.
		if (mDownloadManager != null) {
			mDownloadManager.unregisterOnInfoListener(this);
			mDownloadManager.unregisterOnErrorListener(this);
		}
		// A zero id marks the fragment as stopped for anything that reads getListenerId.
		mListenerId = 0;

		if (getContext() != null && getContext() instanceof CastActivity) {
			((CastActivity)getContext()).removeCastAvailablilityListener(this);
		}
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * A File built from a string is never null, so the result is exists(); a null path makes the
	 * File constructor throw NullPointerException.
	 */
	public static boolean checkFileExists(String pathToFile) {
		File fileToCheck = new File(pathToFile);
		if (fileToCheck != null && fileToCheck.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * Acts only when the id has no entry or its entry came from an earlier fake call; an entry
	 * filled by populateBArea wins and is left alone. The new set leaves posterView and price null
	 * and canWatch false, so onDownloadState can only draw the fake buttons for it.
	 */
	protected void fakePopulateBArea(final View viewContainerB, final Integer episodeContentId, VOD_TYPE vodType, String userClusterName) {
	    AreaBInputSet areaInput = areaInputs.get(episodeContentId);
	    if (areaInput == null || !areaInput.isOpened) { // we haven't received catalog content
	        AreaBInputSet areaInputTmp = new AreaBInputSet();
	        areaInputTmp.viewContainerB = viewContainerB;
            areaInputTmp.isOpened = false; 
            areaInputTmp.vodType = vodType; 
            areaInputTmp.userClusterName = userClusterName; 
            areaInputs.put(episodeContentId, areaInputTmp);
	        // The answer arrives through onInfo and onDownloadState, which read the entry stored
	        // above.
	        checkDownloadState(episodeContentId);
	    }
	}
	
	/**
	 * Short form for an anonymous user who cannot watch: no VOD type and no price.
	 */
	protected void populateBArea(final View viewContainerB, final View posterView, final int contentId, final boolean isFree) {
		populateBArea(viewContainerB, posterView, contentId, isFree,
				false, null, "ANONYMOUS",null);
	}

	/**
	 * Same as the full form with a null price, so any rent button text ends in "null".
	 */
	protected void populateBArea(final View viewContainerB, final View posterView, final int contentId,
								 final boolean isFree, boolean canWatch, final VOD_TYPE vodType, String userClusterName) {
		populateBArea(viewContainerB, posterView, contentId, isFree,
				canWatch, vodType, userClusterName, null);
	}

	/**
	 * Reuses an existing set object rather than replacing it, so click handlers built earlier
	 * around that object, such as the fake play button, read the updated cluster name when
	 * clicked. isOpened becomes true before the state request, which lets onDownloadState reach
	 * the rights-based branch.
	 */
	protected void populateBArea(final View viewContainerB, final View posterView, final int contentId, final boolean isFree,
								 boolean canWatch, final VOD_TYPE vodType, String userClusterName , String price) {

		AreaBInputSet areaInputTmp = areaInputs.get(contentId);
		if (areaInputTmp == null) {
			areaInputTmp = new AreaBInputSet();
		}
		areaInputTmp.viewContainerB = viewContainerB;
		areaInputTmp.posterView = posterView;
		areaInputTmp.isFree = isFree;
		areaInputTmp.canWatch = canWatch;
		areaInputTmp.vodType = vodType;
		areaInputTmp.userClusterName = userClusterName;
		areaInputTmp.price = price;
        areaInputTmp.isOpened = true;

		areaInputs.put(contentId, areaInputTmp);

		checkDownloadState(contentId);
	}

	/**
	 * Each call draws a new listener id; with no manager nothing is registered and the id keeps
	 * its old value.
	 */
	private void registerDownloadListeners() {
		if (mDownloadManager != null) {
			mListenerId = new Random(System.currentTimeMillis()).nextInt();
			mDownloadManager.registerOnInfoListener(this);
			mDownloadManager.registerOnErrorListener(this);
		}
	}

	// DownloadManager.init only starts the service, so the manager may be missing in onStart; it
	// is read again here and the listeners are registered then. Without a manager nothing is asked.
	private void checkDownloadState(int contentId) {
		// Retries only while resumed; when the manager is missing and the fragment is not resumed
		// the state request is dropped and area B stays as laid out until another populate call.
		if (mDownloadManager == null && isResumed()) {
			mDownloadManager = DownloadManager.getInstance();
			registerDownloadListeners();
		}
		if (mDownloadManager != null) {
			mDownloadManager.checkDownloadState(contentId);
		}
	}

	/**
	 * The choice is made at click time: a signed-in user whose first rights entry says the device
	 * is not registered goes to device registration, an "ANONYMOUS" cluster gets the login dialog,
	 * and everyone else starts the episode. A missing first rights entry counts as registered.
	 */
	protected void showFakePlayButton(final AreaBInputSet area, final int contentId) {
        InfinityApplication.log.d("showFakePlayButton contentId[" + contentId + "]");
        View playButton = area.viewContainerB.findViewById(R.id.movie_detail_play_button);
        // On phones the play button keeps its current look; only tablets swap the image to the
        // series watch image.
        if (isTablet) {
            ((ImageButton) playButton).setImageResource(R.drawable.btn_watch_now_serie_tablet);
        }
        playButton.setVisibility(View.VISIBLE);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                                    
                AggregatedContentRightsData aggregatedContentRightsData = getDataModel().getAggregatedContentRightsListFirstEntry();
                if (!area.userClusterName.equals("ANONYMOUS") 
                        && aggregatedContentRightsData != null && !aggregatedContentRightsData.isDeviceRegisterd()) {
                    performRegisterDevice(contentId);
                } else if (area.userClusterName.equals("ANONYMOUS")) {
                    LoginDialog loginDialog = new LoginDialog();
                    loginDialog.show(getFragmentManager(), "LoginDialog");
                } else {
                    episodeStartPlay(contentId);
                }
            }
        });
	}

    /**
     * Same click rules as the fake play button, except that the last branch starts a download with
     * this button passed along. The button is shown only when the layout has one.
     */
    private void showFakeDownloadButton(final AreaBInputSet area, final int contentId) {
        final View downloadButton = area.viewContainerB.findViewById(R.id.movie_detail_download_button);

        if (downloadButton != null && (InfinityApplication) getActivity().getApplication() != null) {

            // test per l'abilitazione del pulsante in base alle impostazioni
            NETWORK_CONNECTION_TYPE network = ((InfinityApplication) getActivity().getApplication()).getCurrentConnectionType();
            // The "Download3gKey" switch defaults to false, so on a phone over mobile data with
            // the switch never set the button is disabled. This code only disables; it never
            // enables the view again.
            boolean downloadSettings_3g = getDataStore().retrieveSettingsSwitch("Download3gKey", false);
            if (!downloadSettings_3g && network == NETWORK_CONNECTION_TYPE.TYPE_MOBILE && !isTablet) {
                downloadButton.setEnabled(false);
            }

            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    
                    AggregatedContentRightsData aggregatedContentRightsData = getDataModel().getAggregatedContentRightsListFirstEntry();
                    if (!area.userClusterName.equals("ANONYMOUS") 
                            && aggregatedContentRightsData != null && !aggregatedContentRightsData.isDeviceRegisterd()) {
                        performRegisterDevice(contentId);
                    } else if (area.userClusterName.equals("ANONYMOUS")) {
                        LoginDialog loginDialog = new LoginDialog();
                        loginDialog.show(getFragmentManager(), "LoginDialog");
                    } else {
                        downloadStartedFromFragment = true;
                        episodeStartDownload(contentId, downloadButton);
                    }
                }
            });

        }
    }

	private void showDetailLabel(View viewContainer) {

        viewContainer.findViewById(R.id.movie_detail_detail_label).setVisibility(View.VISIBLE);
	}

	/**
	 * Phones get the orange background, no side drawables and the bundled font; tablets pick the
	 * movie or series watch image. On tablets a poster, when given, gets the play overlay and the
	 * same listener, so tapping the poster acts like the button.
	 */
	private void showPlayStreamingButton(boolean canWatch, View viewContainer,
										 View poster, View.OnClickListener onClickListener) {
		View playButton = viewContainer.findViewById(R.id.movie_detail_play_button);
		if (!isTablet) {
			playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.orange_background_selector));
		}
		if (isTablet) {
			if (!mSerieDetailFragmentActive ) // if it is not serie
				((ImageButton)playButton).setImageResource(R.drawable.btn_watch_now_vod_tablet);
			else
				((ImageButton)playButton).setImageResource(R.drawable.btn_watch_now_serie_tablet);
		} else {
			((Button)playButton).setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
			setRobotoFontToButton(playButton);
		}
		playButton.setVisibility(View.VISIBLE);
		playButton.setOnClickListener(onClickListener);
		if (poster != null && isTablet){
			poster.findViewById(R.id.play_icon_overlay).setVisibility(View.VISIBLE);
			poster.setOnClickListener(onClickListener);
		}
	}

	/**
	 * Any failure while hiding the cast button, for example a host that is not a DetailActivity,
	 * is swallowed so the play button is still set up; series fragments keep the cast button.
	 */
	private void showPlayOfflineButton(View viewContainer, View poster, final int contentId) {

		final View playButton = viewContainer.findViewById(R.id.movie_detail_play_button);
		try{
			if(!(this instanceof SerieDetailFragment))
				((DetailActivity)getActivity()).setCastButtonVisible(false);
		} catch(Throwable T) { }

		if (isTablet) {
			if(mSerieDetailFragmentActive){
				((ImageButton)playButton).setImageResource(R.drawable.btn_watch_local_serie_tablet);
			}else {
				((ImageButton)playButton).setImageResource(R.drawable.btn_watch_local_vod_tablet);
			}
		} else {
			// Phone series pages show the download arrow on the right of the play button; movie
			// pages clear all side drawables.
			if(mSerieDetailFragmentActive){
				//TODO: verificare cosa succede se si usa (BitmapFactory.decodeResource())
				Drawable img = getActivity().getResources().getDrawable( R.drawable.arrow_download);
				((Button)playButton).setCompoundDrawablesWithIntrinsicBounds(null,null,img,null);
			} else {
				((Button)playButton).setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
			}
		}

		playButton.setVisibility(View.VISIBLE);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				performOfflinePlay(contentId);
			}
		});
		
		if (poster != null && isTablet){
			poster.findViewById(R.id.play_icon_overlay).setVisibility(View.VISIBLE);
			poster.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					performOfflinePlay(contentId);
				}
			});
		}
	}

	/**
	 * inDownload means a download already exists, isDisabled greys the phone button, and isExpired
	 * replaces the normal button. An expired download is hidden on tablets, while on phones the
	 * button stays and opens the home download list.
	 */
	private void showDownloadButton(final View viewContainer, final boolean inDownload,
									final boolean isDisabled, boolean isExpired, View.OnClickListener onClickListener) {
		final View downloadButton = viewContainer.findViewById(R.id.movie_detail_download_button);
		if (downloadButton != null) {
			if (isExpired) {
				if (isTablet) {
					downloadButton.setVisibility(View.GONE);
					downloadButton.setOnClickListener(null);
				} else {
					downloadButton.setVisibility(View.VISIBLE);
					downloadButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							Intent intent = new Intent(getActivity(), HomeActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intent.putExtra(Constants.EXTRA_OPEN_DOWNLOAD, true);
							startActivity(intent);
						}
					});
				}
			} else {
				if (!isTablet) {
					// Orange only when not disabled and the device is connected; otherwise the
					// fixed grey colour signals that the button cannot be used.
					if (isDisabled == false && InfinityApplication.getInstance().isConnected()) {
						downloadButton.setBackground(getResources().getDrawable(R.drawable.orange_background_selector));
					} else {
						downloadButton.setBackgroundColor(getResources().getColor(R.color.grey_d2));
					}
				}

				// With a download present nothing more is changed here; onDownloadState has
				// already set the button's text and click.
				if (!inDownload) {

					// Without contentData, as on pages that only hold episodes, no permission
					// check is made and the button is shown with the given listener.
					if (contentData == null) {
						downloadButton.setVisibility(View.VISIBLE);
						downloadButton.setOnClickListener(onClickListener);
					} else {

						NETWORK_CONNECTION_TYPE network = ((InfinityApplication) getActivity().getApplication()).getCurrentConnectionType();

						String DWNPC_WIFI = null, DWNPC_3G = null;

						boolean downloadIsVisible = true;
						boolean downloadIsDisabled = false;

						AggregatedContentDetails adc = null;
						// Episodes read their details from the data model by id and VOD items from
						// contentData; any other content type leaves adc null, so the button keeps
						// whatever visibility and listener it had.
						if (contentData.getContentType().equalsIgnoreCase("EPISODE")) {
							adc = getDataModel().getEpisodeAggregatedContentDetails(contentData.getContentId());
						}
						if (contentData.getContentType().equalsIgnoreCase("VOD")) {
							adc = contentData.getAggregatedContentDetails();
						}

						if (adc != null) {
							List<ContentInfo> listContentList = adc.getContentInfoList();
							// Download permissions come from the first ContentInfo only; the flag
							// pair is chosen by device type.
							AreaContratto areaContratto = listContentList.get(0).getAdditionalData().getAreaContratto();

							if (areaContratto != null) {
								if (isTablet) {
									DWNPC_WIFI = areaContratto.getDWNPCTabletWIFI();
									DWNPC_3G = areaContratto.getDWNPCTablet3G();
								} else {
									DWNPC_WIFI = areaContratto.getDWNSmartphoneWIFI();
									DWNPC_3G = areaContratto.getDWNSmartphone3G();
								}
							}

							// A flag allows download when it equals "1" or "s" in any case.
							// Example: WIFI "S" and 3G "0" give downloadWIFI true, so the button
							// stays visible.
							boolean downloadWIFI = (DWNPC_WIFI != null && (DWNPC_WIFI.equals("1") || DWNPC_WIFI.equalsIgnoreCase("s"))) ? true : false;
							boolean download3G = (DWNPC_3G != null && (DWNPC_3G.equals("1") || DWNPC_3G.equalsIgnoreCase("s"))) ? true : false;

							if (!downloadWIFI && !download3G) {
								// When neither network allows a download and the play button sits
								// in a TableRow, weight 2 lets it take the space the hidden
								// download button leaves.
								if (viewContainer.findViewById(R.id.movie_detail_play_button).getLayoutParams() instanceof TableRow.LayoutParams) {
									LayoutParams lpt = (LayoutParams)viewContainer.findViewById(R.id.movie_detail_play_button).getLayoutParams();
									downloadButton.setVisibility(View.GONE);
									lpt.weight = 2;
									viewContainer.findViewById(R.id.movie_detail_play_button).setLayoutParams(lpt);
								}
								downloadButton.setVisibility(View.GONE);
								downloadIsVisible = false;
							} else {
								downloadButton.setVisibility(View.VISIBLE);
								if (!isTablet) {
									viewContainer.findViewById(R.id.movie_detail_play_button).setBackground(getResources().getDrawable(R.drawable.orange_background_selector));
								}
							}

							// Same 3G rule as the fake download button: on phones the button stays
							// visible but disabled over mobile data unless the user switched
							// downloads on.
							boolean downloadSettings_3g = getDataStore().retrieveSettingsSwitch("Download3gKey", false);
							if (!downloadSettings_3g && network == NETWORK_CONNECTION_TYPE.TYPE_MOBILE && !isTablet) {
								downloadButton.setEnabled(false);
							}
							if (!isTablet) {
								setRobotoFontToButton(downloadButton);
							}

							if (downloadIsVisible) {
								downloadButton.setVisibility(View.VISIBLE);

								if (downloadIsDisabled) {
									downloadButton.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {

											if (isTablet) {
												GenericDialog notAllowed = new GenericDialog();
												notAllowed.setMessage("CAN'T DOWNLOAD");
												notAllowed.show(getFragmentManager(), "GenericDialog");
											} else {
												CustomAlertDialog.makeDialog(getActivity(), null, "CAN'T DOWNLOAD", false, true, true, "OK", "Annulla", Gravity.CENTER, false, false, null).show();
											}
										}
									});
								} else {
									downloadButton.setOnClickListener(onClickListener);
								}
							}
						}
					}
				}
			}
		}
	}

	private void showRentButton(final View viewContainer, String price, View.OnClickListener onClickListener) {
		// Two decimals with an optional integer digit: 4.9 formats as "4.90" and 0.5 as ".50".
		DecimalFormat df = new DecimalFormat("#.00");

		// Tablets show just the label, the euro sign and the given price on the rent button; the
		// discount logic below runs on phones only.
		if (isTablet) {
			
			TextView rentButton = ((TextView) viewContainer.findViewById(R.id.movie_detail_rent_button));
			rentButton.setText(ServerDataManager.getInstance().getDataModel().getStringProperty("app.label.detailpage.areaB.button.rent") + " \u20AC " + price);
			rentButton.setVisibility(View.VISIBLE);
			rentButton.setOnClickListener(onClickListener);
		} else {
			
			// Phones swap the play and download buttons for the rent row.
			viewContainer.findViewById(R.id.movie_detail_download_button).setVisibility(View.GONE);
			viewContainer.findViewById(R.id.movie_detail_play_button).setVisibility(View.GONE);

			Button rentButton = ((Button) viewContainer.findViewById(R.id.movie_detail_rent_button));
			setRobotoFontToButton(rentButton);

			rentButton.setText(ServerDataManager.getInstance().getDataModel().getStringProperty("app.label.detailpage.areaB.button.rent") + " \u20AC " + price);

			TextView priceTextDiscount = (TextView) viewContainer.findViewById(R.id.purchase_price_discount);
			TextView priceText = (TextView) viewContainer.findViewById(R.id.purchase_price);

			SolutionOfferPriceData solutionOfferPriceData = null;
			if (solutionOfferPriceList!= null) {
				solutionOfferPriceData = solutionOfferPriceList.get(0);
			}
			if (solutionOfferPriceData != null) { 
				
				// The first cluster of the user decides the price layout. For "EXSUBSCRIBER" the
				// discount text is the offer's price category description, and the struck-through
				// original price with its extra label appears only when the item price is above 0
				// and, after formatting, differs from that description: item 5.99 with description
				// "3.99" shows both, with description "5.99" only the discount.
				if (getDataModel() != null && getDataModel().getUser() != null
					&& getDataModel().getUser().getClusterList().get(0).getClusterName().equalsIgnoreCase("EXSUBSCRIBER")) {
					
					priceTextDiscount.setVisibility(View.VISIBLE);
					String discountPrice = solutionOfferPriceData.getPriceCategoryDescription();

					priceTextDiscount.setText(ServerDataManager.getInstance().getDataModel().getStringProperty("app.label.detailpage.areaB.button.rent") + " \u20AC " + discountPrice);
					priceText.setPaintFlags(priceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					if (solutionOfferPriceData.getItemPrice() > 0 && !df.format(solutionOfferPriceData.getItemPrice()).equalsIgnoreCase(solutionOfferPriceData.getPriceCategoryDescription())) {
						String itemPrice = df.format(solutionOfferPriceData.getItemPrice());
						viewContainer.findViewById(R.id.purchase_price_anziche).setVisibility(View.VISIBLE);
						priceText.setText(" \u20AC " + itemPrice);
					}

					viewContainer.findViewById(R.id.movie_detail_discount_price_button_container).setVisibility(View.VISIBLE);
				} else if (getDataModel() != null && getDataModel().getUser() != null 
					&& getDataModel().getUser().getClusterList().get(0).getClusterName().equalsIgnoreCase("SUBSCRIBER")) {
					
					// A "SUBSCRIBER" sees the formatted discounted price, with the original item
					// price struck through whenever it is above 0.
					priceTextDiscount.setVisibility(View.VISIBLE);
					String discountPrice = df.format(solutionOfferPriceData.getDiscountedPrice());

					priceTextDiscount.setText(ServerDataManager.getInstance().getDataModel().getStringProperty("app.label.detailpage.areaB.button.rent") + " \u20AC " + discountPrice);
					priceText.setPaintFlags(priceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					if (solutionOfferPriceData.getItemPrice() > 0) {
						String itemPrice = df.format(solutionOfferPriceData.getItemPrice());
						priceText.setText(" anzich\u00e8  \u20AC " + itemPrice);
					}
					viewContainer.findViewById(R.id.movie_detail_discount_price_button_container).setVisibility(View.VISIBLE);
				} else {
					// Any other cluster gets the plain rent text with the given price and no
					// discount row.
					rentButton.setText(ServerDataManager.getInstance().getDataModel().getStringProperty("app.label.detailpage.areaB.button.rent") + " \u20AC " + price);
					viewContainer.findViewById(R.id.movie_detail_discount_price_button_container).setVisibility(View.GONE);
				}
			} else {
				// Without price data the rent button is hidden, although its container is still
				// shown below.
				rentButton.setVisibility(View.GONE);
				viewContainer.findViewById(R.id.movie_detail_discount_price_button_container).setVisibility(View.GONE);
			}

			// Weight 2 lets the rent container fill the row left by the hidden play and download
			// buttons.
			LayoutParams lpt = (LayoutParams)viewContainer.findViewById(R.id.movie_detail_rent_button_container).getLayoutParams();
			lpt.weight = 2;
			viewContainer.findViewById(R.id.movie_detail_rent_button_container).setVisibility(View.VISIBLE);
			viewContainer.findViewById(R.id.movie_detail_rent_button_container).setLayoutParams(lpt);

			rentButton.setOnClickListener(onClickListener);
		}
	}

	/**
	 * Loads the font asset again on every call. Views that are not Buttons, such as the tablet
	 * ImageButtons, are left unchanged.
	 */
	protected void setRobotoFontToButton(View button) {
		if (button instanceof Button) {
			Typeface openSans = Typeface.createFromAsset(getResources().getAssets(), "fonts/OpenSans-Regular.ttf");
			((Button)button).setTypeface(openSans);
		}
	}
	
	protected void performOfflinePlay(int contentId) {
		
		// On a rooted device only a message is shown and playback never starts.
		if (Utils.isRooted()) {
			if (isTablet) {
				GenericDialog rooted = new GenericDialog();
				rooted.setMessage(getDataModel().getStringProperty("message.info.application.jailbreak.playback"));
				rooted.showOnlyOnce(getActivity().getSupportFragmentManager(), "GenericDialog");
			} else {
				CustomAlertDialog.makeDialog(getActivity(), null, getDataModel().getStringProperty("message.info.application.jailbreak.playback"),
						false, true, true, "OK", "Annulla", Gravity.CENTER, false, false, null).show();
			}
		} else {
			
			VideoContainer videoContainer = Utils.getStoredContainer(String.valueOf(contentId));

			// The first offline play marks the container as played and sets its license end to now
			// plus 172800000 ms (48 h), then stores it; later plays keep that end time.
			if (videoContainer != null && !videoContainer.isAlreadyPlayed()) { // set alreadyPlayedFlag
				videoContainer.setAlreadyPlayed();
				long expiredTime = System.currentTimeMillis() + 172800000L;
				videoContainer.setLicenseEndTime(expiredTime);
				Utils.updateVideoData(videoContainer);
			}
			
			if (videoContainer != null) {
				
				String categoryName = "";
				// The category name is the title, or else the name, of the first menu item's child
				// whose id matches the first ContentInfo's category ID; any failure leaves it
				// empty.
				try {
					// getting category name list
					ArrayList<ContentData> contentDataList = getDataModel().getMenuItems().get(0).getCategoryChilds(); 
					// selected episode categoryID form videoContainer
					List<ContentInfo> contentInfoList = videoContainer.getVideoData().getAggregatedContentDetails().getContentInfoList(); 
					int episodeCategoryID = contentInfoList.get(0).getAdditionalData().getCategoryID();
					for (ContentData category : contentDataList) {
						if ((!TextUtils.isEmpty(category.getContentTitle())) ? (episodeCategoryID == category.getCategoryId()) 
								: (episodeCategoryID == category.getCategoryId())) {
							categoryName = (!TextUtils.isEmpty(category.getContentTitle())) ? category.getContentTitle() 
									: category.getCategoryName();
							break;
						}
					}
				} catch(Exception e) { e.printStackTrace(); }
				
				GenericData sourceContent = null;
				boolean is_episode = false;
				// A season content id above 0 marks an episode; its season is looked up by the
				// episode's own content id and supplies the source content when found.
				if(videoContainer.getVideoData() != null && videoContainer.getVideoData().getSeasonContentId() != null 
						&& videoContainer.getVideoData().getSeasonContentId() > 0){
		
					SeasonContainer sc = Utils.getStoredSeason(String.valueOf(videoContainer.getVideoData().getContentId()));
					if(sc != null)
						sourceContent = sc.getSourceContent();
					is_episode = true;
				}
				
				PlayerInitData pid = new PlayerInitData(videoContainer.getVideoData().getContentId(), videoContainer.getVideoData().getAggregatedContentDetails().getContentInfoList().get(0).getContentTitle(),
						categoryName, videoContainer.getUrl(), videoContainer.getVideoData().getAggregatedContentDetails().getContentInfoList().get(0).getDescription(), 
						videoContainer.getVideoData().getAggregatedContentDetails().getVariantsList(), "VOD", "CATALOGUE", videoContainer.getVideoData().getAggregatedContentDetails().getContentInfoList().get(0).getDuration(),
						videoContainer.getBookmark(), videoContainer.getVideoData().getContentId(), (is_episode) ? "EPISODE" : "VOD", videoContainer.getVideoData().getAggregatedContentDetails().getContentInfoList().get(0).getExpirationDate());
				if(is_episode && sourceContent != null)
					pid.setSourceContent(sourceContent);
				// Stored on the data model before the activity starts so the player can read it.
				getDataModel().setPlayerInitData(pid);

				Intent intent = new Intent(getActivity(), StartPlayerActivity.class);

				// The first variant's content type decides the episode flag; an episode's category
				// id comes from the season source content when one was found.
				if (videoContainer.getVideoData().getAggregatedContentDetails().getVariantsList().get(0).getContentType().equalsIgnoreCase("VOD")) { // VOD
					intent.putExtra("is_episode", false);
					intent.putExtra("extra_content_title", videoContainer.getVideoData().getAggregatedContentDetails().getContentInfoList().get(0).getContentTitle());
				} else {
					intent.putExtra("is_episode", true);
					intent.putExtra("extra_content_type", "VOD");
					intent.putExtra("extra_category_id", sourceContent != null ? sourceContent.getCategoryId() : videoContainer.getVideoData().getCategoryId());
				}

				// The cp id is taken for the "SD" quality of the stored video data.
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

				startActivityForResult(intent, 0);
			}
		}
	}
	
	protected abstract void performPlayCheck(int episodeId);
	protected abstract void performDownload(int episodeId, View downloadButton);
	protected abstract void performRegisterDevice(int episodeId);
	protected abstract void performRent(int episodeId);
	protected abstract void openEpisode(int episodeId);
	protected abstract void subscriptionReactivation();
	protected abstract void getCheckAggregatedRightsForInfSpan(boolean checkIsDemo);
	protected abstract void getCDNForInfSpan(boolean checkIsDemo);

	protected abstract void episodeStartDownload(int episodeId, View downloadButton);
	protected abstract void episodeStartPlay(int episodeId);
	
	@Override
	public void onDownloadStatus(DOWNLOAD_STATES status, String downloadId, HashMap<String, Object> hashMap) {
	}

	@Override
	public void onStoredVideoDataChanged(String downloadId, DOWNLOAD_STATES state) {
		
		// The download id must be a decimal content id; anything else makes Integer.valueOf throw
		// NumberFormatException on the caller's thread.
		final int contentId = Integer.valueOf(downloadId);

		if (getActivity() != null) {
			// The view work runs on the UI thread, and only while an activity is attached; ids
			// without an area entry are ignored.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AreaBInputSet area = areaInputs.get(contentId);
					if (area != null) {
						VideoContainer videoContainer = Utils.getStoredContainer(String.valueOf(contentId));
						if (videoContainer != null && videoContainer.isLocallyVisible())
							showPlayOfflineButton(area.viewContainerB, area.posterView, contentId);
					}
				}
			});
		}
	}

	@Override
	public void onDownloadProgressUpdate(String downloadId, int percentage) {
		
		final int contentId = Integer.valueOf(downloadId);
		// Example: 42 gives "In corso 42%".
		final String progressString = "In corso " + percentage + "%"; 
		
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AreaBInputSet area = areaInputs.get(contentId);
					
					// Tablets update only an in-progress label that is already visible; phones
					// write the text on a visible download button, and series pages also hide the
					// play button and update a visible progress label.
					if (isTablet) {
						if (area != null && area.viewContainerB.findViewById(R.id.movie_detail_download_inprogress_label).getVisibility() == View.VISIBLE) {
							TextView inPorgressLabel = (TextView) area.viewContainerB.findViewById(R.id.movie_detail_download_inprogress_label);
							inPorgressLabel.setText(progressString);
						}
					} else {
						if (area != null && area.viewContainerB.findViewById(R.id.movie_detail_download_button) != null) {
							if (area.viewContainerB.findViewById(R.id.movie_detail_download_button).getVisibility() == View.VISIBLE) {
								((Button) area.viewContainerB.findViewById(R.id.movie_detail_download_button)).setText(progressString);
							}
						}
						if (mSerieDetailFragmentActive) {
							if (area != null && area.viewContainerB.findViewById(R.id.movie_detail_play_button) != null) {
								if (area.viewContainerB.findViewById(R.id.movie_detail_play_button).getVisibility() == View.VISIBLE) {
									area.viewContainerB.findViewById(R.id.movie_detail_play_button).setVisibility(View.GONE);
								}
							}
							if (area != null && area.viewContainerB.findViewById(R.id.movie_detail_download_inprogress_label) != null) {
								if (area.viewContainerB.findViewById(R.id.movie_detail_download_inprogress_label).getVisibility() == View.VISIBLE) {
									((TextView) area.viewContainerB.findViewById(R.id.movie_detail_download_inprogress_label)).setText(progressString);
								}
							}
						}						
					}
				}
			});
		}
		// Called after the UI work is posted, not after it runs.
		super.onDownloadProgressUpdate(downloadId, percentage);
	}

	@Override
	public void onIdentifierListForAllDownloads(String[] downloadIds) {

	}

	@Override
	public void onNumberOfDownloads(Number numOfDownloads) {

	}

	@Override
	public void onDownloadRemoved(String videoId) {

	}

	@Override
	public void onEmptyQueue() {

	}

	@Override
	public void onPathForSRT(String contentId, String pathForSRTFile) {
		// A missing container makes the setter throw; the exception is caught and printed so the
		// download callback does not fail.
		try {
			VideoContainer videoContainer = Utils.getStoredContainer(contentId);
			videoContainer.setSubtitleUrl(pathForSRTFile);
			InfinityApplication.log.d("DownloadFragment " + "onPathForSRT pathForSrt[" + pathForSRTFile + "]");
			Utils.updateVideoData(videoContainer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPathForTs(String contentId, String pathForTsFile) {
		// Same handling as the subtitle path: store the TS path on the container, and a missing
		// container is only printed.
		try {
			VideoContainer videoContainer = Utils.getStoredContainer(contentId);
			videoContainer.setPathForTs(pathForTsFile);
			Utils.updateVideoData(videoContainer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPathManifest(String contentId, String pathForManifestFile) {
		
		// Acts for pages without contentData or when the callback's id string matches
		// contentData's id, so pages for other content ignore the manifest.
		if (contentData == null || contentData.getContentId().toString().equals(contentId)) {
		
				VideoContainer videoContainer = Utils.getStoredContainer(contentId);

				if (MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "BaseDetailFragment -> onPathManifest()");

				if (videoContainer != null) {
					// Marks the container as played but, unlike performOfflinePlay, leaves the
					// license end time unchanged.
					videoContainer.setAlreadyPlayed(); // set alreadyPlayedFlag
					Utils.updateVideoData(videoContainer);
				}

				if (videoContainer != null) {
					
					// The manifest path from the callback, not the container's stored URL, becomes
					// the playback URL.
					String url = pathForManifestFile;
					
					String categoryName = "";
					try {
						// getting category name list
						ArrayList<ContentData> contentDataList = getDataModel().getMenuItems().get(0).getCategoryChilds(); 
						// selected episode categoryID form videoContainer
						List<ContentInfo> contentInfoList = videoContainer.getVideoData().getAggregatedContentDetails().getContentInfoList(); 
						int episodeCategoryID = contentInfoList.get(0).getAdditionalData().getCategoryID();
						for (ContentData category : contentDataList) {
							
							String categoryTitle = "";
							if (category.getContentTitle() != null && !category.getContentTitle().equalsIgnoreCase(""))
								categoryTitle = category.getContentTitle();
							else
								categoryTitle = category.getCategoryName();
							
							if (episodeCategoryID == category.getCategoryId()) {
								categoryName = categoryTitle;
								break;
							}
						}
					} catch(Exception e) { }

					GenericData sourceContent = null;
					boolean is_episode = false;
					if(videoContainer != null && videoContainer.getVideoData() != null && videoContainer.getVideoData().getSeasonContentId() != null 
							&& videoContainer.getVideoData().getSeasonContentId() > 0){
			
						SeasonContainer sc = Utils.getStoredSeason(String.valueOf(videoContainer.getVideoData().getContentId()));
						if(sc != null)
							sourceContent = sc.getSourceContent();
						is_episode = true;
					}
					
					PlayerInitData pid = new PlayerInitData(videoContainer.getVideoData().getContentId(), videoContainer.getVideoData().getAggregatedContentDetails().getContentInfoList().get(0).getContentTitle(),
							categoryName, url, videoContainer.getVideoData().getAggregatedContentDetails().getContentInfoList().get(0).getDescription(), 
							videoContainer.getVideoData().getAggregatedContentDetails().getVariantsList(), "VOD", "CATALOGUE", videoContainer.getVideoData().getAggregatedContentDetails().getContentInfoList().get(0).getDuration(),
							videoContainer.getBookmark(), videoContainer.getVideoData().getContentId(), (is_episode) ? "EPISODE" : "VOD", videoContainer.getVideoData().getAggregatedContentDetails().getContentInfoList().get(0).getExpirationDate());
					if(is_episode && sourceContent != null)
						pid.setSourceContent(sourceContent);
					getDataModel().setPlayerInitData(pid);
					
					Intent intent = new Intent(getActivity(), StartPlayerActivity.class);

					if (videoContainer.getVideoData().getAggregatedContentDetails().getVariantsList().get(0).getContentType().equalsIgnoreCase("VOD")) {
						intent.putExtra("is_episode", false);
						intent.putExtra("extra_content_title", videoContainer.getVideoData().getAggregatedContentDetails().getContentInfoList().get(0).getContentTitle());
					} else {
						intent.putExtra("is_episode", true);
						intent.putExtra("extra_content_type", "VOD");
						// Unlike performOfflinePlay, the category id always comes from the video
						// data, and no cp id or subtitle extras are added.
						intent.putExtra("extra_category_id", videoContainer.getVideoData().getCategoryId());
					}

					intent.putExtra("video_url", url);
					intent.putExtra("extra_content_id", videoContainer.getVideoData().getContentId());
					intent.putExtra("extra_bookmark", videoContainer.getBookmark());
					intent.putExtra("should_play_remote", false);
					intent.putExtra("extra_is_from_download", true);
					intent.putExtra("extra_source_content", videoContainer.getVideoData());
					intent.putExtra("extra_aggregated_details", videoContainer.getVideoData().getAggregatedContentDetails());

					startActivityForResult(intent, 0);
				}
		}
	}

	/**
	 * Short form: cannot watch and no prices.
	 */
	protected void populateCArea(View viewContainerC, View buttonView, final int contentId, SUBSCRIPTION_NAME subscrName, VOD_TYPE vodType, String userClusterName) {
		
		populateCArea(viewContainerC, buttonView, contentId, subscrName, vodType, userClusterName, false, null, null);
	}

	protected void populateCArea(View viewContainerC, View buttonView, final int contentId, SUBSCRIPTION_NAME subscrName, VOD_TYPE vodType, String userClusterName , boolean canWatch , String price1, String price2) {
		
		
		// Runs only on tablets with a container; every part is hidden first so only the pieces
		// chosen below show, and a content the user can watch leaves area C hidden.
		if (viewContainerC != null && isTablet) {
			
			viewContainerC.setVisibility(View.GONE);
			viewContainerC.findViewById(R.id.movie_detail_area_C_title).setVisibility(View.GONE);
			viewContainerC.findViewById(R.id.movie_detail_area_C_subtitle).setVisibility(View.GONE);
			viewContainerC.findViewById(R.id.movie_detail_area_C_button).setVisibility(View.GONE);
			
			if (buttonView != null)
				buttonView.setVisibility(View.GONE);

			// Empty strings keep String.format from printing "null" in place of a missing price.
			if (price1 == null)
				price1 = "";

			if (price2 == null)
				price2 = "";

			if (!canWatch) {

				// A null user takes the anonymous branch at the end; known users are split by
				// cluster name, and any cluster not listed leaves area C hidden.
				if (getDataModel().getUser() != null) {
					
					if (userClusterName.equals("SUBSCRIBER") || userClusterName.equals("SUPERVIP") 
							|| userClusterName.equals("VIP") || userClusterName.equals("TEST") 
							|| userClusterName.equals("TRIALIST")) {
						
						// Only the first variant's solution offers are checked for a rental right.
						if (getDataModel().getAggregatedContentRightsList(contentId).getVariantsList().get(0).getSolutionOfferList() != null
								&& containsRentRight(getDataModel().getAggregatedContentRightsList(contentId).getVariantsList().get(0).getSolutionOfferList())) {
							
							if (buttonView != null)
								buttonView.setVisibility(View.VISIBLE);
							
							String finalVar = price1;
							// Message properties hold "title||subtitle" with %s for a price.
							// Example: "A %s||B" with price1 "3,99" gives title "A 3,99" and
							// subtitle "B".
							showAreaCTitle(viewContainerC, String.format(getAreaCTitle(getDataModel().getStringProperty("message.info.areac.messaggio4")), finalVar), null);
							showAreaCSubtitle(viewContainerC, String.format(getAreaCSubTitle(getDataModel().getStringProperty("message.info.areac.messaggio4")), price2));
						} else {
							
							showAreaCTitle(viewContainerC, getAreaCTitle(getDataModel().getStringProperty("message.info.areac.messaggio3")), null);
							showAreaCSubtitle(viewContainerC, getAreaCSubTitle(getDataModel().getStringProperty("message.info.areac.messaggio3")));
						}
					} else if (userClusterName.equals("REGISTERED")) {
						
						// "REGISTERED" users always get the button view, whichever message
						// follows.
						if (buttonView != null)
							buttonView.setVisibility(View.VISIBLE);
						
						if (getDataModel().getAggregatedContentRightsList(contentId).getVariantsList().get(0).getSolutionOfferList() != null
								&& containsRentRight(getDataModel().getAggregatedContentRightsList(contentId).getVariantsList().get(0).getSolutionOfferList())) {
							
							if (buttonView != null)
								buttonView.setVisibility(View.VISIBLE);
							
							String finalVar = price1;
							showAreaCTitle(viewContainerC, String.format(getAreaCTitle(getDataModel().getStringProperty("message.info.detailpage.areaC.price")), finalVar), null);
							showAreaCSubtitle(viewContainerC, getAreaCSubTitle(getDataModel().getStringProperty("message.info.detailpage.areaC.promoPriceNote")));
							
							// The trial button is added only in PLAY builds; other builds show the
							// messages alone.
							if (BuildConfig.PREMIUM_TYPE == InfinityApplication.PremiumType.PLAY)
								showAreaCButton(viewContainerC, getDataModel().getStringProperty("message.info.detailpage.areaC.button.trial"),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// The listener reads the cluster name of this call, so
											// it picks registration only for "ANONYMOUS" and
											// activation for every other cluster.
											String url = "";
											if (userClusterName.equals("ANONYMOUS"))
												url = getDataModel().getStringProperty("app.externalurl.registration");
											else
												url = getDataModel().getStringProperty("app.externalurl.activation");

											Intent i = new Intent(Intent.ACTION_VIEW);
											i.setData(Uri.parse(url));
											startActivity(i);
										}
									});
						} else {
							
							showAreaCTitle(viewContainerC, getAreaCTitle(getDataModel().getStringProperty("message.info.detailpage.areaC.watch_1")), null);
							showAreaCSubtitle(viewContainerC, getAreaCSubTitle(getDataModel().getStringProperty("message.info.detailpage.areaC.freeTrial_1")));
							
							if (BuildConfig.PREMIUM_TYPE == InfinityApplication.PremiumType.PLAY)
								showAreaCButton(viewContainerC, getDataModel().getStringProperty("message.info.detailpage.areaC.button.trial"),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											String url = "";
											if (userClusterName.equals("ANONYMOUS"))
												url = getDataModel().getStringProperty("app.externalurl.registration");
											else
												url = getDataModel().getStringProperty("app.externalurl.activation");

											Intent i = new Intent(Intent.ACTION_VIEW);
											i.setData(Uri.parse(url));
											startActivity(i);
										}
									});
						}
					} else if (userClusterName.equals("EXTRIALIST") || userClusterName.equals("EXSUBSCRIBER")) {
						
						if (buttonView != null)
							buttonView.setVisibility(View.VISIBLE);
						
						if (getDataModel().getAggregatedContentRightsList(contentId).getVariantsList().get(0).getSolutionOfferList() != null
								&& containsRentRight(getDataModel().getAggregatedContentRightsList(contentId).getVariantsList().get(0).getSolutionOfferList())) {
							
							// For former users the prices swap places: price2 fills the title and
							// price1 the subtitle.
							showAreaCTitle(viewContainerC, String.format(getAreaCTitle(getDataModel().getStringProperty("message.info.areac.messaggio5")), price2), null);
							showAreaCSubtitle(viewContainerC, String.format(getAreaCSubTitle(getDataModel().getStringProperty("message.info.areac.messaggio5")), price1));
						} else {
							
							showAreaCTitle(viewContainerC, getAreaCTitle(getDataModel().getStringProperty("message.info.areac.messaggio6")), null);
							showAreaCSubtitle(viewContainerC, getAreaCSubTitle(getDataModel().getStringProperty("message.info.areac.messaggio6")));
							
							if (BuildConfig.PREMIUM_TYPE == InfinityApplication.PremiumType.PLAY)
								showAreaCButton(viewContainerC, getDataModel().getStringProperty("message.info.detailpage.areaC.button.trial"),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											String url = "";
											if (userClusterName.equals("ANONYMOUS"))
												url = getDataModel().getStringProperty("app.externalurl.registration");
											else
												url = getDataModel().getStringProperty("app.externalurl.activation");

											Intent i = new Intent(Intent.ACTION_VIEW);
											i.setData(Uri.parse(url));
											startActivity(i);
										}
									});
						}
					}
				} else {
					
					// The anonymous branch shows the rental message when a rental right exists or
					// when contentData's first variant is "PPV"; otherwise it shows the subscribe
					// message.
					if (getDataModel().getAggregatedContentRightsList(contentId).getVariantsList().get(0).getSolutionOfferList() != null 
							&& containsRentRight(getDataModel().getAggregatedContentRightsList(contentId).getVariantsList().get(0).getSolutionOfferList())
							|| (contentData != null && contentData.getAggregatedContentDetails() != null && contentData.getAggregatedContentDetails().getVariantsList().get(0).getContentType().equals("PPV"))) { 
						
						if (buttonView != null)
							buttonView.setVisibility(View.VISIBLE);
						
						String messaggio = getDataModel().getStringProperty("message.info.areac.messaggio2");
						
						String finalVar = price1;
						showAreaCTitle(viewContainerC, String.format(getAreaCTitle(messaggio), finalVar), null);
						showAreaCSubtitle(viewContainerC, getAreaCSubTitle(messaggio));
						
						if (BuildConfig.PREMIUM_TYPE == InfinityApplication.PremiumType.PLAY)
							showAreaCButton(viewContainerC, getDataModel().getStringProperty("message.info.detailpage.areaC.button.subscribe"),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										String url = "";
										if (userClusterName.equals("ANONYMOUS"))
											url = getDataModel().getStringProperty("app.externalurl.registration");
										else
											url = getDataModel().getStringProperty("app.externalurl.activation");

										Intent i = new Intent(Intent.ACTION_VIEW);
										i.setData(Uri.parse(url));
										startActivity(i);
									}
								});
					} else { 
						
						showAreaCTitle(viewContainerC, getAreaCTitle(getDataModel().getStringProperty("message.info.areac.messaggio1")), null);
						showAreaCSubtitle(viewContainerC, getAreaCSubTitle(getDataModel().getStringProperty("message.info.areac.messaggio1")));
						
						if (BuildConfig.PREMIUM_TYPE == InfinityApplication.PremiumType.PLAY)
							showAreaCButton(viewContainerC, getDataModel().getStringProperty("message.info.detailpage.areaC.button.subscribe"),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										String url = "";
										if (userClusterName.equals("ANONYMOUS"))
											url = getDataModel().getStringProperty("app.externalurl.registration");
										else
											url = getDataModel().getStringProperty("app.externalurl.activation");

										Intent i = new Intent(Intent.ACTION_VIEW);
										i.setData(Uri.parse(url));
										startActivity(i);
									}
								});
					}
				}
			}
		}
	}

	private String getAreaCTitle(String message) {
		String title = "";
		// The separator is escaped because an unescaped "||" in a regular expression matches empty
		// strings. "T||S" gives "T"; a message without the separator is returned whole.
		String[] splits = message.split("\\|\\|");
		if (splits.length > 0) {
			title = splits[0];
		}
		
		return title;
	}

	private String getAreaCSubTitle(String message) {
		String subtitle = "";
		// "T||S" gives "S"; a message without a separator gives an empty subtitle, and parts after
		// the second are ignored.
		String[] splits = message.split("\\|\\|");
		if (splits.length > 1) {
			subtitle = splits[1];
		}
		
		return subtitle;
	}

	/**
	 * Stops at the first rental right; an empty list gives false.
	 */
	private boolean containsRentRight(ArrayList<SolutionOfferData> solutionOfferData) {

		for (SolutionOfferData item : solutionOfferData) {
			if (item.getRights().equalsIgnoreCase(CONTENT_RIGHT_RENT)) {

				return true;
			}
		}
		return false;
	}

	private void showAreaCButton (View viewContainer, String text, View.OnClickListener onClickListener) {
		
		// The container is made visible here because populateCArea hid it first.
		viewContainer.setVisibility(View.VISIBLE);
		TextView areaCButton = (TextView) viewContainer.findViewById(R.id.movie_detail_area_C_button);
		areaCButton.setVisibility(View.VISIBLE);
		areaCButton.setText(text);
		areaCButton.setOnClickListener(onClickListener);
	}

	private void showAreaCTitle (View viewContainer, String title, String priceStrike) {

		viewContainer.setVisibility(View.VISIBLE);
		TextView areaCTitle = (TextView) viewContainer.findViewById(R.id.movie_detail_area_C_title);
		
		// Every caller in this class passes null, so the struck-through price line keeps its
		// current state.
		if (priceStrike != null) {
			TextView textViewPriceStrike = (TextView) viewContainer.findViewById(R.id.movie_detail_area_C_title_strike);
			textViewPriceStrike.setPaintFlags(textViewPriceStrike.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			textViewPriceStrike.setText(priceStrike);
			textViewPriceStrike.setVisibility(View.VISIBLE);
		}
		areaCTitle.setVisibility(View.VISIBLE);

		// PLAY builds set plain text; other builds turn the link placeholders into clickable
		// spans.
		if (BuildConfig.PREMIUM_TYPE == InfinityApplication.PremiumType.PLAY) {
			
			areaCTitle.setText(title);
		} else {
			checkForLink(areaCTitle, title, true);
		}
	}

	private void showAreaCSubtitle (View viewContainer, String subtitle) {

		viewContainer.setVisibility(View.VISIBLE);
		TextView areaCSubtitle = (TextView) viewContainer.findViewById(R.id.movie_detail_area_C_subtitle);
		areaCSubtitle.setVisibility(View.VISIBLE);

		if (BuildConfig.PREMIUM_TYPE == InfinityApplication.PremiumType.PLAY) {
			
			areaCSubtitle.setText(subtitle);
		} else {
			checkForLink(areaCSubtitle, subtitle, false);
		}
	}
	
	private void checkForLink(TextView textView, String message, boolean isForTitle) {
		
		// The link map must exist before SpannableUtils.setLinks reads it below.
		createMapButtonsLinks();
		
		// Each "{areac_N}" placeholder is replaced by the label part of the matching property, so
		// the span text contains exactly the keys of the link map.
		if (message.contains("{areac_1}"))
			message = message.replace("{areac_1}", getExternalButtonText("app.externalurl.areac_1"));
		
		if (message.contains("{areac_2"))
			message = message.replace("{areac_2}", getExternalButtonText("app.externalurl.areac_2"));
		
		String finalString = message;
		if (message.contains("{areac_3}"))
			finalString = message.replace("{areac_3}", getExternalButtonText("app.externalurl.areac_3"));
		
		// Links are orange in titles and black in subtitles.
		int linkColor = (isForTitle) ? R.color.orange : R.color.black;
		SpannableString span = SpannableUtils.setLinks(getActivity(), finalString, mapButtonsLinks, linkColor);
		// Without LinkMovementMethod the spans would draw but taps would not follow them.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setText(span);
	}
	
	private void createMapButtonsLinks() {
		
		// Built once per fragment, so property changes after the first call are not reflected; a
		// pair goes in only when both its label and a valid URL are non-empty.
		if (mapButtonsLinks == null) {
			mapButtonsLinks = new HashMap<String, String>();
			if (!TextUtils.isEmpty(getExternalButtonText("app.externalurl.areac_1"))
					&& !TextUtils.isEmpty(getExternalUrl("app.externalurl.areac_1")))
				mapButtonsLinks.put(getExternalButtonText("app.externalurl.areac_1"), getExternalUrl("app.externalurl.areac_1"));
			
			if (!TextUtils.isEmpty(getExternalButtonText("app.externalurl.areac_2"))
					&& !TextUtils.isEmpty(getExternalUrl("app.externalurl.areac_2")))
				mapButtonsLinks.put(getExternalButtonText("app.externalurl.areac_2"), getExternalUrl("app.externalurl.areac_2"));
			
			if (!TextUtils.isEmpty(getExternalButtonText("app.externalurl.areac_3"))
					&& !TextUtils.isEmpty(getExternalUrl("app.externalurl.areac_3")))
				mapButtonsLinks.put(getExternalButtonText("app.externalurl.areac_3"), getExternalUrl("app.externalurl.areac_3"));
		}
	}
	
	private String getExternalUrl(String buttonName) {
		// Properties have the form "label;url"; the second part is returned only when URLUtil
		// accepts it, and every other case gives an empty string.
		String areac_button_link = getDataModel().getStringProperty(buttonName);
		if (areac_button_link != null && !areac_button_link.isEmpty()) {
			String[] splits = areac_button_link.split(";");
			if (splits.length > 1) {
				String url = splits[1];
				if (URLUtil.isValidUrl(url)) {
					return url;
				}
				
				return "";
			}
		}
		
		return "";
	}

	private String getExternalButtonText(String buttonName) {
		String areac_button_text = getDataModel().getStringProperty(buttonName);
		if (areac_button_text != null && !areac_button_text.isEmpty()) {
			String[] splits = areac_button_text.split(";");
			// A value without ';' is returned whole as the label.
			if (splits.length > 0) {
				
				return splits[0];
			}
		}
		
		return "";
	}

	/**
	 * Shows the loading indicator of area B, if Tablet
	 * @param viewContainerB
	 */
	public void areaBShowLoading(View viewContainerB) {

		if (isTablet) {
			// The spinner shows only while connected; the complete and in-progress labels and the
			// rent button are hidden until the download state arrives. Phones are left unchanged.
			if (InfinityApplication.getInstance().isConnected()) {
				viewContainerB.findViewById(R.id.loading_barea).setVisibility(View.VISIBLE);
			} else {
				viewContainerB.findViewById(R.id.loading_barea).setVisibility(View.GONE);
			}
			viewContainerB.findViewById(R.id.movie_detail_download_complete_label).setVisibility(View.GONE);
			viewContainerB.findViewById(R.id.movie_detail_download_inprogress_label).setVisibility(View.GONE);
			viewContainerB.findViewById(R.id.movie_detail_rent_button).setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the loading indicator of area B, if Tablet
	 * @param viewContainerB
	 */
	public void areaBHideLoading(View viewContainerB) {
		if (isTablet) {
			viewContainerB.findViewById(R.id.loading_barea).setVisibility(View.GONE);
		}
	}

	/**
	 * Hides Area B Button (for Start Download), if Tablet
	 * @param viewContainerB
	 */
	public void hideAreaB(View viewContainerB) {
		if (isTablet) {
			// INVISIBLE keeps the button's space in the layout, unlike GONE.
			viewContainerB.findViewById(R.id.movie_detail_download_button).setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onNetworkChanged(NETWORK_CONNECTION_TYPE connectionProfile) {
		
		View downloadButton = null;
		// Only the area of contentData is updated; per-episode areas on series pages keep their
		// background.
		if (contentData != null) {
			AreaBInputSet area = areaInputs.get(contentData.getContentId());
			if (area != null) {
				downloadButton = area.viewContainerB.findViewById(R.id.movie_detail_download_button);
			}
			if (downloadButton != null) {
		        // Phones show orange on WIFI and the grey-purple selector on mobile data; tablets
		        // turn orange on mobile data and keep their look on WIFI.
		        switch(connectionProfile) {
		            case TYPE_WIFI:
	        			if (!isTablet) {
	        				downloadButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.orange_background_selector));
	        			}
		                break;
		            case TYPE_MOBILE:
	        			if (!isTablet) {
	        				downloadButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.grey52_purple_background_selector));
	        			} else {
	        				downloadButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.orange_background_selector));
	        			}
		                break;
	            default:
                	break;
		        }
			}
		}
	}

	// Resolves the TS path of the stored HLS playlist; the result is not used and 0 is always returned
	private long getExpiredTimeOnPlayContent(VideoContainer videoContainer) {
		try {
			if (videoContainer != null) {
				DiscretixConstants.VIDEO.setCurrent(videoContainer.getUrl());
			}
			String mContentUrl = DiscretixConstants.VIDEO.getCurrent();
			// Splits the playlist URL after its last '/': "/x/y/index.m3u8" gives the folder
			// "/x/y/" and the file "index.m3u8".
			String hlsPath = mContentUrl.substring(0, mContentUrl.lastIndexOf("/") + 1);
			String hlsRoot = mContentUrl.substring(mContentUrl.lastIndexOf("/") + 1);
			String hlsNode = it.mediaset.premiumplay.discretix.Utils.ParseFirstM3U8Path(DiscretixConstants.VIDEO.generateFileName(hlsPath + hlsRoot));
			String hlsTS = it.mediaset.premiumplay.discretix.Utils.ParseFirstM3U8Path(DiscretixConstants.VIDEO.generateFileName(hlsPath + hlsNode));
			// Given a node "sd/p.m3u8" and a segment "seg0.ts", the folder above yields
			// "/x/y/sd/seg0.ts".
			String tsPath = hlsPath + hlsNode.substring(0, hlsNode.indexOf('/') + 1) + hlsTS;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0L;
	}

	protected void startDownload(int cpId, Intent serviceIntent) {
		// Assumes the host is a BaseFragmentActivity when the CDN for this cp id is not ready;
		// only a ready CDN starts the download service.
		if (!CDNUtils.isCdnReady(cpId, false)) {
			((BaseFragmentActivity) getActivity()).showCdnError(cpId);
		} else {
			getActivity().startService(serviceIntent);
		}
	}

	// forwards download manager events to the area B of the matching content
	@Override
	public boolean onInfo(DownloadVideoItem downloadInfo, int info, int extra) {
		// Code 104 refreshes the state and then shows the offline play button, 103 only updates
		// the progress text, and 121 only refreshes the state; any other code is ignored and the
		// method always returns false.
		switch(info) {
			case 104: {
				// refresh the area B state, then show the offline play button
				onDownloadState(downloadInfo.getState(), downloadInfo.getContentId(), null);
				onDownloadCompleted(downloadInfo.getContentId());
				break;
			}
			case 103: {
			    onDownloadProgress(downloadInfo.getContentId(), downloadInfo.getProgress());
				break;
			}
			case 121: {
				onDownloadState(downloadInfo.getState(), downloadInfo.getContentId(), null);
				break;
			}
		}
		return false;
	}
	
	@Override
	public boolean onError(DownloadVideoItem downloadInfo, int error, int extra) {
		// Download errors change nothing in area B.
		return false;
	}
	
	@Override
	public int getListenerId() {
		return mListenerId;
	}
	
	protected void onDownloadState(final DownloadState state, final int contentId, final HashMap<String, Object> hashMap) {
		// no more active, abort
		if (isAdded() && !isDetached() && getActivity() != null && contentId > 0) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AreaBInputSet area = areaInputs.get(contentId);
					if (area != null) {
						VideoContainer videoContainer = Utils.getStoredContainer(String.valueOf(contentId));
						// The reported state wins, then the stored container's state, then
						// UNAVAILABLE. Example: no reported state and a stored PAUSED container
						// give present and paused, but not enqueued or completed.
						DownloadState dState = (state != null) 
								? state : (videoContainer != null) 
								? videoContainer.getState() : DownloadState.UNAVAILABLE;
						
						final boolean dIsPresent = !DownloadState.UNAVAILABLE.equals(dState) ? true : false;
						final boolean dIsEnqueued = ((dState == DownloadState.NEW) || (dState == DownloadState.INITIALIZED) 
								|| (dState == DownloadState.IN_QUEUE)) ? true : false;
						final boolean dIsPaused = (dState == DownloadState.PAUSED) ? true : false;
						final boolean dIsCompleted = (dState == DownloadState.COMPLETED) ? true : false;
						// Expiry is read only for a present download with a stored container.
						final boolean dIsExpired = (videoContainer != null && dIsPresent) ? videoContainer.isExpired() : false;
						
						if (videoContainer != null) {

							if (isTablet) {
								if (dIsExpired) {

									area.viewContainerB.findViewById(R.id.movie_detail_download_expired_label).setVisibility(View.VISIBLE);
								}
								
								// Tablets clear all three status labels first; the
								// present-download branch below shows the one that fits.
								area.viewContainerB.findViewById(R.id.movie_detail_download_complete_label).setVisibility(View.GONE);
								area.viewContainerB.findViewById(R.id.movie_detail_download_enqueued_label).setVisibility(View.GONE);
								area.viewContainerB.findViewById(R.id.movie_detail_download_inprogress_label).setVisibility(View.GONE);
							} else {
								
								if (area.viewContainerB.findViewById(R.id.movie_detail_download_button) != null) {
									area.viewContainerB.findViewById(R.id.movie_detail_download_button).setBackgroundDrawable(getResources().getDrawable(R.drawable.grey_purple_background_selector));
									
									if (dIsExpired) {
										
										((Button) area.viewContainerB.findViewById(R.id.movie_detail_download_button)).setText(getString(R.string.label_button_expired));
									}
									// Phones with a stored container always send the download
									// button to the home download list, so a stored download
									// cannot be started again from here.
									area.viewContainerB.findViewById(R.id.movie_detail_download_button).setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {

											Intent intent = new Intent(getActivity(), HomeActivity.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
											intent.putExtra(Constants.EXTRA_OPEN_DOWNLOAD, true);
											startActivity(intent);
										}
									});
								}
								
							}
						}
							
						if (dIsPresent) {
							
							if (isTablet) {
								
								// Tablets replace the download button with status labels:
								// completed shows a play button for offline play, queued or paused
								// shows the queued label, and any other present state shows the
								// in-progress label.
								area.viewContainerB.findViewById(R.id.movie_detail_download_button).setVisibility(View.GONE);
								area.viewContainerB.findViewById(R.id.movie_detail_download_button).setOnClickListener(null);
								if (dIsCompleted) {

									area.viewContainerB.findViewById(R.id.movie_detail_download_complete_label).setVisibility(View.VISIBLE);
									area.viewContainerB.findViewById(R.id.movie_detail_download_expired_label).setVisibility(View.GONE);
									area.viewContainerB.findViewById(R.id.movie_detail_play_button).setVisibility(View.VISIBLE);
									
									((ImageView) area.viewContainerB.findViewById(R.id.movie_detail_play_button)).setImageResource(R.drawable.btn_watch_now_vod_tablet);
									area.viewContainerB.findViewById(R.id.movie_detail_play_button).setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {

											performOfflinePlay(contentId);
										}
									});
									area.viewContainerB.findViewById(R.id.movie_detail_download_enqueued_label).setVisibility(View.GONE);
									area.viewContainerB.findViewById(R.id.movie_detail_download_inprogress_label).setVisibility(View.GONE);
								} else if (dIsEnqueued || dIsPaused) {
									
									area.viewContainerB.findViewById(R.id.movie_detail_download_complete_label).setVisibility(View.GONE);
									area.viewContainerB.findViewById(R.id.movie_detail_download_expired_label).setVisibility(View.GONE);
									area.viewContainerB.findViewById(R.id.movie_detail_download_enqueued_label).setVisibility(View.VISIBLE);
									area.viewContainerB.findViewById(R.id.movie_detail_download_inprogress_label).setVisibility(View.GONE);
								} else  {
									
									area.viewContainerB.findViewById(R.id.movie_detail_download_complete_label).setVisibility(View.GONE);
									area.viewContainerB.findViewById(R.id.movie_detail_download_expired_label).setVisibility(View.GONE);
									area.viewContainerB.findViewById(R.id.movie_detail_download_enqueued_label).setVisibility(View.GONE);
									area.viewContainerB.findViewById(R.id.movie_detail_download_inprogress_label).setVisibility(View.VISIBLE);
								}
							} else {
								if ((area.viewContainerB.findViewById(R.id.movie_detail_download_button) != null) && isAdded() && !isDetached()) {
									((Button) area.viewContainerB.findViewById(R.id.movie_detail_download_button)).setBackgroundDrawable(getResources().getDrawable(R.drawable.grey_purple_background_selector));
								}
								
								if (dIsCompleted) {

									if (mSerieDetailFragmentActive) {
										area.viewContainerB.findViewById(R.id.movie_detail_download_inprogress_label).setVisibility(View.GONE);
									}
									if (area.viewContainerB.findViewById(R.id.movie_detail_download_button) != null) {
										area.viewContainerB.findViewById(R.id.movie_detail_download_button).setVisibility(View.VISIBLE);
										area.viewContainerB.findViewById(R.id.movie_detail_download_button).setBackgroundDrawable(getResources().getDrawable(R.drawable.grey_purple_background_selector));
										((Button) area.viewContainerB.findViewById(R.id.movie_detail_download_button)).setText(getString(R.string.label_button_completed));
										area.viewContainerB.findViewById(R.id.movie_detail_download_button).setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {

												Intent intent = new Intent(getActivity(), HomeActivity.class);
												intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
												intent.putExtra(Constants.EXTRA_OPEN_DOWNLOAD, true);
												startActivity(intent);
											}
										});
									}
									// On phones a completed download always gets the offline play
									// button.
									showPlayOfflineButton(area.viewContainerB, null, contentId);
									// Without a downloaded license and with no license end time
									// set, this stops here and skips the rights-based buttons
									// below.
									if (videoContainer != null && !videoContainer.isLicenseDownloaded() && videoContainer.getLicenseEndTime() == null) {
										return;
									}
								} else if (!dIsEnqueued && !dIsPaused) {
									if (isAdded() && area.viewContainerB.findViewById(R.id.movie_detail_download_button) != null) {
										area.viewContainerB.findViewById(R.id.movie_detail_download_button).setBackgroundDrawable(getResources().getDrawable(R.drawable.grey_purple_background_selector));
										((Button) area.viewContainerB.findViewById(R.id.movie_detail_download_button)).setText(getString(R.string.label_button_queue));
										area.viewContainerB.findViewById(R.id.movie_detail_download_button).setVisibility(View.VISIBLE);
										area.viewContainerB.findViewById(R.id.movie_detail_download_button).setClickable(true);
										((Button) area.viewContainerB.findViewById(R.id.movie_detail_download_button)).setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {

												Intent intent = new Intent(getActivity(), HomeActivity.class);
												intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
												intent.putExtra(Constants.EXTRA_OPEN_DOWNLOAD, true);
												startActivity(intent);
											}
										});
									}
									if (mSerieDetailFragmentActive) {
										area.viewContainerB.findViewById(R.id.movie_detail_play_button).setVisibility(View.GONE);
										
										// Series pages show the running percentage on the label
										// and stop here, so the rights-based buttons below cannot
										// bring the play button back.
										String progressString = getString(R.string.download_status_started) + " " + videoContainer.getDownloadPercentage() + "%";
										TextView inPorgressLabel = (TextView) area.viewContainerB.findViewById(R.id.movie_detail_download_inprogress_label);
										inPorgressLabel.setText(progressString);
										area.viewContainerB.findViewById(R.id.movie_detail_download_inprogress_label).setVisibility(View.VISIBLE);
										area.viewContainerB.findViewById(R.id.movie_detail_download_enqueued_label).setVisibility(View.GONE);
										area.viewContainerB.findViewById(R.id.movie_detail_download_complete_label).setVisibility(View.GONE);
										area.viewContainerB.findViewById(R.id.movie_detail_detail_label).setVisibility(View.GONE);
										area.viewContainerB.findViewById(R.id.movie_detail_rent_button).setVisibility(View.GONE);
										return;
									}
								} else {
									if (area.viewContainerB.findViewById(R.id.movie_detail_download_button) != null) {
										area.viewContainerB.findViewById(R.id.movie_detail_download_button).setBackgroundDrawable(getResources().getDrawable(R.drawable.grey_purple_background_selector));
										((Button) area.viewContainerB.findViewById(R.id.movie_detail_download_button)).setText(getString(R.string.label_button_queue));
										area.viewContainerB.findViewById(R.id.movie_detail_download_button).setVisibility(View.VISIBLE);
										area.viewContainerB.findViewById(R.id.movie_detail_download_button).setClickable(true);
										((Button) area.viewContainerB.findViewById(R.id.movie_detail_download_button)).setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {

												Intent intent = new Intent(getActivity(), HomeActivity.class);
												intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
												intent.putExtra(Constants.EXTRA_OPEN_DOWNLOAD, true);
												startActivity(intent);
											}
										});
									}
									// Queued or paused series downloads show the queued label and
									// also stop here.
									if (mSerieDetailFragmentActive) {
										area.viewContainerB.findViewById(R.id.movie_detail_play_button).setVisibility(View.GONE);
										
										area.viewContainerB.findViewById(R.id.movie_detail_download_inprogress_label).setVisibility(View.GONE);
										area.viewContainerB.findViewById(R.id.movie_detail_download_enqueued_label).setVisibility(View.VISIBLE);
										return;
									}
								}
							}
						}

						// Runs for fake entries, or once the rights list for this content is
						// loaded; otherwise only the download-state views above change.
						if(!(area.isOpened) || getDataModel().getAggregatedContentRightsList(contentId) != null) {

							if(!(area.isOpened)) {
								// For a fake entry only S_VOD content gets buttons, the offline
								// play button when a visible copy is complete and the fake play
								// button otherwise, plus a fake download button while nothing is
								// downloaded; other types, including a null type, show only the
								// detail label.
								if(area.vodType == VOD_TYPE.S_VOD) {
									if(videoContainer != null && videoContainer.isLocallyVisible() && dIsCompleted) {

										showPlayOfflineButton(area.viewContainerB, area.posterView, contentId);
									} else {

										showFakePlayButton(area, contentId);
									}

									if(!(dIsPresent)) {
										showFakeDownloadButton(area, contentId);
									}

								} else {
									showDetailLabel(area.viewContainerB); 
								}

							} else {

								if(!area.canWatch) {

									if(getDataModel().getUser() != null) {

										if (area.userClusterName.equals("SUBSCRIBER") || area.userClusterName.equals("SUPERVIP") 
												|| area.userClusterName.equals("VIP") || area.userClusterName.equals("TEST") 
												|| area.userClusterName.equals("TRIALIST")) {

											if (getDataModel().getAggregatedContentRightsList(contentId).getVariantsList().get(0).getSolutionOfferList() != null
													&& containsRentRight(getDataModel().getAggregatedContentRightsList(contentId).getVariantsList().get(0).getSolutionOfferList())) {

												// Views are touched only while the fragment is
												// added, since the rights data may arrive after it
												// left.
												if(isAdded()){

													// The listener is chosen when the button is drawn:
													// rent when the device is registered, device
													// registration otherwise.
													if(!getDataModel().getAggregatedContentRightsList(contentId).isDeviceRegisterd()) {
														showRentButton(area.viewContainerB, area.price, new View.OnClickListener() {
															@Override
															public void onClick(View v) {

																performRegisterDevice(contentId);
															}
														});
													} else {
														showRentButton(area.viewContainerB, area.price, new View.OnClickListener() {
															@Override
															public void onClick(View v) {

																performRent(contentId);
															}
														});
													}
												}
											} else {
												// Joins title and subtitle with a full stop and a
												// line break: "A||B" gives "A.\nB".
												final String finalMessage = getAreaCTitle(ServerDataManager.getInstance().getDataModel().getStringProperty("message.info.areac.messaggio3")) +  ".\n" + getAreaCSubTitle(ServerDataManager.getInstance().getDataModel().getStringProperty("message.info.areac.messaggio3"));

												if(isAdded()){

													if(getDataModel().getAggregatedContentRightsList(contentId).isDeviceRegisterd()) {
														showPlayStreamingButton(area.canWatch, area.viewContainerB, area.posterView, new View.OnClickListener() {
															@Override
															public void onClick(View v) {

																CustomAlertDialog.makeDialog(getActivity(), null, finalMessage, false, true, false, "OK" ,"" ,Gravity.CENTER, false, false, null).show();
															}
														});

														// The download button is drawn disabled and, like
														// play, only shows the message.
														showDownloadButton(area.viewContainerB, dIsPresent, true, dIsExpired, new View.OnClickListener() {
															@Override
															public void onClick(View v) {

																CustomAlertDialog.makeDialog(getActivity(), null, finalMessage, false, true, false, "OK" ,"" ,Gravity.CENTER, false, false, null).show();
															}
														});
													} else {
														showPlayStreamingButton(area.canWatch, area.viewContainerB, area.posterView, new View.OnClickListener() {
															@Override
															public void onClick(View v) {

																performRegisterDevice(contentId);
															}
														});

														showDownloadButton(area.viewContainerB, dIsPresent, true, dIsExpired, new View.OnClickListener() {
															@Override
															public void onClick(View v) {

																performRegisterDevice(contentId);
															}
														});
													}
												}
											}
										} else if (area.userClusterName.equals("REGISTERED")) {
											// "REGISTERED" users get a rent button only when a
											// rental right exists; otherwise no buttons are set
											// here.
											if (getDataModel().getAggregatedContentRightsList(contentId).getVariantsList().get(0).getSolutionOfferList() != null
													&& containsRentRight(getDataModel().getAggregatedContentRightsList(contentId).getVariantsList().get(0).getSolutionOfferList())) {
												// Rent, or register the device first, as for an ex-subscriber
												if(isAdded()){
													// Read once when drawn, so the click keeps this
													// value even if registration changes before the tap.
													final boolean registered = getDataModel().getAggregatedContentRightsList(contentId).isDeviceRegisterd();
													showRentButton(area.viewContainerB, area.price, new View.OnClickListener() {
														@Override
														public void onClick(View v) {

															if (registered)
																performRent(contentId);
															else
																performRegisterDevice(contentId);
														}
													});
												}
											}
										} else if (area.userClusterName.equals("EXTRIALIST") || area.userClusterName.equals("EXSUBSCRIBER")) {
											if (getDataModel().getAggregatedContentRightsList(contentId).getVariantsList().get(0).getSolutionOfferList() != null
													&& containsRentRight(getDataModel().getAggregatedContentRightsList(contentId).getVariantsList().get(0).getSolutionOfferList())) {
												//Mostrare pulsante attivazioni con registrazione dispositivo e anche noleggio
												if(isAdded()){

													if(getDataModel().getAggregatedContentRightsList(contentId).isDeviceRegisterd()) {
														showRentButton(area.viewContainerB, area.price, new View.OnClickListener() {
															@Override
															public void onClick(View v) {

																performRent(contentId);
															}
														});
													}else {
														showRentButton(area.viewContainerB, area.price, new View.OnClickListener() {
															@Override
															public void onClick(View v) {

																performRegisterDevice(contentId);
															}
														});
													}
												}
											} else {
												final String finalMessage = getAreaCTitle(ServerDataManager.getInstance().getDataModel().getStringProperty("message.info.areac.messaggio6")) +  ".\n" + getAreaCSubTitle(ServerDataManager.getInstance().getDataModel().getStringProperty("message.info.areac.messaggio6"));
												// OK on the suspended-subscription message offers the reactivation.
												final CustomAlertDialog.CustomAlertDialogListener reactivate = new CustomAlertDialog.CustomAlertDialogListener() {
													@Override
													public void onPositiveButtonPressed() {
														subscriptionReactivation();
													}

													@Override
													public void onNegativeButtonPressed() {
													}
												};

												if(isAdded()){

													if(getDataModel().getAggregatedContentRightsList(contentId).isDeviceRegisterd()) {
														showPlayStreamingButton(area.canWatch, area.viewContainerB, area.posterView, new View.OnClickListener() {
															@Override
															public void onClick(View v) {

																CustomAlertDialog.makeDialog(getActivity(), null, finalMessage, false, true, false, "OK" ,"" ,Gravity.CENTER, false, false, reactivate).show();
															}
														});

														showDownloadButton(area.viewContainerB, dIsPresent, true, dIsExpired, new View.OnClickListener() {
															@Override
															public void onClick(View v) {
																
																CustomAlertDialog.makeDialog(getActivity(), null, finalMessage, false, true, false, "OK" ,"" ,Gravity.CENTER, false, false, reactivate).show();
															}
														});
													} else {
														showPlayStreamingButton(area.canWatch, area.viewContainerB, area.posterView, new View.OnClickListener() {
															@Override
															public void onClick(View v) {

																performRegisterDevice(contentId);
															}
														});

														showDownloadButton(area.viewContainerB, dIsPresent, true, dIsExpired, new View.OnClickListener() {
															@Override
															public void onClick(View v) {
																
																performRegisterDevice(contentId);
															}
														});
													}
												}
											}
										}
									}else {

										// With no user, a rental right or a "PPV" first variant
										// gives a rent button that asks for login; otherwise play
										// and download both ask for login.
										if (getDataModel().getAggregatedContentRightsList(contentId).getVariantsList().get(0).getSolutionOfferList() != null 
												&& containsRentRight(getDataModel().getAggregatedContentRightsList(contentId).getVariantsList().get(0).getSolutionOfferList())
												|| (contentData != null && contentData.getAggregatedContentDetails() != null && contentData.getAggregatedContentDetails().getVariantsList().get(0).getContentType().equals("PPV"))) { 

											if(isAdded() && isAdded()){
												showRentButton(area.viewContainerB, area.price, new View.OnClickListener() {
													@Override
													public void onClick(View v) {

														LoginDialog loginDialog = new LoginDialog();
														loginDialog.show(getFragmentManager(), "LoginDialog");
													}
												});
											}
										}else { 
										
											if(isAdded()) {
												
												showPlayStreamingButton(true, area.viewContainerB, area.posterView, new View.OnClickListener() {
													@Override
													public void onClick(View v) {

														LoginDialog loginDialog = new LoginDialog();
														loginDialog.show(getFragmentManager(), "LoginDialog");
													}
												});

												showDownloadButton(area.viewContainerB, dIsPresent, true, dIsExpired, new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														
														LoginDialog loginDialog = new LoginDialog();
														loginDialog.show(getFragmentManager(), "LoginDialog");
													}
												});
											}
										}
									}
								}else { 
									// A user who can watch and has a visible completed copy gets
									// the offline play button.
									if (videoContainer != null && videoContainer.isLocallyVisible() && dIsCompleted) {
										if(isAdded()) {
											showPlayOfflineButton(area.viewContainerB, area.posterView, contentId);
										}
									} else {

										// On a registered device play and download run the
										// subclass actions, with the series flag choosing the
										// episode methods.
										if(getDataModel().getAggregatedContentRightsList(contentId).isDeviceRegisterd()) {

											if(isAdded()){

												showPlayStreamingButton(area.canWatch, area.viewContainerB, area.posterView, new View.OnClickListener() {
													@Override
													public void onClick(View v) {

														if (mSerieDetailFragmentActive) {
															episodeStartPlay(contentId);
														} else {
															performPlayCheck(contentId);
														}
													}
												});

												// Read before showDownloadButton so the click can
												// pass this view on to the download method.
												final View downloadButton = area.viewContainerB.findViewById(R.id.movie_detail_download_button);
												showDownloadButton(area.viewContainerB, dIsPresent, false, dIsExpired, new View.OnClickListener() {
													@Override
													public void onClick(View v) {

														downloadStartedFromFragment = true;
														
														if (mSerieDetailFragmentActive) {
															episodeStartDownload(contentId, downloadButton);
														} else {
															performDownload(contentId, downloadButton);
														}
													}
												});
											}
										}else {

											// On an unregistered device both buttons start device
											// registration.
											if(isAdded()){
												showPlayStreamingButton(area.canWatch, area.viewContainerB, area.posterView, new View.OnClickListener() {
													@Override
													public void onClick(View v) {

														performRegisterDevice(contentId);
													}
												});

												showDownloadButton(area.viewContainerB, dIsPresent, false, dIsExpired, new View.OnClickListener() {
													@Override
													public void onClick(View v) {

														performRegisterDevice(contentId);
													}
												});
											}
										}
									}
								}
							}
						} 
													
					}
				}
			});
		}
	}
	
	
	/**
	 * Update View Buttons with percentage of download completion
	 * @param contentId
	 * @param progress
	 */
	protected void onDownloadProgress(final int contentId, final int progress) {
		
		// Same view updates as onDownloadProgressUpdate, but with the localized prefix and only
		// while the fragment is attached. Example: 42 gives the download_status_started text
		// followed by " 42%".
		if (isAdded() && !isDetached() && getActivity() != null) {

			final String progressString = getString(R.string.download_status_started) + " " + progress + "%"; 
			
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					AreaBInputSet area = areaInputs.get(contentId);
					if (isTablet) {
						if (area != null && area.viewContainerB.findViewById(R.id.movie_detail_download_inprogress_label).getVisibility() == View.VISIBLE) {
							TextView inPorgressLabel = (TextView) area.viewContainerB.findViewById(R.id.movie_detail_download_inprogress_label);
							inPorgressLabel.setText(progressString);
						}
					} else {
						if (area != null && area.viewContainerB.findViewById(R.id.movie_detail_download_button) != null) {
							if (area.viewContainerB.findViewById(R.id.movie_detail_download_button).getVisibility() == View.VISIBLE) {
								((Button) area.viewContainerB.findViewById(R.id.movie_detail_download_button)).setText(progressString);
							}
						}
						if (mSerieDetailFragmentActive) {
							if (area != null && area.viewContainerB.findViewById(R.id.movie_detail_play_button) != null) {
								if (area.viewContainerB.findViewById(R.id.movie_detail_play_button).getVisibility() == View.VISIBLE) {
									area.viewContainerB.findViewById(R.id.movie_detail_play_button).setVisibility(View.GONE);
								}
							}
							if (area != null && area.viewContainerB.findViewById(R.id.movie_detail_download_inprogress_label) != null) {
								if (area.viewContainerB.findViewById(R.id.movie_detail_download_inprogress_label).getVisibility() == View.VISIBLE) {
									((TextView) area.viewContainerB.findViewById(R.id.movie_detail_download_inprogress_label)).setText(progressString);
								}
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * show the play offline button
	 * @param contentId
	 */
	protected void onDownloadCompleted(final int contentId) {
		// Shows the offline play button only when the stored copy is locally visible; ids without
		// an area entry are ignored.
		if (isAdded() && !isDetached() && getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AreaBInputSet area = areaInputs.get(contentId);
					if (area != null) {
						VideoContainer videoContainer = Utils.getStoredContainer(String.valueOf(contentId));
						if (videoContainer != null && videoContainer.isLocallyVisible())
							showPlayOfflineButton(area.viewContainerB, area.posterView, contentId);
					}
				}
			});
		}
	}
	
	
	
	/**
	 * Content id the concrete page shows.
	 */
	public abstract int getContentId();
	
	/**
	 * Implements ReloadInterface, the interface under which registerForReload hands this fragment
	 * to its host.
	 */
	@Override
	public void doReload() {
			
		// si ricarica tutta la schermata
		loadData();
	}
}
