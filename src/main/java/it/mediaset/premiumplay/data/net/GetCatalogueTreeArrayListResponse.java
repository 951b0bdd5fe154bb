/*
 * Parses a JSON reply into a list of TagData. handleResponse calls parseData, which checks the
 * common fields and, when the reply is valid, converts each element of resultObj's arrayList with
 * ParserResponse, tagging each with the category id from the request params. The base handler then
 * runs with the same bytes.
 */
package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.data.model.TagData;
import it.mediaset.premiumplay.data.params.GetCatalogueTreeArrayListParams;
import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCatalogueTreeArrayListResponse extends BaseResponse {

	private ArrayList<TagData> arrayList;
	private GetCatalogueTreeArrayListParams params;

	public GetCatalogueTreeArrayListResponse(AbstractNetworkService service,
			int requestid,GetCatalogueTreeArrayListParams params) {
		super(service, requestid);
		
		this.params = params;
	}

	public GetCatalogueTreeArrayListParams getParams() {
		return params;
	}

	public ArrayList<TagData> getArrayList() {
		return arrayList;
	}

	@Override
	public void handleResponse(byte[] result,String LOG_TAG) {

		parseData(result);
		super.handleResponse(result,LOG_TAG);
	}

	private void parseData(byte[] data) {
		InfinityApplication.log.d("PARSER: "+data);
		// With null bytes nothing is parsed and arrayList stays null. Any exception, such as a
		// missing arrayList key, marks the reply invalid, and elements added before it stay in the
		// list.
		if (data != null) {
			String json = new String(data);
			try {
				JSONObject obj = new JSONObject(json);

				commonFields(obj);
				if (isValid()) {
					JSONArray contentList = resultObj.getJSONArray("arrayList");
					arrayList = new ArrayList<TagData>();
					
					ParserResponse parser = new ParserResponse();
					JSONObject inner_obj;
					for (int i = 0; i < contentList.length(); i++) {
						inner_obj = contentList.getJSONObject(i);						
						arrayList.add(parser.parseTagDataType("LOG_TAG",inner_obj,params.getCategoryId()));
					}
				}
				
			} catch (Exception e) {
				setValid(false);
				e.printStackTrace();
			}
		}
	}
}
