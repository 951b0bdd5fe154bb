/*
 * Parses a catalogue tree from JSON. When the common fields are valid, parseData turns each
 * top-level entry of resultObj's categoryList into a ContentData through parseNode. parseNode
 * recurses into each node's own categoryList to attach children. A failure outside parseNode marks
 * the whole reply invalid.
 */
package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.data.model.ContentData;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.params.GetCatalogueTreeParams;
import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCatalogueTreeResponse extends BaseResponse  {

	private ArrayList<GenericData> allContent;
	GetCatalogueTreeParams params;
	
	public GetCatalogueTreeResponse(AbstractNetworkService service,
			int requestid, GetCatalogueTreeParams params) {
		super(service, requestid);
		this.params = params;
	}

	public ArrayList<GenericData> getAllContent() {
		return allContent;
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
					
					JSONArray category = resultObj.getJSONArray("categoryList");
				
					allContent = new ArrayList<GenericData>();
					
					for (int i = 0; i < category.length(); i++) {				
						allContent.add(parseNode(category.getJSONObject(i)));
					}
				}
				
			} catch (Exception e) {
				setValid(false);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Recursion ends at a node whose categoryList is empty. If contentType is missing, null is
	 * returned; if categoryList is missing, the JSONException is caught here and the node comes
	 * back without children, so the reply stays valid. Example: a root with two children, one of
	 * which has its own child, makes three calls below the root's call.
	 */
	public ContentData parseNode(JSONObject nodeJson) {
		
		ParserResponse parser = new ParserResponse();
		ContentData node = null;
		try {
			node = parser.parseContentDataType(nodeJson.getString("contentType"), nodeJson);

			if (nodeJson.getJSONArray("categoryList").length() > 0) {
				ArrayList<ContentData> children = new ArrayList<ContentData>();
				for (int i = 0; i < nodeJson.getJSONArray("categoryList").length(); i++) {
					children.add(parseNode(nodeJson.getJSONArray("categoryList").getJSONObject(i)));
				}
				
				node.setCategoryChild(children);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return node;
	}

	public GetCatalogueTreeParams getParams() {
		return params;
	}
}
