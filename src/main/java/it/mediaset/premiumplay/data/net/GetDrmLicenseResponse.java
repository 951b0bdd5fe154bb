/*
 * Keeps the raw response body as a DRM license string, together with the cpId given at
 * construction, and parses it before the base handler runs.
 */
package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

public class GetDrmLicenseResponse extends BaseResponse {

	private String mLicenseData;
	private String mCpId;

	public GetDrmLicenseResponse(AbstractNetworkService networkService, int taskId, String cpId) {
		super(networkService, taskId);
		mCpId = cpId;
	}

	@Override
	public void handleResponse(byte[] result, String url) {

		parseData(result);
		super.handleResponse(result, url);

	}

	private void parseData(byte[] data) {
		if (data != null) {
			// The bytes are decoded with the platform default charset. A null body leaves both the
			// license and the validity flag as they were.
			try {
				// the whole response body is the license
				mLicenseData = new String(data);
				setValid(true);

			} catch (Exception e) {
				e.printStackTrace();
				setValid(false);
			}
		}
	}

	public String getLicenseData() {
		return mLicenseData;
	}

	public String getCpId() {
		return mCpId;
	}

}
