/*
 * Sends the body of a download notification reply to the debug log and runs the common field
 * checks; no other data is taken from it. The content id and type passed to the constructor are
 * kept so the caller can match the reply to its request.
 */
package it.mediaset.premiumplay.data.net;

import android.util.Log;

import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import org.json.JSONObject;

public class NotifyDownloadResponse  extends BaseResponse {

   private String contentId;
    private String type;

    public NotifyDownloadResponse(AbstractNetworkService service, int id, String contentId, String type) {
        super(service, id);
        this.contentId = contentId;
        this.type = type;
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
        // The full reply text is logged before parsing, so even a malformed body appears in the
        // log.
        Log.d("NOTIFY_DOWNLOAD",JSONStr);
        try {
            JSONObject jsonRead = new JSONObject(JSONStr);
            commonFields(jsonRead);
            if (isValid()) {

            }
        } catch (Exception e) {
            setValid(false);
            e.printStackTrace();
        }
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
