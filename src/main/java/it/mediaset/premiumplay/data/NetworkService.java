/*
 * Turns app-level calls into Request objects and queues each one through enqueueTask from
 * AbstractNetworkService. Each request gets a host, a scheme, the base endpoint, an action and its
 * query or POST parameters, and it travels with a typed response object tagged by an integer id.
 * When a task ends, the inner handler logs its timing, switches on that id and calls the matching
 * loaded or failed method on the ServerDataManager given to the constructor. Every task is given
 * one DefaultHttpClient whose cookie store is the static store of AbstractHttpTask, so the session
 * lives in that store. The login, profile and logout paths clear the store. Two fields link the
 * request side to the response side: the splash properties listener and the one-shot stop-content
 * notify flag.
 */
package it.mediaset.premiumplay.data;

import android.content.pm.PackageManager;
import android.util.Log;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.MyConstants;
import it.mediaset.premiumplay.cast.Cast;
import it.mediaset.premiumplay.data.model.ClusterData;
import it.mediaset.premiumplay.data.net.BaseRequest;
import it.mediaset.premiumplay.data.net.DeviceListResponse;
import it.mediaset.premiumplay.data.net.DoLogOutResponse;
import it.mediaset.premiumplay.data.net.DoLoginFBResponse;
import it.mediaset.premiumplay.data.net.DoLoginResponse;
import it.mediaset.premiumplay.data.net.DoReportingGetAdvResponse;
import it.mediaset.premiumplay.data.net.GetAdvResponse;
import it.mediaset.premiumplay.data.net.GetAggregatedContentDetailsResponse;
import it.mediaset.premiumplay.data.net.GetAggregatedContentDetailsResponseCC;
import it.mediaset.premiumplay.data.net.GetArrayContentListResponse;
import it.mediaset.premiumplay.data.net.GetCDNJsonResponse;
import it.mediaset.premiumplay.data.net.GetCatalogueTreeArrayListResponse;
import it.mediaset.premiumplay.data.net.GetCategoryByTagNameResponse;
import it.mediaset.premiumplay.data.net.GetCheckAggregatedContentRightsResponse;
import it.mediaset.premiumplay.data.net.GetColdStartContentListResponse;
import it.mediaset.premiumplay.data.net.GetContentDetailsResponse;
import it.mediaset.premiumplay.data.net.GetContentListResponse;
import it.mediaset.premiumplay.data.net.GetFavouriteResponse;
import it.mediaset.premiumplay.data.net.GetHeaderInfoResponse;
import it.mediaset.premiumplay.data.net.GetMenuItemsResponse;
import it.mediaset.premiumplay.data.net.GetPriceResponse;
import it.mediaset.premiumplay.data.net.GetProfileResponse;
import it.mediaset.premiumplay.data.net.GetPropertiesResponse;
import it.mediaset.premiumplay.data.net.GetRatingResponse;
import it.mediaset.premiumplay.data.net.GetSettingsResponse;
import it.mediaset.premiumplay.data.net.GetSimilarContentsResponse;
import it.mediaset.premiumplay.data.net.GetStaticArrayListResponse;
import it.mediaset.premiumplay.data.net.GetSuggestListResponse;
import it.mediaset.premiumplay.data.net.GetTagArrayContentListResponse;
import it.mediaset.premiumplay.data.net.GetUserRatingResponse;
import it.mediaset.premiumplay.data.net.KeepAliveResponse;
import it.mediaset.premiumplay.data.net.NewsResponse;
import it.mediaset.premiumplay.data.net.NotifyDownloadResponse;
import it.mediaset.premiumplay.data.net.PurchaseItemPGWResponse;
import it.mediaset.premiumplay.data.net.ReactiveSubResponse;
import it.mediaset.premiumplay.data.net.RegisterDeviceResponse;
import it.mediaset.premiumplay.data.net.RemoveLastViewedContentResponse;
import it.mediaset.premiumplay.data.net.ResetPinResponse;
import it.mediaset.premiumplay.data.net.SearchResponse;
import it.mediaset.premiumplay.data.net.SetFavouriteResponse;
import it.mediaset.premiumplay.data.net.SetRatingResponse;
import it.mediaset.premiumplay.data.net.StopContentResponse;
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
import it.mediaset.premiumplay.data.params.StopContentParams;
import it.mediaset.premiumplay.interfaces.PropertiesRequestListener;
import it.mediaset.premiumplay.objects.CDNContainer;
import it.mediaset.premiumplay.util.net.engine.AbstractHttpTask;
import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;
import it.mediaset.premiumplay.util.net.engine.BaseHttpTask;
import it.mediaset.premiumplay.util.net.engine.Request;
import it.mediaset.premiumplay.utils.CDNUtils;
import it.mediaset.premiumplay.utils.Utils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the request for each server call, queues it on the shared engine, and routes each
 * finished task back to ServerDataManager by its response id. All queued tasks share the cookie
 * store of httpClient.
 */
public class NetworkService extends AbstractNetworkService{
	
	/**
	 * Created once in the constructor and passed to every BaseHttpTask built in this class. Its
	 * cookie store is the static one from AbstractHttpTask, so clearing it here also empties what
	 * the cookie getters below read.
	 */
	private DefaultHttpClient httpClient;
	
	/**
	 * Receives every loaded and failed callback from the inner handler. Some steps reach the data
	 * model through ServerDataManager.getInstance() instead of this field.
	 */
	private ServerDataManager dataManager;
	
	/**
	 * Each id tags a response object so the handler's switch can route it to a callback. Ids must
	 * stay distinct: two requests sharing one id would land in the same case and be cast to the
	 * same response class. The values form two blocks, 1001 upward and 2001 upward, and are not
	 * contiguous (2034 to 2048 are not used).
	 */
	public static final int RESPONSE_DO_LOGIN_ID = 1001;
	/**
	 * Private, unlike its neighbours, yet both handler switches still have a case for it.
	 */
	private final static int RESPONSE_GET_CONTENT_DETAILS_ID = 1003;
	public final static int RESPONSE_GET_USER_RATING_ID = 1004;
	public final static int RESPONSE_GET_RATING_ID = 1005;
	public final static int RESPONSE_SET_RATING_ID = 1006;
	public final static int RESPONSE_SET_FAVORITE_ID = 1007;
	public final static int RESPONSE_SEARCH_ID = 1008;
	public final static int RESPONSE_GET_SEARCH_CONTENT_DETAILS_ID = 1009;
	public final static int RESPONSE_REMOVE_LAST_VIEWED_CONTENT = 1010;

	public final static int RESPONSE_GET_STATIC_ARRAY_LIST = 2001;
	public final static int RESPONSE_GET_ARRAY_CONTENT_LIST = 2002;
	public final static int RESPONSE_GET_CATALOGUE_TREE_ARRAYLIST = 2003;
	public final static int RESPONSE_GET_HEADER_INFO = 2004;
	public final static int RESPONSE_GET_CONTENT_LIST = 2005;
	public final static int RESPONSE_GET_MENU_ITEMS = 2009;
	public final static int RESPONSE_GET_PROPERTIES = 2010;
	public final static int RESPONSE_GETTAGARRAYCONTENTLIST = 2011;
	public final static int RESPONSE_GET_FAVORITE_ID = 2012;
	public final static int RESPONSE_DO_GET_PROFILE = 2013;
	public final static int RESPONSE_DO_LOGOUT = 2014;
	public final static int RESPONSE_GET_SIMILAR_CONTENTS_ID = 2015;
	public final static int RESPONSE_GET_CATEGORY_BY_TAG_NAME = 2016;
	public final static int RESPONSE_GET_AGGREGATED_CONTENT_DETAILS = 2017;
	public final static int RESPONSE_GET_CDNDATA = 2018;
	public final static int RESPONSE_GET_CHECK_AGGREGATED_CONTENTRIGHTS = 2019;
	/**
	 * One of three ids that share SearchResponse. requestSearchContents picks among them by its
	 * flags, and the handler sends each one to a different pair of dataManager methods.
	 */
	public final static int RESPONSE_SEARCH_ID_FILTERS = 2020;
	public final static int RESPONSE_STOP_CONTENT = 2021;
	public final static int RESPONSE_KEEP_ALIVE = 2022;
	public final static int RESPONSE_EPISODE_GET_AGGREGATED_CONTENT_DETAILS = 2023;
	public final static int RESPONSE_GETPRODUCT_BY_CONTENT = 2024;
	public final static int RESPONSE_GET_CDNDATA_DOWNLOAD = 2025;
	public final static int RESPONSE_GET_PRICE = 2026;
	public final static int RESPONSE_REGISTER_DEVICE = 2027;
	public final static int RESPONSE_PURCHASEITEMPGW = 2028;
	public final static int RESPONSE_GET_SUGGESTED_LIST_ID = 2029;
	public final static int RESPONSE_RESET_PIN = 2030;
	public final static int RESPONSE_DO_LOGIN_FB_ID = 2031;
	public final static int RESPONSE_NOTIFY_DOWNLOAD = 2032;
	public final static int RESPONSE_GET_COLD_START_CONTENT_LIST = 2033 ;
	public final static int RESPONSE_GET_SETTINGS = 2049;
	public final static int RESPONSE_GET_ADV = 2050;
	public final static int RESPONSE_DO_REPORTING_GET_ADV = 2051;
	public final static int RESPONSE_GET_AGGREGATED_CONTENT_DETAILS_CC = 2052;
	public final static int RESPONSE_GETARRAYCONTENTLISTNEWS = 2053;
	/**
	 * Used by the device-only doLogin overload. It is kept apart from RESPONSE_DO_LOGIN_ID so that
	 * results reach the silent-login callbacks, whose success path runs its stop request before
	 * notifying the manager.
	 */
	public final static int RESPONSE_DO_LOGIN_SILENT = 2054;
	public final static int RESPONSE_DEVICE_LIST = 2055;
	public final static int RESPONSE_REACTIVE_SUB = 2056;
	/**
	 * Picked when requestSearchContents is asked for all results and is not filtering. It routes
	 * to the all-result callbacks, which get no paging flag.
	 */
	public final static int RESPONSE_SEARCH_ID_ALL_RESULT = 2057;
	
	
	
	/**
	 * Holds at most one listener, and null means no splash screen is waiting. Only
	 * requestProperties(listener) writes it, and the handler reads it without any synchronization.
	 */
	private PropertiesRequestListener mSplashScreenPropertiesRequestListener;
	
	
	/**
	 * Order matters. The notification handler is installed before any task can be queued, and the
	 * client is given the shared static cookie store before the first request, so cookies from any
	 * task carry over to later calls.
	 */
	public NetworkService(ServerDataManager dataManager) {
		super();
		this.dataManager = dataManager;
		this.setNotificationHandler(new NetworkNotificationHandler());
		httpClient = new DefaultHttpClient();
		// Because the store is static, a new NetworkService continues whatever session the store
		// already holds instead of starting empty.
		httpClient.setCookieStore(AbstractHttpTask.getCookieStore());
	}
	
	/**
	 * Scans the shared store and returns the first cookie whose name matches, ignoring case. It
	 * returns null when the store is null, its list is null or empty, or nothing matches. Any
	 * exception during the scan, such as a cookie with a null name, is logged and also yields
	 * null.
	 */
	public Cookie getAvsCookie(){
	    CookieStore cookieJar = AbstractHttpTask.getCookieStore();
	    // The three checks let a missing store or an empty list fall straight through to return
	    // null without building an iterator.
	    if(cookieJar != null && cookieJar.getCookies() != null && cookieJar.getCookies().size() > 0){
	    	try{
	    		Iterator<Cookie> itera = cookieJar.getCookies().iterator();
			    while(itera.hasNext()) {
			    	Cookie cook = itera.next();
			    	if (cook.getName().equalsIgnoreCase("avs_cookie")) return cook;
			    }
	    	}catch (Exception e) {
				InfinityApplication.log.d(e.getMessage());
			}
	    }
	    return null;
	}
	
	/**
	 * Same scan as getAvsCookie, keyed on JSESSIONID. If the store holds several cookies with that
	 * name, the first one the store lists wins.
	 */
	public Cookie getJSessionIdCookie(){
	    CookieStore cookieJar = AbstractHttpTask.getCookieStore();
	    if(cookieJar != null && cookieJar.getCookies() != null && cookieJar.getCookies().size() > 0){
	    	try{
	    		Iterator<Cookie> itera = cookieJar.getCookies().iterator();
			    while(itera.hasNext()) {
			    	Cookie cook = itera.next();
			    	if (cook.getName().equalsIgnoreCase("JSESSIONID")) return cook;
			    }
	    	}catch (Exception e) {
				InfinityApplication.log.d(e.getMessage());
			}
	    }
	    return null;
	}
	
	/**
	 * Same scan as getAvsCookie, keyed on the name compared in the loop.
	 */
	public Cookie getBigIpCookie(){
	    CookieStore cookieJar = AbstractHttpTask.getCookieStore();
	    if(cookieJar != null && cookieJar.getCookies() != null && cookieJar.getCookies().size() > 0){
	    	try{
	    		Iterator<Cookie> itera = cookieJar.getCookies().iterator();
			    while(itera.hasNext()) {
			    	Cookie cook = itera.next();
			    	if (cook.getName().equalsIgnoreCase("BIGipServerPL_infinity_portal_be")) return cook;
			    }
	    	}catch (Exception e) {
				InfinityApplication.log.d(e.getMessage());
			}
	    }
	    return null;
	}
	
	/**
	 * Same scan keyed on beID. getBECookieValue below repeats it but returns only the value
	 * string.
	 */
	public Cookie getBeIDCookie(){
	    CookieStore cookieJar = AbstractHttpTask.getCookieStore();
	    if(cookieJar != null && cookieJar.getCookies() != null && cookieJar.getCookies().size() > 0){
	    	try{
	    		Iterator<Cookie> itera = cookieJar.getCookies().iterator();
			    while(itera.hasNext()) {
			    	Cookie cook = itera.next();
			    	if (cook.getName().equalsIgnoreCase("beID")) return cook;
			    }
	    	}catch (Exception e) {
				InfinityApplication.log.d(e.getMessage());
			}
	    }
	    return null;
	}	
		
	/**
	 * Returns the value of the first beID cookie, or null when there is no store, no cookies, no
	 * match, or an exception. A caller cannot tell a missing cookie from one whose value is null.
	 */
	public String getBECookieValue(){
	    CookieStore cookieJar = AbstractHttpTask.getCookieStore();
	    if(cookieJar != null && cookieJar.getCookies() != null && cookieJar.getCookies().size() > 0){
	    	try{
	    		Iterator<Cookie> itera = cookieJar.getCookies().iterator();
			    while(itera.hasNext()) {
			    	Cookie cook = itera.next();
			    	if (cook.getName().equalsIgnoreCase("beID")) return cook.getValue();
			    }
	    	}catch (Exception e) {
				InfinityApplication.log.d(e.getMessage());
			}
	    }
	    return null;
	}
	
	/**
	 * Returns whatever list the static store's getCookies gives, or null when no store exists, so
	 * callers must check for null.
	 */
	public List<Cookie> getCookies(){
		CookieStore cookieStore = AbstractHttpTask.getCookieStore();
		if(cookieStore != null) return cookieStore.getCookies();
		return null;
	}
	
	/**
	 * Reads the app.service property from the data model on every call, so a properties refresh
	 * changes the service sent by every later request. The value is logged under the TVC_SERVICE
	 * tag first. The singleton and its data model are dereferenced without checks, so both must
	 * exist before any request method here runs.
	 */
	private String getService(){
		Log.d("TVC_SERVICE", ServerDataManager.getInstance().getDataModel().getStringProperty("app.service"));
		return ServerDataManager.getInstance().getDataModel().getStringProperty("app.service");
	}
	
