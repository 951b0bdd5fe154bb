/*
 * Turns the reply to a set-favourite request into a single flag, true when the inherited
 * commonFields check finds the reply valid. The flag is parsed before the base handling runs, and
 * the request params are kept for the caller.
 */
package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.data.params.SetFavoriteParams;
import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import org.json.JSONObject;

public class SetFavouriteResponse extends BaseResponse {

    private SetFavoriteParams params;
    private boolean isFavorite = false;

    public SetFavouriteResponse(AbstractNetworkService service, int requestID, SetFavoriteParams params) {
        super(service, requestID);
        this.params = params;
    }

    public SetFavoriteParams getParams()
    {
        return params;
    }

    @Override
    public void handleResponse(byte[] bytes, String mimeType) {
        parseData(bytes);
        super.handleResponse(bytes, mimeType);
    }

    private void parseData(byte[] bytes) {
        if(bytes != null) {
            String json = new String(bytes);
            try {
                JSONObject jsonObject = new JSONObject(json);
                commonFields(jsonObject);
                if(isValid()) {
                    isFavorite = true;
                } else if (!jsonObject.has("errorDescription")) {
                    isFavorite = false;
                }
            } catch(Exception e) {
                // A body that is not JSON marks the response invalid and leaves the flag
                // unchanged.
                setValid(false);
                e.printStackTrace();
            }
        }
    }

    public boolean isFavorite() {
        return isFavorite;
    }
}
