/*
 * Parses a search suggestion reply into a list of GenericData items and a total count, carrying
 * the request params and a paging flag for the caller. Each suggestList entry goes through
 * ParserResponse's suggested-data parser. Parsing finishes before the base class handles the
 * reply.
 */
package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.params.GetSuggestedListParams;
import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetSuggestListResponse extends BaseResponse {

    /**
     * Public like searchTotalResult and params, so they can be read and changed without accessors.
     */
    public boolean paging = false;
    public int searchTotalResult = 0;
    public GetSuggestedListParams params;
    private ArrayList<GenericData> suggestedList;

    public GetSuggestListResponse(AbstractNetworkService service, int id, GetSuggestedListParams params, boolean paging) {
        super(service, id);
        this.params = params;
        this.paging = paging;
    }

    public ArrayList<GenericData> getVideoDataList() {
        return suggestedList;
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
        // The list is created before parsing, so for any non-null body getVideoDataList() returns
        // a list, empty when nothing was parsed.
        suggestedList = new ArrayList<GenericData>();
        try {
            JSONObject jsonRead = new JSONObject(JSONStr);
            commonFields(jsonRead);
            if (isValid()) {

                ParserResponse parse = new ParserResponse();
                // getJSONArray throws when suggestList is absent; the catch below only prints the
                // error, so validity keeps whatever commonFields left.
                if (resultObj.length() > 0 && resultObj.getJSONArray("suggestList") != null) {
                    if (resultObj.getJSONArray("suggestList").length() > 0) {
                        // The total comes from the top-level object and is set only when
                        // suggestList has entries; otherwise it stays 0.
                        setSearchTotalResult(jsonRead.optInt("totalResult"));
                        JSONArray innerArray = resultObj.getJSONArray("suggestList");
                        for (int i = 0; i < innerArray.length(); i++) {
                            JSONObject inner_obj = innerArray.getJSONObject(i);
                            GenericData suggestedData = parse.parseSuggestedDataType(inner_obj.optString("contentType"), inner_obj);
                            suggestedList.add(suggestedData);
                        }
                    }
                }
            } else {
                // An invalid reply goes to the inherited handleError with the whole parsed object.
                handleError(jsonRead);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public GetSuggestedListParams getParams() {
        return params;
    }

    public int getSearchTotalResult() {
        return searchTotalResult;
    }

    public void setSearchTotalResult(int searchTotalResult) {
        this.searchTotalResult = searchTotalResult;
    }

}
