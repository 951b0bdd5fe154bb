/*
 * Parses a login JSON reply and also keeps the mail address passed in by the caller. Like the
 * Facebook variant, it skips commonFields: it reads resultCode, errorDescription and message
 * directly and takes resultObj as plain text. handleResponse parses before calling the superclass,
 * so validity is set first.
 */
package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import org.json.JSONObject;

/***
 * Parse della Response DoLogin
 *
 */

public class DoLoginResponse extends BaseResponse {

	private String resultObjStr;
	
	private String userMail;

	public DoLoginResponse(AbstractNetworkService caller, int taskId, String mail){
		super(caller, taskId);
		// The mail address comes from the caller, not from the reply, and getUserMail returns it
		// unchanged unless setUserMail replaces it.
		userMail = mail;
	}

	@Override
	public void handleResponse(byte[] data, String contentType)	{
		parseData(data);
		super.handleResponse(data, contentType);
	}
	
	public String getUserMail(){
		return userMail;
	}
	public void setUserMail(String mail){
		userMail = mail;
	}

	private void parseData(byte[] data){
        if(data != null){
            String check = new String(data);
            InfinityApplication.log.d(this, "DoLoginResponse - json received");
            JSONObject result;
			try {
				result = new JSONObject(check);
				
				// A missing or null resultCode leaves validity untouched; "OK" sets it true and
				// any other code sets it false.
				if(result.has("resultCode") && !result.isNull("resultCode")){
					resultCode = result.optString("resultCode");
					if(resultCode.equals("OK")){
						setValid(true);
					}else{
						setValid(false);
					}
				}	
				if(result.has("errorDescription") && !result.isNull("errorDescription") ){
					errorDescription = result.optString("errorDescription");
	            }
				if(result.has("message") ){
					message = result.optString("message");
	            }
				
				//qui il resultObj viene letto come stringa
				if(isValid() && result.has("resultObj") && result.getString("resultObj") != null){
					// resultObj is stored as text only when the reply is valid; otherwise
					// resultObjStr stays null.
					resultObjStr = result.optString("resultObj");
				}
				
				
			} catch (Exception e) {
				// A parse failure marks the response invalid even if an OK result code was already
				// applied.
				setValid(false);
				e.printStackTrace();
			}
                }
	}


}
