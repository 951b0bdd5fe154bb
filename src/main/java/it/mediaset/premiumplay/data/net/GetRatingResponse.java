/*
 * Turns a rating reply into a RatingData holding the raters' average and the user's own rating.
 * handleResponse parses first and only then hands the body to the base class, so getRating() is
 * already filled when the base handling runs.
 */
package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.data.model.RatingData;
import it.mediaset.premiumplay.data.params.RatingParams;
import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import org.json.JSONObject;

public class GetRatingResponse extends BaseResponse {

    private RatingData rating;

    private int genericDataId;
    private int categoryId;

    public GetRatingResponse(AbstractNetworkService service, int id, RatingParams params) {
        super(service, id);
        // The item id from the request is kept so getVideoContentId() can tie the reply to the
        // rated item; with the two-argument constructor it stays 0.
        genericDataId = params.getItemId();
    }

    public GetRatingResponse(AbstractNetworkService service, int id) {
        super(service, id);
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

            // A moviriPanic value of Y, in either case, marks the reply invalid even after the
            // common fields passed, and rating stays null.
            if (jsonRead.optString("moviriPanic").equalsIgnoreCase("Y")) {
                setValid(false);
                return;
            }
            if (isValid()) {
                rating = new RatingData();
                // optDouble yields NaN when the key is absent, and optInt on the next step yields
                // 0.
                double ratersAverageRating = resultObj.optDouble("ratersAverageRating");
                rating.setRatersAverageRating(ratersAverageRating);
                try {
                rating.setUserExplRating(resultObj.optInt("userExplRating")); }
                catch (Exception e) {
                    rating.setRatersAverageRating(0.0);
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            setValid(false);
            e.printStackTrace();
        }
    }
}
