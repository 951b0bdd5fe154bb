/*
 * Checks a product-by-content reply only for its common fields and validity. It keeps no data of
 * its own, so callers learn the outcome through the base response state.
 */
package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import org.json.JSONObject;

public class GetProductByContentResponse extends BaseResponse {

    public GetProductByContentResponse(AbstractNetworkService networkService, int taskId) {
        super(networkService, taskId);
    }


    @Override
    public void handleResponse(byte[] result, String url) {
        parseData(result);
        super.handleResponse(result, url);

    }

    private void parseData(byte[] result) {
        if (result !=null){
            String json = new String(result);

            try {

                JSONObject jsonObj = new JSONObject(json);
                commonFields(jsonObj);

                // The result of this call is discarded, so validity stays as commonFields left it
                // unless the catch below changes it.
                isValid();

            } catch (Exception e) {
                setValid(false);
                e.printStackTrace();
            }
        }

    }
}
