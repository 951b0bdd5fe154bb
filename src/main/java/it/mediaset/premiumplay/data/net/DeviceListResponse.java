/*
 * Parses a device-list JSON reply into a device count and a maximum allowed device count, and
 * carries the event id it was built with. handleResponse parses before calling the superclass, so
 * the fields and validity are ready for the base handling. commonFields sets resultCode, validity
 * and resultObj. The two counts are read only when the reply is valid.
 */
package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import org.json.JSONObject;

public class DeviceListResponse extends BaseResponse {
	
	private int totalDevice;
	private int maxAllowedDevice;
	private int contentId;

	public DeviceListResponse(AbstractNetworkService caller, int taskId, int idEvento) {
		super(caller, taskId);
		// contentId comes only from this argument; parsing never changes it.
		contentId = idEvento;
	}

	@Override
	public void handleResponse(byte[] data, String contentType)	{
		parseData(data);
		super.handleResponse(data, contentType);
	}



	private void parseData(byte[] data){
		if(data != null) {
			String check = new String(data);
			JSONObject result;
			try {
				result = new JSONObject(check);

				commonFields(result);

				if(isValid()){
					if(result.has("totalResult") && !result.isNull("totalResult")) {
						// totalResult is read again here with getInt, which throws on a
						// non-numeric value; the catch then marks the response invalid.
						this.setTotalDevice(result.getInt("totalResult"));
					}
					// resultObj is filled by commonFields only for a valid reply that carries it;
					// when it is absent this call throws and the catch marks the response invalid.
					if(resultObj.has("maxAllowedDevices") && !resultObj.isNull("maxAllowedDevices")) {
						// The limit arrives as a string and is parsed, so "5" becomes 5, while a
						// non-numeric value throws NumberFormatException and invalidates the
						// response.
						this.setMaxAllowedDevice(Integer.parseInt(resultObj.getString("maxAllowedDevices")));
					}

				}

			} catch (Exception e) {
				setValid(false);
				e.printStackTrace();
			}
		}
	}

	public int getTotalDevice() {
		return totalDevice;
	}

	public void setTotalDevice(int totalDevice) {
		this.totalDevice = totalDevice;
	}

	public int getMaxAllowedDevice() {
		return maxAllowedDevice;
	}

	public void setMaxAllowedDevice(int maxAllowedDevice) {
		this.maxAllowedDevice = maxAllowedDevice;
	}

	public int getContentId() {
		return contentId;
	}
}
