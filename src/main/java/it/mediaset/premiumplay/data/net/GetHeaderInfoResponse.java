/*
 * Parses a header-info reply into a mixed list of video and content items, chosen by each item's
 * contentType, and keeps the request params for the caller; parsing runs before the base handler.
 */
package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.params.GetHeaderInfoParams;
import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetHeaderInfoResponse extends BaseResponse {

	private GetHeaderInfoParams params;
	private ArrayList<GenericData> arrayList;

	public GetHeaderInfoResponse(AbstractNetworkService networkService, int taskId,
			GetHeaderInfoParams params) {
		super(networkService, taskId);
		this.params = params;
	}

	public GetHeaderInfoParams getParams() {
		return params;
	}

	public ArrayList<GenericData> getArrayList() {
		return arrayList;
	}

	@Override
	public void handleResponse(byte[] result, String url) {
		parseData(result);
		super.handleResponse(result, url);
	}

	private void parseData(byte[] result) {
		if (result != null) {
			String json = new String(result);
			JSONObject inner_obj;
			try {
				JSONObject jsonObj = new JSONObject(json);
				commonFields(jsonObj);
				// An invalid reply, or a resultObj that is null or empty, leaves getArrayList
				// returning null.
				if (isValid() && resultObj != null && resultObj.length() > 0) {
					JSONArray resultArray = resultObj.optJSONArray("arrayList");
					arrayList = new ArrayList<GenericData>();
					ParserResponse parser = new ParserResponse();
					// If resultObj has no arrayList key, resultArray is null and the length call
					// throws, so the catch marks the reply invalid.
					for (int i = 0; i < resultArray.length(); i++) {
						inner_obj = resultArray.optJSONObject(i);
						// Types are matched ignoring case. VOD, Link and EPISODE go to the video
						// parser, and the second test sends the six category, collection, series
						// and season types to the content parser. The two sets do not overlap, so
						// each item is added at most once, and an item of any other type is
						// skipped. An item with no contentType fails the getString calls, which
						// makes the whole reply invalid.
						if ((inner_obj.optString("contentType")
								.equalsIgnoreCase("VOD") || inner_obj
								.optString("contentType")
								.equalsIgnoreCase("Link") || inner_obj.getString(
								"contentType").equalsIgnoreCase("EPISODE"))) {
							arrayList.add((GenericData) parser.parseVideoDataType(
									inner_obj.optString("contentType"),
									inner_obj));
						}
						if ((inner_obj.optString("contentType")
								.equalsIgnoreCase("CATEGORY_NODE") || inner_obj
								.optString("contentType")
								.equalsIgnoreCase("CATEGORY_LEAF") || inner_obj.getString(
								"contentType").equalsIgnoreCase(
								"COLLECTION_LEAF") || inner_obj.getString(
								"contentType").equalsIgnoreCase(
								"COLLECTION_NODE") || inner_obj.getString(
								"contentType").equalsIgnoreCase("SERIES")
								|| inner_obj.getString("contentType")
										.equalsIgnoreCase("SEASON"))) {
							arrayList.add((GenericData) parser.parseContentDataType(
									inner_obj.optString("contentType"),
									inner_obj));
						}

					}

				}
			} catch (Exception e) {
				setValid(false);
				e.printStackTrace();
			}
		}

	}
}
