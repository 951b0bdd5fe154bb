/*
 * Parses a logout JSON reply. commonFields sets validity from the result code, and a valid reply
 * only logs a debug line. handleResponse parses before calling the superclass, so validity is
 * decided first.
 */
package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.data.params.RatingParams;
import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import org.json.JSONObject;

/***
 * Parse della Response DoLogOut
 *
 */

public class DoLogOutResponse extends BaseResponse {

	public DoLogOutResponse(AbstractNetworkService caller, int taskId, RatingParams pParams) {
		super(caller, taskId);
	}

	public DoLogOutResponse(AbstractNetworkService caller, int taskId) {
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
					InfinityApplication.log.d("Logout Executed");
				}

			} catch (Exception e) {
				// Any parse failure marks the logout response invalid.
				setValid(false);
				e.printStackTrace();
			}
                }
	}	
}
