/*
 * Parses a removal reply only for the common BaseResponse fields and keeps the request parameters
 * for getParams. parseData runs before the superclass handling; a null body changes nothing, and
 * any parsing exception marks the response invalid.
 */
package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.data.params.RemoveLastViewedContentParams;
import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import org.json.JSONObject;

public class RemoveLastViewedContentResponse extends BaseResponse
{
	/**
	 * Set once in the constructor and never touched by parsing.
	 */
	private RemoveLastViewedContentParams params;

	public RemoveLastViewedContentResponse(AbstractNetworkService service, int typeServices, RemoveLastViewedContentParams params)
	{
		super(service, typeServices);
		this.params = params;
	}
	
	public RemoveLastViewedContentParams getParams()
	{
		return params;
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
			String json = new String(data);
			try {
				JSONObject jsonObject = new JSONObject(json);
				commonFields(jsonObject);
				if (isValid())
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
