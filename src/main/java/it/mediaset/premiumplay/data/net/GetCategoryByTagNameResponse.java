/*
 * Parses a reply that describes a single item. After the common fields are found valid, resultObj
 * itself is passed to ParserResponse along with its own contentType, and the result is exposed as
 * genericData. The request params are kept only for the getter.
 */
package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.params.GetCategoryByTagNameParams;
import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import org.json.JSONObject;

public class GetCategoryByTagNameResponse extends BaseResponse {

	private GetCategoryByTagNameParams params;
	private GenericData genericData;
	
	public GetCategoryByTagNameResponse(AbstractNetworkService service,
			int requestid, GetCategoryByTagNameParams params) {
		super(service, requestid);
		
		this.params = params;
	}


	public GetCategoryByTagNameParams getParams() {
		return params;
	}

	public GenericData getGenericData() {
		return genericData;
	}

	@Override
	public void handleResponse(byte[] result,String LOG_TAG) {

		parseData(result);
		super.handleResponse(result,LOG_TAG);
	}

	private void parseData(byte[] data) {
		
		// Null bytes leave genericData null; a missing contentType or malformed JSON marks the
		// reply invalid.
		if (data != null) {
			String json = new String(data);
			try {
				JSONObject obj = new JSONObject(json);

				commonFields(obj);
				if (isValid()) {					
					ParserResponse parser = new ParserResponse();
					genericData = parser.parseContentDataType(resultObj.getString("contentType"), resultObj);
				}
				
			} catch (Exception e) {
				setValid(false);
				e.printStackTrace();
			}
		}
	}
}
