/*
 * Sets registerd from the validity that commonFields derives from the JSON reply, and hands back
 * the contentID given at construction through getContentID.
 */
package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import org.json.JSONObject;

public class RegisterDeviceResponse extends BaseResponse{
	/**
	 * se il device è stato registrato oppure no
	 */
	boolean registerd; 
	
	/**
	 * Never read from the response; it only echoes the constructor argument.
	 */
	int contentID;
	public RegisterDeviceResponse(AbstractNetworkService service, int typeServices, int contentID) {
		super(service, typeServices);
		this.contentID = contentID;
	}

	@Override
	public void handleResponse(byte[] data, String contentType)
	{
		// Parsing comes before the superclass call, so registerd and validity are already set when
		// it runs.
		parseData(data);
		super.handleResponse(data, contentType);
	}
	
	private void parseData(byte[] data)
	{
		if (data != null)
		{
			String json = new String(data);
			try {
				JSONObject jsonObject = new JSONObject(json);
				commonFields(jsonObject);
				if (isValid())
				{
					setRegisterd(true);
				}
				else{
					setRegisterd(false);
				}
			} catch (Exception e) {
				// A parse failure marks the response invalid but leaves registerd at its previous
				// value, false by default.
				setValid(false);
				e.printStackTrace();
			}
		}
	}

	public boolean isRegisterd() {
		return registerd;
	}

	public void setRegisterd(boolean registerd) {
		this.registerd = registerd;
	}

	public int getContentID() {
		return contentID;
	}
	
	
}
