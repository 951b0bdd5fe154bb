/*
 * Checks the reply to a rating request and, when the inherited commonFields check finds it valid,
 * creates an empty RatingData; no field of the reply is copied into it, so a non-null getRating
 * only signals success. The rated item's id comes from the params at construction, and the body is
 * parsed before the base handling runs.
 */
package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.data.model.RatingData;
import it.mediaset.premiumplay.data.params.RatingParams;
import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import org.json.JSONObject;

public class SetRatingResponse extends BaseResponse {

    private RatingData rating;
    private int genericDataId;
    private int categoryId;
    private RatingParams params;

    public SetRatingResponse(AbstractNetworkService service, int requestID, RatingParams params) {
        super(service, requestID);
        // params must be non-null here; the two-argument constructor leaves params null and the id
        // at 0.
        genericDataId = params.getItemId();
        this.params = params;
    }

    public SetRatingResponse(AbstractNetworkService service, int requestID) {
        super(service, requestID);
    }

    public RatingData getRating() {
        return rating;
    }

    public int getVideoContentId() {
        return genericDataId;
    }
    public int getCategoryId() {
        return categoryId;
    }
    public RatingParams getParams()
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
                    rating = new RatingData();
                }
            } catch(Exception e) {
                // An unparseable body marks the response invalid and leaves rating null.
                setValid(false);
                e.printStackTrace();
            }
        }
    }

}
