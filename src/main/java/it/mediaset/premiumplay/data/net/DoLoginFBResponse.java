/*
 * Parses a login JSON reply without commonFields. It reads resultCode, errorDescription and
 * message itself and takes resultObj as a plain string holding the account id. handleResponse
 * parses before calling the superclass. Validity is set to true only when resultCode equals "OK".
 */
package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import org.json.JSONObject;

/***
 * Parse della Response DoLogin
 *
 */

public class DoLoginFBResponse extends BaseResponse {

	private String crmAccountID;


	public DoLoginFBResponse(AbstractNetworkService caller, int taskId){
		super(caller, taskId);
	}

	@Override
	public void handleResponse(byte[] data, String contentType)	{
		parseData(data);
		super.handleResponse(data, contentType);
	}

	private void parseData(byte[] data){
        if(data != null){
            String check = new String(data);
            InfinityApplication.log.d(this, "DoLoginResponse - json received");
            JSONObject result;
			try {
				result = new JSONObject(check);
				
				// Unlike commonFields, a null resultCode is skipped here, so validity keeps
				// whatever value it had before.
				if(result.has("resultCode") && !result.isNull("resultCode")){
					resultCode = result.optString("resultCode");
					if(resultCode.equals("OK")){
						setValid(true);
					}else{
						setValid(false);
					}
				}	
				// errorDescription is copied only when present and not null, so a JSON null never
				// replaces the inherited value.
				if(result.has("errorDescription") && !result.isNull("errorDescription") ){
					errorDescription = result.optString("errorDescription");
	            }
				if(result.has("message") ){
					message = result.optString("message");
	            }

                //qui il resultObj viene letto come stringa
                if(isValid() && result.has("resultObj") && result.getString("resultObj") != null){
                    // The account id is taken only from a valid reply; otherwise crmAccountID
                    // stays null and getCrmAccountID returns null.
                    crmAccountID = result.optString("resultObj");
                }


			} catch (Exception e) {
				// Any exception marks the response invalid, even when the result code had already
				// been read as OK.
				setValid(false);
				e.printStackTrace();
			}
                }
	}

	
	public String getCrmAccountID(){
		return crmAccountID;
	}
}
