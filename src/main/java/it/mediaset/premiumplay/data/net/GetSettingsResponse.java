/*
 * Reads the settings list from a reply and keeps two entries: the SHOW_FAKE_HOME value as a string
 * and LIVE_CATEGORY_ID as an int. Parsing runs before the base class handles the reply, so the
 * getters are ready by then.
 */
package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.data.params.GetSettingsParams;
import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetSettingsResponse extends BaseResponse {

    /**
     * Stays "N" unless a SHOW_FAKE_HOME entry is found; liveCategoryId likewise stays 0 without
     * its entry.
     */
    private String showCategoryHome = "N";
    private int liveCategoryId;

    public GetSettingsResponse(AbstractNetworkService service, int id) {
        super(service, id);
    }

    public GetSettingsResponse(AbstractNetworkService service, int id, GetSettingsParams p) {
        super(service, id);
    }

    @Override
    public void handleResponse(byte[] responseBody, String engineHandlerId) {
        parseData(responseBody);
        super.handleResponse(responseBody, engineHandlerId);
    }

    private void parseData(byte[] responseBody) {
        if (responseBody == null) {
            return;
        }
        String JSONStr = new String(responseBody);
        try {
            JSONObject jsonRead = new JSONObject(JSONStr);

            commonFields(jsonRead);

            if (isValid()) {
                // The array is read from the top-level JSON, and a missing key throws, which marks
                // the reply invalid.
                JSONArray array = jsonRead.getJSONArray("resultObj");
                JSONObject tmpObj;
                for (int i = 0; i < array.length(); i++) {
                    tmpObj = array.getJSONObject(i);
                    // Names match case-insensitively; if a name repeats, the last entry wins.
                    if (tmpObj.optString("name").equalsIgnoreCase("SHOW_FAKE_HOME")) {
                        showCategoryHome = tmpObj.optString("value");
                    }
                    if (tmpObj.optString("name").equalsIgnoreCase("LIVE_CATEGORY_ID")) {
                        // A value that is not a whole number, such as an empty string, throws here
                        // and marks the reply invalid, though settings read earlier in the loop
                        // are kept.
                        liveCategoryId = Integer.valueOf(tmpObj.optString("value"));
                    }
                }
            }

        } catch (Exception e) {
            setValid(false);
            e.printStackTrace();
        }
    }

    public int getLiveCategoryId() {
        return liveCategoryId;
    }

    public String getShowCategoryHome() {
        return showCategoryHome;
    }
}
