/*
 * Parses the reply body only for the common fields BaseResponse reads, and does so before the
 * superclass handling. A null body changes nothing, and any exception while parsing marks the
 * response invalid.
 */
package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import org.json.JSONObject;

public class ReactiveSubResponse extends BaseResponse{

	public ReactiveSubResponse(AbstractNetworkService service, int typeServices) {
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
