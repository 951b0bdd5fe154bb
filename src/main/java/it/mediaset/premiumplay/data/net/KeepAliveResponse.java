/*
 * Reads the keep-alive interval and token from a reply into a KeepAliveData object, parsing before
 * the base class handles the reply.
 */
package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.data.model.KeepAliveData;
import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import org.json.JSONObject;

public class KeepAliveResponse extends BaseResponse {

    private KeepAliveData keepAliveData;

    public KeepAliveResponse(AbstractNetworkService service, int id) {
        super(service, id);
    }

    @Override
    public void handleResponse(byte[] responseBody, String engineHandlerId) {
        parseData(responseBody);
        super.handleResponse(responseBody, engineHandlerId);
    }

    private void parseData(byte[] responseBody) {
        if (responseBody == null)
            return;
        String JSONStr = new String(responseBody);
        try {
            JSONObject jsonRead = new JSONObject(JSONStr);
            commonFields(jsonRead);
            if (isValid()) {
                resultObj.opt("token");
                keepAliveData = new KeepAliveData();
                // optString gives an empty string for an absent keepAlive, so parseInt throws on
                // it or on any non-numeric value, and the catch marks the reply invalid with
                // keepAliveData already created but unfilled.
                keepAliveData.setKeepAlive(Integer.parseInt(resultObj.optString("keepAlive")));
                // A missing token is stored as an empty string rather than null.
                keepAliveData.setToken(resultObj.optString("token"));
            }

        } catch (Exception e) {
            setValid(false);
            e.printStackTrace();
        }
    }

    public KeepAliveData getKeepAliveData() {
        return keepAliveData;
    }
}
