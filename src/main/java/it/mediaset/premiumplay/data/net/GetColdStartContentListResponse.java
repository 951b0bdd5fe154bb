/*
 * Parses a cold-start content list from JSON. After the common fields check, parseData reads the
 * minimum and maximum ratings from the top-level object and the items from resultObj's
 * contentList. VOD and EPISODE items go to the video parser and all other types to the generic
 * content parser. Results are exposed through getArrayList and the rating getters.
 */
package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.params.GetColdStartContentListParams;
import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetColdStartContentListResponse extends BaseResponse {

	private ArrayList<GenericData> arrayList;
	private GetColdStartContentListParams params;
	/**
	 * Both stay 0 when the reply lacks the keys or holds null for them.
	 */
	private int coldStartMaxRating, coldStartMinRating;
	
	public GetColdStartContentListResponse(AbstractNetworkService service,
			int requestid, GetColdStartContentListParams params) {
		super(service, requestid);
		
		this.params = params;
	}

	public GetColdStartContentListParams getParams() {
		return params;
	}

	public ArrayList<GenericData> getArrayList() {
		return arrayList;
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
					
					// The ratings are read from the top-level object, not from resultObj, and only
					// when present and not null.
					if(obj.has("coldStartMinRating") && !obj.isNull("coldStartMinRating") ) 
						setColdStartMinRating(obj.getInt("coldStartMinRating"));
					
					if(obj.has("coldStartMaxRating") && !obj.isNull("coldStartMaxRating") ) 
						setColdStartMaxRating(obj.getInt("coldStartMaxRating"));
					
					// Created before contentList is checked, so a valid reply without contentList
					// gives an empty list rather than null.
					arrayList = new ArrayList<GenericData>();
					
					if (resultObj.has("contentList") && !resultObj.isNull("contentList")) {
						JSONArray contentList = resultObj.getJSONArray("contentList");
						
						ParserResponse parser = new ParserResponse();
						JSONObject inner_obj;
						for (int i = 0; i < contentList.length(); i++) {
							inner_obj = contentList.getJSONObject(i);
							
							// contentType is compared exactly and case-sensitively; an item
							// without it gets an empty string and so goes to parseContentDataType
							// with that empty type.
							if((inner_obj.optString("contentType").equals("VOD")) || (inner_obj.optString("contentType").equals("EPISODE"))){
			
								arrayList.add(parser.parseVideoDataType(inner_obj.optString("contentType"), inner_obj));
								
							}else{
								arrayList.add(parser.parseContentDataType(inner_obj.optString("contentType"), inner_obj));
							}
						}
					}
				}
				
			} catch (Exception e) {
				setValid(false);
				e.printStackTrace();
			}
		}
	}

	public int getColdStartMaxRating() {
		return coldStartMaxRating;
	}

	public void setColdStartMaxRating(int coldStartMaxRating) {
		this.coldStartMaxRating = coldStartMaxRating;
	}

	public int getColdStartMinRating() {
		return coldStartMinRating;
	}

	public void setColdStartMinRating(int coldStartMinRating) {
		this.coldStartMinRating = coldStartMinRating;
	}
}
