/*
 * Holds the values for registering a device: channel, device id and its id type, a pairing-enabled
 * flag, device model and a content id. All fields start unset and are filled and read through
 * plain accessors.
 */
package it.mediaset.premiumplay.data.params;

public class RegisterDeviceParams {
	
	private String channel;
	private String deviceID;
	private String deviceIDType;
	/**
	 * Stored as a String rather than a boolean, so the caller chooses its exact text and nothing
	 * here validates it.
	 */
	private String pairingEnabledFlag;
	private String deviceModel;
	/**
	 * An int, so an unset content id reads as 0.
	 */
	private int contentID;

	public String getChannel() {
		return channel;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}
	public String getDeviceID() {
		return deviceID;
	}
	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}
	public String getDeviceIDType() {
		return deviceIDType;
	}
	public void setDeviceIDType(String deviceIDType) {
		this.deviceIDType = deviceIDType;
	}
	public String getPairingEnabledFlag() {
		return pairingEnabledFlag;
	}
	public void setPairingEnabledFlag(String pairingEnabledFlag) {
		this.pairingEnabledFlag = pairingEnabledFlag;
	}
	public String getDeviceModel() {
		return deviceModel;
	}
	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}
	public int getContentID() {
		return contentID;
	}
	public void setContentID(int contentID) {
		this.contentID = contentID;
	}
	
}
