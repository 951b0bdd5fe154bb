/*
 * Parses a JSON network response and appends its first variant, with its audio and subtitle
 * language lists, to an AggregatedContentDetails object the caller supplies. handleResponse parses
 * first and then delegates to the base class. parseData reads the shared fields through
 * commonFields and then reads resultObj only if the response is still valid. Any exception while
 * parsing marks the response invalid.
 */
package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.data.model.AggregatedContentDetails;
import it.mediaset.premiumplay.data.model.AudioLang;
import it.mediaset.premiumplay.data.model.SubtitlesLang;
import it.mediaset.premiumplay.data.model.Variants;
import it.mediaset.premiumplay.data.params.GetAggregatedContentDatailsParams;
import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAggregatedContentDetailsResponsePCTV extends BaseResponse {

	private GetAggregatedContentDatailsParams params;
	private AggregatedContentDetails aggregated;
	
	public GetAggregatedContentDetailsResponsePCTV(AbstractNetworkService service, int requestId, GetAggregatedContentDatailsParams params, AggregatedContentDetails _aggregated) {
		super(service, requestId);
		this.params = params;
		this.aggregated = _aggregated;
	}

	/**
	 * This constructor leaves params and aggregated null, so getParams and getAggregated return
	 * null.
	 */
	public GetAggregatedContentDetailsResponsePCTV(AbstractNetworkService context, int requestId) {
		super(context, requestId);
	}
	
	@Override
	public void handleResponse(byte[] response,String requestUrl) {
		// Parsing runs before the base handling, so the aggregated details are already filled when
		// super.handleResponse is called.
		parseData(response);
		super.handleResponse(response, requestUrl);
	}

	/**
	 * Reads the common fields and, if the response is valid, parses
	 * the variants list into the aggregated content details
	 * @param data array of bytes received
	 */
	
	private void parseData(byte[] data) {
		// With null data nothing is parsed and this method leaves the valid flag unchanged.
		if(data!=null){
			// Decodes the bytes with the platform default charset.
			String json = new String(data);
			try {
				JSONObject obj = new JSONObject(json);
				this.commonFields(obj);
				if(isValid()){
					if(resultObj.has("variantsList") && !resultObj.isNull("variantsList")){
						JSONArray arrVarints = resultObj.getJSONArray("variantsList");
						// The new variant is appended to the list aggregated already holds rather
						// than replacing it.
						ArrayList<Variants> arrVariantsModel = aggregated.getVariantsList();
						// only the first variant is read
						int i=0;
						// With an empty array nothing is added, yet setVariantsList below still
						// runs with the unchanged list.
						if(i<arrVarints.length()){
							Variants vListModel = new Variants();
							JSONObject vList = arrVarints.getJSONObject(i);
							// optString returns an empty string when a key is missing, so absent
							// fields become "" rather than null.
							vListModel.setContentType(vList.optString("contentType"));
							vListModel.setCp_id(vList.optString("cp_id"));
							vListModel.setUrlPictures(vList.optString("urlPictures"));
							// The video type is a fixed value, not read from the JSON.
							vListModel.setVideoType("SS");
							
							// If the key is absent or JSON null, the model's audio list stays null
							// rather than empty.
							if(vList.has("audioLangList")&&!vList.isNull("audioLangList")){
								ArrayList<AudioLang> audioList = new ArrayList<AudioLang>();
								JSONArray arrAudio = vList.getJSONArray("audioLangList");
								for(int j=0;j<arrAudio.length();j++){
									AudioLang audioModel = new AudioLang();
									JSONObject audio = arrAudio.getJSONObject(j);
									audioModel.setAudioId(audio.optString("audioId"));
									audioModel.setAudioLangName(audio.optString("audioLangName"));
									audioModel.setIsPreferred(audio.optString("isPreferred"));
									
									audioList.add(audioModel);
								}
								vListModel.setAudioLangList(audioList);
							}
							
							// As with audio, a missing or null key leaves the subtitles list null.
							if(vList.has("subtitlesLangList") && !vList.isNull("subtitlesLangList")){
								ArrayList<SubtitlesLang> subtitlesModel = new ArrayList<SubtitlesLang>();
								JSONArray arrsubtitles = vList.getJSONArray("subtitlesLangList");
								for(int j=0;j<arrsubtitles.length();j++){
									JSONObject subtitles = arrsubtitles.getJSONObject(j);
									SubtitlesLang subModel = new SubtitlesLang();
									subModel.setSubtitleId(subtitles.optString("subtitleId"));
									subModel.setSubtitleLangName(subtitles.optString("subtitleLangName"));
									subtitlesModel.add(subModel);
								}
								vListModel.setSubtitlesLangList(subtitlesModel);
							}
							
							arrVariantsModel.add(vListModel);
						}
						aggregated.setVariantsList(arrVariantsModel);
					}
				}
			} catch (Exception e) {
				// Covers JSON type errors and any other runtime failure; the whole response is
				// then treated as invalid.
				setValid(false);
				e.printStackTrace();
			}
		}
	}
	
	public AggregatedContentDetails getAggregated(){
		return aggregated;
	}

	public GetAggregatedContentDatailsParams getParams() {
		return params;
	}
}
