/*
 * Turns a reply into a RatingData carrying only the user's own rating, with the average fixed at
 * 0.0, and keeps the rated item's id from the request. Parsing finishes before the base class
 * handles the reply.
 */
package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.data.model.RatingData;
import it.mediaset.premiumplay.data.params.RatingParams;
import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import org.json.JSONObject;

public class GetUserRatingResponse extends BaseResponse {

    private int genericDataId;
    private RatingData rating;

    public GetUserRatingResponse(AbstractNetworkService service, int id, RatingParams params) {
        super(service, id);
        // With the two-argument constructor this stays 0.
        genericDataId = params.getItemId();
    }


    public GetUserRatingResponse(AbstractNetworkService service, int id) {
        super(service, id);
    }

    public RatingData getRating() {
        return rating;
    }

    public int getGenericDataId() {
        return genericDataId;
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

            // A moviriPanic of Y, in either case, marks the reply invalid even after the common
            // fields passed, leaving rating null.
            if (jsonRead.optString("moviriPanic").equalsIgnoreCase("Y")) {
                setValid(false);
                return;
            }

            if (isValid()) {
                rating = new RatingData();
                // The average is not read from this reply; it is always set to 0.0, and a missing
                // userExplRating gives 0.
                rating.setRatersAverageRating(0.0);
                rating.setUserExplRating(resultObj.optInt("userExplRating"));
            }
        } catch (Exception e) {
            setValid(false);
            e.printStackTrace();
        }
    }
}
