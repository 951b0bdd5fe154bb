/*
 * Parses the detail reply for one content item into a ContentDetailData; handleResponse runs
 * parseData and then the base handler. When the common fields are valid, parseData copies the
 * contentData object field by field. Keys read with getString, getInt or getDouble must be
 * present, while keys checked with has and isNull are optional and keep the object's defaults when
 * absent. An invalid reply goes to handleError instead. The category id comes from the constructor
 * and is never read from the reply.
 */
package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.data.model.ContentDetailData;
import it.mediaset.premiumplay.data.model.sub.AudioLangData;
import it.mediaset.premiumplay.data.model.sub.CategoryDetailData;
import it.mediaset.premiumplay.data.model.sub.PackageDetailData;
import it.mediaset.premiumplay.data.model.sub.SubtitlesLangData;
import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetContentDetailsResponse extends BaseResponse {

	/**
	 * Passed in by the caller at construction; nothing in the reply changes it.
	 */
	private int	categoryId;
	
	private ContentDetailData contentDetail;

	public GetContentDetailsResponse(AbstractNetworkService service,
			int requestid, int category) {
		super(service, requestid);
		
		this.categoryId = category;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public ContentDetailData getContentDetail() {
		return contentDetail;
	}

	@Override
	public void handleResponse(byte[] result,String LOG_TAG) {

		parseData(result);
		super.handleResponse(result,LOG_TAG);
	}

	private void parseData(byte[] data) {
		
		if (data != null) {
			String json = new String(data);
			try {
				JSONObject obj = new JSONObject(json);

				commonFields(obj);
				
				if (isValid()) {	
					
					// The object is stored in the field before any key is read, so
					// getContentDetail returns non-null from here on even if a later read throws.
					contentDetail = new ContentDetailData();
					JSONObject jsonContent = resultObj.getJSONObject("contentData");
					// contentId arrives as a string and is converted with Integer.parseInt: "1042"
					// becomes 1042, while a non-numeric value throws NumberFormatException and the
					// catch below marks the reply invalid.
					contentDetail.setContentId(Integer.parseInt(jsonContent.getString("contentId")));
					contentDetail.setContentTitle(jsonContent.getString("contentTitle"));
					contentDetail.setContentType(jsonContent.getString("contentType"));
					contentDetail.setContentSubtitle(jsonContent.getString("contentSubTitle"));
					contentDetail.setPcExtendedRatings(jsonContent.getString("pcExtendedRatings"));
					if(jsonContent.has("pcLevelVod") && !jsonContent.isNull("pcLevelVod") )
						contentDetail.setPcLevelVod(jsonContent.getString("pcLevelVod"));
					// isHD is required, while pcLevelVod before it and isNew after it are
					// optional.
					contentDetail.setIsHD(jsonContent.getString("isHD"));
					if(jsonContent.has("isNew") && !jsonContent.isNull("isNew"))
						contentDetail.setIsNew(jsonContent.getString("isNew"));
					// isLastDays is guarded by has and isNull, so a present JSON null keeps the default.
					if(jsonContent.has("isLastDays") && !jsonContent.isNull("isLastDays"))
						contentDetail.setIsLastDays(jsonContent.getString("isLastDays"));
					// packageList is optional, but each entry in it must have packageId,
					// packageName and packageType.
					if(jsonContent.has("packageList") && !jsonContent.isNull("packageList")){
						JSONArray innerArray = jsonContent.getJSONArray("packageList");
						ArrayList<PackageDetailData> packDetailList = new ArrayList<PackageDetailData>();
						for(int i=0; i<innerArray.length(); i++){
							JSONObject innerJson = innerArray.getJSONObject(i);
							PackageDetailData packageDetailData = new PackageDetailData();
							packageDetailData.setPackageId(innerJson.getString("packageId"));
							packageDetailData.setPackageName(innerJson.getString("packageName"));
							packageDetailData.setPackageType(innerJson.getString("packageType"));
							packDetailList.add(packageDetailData);
						}
						contentDetail.setPackageList(packDetailList);
					}
					// duration and price are required numbers; discountedPrice is optional.
					contentDetail.setDuration(jsonContent.getInt("duration"));
					contentDetail.setExpirationDate(jsonContent.getString("expirationDate"));
					contentDetail.setCountry(jsonContent.getString("country"));
					contentDetail.setYear(jsonContent.getString("year"));
					contentDetail.setDescription(jsonContent.getString("description"));
					contentDetail.setDirectors(jsonContent.getString("directors"));
					contentDetail.setActors(jsonContent.getString("actors"));
					contentDetail.setGenre(jsonContent.getString("genre"));
					contentDetail.setPrice(jsonContent.getDouble("price"));
					if(jsonContent.has("discountedPrice") && !jsonContent.isNull("discountedPrice"))
						contentDetail.setDiscountedPrice(jsonContent.getDouble("discountedPrice"));
					if(jsonContent.has("audioLangList") && ! jsonContent.isNull("audioLangList")){
						JSONArray innerArray = jsonContent.getJSONArray("audioLangList");
						ArrayList<AudioLangData> packDetailList = new ArrayList<AudioLangData>();
						for(int i=0; i<innerArray.length(); i++){
							JSONObject innerJson = innerArray.getJSONObject(i);
							AudioLangData audioLangData = new AudioLangData();
							audioLangData.setAudioId(innerJson.getInt("audioId"));
							// Each entry's language name is read from a key called audioLangList,
							// the same name as the array it sits in, and audioId must be an
							// integer.
							audioLangData.setAudioLangName(innerJson.getString("audioLangList"));
							audioLangData.setIsPreferred(innerJson.getString("isPreferred"));
							packDetailList.add(audioLangData);
						}
						contentDetail.setAudioLangList(packDetailList);
					}
					// encrypted and promoId are required, and promoId must be an integer.
					contentDetail.setEncrypted(jsonContent.getString("encrypted"));
					contentDetail.setPromoId(jsonContent.getInt("promoId"));
					if(jsonContent.has("urlPictures") && !jsonContent.isNull("urlPictures"))
						contentDetail.setUrlPictures(jsonContent.getString("urlPictures"));
					if(jsonContent.has("filter") && !jsonContent.isNull("filter"))
						contentDetail.setFilter(jsonContent.getString("filter"));
					if(jsonContent.has("broadcastChannelName") && !jsonContent.isNull("broadcastChannelName"))
						contentDetail.setBroadcastChannelName(jsonContent.getString("broadcastChannelName"));
					// subtitlesLangList is optional; when present, each entry needs subtitleId and
					// subtitleLangName.
					if(jsonContent.has("subtitlesLangList") && !jsonContent.isNull("subtitlesLangList")){
						JSONArray innerArray = jsonContent.getJSONArray("subtitlesLangList");
						ArrayList<SubtitlesLangData> subtitlesLangDataList = new ArrayList<SubtitlesLangData>();
						for(int i=0; i<innerArray.length(); i++){
							JSONObject innerJson = innerArray.getJSONObject(i);
							SubtitlesLangData subtitlesLangData = new SubtitlesLangData();
							subtitlesLangData.setSubtitleId(innerJson.getString("subtitleId"));
							subtitlesLangData.setSubtitleLangName(innerJson.getString("subtitleLangName"));
							subtitlesLangDataList.add(subtitlesLangData);
						}
						contentDetail.setSubtitlesLangList(subtitlesLangDataList);
					}
					
					// Unlike the other lists, categoryList is required: its absence throws after
					// most fields are already set. An empty array gives an empty list.
					JSONArray innerArray = jsonContent.getJSONArray("categoryList");
					ArrayList<CategoryDetailData> categoryDetailDataList = new ArrayList<CategoryDetailData>();
					for(int i=0; i<innerArray.length(); i++){
						JSONObject innerJson = innerArray.getJSONObject(i);
						CategoryDetailData categoryDetailData = new CategoryDetailData();
						categoryDetailData.setCategoryId(innerJson.getString("categoryId"));
						categoryDetailData.setCategoryName(innerJson.getString("categoryName"));
						categoryDetailDataList.add(categoryDetailData);
					}
					contentDetail.setCategoryList(categoryDetailDataList);
				}
				
				else{
					// Runs only when commonFields left the reply invalid, in which case the
					// contentDetail field stays null.
					handleError(obj);
				}
			}	
		
			catch (Exception e){
				// This catch calls setValid(false). After a missing required key,
				// isValid() returns false and contentDetail may be partly filled.
				setValid(false);
				e.printStackTrace();
			}
		}
	}
}
