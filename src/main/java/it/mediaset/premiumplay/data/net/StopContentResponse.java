/*
 * Reads the playback-stop reply into a StopContentData holding one threshold value. The body is
 * logged, checked by the inherited commonFields and, when valid, the threshold is read from the
 * inherited resultObj; all of this happens before the base handling runs.
 */
package it.mediaset.premiumplay.data.net;

import android.util.Log;

import it.mediaset.premiumplay.data.model.StopContentData;
import it.mediaset.premiumplay.data.params.StopContentParams;
import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import org.json.JSONObject;

public class StopContentResponse extends BaseResponse {

    /**
     * Stays null when the body is null, the reply is invalid or the text is not JSON.
     */
    private StopContentData stopContentData;

    public StopContentResponse(AbstractNetworkService service, int requestID, StopContentParams params) {
        super(service, requestID);
    }

    public StopContentResponse(AbstractNetworkService service, int requestID) {
        super(service, requestID);
    }

    @Override
    public void handleResponse(byte[] bytes, String mimeType) {
        parseData(bytes);
        super.handleResponse(bytes, mimeType);
    }

    private void parseData(byte[] bytes) {
        if (bytes != null) {
            String json = new String(bytes);
            // Logs the whole reply body at debug level under an empty tag.
            Log.d("", "StopContentData response[" + json + "]");
            try {
                JSONObject jsonObject = new JSONObject(json);
                commonFields(jsonObject);
                if (isValid()) {
                    stopContentData = new StopContentData();
                    // optInt gives 0 when threshold is absent.
                    stopContentData.setThreshold(resultObj.optInt("threshold"));
                }
            } catch (Exception e) {
                setValid(false);
                e.printStackTrace();
            }
        }
    }

    public StopContentData getStopContentData() {
        return stopContentData;
    }
}
