/*
 * Parses a price reply into a list of solution offers with their prices, description and currency,
 * and carries the content id given by the caller. Parsing runs before the base handler, so the
 * list is in place when that step runs.
 */
package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.data.model.SolutionOfferPriceData;
import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPriceResponse extends BaseResponse {

    /**
     * Stays null when the reply is invalid or has no solutionOfferList, so callers must check for
     * null rather than for an empty list.
     */
    private ArrayList<SolutionOfferPriceData> SolutionOfferPriceList;

    /**
     * Comes only from the constructor or the setter, never from the reply.
     */
    private int                               contentID;

    public GetPriceResponse(AbstractNetworkService networkService, int taskId, int ID) {
        super(networkService, taskId);
        this.contentID = ID;
    }

    @Override
    public void handleResponse(byte[] result, String url) {
        parseData(result);
        super.handleResponse(result, url);

    }

    private void parseData(byte[] result) {
        if (result != null) {
            String json = new String(result);
            SolutionOfferPriceData solution;
            JSONArray priceListJson;
            JSONObject price;

            try {
                JSONObject jsonObj = new JSONObject(json);
                commonFields(jsonObj);

                // A missing key and a JSON null are both treated as having no offers.
                if (isValid() 
                		&& resultObj.has("solutionOfferList") && !resultObj.isNull("solutionOfferList")) {
                    SolutionOfferPriceList = new ArrayList<SolutionOfferPriceData>();
                    priceListJson = resultObj.getJSONArray("solutionOfferList");

                    for (int i = 0; i < priceListJson.length(); i++) {
                        solution = new SolutionOfferPriceData();

                        price = priceListJson.getJSONObject(i);

                        solution.setSo_id(price.optString("so_id"));
                        // optDouble gives NaN for a missing or non-numeric price and optString
                        // gives an empty string, so an incomplete offer is still added rather than
                        // rejected.
                        solution.setItemRecurringPrice(price
                                .optDouble("itemRecurringPrice"));
                        solution.setItemPrice(price.optDouble("itemPrice"));
                        solution.setDiscountedRecurringPrice(price
                                .optDouble("discountedRecurringPrice"));
                        solution.setDiscountedPrice(price
                                .optDouble("discountedPrice"));
                        solution.setPriceCategoryDescription(price
                                .optString("priceCategoryDescription"));
                        solution.setCurrency(price.optString("currency"));

                        SolutionOfferPriceList.add(solution);
                    }
                }
            } catch (Exception e) {
                // Offers added before the failure remain in the list while the reply is marked
                // invalid.
                setValid(false);
                e.printStackTrace();
            }
        }
    }

    public ArrayList<SolutionOfferPriceData> getSolutionOfferPriceList() {
        return SolutionOfferPriceList;
    }

    public void setSolutionOfferPriceList(ArrayList<SolutionOfferPriceData> solutionOfferPriceList) {
        SolutionOfferPriceList = solutionOfferPriceList;
    }

    public int getContentID() {
        return contentID;
    }

    public void setContentID(int contentID) {
        this.contentID = contentID;
    }

}
