/*
 * Connects the screens to the network layer and the data caches. Each request method forwards a
 * typed parameter object to NetworkService. The matching ...Loaded or ...Failed method takes the
 * parsed result or error code, stores data in the shared DataModel or DataPreferenceStore, and
 * posts a Message with a Constants.Message code to internalHandler, which UI Handlers join through
 * addBaseMessageListener. Failures also resolve a user-facing error text from server properties
 * and show it as a dialog on the activity at the top of the stack kept by addActivityStack.
 * initData must run before the image helpers, because it creates the image download service.
 */
package it.mediaset.premiumplay.data;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.MyConstants;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.activity.UpdateActivity;
import it.mediaset.premiumplay.cast.Cast;
import it.mediaset.premiumplay.cast.CastManager;
import it.mediaset.premiumplay.data.model.AggregatedContentDetails;
import it.mediaset.premiumplay.data.model.AggregatedContentRightsData;
import it.mediaset.premiumplay.data.model.CDNData;
import it.mediaset.premiumplay.data.model.ClusterData;
import it.mediaset.premiumplay.data.model.ContentData;
import it.mediaset.premiumplay.data.model.ContentDetailData;
import it.mediaset.premiumplay.data.model.ContentInfo;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.model.MenuData;
import it.mediaset.premiumplay.data.model.RatingData;
import it.mediaset.premiumplay.data.model.SettingsData;
import it.mediaset.premiumplay.data.model.SolutionOfferData;
import it.mediaset.premiumplay.data.model.SolutionOfferPriceData;
import it.mediaset.premiumplay.data.model.SubtitlesLang;
import it.mediaset.premiumplay.data.model.TagData;
import it.mediaset.premiumplay.data.model.UserData;
import it.mediaset.premiumplay.data.model.Variant;
import it.mediaset.premiumplay.data.model.VideoData;
import it.mediaset.premiumplay.data.model.xml.AdvXMLObject;
import it.mediaset.premiumplay.data.net.GetSettingsResponse;
import it.mediaset.premiumplay.data.net.KeepAliveResponse;
import it.mediaset.premiumplay.data.net.SetRatingResponse;
import it.mediaset.premiumplay.data.params.CheckAggregatedContentRightsParams;
import it.mediaset.premiumplay.data.params.GetAdvParams;
import it.mediaset.premiumplay.data.params.GetAggregatedContentDetailsParams;
import it.mediaset.premiumplay.data.params.GetArrayContentListParams;
import it.mediaset.premiumplay.data.params.GetCDNParams;
import it.mediaset.premiumplay.data.params.GetCatalogueTreeArrayListParams;
import it.mediaset.premiumplay.data.params.GetCategoryByTagNameParams;
import it.mediaset.premiumplay.data.params.GetColdStartContentListParams;
import it.mediaset.premiumplay.data.params.GetContentListParams;
import it.mediaset.premiumplay.data.params.GetFavoriteParams;
import it.mediaset.premiumplay.data.params.GetHeaderInfoParams;
import it.mediaset.premiumplay.data.params.GetMenuItemsParams;
import it.mediaset.premiumplay.data.params.GetNewsParams;
import it.mediaset.premiumplay.data.params.GetPriceParams;
import it.mediaset.premiumplay.data.params.GetSettingsParams;
import it.mediaset.premiumplay.data.params.GetSimilarContentsParams;
import it.mediaset.premiumplay.data.params.GetStaticArrayListParams;
import it.mediaset.premiumplay.data.params.GetSuggestedListParams;
import it.mediaset.premiumplay.data.params.GetTagArrayContentListParams;
import it.mediaset.premiumplay.data.params.KeepAliveParams;
import it.mediaset.premiumplay.data.params.NotifyDownloadParams;
import it.mediaset.premiumplay.data.params.PurchaseItemPGWParams;
import it.mediaset.premiumplay.data.params.RatingParams;
import it.mediaset.premiumplay.data.params.ReactiveSubscriptionParams;
import it.mediaset.premiumplay.data.params.RegisterDeviceParams;
import it.mediaset.premiumplay.data.params.RemoveLastViewedContentParams;
import it.mediaset.premiumplay.data.params.ResetPinParams;
import it.mediaset.premiumplay.data.params.SearchContentsParams;
import it.mediaset.premiumplay.data.params.SetFavoriteParams;
import it.mediaset.premiumplay.dialog.CustomAlertDialog;
import it.mediaset.premiumplay.dialog.GenericDialog;
import it.mediaset.premiumplay.discretix.controller.DownloadController;
import it.mediaset.premiumplay.download.DataProvider;
import it.mediaset.premiumplay.interfaces.PropertiesRequestListener;
import it.mediaset.premiumplay.net.engine.ImageDownloadService;
import it.mediaset.premiumplay.net.engine.ImageDownloadTask;
import it.mediaset.premiumplay.user.settings.SettingsFactory;
import it.mediaset.premiumplay.util.MessageDispatcher;
import it.mediaset.premiumplay.utils.CDNUtils;
import it.mediaset.premiumplay.utils.ImageUrlCreator;
import it.mediaset.premiumplay.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerDataManager implements DataProvider {
	
	/**
	 * Static fallback activity, used only to start UpdateActivity when mActivity is null. initData
	 * sets it back to null, so it is consulted only if setAppContext is called before initData or
	 * again after it.
	 */
	private static Activity appContext = null;
	/**
	 * Activity recorded by initData and cleared by reset. Its presence is what isInitialized
	 * reports, and it is the first choice for starting UpdateActivity.
	 */
	private Activity mActivity;

	private boolean isInit = false;
	
	/**
	 * Remember-me flag from the last login or silent login. The login and logout callbacks persist
	 * it, so its value when the callback runs decides what is stored.
	 */
	private boolean rememberUsername;
	private String loginUsername;
	private String loginPassword;
	
	private String tokenloginFB;
	
	private String versionName;
	
	/**
	 * In-memory store that the callbacks fill before they post their Message, so a listener
	 * handling the Message can read the data from it.
	 */
	private DataModel dataModel;
	private DataPreferenceStore dataStore;
	/**
	 * Receives this instance at construction.
	 */
	private NetworkService networkService;

	/**
	 * Builds the thumbnail URLs that the getImage methods use both as download address and,
	 * URL-encoded, as cache file name.
	 */
	private ImageUrlCreator imgUrlManager;

	/**
	 * Created only by initData. downloadImage and the three-argument getImage dereference it, so
	 * they must not run before initData.
	 */
	private ImageDownloadService imageService;

	private MenuData menuData;

	public static final int MSG_INIT_COMPLETED		= 0x001;
	public static final int MSG_INIT_FAILED			= 0x002;
	public static final int MSG_LOGIN_COMPLETED    	= 0x003;
	public static final int MSG_LOGIN_FAILED 	   	= 0x004;
	public static final int MSG_GET_MENU_COMPLETED 	= 0x005;
	public static final int MSG_GET_MENU_FAILED 	= 0x006;
	
	private static ServerDataManager instance = null;
	/**
	 * Raw stack of activities pushed by addActivityStack. decodeMessageErrorWithDialog shows
	 * dialogs only on its top element.
	 */
	private Stack stackActivity;
	
	/**
	 * Dispatcher that receives every result Message this class posts. Handlers join it through
	 * addBaseMessageListener.
	 */
	private MessageDispatcher internalHandler = new MessageDispatcher() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
	
	/**
	 * Second dispatcher that receives only the properties-loaded Message. Listeners that care only
	 * about properties join it through addPropertiesBaseMessageListener and do not have to filter
	 * the main stream.
	 */
	private MessageDispatcher propertiesInternalHandler = new MessageDispatcher() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    };
    
    /**
     * Creates the single instance lazily on the first call. All screens share its caches,
     * listeners and activity stack.
     */
    public static ServerDataManager getInstance(){
    	if(instance == null){
    		instance = new ServerDataManager();
    	}

    	return instance;
    }
    
    /**
     * Private, so instances come only from getInstance. The model, preference store, network
     * service and URL builder exist from construction; the image service is created later by
     * initData.
     */
    private ServerDataManager(){
		dataModel 		= new DataModel();
		dataStore		= new DataPreferenceStore();
		networkService 	= new NetworkService(this);
		imgUrlManager 	= new ImageUrlCreator();
	}

	/**
     * Sets the fallback activity used to start the update screen
     * @param _appContext
     */
    public static void setAppContext(Activity _appContext) {
    	appContext = _appContext;
    }

	public DataModel getDataModel() {
		return dataModel;
	}

	public DataPreferenceStore getDataStore() {
		return dataStore;
	}

	public NetworkService getNetworkService() {
		return networkService;
	}

	public ImageUrlCreator getImgUrlManager() {
		return imgUrlManager;
	}
	
	/**
	 * Prefetches an image into the cache directory without showing it. The file is named
	 * URLEncoder.encode(url), the same naming removeImage and getImage use, so those lookups later
	 * find a prefetched URL. Null or empty URLs are ignored.
	 */
	public void  downloadImage(String url){
		Log.i("getImage", "downloadImage url["+url+"]");
		if(url!=null && url.length()>0){
			final String urlPicturesID = url;
            imageService.getImage(urlPicturesID, URLEncoder.encode(urlPicturesID), new Handler(){
                
                @Override
                public void handleMessage(Message msg) {
                    
                    // image retrieved
                    if(msg.what == ImageDownloadTask.SERVER_IMAGE_RETRIEVED){
                        String  imageid 	   = msg.getData().getString("imageId");
                        String  imageCachePath = msg.getData().getString("imageCachePath");
                        byte[]  data		   = msg.getData().getByteArray("data");
                        
                        Log.i("getImage","downloadImage imgUrlManager ImageDownloadTask.SERVER_IMAGE_RETRIEVED imageid["+imageid+"]imageCachePath["+imageCachePath+"]data["+ data +"]");
                        
                        try{
                            // Writes the received bytes to the path the download task reported. An
                            // IOException is only printed, so a failed write leaves no usable file
                            // and a later getImage call fetches the image again.
                            FileOutputStream fos = new FileOutputStream(imageCachePath);
                            fos.write(data);
                            
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    
                    }
                    // image retrieval failed
                    else if(msg.what == ImageDownloadTask.SERVER_IMAGE_RETRIEVAL_FAILED){
                    	Log.i("getImage","downloadImage imgUrlManager ImageDownloadTask.SERVER_IMAGE_RETRIEVAL_FAILED "+msg.getData().getString("imageId"));
                    }
                }
            },InfinityApplication.getContext().getCacheDir().getAbsolutePath(),"");
        
		}
		
	}
	
	/**
	 * Deletes the cached copy of an image. It tries the cache directory first and the files
	 * directory only when no cache copy exists, so at most one copy is removed per call.
	 * Exceptions are printed and swallowed.
	 */
	public void  removeImage(String  url){
			InfinityApplication.log.i("removeImage url["+url+"]");
			if(url!=null){
				try{
					// URLEncoder.encode with one argument uses the platform default charset. The
					// resulting name has to match how downloadImage and getImage named the file,
					// or the delete misses it.
					File f = new File(InfinityApplication.getContext().getCacheDir().getAbsolutePath(),URLEncoder.encode(url));
					
					InfinityApplication.log.i("removeImage f["+f.getAbsolutePath()+"]f.exists()["+f.exists()+"]");
					if(f.exists()){
						boolean deleted = f.delete();
						InfinityApplication.log.i("removeImage f["+f.getAbsolutePath()+"]deleted["+deleted+"]");
					}else{
						f = new File(InfinityApplication.getContext().getFilesDir().getAbsolutePath(),URLEncoder.encode(url));
						InfinityApplication.log.i("removeImage f["+f.getAbsolutePath()+"]f.exists()["+f.exists()+"]");
						if(f.exists()){
							boolean deleted = f.delete();
							InfinityApplication.log.i("removeImage f["+f.getAbsolutePath()+"]deleted["+deleted+"]");
						}
					}
					
				}catch(Exception ex){
					ex.printStackTrace();
				}
		}
	}
	

	/**
	 * Shows a thumbnail whose URL is built from the content's base URL. The work is posted to a
	 * Handler created on the calling thread, so the caller needs a Looper and the view changes
	 * later on that thread. A copy in the cache directory wins over one in the files directory.
	 * When neither exists, or urlPicturesID is null, it falls back to the three-argument getImage,
	 * which builds its URL without the base URL and downloads it.
	 */
	public void getImage(final ImageView view, final String  urlPicturesID, final String type,final VideoData videoData){
		
		final Handler handler = new Handler();
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				
				if(urlPicturesID!=null){
					try{
						// videoData must be non-null here. A NullPointerException is caught below
						// and only printed, which leaves the view untouched.
						final String url = imgUrlManager.createThumbsURL(videoData.getBaseUrl(),urlPicturesID, type);

						File f = new File(InfinityApplication.getContext().getCacheDir().getAbsolutePath(),URLEncoder.encode(url));
						if(f.exists()){
							view.setImageDrawable(BitmapDrawable.createFromPath(f.getAbsolutePath()));
						}else{
							f = new File(InfinityApplication.getContext().getFilesDir().getAbsolutePath(),URLEncoder.encode(url));
							if(f.exists()){
								view.setImageDrawable(BitmapDrawable.createFromPath(f.getAbsolutePath()));
							}else{
								try{
									// Any exception thrown by the fallback is dropped without a
									// log.
									getImage(view,urlPicturesID, type);
								}catch(Exception ex){
								}
							}
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					getImage(view,urlPicturesID, type);
				}
			}
		});
	}
	
	
	/**
	 * Loads a thumbnail for an id and type. The URL from ImageUrlCreator also names the cache
	 * file. A cached file is shown at once; otherwise the image service downloads the image and
	 * the callback shows it, or a placeholder chosen by type. A null URL, a null view or an empty
	 * URL leave the view as it is.
	 */
	public void getImage(final ImageView view, final String  urlPicturesID, final String type){
		
		final Handler handler = new Handler();
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				
				String url = imgUrlManager.createThumbsURL(urlPicturesID, type);
				if(url != null){

							InfinityApplication.log.d("Image URL: " + url);
							if(view != null && url.length()>0) {
								// Only the cache directory is checked here; the four-argument
								// overload also looks in the files directory.
								File f = new File(InfinityApplication.getInstance().getApplicationContext().getCacheDir(),URLEncoder.encode(url));
								if(f.exists()){
									view.setImageDrawable(BitmapDrawable.createFromPath(f.getAbsolutePath()));
					            }else{
						            try{
										imageService.getImage(url, URLEncoder.encode(url), new Handler(){
										@Override
										public void handleMessage(Message msg) {
					                        
											// image retrieved
											if(msg.what == ImageDownloadTask.SERVER_IMAGE_RETRIEVED){
												// The drawable is decoded from the path the download
												// task stored the file at, not from bytes in the
												// message.
												view.setImageDrawable(BitmapDrawable.createFromPath(msg.getData().getString("imageCachePath")));
					                        	
											}
											// image retrieval failed: show the placeholder for the type
											else if(msg.what == ImageDownloadTask.SERVER_IMAGE_RETRIEVAL_FAILED){
												// type is compared by reference with the Constants
												// values, so only those constant instances select
												// the vertical, horizontal-collection or header
												// placeholder. Example: HEADER shows
												// infinity_placeholder_image_header, and any other
												// value falls through to the poster placeholder.
												if(type == Constants.PARAMS_IMAGE_SERVICE.VERTICAL)
				                        		   	view.setImageResource(R.drawable.infinity_placeholder_poster);
				                        	    else if(type == Constants.PARAMS_IMAGE_SERVICE.HORIZONTAL_COLLECTION)
				                        	    	view.setImageResource(R.drawable.infinity_placeholder_poster_horizontal);
				                        	    else if(type == Constants.PARAMS_IMAGE_SERVICE.HEADER)
				                        	    	view.setImageResource(R.drawable.infinity_placeholder_image_header);
				                        	    else
				                        	    	view.setImageResource(R.drawable.infinity_placeholder_poster);
											}
										}
									},true);
								}catch(Exception ex){	
									ex.printStackTrace();
									
								}
								
					        }
							}
						
				 }
			}
		});
	}

	/**
	 * Prepares the preference store for the given activity. This is kept separate from initData.
	 */
	public void initDataStore(Activity activity) {
		dataStore.init(activity);
	}

	/**
	 * @param cacheDir
	 * @param activity
	 */
	public void initData(String cacheDir, Activity activity) {
		// Must run before any image call. It creates the image service over cacheDir, records the
		// activity, and clears the static fallback, so UpdateActivity is then started from this
		// activity.
		imageService = new ImageDownloadService(cacheDir);
		mActivity = activity;
		appContext = null;

		try {
			// The installed versionCode is kept in the model. A NameNotFoundException is only
			// printed and leaves the version unset.
			int currentVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
			dataModel.setCurrentVersion(currentVersion);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// The settings factory is built from this activity and its settings are pushed into the
		// model at once, which also posts GET_SETTINGS_USER_LOADED.
		settingsFactory = new SettingsFactory(activity);
		setSettingsFactory(settingsFactory);
		getSettingsUserLoaded(getSettingsFactory().getSettings());

	}

	/**
	 * True between initData and reset. It tests mActivity only, not the image service or any
	 * cached data.
	 */
	public boolean isInitialized() {
		return mActivity != null;
	}

    /**
     * Clears only mActivity. The image service, caches and listeners survive, and appContext stays
     * as initData left it.
     */
    public void reset() {
		mActivity = null;
	}

	
	/**
	 * The request methods from here on only forward their parameters to NetworkService; each
	 * result arrives through the matching callback further down.
	 */
	public void requestGetUserRating(RatingParams param){
		networkService.requestGetUserRating(param);
	}
	
	public void requestGetRating(RatingParams param){
		networkService.requestGetRating(param);
	}
	
	public void requestSetRating(RatingParams param){
		networkService.requestSetRating(param);
	}
	
	public void requestGetFavourite(GetFavoriteParams param){
		networkService.requestGetFavorite(param);
	}
	
	/*
	 * Reset Pin
	 */
	public void requestResetPin(ResetPinParams param){
		networkService.requestResetPin(param);
	}
	
	public void requestSetFavorite(SetFavoriteParams param){
		networkService.requestSetFavorite(param);
	}
	
	public void requestGetSimilarContents(GetSimilarContentsParams param){
		networkService.requestGetSimilarContents(param);
	}
	
	/**
	 * Posts the literal code 102 with the error text in obj. Unlike most failures, no dialog is
	 * shown.
	 */
	public void getAllCategoriesFailed(String err){
		Message msg = Message.obtain();
		msg.what = 102;
		msg.obj = err;
		internalHandler.sendMessage(msg);
	}


	/**
	 * Copies the rating onto every cached detail item with this content id, so duplicate entries
	 * all receive it. The Message carries the id in arg1. A null detail list skips the copy, but
	 * the Message is still posted.
	 */
	public void getUserRatingLoaded(int dataContentID, RatingData ratingData){
		ArrayList<GenericData> genericData = dataModel.getDetailData();
	    if (genericData != null){
	        for (int i=0; i<genericData.size(); i++){
	            if (genericData.get(i).getContentId() == dataContentID) genericData.get(i).setRatingData(ratingData);
	        }
	    }
	    Message msg = Message.obtain();
        msg.arg1 = dataContentID;
        msg.what = Constants.Message.GET_USER_RATING_LOADED;
        msg.obj = ratingData;
        internalHandler.sendMessage(msg);
	}
	
	public void getUserRatingFailed(String err){
	    Message msg = Message.obtain();
	    msg.what = Constants.Message.GET_USER_RATING_FAILED;
	    msg.obj = err;
	    internalHandler.sendMessage(msg);
	    decodeMessageErrorWithDialog(Constants.getUserRatingEndpoint(), err);
	}
	
	
	/**
	 * Unlike the user-rating callback, this one puts the content id in arg2, so listeners must
	 * read arg2 here. It also expects the detail list to exist.
	 */
	public void getRatingLoaded(int dataContentID, RatingData ratingData){
		ArrayList<GenericData> genericData = dataModel.getDetailData();
	    for (int i=0; i<genericData.size(); i++){
	        if (genericData.get(i).getContentId() == dataContentID) genericData.get(i).setRatingData(ratingData);
	    }
	     Message msg = Message.obtain();
	    msg.arg2 = dataContentID;
	    msg.what = Constants.Message.GET_RATING_LOADED;
	    msg.obj = ratingData;
	    internalHandler.sendMessage(msg);
	}
	
	/**
	 * The content id goes in arg1 and the error text in obj, and then the error dialog for the
	 * rating endpoint is shown.
	 */
	public void getRatingFailed(int contentId, String err){
	    Message msg = Message.obtain();
	    msg.what = Constants.Message.GET_RATING_FAILED;
	    msg.arg1 = contentId;
	    msg.obj = err;
	    internalHandler.sendMessage(msg);
	    decodeMessageErrorWithDialog(Constants.getRatingEndpoint(), err);
	}
	
	public void setRatingLoaded(SetRatingResponse setRatingResponse){
		Message msg = Message.obtain();
	    msg.obj = setRatingResponse;
	    msg.what = Constants.Message.SET_RATING_LOADED;
	    internalHandler.sendMessage(msg);
	}
	
	public void setRatingFailed(String err){
		Message msg = Message.obtain();
	    msg.what = Constants.Message.SET_RATING_FAILED;
	    msg.obj = err;
	    internalHandler.sendMessage(msg);
	    decodeMessageErrorWithDialog(Constants.setRatingEndpoint(), err);
	    
	}

	public void requestProperties() {
	    networkService.requestProperties();
	}
	
	/**
	 * Stores the server properties, then derives from them: technical packages and subscription
	 * types from paired keys, followed by the download bitrate update. Listeners on both
	 * dispatchers get GET_PROPERTIES_LOADED. Last, the installed versionCode is compared with
	 * Utils.getVersionCode() to decide whether to open UpdateActivity.
	 */
	public void getPropertiesLoaded(HashMap<String,String> propertiesList){
	    dataModel.setPropertiesList(propertiesList);
	    
	    // Each derived setting reads a value key together with its _images sibling, and the
	    // subscription type also reads its _labels sibling, so these keys have to stay in step.
	    dataModel.setTechnicalPackages(dataModel.getStringProperty("technicalPackages"),dataModel.getStringProperty("technicalPackages_images"));
	    dataModel.setSubscriptionType(dataModel.getStringProperty("abbonamentoType"),dataModel.getStringProperty("abbonamentoType_images"),dataModel.getStringProperty("abbonamentoType_labels")); 
	    
	    DownloadController.updateBitrate();
	    
	    Message msg = Message.obtain();
	    msg.what = Constants.Message.GET_PROPERTIES_LOADED;
	    msg.obj = propertiesList;
	    internalHandler.sendMessage(msg);
	    // A Message instance can be queued only once, so the properties dispatcher gets a copy
	    // made by Message.obtain(msg) rather than the same object.
	    propertiesInternalHandler.sendMessage(Message.obtain(msg));
		
		int app_versionCode = Utils.getVersionCode();
		

		try {
			int appVcode = InfinityApplication.getInstance().getPackageManager().getPackageInfo(InfinityApplication.getInstance().getPackageName(), 0).versionCode;
			
			Log.d("app.label.filters.tags", "UPDATE_CHECK appVcode["+appVcode+"]app_version["+app_versionCode+"]mActivity["+mActivity+"]");
			// An update is needed only when the installed code is strictly lower. Example:
			// installed 40 and required 41 opens UpdateActivity, while equal codes do nothing.
			// mActivity is preferred and appContext is the fallback; with neither set, nothing
			// starts.
			if(appVcode < app_versionCode){
				//Start update Activity
				if(mActivity!=null){
					Intent intent = new Intent(mActivity,UpdateActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP reuses an UpdateActivity already in the task and
					// removes the activities above it, instead of stacking another copy.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mActivity.startActivity(intent);
				}else if(appContext != null){
					Intent intent = new Intent(appContext, UpdateActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					appContext.startActivity(intent);
				}
			}
				
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	        
	}
	
	/**
	 * On failure only the main dispatcher is notified, not the properties one. The dialog uses the
	 * properties-file endpoint's message keys.
	 */
	public void getPropertiesFailed(String errorDescription){
	    Message msg = Message.obtain();
	    msg.what = Constants.Message.GET_PROPERTIES_FAILED;
	    msg.obj = errorDescription;
	    internalHandler.sendMessage(msg);
	    decodeMessageErrorWithDialog(Constants.getPropertiesFile(), errorDescription);
	}
	
	
	
	/**
	 * Set during initData from the activity. getSettingsFactory returns null before that.
	 */
	private SettingsFactory settingsFactory;
	/**
	 * @return the settingsFactory
	 */
	public SettingsFactory getSettingsFactory() {
		return settingsFactory;
	}

	/**
	 * @param settingsFactory the settingsFactory to set
	 */
	public void setSettingsFactory(SettingsFactory settingsFactory) {
		this.settingsFactory = settingsFactory;
	}

	// GetSetting
	public void requestGetSettings(GetSettingsParams param) {
	    networkService.requestGetSettings(param);
	}
	
	public void getSettingsLoaded(GetSettingsResponse getSettingsResponse) {
	    Message msg = Message.obtain();
	    msg.obj = getSettingsResponse;
	    msg.what = Constants.Message.GET_SETTINGS_LOADED;
	    internalHandler.sendMessage(msg);
	}
	public void getSettingsFailed(String err) {
	    Message msg = Message.obtain();
	    msg.what = Constants.Message.GET_SETTINGS_FAILED;
	    msg.obj = err;
	    internalHandler.sendMessage(msg);
	    decodeMessageErrorWithDialog(Constants.getSettingsEndpoint(), err);
	}

	/**
	 * Stores the settings and posts GET_SETTINGS_USER_LOADED with no payload; listeners read the
	 * settings from the model.
	 */
	public void getSettingsUserLoaded(SettingsData settings) {
		dataModel.setAllSettings(settings);
		Message msg = Message.obtain();
	    msg.what = Constants.Message.GET_SETTINGS_USER_LOADED;
	    internalHandler.sendMessage(msg);
	}
	
	/**
	 * The listener methods are synchronized on this instance, so additions and removals on both
	 * dispatchers are serialized against each other.
	 */
	public synchronized void addBaseMessageListener(Handler listener) {
		internalHandler.addBaseMessageListener(listener);
	}

	public synchronized void removeBaseMessageListener(Handler listener) {
		internalHandler.removeBaseMessageListener(listener);
	}
	
	public synchronized void addPropertiesBaseMessageListener(Handler listener) {
		propertiesInternalHandler.addBaseMessageListener(listener);
	}

	public synchronized void removePropertiesBaseMessageListener(Handler listener) {
		propertiesInternalHandler.removeBaseMessageListener(listener);
	}
	
	/**
	 * Keeps the credentials and the remember flag so the callbacks can persist the flag later. The
	 * fourth argument to doLogin is always false from this method.
	 */
	public void login(String user, String pwd, boolean remember, String unique) {
		loginUsername = user;
		rememberUsername = remember;
		loginPassword = pwd;
		networkService.doLogin(loginUsername, loginPassword, remember, false, unique);
	}
	
	/**
	 * The mail is stored only when it is non-null, so a previously stored mail survives a login
	 * that returns none. The remember flag is stored either way.
	 */
	public void getLoginLoaded(String mail) {
		if (mail != null) {
			dataStore.storeLoginMail(mail);
		}
		dataStore.storeLoginRememberUser(rememberUsername);

		Message msg = Message.obtain();
	    msg.what = Constants.Message.GET_LOGIN_LOADED;
	    internalHandler.sendMessage(msg);
	}
	
	public void requestProperties(PropertiesRequestListener listener) {
		networkService.requestProperties(listener);
	}
	
	/**
	 * Even when login fails, the remember flag from this attempt is saved.
	 */
	public void getLoginFailed(String err) {
		dataStore.storeLoginRememberUser(rememberUsername);
		
		Message msg = Message.obtain();
	    msg.what = Constants.Message.GET_LOGIN_FAILED;
	    msg.obj = err;
	    internalHandler.sendMessage(msg);
	}
	
	/**
	 * Keeps the token and forwards it together with the device identifier and the FB user id.
	 */
	public void loginFB(String token, String unique, String fbUserID) {
		tokenloginFB = token;
		networkService.doLoginFB(token, unique, fbUserID);
	}
	// LOGIN WITH FACEBOOK
	public void getLoginFBLoaded() {
		// loginFB does not change rememberUsername, so this stores whatever the last password or
		// silent login left in it.
		dataStore.storeLoginRememberUser(rememberUsername);
			
		Message msg = Message.obtain();
		msg.what = Constants.Message.GET_LOGIN_FB_LOADED;
	    internalHandler.sendMessage(msg);
	}
	
	public void getLoginFBFailed(String err) {
		Message msg = Message.obtain();
	    msg.what = Constants.Message.GET_LOGIN_FB_FAILED;
	    msg.obj = err;
	    internalHandler.sendMessage(msg);
	    
	    decodeMessageErrorWithDialog(Constants.getLoginFBEndpoint(), err);
	}
	
	// SILENTLOGIN
	public void loginSilent(String unique) {
		// Silent login runs only when a mail from an earlier login is stored and is not blank. It
		// then forces remember on, so the success callback stores true.
		if (dataStore.retrieveLogiMail() != null && !dataStore.retrieveLogiMail().equalsIgnoreCase("")) {
			rememberUsername = true;
			networkService.doLogin(unique, dataStore.retrieveLogiMail());
		}
	}
	
	public void getLoginSilentLoaded() {
		dataStore.storeLoginRememberUser(rememberUsername);
			
		Message msg = Message.obtain();
		msg.what = Constants.Message.GET_LOGIN_SILENT_LOADED;
	    internalHandler.sendMessage(msg);
	}
	
	/**
	 * Silent-login failure posts the error text but shows no dialog.
	 */
	public void getLoginSilentFailed(String err) {
		Message msg = Message.obtain();
	    msg.what = Constants.Message.GET_LOGIN_SILENT_FAILED;
	    msg.obj = err;
	    internalHandler.sendMessage(msg);
	}
	
	public void requestGetProfile() {
	    networkService.doGetProfile();
	}
	
	/**
	 * The profile is stored before the Message is posted, so listeners can read the user from the
	 * model. The log call expects userData to be non-null.
	 */
	public void getProfileLoaded(UserData userData) {
		InfinityApplication.log.d("app.label.filters.tags","userData_getUsername["+userData.getUsername()+"]");
	    Message msg = Message.obtain();
	    dataModel.setUser(userData);
	    msg.what = Constants.Message.GET_PROFILE_LOADED;
	    internalHandler.sendMessage(msg);
	}
	
	/**
	 * A failed profile load also starts a logout before the error dialog appears.
	 */
	public void getProfileFailed(String errorDescription) {
	    Message msg = Message.obtain();
	    msg.what = Constants.Message.GET_PROFILE_FAILED;
	    msg.obj = errorDescription;
	    internalHandler.sendMessage(msg);
	    requestdoLogOut();
	    decodeMessageErrorWithDialog(Constants.getProfileEndpoint(), errorDescription);
	}


	public void requestdoLogOut() {
	    networkService.doLogOut();
	}

	public void getLogOutLoaded() {
		// Clearing the stored mail makes later loginSilent calls do nothing until a successful
		// login stores a new one.
		dataStore.storeLoginMail(null);
		rememberUsername = false;
		dataStore.storeLoginRememberUser(rememberUsername);
		
		Message msg = Message.obtain();
	    msg.what = Constants.Message.LOGOUT_LOADED;
	    internalHandler.sendMessage(msg);
	}



	
	/**
	 * Both the static array list and the array content cache are cleared before the request, so
	 * screens see no data until the response arrives.
	 */
	public void requestGetStaticArrayList(GetStaticArrayListParams params){
		getDataModel().ClearStaticArrayList();
		getDataModel().ClearArrayContentList();
		networkService.requestGetStaticArrayList(params);
	}

	/**
	 * Unpacks the parsed map by key: "arrayList", "totalResult", "tagsInArray" and "showTagCloud".
	 * The Integer and Boolean values are unboxed, so a missing key throws. Every element is cast
	 * to ContentData. For each non-NEWS category it builds content-list parameters, but it
	 * requests them only when this list is the favourites one.
	 */
	public void getStaticArrayListResponseLoaded(HashMap<String, Object> map, GetStaticArrayListParams params) {

		ArrayList<GenericData> arrayList = (ArrayList<GenericData>) map.get("arrayList");
		
		dataModel.setStaticArrayList_totalResult((Integer) map.get("totalResult"));

		dataModel.setTagsInArray((Integer) map.get("tagsInArray"));
		dataModel.setShowTagCloud((Boolean) map.get("showTagCloud"));
		
		dataModel.setStaticArrayList(params.getCategoryId(), arrayList);
		
		for(int i = 0; i<arrayList.size(); i++){
			ContentData contentCategory = ((ContentData)arrayList.get(i));
			
			if(!contentCategory.getContentType().equals("NEWS")){
			
				GetArrayContentListParams ContentListParams = new GetArrayContentListParams(contentCategory.getCategoryId());
				ContentListParams.setContentType(contentCategory.getContentType());
				ContentListParams.setCategoryID(contentCategory.getCategoryId());
				ContentListParams.setCategoryName(contentCategory.getCategoryName());
				// The anonymous flag follows whether a user profile is loaded in the model.
				if(getDataModel().getUser() != null)
					  ContentListParams.setAnonymous(false);
				  else
					  ContentListParams.setAnonymous(true);
				  // The page size comes from the property "app.homepages.array.hits".
				  ContentListParams.setHits(getDataModel().getIntegerProperty("app.homepages.array.hits"));
				  ContentListParams.setCallerPage(getDataModel().getCallerPage());
				  ContentListParams.setCallerPageId(getDataModel().getCallerPageId());
				  ContentListParams.setCallerPageName(getDataModel().getCallerPageName());
				  // only the favourites carousels are loaded right away
				  if(params!=null && params.getCategoryId() == Constants.EMBEDDED_IDS.favourites.intValue())
					  requestGetArrayContentList(ContentListParams);
				
				
			}
			
		}
		
 		Message msg = Message.obtain();
		// The category id in arg1 lets listeners look up the list just stored under that id.
		msg.arg1 = params.getCategoryId();
		msg.what = Constants.Message.STATIC_ARRAY_LIST_LOADED;
		internalHandler.sendMessage(msg);

	}
	
	
	public void requestGetArrayContentListNEWS(ContentData contentCategory) {
    	// NEWS categories are fetched through a separate request keyed only by category id.
    	GetNewsParams params = new GetNewsParams(contentCategory.getCategoryId());
    	networkService.requestGetArrayContentListNEWS(params);
    }
	
	void requestGetArrayContentListNEWSLoaded(ArrayList<GenericData> allNews, 
	        GetNewsParams params, String titleNews) {
	    // News is cached under the bare category id string, without the name suffix
	    // getArrayContentListResponseLoaded adds. The same key is posted in obj.
	    dataModel.setArrayContentList(String.valueOf(params.getCategoryID()), allNews);
	    dataModel.setTitleNewsArray(params.getCategoryID(), titleNews);
	    
	    Message msg = Message.obtain();
	    
	    InfinityApplication.log.d("params.getCatToRetrieve(): " + params.getCategoryID());
	     msg.obj = String.valueOf(params.getCategoryID());
	    msg.what = Constants.Message.NEWS_CONTENTLIST_LOADED;
	    internalHandler.sendMessage(msg);
	}
	
	void requestGetArrayContentListNEWSFailed(String errorDescription) {
	    Message msg = Message.obtain();
	    msg.what = Constants.Message.NEWS_CONTENTLIST_FAILED;
	    msg.obj = errorDescription;
	    internalHandler.sendMessage(msg);
	}
	
	public void getStaticArrayListResponseFailed(String errorDescription) {
	    Message msg = Message.obtain();
	    msg.what = Constants.Message.STATIC_ARRAY_LIST_FAILED;
	    msg.obj = errorDescription;
	    internalHandler.sendMessage(msg);
	    decodeMessageErrorWithDialog(Constants.getStaticArrayList(), errorDescription);
	    
	}
	
	public void requestGetCatalogueTreeArrayList(GetCatalogueTreeArrayListParams params){
		networkService.requestGetCatalogueTreeArrayList(params);
		
	}
	
	public void requestGetCategoryByTagName(GetCategoryByTagNameParams params){
		networkService.requestGetCategoryByTagName(params);
		
	}
	
	public void requestGetTagArrayContentList(GetTagArrayContentListParams params){
		networkService.requestGetTagArrayContentList(params);
	}
	
	/**
	 * The category id and hits go in arg1 and arg2, so listeners can tell which tree request
	 * failed and whether it was a split request.
	 */
	public void getCatalogueTreeArrayListFailed(String errorDescription, GetCatalogueTreeArrayListParams params) {
	    Message msg = Message.obtain();
	    msg.what = Constants.Message.CATALOGUE_TREE_ARRAYLIST_FAILED;
	    msg.arg1 = params.getCategoryId();
	    msg.arg2 = params.getHits();
	    msg.obj = errorDescription;
	    internalHandler.sendMessage(msg);
	    decodeMessageErrorWithDialog(Constants.getCatalogueTreeArrayList(), errorDescription);
	}
	
	/**
	 * Sorts the tags with orderIdTagComparator and stores the full list. Only when hits is
	 * negative does it also split the list: the first tagsInArray primary tags go to the static
	 * array list, and later primary tags plus all non-primary tags go to the "all other" list,
	 * both in sorted order. Example: tagsInArray 2 and sorted tags P1, N1, P2, P3 give [P1, P2]
	 * and [N1, P3].
	 */
	public void getCatalogueTreeArrayListLoaded(ArrayList<TagData> arrayList, GetCatalogueTreeArrayListParams params) {
		
		  Collections.sort(arrayList, Utils.orderIdTagComparator);
	      getDataModel().addArrayCatalogueTreeMoviri(params.getCategoryId(),arrayList);
	      // managing of tags in arrayList  // 
	      
	      ArrayList<GenericData> arrayListPrimaryInArray = new ArrayList<GenericData>();
	      ArrayList<GenericData> arrayListAllOtherTag    = new ArrayList<GenericData>();
	      int primaryIdx = 0;
	      
	      // When hits is zero or more, only the full sorted list is stored, and both split lists
	      // for this category keep what they held.
	      if(params.getHits() < 0){
		      for(int i = 0; i<arrayList.size(); i++){
		    	  if((arrayList.get(i).isPrimaryTag())){
		    		  primaryIdx++;
		    		  if(primaryIdx <= dataModel.getTagsInArray())
		    	         arrayListPrimaryInArray.add(arrayList.get(i));
		    		  else
		    			 arrayListAllOtherTag.add(arrayList.get(i));
		    	  } else
		    		  arrayListAllOtherTag.add(arrayList.get(i));
		      }
		      dataModel.setStaticArrayList(params.getCategoryId(),arrayListPrimaryInArray);
		      dataModel.setCatalogueTreeAllOtherArrayList(params.getCategoryId(), arrayListAllOtherTag);
	      }
	      
		  
		  Message msg = Message.obtain();
		  msg.arg1 = params.getCategoryId();
		  // params goes in obj so listeners can check hits and the category of the request this
		  // answers.
		  msg.obj = params;
		  msg.what = Constants.Message.CATALOGUE_TREE_ARRAYLIST_LOADED;
		  internalHandler.sendMessage(msg);
	}
	
	//ArrayContentList
	public void requestGetArrayContentList(GetArrayContentListParams params) {
		networkService.requestGetArrayContentList(params);
	}
	
	/**
	 * Sorts by order id and caches the list under the category id followed by the category name
	 * when one is set. Example: id 12 with name "Film" gives "12Film"; id 12 with no name gives
	 * "12". The key goes in obj so a listener can fetch the list with it.
	 */
	public void getArrayContentListResponseLoaded(ArrayList<GenericData> arrayContentList, GetArrayContentListParams params) {
		
		Collections.sort(arrayContentList, Utils.orderIdComparator);
		
	    String key = String.valueOf(params.getCategoryID());
	    if(params.getCategoryName()!=null && !params.getCategoryName().equalsIgnoreCase("")){
	       key = key + params.getCategoryName();
		}
	    dataModel.setArrayContentList(key, arrayContentList);
	    
	    
	    Message msg = Message.obtain();
	    msg.obj = key;
	    msg.arg1 = params.getCategoryID();
	    msg.what = Constants.Message.ARRAY_CONTENT_LIST_LOADED;
	    internalHandler.sendMessage(msg);

	}
	
	 /**
	  * Builds the same key as the success path, so listeners can match the failure to the carousel
	  * that requested it.
	  */
	 public void getArrayContentListResponseFailed(String errorDescription, GetArrayContentListParams params) {
		String key = String.valueOf(params.getCategoryID());
		
		if(params.getCategoryName()!=null && !params.getCategoryName().equalsIgnoreCase("")){
		   key = key + params.getCategoryName();
		}
		Message msg = Message.obtain();
	    msg.what = Constants.Message.ARRAY_CONTENT_LIST_FAILED;
	    msg.obj = key;
	    msg.arg1 = params.getCategoryID();
	    internalHandler.sendMessage(msg);
	    decodeMessageErrorWithDialog(Constants.getArrayContentList(), errorDescription);
	}
	 
	 public void requestGetColdStartContentList(GetColdStartContentListParams params) {
			networkService.requestGetColdStartContentList(params);
		}
		
	/**
	 * Only the sorted list is stored. The minimum and maximum ratings travel in arg1 and arg2 and
	 * are not kept in the model.
	 */
	public void getColdStartListResponseLoaded(int coldStartMinRating, int coldStartMaxRating, ArrayList<GenericData> arrayContentList, GetColdStartContentListParams params) {
		
		Collections.sort(arrayContentList, Utils.orderIdComparator);
				
	    dataModel.setColdStartContentList(arrayContentList);
	    
	    Message msg = Message.obtain();
	    msg.arg1 = coldStartMinRating;
	    msg.arg2 = coldStartMaxRating;
	    msg.what = Constants.Message.GET_COLD_START_CONTENT_LIST_LOADED;
	    internalHandler.sendMessage(msg);
		}
		
		 /**
		  * The Message carries no error text, and the dialog uses the array-content-list
		  * endpoint's message keys.
		  */
		 public void getColdStartListResponseFailed(String errorDescription, GetColdStartContentListParams params) {
			Message msg = Message.obtain();
		    msg.what = Constants.Message.GET_COLD_START_CONTENT_LIST_FAILED;
		    internalHandler.sendMessage(msg);
		    decodeMessageErrorWithDialog(Constants.getArrayContentList(), errorDescription);
		}
	 
	 
	 
	 public void requestGetHeaderInfo(GetHeaderInfoParams params) {
			networkService.requestGetHeaderInfo(params);
		}
		
		/**
		 * The category id arrives as a String and is parsed for both the model key and arg1. A
		 * non-numeric id throws NumberFormatException before anything is posted.
		 */
		public void getHeaderInfoLoaded(ArrayList<GenericData> array, GetHeaderInfoParams params) {
			dataModel.setheaderInfo(Integer.parseInt(params.getCategoryId()), array);
			
			Message msg = Message.obtain();
			msg.arg1 = Integer.parseInt(params.getCategoryId());
			msg.what = Constants.Message.GET_HEADER_INFO_LOADED;
			internalHandler.sendMessage(msg);
		}
		
		 public void getHeaderInfoFailed(String errorDescription) {
			 Message msg = Message.obtain();
			 msg.what = Constants.Message.GET_HEADER_INFO_FAILED;
			 msg.obj = errorDescription;
			 internalHandler.sendMessage(msg);
			 decodeMessageErrorWithDialog(Constants.getHeaderInfo(), errorDescription);
		}
		
	public void requestGetContentList(GetContentListParams params) {
		networkService.requestGetContentList(params,false);
	}
	
	/**
	 * Same request as requestGetContentList, but with the paging flag set, so the result is
	 * appended instead of replacing the list.
	 */
	public void requestGetContentListPaging(GetContentListParams params) {
		networkService.requestGetContentList(params,true);
	}
	
	/**
	 * Facets are replaced on every page. Without paging, the category's list is replaced. With
	 * paging, the new items are appended to the list already stored, so a first non-paging load
	 * must have happened. The filter params and total count are overwritten in both cases, and
	 * arg1 carries the parsed category id.
	 */
	public void getContentListLoaded(ArrayList<String> facetList, ArrayList<GenericData> arrayList, 
			GetContentListParams params, int contentList_totalResult, boolean paging) {
		Collections.sort(arrayList, Utils.orderIdComparator);
		Message msg = Message.obtain();
		dataModel.setFacetList(Integer.parseInt(params.getCatToRetrieve()), facetList);
		
		if (!paging){
			dataModel.setContentList(Integer.parseInt(params.getCatToRetrieve()), arrayList);
			msg.what = Constants.Message.GET_CONTENT_LIST_LOADED;	
		} else {
			ArrayList<GenericData> tempPaging = dataModel.getContentList(Integer.parseInt(params.getCatToRetrieve()));
			tempPaging.addAll(arrayList);
			dataModel.setContentList(Integer.parseInt(params.getCatToRetrieve()), tempPaging);
			msg.what = Constants.Message.GET_CONTENT_LIST_PAGING_LOADED;
		}
		dataModel.setLeafFilterParams(params);
		dataModel.setContentList_totalResult(contentList_totalResult);

		msg.arg1 = Integer.parseInt(params.getCatToRetrieve());
		internalHandler.sendMessage(msg);
	}
	
	public void getContentListFailed(String errorDescription, GetContentListParams params) {
		Message msg = Message.obtain();
		msg.what = Constants.Message.GET_CONTENT_LIST_FAILED;
		msg.obj = errorDescription;
		// catToRetrieve is parsed again here, so a non-numeric value throws before the failure is
		// posted or shown.
		msg.arg1 = Integer.parseInt(params.getCatToRetrieve());
		internalHandler.sendMessage(msg);
		decodeMessageErrorWithDialog(Constants.getContentListAction(), errorDescription);
	}
	
	public void requestGetCatalogueTree(GetMenuItemsParams params) {
	    networkService.requestGetMenuItems(params);
	}
	
	public void getGetCatalogueTreeLoaded(ArrayList<GenericData> arrayList, GetMenuItemsParams params) {
		dataModel.setMenuItems(arrayList);
		Message msg = Message.obtain();
		msg.what = Constants.Message.GET_CATALOG_TREE_LOADED;
		internalHandler.sendMessage(msg);
	}
	
	public void getGetCatalogueTreeFailed(String errorDescription) {
		Message msg = Message.obtain();
		msg.what = Constants.Message.GET_CATALOG_TREE_FAILED;
		msg.obj = errorDescription;
		internalHandler.sendMessage(msg);
		decodeMessageErrorWithDialog(Constants.getGetMenuItems(), errorDescription);
	}
	
	
	
	
	
	
	public void requestGetSuggestList(GetSuggestedListParams params){
		networkService.requestGetSuggestList(params, false, false, false);
	}
	
	/**
	 * The search variants differ only in the three flags passed to NetworkService. Example: paging
	 * passes all three as true, and the filter variant sets only the first.
	 */
	public void requestSearchContents(SearchContentsParams params){
		networkService.requestSearchContents(params, false, false, false);
	}
	
	public void requestSearchContentsFilters(SearchContentsParams params){
		networkService.requestSearchContents(params, true, false, false);
	}
	
	
	public void requestSearchContentsPaging(SearchContentsParams params){
		networkService.requestSearchContents(params, true, true, true);
	}


	/**
	 * Popup results go to their own slots in the model, separate from the full search results, and
	 * are replaced on each response.
	 */
	public void searchContentsLoaded(ArrayList<GenericData> videoDataList, 
			SearchContentsParams searchContentsParams, int total) {
		dataModel.setSearchPopupResult(videoDataList);
		dataModel.setSearchPopupTotalResult(total);
		dataModel.setSearchPopupFilterParams(searchContentsParams);
		
		Message msg = Message.obtain();
		msg.what = Constants.Message.SEARCH_RESULT_LOADED;
		internalHandler.sendMessage(msg);
	}
	
	
	/**
	 * The total and filter params are always replaced. A first page replaces the result list and
	 * posts SEARCH_RESULT_FILTER_LOADED; later pages append to it and post SEARCH_RESULT_PAGING,
	 * so paging expects an earlier result list to exist.
	 */
	public void searchContentsFiltersLoaded(ArrayList<GenericData> videoDataList, 
			SearchContentsParams searchContentsParams, boolean paging, int total) {
		
		Message msg = Message.obtain();		
		dataModel.setSearchTotalResult(total);
		
		if (!paging){
			dataModel.setSearchResult(videoDataList);
			msg.what = Constants.Message.SEARCH_RESULT_FILTER_LOADED;
		} else {
			dataModel.getSearchResult().addAll(videoDataList);
			msg.what = Constants.Message.SEARCH_RESULT_PAGING;
		}
		
		dataModel.setSearchFilterParams(searchContentsParams);
		
		internalHandler.sendMessage(msg);
	}
	
	public void searchContentsFiltersFailed(String errorDescription) {
		Message msg = Message.obtain();
		msg.what = Constants.Message.SEARCH_RESULT_FILTER_FAILED;
		msg.obj = errorDescription;
		internalHandler.sendMessage(msg);
		decodeMessageErrorWithDialog(Constants.getSearchContents(), errorDescription);
	}
	
	// SUGGEST LIST
	public void getSuggestedListLoaded(ArrayList<GenericData> suggestedList, 
			GetSuggestedListParams suggestedListParams, int total) {
		// Suggestions share the popup result and total slots with searchContentsLoaded, so the
		// popup shows whichever response arrived last.
		dataModel.setSearchPopupResult(suggestedList);
		dataModel.setSearchPopupTotalResult(total);
		dataModel.setGetSuggestedListParams(suggestedListParams);
		
		Message msg = Message.obtain();
		msg.what = Constants.Message.SUGGESTED_RESULT_LOADED;
		internalHandler.sendMessage(msg);
	}

	public void getSuggestedListFailed(String errorDescription) {
		Message msg = Message.obtain();
		msg.what = Constants.Message.SUGGESTED_RESULT_FAILED;
		msg.obj = errorDescription;
		internalHandler.sendMessage(msg);
		decodeMessageErrorWithDialog(Constants.getSuggestList(), errorDescription);
	}

	public void searchContentsFailed(String errorDescription) {
		Message msg = Message.obtain();
		msg.what = Constants.Message.SEARCH_RESULT_FAILED;
		msg.obj = errorDescription;
		internalHandler.sendMessage(msg);
		decodeMessageErrorWithDialog(Constants.getSearchContents(), errorDescription);
	}
	
	/**
	 * The cache key depends on the call kind. When it is not a tag call, the caller page name and
	 * tag name are joined by " - " (for example "Home" and "Drama" give "Home - Drama"); otherwise
	 * the tag id is used. params goes in obj so listeners can rebuild the same key.
	 */
	public void getTagArrayContentListLoaded(HashMap<String, Object> resultParser, GetTagArrayContentListParams params) {
			ArrayList<GenericData> arrayList = (ArrayList<GenericData>) resultParser.get("arrayList");
			
			dataModel.setTagArrayContentList_totalResult((Integer) resultParser.get("totalResult"));
			
			if(!params.getIsTagCall())
				dataModel.setTagArrayContentList(params.getCallerPageName() + " - " + params.getTagName(), arrayList);
			else
				dataModel.setTagArrayContentList(params.getTagId(), arrayList);
			
			Message msg = Message.obtain();
			msg.obj = params;
			msg.what = Constants.Message.TAG_ARRAY_CONTENTLIST_LOADED;
			internalHandler.sendMessage(msg);
	}
		
	public void getTagArrayContentListFailed(String errorDescription, GetTagArrayContentListParams params) {
		Message msg = Message.obtain();
		msg.what = Constants.Message.TAG_ARRAY_CONTENTLIST_FAILED;
		// Here obj holds the params rather than the error text, so listeners can match the failure
		// to the key they expect.
		msg.obj = params;
		internalHandler.sendMessage(msg);
		decodeMessageErrorWithDialog(Constants.getTagArrayContentList(), errorDescription);
	}
	
	
	/**
	 * The favourite state stays the string the server returned, in obj, with the content id in
	 * arg1.
	 */
	public void setFavoriteLoaded(int contentId, String isFavourite) {
		Message msg = Message.obtain();
		msg.what = Constants.Message.SET_FAVORITE_LOADED;
		msg.arg1 = contentId;
		msg.obj = isFavourite;
		internalHandler.sendMessage(msg);
	}
	
	public void setFavoriteFailed(String errorDescription, int contentId) {
		Message msg = Message.obtain();
		msg.what = Constants.Message.SET_FAVORITE_FAILED;
		msg.obj = errorDescription;
		msg.arg1 = contentId;
		internalHandler.sendMessage(msg);
		decodeMessageErrorWithDialog(Constants.setFavoriteEndpoint(), errorDescription);
	}
	public void getSimilarContentsLoaded(ArrayList<GenericData> contentList, GetSimilarContentsParams params) {
		Message msg = Message.obtain();
		// Similar contents are cached under the content id they were requested for, and that id is
		// also sent in arg1.
		dataModel.setSimilarContents(params.getContentId(), contentList);
	    msg.what = Constants.Message.GET_SIMILAR_CONTENTS_LOADED;
	    msg.arg1 = params.getContentId();
	    internalHandler.sendMessage(msg);
	}
	
	public void getSimilarContentsFailed(String errorDescription, GetSimilarContentsParams params) {
		Message msg = Message.obtain();
		msg.what = Constants.Message.GET_SIMILAR_CONTENTS_FAILED;
		msg.obj = errorDescription;
		internalHandler.sendMessage(msg);
		
		decodeMessageErrorWithDialog(Constants.getSimilarContentsEndpoint(), errorDescription);
	}
		
	public void GetCategoryByTagNameLoaded(GenericData genericData, GetCategoryByTagNameParams params) {
			Message msg = Message.obtain();
			
			msg.what = Constants.Message.GET_CATEGORY_BY_TAG_NAME_LOADED;
			// The Moviri title is copied onto the result only when it is set and the result is a
			// ContentData; other result types pass through unchanged.
			if(params.getMoviriTitle() != null && !params.getMoviriTitle().isEmpty() && genericData instanceof ContentData)
				((ContentData) genericData).setTitleArrayMoviri(params.getMoviriTitle());
			
			
			msg.obj = genericData;
			internalHandler.sendMessage(msg);
	}
		
	public void GetCategoryByTagNameFailed(String errorDescription) {
		Message msg = Message.obtain();
		msg.what = Constants.Message.GET_CATEGORY_BY_TAG_NAME_FAILED;
		msg.obj = errorDescription;
		internalHandler.sendMessage(msg);
		decodeMessageErrorWithDialog(Constants.getCategoryByTagName(), errorDescription);
	}
	
	
	public void requestGetAggregatedContentDetails(GetAggregatedContentDetailsParams params) {
	    networkService.requestGetAggregatedContentDetails(params);
	}
	
	public void GetAggregatedContentDetailsLoaded(AggregatedContentDetails aggregatedContentDetails, int contentID) {
		  // Details are stored per content id before the Message is posted, and the details object
		  // also travels in obj.
		  dataModel.setAggregatedContentDetails(aggregatedContentDetails, contentID);
		  
	      Message msg = Message.obtain();
	      msg.arg1 = contentID;
	      msg.obj = aggregatedContentDetails;
	      msg.what = Constants.Message.GET_AGGREGATED_CONTENT_DETAILS_LOADED;
	      internalHandler.sendMessage(msg);
	}
	
	public void GetAggregatedContentDetailsFailed(String errorDescription, int contentID) {
		
		// One error code, compared case-insensitively, becomes stub details: a single ContentInfo
		// whose description is the property "message.error.<endpoint in lower case>.code.<code>".
		// The stub is stored for the content so the detail screen has text to show, and no dialog
		// appears. Every other code shows the dialog. The failure Message is posted in both cases.
		if("ACN_3042".equalsIgnoreCase(errorDescription)){
			AggregatedContentDetails aggregatedContentDetails = new AggregatedContentDetails();
			ArrayList<ContentInfo> contInfo = new ArrayList<ContentInfo>();
			
			ContentInfo cn = new ContentInfo();
			cn.setDescription(getDataModel().getStringProperty("message.error."+Constants.getAggregatedContentDetails().toLowerCase()+".code."+errorDescription));
			contInfo.add(cn);
			aggregatedContentDetails.setContentInfoList(contInfo);
			
			dataModel.setAggregatedContentDetails(aggregatedContentDetails, contentID);
		}else
			decodeMessageErrorWithDialog(Constants.getAggregatedContentDetails(), errorDescription);
		
		Message msg = Message.obtain();
		msg.arg1 = contentID;
		msg.what = Constants.Message.GET_AGGREGATED_CONTENT_DETAILS_FAILED;
		msg.obj = errorDescription;
		internalHandler.sendMessage(msg);
	}
	
	// AGGREGATED CONTENT DETAILS CC //
	public void requestGetAggregatedContentDetailsCC(GetAggregatedContentDetailsParams params) {
	    networkService.requestGetAggregatedContentDetailsCC(params);
	}
	
	/**
	 * CC details are only posted in obj; nothing is stored in the model.
	 */
	public void GetAggregatedContentDetailsCCLoaded(AggregatedContentDetails aggregatedContentDetails, int contentID) {
		  
	      Message msg = Message.obtain();
	      msg.arg1 = contentID;
	      msg.obj = aggregatedContentDetails;
	      msg.what = Constants.Message.GET_AGGREGATED_CONTENT_DETAILS_CC_LOADED;
	      internalHandler.sendMessage(msg);
	}
	
	public void GetAggregatedContentDetailsCCFailed(String errorDescription, int contentID) {
		decodeMessageErrorWithDialog(Constants.getAggregatedContentDetails(), errorDescription);
		
		Message msg = Message.obtain();
		msg.arg1 = contentID;
		msg.what = Constants.Message.GET_AGGREGATED_CONTENT_DETAILS_CC_FAILED;
		msg.obj = errorDescription;
		internalHandler.sendMessage(msg);
	}
	
	// EPISODE AGGREGATED CONTENT DETAILS //
	public void requestEpisodeGetAggregatedContentDetails(GetAggregatedContentDetailsParams params) {
	    networkService.requestEpisodeGetAggregatedContentDetails(params);
	}
	
	public void episodeGetAggregatedContentDetailsLoaded(AggregatedContentDetails aggregatedContentDetails, int contentID) {
	      // Episode details are kept apart from the regular aggregated details. getCDNLoaded and
	      // getSubtitles read them from there.
	      dataModel.setEpisodeAggregatedContentDetails(aggregatedContentDetails, contentID);
	      
	      Message msg = Message.obtain();
	      msg.arg1 = contentID;
	      msg.what = Constants.Message.GET_EPISODE_AGGREGATED_CONTENT_DETAILS_LOADED;
	      msg.obj = aggregatedContentDetails;
	      internalHandler.sendMessage(msg);
	}
	
	public void episodeGetAggregatedContentDetailsFailed(String errorDescription) {
	    Message msg = Message.obtain();
	    msg.what = Constants.Message.GET_EPISODE_AGGREGATED_CONTENT_DETAILS_FAILED;
	    msg.obj = errorDescription;
	    internalHandler.sendMessage(msg);
	    decodeMessageErrorWithDialog(Constants.getAggregatedContentDetails(), errorDescription);
	}
	
	
	/**
	 * The model stores the detail by category. arg1 carries the detail's own content id and arg2
	 * the category id.
	 */
	public void getContentDetailsLoaded(ContentDetailData contentDetail, int categoryId) {
		dataModel.setContentDetail(contentDetail, categoryId);

		Message msg = Message.obtain();
		msg.what = Constants.Message.GET_CONTENT_DETAILS_LOADED;
		msg.arg1 = contentDetail.getContentId();
		msg.arg2 = categoryId;
		internalHandler.sendMessage(msg);
	}

	/**
	 * Content-detail failure posts the error text but shows no dialog.
	 */
	public void getContentDetailsFailed(String err) {
		Message msg = Message.obtain();
		msg.what = Constants.Message.GET_CONTENT_DETAILS_FAILED;
		msg.obj = err;
		internalHandler.sendMessage(msg);
	}
	
	/**
	 * Sends a JSON body of the form {"variantsList":[{"cp_id": ...}]} with one element holding the
	 * SD variant's cp id, as chosen by CDNUtils.getCpId. The JSONException handlers only print, so
	 * a failed put leaves that entry out of the body.
	 */
	public void requestGetCheckAggregatedContentRights(ArrayList<Variant> variantsList, int contentID){
		CheckAggregatedContentRightsParams params = new CheckAggregatedContentRightsParams();
		
		JSONObject jsonToSend = new JSONObject();
		
		JSONArray array = new JSONArray();
		JSONObject element = new JSONObject();
		
		try {
			element.put("cp_id", CDNUtils.getCpId(variantsList, "SD"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	    array.put(element);

		try {
			jsonToSend.put("variantsList", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		params.setReqJSON(jsonToSend);
		
		networkService.requestGetCheckAggregatedContentRights(params, contentID);
	}
	
	public void requestGetCheckAggregatedContentRightsLoaded(AggregatedContentRightsData aggregatedContentRightsData, int contentID){
		// Rights are stored per content id. getCDNLoaded later reads the bookmark from them, and
		// requestRegisterDeviceLoaded sets the device flag on them.
		dataModel.setAggregatedContentRightsList(aggregatedContentRightsData, contentID);
		
		Message msg = Message.obtain();
		msg.arg1 = contentID;
		msg.what = Constants.Message.GET_CHECK_AGGREGATED_CONTENT_RIGHTS_LOADED;
		internalHandler.sendMessage(msg);
	}

	public void requestGetCheckAggregatedContentRightsFailed(String error, int contentID){
		// The Message carries only the content id and no error text; the dialog shows the text
		// instead.
		Message msg = Message.obtain();
		msg.what = Constants.Message.GET_CHECK_AGGREGATED_CONTENT_RIGHTS_FAILED;
		msg.arg1 = contentID;
		internalHandler.sendMessage(msg);

		decodeMessageErrorWithDialog(Constants.getCheckAggregatedContentRights(), error);
	}
	
	public void requestGetCDN(GetCDNParams params) {
		networkService.requestGetCDN(params);
	}
	
	/**
	 * For VOD, stores the CDN data under the cp id and records a playback start through
	 * CDNUtils.storeCDN with bookmark, watched ratio and channel. Any other type is stored as
	 * trailer data without that record. Both paths post GET_CDN_DATA_LOADED with the cp id in arg1
	 * and the type in a map.
	 */
	public void getCDNLoaded(CDNData cdnData, int contentID, int cpID, String type){
		if(type.equals("VOD")){
			dataModel.setCdnVod(cdnData, cpID);
			
			String channel;
			// While casting, the channel comes from Cast and the cast manager is told to stop the
			// content; otherwise the fixed channel constant is used.
			if(CastManager.isConnected()){
				channel = Cast.getChannel();
				CastManager.getInstance().setDoStopContent(true);
			}
			else
				channel = Constants.CHANNEL;
			
			int bookmark = 0;
			// Missing rights for this content throw inside the try and leave the bookmark at 0.
			try{
				bookmark = getDataModel().getAggregatedContentRightsList(contentID).getBookmark();
			}catch(Exception e){
				e.printStackTrace();
			}
			
			int durationInSeconds = 0;
			
			try{
				// Episode details are tried first. Otherwise the detail list is searched for the
				// content id, and the last matching item wins.
				AggregatedContentDetails contentDetails = getDataModel().getEpisodeAggregatedContentDetails(contentID);
				if(contentDetails==null && getDataModel().getDetailData() != null)
					for (GenericData item : getDataModel().getDetailData())
						if (item.getContentId() == contentID)
							contentDetails = item.getAggregatedContentDetails();
				// The duration comes from the first ContentInfo of the episode or aggregated details. Missing
				// details, an empty info list or any other exception leave it at 0.
				durationInSeconds = contentDetails != null?contentDetails.getContentInfoList().get(0).getDuration():0;
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// The value is a ratio, not scaled by 100: a bookmark of 1800 s and a duration of 3600
			// s give 0.5. A duration of 0 leaves it at 0, so there is no division by zero.
			double visionPercentage = 0;
			if(durationInSeconds > 0)
				visionPercentage = (double)bookmark/(double)durationInSeconds;
			
			CDNUtils.storeCDN(contentID, type, "CATALOGUE", String.valueOf(bookmark), "0", visionPercentage, channel);
		} else
			dataModel.setCdnTrailer(cdnData, cpID);
			
		
		HashMap<String, String> objValue = new HashMap<String, String>();
		objValue.put("TYPE", type);
		
		Message msg = Message.obtain();
		msg.arg1 = cpID;
		msg.obj = objValue;
		msg.what = Constants.Message.GET_CDN_DATA_LOADED;
		internalHandler.sendMessage(msg);
	}
	
	/**
	 * The error code goes both into the map for listeners and into the dialog lookup. arg1 holds
	 * the content id.
	 */
	public void getCDNFailed(String errorCode, String type, int contentID){
		HashMap<String, String> objValue = new HashMap<String, String>();
		objValue.put("TYPE", type);
		objValue.put("errorCode", errorCode);
		
		Message msg = Message.obtain();
		msg.what = Constants.Message.GET_CDN_DATA_FAILED;
		msg.arg1 = contentID;
		msg.obj = objValue;
		internalHandler.sendMessage(msg);
		
		decodeMessageErrorWithDialog(Constants.getGetCDN(), errorCode);
	}
	
    //ADV
	public void requestGetADV(GetAdvParams getAdvParams){
		networkService.requestGetADV(getAdvParams);
	}

	/**
	 * The parsed ad XML object goes in obj and the content id in arg1; nothing is stored in the
	 * model.
	 */
	public void getADVLoaded(int contentId, AdvXMLObject advXMLObject){
		Message msg = Message.obtain();
	    msg.what = Constants.Message.GET_ADV_LOADED;
	    msg.arg1 = contentId;
	    msg.obj = advXMLObject;
	    internalHandler.sendMessage(msg);	
	}
	
	public void getADVFailed(String errorDescription, int contentId){
		Message msg = Message.obtain();
	    msg.what = Constants.Message.GET_ADV_FAILED;
	    msg.arg1 = contentId;
	    msg.obj = errorDescription;
	    internalHandler.sendMessage(msg);	
	    decodeMessageErrorWithDialog(Constants.getAdvEndpoint(), errorDescription);
	}
	
	/**
	 * Forwards an ad reporting call with the given user agent and URL; no callback is handled in
	 * this class.
	 */
	public void requestDoReportingGetAdv(String userAgent,String url){
		networkService.requestDoReportingGetAdv(userAgent,url);
	}
	
	//KEEP ALIVE//
	public void requestKeepAlive(KeepAliveParams params){
		networkService.keepAlive(params);
	}
	
	/**
	 * Stores the keep-alive data from the response before posting, so listeners can read it from
	 * the model.
	 */
	public void GetKeepAliveLoaded(KeepAliveResponse keepAliveResponse){
		dataModel.setKeepAliveData(keepAliveResponse.getKeepAliveData());
		Message msg = Message.obtain();
		msg.what = Constants.Message.GET_KEEPALIVE_LOADED;
		internalHandler.sendMessage(msg);	
	}
	
	/**
	 * The error text shown in the dialog comes from the response object, which therefore has to be
	 * non-null.
	 */
	public void GetKeepAliveFailed(KeepAliveResponse keepAliveResponse){
		Message msg = Message.obtain();
		msg.what = Constants.Message.GET_KEEPALIVE_FAILED;
		internalHandler.sendMessage(msg);
		decodeMessageErrorWithDialog(Constants.getKeepAlive(), keepAliveResponse.getErrorDescription());
	}
	
	/**
	 * Update the latest stopContent Data!
	 * @param content
	 */
	public void stopContent(int content){
		
		// Logging here is gated by LOG_IS_ENABLED; the request is forwarded either way.
		if (MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "ServerDataManager -> updateStopContent(content="+content+")");
		
		this.networkService.stopContent(content);
		
	}
	
	/**
	 * Update the latest stopContent Data!
	 * @param uil
	 */
	public void stopContent(String uil){
		
		if (MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "ServerDataManager -> updateStopContent("+uil+")");
		
		this.networkService.stopContent(uil);
		
	}
	public void stopContentSent(){
		Message msg = Message.obtain();
		// obj is a boxed Boolean true.
		msg.obj = true;
		msg.what = Constants.Message.STOP_CONTENT_SENT;
		internalHandler.sendMessage(msg);	
	}
	
	public void stopContentFailed(String err){
		Message msg = Message.obtain();
		msg.obj = err;
		msg.what = Constants.Message.STOP_CONTENT_FAILED;
		internalHandler.sendMessage(msg);
	}
	
	/**
	 * Enables or disables notifications about stopContent
	 * @param notify
	 */
	public void setNotifyAboutStopContent(boolean notify){
		// Only forwards the switch; stopContentSent and stopContentFailed post their Messages
		// regardless of it in this class.
		networkService.setNotifyAboutStopContent(notify);
	}
	
	//CDN FOR DOWNLOAD//
	public void requestGetCDNForDownload(GetCDNParams params, String skipInfSpan) {
		networkService.requestGetCDNForDownload(params, skipInfSpan);
	}
	
	/**
	 * Download CDN data is stored through setCdnVod under the content id, whereas getCDNLoaded
	 * uses the cp id as the key for the same setter.
	 */
	public void GetCDNDownloadLoaded(CDNData cdnData, int contentID) {
		  dataModel.setCdnVod(cdnData, contentID);
		  
		  Message msg = Message.obtain();
	      msg.arg1 = contentID;
	      msg.what = Constants.Message.GET_CDN_DOWNLOAD_DATA_LOADED;
	      internalHandler.sendMessage(msg);
	}

	/**
	 * On failure the CDN data passed in is still stored before the Message is posted and the
	 * dialog is shown.
	 */
	public void GetCDNDownloadFailed(String errorCode, CDNData cdnData, int contentID) {
		dataModel.setCdnVod(cdnData, contentID);
		Message msg = Message.obtain();
	      msg.arg1 = contentID;
	      msg.what = Constants.Message.GET_CDN_DOWNLOAD_DATA_FAILED;
	      internalHandler.sendMessage(msg);
	      decodeMessageErrorWithDialog(Constants.getGetCDN(), errorCode);
	}

	public void requestNotifyDownload(NotifyDownloadParams params, String stop) {
		networkService.requestNotifyDownload(params, stop);
	}
	
	/**
	 * Returns the local path when one is given. Otherwise it builds a remote URL from the property
	 * "app.url.subtitles", the content id and the subtitle id: id 42 with subtitle "ita" gives
	 * base + "42/ita.srt". No separator is added before the id, so the base value has to end with
	 * one.
	 */
	public String getSubtitleUrl(int contentId, String subtitleId, String localStrPath){
		return (localStrPath == null || localStrPath.equalsIgnoreCase(""))?getDataModel().getStringProperty("app.url.subtitles")+contentId+"/"+subtitleId+".srt":localStrPath;
	}
	
	/*
	 *  Get PRICE
	 */
	
	public void requestGetPrice(String cp_id, int contentID){
		// Price lookup for a single cp id, sent without a JSON body.
		GetPriceParams params = new GetPriceParams();
		params.setCp_id(cp_id);
		networkService.requestGetPrice(params, contentID);
	}

	/**
	 * Builds the body {"so_idList":[{"so_id": ...}, ...]} with one element per offer, in list
	 * order. An empty list sends an empty array.
	 */
	public void requestGetPrice(ArrayList<SolutionOfferData> solutionOffer, int contentID){
		
		GetPriceParams params = new GetPriceParams();
		
		JSONObject jsonToSend = new JSONObject();
		
		JSONArray array = new JSONArray();
		
		for(int i = 0; i<solutionOffer.size();i++){
			JSONObject element = new JSONObject();
			
			try {
				element.put("so_id", solutionOffer.get(i).getSo_id());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		 	array.put(element);
		}
		
		try {
			jsonToSend.put("so_idList", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		params.setReqJSON(jsonToSend);
		
		networkService.requestGetPrice(params, contentID);
	}
	
	public void requestGetPriceLoaded(ArrayList<SolutionOfferPriceData> SolutionOfferPriceList, int contentID){

		Message msg = Message.obtain();
	    msg.arg1 = contentID;
	    msg.obj = SolutionOfferPriceList;
	    msg.what = Constants.Message.GET_PRICE_LOADED;
	    internalHandler.sendMessage(msg);	
	}
	
	public void requestGetPriceFailed(String error){
		
		// Price failure posts no error text and no content id, and then shows the dialog.
		Message msg = Message.obtain();
		msg.what = Constants.Message.GET_PRICE_FAILED;
		internalHandler.sendMessage(msg);
		decodeMessageErrorWithDialog(Constants.getPrice(), error);
	}
	
	public void requestRegisterDevice(RegisterDeviceParams params){
		networkService.registerDevice(params);
	}
	
	/**
	 * Sets the registered flag on the rights stored for this content. When none are stored for it,
	 * the flag goes on the first stored rights entry instead. With no rights at all, only the
	 * Message is posted.
	 */
	public void requestRegisterDeviceLoaded(boolean registerd, int contentID){
		
		AggregatedContentRightsData aggregatedContentRightsData = getDataModel().getAggregatedContentRightsList(contentID);
		
		if(aggregatedContentRightsData != null)
			aggregatedContentRightsData.setDeviceRegisterd(registerd);
		else{
			aggregatedContentRightsData = getDataModel().getAggregatedContentRightsListFirstEntry();
			if(aggregatedContentRightsData != null)
				aggregatedContentRightsData.setDeviceRegisterd(registerd);
		}
		
		Message msg = Message.obtain();
		msg.obj = registerd;
		msg.arg1 = contentID;
		msg.what = Constants.Message.REGISTER_DEVICE_LOADED;
		internalHandler.sendMessage(msg);
	}
	
	public void requestRegisterDeviceFailed(String error_desctiption, int contentID){
		Message msg = Message.obtain();
		msg.arg1 = contentID;
		msg.obj = error_desctiption;
		msg.what = Constants.Message.REGISTER_DEVICE_FAILED;
		internalHandler.sendMessage(msg);
		decodeMessageErrorWithDialog(Constants.getRegisterDevice(), error_desctiption);
	}
	
	
	public void requestPurchaseItemPGW(PurchaseItemPGWParams params){
		networkService.registerPurchaseItemPGW(params);
	}
	
	public void requestPurchaseItemPGWLoaded(boolean registerd){
		Message msg = Message.obtain();
		msg.obj = registerd;
		msg.what = Constants.Message.PURCHASE_ITEM_PGW_LOADED;
		internalHandler.sendMessage(msg);	
	}
	
	/**
	 * Purchase failure posts the error text and shows no dialog.
	 */
	public void requestPurchaseItemPGWFailed(String error_desctiption){
		
		Message msg = Message.obtain();
		msg.what = Constants.Message.PURCHASE_ITEM_PGW_FAILED;
		msg.obj = error_desctiption;
		internalHandler.sendMessage(msg);	
	}
	
	/*
	 * Get DeviceList by content
	 */
	
	public void requestGetDeviceList(int contentId){
		networkService.getDeviceList(contentId);
	}
	
	public void requestGetDeviceListFailed(String error_desctiption){
		Message msg = Message.obtain();
		msg.what = Constants.Message.DEVICE_LIST_FAILED;
		internalHandler.sendMessage(msg);
		decodeMessageErrorWithDialog(Constants.getAccountDeviceList(), error_desctiption);
	}
	
	/**
	 * The two counts go in a map under "MaxAllowedDevice" and "TotalDevice", with the content id
	 * in arg1.
	 */
	public void requestGetDeviceListLoaded(int maxAllowedDevice, int currentNumberDevice, int contentID){
		
		HashMap<String, Integer> deviceValue = new HashMap<String, Integer>();
		deviceValue.put("MaxAllowedDevice", maxAllowedDevice);
		deviceValue.put("TotalDevice", currentNumberDevice);
		
		Message msg = Message.obtain();
		msg.arg1 = contentID;
		msg.obj = deviceValue;
		msg.what = Constants.Message.DEVICE_LIST_LOADED;
		internalHandler.sendMessage(msg);
	}
	
	public void requestResetPinLoaded(){

		Message msg = Message.obtain();
		msg.what = Constants.Message.RESET_PIN_LOADED;
		internalHandler.sendMessage(msg);
	}
	
	public void requestResetPinFailed(String error_desctiption){
		Message msg = Message.obtain();
		msg.what = Constants.Message.RESET_PIN_FAILED;
		msg.obj = error_desctiption;
		internalHandler.sendMessage(msg);
		decodeMessageErrorWithDialog(Constants.resetPinEndPoint(), error_desctiption);
	}
	
	/**
	 * Resolves the user-facing text for an endpoint error without showing it. It tries the
	 * code-specific key first, then the endpoint default, and formats the text with the code
	 * stripped of "ACN_". Example: endpoint "Login" and code "ACN_3001" look up
	 * "message.error.login.code.ACN_3001" and format it with "3001". Returns null when neither key
	 * has a value.
	 */
	public String decodeMessageError(String endPoint, String errorCode) {
		
		
		String cleanErrorCode = "";
		String endPointMessageKey = "";
		if(errorCode != null){
			// String.replace removes every occurrence of "ACN_", not only a leading one.
			cleanErrorCode = errorCode.replace("ACN_", "");
			endPointMessageKey = "message.error."+endPoint.toLowerCase()+".code."+errorCode;
		}
		String endPointMessageKeyDefault = "message.error."+endPoint.toLowerCase()+".default";
		
		String endPointMessage = null;
		if(getDataModel().getStringProperty(endPointMessageKey) !=null){
			endPointMessage = getDataModel().getStringProperty(endPointMessageKey);
			endPointMessage = String.format(endPointMessage, new Object[]{cleanErrorCode});
		}
		else if(getDataModel().getStringProperty(endPointMessageKeyDefault) !=null){
			endPointMessage = getDataModel().getStringProperty(endPointMessageKeyDefault);
			endPointMessage = String.format(endPointMessage, new Object[]{cleanErrorCode});
		}
		
		return endPointMessage;
	}
	
	/**
	 * Fragment manager of the activity a dialog was last prepared for, kept as a field between
	 * calls.
	 */
	private FragmentManager frManager;
	/**
	 * Runs the same lookup as decodeMessageError, but the text starts empty instead of null, and
	 * it is shown on the activity at the top of stackActivity. Nothing is shown when the stack is
	 * empty, when its top is an EndPlayerActivity, or when no text was found. The top activity
	 * must be a FragmentActivity because of the cast.
	 */
	public void decodeMessageErrorWithDialog(String endPoint, String errorCode) {
		
		String endPointMessage = "";
		
		String cleanErrorCode = "";
		String endPointMessageKey = "";
		if(errorCode != null){
			cleanErrorCode = errorCode.replace("ACN_", "");
			endPointMessageKey = "message.error."+endPoint.toLowerCase()+".code."+errorCode;
		}
		String endPointMessageKeyDefault = "message.error."+endPoint.toLowerCase()+".default";
		
		if(getDataModel().getStringProperty(endPointMessageKey) !=null){
			endPointMessage = getDataModel().getStringProperty(endPointMessageKey);
			endPointMessage = String.format(endPointMessage, new Object[]{cleanErrorCode});
		}
		else if(getDataModel().getStringProperty(endPointMessageKeyDefault) !=null){
			endPointMessage = getDataModel().getStringProperty(endPointMessageKeyDefault);
			endPointMessage = String.format(endPointMessage, new Object[]{cleanErrorCode});
		}
		
		// With no registered activity, the error text is resolved but not shown.
		if(stackActivity == null || stackActivity.isEmpty())
			return;
		else{
			Activity act = null;
			try{
				act = (Activity)stackActivity.peek();
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
			if(act == null)
				return;
			
			// The check is by simple class name, so any class named EndPlayerActivity suppresses
			// the dialog.
			if(stackActivity.peek().getClass().getSimpleName().equals("EndPlayerActivity"))
				return;
			else
				frManager = ((FragmentActivity) act).getSupportFragmentManager();
			
			if(frManager != null && !endPointMessage.equalsIgnoreCase("")){
				// Tablets get a GenericDialog shown once under the tag "GenericDialog". Phones get
				// a centred alert with a single OK button.
				if (InfinityApplication.getInstance().isTablet()) {
					GenericDialog dialog = new GenericDialog();
					dialog.setMessage(endPointMessage);
					dialog.showOnlyOnce(frManager, "GenericDialog");					
				} else {
					CustomAlertDialog.makeDialog(act, null, endPointMessage, false, true, false, "OK", null, Gravity.CENTER, false, true, null).show();
				}
			}
		}

	}
	

	/*
	 * Reactive Subscription//
	 */
	
	public void requestReactiveSubscription(ReactiveSubscriptionParams params){
		networkService.getReactiveSubscription(params);
	}
	
	public void requestReactiveSubscriptionLoaded(){

		Message msg = Message.obtain();
		msg.what = Constants.Message.REACTIVE_SUBSCRIPTION_LOADED;
		internalHandler.sendMessage(msg);
	}
	
	/**
	 * The reactive-subscription error reuses the purchase endpoint's message keys, and the Message
	 * carries no error text.
	 */
	public void requestReactiveSubscriptionFailed(String error_desctiption){
		Message msg = Message.obtain();
		msg.what = Constants.Message.REACTIVE_SUBSCRIPTION_FAILED;
		internalHandler.sendMessage(msg);
		decodeMessageErrorWithDialog(Constants.getPurchaseItemPGW(), error_desctiption);
	}
	
	public void requestSearchContentsAllResult(SearchContentsParams searchContentsParams){
		// Only the fourth flag is set, so results arrive in searchContentsAllResultLoaded.
		networkService.requestSearchContents(searchContentsParams, false, false, true);
	}
	
	public void searchContentsAllResultLoaded(ArrayList<GenericData> videoDataList, 
			SearchContentsParams searchContentsParams, int total) {
		
		// Replaces the full result list, total and filter params, and posts the params in obj.
		dataModel.setSearchResult(videoDataList);
		dataModel.setSearchTotalResult(total);
		dataModel.setSearchFilterParams(searchContentsParams);
		
		Message msg = Message.obtain();
		msg.obj = searchContentsParams;
		msg.what = Constants.Message.SEARCH_ALL_RESULT_LOADED;
		internalHandler.sendMessage(msg);
	}
	
	public void searchContentsAllResultFailed(String errorDescription) {
		// Shows the dialog first, then posts the literal code 254 with no payload.
		decodeMessageErrorWithDialog(Constants.getSearchContents(), errorDescription);
		
		Message msg = Message.obtain();
		msg.what = 254;
		internalHandler.sendMessage(msg);
	}
	
	public void requestRemoveUserLastViewedContent(RemoveLastViewedContentParams removeLastViewedContentParams){
		networkService.requestRemoveLastViewedContent(removeLastViewedContentParams);
	}
	
	
	public void removeLastViewedLoaded(int contentId) {
		Message msg = Message.obtain();
		msg.what = Constants.Message.REMOVE_LAST_VIEWED_CONTENT_LOADED;
		msg.arg1 = contentId;
		internalHandler.sendMessage(msg);
	}

	public void removeLastViewedFailed(String errorDescription, int contentId) {
		Message msg = Message.obtain();
		msg.what = Constants.Message.REMOVE_LAST_VIEWED_CONTENT_FAILED;
		msg.arg1 = contentId;
		msg.obj = errorDescription;
		internalHandler.sendMessage(msg);
		decodeMessageErrorWithDialog(Constants.removeLastViewedContentEndpoint(), errorDescription);
	}


	/**
	 * Add activity to the stack
	 */
	public void addActivityStack(Activity act){
		// Creates the stack on the first push. Its top is the activity dialogs appear on, so each
		// push needs a matching removeActivityStack when that screen goes away.
		if(stackActivity == null) stackActivity = new Stack<>();
		this.stackActivity.push(act);
	}
	
	/**
	 * Remove the top activity from the stack
	 */
	public void removeActivityStack(){
		// Pops the top element whichever activity calls it, and does nothing on an empty stack.
		if(stackActivity != null && !stackActivity.isEmpty())this.stackActivity.pop();
	}
	
	
	public String[] getSubtitles(int episodeId) {
		// Uses stored episode details. If none are stored, the two-argument version is handed null
		// details and throws.
		AggregatedContentDetails episodeDetails = getDataModel().getEpisodeAggregatedContentDetails(episodeId);
		return getSubtitles(episodeId, episodeDetails);
	}
	
	/**
	 * Reads subtitle languages from the first variant only, so contentDetails needs at least one
	 * variant. It builds one remote URL per language with getSubtitleUrl, and returns null rather
	 * than an empty array when the list is null or empty.
	 */
	public String[] getSubtitles(int contentId, AggregatedContentDetails contentDetails) {
		
		ArrayList<SubtitlesLang> subTitlesList =  contentDetails.getVariantsList().get(0).getSubtitlesLangList();
		String[] subtitles= null;
        if(subTitlesList != null && subTitlesList.size()>0){
            subtitles= new String[subTitlesList.size()];
            for(int i=0; i<subTitlesList.size(); i++) {
            	subtitles[i] = getSubtitleUrl(contentId, subTitlesList.get(i).getSubtitleId(),null);
            }
        }      
        return subtitles;
	}
	
	/**
	 * True only when a user is loaded and their first cluster is named SUBSCRIBER in any letter
	 * case. With no user it returns false. The cluster list must hold at least one entry.
	 */
	public boolean isDownloadAllowedForUser() {
		boolean isDownloadAllowedForUser = false;
		if (getDataModel().getUser() != null) {
			ClusterData userCluster = getDataModel().getUser().getClusterList().get(0);
			if (userCluster.getClusterName().equalsIgnoreCase("SUBSCRIBER")){
				isDownloadAllowedForUser = true;
			}
		}
		return isDownloadAllowedForUser;
	}
	
	public void updateDownloadTimerValue() {
		// Copies the server timer property into preferences, so getNotifyPeriod can read it from
		// storage.
		int timer = getDataModel().getIntegerProperty("app.download.notify.timer");
		getDataStore().storeSettingsInt("app.download.notify.timer", timer);
		Log.d("DOWNLOAD_NOTIFY", "updated period value: " + timer);
	}
	
	@Override
	public int getPreferredBitrate() {
		// Resolves the bitrate in three steps. The default quality index from properties becomes a
		// setting key, the user's stored choice falls back to that key, and the chosen key names a
		// property whose value is parsed as the bitrate. A missing or non-numeric value throws
		// NumberFormatException.
		int defBitrateIndex = getDataModel().getIntegerProperty("app.settings.DownloadQualityDefValue");
		String defBitrateKey = SettingsFactory.getDownloadQualityValue(defBitrateIndex);
		String selectedBitrateKey = getDataStore().retrieveSettingsList("DownloadQualityKey", defBitrateKey);
		return Integer.parseInt(getDataModel().getStringProperty(selectedBitrateKey));
	}

	@Override
	public boolean isAutoResume() {
		// Reads the "automaticDownload" switch, false when it was never stored.
		return getDataStore().retrieveSettingsSwitch("automaticDownload", false);
	}
	
	@Override
	public boolean isMobileDownloadAllowed() {
		return getDataStore().retrieveSettingsSwitch("Download3gKey", false);
	}
	
	@Override
	public int getNotifyPeriod() {
		// Falls back to 600 when updateDownloadTimerValue has not stored a value yet.
		return getDataStore().retrieveSettingsInt("app.download.notify.timer", 600);
	}
	
	@Override
	public boolean isStoppedByUser() {
		return getDataStore().retrieveSettingsSwitch("download_stopped_by_user", false);
	}
	
	@Override
	public void setStoppedByUser(boolean stoppedByUser) {
		// Persisted in preferences, so isStoppedByUser reads the same value back.
		getDataStore().storeSettingsSwitch("download_stopped_by_user", stoppedByUser);
	}
	
	/**
	 * Returns the network cookies as strings
	 */
	@Override
	public String[] getCookies() {
		List<Cookie> cookieList = getNetworkService().getCookies();
		// A null cookie list becomes an empty array, so callers get an array rather than null.
		return cookieList == null ? new String[0]: Utils.cookiesToArray(cookieList);
	}
}
