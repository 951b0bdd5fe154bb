package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;
import it.mediaset.premiumplay.util.net.engine.Response;

/***
 * Base implementation of <code>Response</code> that specifies a response with XML format.
 */
public class BaseResponseXML extends Response {

    /**
     * Subclasses fill these in. A null errorCode is the only success signal.
     */
    protected String errorCode;
    protected String errorDescr;
	
    /**
     * 
     * @param caller The instance of the AbstractNetworkService that is used for the Response. Can be null.
     * @param taskId The identifier code of the Response according to the task specifications. 
     */
	public BaseResponseXML(AbstractNetworkService caller, int taskId) {
		super(caller, taskId);
	}
	
	/**
	 * An empty but non-null code still counts as failure.
	 */
	public boolean isSuccessfull(){
		return errorCode == null;
	}
	
	public String getErrorCode( ){
		return errorCode;
	}
	
	public String getErrorDescr(){
		return errorDescr;
	}
}
