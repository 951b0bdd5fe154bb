/*
 * Parses a PIN reset reply only for the common BaseResponse fields, before the superclass
 * handling. A null body changes nothing, and any exception while parsing marks the response
 * invalid.
 */
package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.data.params.ResetPinParams;
import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import org.json.JSONObject;

public class ResetPinResponse extends BaseResponse {
	
	public ResetPinResponse(AbstractNetworkService service, int typeServices, ResetPinParams params) {
		// The params argument is not stored, so this constructor leaves the object in the same
		// state as the two-argument one.
		super(service, typeServices);
	}

	public ResetPinResponse(AbstractNetworkService service, int typeServices) {
		super(service, typeServices);
		
	}

	@Override
	public void handleResponse(byte[] data, String contentType)
	{
		parseData(data);
		super.handleResponse(data, contentType);
	}
	
	private void parseData(byte[] data)
	{
		if (data != null)
		{
			// The bytes are decoded with the platform default charset before JSON parsing.
			String json = new String(data);
			try {
				JSONObject jsonObject = new JSONObject(json);
				commonFields(jsonObject);
				
				if (isValid())
				{
				}
				else if (jsonObject.has("errorDescription"))
				{
				}
				else{
				}
			} catch (Exception e) {
				setValid(false);
				e.printStackTrace();
			}
		}
	}
}
