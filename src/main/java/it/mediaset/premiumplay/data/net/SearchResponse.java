/*
 * Parses a search reply into a list of content items and a total-result count. handleResponse runs
 * parseData before the base handling: the bytes are decoded, checked by the inherited
 * commonFields, and on a valid reply each entry of contentList goes to a parser chosen by its
 * contentType. The params and paging flag given at construction are only stored for callers.
 */
package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.params.SearchContentsParams;
import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResponse extends BaseResponse {

    /**
     * Null until a non-null body is parsed; then a new list, left empty when the reply is invalid
     * or has no items.
     */
    private ArrayList<GenericData> videoDataList;

    SearchContentsParams params;
    public boolean paging = false;
    public int searchTotalResult = 0;

    public SearchResponse(AbstractNetworkService service, int requestID, SearchContentsParams params, boolean paging) {
        super(service, requestID);
        this.params = params;
        this.paging = paging;
    }

    public ArrayList<GenericData> getVideoDataList() {
        return videoDataList;
    }

    @Override
    public void handleResponse(byte[] bytes, String mimeType) {
        parseData(bytes);
        super.handleResponse(bytes, mimeType);
    }

    private void parseData(byte[] bytes) {
        if(bytes != null) {
            String json = new String(bytes);
            videoDataList = new ArrayList<GenericData>();
            try {
                JSONObject jsonObject = new JSONObject(json);
                commonFields(jsonObject);
                if(isValid()) {
                    ParserResponse parse = new ParserResponse();
                    // getJSONArray throws when contentList is absent; the catch below absorbs it
                    // and the list stays empty.
                    if (resultObj.length() > 0 && resultObj.getJSONArray("contentList") != null
                            && resultObj.getJSONArray("contentList").length() > 0){

                        // Read from the top-level object; optInt gives 0 if totalResult is
                        // missing, and with no items this line is skipped so the count stays 0.
                        setSearchTotalResult(jsonObject.optInt("totalResult"));

                            JSONArray inner_array = resultObj.getJSONArray("contentList");
                            for (int i = 0; i < inner_array.length(); i++) {
                                JSONObject inner_obj = inner_array.getJSONObject(i);
                                // VOD and EPISODE items go to the search-specific parser, every
                                // other type to the generic one; an item without contentType
                                // throws and ends the loop.
                                if(inner_obj.getString("contentType").equals("VOD") || inner_obj.getString("contentType").equals("EPISODE"))
                                    videoDataList.add(parse.parseSuggestedDataTypeForSearchContent(inner_obj.getString("contentType"), inner_obj));
                                else
                                    videoDataList.add(parse.parseSuggestContentDataType(inner_obj.getString("contentType"), inner_obj));
                            }

                    }
                } else {
                    handleError(jsonObject);
                }
            } catch(Exception e) {
                // Failures are only printed, so validity stays as commonFields left it and items
                // added before the failure remain in the list.
                e.printStackTrace();
            }
        }
    }

    public SearchContentsParams getParams()
    {
        return params;
    }

    public int getSearchTotalResult() {
        return searchTotalResult;
    }

    public void setSearchTotalResult(int searchTotalResult) {
        this.searchTotalResult = searchTotalResult;
    }
}
