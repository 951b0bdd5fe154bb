/*
 * Turns a content-list JSON reply into a total count, a list of facet names and a list of parsed
 * content items, and keeps them for the caller along with the request params and the paging flag.
 * handleResponse parses first and only then hands over to the base handler, so the lists, the
 * total and the validity flag are already set when that step runs.
 */
package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.params.GetContentListParams;
import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetContentListResponse extends BaseResponse {

	private GetContentListParams params;
	private ArrayList<GenericData> arrayList;
	private ArrayList<String> facetList;
	/**
	 * Read from the top level of the reply, not from resultObj; it is 0 when the key is missing or
	 * the reply was never parsed.
	 */
	private int contentTotalResult ;
	/**
	 * Passed in by the caller and only reported back through isPaging; parsing never touches it.
	 */
	private boolean paging; 

	public GetContentListResponse(AbstractNetworkService networkService, int taskId, GetContentListParams params, boolean paging) {
		super(networkService, taskId);
		this.params = params;
		this.paging= paging;
	}

	@Override
	public void handleResponse(byte[] result, String url) {
		parseData(result);
		super.handleResponse(result, url);

	}

	private void parseData(byte[] result) {
		if (result!=null){
			String json = new String(result);
			JSONObject inner_obj;

			try {

				JSONObject jsonObj = new JSONObject(json);
				ParserResponse parser= new ParserResponse();
				commonFields(jsonObj);

				// Nothing below runs for an invalid reply, so getFacetList and getContentList stay
				// null; for a valid reply without the arrays they return empty lists instead.
				if (isValid()) {

					setContentTotalResult(jsonObj.optInt("totalResult"));
					JSONArray facetArray= resultObj.optJSONArray("facetList");
					facetList= new ArrayList<String>();
					if (facetArray!=null){
						for (int i = 0; i < facetArray.length(); i++) {
							// Each facet element must be a JSON object: any other element throws
							// on the cast, and the catch below then marks the whole reply invalid.
							facetList.add(((JSONObject) facetArray.get(i)).optString("facetName"));
						}
					}
					JSONArray contentArray= resultObj.optJSONArray("contentList");
					arrayList= new ArrayList<GenericData>();
					if (contentArray != null){
						for (int i = 0; i < contentArray.length(); i++) {
							inner_obj= contentArray.getJSONObject(i);
							// These four types go through the video parser; anything else,
							// including a missing contentType read as an empty string, goes
							// through the content parser. Matching is case-sensitive, so "vod"
							// takes the content path.
							if (inner_obj.optString("contentType").equals("VOD") || inner_obj.optString("contentType").equals("EPISODE") || inner_obj.optString("contentType").equals("LIVE") || inner_obj.optString("contentType").equals("PPV")){
								arrayList.add((GenericData) parser.parseVideoDataType(inner_obj.optString("contentType"), inner_obj));
							}
							else{
								arrayList.add((GenericData) parser.parseContentDataType(inner_obj.optString("contentType"), inner_obj));
							}

						}
					}
				}
			} catch (Exception e) {
				// Items already added before the exception stay in the lists, so a caller may see
				// partial data while isValid() returns false.
				setValid(false);
				e.printStackTrace();

			}

		}
	}

	public GetContentListParams getParams() {
		return params;
	}


	public ArrayList<String> getFacetList() {
		return facetList;
	}



	public ArrayList<GenericData> getContentList() {
		return arrayList;
	}



	public int getContentTotalResult() {
		return contentTotalResult;
	}



	public void setContentTotalResult(int contentTotalResult) {
		this.contentTotalResult = contentTotalResult;
	}

	public boolean isPaging() {
		return paging;
	}

}
