/*
 * Holds the app's in-memory copy of server data and UI state as one mutable object. It stores
 * content lists keyed by category id or string key, detail and similar-content data, player init
 * data, properties, content rights, CDN data, subscription and technical-package lookups, and
 * playback pause timing. Most maps are created on the first call to their setter, so a getter run
 * before any set returns null or throws, depending on whether it checks. Content-detail and
 * aggregated-detail setters also copy the new object into the matching items already held in
 * detailData and similarDetailData. Only the tag content list takes objSyncronyzed, and the
 * episode-detail setter locks the instance.
 */
package it.mediaset.premiumplay.data;

import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.data.model.AggregatedContentDetails;
import it.mediaset.premiumplay.data.model.AggregatedContentRightsData;
import it.mediaset.premiumplay.data.model.CDNData;
import it.mediaset.premiumplay.data.model.ContentDetailData;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.model.KeepAliveData;
import it.mediaset.premiumplay.data.model.SettingsData;
import it.mediaset.premiumplay.data.model.SubscriptionValues;
import it.mediaset.premiumplay.data.model.TagData;
import it.mediaset.premiumplay.data.model.UserData;
import it.mediaset.premiumplay.data.model.VideoData;
import it.mediaset.premiumplay.data.params.GetContentListParams;
import it.mediaset.premiumplay.data.params.GetSuggestedListParams;
import it.mediaset.premiumplay.data.params.SearchContentsParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DataModel {
	/**
	 * Lock for tagArrayContentList; only getTagArrayContentList and setTagArrayContentList take
	 * it, and every other map here is read and written without locking.
	 */
	Object objSyncronyzed = new Object();
	private GetContentListParams leafFilterParams;
	private SearchContentsParams searchFilterParams;
	private SearchContentsParams searchPopupFilterParams;
	private GetSuggestedListParams getSuggestedListParams;
	private ContentDetailData contentDetail;
	private int currentVersion;
	/**
	 * Video lists by category id, created by setVideoDataList; getVideoDataList reads the map
	 * without a null check, so at least one set must come first.
	 */
	private HashMap<Integer, ArrayList<VideoData>> allvideoDataList;

	/**
	 * Titles keyed by news content id; getTitleNewsArray gives "" for an unknown id but needs a
	 * prior setTitleNewsArray, because the map is null until then.
	 */
	private HashMap<Integer, String> titleNewsArray;

	// All Other List Arrays for TagCloud
	private HashMap<Integer, ArrayList<TagData>> hashMapCatalogueTreeMoviri; 

	// ArrayList of ContenDetails For Static List (Featured)
	private HashMap<Integer, ArrayList<GenericData>> staticArrayList;
	private HashMap<Integer, ArrayList<GenericData>> catalogueTreeTagArrayList;
	private HashMap<Integer, ArrayList<GenericData>> catalogueTreePrimaryArrayList;
	private HashMap<Integer, ArrayList<GenericData>> headerInfo;
	/**
	 * Created at construction, so getCdnVod and setCdnVod need no null check; keyed by content id.
	 */
	private HashMap<Integer, CDNData> cdnVodList = new HashMap<Integer, CDNData>();
	private ArrayList<GenericData> menuItems; // menu

	// HashMap of technical packages (TECHNICAL PACKAGE)
    private HashMap<String,String> mTechnicalPackages;// key = technical code (uppercase), value = image
    
	// HashMap of subscription types (SUBSCRIPTION TYPE)
    private HashMap<String,SubscriptionValues> mSubscriptionType;// key = technical code (uppercase)

    // HashMap of HashMap for moviri tag lists
    private HashMap<String, HashMap<String, ArrayList<GenericData>>> mTagArrayListForMoviry = new HashMap<String, HashMap<String, ArrayList<GenericData>>>();

	// ArrayList of ContenDetails For Cold Start Content List
	private ArrayList<GenericData> coldStartContentList;
	// ArrayList of ContenDetails for Search result list
	private ArrayList<GenericData> searchVideoData;
	private ArrayList<GenericData> searchPopupVideoData;

	// ArrayList of ContenDetails For Dynamic List
	private HashMap<Integer, ArrayList<String>> facetList;
	/**
	 * Either filled one key at a time by setContentList(int, ...) or replaced whole by
	 * setContentList(HashMap); getContentList needs one of them first.
	 */
	private HashMap<Integer, ArrayList<GenericData>> contentList;

	// ArrayList of ContenDetails For similar Contents List
	private HashMap<Integer, ArrayList<GenericData>> similarContents;

	// ArrayList of ContenDetails For FreeText Search result
	private HashMap<String, ArrayList<GenericData>> arrayContentList;
	/**
	 * Read and written under objSyncronyzed, except ClearTagArrayContentList, which nulls it
	 * without the lock.
	 */
	private HashMap<String, ArrayList<GenericData>> tagArrayContentList;

	/**
	 * setContentDetail loops over this list without a null check, so setDetailData must come
	 * first.
	 */
	private ArrayList<GenericData> detailData;
	private ArrayList<GenericData> similarDetailData;

	/**
	 * Current player init data; oldPlayerInitData keeps the previous one and is only written here.
	 */
	private PlayerInitData playerInitData;
	private PlayerInitData oldPlayerInitData;
	private HashMap<String, String> propertiesList;
	/**
	 * Totals such as this one are set by callers, apart from the list sizes, e.g. the full result
	 * count of a paged list.
	 */
	private int staticArrayList_totalResult;

	private HashMap<Integer, AggregatedContentDetails> episodeDetailsMap;
	
	private HashMap<Integer, AggregatedContentRightsData> contentRightsMap;

	private HashMap<Integer, CDNData> cdnTrailerList = new HashMap<Integer, CDNData>();
	private int contentList_totalResult;
	private int tagArrayContentList_totalResult;
	private String deviceUniqueID;
	private AggregatedContentDetails aggregatedContentDetails;

	private int searchTotalResult;
	private int searchPopupTotalResult;
	private SettingsData allSettings;
	private String callerPage;
	private int callerPageId;
	private String callerPageName;
	private int tagsInArray;
	private String nameLeafPage;
	private boolean showTagCloud;
	private UserData user;
	private KeepAliveData keepAliveData;
	/**
	 * 0 until setSelectedEpisodeId is called.
	 */
	private int selectedEpisodId = 0;
	private boolean isLoginFB = false;
	private boolean isFBshare = false;
	private GenericData currenteGenericData = null;
	/**
	 * Start time and movie duration of the content being played; stored and returned unchanged.
	 */
	private long startForStopContent = 0;
	private long mMovieDurationForStopContent = 0;
	/**
	 * Total paused milliseconds so far, grown by setPauseForStopContent.
	 */
	private long pauseForStopContent = 0;
	/**
	 * Start time of the current pause in milliseconds; 0 after each setPauseForStopContent.
	 */
	private long pauseStar = 0;
	private boolean isInPause = false;
	

	/**
	 * Plain list, so the same identifier can be added twice and one remove drops only one copy.
	 */
	private ArrayList<String> mIdentifierListDoRigths = new ArrayList<String>();
	private boolean mIsCCSelectedByUser=false;
	private boolean isConnectedFromRouteSeleceted=false;
	private boolean mIsLoginForSessionExpired=false;
	private HashMap<String, String> mLicenseMap = new HashMap<String, String>();
	
	/**
	 * Returns null for an unknown category; the map exists only after addArrayCatalogueTreeMoviri
	 * has run once.
	 */
	public ArrayList<TagData> getArrayCatalogueTreeMoviribyCategoryId(int categoryId) {
		return hashMapCatalogueTreeMoviri.get(categoryId);
	}
	
	/**
	 * Creates the map on first use; a second call with the same category id replaces the earlier
	 * list.
	 */
	public void addArrayCatalogueTreeMoviri (int categoryId, ArrayList<TagData> arrayCatalogueTreeMoviri) {
		if (hashMapCatalogueTreeMoviri == null) {
			hashMapCatalogueTreeMoviri = new HashMap<Integer, ArrayList<TagData>>();
		}		
		hashMapCatalogueTreeMoviri.put(categoryId, arrayCatalogueTreeMoviri);
	}

	public int getCurrentVersion() {
		return currentVersion;
	}

	public void setCurrentVersion(int currentVersion) {
		this.currentVersion = currentVersion;
	}

	public String getNameLeafPage() {
		return nameLeafPage;
	}

	public void setNameLeafPage(String nameLeafPage) {
		this.nameLeafPage = nameLeafPage;
	}

	public ArrayList<GenericData> getSearchResult() {
		return searchVideoData;
	}

	public void setSearchResult(ArrayList<GenericData> searchVideoData) {
		this.searchVideoData = searchVideoData;
	}

	public ArrayList<GenericData> getSearchPopupResult() {
		return searchPopupVideoData;
	}

	public void setSearchPopupResult(ArrayList<GenericData> searchVideoData) {
		this.searchPopupVideoData = searchVideoData;
	}

	public ArrayList<GenericData> getColdStartContentList() {
		return coldStartContentList;
	}

	public void setColdStartContentList(
			ArrayList<GenericData> coldStartContentList) {
		this.coldStartContentList = coldStartContentList;
	}

	/**
	 * Looks up the list stored under categoryId in arrayContentList and scans it in order,
	 * returning the first item whose content id equals dataContentId. It returns null when no list
	 * is stored, the list is empty or nothing matches.
	 */
	public GenericData searchDataInCategories(int dataContentId,
			String categoryId) {
		ArrayList<GenericData> dataList = getArrayContentList(categoryId);
		GenericData foundData = null;
		if (dataList != null && !dataList.isEmpty()) {
			for (int i = 0; i < dataList.size(); i++) {
				if (dataList.get(i).getContentId().intValue() == dataContentId) {
					foundData = dataList.get(i);
					return foundData;
				}
			}
		}
		return foundData;
	}

	/**
	 * Stores the detail, then attaches it to the first VideoData in detailData with the same
	 * content id, then does the same in similarDetailData. detailData must be non-null;
	 * similarDetailData may be null.
	 */
	public void setContentDetail(ContentDetailData contentDetailDataTmp,
			int videoId) {
		this.contentDetail = contentDetailDataTmp;
		for (GenericData itemData : detailData) {
			if (itemData instanceof VideoData) {
				if (itemData.getContentId().intValue() == contentDetailDataTmp
						.getContentId()) {
					itemData.setContentDetail(contentDetailDataTmp);
					break;
				}

			}

		}
		// The similar list is optional; when it is absent, only detailData gets the detail.
		if (similarDetailData == null)
			return;
		for (GenericData itemData : similarDetailData) {
			if (itemData instanceof VideoData) {
				if (itemData.getContentId().intValue() == contentDetailDataTmp
						.getContentId()) {
					itemData.setContentDetail(contentDetailDataTmp);
					break;
				}

			}

		}

	}

	/**
	 * Unlike setContentDetail, the loop has no break, so with duplicate ids the last match gets
	 * the detail. The matching item is cast to VideoData, and searchVideoData must be set.
	 */
	public void setSearchContentDetail(ContentDetailData contentDetail) {
		this.contentDetail = contentDetail;
		VideoData item = null;
		for (GenericData itemData : searchVideoData) {
			if (itemData.getContentId().intValue() == contentDetail.getContentId()) {
				item = (VideoData) itemData;
			}
		}
		if (item != null)
			item.setContentDetail(contentDetail);
	}

	/**
	 * Returns null while the network service holds no AVS cookie, even when a user is stored, so
	 * callers see no user without that cookie.
	 */
	public UserData getUser() {
		if (ServerDataManager.getInstance().getNetworkService().getAvsCookie() == null)
			return null;

		return user;
	}

	public void setUser(UserData user) {
		this.user = user;
	}

	/**
	 * Replaces any list already stored for the category.
	 */
	public void setVideoDataList(ArrayList<VideoData> videoData, int category){
		
		if (allvideoDataList == null) {
			allvideoDataList = new HashMap<Integer, ArrayList<VideoData>>();
		}
		allvideoDataList.put(category, videoData);

		
	}
	
	public void setTitleNewsArray(int contentNewsId, String title){
		if(titleNewsArray == null){
			titleNewsArray = new HashMap<Integer, String>();
		}
		titleNewsArray.put(contentNewsId, title);
	}
	
	/**
	 * Example: after setTitleNewsArray(7, "News"), id 7 gives "News" and id 8 gives "".
	 */
	public String getTitleNewsArray(Integer idContentNews){
		if (titleNewsArray.get(idContentNews) == null)
			return "";
		return titleNewsArray.get(idContentNews) ;
	}
	

	
	public ArrayList<VideoData> getVideoDataList(Integer idCategory) {
		return allvideoDataList.get(idCategory);
	}


	public SettingsData getAllSettings() {
		return allSettings;
	}

	public void setAllSettings(SettingsData allSettings) {
		this.allSettings = allSettings;
	}

	public void setFacetList(HashMap<Integer, ArrayList<String>> facetList) {
		this.facetList = facetList;
	}

	public void setContentList(
			HashMap<Integer, ArrayList<GenericData>> contentList) {
		this.contentList = contentList;
	}

	public void setSimilarContents(
			HashMap<Integer, ArrayList<GenericData>> similarContents) {
		this.similarContents = similarContents;
	}

	/**
	 * Null-safe: gives null both before any set and for a missing key.
	 */
	public ArrayList<GenericData> getStaticArrayList(int key) {
		if (staticArrayList == null)
			return null;
		return staticArrayList.get(key);
	}

	/**
	 * Any exception from the removal is caught and ignored; nothing happens when the map is null.
	 */
	public void removeStaticArrayList(int key) {
		try {
			if (staticArrayList != null)
				staticArrayList.remove(key);
		} catch (Exception e) {
		}
	}
	public boolean getIsConnectedFromRouteSeleceted() {
		return isConnectedFromRouteSeleceted;
	}

	public void setIsConnectedFromRouteSeleceted(boolean isSelected) {
		this.isConnectedFromRouteSeleceted=isSelected;
	}
	
	/**
	 * Returns the live map itself, or null before the first setStaticArrayList.
	 */
	public HashMap<Integer, ArrayList<GenericData>> getStaticArrayListHashMap() {
		if (staticArrayList == null)
			return null;
		return staticArrayList;
	}

	public ArrayList<GenericData> getArrayContentList(String id) {
		if (arrayContentList == null)
			return null;
		return arrayContentList.get(id);
	}

	/**
	 * Returns the live map, so changes made by the caller show up in later lookups.
	 */
	public HashMap<String, ArrayList<GenericData>> getArrayContentList() {
		if (arrayContentList == null)
			return null;
		return arrayContentList;
	}

	public void setArrayContentList(
			HashMap<String, ArrayList<GenericData>> arrayContentList) {
		this.arrayContentList = arrayContentList;
	}

	/**
	 * Reads under the same lock as setTagArrayContentList; gives null when the map is absent or
	 * the key is unknown.
	 */
	public ArrayList<GenericData> getTagArrayContentList(String key) {
		synchronized (objSyncronyzed) {
			ArrayList<GenericData> arrayIn = null;
			if (tagArrayContentList == null)
				arrayIn = null;
			else
				arrayIn = tagArrayContentList.get(key);
			return arrayIn;
		}
	}

	/**
	 * No null check: setFacetList must have created the map first.
	 */
	public ArrayList<String> getFacetList(int key) {
		return facetList.get(key);
	}

	/**
	 * Requires contentList to have been set through either setContentList overload.
	 */
	public ArrayList<GenericData> getContentList(int key) {
		return contentList.get(key);
	}

	/**
	 * Null-safe, like getStaticArrayList.
	 */
	public ArrayList<GenericData> getSimilarContents(int key) {
		if (similarContents == null)
			return null;
		return similarContents.get(key);
	}
	
	/**
	 * Requires setCatalogueTreeFirstNPrimaryArrayList to have run once, because the map is null
	 * until then.
	 */
	public ArrayList<GenericData> getCatalogueTreePrimaryArrayList(int key) {
		return catalogueTreePrimaryArrayList.get(key);
	}
	
	public ArrayList<GenericData> getCatalogueTreeAllOtherArrayList(int key) {
		// Checks both that the map exists and that it holds the key, so an absent map or key gives
		// null.
		if(catalogueTreeTagArrayList != null && catalogueTreeTagArrayList.containsKey(key)) {
			return catalogueTreeTagArrayList.get(key);
		}
		return null;
	
	}

	/* -- Tag Moviri - BEGIN -- */
	public HashMap<String, HashMap<String, ArrayList<GenericData>>> getTagArrayListForMoviry() {
		// Returns the live nested map, not a copy; cancelAllTagArrayListForMoviry empties that
		// same object.
		return  mTagArrayListForMoviry;
	}
	
	public HashMap<String, ArrayList<GenericData>> getTagArrayListForMoviryByKey(String key) {
		return mTagArrayListForMoviry.get(key);
	}
	
	/**
	 * Groups lists by key, then by orderKey. Example: ("A", "1", l1) then ("A", "2", l2) gives A
	 * -> {1: l1, 2: l2}; repeating orderKey "1" replaces l1.
	 */
	public void addItemOnTagArrayListForMoviry(String key, String orderKey, ArrayList<GenericData> array) {
		HashMap<String, ArrayList<GenericData>> closeGroupData = mTagArrayListForMoviry.get(key);
		if (closeGroupData == null) {
			 closeGroupData = new HashMap<String, ArrayList<GenericData>>();
		}
		closeGroupData.put(orderKey, array);
		// Needed for a newly created group; for an existing group it puts back the same map.
		mTagArrayListForMoviry.put(key, closeGroupData);
	}
	
	public void cancelAllTagArrayListForMoviry() {
		mTagArrayListForMoviry.clear();
	}
	
	/* -- Tag Moviri - END -- */
	
	public ArrayList<GenericData> getHeaderInfo(int key) {
		// Requires setheaderInfo to have created the map.
		return headerInfo.get(key);
	}

	/**
	 * Merges into any list already stored for the key instead of replacing it. Example: the map
	 * holds 5 -> [a, b], and a call for key 5 with [b, c] appends c in place, giving [a, b, c];
	 * duplicates are found with contains, which uses equals.
	 */
	public void setStaticArrayList(int catToRatrive,
			ArrayList<GenericData> arrayIn) {

		if (staticArrayList == null) {
			staticArrayList = new HashMap<Integer, ArrayList<GenericData>>();
		}

		// The loop bound is re-read on each pass. When the key is absent, the first pass stores
		// arrayIn and later passes merge arrayIn into itself, adding nothing; when the key is
		// present, only the first pass adds items.
		for (int i = 0; i < staticArrayList.size(); i++) {
			if (getStaticArrayList(catToRatrive) != null) {
				for (int j = 0; j < arrayIn.size(); j++) {
					try {
						if (!getStaticArrayList(catToRatrive).contains(
								arrayIn.get(j)))
							getStaticArrayList(catToRatrive).add(arrayIn.get(j));

					} catch (Throwable ex) {
						ex.printStackTrace();
					}
				}
			} else {
				staticArrayList.put(catToRatrive, arrayIn);
			}
		}
		// With an empty map the loop body never runs, so the list is stored here.
		if (staticArrayList.size() == 0) {
			staticArrayList.put(catToRatrive, arrayIn);
		}
	}

	/**
	 * Creates the map on first use and replaces any list under the same key.
	 */
	public void setArrayContentList(String catToRatrive,
			ArrayList<GenericData> arrayIn) {
		if (arrayContentList == null) {
			arrayContentList = new HashMap<String, ArrayList<GenericData>>();
		}
		arrayContentList.put(catToRatrive, arrayIn);
	}

	/**
	 * Lazy creation and put happen under one lock, so a concurrent getTagArrayContentList sees
	 * either the old map state or the new one.
	 */
	public void setTagArrayContentList(String catToRatrive,
			ArrayList<GenericData> arrayIn) {
		synchronized (objSyncronyzed) {
			if (tagArrayContentList == null) {
				tagArrayContentList = new HashMap<String, ArrayList<GenericData>>();
			}
			tagArrayContentList.put(catToRatrive, arrayIn);
		}
	}

	/**
	 * Creates the map on first use; same key replaces.
	 */
	public void setFacetList(int catToRatrive, ArrayList<String> arrayIn) {
		if (facetList == null) {
			facetList = new HashMap<Integer, ArrayList<String>>();
		}
		facetList.put(catToRatrive, arrayIn);
	}

	public void setContentList(int catToRatrive, ArrayList<GenericData> arrayIn) {
		if (contentList == null) {
			contentList = new HashMap<Integer, ArrayList<GenericData>>();
		}
		contentList.put(catToRatrive, arrayIn);
	}

	public void setSimilarContents(int catToRatrive,
			ArrayList<GenericData> arrayIn) {
		if (similarContents == null) {
			similarContents = new HashMap<Integer, ArrayList<GenericData>>();
		}
		similarContents.put(catToRatrive, arrayIn);
	}

	/**
	 * Same lazy-create-then-replace pattern as the other per-key setters, keyed by category id.
	 */
	public void setCatalogueTreeFirstNPrimaryArrayList(
			int categoryId, ArrayList<GenericData> arrayIn) {
		if (catalogueTreePrimaryArrayList == null) {
			catalogueTreePrimaryArrayList = new HashMap<Integer, ArrayList<GenericData>>();
		}
		catalogueTreePrimaryArrayList.put(categoryId, arrayIn);
	}

	
	public void setCatalogueTreeAllOtherArrayList(int catToRatrive, ArrayList<GenericData> arrayIn) {
		if (catalogueTreeTagArrayList == null) {
			catalogueTreeTagArrayList = new HashMap<Integer, ArrayList<GenericData>>();
		}
		catalogueTreeTagArrayList.put(catToRatrive, arrayIn);
	}

	/**
	 * Creates headerInfo on first use; getHeaderInfo relies on this.
	 */
	public void setheaderInfo(int catToRatrive,
			ArrayList<GenericData> arrayIn) {
		if (headerInfo == null) {
			headerInfo = new HashMap<Integer, ArrayList<GenericData>>();
		}
		headerInfo.put(catToRatrive, arrayIn);
	}

	public ArrayList<GenericData> getMenuItems() {
		return menuItems;
	}

	public void setMenuItems(ArrayList<GenericData> menuItems) {
		this.menuItems = menuItems;
	}

	public HashMap<String, String> getPropertiesList() {
		return propertiesList;

	}

	/**
	 * Keeps the caller's map itself and changes it: the external channel property is always forced
	 * to "CHROME". The keep-alive update runs after the assignment so it can read the new
	 * properties. A null map throws.
	 */
	public void setPropertiesList(HashMap<String, String> propertiesList) {
		this.propertiesList = propertiesList;
		this.propertiesList.remove("app.services.external.channel");
		this.propertiesList.put("app.services.external.channel", "CHROME");
		// properties are now available: update the keepalive service
		InfinityApplication.getInstance().updateKeepAlive();
	}

	/**
	 * Integer.parseInt throws NumberFormatException when the property is missing (null) or not
	 * numeric.
	 */
	public int getIntegerProperty(String keyString) {
		return Integer.parseInt(getStringProperty(keyString));
	}

	/**
	 * "1" gives true and "0" gives false; any other value goes to Boolean.parseBoolean, so "TRUE"
	 * gives true, while "yes" or a missing key gives false.
	 */
	public boolean getBooleanProperty(String keyString) {
		String value = getStringProperty(keyString);
		if ("0".equalsIgnoreCase(value) || "1".equalsIgnoreCase(value))
			return "1".equalsIgnoreCase(value);
		else
			return Boolean.parseBoolean(value);
	}

	/**
	 * Needs setPropertiesList to have run; before that, propertiesList is null.
	 */
	public String getStringProperty(String keyString) {
		return propertiesList.get(keyString);
	}

	/**
	 * Returns the first VideoData in detailData with this content id, or null when detailData is
	 * unset or nothing matches.
	 */
	public VideoData getVideoDataById(int itemContentId) {
		if (detailData != null) {
			for (int i = 0; i < detailData.size(); i++) {
				GenericData dataItem = detailData.get(i);

				if (itemContentId == dataItem.getContentId()
						&& dataItem instanceof VideoData) {

					return (VideoData) dataItem;
				}
			}
		}

		return null;
	}
	
	public ArrayList<GenericData> getDetailData() {
		return detailData;
	}

	public void setDetailData(ArrayList<GenericData> detailData) {
		this.detailData = detailData;
	}

	public ArrayList<GenericData> getSimilarDetailData() {
		return similarDetailData;
	}

	public void setSimilarDetailData(ArrayList<GenericData> similarDetailData) {
		this.similarDetailData = similarDetailData;
	}

	public PlayerInitData getPlayerInitData() {
		return playerInitData;
	}

	public void setPlayerInitData(PlayerInitData playerInitData) {
		this.playerInitData = playerInitData;
	}

	public void setOldPlayerInitData(PlayerInitData playerInitData) {
		this.oldPlayerInitData = playerInitData;
	}

	public int getTagsInArray() {
		return tagsInArray;
	}

	public void setTagsInArray(int tagsInArray) {
		this.tagsInArray = tagsInArray;
	}

	public boolean isShowTagCloud() {
		return showTagCloud;
	}

	public void setShowTagCloud(boolean showTagCloud) {
		this.showTagCloud = showTagCloud;
	}

	public int getStaticArrayList_totalResult() {
		return staticArrayList_totalResult;
	}

	public void setStaticArrayList_totalResult(int staticArrayList_totalResult) {
		this.staticArrayList_totalResult = staticArrayList_totalResult;
	}

	public int getContentList_totalResult() {
		return contentList_totalResult;
	}

	public void setContentList_totalResult(int ContentList_totalResult) {
		this.contentList_totalResult = ContentList_totalResult;
	}

	public int getTagArrayContentList_totalResult() {
		return tagArrayContentList_totalResult;
	}

	public void setTagArrayContentList_totalResult(
			int tagArrayContentList_totalResult) {
		this.tagArrayContentList_totalResult = tagArrayContentList_totalResult;
	}

	public String getCallerPage() {
		return callerPage;
	}

	public void setCallerPage(String callerPage) {
		this.callerPage = callerPage;
	}

	public int getCallerPageId() {
		return callerPageId;
	}

	public void setCallerPageId(int callerPageId) {
		this.callerPageId = callerPageId;
	}

	public String getCallerPageName() {
		return callerPageName;
	}

	public void setCallerPageName(String callerPageName) {
		this.callerPageName = callerPageName;
	}

	public AggregatedContentDetails getAggregatedContentDetails() {
		return aggregatedContentDetails;
	}

	/**
	 * Matches SERIES items by season content id and all other types by content id, and stops at
	 * the first match in detailData. similarDetailData is then matched by content id only,
	 * whatever the type.
	 */
	public void setAggregatedContentDetails(
			AggregatedContentDetails aggregatedContentDetails, int contentID) {
		if (getDetailData() != null) {
			for (GenericData item : getDetailData()) {
				if (item.getContentType().equals("SERIES")) {
					if (item.getSeasonContentId() == contentID) {
						item.setAggregatedContentDetails(aggregatedContentDetails);
						break;
					}
				} else if (item.getContentType().equals("EPISODE")) {
					if (item.getContentId() == contentID) {
						item.setAggregatedContentDetails(aggregatedContentDetails);
						break;
					}
				} else {
					if (item.getContentId() == contentID) {
						item.setAggregatedContentDetails(aggregatedContentDetails);
						break;
					}
				}
			}
		}
		if (getSimilarDetailData() == null)
			return;
		for (GenericData itemData : getSimilarDetailData()) {
			if (itemData.getContentId() == contentID) {
				itemData.setAggregatedContentDetails(aggregatedContentDetails);
				break;
			}
		}
	}

	/**
	 * HashMap iteration order is unspecified, so the "first" entry is any one entry, not the first
	 * one inserted; gives null for a null or empty map.
	 */
	public AggregatedContentRightsData getAggregatedContentRightsListFirstEntry() {
		if (contentRightsMap == null)
			return null;
		Iterator<Map.Entry<Integer, AggregatedContentRightsData>> it = contentRightsMap.entrySet().iterator();
		if(it.hasNext()){
			Map.Entry<Integer, AggregatedContentRightsData> entry = it.next();
			return entry.getValue();
		}
		return null;
	}
	
	/**
	 * Null until the first setAggregatedContentRightsList; gives null for an unknown id.
	 */
	public AggregatedContentRightsData getAggregatedContentRightsList(int contentID) {
		if (contentRightsMap == null)
			return null;
		return contentRightsMap.get(contentID);
	}

	public void removeAggregatedContentRight(int contentID) {
		if (contentRightsMap == null)
			return;
		contentRightsMap.remove(contentID);
	}
	/**
	 * Empties the map but keeps it, so later puts reuse it.
	 */
	public void removeAllsAggregatedContentRight(){
		if (contentRightsMap == null)
			return;
		contentRightsMap.clear();
	}
	/**
	 * Creates the map on first use; the same contentID replaces the earlier rights.
	 */
	public void setAggregatedContentRightsList(
			AggregatedContentRightsData aggregatedContentRightsList,
			int contentID) {
		if (contentRightsMap == null)
			contentRightsMap = new HashMap<Integer, AggregatedContentRightsData>();

		contentRightsMap.put(contentID, aggregatedContentRightsList);
	}

	/**
	 * Null-safe, giving null before any set or for an unknown id.
	 */
	public AggregatedContentDetails getEpisodeAggregatedContentDetails(
			int contentID) {
		AggregatedContentDetails res = null;
		if (episodeDetailsMap != null) {
			res = episodeDetailsMap.get(contentID);
		}
		return res;
	}

	/**
	 * Locks the instance monitor, which is separate from objSyncronyzed.
	 */
	public synchronized void setEpisodeAggregatedContentDetails(
			AggregatedContentDetails aggregatedContentDetails, int contentID) {

		if (episodeDetailsMap == null) {
			episodeDetailsMap = new HashMap<Integer, AggregatedContentDetails>();
		}

		episodeDetailsMap.put(contentID, aggregatedContentDetails);

	}

	/**
	 * The argument is used as the same content-id key that setCdnVod writes.
	 */
	public CDNData getCdnVod(int cpId) {
		return cdnVodList.get(cpId);
	}

	public void setCdnVod(CDNData cdnVod, int contentID) {
		cdnVodList.put(contentID, cdnVod);
	}
	
	public CDNData getCdnTrailer(int contentID) {
		return cdnTrailerList.get(contentID);
	}
	
	/**
	 * Same content id replaces the earlier trailer CDN data.
	 */
	public void setCdnTrailer(CDNData cdnTrailer, int contentID) {
		cdnTrailerList.put(contentID, cdnTrailer);
	}

	public SearchContentsParams getSearchFilterParams() {
		return searchFilterParams;
	}

	public void setSearchFilterParams(SearchContentsParams searchFilterParams) {
		this.searchFilterParams = searchFilterParams;
	}

	public SearchContentsParams getSearchPopupFilterParams() {
		return searchPopupFilterParams;
	}

	public void setSearchPopupFilterParams(SearchContentsParams searchFilterParams) {
		this.searchPopupFilterParams = searchFilterParams;
	}
	public GetSuggestedListParams getSuggestedListParams() {
		return getSuggestedListParams;
	}

	public void setGetSuggestedListParams(
			GetSuggestedListParams getSuggestedListParams) {
		this.getSuggestedListParams = getSuggestedListParams;
	}

	/**
	 * Drops all static lists; getters then give null until setStaticArrayList creates a new map.
	 */
	public void ClearStaticArrayList() {
		this.staticArrayList = null;
	}

	/**
	 * After this, getArrayContentList gives null and the next setArrayContentList(String, ...)
	 * creates a new map.
	 */
	public void ClearArrayContentList() {
		this.arrayContentList = null;
	}

	public GetContentListParams getLeafFilterParams() {
		return leafFilterParams;
	}

	public void setLeafFilterParams(GetContentListParams leafFilterParams) {
		this.leafFilterParams = leafFilterParams;
	}

	public KeepAliveData getKeepAliveData() {
		return keepAliveData;
	}

	public void setKeepAliveData(KeepAliveData keepAliveData) {
		this.keepAliveData = keepAliveData;
	}

	public int getSearchTotalResult() {
		return searchTotalResult;
	}

	public void setSearchTotalResult(int searchTotalResult) {
		this.searchTotalResult = searchTotalResult;
	}

	public int getSearchPopupTotalResult() {
		return searchPopupTotalResult;
	}

	public void setSearchPopupTotalResult(int searchTotalResult) {
		this.searchPopupTotalResult = searchTotalResult;
	}

	public String getDeviceUniqueID() {
		return deviceUniqueID;
	}

	public void setDeviceUniqueID(String deviceUniqueID) {
		this.deviceUniqueID = deviceUniqueID;
	}

	/**
	 * The next setTagArrayContentList creates a fresh map.
	 */
	public void ClearTagArrayContentList() {
		this.tagArrayContentList = null;
	}

	public void setSelectedEpisodeId(int selectedEpisodeId_) {
		this.selectedEpisodId = selectedEpisodeId_;
	}

	public int getSelectedEpisodeId() {
		return selectedEpisodId;
	}

	public boolean getIsLoginFB() {
		return this.isLoginFB;
	}

	public void setIsLoginFB(boolean isLoginFB) {
		this.isLoginFB = isLoginFB;
	}
	public void setisFBshare(boolean isFBshare) {
		this.isFBshare=isFBshare;
	}

	public boolean getisFBshare() {
		return this.isFBshare;
	}

	public GenericData getCurrentGenericData() {
		return this.currenteGenericData;
	}

	public void setCurrentGenericData(GenericData currenteGenericData) {
		this.currenteGenericData = currenteGenericData;
	}

	public long getStartForStopContent() {
		return startForStopContent;
	}

	public void setStartForStopContent(long startForStopContent) {
		this.startForStopContent = startForStopContent;
	}
	public long getMovieDurationForStopContent() {
		return mMovieDurationForStopContent;
	}
	public void setMovieDurationForStopContent(long startForStopContent) {
		this.mMovieDurationForStopContent = startForStopContent;
	}

	public boolean isInPause() {
		return isInPause;
	}

	public void setIsInPause(boolean stopContent) {
		this.isInPause = stopContent;
	}

	public long getPauseForStopContent() {
		return pauseForStopContent;
	}

	/**
	 * Adds the time since setStartPauseForStopContent to the total. Example: start 10000, now
	 * 13500 and total 2000 give a total of 5500. It must follow setStartPauseForStopContent,
	 * because with pauseStar at 0 the whole current clock value would be added.
	 */
	public void setPauseForStopContent() {
		pauseForStopContent = pauseForStopContent+(System.currentTimeMillis()-pauseStar);
		pauseStar = 0; // azzero per sicurezza
	}
	public void setStartPauseForStopContent() {
		// Marks the start of a pause; setPauseForStopContent later closes it.
		pauseStar = System.currentTimeMillis();
	}
	public long getStartPauseForStopContent() {
		return pauseStar;
	}

	/**
	 * The key is upper-cased and trimmed, as in setTechnicalPackages, so " abc" finds "ABC";
	 * unknown keys or an unset map give "". A null key throws.
	 */
	public String getTechnicalPackagesByKey(String key) {
		String formatKey = key.toUpperCase().trim();
		if (mTechnicalPackages == null || !mTechnicalPackages.containsKey(formatKey)) return "";
		return mTechnicalPackages.get(formatKey);
	}

	/**
	 * Parses two parallel comma lists and clears the map on each call. Splitting with -1 keeps
	 * trailing empty parts, so positions stay aligned. Example: ("a, b", "x.png,y.png") stores A
	 * -> x.png and B -> y.png.
	 */
	public void setTechnicalPackages(String technicalPackages, String technicalPackages_images) {
		if (technicalPackages_images == null) technicalPackages_images = "";
		if (technicalPackages == null) technicalPackages = "";
		String[] technicalPackagesSplits = technicalPackages.split(",", -1);
		String[] technicalPackages_imagesSplits = technicalPackages_images.split(",", -1);
		if (mTechnicalPackages == null) mTechnicalPackages = new HashMap<String,String>();
		else mTechnicalPackages.clear();
		for (int i=0; i<technicalPackagesSplits.length; i++) {
			String key = technicalPackagesSplits[i];
			// An empty key is skipped but still uses its index, so ",c" with "i1,i2" maps C to i2.
			if (key.isEmpty())
				continue;
			String toStore="";
			// A key with no image at its position gets "".
			if (i < technicalPackages_imagesSplits.length)
				toStore=technicalPackages_imagesSplits[i];
			String formatKey = key.toUpperCase().trim();
			mTechnicalPackages.put(formatKey,toStore);
		}
	}
	
	/**
	 * Same normalization as getTechnicalPackagesByKey, but an unknown key gives null instead of
	 * "".
	 */
	public SubscriptionValues getSubscriptionValuesByKey(String key) {
	    String formatKey = key.toUpperCase().trim();
		if (mSubscriptionType == null || !mSubscriptionType.containsKey(formatKey)) return null;
		return mSubscriptionType.get(formatKey);
	}
	
	/**
	 * Same positional parsing as setTechnicalPackages, with a label list added; a missing image or
	 * label at a key's position becomes "".
	 */
	public void setSubscriptionType(String abbonamentoType, String abbonamentoType_images, String abbonamentoType_labels) {
		if (abbonamentoType_images == null) abbonamentoType_images = "";
		if (abbonamentoType_labels == null) abbonamentoType_labels = "";
		if (abbonamentoType == null) abbonamentoType = "";
		String[] abbonamentoTypeSplits = abbonamentoType.split(",", -1);
		String[] abbonamentoType_imagesSplits = abbonamentoType_images.split(",", -1);
		String[] abbonamentoType_labelsSplits = abbonamentoType_labels.split(",", -1);
		if (mSubscriptionType == null) mSubscriptionType = new HashMap<String,SubscriptionValues>();
		else mSubscriptionType.clear();
		for (int i=0; i<abbonamentoTypeSplits.length; i++) {
			String key = abbonamentoTypeSplits[i];
			if (key.isEmpty())
				continue;
			String toStore="";
			if (i < abbonamentoType_imagesSplits.length)
				toStore=abbonamentoType_imagesSplits[i];
			String label="";
			if (i < abbonamentoType_labelsSplits.length)
				label=abbonamentoType_labelsSplits[i];
			String formatKey = key.toUpperCase().trim();
			mSubscriptionType.put(formatKey, new SubscriptionValues(toStore, label));
		}
	}
	
	/**
	 * Simple store for add/remove/check content identifier
	 */
	public void addIndentifierDoRigths(String identifier) {
		// Adds even when the identifier is already present.
		mIdentifierListDoRigths.add(identifier);
	}
	
	/**
	 * Removes only the first matching occurrence; nothing happens when the identifier is absent.
	 */
	public void removeIndentifierDoRigths(String identifier) {
		mIdentifierListDoRigths.remove(identifier);
	}
	
	/**
	 * Equality test uses String.equals, so the match is case-sensitive.
	 */
	public boolean containsIdentifierFromListDoRigths(String identifier) {
		return mIdentifierListDoRigths.contains(identifier);
	}

	public boolean getIsCCSelectedByuser() {
		return mIsCCSelectedByUser;
	}

	public void setIsCCSelectedByuser(boolean isCCSelectedByuser) {
		this.mIsCCSelectedByUser = isCCSelectedByuser;
	}

	public boolean isLoginForSessionExpired() {
		return mIsLoginForSessionExpired;
	}

	public void setIsLoginForSessionExpired(boolean mIsLoginForSessionExpired) {
		this.mIsLoginForSessionExpired = mIsLoginForSessionExpired;
	}
	
}
