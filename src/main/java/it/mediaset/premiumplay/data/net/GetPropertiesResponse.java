/*
 * Copies every key of a valid reply's resultObj into a string map for the caller, and parses
 * before the base handler runs.
 */
package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPropertiesResponse extends BaseResponse {

	private HashMap<String, String> propertiesList;

	public GetPropertiesResponse(AbstractNetworkService networkService, int taskId) {
		super(networkService, taskId);
	}

	public HashMap<String, String> getPropertiesList() {
		return propertiesList;
	}

	@Override
	public void handleResponse(byte[] result, String url) {
		parseData(result);
		super.handleResponse(result, url);
	}

	private void parseData(byte[] result) {
		if (result != null) {
			String json = new String(result);
			try {
				JSONObject jsonObj = new JSONObject(json);
				commonFields(jsonObj);

				if (isValid()) {
					// Created only for a valid reply, so getPropertiesList returns null otherwise;
					// a valid reply with an empty resultObj gives an empty map.
					propertiesList = new HashMap<String, String>();
					// The keys' order is not kept, since the map is a HashMap.
					Iterator<String> iter = resultObj.keys();
					while (iter.hasNext()) {
						String key = iter.next();
						try {
							String value = resultObj.getString(key);
							propertiesList.put(key, value);
						} catch (JSONException e) {
							// skip keys whose value cannot be read as a string
						}
					}
				}
			} catch (Exception e) {
				setValid(false);
				e.printStackTrace();
			}
		}

	}
}
