/*
 * Generic JSON response that reads only the shared envelope through commonFields: result code,
 * validity, total count, messages and resultObj. handleResponse parses first and then calls the
 * superclass, so validity is already set when the base Response handling runs.
 */
package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import org.json.JSONObject;

public class DefaultResponse extends BaseResponse{

	public DefaultResponse(AbstractNetworkService caller, int taskId) {
		super(caller, taskId);
	}

	@Override
	public void handleResponse(byte[] data, String contentType)	{
		parseData(data);
		super.handleResponse(data, contentType);
	}
	

	private void parseData(byte[] data){
		if(data != null){
            // Bytes are decoded with the platform default charset.
            String check = new String(data);
            JSONObject result;
			try {
				result = new JSONObject(check);
				
				commonFields(result);
				
				if(isValid()){
										
				}
				
			} catch (Exception e) {
				// Any failure, such as text that is not a JSON object, marks the response invalid.
				setValid(false);
				e.printStackTrace();
			}
		}
	}
}
