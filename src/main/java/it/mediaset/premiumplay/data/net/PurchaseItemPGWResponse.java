/*
 * Holds the outcome of a purchase request, with paid set to mirror the validity that commonFields
 * derives from the JSON reply. handleResponse parses the body before passing it to BaseResponse,
 * and the request parameters given at construction are kept for getParams.
 */
package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.data.params.PurchaseItemPGWParams;
import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import org.json.JSONObject;

public class PurchaseItemPGWResponse extends BaseResponse{
	
	/**
	 * Stays false when the body is null.
	 */
	boolean paid;
	PurchaseItemPGWParams params;
	public PurchaseItemPGWResponse(AbstractNetworkService service, int typeServices ,PurchaseItemPGWParams _params) {
		super(service, typeServices);
		params = _params;
	}
	
	public PurchaseItemPGWParams getParams()
	{
		return params;
	}

	@Override
	public void handleResponse(byte[] data, String contentType)
	{
		// Parsing first means paid and validity are already set when the superclass handling runs.
		parseData(data);
		super.handleResponse(data, contentType);
	}
	
	private void parseData(byte[] data)
	{
		if (data != null)
		{
			// Decoded with the platform default charset; any failure, including malformed JSON,
			// marks the response invalid and leaves paid unchanged.
			String json = new String(data);
			try {
				JSONObject jsonObject = new JSONObject(json);
				commonFields(jsonObject);
				if (isValid())
				{
					setPaid(true);
				}
				else{
					setPaid(false);
				}
			} catch (Exception e) {
				setValid(false);
				e.printStackTrace();
			}
		}
	}

	public boolean isPaid() {
		return paid;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}
}
