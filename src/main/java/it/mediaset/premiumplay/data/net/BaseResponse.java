package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;
import it.mediaset.premiumplay.util.net.engine.Response;

import org.json.JSONObject;

/***
 * Base implementation of <code>Response</code> that specifies a response with JSON format.
 */
public class BaseResponse extends Response {

    protected String resultCode;
    protected int totalResult;
    protected JSONObject resultObj;
    protected String message;
	
    /**
     * 
     * @param caller The instance of the AbstractNetworkService that is used for the Response. Can be null.
     * @param taskId The identifier code of the Response according to the task specifications. 
     */
	public BaseResponse(AbstractNetworkService caller, int taskId) {
		// The default contextId is the current time in milliseconds.
		this(caller, taskId, System.currentTimeMillis());
	}

	/**
	 * 
	 * @param caller The instance of the AbstractNetworkService that is used for the Response. Can be null.
	 * @param taskId The identifier code of the Response according to the task specifications. 
	 * @param contextId The context identifier for the Response. The default value is system time.
	 */
	public BaseResponse(AbstractNetworkService caller, int taskId, long contextId) {
		super(caller, taskId);
		systemTime = contextId;
	}
	
	/**
	 * Sets if <code>BaseResponse</code> is valid or not.
	 * @param valid True if is valid false else.
	 */
	public void setValid(boolean valid){
		this.valid = valid;
	}
	
	public String getMessage(){
		return message;
	}
	
	public JSONObject getResultObj(){
		return resultObj;
	}
	
	public int getTotalResult(){
		return totalResult;
	}
	
	/**
	 * Only the field names present are applied, so absent keys keep their earlier values.
	 * resultCode makes the response valid only when it is exactly "OK" (case-sensitive). Any other
	 * value makes it invalid, and an absent resultCode leaves validity unchanged.
	 */
	protected void commonFields(JSONObject jsonObj){
		try{
			if(jsonObj.has("moviriPanic") && !jsonObj.isNull("moviriPanic")){
				InfinityApplication.setMoviriPanic(jsonObj.optString("moviriPanic"));
			}
			
			if(jsonObj.has("resultCode") ){
				resultCode = jsonObj.optString("resultCode");
				if(resultCode.equals("OK")){
					setValid(true);
				}else{
					setValid(false);
				}
			}	
			if(jsonObj.has("totalResult") ){
				totalResult = jsonObj.optInt("totalResult");
			}
			if( jsonObj.has("errorDescription") ){
				errorDescription = jsonObj.optString("errorDescription");
			}
			if( jsonObj.has("message") ){
				message = jsonObj.optString("message");
			}
			
		}
		catch(Exception e){
			e.printStackTrace();
			// Returning here skips the resultObj step, so resultObj stays as it was.
			return;
		}
		
		try{
			// resultObj is set only on a valid response. An empty string or an empty object gives
			// a new empty JSONObject, and a non-empty object is kept. Any other shape leaves it
			// unchanged.
			if(isValid() && !jsonObj.isNull("resultObj") && jsonObj.optString("resultObj").equals("")){
				resultObj = new JSONObject();
			}
			//resultObj con contenuto
			else if((isValid() && jsonObj.has("resultObj") && !jsonObj.isNull("resultObj") && jsonObj.optJSONObject("resultObj").length() > 0)){
				resultObj = jsonObj.optJSONObject("resultObj");
			}
			//resultObj vuoto
			else if((isValid() && jsonObj.has("resultObj") && !jsonObj.isNull("resultObj") && jsonObj.optJSONObject("resultObj").length() == 0)){
				resultObj = new JSONObject();
			}
		}
		catch(Exception e){
		}
	}
	
	/**
	 * messageObject is not read. Any exception from the failure callback is printed, not rethrown.
	 */
	protected void handleError(JSONObject messageObject) {
		try {
			service.taskFailed(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