	/**
	 * Device-only login, answered under RESPONSE_DO_LOGIN_SILENT. The cookie store is cleared
	 * first, so the request goes out with no earlier session cookie, and remember is always Y.
	 * action and channel go in the query, while the device id, identifier and service go in the
	 * POST body.
	 */
	public void doLogin(String deviceID, String snn) {
		
		// This clears the same static store the cookie getters read, not a private copy.
		httpClient.getCookieStore().clear();
		// Both login overloads use the HTTPS scheme getter, while most content calls use
		// getHostScheme.
		BaseRequest request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostSchemeHttps());
		request.setEndpoint(Constants.getBaseEndPoint());
		request.setMethod("POST");
		request.addRequestParam("action", Constants.getLoginEndpoint());
		request.addRequestParam("channel", Constants.getChannel());
		request.addPOSTRequestParam("accountDeviceId", deviceID);
		request.addPOSTRequestParam("identifier", snn);
		request.addPOSTRequestParam("accountDeviceIdType", "1");
		request.addPOSTRequestParam("remember", "Y");
		request.addPOSTRequestParam("service", getService());

        request.setPrintResponseString(true);
        request.setPrintRequestURI(true);
       
        // A null user name is stored in the response, and the silent success callback takes no
        // arguments, so no e-mail comes back on this path.
        BaseHttpTask task = new BaseHttpTask(request, new DoLoginResponse(this, RESPONSE_DO_LOGIN_SILENT, null),	httpClient);
        enqueueTask(task);
    }
	
	/**
	 * Interactive login answered under RESPONSE_DO_LOGIN_ID. Unlike the device-only overload it
	 * does not clear cookies first. remember is a boxed Boolean unboxed by the ternary, so it must
	 * be non-null or a NullPointerException is thrown before anything is queued. The username is
	 * stored in the response so that a success can hand getUserMail to getLoginLoaded.
	 */
	public void doLogin(String username, String password, Boolean remember, boolean sso, String deviceID) {
		Request request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostSchemeHttps());
		request.setEndpoint(Constants.getBaseEndPoint());
		request.setMethod("POST");
		request.addRequestParam("action", Constants.getLoginEndpoint());
		request.addRequestParam("channel", Constants.getChannel());
		request.addPOSTRequestParam("username", username);
		request.addPOSTRequestParam("password", password);
		request.addPOSTRequestParam("accountDeviceId", deviceID);
		// accountDeviceIdType is the literal 1 in both login overloads and in the FB login.
		request.addPOSTRequestParam("accountDeviceIdType", "1");
		request.addPOSTRequestParam("remember", remember ? "Y" : "N");
		request.addPOSTRequestParam("service", getService());

        request.setPrintResponseString(true);
        request.setPrintRequestURI(true);
       
        BaseHttpTask task = new BaseHttpTask(request, new DoLoginResponse(this,	RESPONSE_DO_LOGIN_ID, username),	httpClient);
        enqueueTask(task);
	}
	
	/**
	 * FB login as a GET with every parameter in the query, answered under RESPONSE_DO_LOGIN_FB_ID.
	 * IS_LOGIN is sent as N, and the provider and service names as the literal 1. The service
	 * parameter from getService is sent as well.
	 */
	public void doLoginFB(String fbTkn, String deviceID, String fbUserID) {
		Request request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostSchemeHttps());
		request.setEndpoint(Constants.getBaseEndPoint());
		request.setMethod("GET");
		request.addRequestParam("action", Constants.getLoginFBEndpoint());
		request.addRequestParam("accountDeviceId", deviceID);
		request.addRequestParam("accountDeviceIdType", "1");
		request.addRequestParam("fbToken", fbTkn);
		request.addRequestParam(Constants.PARAMS.IS_LOGIN, "N");
		request.addRequestParam(Constants.PARAMS.PROVIDER_NAME, "1");
		request.addRequestParam(Constants.PARAMS.SERVICE_NAME, "1");
		request.addRequestParam(Constants.PARAMS.FB_USER_ID, fbUserID);
		request.addRequestParam("channel", Constants.getChannel());
		request.addRequestParam("service", getService());

        request.setPrintResponseString(true);
        // The request URI carries the access token, so it is not printed
        request.setPrintRequestURI(false);
        
    	// On success the handler calls getLoginFBLoaded and then sends a stop for any playback
    	// still held in the normal CDN container, as the password login does.
    	BaseHttpTask task = new BaseHttpTask(request, new DoLoginFBResponse(this, RESPONSE_DO_LOGIN_FB_ID),	httpClient);
        enqueueTask(task);
	}

	/**
	 * Fetches the profile over HTTPS with only action, channel and service, so the session comes
	 * from the shared cookies. An invalid response makes the handler clear the store before
	 * calling getProfileFailed, so a rejected profile also ends the local session. A transport
	 * failure only calls getProfileFailed.
	 */
	public void doGetProfile() {
		BaseRequest request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostSchemeHttps());
		request.setEndpoint(Constants.getBaseEndPoint());
		request.setMethod("GET");
		request.addRequestParam("action", Constants.getProfileEndpoint());
		request.addRequestParam("channel", Constants.getChannel());
		request.addRequestParam("service", getService());

        request.setPrintResponseString(true);
        request.setPrintRequestURI(true);
       
        BaseHttpTask task = new BaseHttpTask( request, new GetProfileResponse(this,	RESPONSE_DO_GET_PROFILE),   httpClient);
        
        enqueueTask(task);
	}
	
	/**
	 * Always sends logoutDevice=Y. The handler treats any executed logout as done: without
	 * checking isValid, it resets the download-from-fragment flag, clears cookies and calls
	 * getLogOutLoaded. taskFailed has no case for this id, so after a transport failure the
	 * cookies stay.
	 */
	public void doLogOut() {
		BaseRequest request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
		request.setEndpoint(Constants.getBaseEndPoint());
		request.setMethod("GET");
		request.addRequestParam("action", Constants.getGoLogOut());
		request.addRequestParam("channel", Constants.getChannel());
		request.addRequestParam("service", getService());
		request.addRequestParam("logoutDevice","Y");

        request.setPrintResponseString(true);
        request.setPrintRequestURI(true);
       
        BaseHttpTask task = new BaseHttpTask(request, new DoLogOutResponse(this, RESPONSE_DO_LOGOUT), httpClient);
        enqueueTask(task);
	}
	
	
	/**
	 * The season id, season content id and category id are each added only when non-null and
	 * non-zero, so 0 means the same as absent; a season id of 0 sends no seasonId. contentId and
	 * the content type are always sent. The cluster is ANONYMOUS when the panic flag is y, in any
	 * case, and otherwise comes from getCluster.
	 */
	public void requestGetUserRating(RatingParams requestParams) {
        InfinityApplication.log.d("requestGetUserRating");
        BaseRequest request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
        request.setEndpoint(Constants.getBaseEndPoint());
        request.addRequestParam("action", Constants.getUserRatingEndpoint());
        request.addRequestParam("channel", Constants.getChannel());
		request.addRequestParam("service", getService());
        if(requestParams.getSeasonId()!=null && requestParams.getSeasonId()!=0)
        	request.addRequestParam("seasonId", String.valueOf(requestParams.getSeasonId()));
        if(requestParams.getSeasonContentId()!=null && requestParams.getSeasonContentId()!=0)
        	request.addRequestParam("seasonContentId", String.valueOf(requestParams.getSeasonContentId()));
        if(requestParams.getCategoryId()!=null && requestParams.getCategoryId()!=0)
        	request.addRequestParam(Constants.PARAMS.CATEGOTY_ID, String.valueOf(requestParams.getCategoryId()));
        		
        request.addRequestParam("contentId", String.valueOf(requestParams.getItemId()));
        request.addRequestParam(Constants.PARAMS.CONTENT_TYPE, requestParams.getItemType());
        
		// This panic-flag test recurs in most content calls. A value of y or Y forces the cluster
		// to ANONYMOUS whatever the user, and the getter must return a non-null string because
		// equalsIgnoreCase is called on it.
		if(InfinityApplication.getMoviriPanic().equalsIgnoreCase("y")){
			request.addRequestParam(Constants.PARAMS.USERCLUSTERNAME,"ANONYMOUS");
		}
		else{
			request.addRequestParam(Constants.PARAMS.USERCLUSTERNAME, getCluster());
		}
		
        request.setPrintResponseString(true);
        request.setPrintRequestURI(true);
        
        request.setMethod("GET");
        
        // The params go into the response, and a success calls getUserRatingLoaded with the
        // generic data id and the rating.
        BaseHttpTask task = new BaseHttpTask(request, new GetUserRatingResponse(this, RESPONSE_GET_USER_RATING_ID, requestParams), httpClient);
        enqueueTask(task);
	}

	/**
	 * Returns the first cluster name in the current user's cluster list. It falls back to
	 * ANONYMOUS when the manager, model, user, list, first entry or name is missing, or the list
	 * is empty, and also when any runtime exception is thrown in the chain, which is logged.
	 * Example: clusters A then B give A, and an empty list gives ANONYMOUS.
	 */
	private String getCluster(){
		String cluster = "ANONYMOUS";
		try{
			if( ServerDataManager.getInstance() != null &&
				ServerDataManager.getInstance().getDataModel() != null &&
				ServerDataManager.getInstance().getDataModel().getUser() != null &&
				ServerDataManager.getInstance().getDataModel().getUser().getClusterList() != null &&
				ServerDataManager.getInstance().getDataModel().getUser().getClusterList().size() > 0 &&
				ServerDataManager.getInstance().getDataModel().getUser().getClusterList().get(0) != null &&
				ServerDataManager.getInstance().getDataModel().getUser().getClusterList().get(0).getClusterName() != null){
					cluster = ServerDataManager.getInstance().getDataModel().getUser().getClusterList().get(0).getClusterName();
			}
		}catch(Exception e){
			Log.d("Eccezione getCluster", e.toString());
		}
		return cluster; 
	}
	
	/**
	 * Like requestGetUserRating but with no cluster name. The same zero-means-absent rule applies
	 * to the three optional ids. A success calls getRatingLoaded with the video content id read
	 * back from the response.
	 */
	public void requestGetRating(RatingParams requestParams) {
        BaseRequest request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
        request.setEndpoint(Constants.getBaseEndPoint());
        request.addRequestParam("action", Constants.getRatingEndpoint());
        request.addRequestParam("channel", Constants.getChannel());
		request.addRequestParam("service", getService());
        request.addRequestParam("contentId", String.valueOf(requestParams.getItemId()));
        request.addRequestParam(Constants.PARAMS.CONTENT_TYPE, requestParams.getItemType());
        if(requestParams.getSeasonId()!=null && requestParams.getSeasonId()!=0)
        	request.addRequestParam("seasonId", String.valueOf(requestParams.getSeasonId()));
        if(requestParams.getSeasonContentId()!=null && requestParams.getSeasonContentId()!=0)
        	request.addRequestParam("seasonContentId", String.valueOf(requestParams.getSeasonContentId()));
        if(requestParams.getCategoryId()!=null && requestParams.getCategoryId()!=0)
        	request.addRequestParam(Constants.PARAMS.CATEGOTY_ID, String.valueOf(requestParams.getCategoryId()));
		
        request.setPrintResponseString(true);
        request.setPrintRequestURI(true);
        
        request.setMethod("GET");
        
        BaseHttpTask task = new BaseHttpTask(request, new GetRatingResponse(this, RESPONSE_GET_RATING_ID, requestParams), httpClient);
        enqueueTask(task);
	}
	
	/**
	 * Sends userRating plus the same three optional ids. The three string extras, the fictitious
	 * item id and the two cold-start values, are added only when non-null and non-empty, so an
	 * empty string and null both leave the parameter out. On success the whole SetRatingResponse
	 * goes to setRatingLoaded.
	 */
	public void requestSetRating(RatingParams requestParams) {
        BaseRequest request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
        request.setEndpoint(Constants.getBaseEndPoint());
        request.addRequestParam("action", Constants.setRatingEndpoint());
        request.addRequestParam("channel", Constants.getChannel());
		request.addRequestParam("service", getService());
        request.addRequestParam("contentId", String.valueOf(requestParams.getItemId()));
        request.addRequestParam(Constants.PARAMS.CONTENT_TYPE, requestParams.getItemType());
        request.addRequestParam("userRating", String.valueOf(requestParams.getRating()));
        if(requestParams.getSeasonId()!=null && requestParams.getSeasonId()!=0)
        	request.addRequestParam("seasonId", String.valueOf(requestParams.getSeasonId()));
        if(requestParams.getSeasonContentId()!=null && requestParams.getSeasonContentId()!=0)
        	request.addRequestParam("seasonContentId", String.valueOf(requestParams.getSeasonContentId()));
        if(requestParams.getCategoryId()!=null && requestParams.getCategoryId()!=0)
        	request.addRequestParam(Constants.PARAMS.CATEGOTY_ID, String.valueOf(requestParams.getCategoryId()));
        if(requestParams.getFictitiousItemId()!=null && !requestParams.getFictitiousItemId().isEmpty())
        	request.addRequestParam(Constants.PARAMS.FICTITIOUS_ITEM_ID, requestParams.getFictitiousItemId());
        
        if(requestParams.getColdStartRating()!=null && !requestParams.getColdStartRating().isEmpty())
        	request.addRequestParam(Constants.PARAMS.COLD_START_RATING, requestParams.getColdStartRating());
        if(requestParams.getColdStartWishView()!=null && !requestParams.getColdStartWishView().isEmpty())
        	request.addRequestParam(Constants.PARAMS.COLD_START_WISH_VIEW, requestParams.getColdStartWishView());
        

		
        request.setPrintResponseString(true);
        request.setPrintRequestURI(true);
        
        request.setMethod("GET");
        
        BaseHttpTask task = new BaseHttpTask(request, new SetRatingResponse(this, RESPONSE_SET_RATING_ID, requestParams), httpClient);
        enqueueTask(task);
	}
	
	/**
	 * Sends only action, channel and service. The params object is carried in the response, but
	 * none of its fields are read into the request here.
	 */
	public void requestResetPin(ResetPinParams requestParams) {
		Request request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
		request.setEndpoint(Constants.getBaseEndPoint());
		request.addRequestParam("action", Constants.resetPinEndPoint());
		request.addRequestParam("channel", Constants.getChannel());
		request.addRequestParam("service", getService());
		
		request.setPrintResponseString(true);
		request.setPrintRequestURI(true);
		
		request.setMethod("GET");
		
		BaseHttpTask task = new BaseHttpTask(request, new ResetPinResponse(this, RESPONSE_RESET_PIN , requestParams), httpClient);
		enqueueTask(task);
	}
	
	
	/**
	 * Reads the favourite state for one content id. The params travel inside the response object.
	 */
	public void requestGetFavorite(GetFavoriteParams requestParams) {
        Request request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
        request.setEndpoint(Constants.getBaseEndPoint());
        request.addRequestParam("action", Constants.getFavoriteEndpoint());
        request.addRequestParam("channel", Constants.getChannel());
		request.addRequestParam("service", getService());
        request.addRequestParam("contentId", String.valueOf(requestParams.getItemId()));
		
        request.setPrintResponseString(true);
        request.setPrintRequestURI(true);
        
        request.setMethod("GET");
        
        BaseHttpTask task = new BaseHttpTask(request, new GetFavouriteResponse(this, RESPONSE_GET_FAVORITE_ID, requestParams), httpClient);
        enqueueTask(task);
	}
	
	/**
	 * Sends the content type, the content id and the isFavorite string as given, plus the three
	 * optional ids under the zero-means-absent rule. Both handler paths read the content id back
	 * from getParams, so the params must be non-null.
	 */
	public void requestSetFavorite(SetFavoriteParams requestParams) {
        Request request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
        request.setEndpoint(Constants.getBaseEndPoint());
        request.addRequestParam("action", Constants.setFavoriteEndpoint());
        request.addRequestParam("channel", Constants.getChannel());
		request.addRequestParam("service", getService());
		request.addRequestParam(Constants.PARAMS.CONTENT_TYPE, requestParams.getContentType());
        request.addRequestParam("contentId", String.valueOf(requestParams.getContentId()));
        request.addRequestParam("isFavorite", requestParams.getIsFavorite());
        if(requestParams.getSeasonId()!=null && requestParams.getSeasonId()!=0)
        	request.addRequestParam("seasonId", String.valueOf(requestParams.getSeasonId()));
        if(requestParams.getSeasonContentId()!=null && requestParams.getSeasonContentId()!=0)
        	request.addRequestParam("seasonContentId", String.valueOf(requestParams.getSeasonContentId()));
        if(requestParams.getCategoryId()!=null && requestParams.getCategoryId()!=0)
        	request.addRequestParam(Constants.PARAMS.CATEGOTY_ID, String.valueOf(requestParams.getCategoryId()));
        
        request.setPrintResponseString(true);
        request.setPrintRequestURI(true);
        
        request.setMethod("GET");
        
        BaseHttpTask task = new BaseHttpTask(request, new SetFavouriteResponse(this, RESPONSE_SET_FAVORITE_ID, requestParams), httpClient);
        enqueueTask(task);
	}
	
	/**
	 * Sends no settings-specific fields. On success the whole response object goes to
	 * getSettingsLoaded, so the manager reads the values from it.
	 */
	public void requestGetSettings(GetSettingsParams requestParams) {
	    BaseRequest request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
	    request.setEndpoint(Constants.getBaseEndPoint());
		request.addRequestParam("action", Constants.getSettingsEndpoint());
		request.addRequestParam("channel", Constants.getChannel());
		request.addRequestParam("service", getService());
	
		request.setPrintResponseString(true);
		request.setPrintRequestURI(true);
		
		request.setMethod("GET");
		
		BaseHttpTask task = new BaseHttpTask(request, new GetSettingsResponse(this, RESPONSE_GET_SETTINGS, requestParams), httpClient);
		enqueueTask(task);

	}
	
	/**
	 * The content id is sent and also kept in the params, so success, an invalid response and a
	 * transport failure can all report which content it was.
	 */
	public void requestRemoveLastViewedContent(RemoveLastViewedContentParams requestParams) {
	    BaseRequest request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
	    request.setEndpoint(Constants.getBaseEndPoint());
		request.addRequestParam("action", Constants.removeLastViewedContentEndpoint());
		request.addRequestParam("channel", Constants.getChannel());
		request.addRequestParam("service", getService());
		request.addRequestParam("contentId", String.valueOf(requestParams.getContentId()));
	
		request.setPrintResponseString(true);
		request.setPrintRequestURI(true);
		
		request.setMethod("GET");
		
		BaseHttpTask task = new BaseHttpTask(request, new RemoveLastViewedContentResponse(this, RESPONSE_REMOVE_LAST_VIEWED_CONTENT, requestParams), httpClient);
		enqueueTask(task);
	}
	
	/**
	 * getContentId().toString() needs a non-null content id, while language and maxResults are
	 * optional and left out when null. The caller page id, name and page tell the server which
	 * screen is asking.
	 */
	public void requestGetSimilarContents(GetSimilarContentsParams requestParams) {
		BaseRequest request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
		request.setEndpoint(Constants.getBaseEndPoint());
	    
		request.addRequestParam("action", Constants.getSimilarContentsEndpoint());
		request.addRequestParam("channel", Constants.getChannel());
		request.addRequestParam("service", getService());
		request.addRequestParam(Constants.PARAMS.CONTENT_TYPE, requestParams.getContentType());
		request.addRequestParam(Constants.PARAMS.CALLERPAGE_ID, String.valueOf(requestParams.getCallerPageId()));
		request.addRequestParam(Constants.PARAMS.CALLERPAGE_NAME, requestParams.getCallerPageName());
		request.addRequestParam(Constants.PARAMS.CALLERPAGE, requestParams.getCallerPage());
		request.addRequestParam("contentId", requestParams.getContentId().toString());
		
	    if(requestParams.getLanguage()!=null)
			 request.addRequestParam("language", requestParams.getLanguage());
	    
	    if(requestParams.getMaxResults()!=null)
			 request.addRequestParam("maxResults", requestParams.getMaxResults().toString());

		request.setPrintResponseString(true);
		request.setPrintRequestURI(true);
		
		request.setMethod("GET");
		
		BaseHttpTask task = new BaseHttpTask(request, new GetSimilarContentsResponse(this, RESPONSE_GET_SIMILAR_CONTENTS_ID, requestParams), httpClient);
		enqueueTask(task);
		
	}
	
	/**
	 * Calls a full external URL instead of the API host. The request starts with an empty host and
	 * scheme, and setUriComplete then supplies the whole URI. The caller's user agent is set on
	 * the request. The handler logs this id's timing but has no switch case for it, so no
	 * dataManager callback follows.
	 */
	public void requestDoReportingGetAdv(String userAgent, String url){
		Request request = new BaseRequest("", Constants.getHostPort(), "");
		request.userAgent = userAgent;

		request.setPrintResponseString(true);
		request.setPrintRequestURI(true);
		
		request.setMethod("GET");
		
		// new URL checks the protocol and toURI the syntax. Either exception is only printed, the
		// URI stays unset, and the task is still queued.
		URL finalUrl;
		try {
			finalUrl = new URL(url);
			request.setUriComplete(finalUrl.toURI());
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		BaseHttpTask task = new BaseHttpTask(request, new DoReportingGetAdvResponse( this, RESPONSE_DO_REPORTING_GET_ADV), httpClient);
		enqueueTask(task);
	}
	
	/**
	 * With the integration flag in Constants on, the live action is called with the tag id, tag
	 * name and caller page id. Otherwise the static GetCategoryByTagName.json under the base
	 * endpoint is fetched by GET and the params only ride in the response. The live branch never
	 * calls setMethod, so that request keeps BaseRequest's default method.
	 */
	public void requestGetCategoryByTagName(GetCategoryByTagNameParams requestParams) {
		Request request = null;
		
		if (Constants.integrationAccenture) {
			request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
			request.setEndpoint(Constants.getBaseEndPoint());
			request.addRequestParam("action", Constants.getCategoryByTagName());
			request.addRequestParam("channel", Constants.getChannel());
			request.addRequestParam("service", getService());
			request.addRequestParam("tagId", requestParams.getTagId());
			request.addRequestParam("tagName", requestParams.getTagName());
			request.addRequestParam(Constants.PARAMS.CALLERPAGE_ID, String.valueOf(requestParams.getCallerPageId()));
			
		} else {
			request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
			request.setEndpoint(Constants.getBaseEndPoint() + "GetCategoryByTagName.json");
			request.setMethod("GET");
		}
		
		request.setPrintResponseString(true);
		request.setPrintRequestURI(true);
		
		BaseHttpTask task = new BaseHttpTask(request, new GetCategoryByTagNameResponse(this, RESPONSE_GET_CATEGORY_BY_TAG_NAME, requestParams), httpClient);
		enqueueTask(task);
	
	}
	
	/**
	 * contentId and section identify the ad request, and setMethod is never called. On success
	 * getADVLoaded gets the content id from the kept params and the parsed XML object. On failure
	 * it gets the content id from the same params.
	 */
	public void requestGetADV(GetAdvParams getAdvParams) {
        BaseRequest request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
        request.setEndpoint(Constants.getBaseEndPoint());
        request.addRequestParam("action", Constants.getAdvEndpoint());
        request.addRequestParam("channel", Constants.getChannel());
		request.addRequestParam("service", getService());
        request.addRequestParam("contentId", String.valueOf(getAdvParams.getContentId()));
		request.addRequestParam("section", getAdvParams.getSection());
		
		if(InfinityApplication.getMoviriPanic().equalsIgnoreCase("y")){
			request.addRequestParam(Constants.PARAMS.USERCLUSTERNAME,"ANONYMOUS");
		}
		else{
			request.addRequestParam(Constants.PARAMS.USERCLUSTERNAME, getCluster());
		}

        request.setPrintResponseString(true);
        request.setPrintRequestURI(true);
        
        BaseHttpTask task = new BaseHttpTask(request, new GetAdvResponse(this, RESPONSE_GET_ADV, getAdvParams), httpClient);
        enqueueTask(task);
	}
	

	/**
	 * In the live branch the cluster comes from the params' user cluster name, not from
	 * getCluster. String.valueOf turns a null name into the text null. The file branch ignores the
	 * params.
	 */
	public void requestGetStaticArrayList(GetStaticArrayListParams requestParams) {
		InfinityApplication.log.d("requestGetStaticArrayList");
		Request request = null;
		
		if (Constants.integrationAccenture) {
			request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
			request.setEndpoint(Constants.getBaseEndPoint());
			request.setMethod("GET");
			request.addRequestParam("action", Constants.getStaticArrayList());
			request.addRequestParam(Constants.PARAMS.CATEGOTY_ID, String.valueOf(requestParams.getCategoryId()));
	        
			if(InfinityApplication.getMoviriPanic().equalsIgnoreCase("y")){
				request.addRequestParam(Constants.PARAMS.USERCLUSTERNAME,"ANONYMOUS");
			}
			else{
				request.addRequestParam(Constants.PARAMS.USERCLUSTERNAME,String.valueOf(requestParams.getUserClusterName()));
			}
			
			request.addRequestParam("channel", Constants.getChannel());
			request.addRequestParam("service", getService());
		} else {
			request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
			request.setEndpoint(Constants.getBaseEndPoint() + "GetStaticArrayList.json");
			request.setMethod("GET");
		}
		
		request.setPrintResponseString(true);
		request.setPrintRequestURI(true);
		
		BaseHttpTask task = new BaseHttpTask(request, new GetStaticArrayListResponse(this, RESPONSE_GET_STATIC_ARRAY_LIST, requestParams), httpClient);
        enqueueTask(task);
	}
	
	/**
	 * The live branch sends category, content type, anonymity as Y or N, hits, caller page and
	 * cluster. The file branch picks a JSON file by content type, and contentType must be non-null
	 * there because equals is called on it.
	 */
	public void requestGetArrayContentList(GetArrayContentListParams requestParams) {
		InfinityApplication.log.d("requestGetArrayContentList");
		Request request = null;
		
		if (Constants.integrationAccenture) {
			request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
			request.setEndpoint(Constants.getBaseEndPoint());
			request.setMethod("GET");
			request.addRequestParam("action", Constants.getArrayContentList());
			request.addRequestParam(Constants.PARAMS.CATEGOTY_ID, String.valueOf(requestParams.getCategoryID()));
			request.addRequestParam(Constants.PARAMS.CATEGOTY_NAME, requestParams.getCategoryName());
			request.addRequestParam(Constants.PARAMS.CONTENT_TYPE, requestParams.getContentType());
			request.addRequestParam(Constants.PARAMS.ISANONYMOUS, requestParams.isAnonymous() ? "Y" : "N");
			request.addRequestParam("channel", Constants.getChannel());
			request.addRequestParam("service", getService());
			request.addRequestParam(Constants.PARAMS.HITS, String.valueOf(requestParams.getHits()));
			request.addRequestParam(Constants.PARAMS.CALLERPAGE_ID, String.valueOf(requestParams.getCallerPageId()));
			request.addRequestParam(Constants.PARAMS.CALLERPAGE_NAME, requestParams.getCallerPageName());
			request.addRequestParam(Constants.PARAMS.CALLERPAGE, requestParams.getCallerPage());
			
			if(InfinityApplication.getMoviriPanic().equalsIgnoreCase("y")){
				request.addRequestParam(Constants.PARAMS.USERCLUSTERNAME,"ANONYMOUS");
			}
			else{
				request.addRequestParam(Constants.PARAMS.USERCLUSTERNAME, getCluster());
			}
		} else {
			request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
			// The ifs are independent, not else-if, but the type strings all differ, so at most
			// one matches. Example: SERIES gives
			// GetArrayContentList/GetArrayContentList_SERIES.json. An unknown type leaves val
			// empty, so the bare base endpoint is requested.
			String val = "";
			if(requestParams.contentType.equals("CATEGORY_LEAF"))
			   val = "GetArrayContentList/GetArrayContentList_CATEGORY_LEAF.json";
			if(requestParams.contentType.equals("CATEGORY_NODE"))
			   val = "GetArrayContentList/GetArrayContentList_CATEGORY_NODE.json";	
			if(requestParams.contentType.equals("COLLECTION_LEAF"))
			   val = "GetArrayContentList/GetArrayContentList_COLLECTION_LEAF.json";	
			if(requestParams.contentType.equals("COLLECTION_NODE"))
			   val = "GetArrayContentList/GetArrayContentList_COLLECTION_NODE.json";	
			if(requestParams.contentType.equals("FAVOURITES"))
			  {val = "GetArrayContentList/GetArrayContentList_FAVOURITES.json";}
			if(requestParams.contentType.equals("SERIES"))
			  {val = "GetArrayContentList/GetArrayContentList_SERIES.json";}
			if(requestParams.contentType.equals("SEASON"))
			  {val = "GetArrayContentList/GetArrayContentList_SEASON.json";}
			request.setEndpoint(Constants.getBaseEndPoint() + val);
			request.setMethod("GET");
		}
		
		request.setPrintResponseString(true);
        request.setPrintRequestURI(true);
        
        BaseHttpTask task = new BaseHttpTask(request, new GetArrayContentListResponse(this, RESPONSE_GET_ARRAY_CONTENT_LIST, requestParams), httpClient);
        enqueueTask(task);
	}
	
	/**
	 * paging is not sent to the server. It is stored in the response and handed back to
	 * getContentListLoaded. Optional strings are left out when null or empty, hits and offset when
	 * zero, and isAnonymous when null. Example: offset 0 sends no offset, while offset 20 sends
	 * offset=20.
	 */
	public void requestGetContentList(GetContentListParams requestParams, boolean paging) {
		InfinityApplication.log.d("requestGetContentList");
		Request request = null;
		
		if (Constants.integrationAccenture) {
			request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
			request.setEndpoint(Constants.getBaseEndPoint());
			request.setMethod("GET");
			request.addRequestParam("action", Constants.getContentListAction());
			request.addRequestParam("channel", Constants.getChannel());
			request.addRequestParam("service", getService());
			// The category id is passed as the params give it, without String.valueOf, unlike the
			// other list calls.
			request.addRequestParam(Constants.PARAMS.CATEGOTY_ID, requestParams.getCategoryId());
			request.addRequestParam(Constants.PARAMS.CATEGOTY_NAME, requestParams.getCategoryName());
			request.addRequestParam(Constants.PARAMS.CONTENT_TYPE, requestParams.getContentType());
			request.addRequestParam(Constants.PARAMS.CALLERPAGE_ID, String.valueOf(requestParams.getCallerPageId()));
			request.addRequestParam(Constants.PARAMS.CALLERPAGE_NAME, requestParams.getCallerPageName());
			request.addRequestParam(Constants.PARAMS.CALLERPAGE, requestParams.getCallerPage());
			
			if (requestParams.getIsAnonymous() != null) {
				request.addRequestParam(Constants.PARAMS.ISANONYMOUS, requestParams.getIsAnonymous() ? "Y" : "N");
			}
			
			if (requestParams.getOrderBy() != null && !requestParams.getOrderBy().equals("")) {
				request.addRequestParam("orderBy", requestParams.getOrderBy());
			}
			
			if (requestParams.getSortDirection() != null && !requestParams.getSortDirection().equals("")) {
				request.addRequestParam("sortDirection", requestParams.getSortDirection());
			}
			
			if (requestParams.getFilterLanguage() != null && !requestParams.getFilterLanguage().equals("")) {
				request.addRequestParam("filterLanguage", requestParams.getFilterLanguage());
			}
			
			if (requestParams.getFilterSubtitles() != null && !requestParams.getFilterSubtitles().equals("")) {
				request.addRequestParam("filterSubtitles", requestParams.getFilterSubtitles());
			}
			
			if (requestParams.getHits() != 0) {
				request.addRequestParam(Constants.PARAMS.HITS, String.valueOf(requestParams.getHits()));
			}
			
			if (requestParams.getOffset() != 0) {
				request.addRequestParam("offset", String.valueOf(requestParams.getOffset()));
			}
			
			if (requestParams.getFilterGenres() != null && !requestParams.getFilterGenres().equals("")) {
				request.addRequestParam("filterGenres", requestParams.getFilterGenres());
			}
			
			if(InfinityApplication.getMoviriPanic().equalsIgnoreCase("y")){
				request.addRequestParam(Constants.PARAMS.USERCLUSTERNAME,"ANONYMOUS");
			}
			else{
				request.addRequestParam(Constants.PARAMS.USERCLUSTERNAME, getCluster());
			}
		} else {
			// Same file lookup as requestGetArrayContentList, except that there is no
			// CATEGORY_NODE file, so that type falls back to the bare base endpoint.
			request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
			String val = "";
			if(requestParams.contentType.equals("CATEGORY_LEAF"))
				val = "GetContentList/GetContentList_CATEGORY_LEAF.json";
			if(requestParams.contentType.equals("COLLECTION_NODE"))
				val = "GetContentList/GetContentList_COLLECTION_NODE.json";
			if(requestParams.contentType.equals("COLLECTION_LEAF"))
				val = "GetContentList/GetContentList_COLLECTION_LEAF.json";	
			if(requestParams.contentType.equals("FAVOURITES"))
				val = "GetContentList/GetContentList_FAVOURITES.json";
			if(requestParams.contentType.equals("SERIES"))
				val = "GetContentList/GetContentList_SERIES.json";
			if(requestParams.contentType.equals("SEASON"))
				val = "GetContentList/GetContentList_SEASON.json";
			request.setEndpoint(Constants.getBaseEndPoint() + val);
			request.setMethod("GET");
		}
		
		request.setPrintResponseString(true);
        request.setPrintRequestURI(true);
        
        BaseHttpTask task = new BaseHttpTask(request, new GetContentListResponse(this, RESPONSE_GET_CONTENT_LIST, requestParams, paging), httpClient);
        enqueueTask(task);
	}
	
	/**
	 * Here -1 marks hits as absent, unlike the zero used by the content list and search calls, so
	 * hits 0 is sent as hits=0. The cluster comes from the params. The live branch never sets the
	 * method.
	 */
	public void requestGetCatalogueTreeArrayList(GetCatalogueTreeArrayListParams requestParams) {
		InfinityApplication.log.d("requestGetCatalogueTreeArrayList");
		Request request = null;
		
		if (Constants.integrationAccenture) {
			request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
			request.setEndpoint(Constants.getBaseEndPoint());
			request.addRequestParam("action", Constants.getCatalogueTreeArrayList());
			request.addRequestParam("channel", Constants.getChannel());
			request.addRequestParam("service", getService());
			request.addRequestParam(Constants.PARAMS.CATEGOTY_ID, String.valueOf(requestParams.getCategoryId()));
			request.addRequestParam(Constants.PARAMS.CATEGOTY_NAME, requestParams.getCategoryName());
			request.addRequestParam(Constants.PARAMS.CONTENT_TYPE, requestParams.getContentType());
			request.addRequestParam(Constants.PARAMS.CALLERPAGE_ID, String.valueOf(requestParams.getCallerPageId()));
			request.addRequestParam(Constants.PARAMS.CALLERPAGE_NAME, requestParams.getCallerPageName());
			request.addRequestParam(Constants.PARAMS.CALLERPAGE, requestParams.getCallerPage());
			if(InfinityApplication.getMoviriPanic().equalsIgnoreCase("y")){
				request.addRequestParam(Constants.PARAMS.USERCLUSTERNAME,"ANONYMOUS");
			}
			else{
				request.addRequestParam(Constants.PARAMS.USERCLUSTERNAME,String.valueOf(requestParams.getUserClusterName()));
			}
			if(requestParams.getHits() != -1){
				request.addRequestParam(Constants.PARAMS.HITS, String.valueOf(requestParams.getHits()));
			}
		} else {
			request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
			request.setEndpoint(Constants.getBaseEndPoint() + "GetCatalogTreeArrayList.json");
			request.setMethod("GET");
		}
		
		request.setPrintResponseString(true);
        request.setPrintRequestURI(true);
        
        BaseHttpTask task = new BaseHttpTask(request, new GetCatalogueTreeArrayListResponse(this, RESPONSE_GET_CATALOGUE_TREE_ARRAYLIST, requestParams), httpClient);
        enqueueTask(task);
	}
	
	/**
	 * There is no static-file branch here. With the integration flag off, the request is queued as
	 * built, with no endpoint, method or parameters set in this method.
	 */
	public void requestGetColdStartContentList(GetColdStartContentListParams requestParams) {
		InfinityApplication.log.d("requestGetColdStartContentList");
		Request request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
		
		if (Constants.integrationAccenture) {
			request.setEndpoint(Constants.getBaseEndPoint());
			request.setMethod("GET");
			request.addRequestParam("action", Constants.getColdStartContentList());
			request.addRequestParam("channel", Constants.getChannel());
			request.addRequestParam("service", getService());
			request.addRequestParam(Constants.PARAMS.HITS, String.valueOf(requestParams.getHits()));
			// skipCheck is always sent, as Y or N, and hits is always sent.
			if(requestParams.isSkipCheck())
				request.addRequestParam(Constants.PARAMS.SKIP_CHECK,"Y");
			else
				request.addRequestParam(Constants.PARAMS.SKIP_CHECK,"N");
			if(InfinityApplication.getMoviriPanic().equalsIgnoreCase("y")){
				request.addRequestParam(Constants.PARAMS.USERCLUSTERNAME,"ANONYMOUS");
			}else{
				request.addRequestParam(Constants.PARAMS.USERCLUSTERNAME, getCluster());
			}
		}
		
		request.setPrintResponseString(true);
        request.setPrintRequestURI(true);
        
        BaseHttpTask task = new BaseHttpTask(request, new GetColdStartContentListResponse(this, RESPONSE_GET_COLD_START_CONTENT_LIST, requestParams), httpClient);
        enqueueTask(task);
	}
	
	/**
	 * The category id is sent as given, and the cluster comes from the params. On success
	 * getHeaderInfoLoaded gets the parsed list together with the params.
	 */
	public void requestGetHeaderInfo(GetHeaderInfoParams requestParams) {
		InfinityApplication.log.d("requestGetHeaderInfo");
		Request request = null;
		
		if (Constants.integrationAccenture) {
			request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
			request.setEndpoint(Constants.getBaseEndPoint());
			request.addRequestParam("action", Constants.getHeaderInfo());
			request.addRequestParam("channel", Constants.getChannel());
			request.addRequestParam("service", getService());
			request.addRequestParam(Constants.PARAMS.CATEGOTY_ID, requestParams.getCategoryId());
			if(InfinityApplication.getMoviriPanic().equalsIgnoreCase("y")){
				request.addRequestParam(Constants.PARAMS.USERCLUSTERNAME,"ANONYMOUS");
			}
			else{
				request.addRequestParam(Constants.PARAMS.USERCLUSTERNAME,String.valueOf(requestParams.getUserClusterName()));
			}
		} else {
			request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
			request.setEndpoint(Constants.getBaseEndPoint() + "GetHeaderInfo.json");
			request.setMethod("GET");
		}
		request.setPrintResponseString(true);
        request.setPrintRequestURI(true);
        
        BaseHttpTask task = new BaseHttpTask(request, new GetHeaderInfoResponse(this, RESPONSE_GET_HEADER_INFO, requestParams), httpClient);
        
        enqueueTask(task);
	}
	
	/**
	 * Requests the menu only when the installed package's versionCode is at least
	 * Utils.getVersionCode(). Otherwise nothing is queued and no callback fires. If the package
	 * lookup throws, appVcode stays 0, which passes only when the required code is 0 or less.
	 * Example: installed 120 with 118 required sends the request, while installed 117 does not.
	 */
	public void requestGetMenuItems(GetMenuItemsParams requestParams) {
		int app_versionCode = Utils.getVersionCode();
		int appVcode = 0;
		try {
			appVcode =  InfinityApplication.getInstance().getPackageManager().getPackageInfo(InfinityApplication.getInstance().getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (appVcode >= app_versionCode) {
            InfinityApplication.log.d("requestGetMenuItems");
            Request request = null;
            if(Constants.integrationAccenture){
                request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
    			request.setEndpoint(Constants.getBaseEndPoint());
    			request.setMethod("GET");
                request.addRequestParam("action", Constants.getGetMenuItems());
                request.addRequestParam("channel", Constants.getChannel());
    			request.addRequestParam("service", getService());
            }
            else{
            	request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
            	request.setEndpoint(Constants.getBaseEndPoint() + "GetMenuItems.json");
            	request.setMethod("GET");
            }

            request.setPrintResponseString(true);
            request.setPrintRequestURI(true);
            
            BaseHttpTask task = new BaseHttpTask(request, new GetMenuItemsResponse(this,	RESPONSE_GET_MENU_ITEMS, requestParams),	httpClient);
            enqueueTask(task);
        }
	}

	/**
	 * Builds one request and picks the response id from the flags, with isFilter taking priority.
	 * true with anything gives RESPONSE_SEARCH_ID_FILTERS, false and false gives
	 * RESPONSE_SEARCH_ID, and false with allResult true gives RESPONSE_SEARCH_ID_ALL_RESULT.
	 * paging is stored in the response, not sent. exactMatch is always sent as Y or N.
	 */
	public void requestSearchContents(SearchContentsParams requestParams, boolean isFilter , boolean paging, boolean allResult){
		InfinityApplication.log.d("requestSearch");
		Request request = null;
		
		if (Constants.integrationAccenture) {
			request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
			request.setEndpoint(Constants.getBaseEndPoint());
			request.addRequestParam("action", Constants.getSearchContents());
			request.addRequestParam("channel", Constants.getChannel());
			request.addRequestParam("service", getService());
			request.addRequestParam("query", requestParams.getQuery());
			
			if(requestParams.getOrderBy()!= null && !requestParams.getOrderBy().equals("")){
				request.addRequestParam("orderBy", requestParams.getOrderBy());
			}
			
			if (requestParams.isExactMatch()) {
				request.addRequestParam("exactMatch", "Y");
			} else {
				request.addRequestParam("exactMatch", "N");
			}
			
			if(requestParams.getSortDirection()!= null && !requestParams.getSortDirection().equals("")){
				request.addRequestParam("sortDirection", requestParams.getSortDirection());
			}
			if(requestParams.getFilterType()!= null && !requestParams.getFilterType().equals("")){
				request.addRequestParam("filterType", requestParams.getFilterType());
			}
			if(requestParams.getCategoryName()!= null && !requestParams.getCategoryName().equals("")){
				request.addRequestParam(Constants.PARAMS.CATEGOTY_NAME, requestParams.getCategoryName());
			}
			// Zero for hits or offset leaves the parameter out entirely, so the first page is
			// requested with no offset.
			if(requestParams.getHits() != 0){
				request.addRequestParam(Constants.PARAMS.HITS, String.valueOf(requestParams.getHits()));
			}
			if(requestParams.getOffset() != 0){
				request.addRequestParam("offset", String.valueOf(requestParams.getOffset()));
			}
			
			if(InfinityApplication.getMoviriPanic().equalsIgnoreCase("y")){
				request.addRequestParam(Constants.PARAMS.USERCLUSTERNAME,"ANONYMOUS");
			}
			else{
				request.addRequestParam(Constants.PARAMS.USERCLUSTERNAME, getCluster());
			}
		} else {
			request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
			request.setEndpoint(Constants.getBaseEndPoint() + "SearchContents.json");
			request.setMethod("GET");
		}
		
		request.setPrintResponseString(true);
        request.setPrintRequestURI(true);
        
        // The branches differ only in the id. The handler passes the paging flag on only for
        // filter results; the other two callbacks get the list, params and total.
        if(isFilter){
        	BaseHttpTask task = new BaseHttpTask(request, new SearchResponse( this, RESPONSE_SEARCH_ID_FILTERS, requestParams, paging), httpClient);
        	enqueueTask(task);
        }else if(!allResult){
        	BaseHttpTask task = new BaseHttpTask(request, new SearchResponse( this, RESPONSE_SEARCH_ID, requestParams, paging), httpClient);
        	enqueueTask(task);
        } else {
        	BaseHttpTask task = new BaseHttpTask(request, new SearchResponse( this, RESPONSE_SEARCH_ID_ALL_RESULT, requestParams, paging), httpClient);
        	enqueueTask(task);
        }
	}
	
	/**
	 * hits is always sent, and offset only when it is non-zero. The file branch ignores the query.
	 * paging is stored in the response.
	 */
	public void requestGetSuggestList(GetSuggestedListParams requestParams, boolean isFilter , boolean paging, boolean allResult){
		InfinityApplication.log.d("requestGetSuggestList");
		Request request = null;
		
		if (Constants.integrationAccenture) {
			request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
			request.setEndpoint(Constants.getBaseEndPoint());
			request.addRequestParam("action", Constants.getSuggestList());
			request.addRequestParam("channel", Constants.getChannel());
			request.addRequestParam("service", getService());
			request.addRequestParam("query", requestParams.getQuery());
			request.addRequestParam(Constants.PARAMS.HITS, String.valueOf(requestParams.getHits()));
			
			if(requestParams.getOffset() != 0){
				request.addRequestParam("offset", String.valueOf(requestParams.getOffset()));
			}
		} else {
			request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
			request.setEndpoint(Constants.getBaseEndPoint() + "GetSuggestedList.json");
			request.setMethod("GET");
		}
		
		request.setPrintResponseString(true);
        request.setPrintRequestURI(true);

        BaseHttpTask task = new BaseHttpTask(request, new GetSuggestListResponse( this, RESPONSE_GET_SUGGESTED_LIST_ID, requestParams, paging), httpClient);
        enqueueTask(task);
	}
	
	/**
	 * Fetches the remote properties JSON from the properties host on port 80, registering no
	 * listener. Both overloads answer under RESPONSE_GET_PROPERTIES, so a splash listener set
	 * earlier by the other overload fires on whichever properties response arrives first.
	 */
	public void requestProperties() {
		Request request = new BaseRequest(Constants.getPropertiesHost(), 80, Constants.getPropertiesScheme());
		
		// The tablet channel picks the ONLINE or PLAY file from the service name
		// (case-insensitive). Every other channel gets the smartphone file. The host and scheme
		// come from Constants' properties setting, the port is fixed.
		if (Constants.getChannel().equalsIgnoreCase(Constants.CHANNEL_TABLET_ANDROID)) {
			// getService reads app.service from the properties the model already holds, so the
			// file chosen for a fetch depends on the service value loaded before it.
			if (getService().equalsIgnoreCase("Online")){
				request.setEndpoint("android_properties/GetProperties_TABLET_ONLINE.json");
			}else{
				request.setEndpoint("android_properties/GetProperties_TABLET_PLAY.json");
			}
		} else {
			if (getService().equalsIgnoreCase("Online")){
				request.setEndpoint("android_properties/GetProperties_SMARTPHONE_PLAY.json");
			}else{
				request.setEndpoint("android_properties/GetProperties_SMARTPHONE_PLAY.json");
			}
		}
		
		// On success the handler merges the remote map into the model's existing map.
		BaseHttpTask task = new BaseHttpTask(request, new GetPropertiesResponse(this, RESPONSE_GET_PROPERTIES), httpClient);
        enqueueTask(task);
	}
	
	/**
	 * Only one splash listener is kept, so a second call before the response replaces the first
	 * listener. It is called from the properties case of taskExecuted or taskFailed and then cleared.
	 */
	public void requestProperties(PropertiesRequestListener listener) {
		//Call from Splash
		mSplashScreenPropertiesRequestListener = listener;
		// The endpoint choice below repeats the no-argument overload, so the two must be changed
		// together.
		Request request = new BaseRequest(Constants.getPropertiesHost(), 80, Constants.getPropertiesScheme());
		
		if (Constants.getChannel().equalsIgnoreCase(Constants.CHANNEL_TABLET_ANDROID)) {
			if (getService().equalsIgnoreCase("Online")){
				request.setEndpoint("android_properties/GetProperties_TABLET_ONLINE.json");
			}else{
				request.setEndpoint("android_properties/GetProperties_TABLET_PLAY.json");
			}
		} else {
			if (getService().equalsIgnoreCase("Online")){
				request.setEndpoint("android_properties/GetProperties_SMARTPHONE_PLAY.json");
			}else{
				request.setEndpoint("android_properties/GetProperties_SMARTPHONE_PLAY.json");
			}
		}
		
		BaseHttpTask task = new BaseHttpTask(request, new GetPropertiesResponse(this, RESPONSE_GET_PROPERTIES), httpClient);
		enqueueTask(task);
	}

	/**
	 * The live branch sends tag name and id, caller page, hits, anonymity and cluster. The file
	 * branch always returns the CATEGORY_LEAF tag list, whatever the params.
	 */
	public void requestGetTagArrayContentList(GetTagArrayContentListParams requestParams) {
		InfinityApplication.log.d("requestGetTagArrayContentList");
		Request request = null;
		
		if (Constants.integrationAccenture) {
			request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
			request.setEndpoint(Constants.getBaseEndPoint());
			request.setMethod("GET");
			request.addRequestParam("action", Constants.getTagArrayContentList());
			request.addRequestParam("channel", Constants.getChannel());
			request.addRequestParam("service", getService());
			request.addRequestParam("tagName", requestParams.getTagName());
			request.addRequestParam("tagId", requestParams.getTagId());
			request.addRequestParam(Constants.PARAMS.CALLERPAGE, requestParams.getCallerPage());
			request.addRequestParam(Constants.PARAMS.CALLERPAGE_ID, String.valueOf(requestParams.getCallerPageId()));
			request.addRequestParam(Constants.PARAMS.CALLERPAGE_NAME, requestParams.getCallerPageName());
			request.addRequestParam(Constants.PARAMS.HITS, String.valueOf(requestParams.getHits()));
			request.addRequestParam(Constants.PARAMS.ISANONYMOUS, requestParams.isAnonymous() ? "Y" : "N");
			
			if(InfinityApplication.getMoviriPanic().equalsIgnoreCase("y")){
				request.addRequestParam(Constants.PARAMS.USERCLUSTERNAME,"ANONYMOUS");
			}
			else{
				request.addRequestParam(Constants.PARAMS.USERCLUSTERNAME, getCluster());
			}
		} else {
			request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
			request.setEndpoint(Constants.getBaseEndPoint() + "GetTagArrayContentList/GetTagArrayContentList_CATEGORY_LEAF.json");
			request.setMethod("GET");
		}
		request.setPrintResponseString(true);
        request.setPrintRequestURI(true);
        
        BaseHttpTask task = new BaseHttpTask(request, new GetTagArrayContentListResponse(this,	RESPONSE_GETTAGARRAYCONTENTLIST, requestParams), httpClient);
        enqueueTask(task);
	}
	
	/**
	 * Takes the channel from the app.services.external.channel property instead of
	 * Constants.getChannel, and sends no service. The CC and episode variants use the same action;
	 * the channel source and the response id are what differ, and the id decides which callbacks
	 * receive the result.
	 */
	public void requestGetAggregatedContentDetails(GetAggregatedContentDetailsParams requestParams) {
        Request request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
        request.setEndpoint(Constants.getBaseEndPoint());
        request.addRequestParam("action", Constants.getAggregatedContentDetails());
        request.addRequestParam("channel", ServerDataManager.getInstance().getDataModel().getStringProperty("app.services.external.channel"));
        request.addRequestParam("contentId", String.valueOf(requestParams.getContentId()));
		
        request.setPrintResponseString(true);
        request.setPrintRequestURI(true);
        
        request.setMethod("GET");
        
        BaseHttpTask task = new BaseHttpTask(request, new GetAggregatedContentDetailsResponse(this, RESPONSE_GET_AGGREGATED_CONTENT_DETAILS, requestParams), httpClient);
        enqueueTask(task);
	}	
	
	/**
	 * The channel comes from the params, so the caller chooses it. The response is the CC class,
	 * routed to the CC callbacks, and taskFailed has no case for this id.
	 */
	public void requestGetAggregatedContentDetailsCC(GetAggregatedContentDetailsParams requestParams) {
        Request request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
        request.setEndpoint(Constants.getBaseEndPoint());
        request.addRequestParam("action", Constants.getAggregatedContentDetails());
        request.addRequestParam("channel", requestParams.getChannel());
        request.addRequestParam("contentId", String.valueOf(requestParams.getContentId()));
		
        request.setPrintResponseString(true);
        request.setPrintRequestURI(true);
        
        request.setMethod("GET");
        
        BaseHttpTask task = new BaseHttpTask(request, new GetAggregatedContentDetailsResponseCC(this, RESPONSE_GET_AGGREGATED_CONTENT_DETAILS_CC, requestParams), httpClient);
        enqueueTask(task);
	}	
	
	/**
	 * Same request as requestGetAggregatedContentDetails. Its own id routes the result to the
	 * episode callbacks, whose failure path reports no content id.
	 */
	public void requestEpisodeGetAggregatedContentDetails(GetAggregatedContentDetailsParams requestParams) {
        Request request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
        request.setEndpoint(Constants.getBaseEndPoint());
        request.addRequestParam("action", Constants.getAggregatedContentDetails());
        request.addRequestParam("channel", ServerDataManager.getInstance().getDataModel().getStringProperty("app.services.external.channel"));
        request.addRequestParam("contentId", String.valueOf(requestParams.getContentId()));
		
        request.setPrintResponseString(true);
        request.setPrintRequestURI(true);
        
        request.setMethod("GET");
        
        BaseHttpTask task = new BaseHttpTask(request, new GetAggregatedContentDetailsResponse(this, RESPONSE_EPISODE_GET_AGGREGATED_CONTENT_DETAILS, requestParams), httpClient);
        enqueueTask(task);
	}

	/**
	 * Sets asJson to Y on the caller's own params object before reading it, so the params change
	 * as a side effect. The device id is sent for every type except TRAILER; the match is exact
	 * and case-sensitive, and a null type counts as not TRAILER. contentId is not sent but kept in
	 * the response.
	 */
	public void requestGetCDN(GetCDNParams requestParams) {
		if (MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "NetworkService -> requestGetCDN()");
	    requestParams.setAsJson("Y");
        BaseRequest request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostSchemeHttps());
        request.setEndpoint(Constants.getBaseEndPoint());
        request.addRequestParam("action", Constants.getGetCDN());
        if (!"TRAILER".equals(requestParams.getType())) {
        	String device_id = ServerDataManager.getInstance().getDataModel().getDeviceUniqueID();
        	request.addRequestParam("accountDeviceId", device_id);
        }
        
        // A null channel in the params falls back to Constants.getChannel. keepAlive and
        // requestGetCDNForDownload use the same fallback.
        if(requestParams.getChannel()!=null )request.addRequestParam("channel", requestParams.getChannel());
        else request.addRequestParam("channel", Constants.getChannel()); 
        request.addRequestParam("service", getService());
        request.addRequestParam("cp_id", String.valueOf(requestParams.getCpId()));

        request.addRequestParam("type", requestParams.getType());
        request.addRequestParam("asJson", requestParams.getAsJson());
		
        request.setPrintResponseString(true);
        request.setPrintRequestURI(true);
        
        request.setMethod("GET");
       
        // On success the handler parses the kept contentId with Integer.parseInt outside any try,
        // so it must be numeric. A cpId that fails to parse is caught and becomes 0.
        BaseHttpTask task = new BaseHttpTask(request, new GetCDNJsonResponse(this, RESPONSE_GET_CDNDATA, requestParams.getContentId(), requestParams.getCpId(), requestParams.getType()), httpClient);
        enqueueTask(task);
	}
	
	/**
	 * Makes a blocking OkHttp call on the calling thread and returns only after the body is read,
	 * so it must not run on Android's main thread. A fresh OkHttpClient has no cookie jar, so the
	 * shared session cookies are not sent. It returns false when errorDescription equals ACN_6000
	 * in any case, and also on any IOException or JSONException, including a JSON body with no
	 * errorDescription; otherwise it returns true.
	 */
	public static boolean checkCCAvailability(String _InfPrfId, String endRunType) {
		if (MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "NetworkService -> checkCCAvailability()");
        OkHttpClient client = new OkHttpClient();
        boolean ccIsAvailable= false;
        
		String scheme = Constants.getHostSchemeHttps();
		String host = Constants.getHost();
		String base = Constants.getBaseEndPoint();
		String action = Constants.getGetCDN();
		String deviceId = ServerDataManager.getInstance().getDataModel().getDeviceUniqueID();
		String service = ServerDataManager.getInstance().getDataModel().getStringProperty("app.service");
		String channel = "CHROMECAST"; 
		String cpId = _InfPrfId; 
		String type = endRunType; 
		String asJson = "Y"; 

		String url = scheme +"://"+ host +"/"+ base +"?action="+ action +"&accountDeviceId="+ deviceId +"&channel="+ channel +"&service="+ service +"&cp_id="+ cpId +"&type="+ type+"&asJson="+asJson;
				
		okhttp3.Request request = new okhttp3.Request.Builder()
			.url(url)
			.build();
		try {
			Response response = client.newCall(request).execute();
			if(response != null){
				JSONObject json;
								
				// response.body().string() reads the whole body and closes it, so it can be called
				// only once per response.
				json = new JSONObject(response.body().string());
				String errorDescription = json.getString("errorDescription");
				
				// ACN_6000 means the Chromecast stream is not available
				if(errorDescription.equalsIgnoreCase("ACN_6000")){
					ccIsAvailable = false;
				}else{
					ccIsAvailable = true;
				}
			}
		}catch (IOException e) {e.printStackTrace();}
		catch (JSONException e) {e.printStackTrace();}

		return ccIsAvailable;
	}
	
	
	
	/**
	 * Reports download progress. stop, delta and total go through as strings, and the id and type
	 * are kept in the response. The request uses the HTTPS scheme getter.
	 */
	public void requestNotifyDownload(NotifyDownloadParams requestParams, String stop) {
        BaseRequest request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostSchemeHttps());
        request.setEndpoint(Constants.getBaseEndPoint());
        
        request.addRequestParam("action", Constants.notifyDownload());
        request.addRequestParam("channel", Constants.getChannel());
        request.addRequestParam("service", getService());
        request.addRequestParam("contentId", String.valueOf(requestParams.getId()));
        request.addRequestParam("type", requestParams.getType());
        request.addRequestParam(Constants.PARAMS.STOP, stop);
        request.addRequestParam(Constants.PARAMS.DELTA, requestParams.getDelta());
        request.addRequestParam(Constants.PARAMS.TOTAL, requestParams.getTotal());
        
        request.setPrintResponseString(true);
        request.setPrintRequestURI(true);
        
        request.setMethod("GET");
       
        BaseHttpTask task = new BaseHttpTask(request, new NotifyDownloadResponse(this, RESPONSE_NOTIFY_DOWNLOAD, requestParams.getId(), requestParams.getType()), httpClient);
        enqueueTask(task);
	}

	/**
	 * Also forces asJson to Y on the caller's params. Unlike requestGetCDN it sends contentId,
	 * skipInfSpan, and isFirst and isDownload as Y or N, and sends no device id. Both handler
	 * branches parse cpId with Integer.parseInt outside any try, so cpId must be numeric.
	 */
	public void requestGetCDNForDownload(GetCDNParams requestParams, String skipInfSpan) {
		if (MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "NetworkService -> requestGetCDNForDownload()");
		requestParams.setAsJson("Y");
        BaseRequest request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostSchemeHttps());
        request.setEndpoint(Constants.getBaseEndPoint());
        request.addRequestParam("action", Constants.getGetCDN());
		
		if(requestParams.getChannel()!=null )request.addRequestParam("channel", requestParams.getChannel());
        else request.addRequestParam("channel", Constants.getChannel()); 
        
        request.addRequestParam("service", getService());
        request.addRequestParam("contentId", requestParams.getContentId());
        request.addRequestParam("cp_id", String.valueOf(requestParams.getCpId()));
        request.addRequestParam("type", requestParams.getType());
        request.addRequestParam("skipInfSpan", skipInfSpan);
        request.addRequestParam("isFirst", requestParams.isFirstStart()?"Y":"N");
        request.addRequestParam("isDownload", requestParams.isDownload()?"Y":"N");
        request.addRequestParam("asJson", requestParams.getAsJson());
		
        request.setPrintResponseString(true);
        request.setPrintRequestURI(true);
        
        request.setMethod("GET");
        
        BaseHttpTask task = new BaseHttpTask(request, new GetCDNJsonResponse(this, RESPONSE_GET_CDNDATA_DOWNLOAD, requestParams.getContentId(), requestParams.getCpId(), requestParams.getType()), httpClient);
        enqueueTask(task);
	}

	/**
	 * A POST whose reqJSON body is the params' JSON as text, with language in the query. contentID
	 * is not sent. It only rides in the response, so that both callbacks, and the
	 * transport-failure path, can report it.
	 */
	public void requestGetCheckAggregatedContentRights(CheckAggregatedContentRightsParams requestParams, int contentID) {
		BaseRequest request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostSchemeHttps());
        request.setEndpoint(Constants.getBaseEndPoint());
        request.addRequestParam("action", Constants.getCheckAggregatedContentRights());
        request.addRequestParam("channel", Constants.getChannel());
        request.addRequestParam("service", getService());
        request.addRequestParam("language", requestParams.getLanguage());
        request.addPOSTRequestParam("reqJSON", requestParams.getReqJSON().toString());
        
        
        request.setMethod("POST");
        
        request.setPrintResponseString(true);
        request.setPrintRequestURI(true);
		
		BaseHttpTask task = new BaseHttpTask(request, new GetCheckAggregatedContentRightsResponse(this, RESPONSE_GET_CHECK_AGGREGATED_CONTENTRIGHTS, requestParams, contentID), httpClient);
        enqueueTask(task);
	}
	
	/**
	 * One-shot switch read by the stop-content case. When true, the next stop response calls
	 * stopContentSent or stopContentFailed and resets it. When false, that response only drops
	 * cached CDN data. It is not tied to any one request, so the first stop response after it is
	 * set uses it up.
	 */
	private boolean notifyAboutStopContent = false;
	public void setNotifyAboutStopContent(boolean value){
		notifyAboutStopContent = value;
	}
	
	/**
	 * Sends a stop for type VOD in section CATALOGUE with bookmark, threshold and percentage all
	 * at zero, without service or content id. An empty StopContentParams goes in the response.
	 */
	public void stopContent(int contentId) {
		BaseRequest request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
		request.setEndpoint(Constants.getBaseEndPoint());

		request.addRequestParam("action", Constants.getStopContentEndPoint());
		request.addRequestParam("channel", Constants.getChannel());
		request.addRequestParam("type", "VOD");

		request.addRequestParam("section", "CATALOGUE");

		request.addRequestParam("bookmark", "0");
		request.addRequestParam("deltaThreshold", "0");
		request.addRequestParam("visionPercentage", "0.0");

		request.setMethod("GET");

		request.setPrintResponseString(true);
		request.setPrintRequestURI(true);

		BaseHttpTask task = new BaseHttpTask(request, new StopContentResponse(this, RESPONSE_STOP_CONTENT, new StopContentParams()), httpClient);
		enqueueTask(task);
	}
	
	/**
	 * A null channel falls back to Constants.getChannel. The channel chooses which cached CDN
	 * entry is reported: the cast one when it equals Cast.getChannel() ignoring case, otherwise
	 * the normal one. If that entry or its params are missing, only action, channel and service
	 * are sent.
	 */
	public void stopContent(String channel) {
        BaseRequest request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
        request.setEndpoint(Constants.getBaseEndPoint());
        
        request.addRequestParam("action", Constants.getStopContentEndPoint());
		if(channel==null){
			channel = Constants.getChannel();
		}
		Log.d("STOPCONTENT", "channel="+channel);
		request.addRequestParam("channel", channel);
		
		CDNContainer cdnContainer;
		
		// Cast.getChannel() must be non-null, since equalsIgnoreCase is called on it.
		if(Cast.getChannel().equalsIgnoreCase(channel))
			cdnContainer = CDNUtils.getCastCDN();
		else
			cdnContainer = CDNUtils.getCDN();
		
		request.addRequestParam("service", getService());
		
        if(cdnContainer!=null && cdnContainer.params!=null){
        	Log.d("STOPCONTENT", "contentId="+cdnContainer.params.getContentId());
        	request.addRequestParam("contentId", String.valueOf(cdnContainer.params.getContentId()));
			request.addRequestParam("type", cdnContainer.params.getType());
			request.addRequestParam("section", cdnContainer.params.getSection());
			
			request.addRequestParam("bookmark", cdnContainer.params.getBookmark());
			request.addRequestParam("deltaThreshold", cdnContainer.params.getDeltaThreshold());
			
			// The percentage is expected on the 0 to 1 scale, and out-of-range values are pinned
			// to the nearest end.
			double vidionPercentage = cdnContainer.params.getVisionPercentage();
			// Clamp to the 0..1 range
			if(vidionPercentage < 0)
				vidionPercentage = 0;
			if(vidionPercentage > 1)
				vidionPercentage = 1;
			Log.d("STOPCONTENT", "vidionPercentage="+vidionPercentage);
	        // String.valueOf(double) does not depend on the locale and always uses a dot, so the
	        // replace leaves the text as produced. Example: a raw 1.7 is sent as 1.0, and -0.2 as
	        // 0.0.
	        String vidionPercentageString = String.valueOf(vidionPercentage).replace(",", ".");
	        Log.d("STOPCONTENT", "vidionPercentageString="+vidionPercentageString);
			
			request.addRequestParam("visionPercentage", vidionPercentageString);
        }
		request.setMethod("GET");
		
		request.setPrintResponseString(true);
        request.setPrintRequestURI(true);

		// Null params when no container was found. The handler's stop case reads only the
		// additional data, not these params.
		StopContentParams stopContentParams = null;
		if(cdnContainer != null)
			stopContentParams = cdnContainer.params;
	       
        BaseHttpTask task = new BaseHttpTask(request, new StopContentResponse(this, RESPONSE_STOP_CONTENT, stopContentParams), httpClient);
        enqueueTask(task);
	}

	/**
	 * Sends contentId, type and noRefresh from the params. The whole response goes to
	 * GetKeepAliveLoaded or GetKeepAliveFailed, so the manager reads any detail from it.
	 * taskFailed has no case for this id.
	 */
	public void keepAlive(KeepAliveParams requestParams) {
	    BaseRequest request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
	    request.setEndpoint(Constants.getBaseEndPoint());
	    
	    request.addRequestParam("action", Constants.getKeepAlive());
		
	    if(requestParams.getChannel()!=null )request.addRequestParam("channel", requestParams.getChannel());
        else request.addRequestParam("channel", Constants.getChannel()); 
	    
	    request.addRequestParam("service", getService());
	    request.addRequestParam("contentId", String.valueOf(requestParams.getContentId()));
	    request.addRequestParam("type", requestParams.getType());
	    request.addRequestParam("noRefresh", requestParams.getNoRefresh());
	    
	    request.setMethod("GET");
	    request.setPrintResponseString(true);
	    request.setPrintRequestURI(true);
	    
	    BaseHttpTask task = new BaseHttpTask(request, new KeepAliveResponse(this, RESPONSE_KEEP_ALIVE), httpClient);
	    enqueueTask(task);
	}
	
	/**
	 * Has two forms. With reqJSON it is a POST carrying that JSON body; without it, a GET with
	 * cp_id in the query. The cluster is added in both. contentId is not sent; it is carried in
	 * the response for getPriceLoaded.
	 */
	public void requestGetPrice(GetPriceParams requestParams, int contentId) {
		BaseRequest request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
        request.setEndpoint(Constants.getBaseEndPoint());
        
        request.addRequestParam("action", Constants.getPrice());
        request.addRequestParam("channel", Constants.getChannel());
        request.addRequestParam("service", getService());
		// The method is set only here, so this check alone decides between GET and POST.
		if (requestParams.getReqJSON() != null) {
			request.addPOSTRequestParam("reqJSON", requestParams.getReqJSON().toString());
			request.setMethod("POST");
		} else {
			request.addRequestParam("cp_id", requestParams.getCp_id());
			request.setMethod("GET");
		}
		if (InfinityApplication.getMoviriPanic().equalsIgnoreCase("y")) {
			request.addRequestParam(Constants.PARAMS.USERCLUSTERNAME, "ANONYMOUS");
		} else {
			request.addRequestParam(Constants.PARAMS.USERCLUSTERNAME, getCluster());
		}
        
        
        request.setPrintResponseString(true);
        request.setPrintRequestURI(true);
        
        BaseHttpTask task = new BaseHttpTask(request, new GetPriceResponse(this, RESPONSE_GET_PRICE, contentId), httpClient);
        enqueueTask(task);
	}
	
	/**
	 * Sends the device id, id type, pairing flag and model from the params. The params' content id
	 * rides in the response so that both callbacks can name it. On a transport failure the handler
	 * reports content id 0 and the message from response.getError().
	 */
	public void registerDevice(RegisterDeviceParams requestParams) {
		BaseRequest request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
        request.setEndpoint(Constants.getBaseEndPoint());
        
        request.addRequestParam("action", Constants.getRegisterDevice());
        request.addRequestParam("channel", Constants.getChannel());
        request.addRequestParam("service", getService());
        request.addRequestParam("deviceId", requestParams.getDeviceID()); 
        request.addRequestParam("accountDeviceIdType", requestParams.getDeviceIDType());
        request.addRequestParam("pairingEnabled", requestParams.getPairingEnabledFlag());
        request.addRequestParam("deviceModel", requestParams.getDeviceModel());
        request.setMethod("GET");
       
        request.setPrintResponseString(true);
        request.setPrintRequestURI(true);
        
        BaseHttpTask task = new BaseHttpTask(request, new RegisterDeviceResponse(this, RESPONSE_REGISTER_DEVICE, requestParams.getContentID()), httpClient);
        enqueueTask(task);
	}

	/**
	 * An HTTPS GET with item id, item type, PIN and rememberPin in the query. On success, a
	 * rememberPin of Y in any case sets the user's remember-purchase-PIN flag to Y before
	 * requestPurchaseItemPGWLoaded runs.
	 */
	public void registerPurchaseItemPGW(PurchaseItemPGWParams requestParams) {
		BaseRequest request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostSchemeHttps());
        request.setEndpoint(Constants.getBaseEndPoint());
        request.addRequestParam("action", Constants.getPurchaseItemPGW());
        request.addRequestParam("channel", Constants.getChannel());
        request.addRequestParam("service", getService());
        request.addRequestParam("itemId", requestParams.getItemID()); 
        request.addRequestParam("itemType", requestParams.getItemType());
        request.addRequestParam("pin", requestParams.getSecurityPin());
        request.addRequestParam("rememberPin", requestParams.getRememberPin());
        request.setMethod("GET");
        
        request.setPrintResponseString(true);
        // The request URI carries the purchase PIN, so it is not printed
        request.setPrintRequestURI(false);
        
        BaseHttpTask task = new BaseHttpTask(request, new PurchaseItemPGWResponse(this, RESPONSE_PURCHASEITEMPGW, requestParams), httpClient);
        enqueueTask(task);
	}
	
	public void requestGetArrayContentListNEWS(GetNewsParams requestParams) {
		String str_url = ServerDataManager.getInstance().getDataModel().getStringProperty("app.url.wordpress");
		str_url = String.format(str_url, requestParams.getCategoryID()).replace("http://", "").replace("https://", "");
		Request request = new BaseRequest(str_url, 80, Constants.getHostScheme());
		request.setMethod("GET");
		
		request.setPrintResponseString(true);
        request.setPrintRequestURI(true);
        
        BaseHttpTask task = new BaseHttpTask(request, new NewsResponse(this, RESPONSE_GETARRAYCONTENTLISTNEWS, requestParams), httpClient);
        enqueueTask(task);
	}
	
	/**
	 * Sends no content id. The id is only kept in the response and returned with the maximum
	 * allowed and total device counts.
	 */
	public void getDeviceList(int contentId) {
		BaseRequest request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
	    request.setEndpoint(Constants.getBaseEndPoint());
	    request.addRequestParam("action", Constants.getAccountDeviceList());
		request.addRequestParam("channel", Constants.getChannel());
		request.addRequestParam("service", getService());
	
		request.setMethod("GET");
		
		request.setPrintResponseString(true);
        request.setPrintRequestURI(true);
		
		BaseHttpTask task = new BaseHttpTask(request, new DeviceListResponse(this, RESPONSE_DEVICE_LIST, contentId), httpClient);
		enqueueTask(task);
	}
	
	/**
	 * Sends the action from getPurchaseItemPGW with only itemType, over the plain host scheme. Its
	 * own RESPONSE_REACTIVE_SUB id routes the result to the reactive-subscription callbacks
	 * instead of the purchase ones.
	 */
	public void getReactiveSubscription(ReactiveSubscriptionParams requestParams) {
		BaseRequest request = new BaseRequest(Constants.getHost(), Constants.getHostPort(), Constants.getHostScheme());
        request.setEndpoint(Constants.getBaseEndPoint());
        request.addRequestParam("action", Constants.getPurchaseItemPGW());
        request.addRequestParam("channel", Constants.getChannel());
        request.addRequestParam("service", getService());
        request.addRequestParam("itemType", requestParams.getItemType()); 
        request.setMethod("GET");
        
        request.setPrintResponseString(true);
        request.setPrintRequestURI(true);
        
        BaseHttpTask task = new BaseHttpTask(request, new ReactiveSubResponse(this, RESPONSE_REACTIVE_SUB), httpClient);
        enqueueTask(task);
	}
	
	/**
	 * The engine calls taskExecuted when a response came back, valid or not, and taskFailed when
	 * the task itself failed. Both log timing first and then switch on the response id. An id with
	 * no case gets only the log entry.
	 */
	private class NetworkNotificationHandler extends AbstractServiceNotificationsHandler {

		@Override
		protected void taskExecuted(it.mediaset.premiumplay.util.net.engine.Response response) {

			// The logged span runs from the response's own timestamp to the moment this handler
			// starts.
			long endtime = System.currentTimeMillis();

			// getActionById maps the id back to an action name for the log entry.
			String action = Utils.getActionById(response.getId());
			
			// Valid responses are logged as LOGGING with an empty error text, invalid ones as
			// ERROR with the server's error description.
			if(response.isValid()){
				Utils.addAPILogging(Constants.USER_ENABLED_LOGGING_TYPES.LOGGING_TYPES.LOGGING, response.getTimestamp(), endtime, action, response.getAdditionalData(), "");
			}else{
				Utils.addAPILogging(Constants.USER_ENABLED_LOGGING_TYPES.LOGGING_TYPES.ERROR, response.getTimestamp(), endtime, action, response.getAdditionalData(), response.getErrorDescription());
			}

			// Each case casts to the response class its request method built, so an id must stay
			// paired with that class or the cast throws ClassCastException.
			switch (response.getId()) {
				case RESPONSE_REGISTER_DEVICE:
					RegisterDeviceResponse registerDeviceResponse = (RegisterDeviceResponse) response;
					if (registerDeviceResponse.isValid()){
						dataManager.requestRegisterDeviceLoaded(registerDeviceResponse.isRegisterd(),registerDeviceResponse.getContentID());
					}else{
						dataManager.requestRegisterDeviceFailed(registerDeviceResponse.getErrorDescription(),registerDeviceResponse.getContentID());
					}
					break;
				case RESPONSE_GET_ADV:
					GetAdvResponse getAdvResponse = (GetAdvResponse) response;
					if(getAdvResponse.isValid()){
						// The content id comes from the params kept in the response, not from the
						// server reply.
						dataManager.getADVLoaded(getAdvResponse.getParams().getContentId(),getAdvResponse.getAdvXMLObject());
					}else{
						dataManager.getADVFailed(getAdvResponse.getErrorDescription(),getAdvResponse.getParams().getContentId());
					}
					break;
				case RESPONSE_GET_SETTINGS:
					GetSettingsResponse getSettingsResponse =(GetSettingsResponse) response;
					if (getSettingsResponse.isValid()) {
						dataManager.getSettingsLoaded(getSettingsResponse);
					} else {
						dataManager.getSettingsFailed(getSettingsResponse.getErrorDescription());
					}
					break;
				case RESPONSE_GET_HEADER_INFO:
					GetHeaderInfoResponse headerInfoResponse = (GetHeaderInfoResponse)response;
					if(headerInfoResponse.isValid()){
						dataManager.getHeaderInfoLoaded(headerInfoResponse.getArrayList(),headerInfoResponse.getParams());
					}else{
						dataManager.getHeaderInfoFailed(headerInfoResponse.getErrorDescription());
					}
					break;
				case RESPONSE_GET_SUGGESTED_LIST_ID:
					GetSuggestListResponse getSuggestedListResponse = (GetSuggestListResponse)response;
					if(getSuggestedListResponse.isValid()){
						dataManager.getSuggestedListLoaded(getSuggestedListResponse.getVideoDataList(),getSuggestedListResponse.getParams(), getSuggestedListResponse.getSearchTotalResult());
					}else{
						dataManager.getSuggestedListFailed(getSuggestedListResponse.getErrorDescription());
					}
					break;
				case RESPONSE_SEARCH_ID_ALL_RESULT:
					SearchResponse searchResponseAllResult = (SearchResponse)response;
					if(searchResponseAllResult.isValid())
					{
						dataManager.searchContentsAllResultLoaded(searchResponseAllResult.getVideoDataList(), searchResponseAllResult.getParams(), searchResponseAllResult.getSearchTotalResult());
					}
					else{
						dataManager.searchContentsAllResultFailed(searchResponseAllResult.getErrorDescription());
					}
					break;
				case RESPONSE_GET_ARRAY_CONTENT_LIST:
					GetArrayContentListResponse arrayContentListResponse = (GetArrayContentListResponse)response;
					if(arrayContentListResponse.isValid()){
						dataManager.getArrayContentListResponseLoaded(arrayContentListResponse.getArrayList(),arrayContentListResponse.getParams());
					}else{
						dataManager.getArrayContentListResponseFailed(arrayContentListResponse.getErrorDescription(),arrayContentListResponse.getParams());
					}
					break;
				// On success the video-quality log is reset with empty values, a stop is sent for
				// any playback still in the normal CDN container, and only then does
				// getLoginSilentLoaded run. On an invalid response the cookies are cleared before
				// the failure callback.
				case RESPONSE_DO_LOGIN_SILENT:
					DoLoginResponse getDoLoginResponseSilent = (DoLoginResponse) response;
					if(getDoLoginResponseSilent.isValid()){
						Utils.addVideoQualityLogging("", "", "", "", "", "", "", "", "", null, null, null, "", "", "", "", "");	
						CDNContainer cdnContainer = CDNUtils.getCDN();
						InfinityApplication.log.d("updateStopContent cdnContainer["+cdnContainer+"]params["+(cdnContainer!=null?cdnContainer.params:null)+"]");
						// The stop is sent only when the container and its params both exist, so
						// after a fresh start with nothing playing no stop is issued.
						if(cdnContainer!=null && cdnContainer.params!=null){
							ServerDataManager.getInstance().stopContent(null);
						}
						dataManager.getLoginSilentLoaded();
					}else{
						httpClient.getCookieStore().clear();
						dataManager.getLoginSilentFailed(getDoLoginResponseSilent.getErrorDescription());
					}
					break;
				// Here getLoginLoaded runs before the stop is sent, the reverse of the silent
				// case. An invalid response does not clear cookies, unlike the silent path and
				// unlike taskFailed for this id.
				case RESPONSE_DO_LOGIN_ID:
					DoLoginResponse getDoLoginResponse = (DoLoginResponse) response;
					if(getDoLoginResponse.isValid()){
						if (MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "NetworkNotificationHandler -> taskExecuted -> getDoLoginResponse.isValid()");
						Utils.addVideoQualityLogging("", "", "", "", "", "", "", "", "", null, null, null, "", "", "", "", "");	
						dataManager.getLoginLoaded(getDoLoginResponse.getUserMail());
						CDNContainer cdnContainer = CDNUtils.getCDN();
						InfinityApplication.log.d("updateStopContent cdnContainer["+cdnContainer+"]params["+(cdnContainer!=null?cdnContainer.params:null)+"]");
						if(cdnContainer!=null && cdnContainer.params!=null){
							ServerDataManager.getInstance().stopContent(null);
						}
					}else{
						if (MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "NetworkNotificationHandler -> taskExecuted -> !getDoLoginResponse.isValid()");
						dataManager.getLoginFailed( getDoLoginResponse.getErrorDescription() );
					}
					break;
				case RESPONSE_DO_LOGIN_FB_ID:
					DoLoginFBResponse getDoLoginFBResponse = (DoLoginFBResponse) response;
					if(getDoLoginFBResponse.isValid()){
						Utils.addVideoQualityLogging("", "", "", "", "", "", "", "", "", null, null, null, "", "", "", "", "");	
						dataManager.getLoginFBLoaded();
						CDNContainer cdnContainer = CDNUtils.getCDN();
						InfinityApplication.log.d("updateStopContent cdnContainer["+cdnContainer+"]params["+(cdnContainer!=null?cdnContainer.params:null)+"]");
						if(cdnContainer!=null && cdnContainer.params!=null){
							ServerDataManager.getInstance().stopContent(null);
						}
					}else{
						dataManager.getLoginFBFailed( getDoLoginFBResponse.getErrorDescription() );					
					}
					break;
				case RESPONSE_DO_LOGOUT:
					InfinityApplication.getInstance().setAskingGetCDNForDownloadFromFragment(false);
					DoLogOutResponse response1 = (DoLogOutResponse) response;
					// The store is cleared whether or not the server accepted the logout, before
					// getLogOutLoaded runs.
					httpClient.getCookieStore().clear();
				    dataManager.getLogOutLoaded();
					break;
				case RESPONSE_PURCHASEITEMPGW:
					PurchaseItemPGWResponse purchaseItemPGW = (PurchaseItemPGWResponse) response;
					if(purchaseItemPGW.isValid()){
						// Checks the params and rememberPin for null before comparing. Only Y in
						// any case sets the stored flag, and an exception while setting it is
						// swallowed, so the loaded callback still runs.
						if( purchaseItemPGW.getParams() != null && purchaseItemPGW.getParams().getRememberPin() != null && purchaseItemPGW.getParams().getRememberPin().equalsIgnoreCase("Y")){
							try{
								ServerDataManager.getInstance().getDataModel().getUser().setRememberPurchasePin( "Y" );
							}catch( Exception e ){}
						}
						dataManager.requestPurchaseItemPGWLoaded(purchaseItemPGW.isPaid());
					}else{
						dataManager.requestPurchaseItemPGWFailed(purchaseItemPGW.getErrorDescription());
					}
					break;
				case RESPONSE_GET_PRICE:
					GetPriceResponse priceResponse = (GetPriceResponse) response;
					if(priceResponse.isValid()){
						// The content id given back is the one passed to requestGetPrice, not a
						// value from the server.
						dataManager.requestGetPriceLoaded(priceResponse.getSolutionOfferPriceList(),priceResponse.getContentID());
					}else{
						dataManager.requestGetPriceFailed(priceResponse.getErrorDescription());
					}
					break;
				case RESPONSE_KEEP_ALIVE:
					KeepAliveResponse keepAliveResponse = (KeepAliveResponse) response;
					if (keepAliveResponse.isValid()) {
						dataManager.GetKeepAliveLoaded(keepAliveResponse);
					} else {
						dataManager.GetKeepAliveFailed(keepAliveResponse);
					}
					break;
				case RESPONSE_GET_CHECK_AGGREGATED_CONTENTRIGHTS :
					GetCheckAggregatedContentRightsResponse CheckAggregatedContentRightsResponse = (GetCheckAggregatedContentRightsResponse)response;
					InfinityApplication.log.d("RESPONSE_GET_CHECK_AGGREGATED_CONTENTRIGHTS isValid["+CheckAggregatedContentRightsResponse.isValid()+"]");
					if(CheckAggregatedContentRightsResponse.isValid())
					{
						// Both paths report the content id that
						// requestGetCheckAggregatedContentRights stored in the response.
						dataManager.requestGetCheckAggregatedContentRightsLoaded(CheckAggregatedContentRightsResponse.getAggregatedContentRightsData(),CheckAggregatedContentRightsResponse.getContentID());
					}else{
						dataManager.requestGetCheckAggregatedContentRightsFailed(CheckAggregatedContentRightsResponse.getErrorDescription(), CheckAggregatedContentRightsResponse.getContentID());
					}
					break;
				case RESPONSE_GET_CATALOGUE_TREE_ARRAYLIST:
					GetCatalogueTreeArrayListResponse CatalogueTreeArrayListResponse = (GetCatalogueTreeArrayListResponse)response;
					if(CatalogueTreeArrayListResponse.isValid()){
						dataManager.getCatalogueTreeArrayListLoaded(CatalogueTreeArrayListResponse.getArrayList(),CatalogueTreeArrayListResponse.getParams());
					}else{
						dataManager.getCatalogueTreeArrayListFailed(CatalogueTreeArrayListResponse.getErrorDescription(),CatalogueTreeArrayListResponse.getParams());
					}
					break;
				case RESPONSE_GET_COLD_START_CONTENT_LIST:
					GetColdStartContentListResponse resp = (GetColdStartContentListResponse)response;
					if(resp.isValid()){
						// The cold-start minimum and maximum ratings come from the response next
						// to the list.
						dataManager.getColdStartListResponseLoaded(resp.getColdStartMinRating(),resp.getColdStartMaxRating(),resp.getArrayList(),resp.getParams());
					}else{
						dataManager.getColdStartListResponseFailed(resp.getErrorDescription(),resp.getParams());
					}
					break;
				case RESPONSE_GETARRAYCONTENTLISTNEWS:
					NewsResponse newsResponse = (NewsResponse)response;
					if(newsResponse.isValid()){
						dataManager.requestGetArrayContentListNEWSLoaded(newsResponse.getAllNews(), newsResponse.getParams(), newsResponse.getTitle());
					}else{
						dataManager.requestGetArrayContentListNEWSFailed(newsResponse.getErrorDescription());
					}
					break;
				case RESPONSE_GET_CONTENT_LIST:
					GetContentListResponse getContentListResponse = (GetContentListResponse)response;
					if(getContentListResponse.isValid()){
						// The paging flag stored by requestGetContentList returns here with the
						// facets, list, params and total count.
						dataManager.getContentListLoaded(getContentListResponse.getFacetList(),getContentListResponse.getContentList(),getContentListResponse.getParams(), getContentListResponse.getContentTotalResult(), getContentListResponse.isPaging());
					}else{
						dataManager.getContentListFailed(getContentListResponse.getErrorDescription(),getContentListResponse.getParams());
					}
					break;
				case RESPONSE_GETTAGARRAYCONTENTLIST:
					GetTagArrayContentListResponse TagArrayContentListResponse = (GetTagArrayContentListResponse)response;
					if(TagArrayContentListResponse.isValid()){
						dataManager.getTagArrayContentListLoaded(TagArrayContentListResponse.getResultParser(),TagArrayContentListResponse.getParams());
					}else{
						dataManager.getTagArrayContentListFailed(TagArrayContentListResponse.getErrorDescription(),TagArrayContentListResponse.getParams());
					}
					break;
				// Merges remote properties into the model's current map instead of replacing it.
				// For each local key k, a remote value under k.<currentVersion> is stored under
				// that versioned key; failing that, a remote value under k overwrites k. Then
				// remote keys still missing are added. Example: local a:1, version 5, remote a.5:9
				// and b:2 give a:1, a.5:9, b:2; remote a:3 alone gives a:3.
				case RESPONSE_GET_PROPERTIES:
					GetPropertiesResponse getPropertiesResponse = (GetPropertiesResponse) response;
					if(getPropertiesResponse.isValid()){
						HashMap<String, String> baseHashMap = ServerDataManager.getInstance().getDataModel().getPropertiesList();
						if(baseHashMap != null && baseHashMap.size() > 0){
							HashMap<String, String> remoteMap = getPropertiesResponse.getPropertiesList();

							// Remote values override local ones, version-specific keys first
							Iterator it = new HashMap<String, String>(baseHashMap).entrySet().iterator();
							while (it.hasNext()) {
								Map.Entry<String, String> basePair = (Map.Entry<String, String>)it.next();
								// getCurrentVersion is read once per key and appended after a dot,
								// whatever it returns.
								String currentKey = basePair.getKey() + "." + dataManager.getDataModel().getCurrentVersion();
								if( remoteMap.get(currentKey) != null ){
									baseHashMap.put( currentKey, remoteMap.get(currentKey) );
									
								}else{
									if( remoteMap.get(basePair.getKey()) != null ){
										baseHashMap.put( basePair.getKey(), remoteMap.get(basePair.getKey()) );
									}
								}
							}

							// Add remote keys missing locally
							Iterator it2 = remoteMap.entrySet().iterator();
							while (it2.hasNext()) {
								Map.Entry<String, String> basePair = (Map.Entry<String, String>)it2.next();
								String key = basePair.getKey();
								// A remote key whose local value is null is also added, because
								// get returns null both for a missing key and for a null value.
								if(baseHashMap.get(key) == null){
									baseHashMap.put(key,remoteMap.get(key));
								}
							}
							// The model's own map is changed in place and then passed to
							// getPropertiesLoaded.
							dataManager.getPropertiesLoaded(baseHashMap);
						}else{
							// With no local map, or an empty one, the remote map is passed on
							// unmerged.
							dataManager.getPropertiesLoaded(getPropertiesResponse.getPropertiesList());
						}
					}else{
						dataManager.getPropertiesFailed(getPropertiesResponse.getErrorDescription());
					}
					
					// The splash listener fires once for this response, valid or not, and is then
					// cleared so later property refreshes do not call it again. taskFailed calls it
					// the same way.
					if(mSplashScreenPropertiesRequestListener != null){
						mSplashScreenPropertiesRequestListener.onPropertiesLoaded();
						mSplashScreenPropertiesRequestListener = null;
					}
					break;
				case RESPONSE_GET_MENU_ITEMS:
					GetMenuItemsResponse catalogueTreeResponse = (GetMenuItemsResponse) response;
					if(catalogueTreeResponse.isValid()){
						dataManager.getGetCatalogueTreeLoaded(catalogueTreeResponse.getAllContent(),catalogueTreeResponse.getParams());
					}else{
						dataManager.getGetCatalogueTreeFailed(catalogueTreeResponse.getErrorDescription());
					}
					break;
				case RESPONSE_SEARCH_ID_FILTERS:
					SearchResponse searchResponseFilters = (SearchResponse)response;
					if(searchResponseFilters.isValid())
					{
						dataManager.searchContentsFiltersLoaded(searchResponseFilters.getVideoDataList(), searchResponseFilters.getParams(), searchResponseFilters.paging, searchResponseFilters.getSearchTotalResult());
					}
					else{
						dataManager.searchContentsFiltersFailed(searchResponseFilters.getErrorDescription());
					}
					break;
				// removeCDNData looks for the cast channel name in the additional data. When not
				// notifying, the cached CDN data is removed whether the response is valid or not.
				// When notifying, only a valid response removes it.
				case RESPONSE_STOP_CONTENT:
					String responseData = response.getAdditionalData();
					if (notifyAboutStopContent) {
						notifyAboutStopContent = false;
						if (response.isValid()) {
							removeCDNData(responseData);
							dataManager.stopContentSent();
						} else {
							dataManager.stopContentFailed(response.getErrorDescription());
						}
					} else {
						removeCDNData(responseData);
					}
					break;
				case RESPONSE_GET_RATING_ID:
					GetRatingResponse getRatingResponse = (GetRatingResponse)response;
					if(getRatingResponse.isValid())
					{
						dataManager.getRatingLoaded(getRatingResponse.getVideoContentId(), getRatingResponse.getRating());
					}
					else{
						dataManager.getRatingFailed(getRatingResponse.getVideoContentId(), getRatingResponse.getErrorDescription());
					}
					break;
				case RESPONSE_GET_USER_RATING_ID:
					GetUserRatingResponse getUserRatingResponse = (GetUserRatingResponse)response;
					if(getUserRatingResponse.isValid())
					{
						dataManager.getUserRatingLoaded(getUserRatingResponse.getGenericDataId(), getUserRatingResponse.getRating());
					}
					else{
						dataManager.getUserRatingFailed(getUserRatingResponse.getErrorDescription());
					}
					break;
					
				case RESPONSE_SET_RATING_ID:
					SetRatingResponse setRatingResponse = (SetRatingResponse)response;
					if(setRatingResponse.isValid())
					{
						dataManager.setRatingLoaded(setRatingResponse);
					}
					else{
						dataManager.setRatingFailed(setRatingResponse.getErrorDescription());
					}
					break;
				case RESPONSE_GET_CDNDATA:
					GetCDNJsonResponse cdnResponse = (GetCDNJsonResponse)response;
					int cpId = 0;
					try{
						// A cpId that is null or not numeric leaves 0, and that 0 is passed to
						// both callbacks.
						cpId = Integer.parseInt(cdnResponse.getCpId());
					}catch(Exception e){
						e.printStackTrace();
					}
					if(cdnResponse.isValid())
					{
						dataManager.getCDNLoaded(cdnResponse.getCdnData(), Integer.parseInt(cdnResponse.getContentId()), cpId, cdnResponse.getType());
					}
					else{
						dataManager.getCDNFailed(cdnResponse.getErrorDescription(), cdnResponse.getType(), cpId);
					}
					break;
				case RESPONSE_GET_CDNDATA_DOWNLOAD:
					GetCDNJsonResponse cdnResponse2 = (GetCDNJsonResponse)response;
					if(cdnResponse2.isValid())
					{
						// Both branches parse cpId without a guard, and the failure branch also
						// passes the CDN data from the response.
						dataManager.GetCDNDownloadLoaded(cdnResponse2.getCdnData(), Integer.parseInt(cdnResponse2.getCpId()));
					}
					else{
						dataManager.GetCDNDownloadFailed(cdnResponse2.getErrorDescription(),cdnResponse2.getCdnData(), Integer.parseInt(cdnResponse2.getCpId()));
					}
					break;
				case RESPONSE_SET_FAVORITE_ID:
					SetFavouriteResponse favoriteResponse = (SetFavouriteResponse)response;
					if(favoriteResponse.isValid())
					{
						// The favourite state passed on is the one that was sent, read from the
						// params, not a value from the server.
						dataManager.setFavoriteLoaded(favoriteResponse.getParams().getContentId(), favoriteResponse.getParams().getIsFavorite());
					}
					else{
						dataManager.setFavoriteFailed(favoriteResponse.getErrorDescription(), favoriteResponse.getParams().getContentId());
					}
					break;
				case RESPONSE_REMOVE_LAST_VIEWED_CONTENT:
					RemoveLastViewedContentResponse removeLastViewedContentResponse = (RemoveLastViewedContentResponse) response;					
					if(removeLastViewedContentResponse.isValid()){
						dataManager.removeLastViewedLoaded(removeLastViewedContentResponse.getParams().getContentId());
					}else{
						dataManager.removeLastViewedFailed(removeLastViewedContentResponse.getErrorDescription(), removeLastViewedContentResponse.getParams().getContentId());
					}
					
					break;
					
				case RESPONSE_GET_SIMILAR_CONTENTS_ID:
					GetSimilarContentsResponse getSimilarContentsResponse = (GetSimilarContentsResponse)response;
					if(getSimilarContentsResponse.isValid())
					{
						dataManager.getSimilarContentsLoaded(getSimilarContentsResponse.getContentList(), getSimilarContentsResponse.getParams());
					}
					else{
						dataManager.getSimilarContentsFailed(getSimilarContentsResponse.getErrorDescription(), getSimilarContentsResponse.getParams());
					}
					break;
					
				case RESPONSE_GET_CATEGORY_BY_TAG_NAME:
					GetCategoryByTagNameResponse categoryByTagNameResponse = (GetCategoryByTagNameResponse)response;
					if(categoryByTagNameResponse.isValid())
					{
						dataManager.GetCategoryByTagNameLoaded(categoryByTagNameResponse.getGenericData(), categoryByTagNameResponse.getParams());
					}
					else
					{
						dataManager.GetCategoryByTagNameFailed(categoryByTagNameResponse.getErrorDescription());
					}
					break;
					
				case RESPONSE_SEARCH_ID:
					SearchResponse searchResponse = (SearchResponse)response;
					if(searchResponse.isValid())
					{
						dataManager.searchContentsLoaded(searchResponse.getVideoDataList(), searchResponse.getParams(),searchResponse.getSearchTotalResult());
					}
					else{
						dataManager.searchContentsFailed(searchResponse.getErrorDescription());
					}
					break;
					
				case RESPONSE_GET_STATIC_ARRAY_LIST:
					GetStaticArrayListResponse StaticArrayListResponse = (GetStaticArrayListResponse)response;
					if(StaticArrayListResponse.isValid()){
						dataManager.getStaticArrayListResponseLoaded(StaticArrayListResponse.getResultParser(),StaticArrayListResponse.getParams());
					}else{
						dataManager.getStaticArrayListResponseFailed(StaticArrayListResponse.getErrorDescription());
					}
					break;
					
				case RESPONSE_GET_CONTENT_DETAILS_ID:
					GetContentDetailsResponse getContentDetailsResponse = (GetContentDetailsResponse) response;
					if(getContentDetailsResponse.isValid()){
						InfinityApplication.log.d("getContentDetailsResponse.getContentDetail(): "+getContentDetailsResponse.getContentDetail());
						dataManager.getContentDetailsLoaded(getContentDetailsResponse.getContentDetail(), getContentDetailsResponse.getCategoryId());
					}else{
						dataManager.getContentDetailsFailed(getContentDetailsResponse.getErrorDescription());
					}
					break;
					
				case RESPONSE_GET_AGGREGATED_CONTENT_DETAILS:
					GetAggregatedContentDetailsResponse aggregatedContentDetailsResponse = (GetAggregatedContentDetailsResponse) response;
					if(aggregatedContentDetailsResponse.isValid()){
						// Both branches report the content id from the params kept in the
						// response.
						dataManager.GetAggregatedContentDetailsLoaded(aggregatedContentDetailsResponse.getAggregated(), aggregatedContentDetailsResponse.getParams().getContentId());
					}else{
						dataManager.GetAggregatedContentDetailsFailed(aggregatedContentDetailsResponse.getErrorDescription(), aggregatedContentDetailsResponse.getParams().getContentId());
					}
					break;
				case RESPONSE_GET_AGGREGATED_CONTENT_DETAILS_CC:
					GetAggregatedContentDetailsResponseCC aggregatedContentDetailsResponseCC = (GetAggregatedContentDetailsResponseCC) response;
					if(aggregatedContentDetailsResponseCC.isValid()){
						dataManager.GetAggregatedContentDetailsCCLoaded(aggregatedContentDetailsResponseCC.getAggregated(), aggregatedContentDetailsResponseCC.getParams().getContentId());
					}else{
						dataManager.GetAggregatedContentDetailsCCFailed(aggregatedContentDetailsResponseCC.getErrorDescription(), aggregatedContentDetailsResponseCC.getParams().getContentId());
					}
					break;
				case RESPONSE_EPISODE_GET_AGGREGATED_CONTENT_DETAILS:
					GetAggregatedContentDetailsResponse episodeAggregatedContentDetailsResponse = (GetAggregatedContentDetailsResponse) response;
					if(episodeAggregatedContentDetailsResponse.isValid()) {
						dataManager.episodeGetAggregatedContentDetailsLoaded(episodeAggregatedContentDetailsResponse.getAggregated(), episodeAggregatedContentDetailsResponse.getParams().getContentId());
					} else{
						dataManager.episodeGetAggregatedContentDetailsFailed(episodeAggregatedContentDetailsResponse.getErrorDescription());
					}
					break;
				case RESPONSE_RESET_PIN:
					ResetPinResponse resetPinResponse = (ResetPinResponse) response;
					if(resetPinResponse.isValid()){
						dataManager.requestResetPinLoaded();
					}else{
						dataManager.requestResetPinFailed(response.getErrorDescription());
					}
					break;

				case RESPONSE_DO_GET_PROFILE:
					GetProfileResponse profileResponse = (GetProfileResponse) response;
					if(profileResponse.isValid()){
						dataManager.getProfileLoaded(profileResponse.getUserData());
					}else{
						// Clearing the store here ends the local session whenever the server
						// rejects the profile call; the transport-failure path does not clear it.
						httpClient.getCookieStore().clear();
						dataManager.getProfileFailed(profileResponse.getErrorDescription());
					}
					break;
				case RESPONSE_DEVICE_LIST:
					DeviceListResponse deviceListResponse = (DeviceListResponse) response;
					if(deviceListResponse.isValid()){
						dataManager.requestGetDeviceListLoaded(deviceListResponse.getMaxAllowedDevice(), deviceListResponse.getTotalDevice(), deviceListResponse.getContentId());
					}else{
						dataManager.requestGetDeviceListFailed(deviceListResponse.getErrorDescription());
					}
					break;
				case RESPONSE_REACTIVE_SUB:
					ReactiveSubResponse reactiveSubResponse = (ReactiveSubResponse) response;
					if(reactiveSubResponse.isValid()){
						dataManager.requestReactiveSubscriptionLoaded();
					}else{
						dataManager.requestReactiveSubscriptionFailed(reactiveSubResponse.getErrorDescription());
					}
					break;
			}
		}

		/**
		 * Failure path for tasks that did not complete. It logs the Throwable's message, or
		 * Generic Exception when none is given, then maps many ids to their failed callbacks with
		 * the fixed text error. Ids without a case here, such as logout, FB login, content list
		 * and stop content, get only the log entry and no dataManager call.
		 */
		@Override
		protected void taskFailed(it.mediaset.premiumplay.util.net.engine.Response response, Throwable error) {
			InfinityApplication.log.d("TASK FAILED " + response.getId());
			if(error != null)
			error.printStackTrace();
			long endtime = System.currentTimeMillis();

			String action = Utils.getActionById(response.getId());
			// When error is non-null but its message is null, null is passed to the log as the
			// error text.
			Utils.addAPILogging(Constants.USER_ENABLED_LOGGING_TYPES.LOGGING_TYPES.ERROR, response.getTimestamp(), endtime, action, response.getAdditionalData(), error != null ? error.getMessage() : "Generic Exception");

			switch (response.getId()) {
			case RESPONSE_DEVICE_LIST:
				dataManager.requestGetDeviceListFailed("error");
				break;
			case RESPONSE_REGISTER_DEVICE:
				// Uses the message from response.getError(), not the error parameter, and reports
				// content id 0.
				dataManager.requestRegisterDeviceFailed(response.getError().getMessage(),0);
				break;
			case RESPONSE_GET_HEADER_INFO:
				dataManager.getHeaderInfoFailed("error");
				break;
			case RESPONSE_DO_LOGIN_SILENT:
				// As in the executed path for this id, cookies are cleared before the failure
				// callback. The cast works because the response is the DoLoginResponse built by
				// the device-only doLogin.
				httpClient.getCookieStore().clear();
				DoLoginResponse getDoLoginResponseSilent = (DoLoginResponse) response;
				dataManager.getLoginSilentFailed(getDoLoginResponseSilent.getErrorDescription());
				break;				
			case RESPONSE_DO_LOGIN_ID:
				if (MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "NetworkNotificationHandler -> taskFailed -> RESPONSE_DO_LOGIN_ID");
				// A transport failure clears cookies here, while an invalid executed response for
				// the same id does not.
				httpClient.getCookieStore().clear();
				DoLoginResponse getDoLoginResponse = (DoLoginResponse) response;
				dataManager.getLoginFailed( getDoLoginResponse.getErrorDescription() );
				break;
			case RESPONSE_GET_CONTENT_DETAILS_ID:
				dataManager.getContentDetailsFailed("error");
				break;
			case RESPONSE_GET_USER_RATING_ID:
				dataManager.getUserRatingFailed("error");
				break;
			case RESPONSE_GET_RATING_ID:
				GetRatingResponse getRatingResponse = (GetRatingResponse)response;
				// The video content id is still read from the failed response, so the caller can
				// tell which item failed.
				dataManager.getRatingFailed(getRatingResponse.getVideoContentId(), "error");
				break;
			case RESPONSE_SET_RATING_ID:
				dataManager.setRatingFailed("error");
				break;
			case RESPONSE_SET_FAVORITE_ID:
				// The content id comes from the params kept in the response, so both failure paths
				// name the same item.
				dataManager.setFavoriteFailed("error", ((SetFavouriteResponse) response).getParams().getContentId());
				break;
			case RESPONSE_REMOVE_LAST_VIEWED_CONTENT:
				RemoveLastViewedContentResponse removeLastViewedContentResponse = (RemoveLastViewedContentResponse) response;
				dataManager.removeLastViewedFailed("error", removeLastViewedContentResponse.getParams().getContentId());
				break;
			case RESPONSE_GET_STATIC_ARRAY_LIST:
				dataManager.getStaticArrayListResponseFailed("error");
				break;
				
			case RESPONSE_DO_GET_PROFILE:
				dataManager.getProfileFailed("error");
				break;
			case RESPONSE_SEARCH_ID:
				dataManager.searchContentsFailed("error");
				break;
			case RESPONSE_GET_MENU_ITEMS:
				dataManager.getGetCatalogueTreeFailed("error");
				break;
				
			case RESPONSE_GET_AGGREGATED_CONTENT_DETAILS:
				// Content id 0 is reported here because no params are read, unlike the executed
				// path, which reads the id from the params.
				dataManager.GetAggregatedContentDetailsFailed("error",0);
				break;
			case RESPONSE_GET_PROPERTIES:
				dataManager.getPropertiesFailed("error");
				// The listener gets the same onPropertiesLoaded call as on success, so it cannot
				// tell failure from success by this call alone.
				if(mSplashScreenPropertiesRequestListener != null){
					mSplashScreenPropertiesRequestListener.onPropertiesLoaded();
					mSplashScreenPropertiesRequestListener = null;
				}
				break;
			case RESPONSE_GET_SIMILAR_CONTENTS_ID:
				// The params are passed back so the caller can match the failure to its request.
				dataManager.getSimilarContentsFailed("error", ((GetSimilarContentsResponse) response).getParams());
				break;
			case RESPONSE_GET_CATEGORY_BY_TAG_NAME:
				dataManager.GetCategoryByTagNameFailed("error");
				break;
			case RESPONSE_GET_CATALOGUE_TREE_ARRAYLIST :
				GetCatalogueTreeArrayListResponse  CatalogueTreeArrayListResponse =  (GetCatalogueTreeArrayListResponse)response;
				dataManager.getCatalogueTreeArrayListFailed("error",CatalogueTreeArrayListResponse.getParams());
				break;
			case RESPONSE_GET_COLD_START_CONTENT_LIST:
				GetColdStartContentListResponse  getColdStartContentListResponse =  (GetColdStartContentListResponse)response;
				dataManager.getColdStartListResponseFailed("error",getColdStartContentListResponse.getParams());
				break;
			case RESPONSE_GET_ARRAY_CONTENT_LIST:
				GetArrayContentListResponse  arrayContentListResponse =  (GetArrayContentListResponse)response;
				dataManager.getArrayContentListResponseFailed("error",arrayContentListResponse.getParams());
				break;
					
			case RESPONSE_GET_CDNDATA:
				GetCDNJsonResponse cdnResponse = (GetCDNJsonResponse)response;
				// cpId must be numeric here: parseInt is called without the try used in
				// taskExecuted, and the type is sent as an empty string.
				dataManager.getCDNFailed("error","", Integer.parseInt(cdnResponse.getCpId()));
				break;				
			case RESPONSE_EPISODE_GET_AGGREGATED_CONTENT_DETAILS:
				dataManager.episodeGetAggregatedContentDetailsFailed("error");	
				break;	
			case RESPONSE_GET_CHECK_AGGREGATED_CONTENTRIGHTS:
				GetCheckAggregatedContentRightsResponse CheckAggregatedContentRightsResponse = (GetCheckAggregatedContentRightsResponse)response;
				dataManager.requestGetCheckAggregatedContentRightsFailed(CheckAggregatedContentRightsResponse.getErrorDescription(), CheckAggregatedContentRightsResponse.getContentID());
				break;
			case RESPONSE_PURCHASEITEMPGW:
				dataManager.requestPurchaseItemPGWFailed("error");
				break;
			case RESPONSE_GET_ADV:
				// Defaults of -1 and an empty message are used if reading the response throws. In
				// that case the Throwable's localized message replaces the text, which needs a
				// non-null error.
				int contentId = -1;
				String errorMsg = "";
				try{
					GetAdvResponse getAdvResponse = (GetAdvResponse)response;
					errorMsg = getAdvResponse.getErrorDescription();
					contentId = getAdvResponse.getParams().getContentId();
				}catch(ClassCastException | NullPointerException e){
					e.printStackTrace();
					errorMsg = error.getLocalizedMessage();
				}

				dataManager.getADVFailed(errorMsg,contentId);
				break;
			default:
				break;

			}
		}
		
	}

	
	/**
	 * Removes the cast CDN entry when the response data contains the cast channel name anywhere in
	 * it, otherwise the normal entry. responseData must be non-null because contains is called on
	 * it, and Cast.getChannel() must be non-null for the same reason.
	 */
	private void removeCDNData(String responseData){
	
		if (responseData.contains(Cast.getChannel())){ 
			CDNUtils.removeCastCDN();
			
		} else {
			CDNUtils.removeCDN();
		}
	}

}
