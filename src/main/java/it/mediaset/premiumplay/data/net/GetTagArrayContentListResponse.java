/*
 * Parses a tag-filtered content list reply into GenericData items, a total count and a HashMap
 * view of both results. Entries of type VOD or EPISODE go through ParserResponse's video parser
 * and all others through its content parser, keeping the reply's order. Debug log lines mark the
 * start and end of parsing, and parsing finishes before the base class handles the reply.
 */
package it.mediaset.premiumplay.data.net;

import android.util.Log;

import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.params.GetTagArrayContentListParams;
import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetTagArrayContentListResponse extends BaseResponse {

    private int tagArrayContentList_totalResult;

    private GetTagArrayContentListParams params;
    private ArrayList<GenericData> arrayList;
    private HashMap<String, Object> resultParser;

    public GetTagArrayContentListResponse(AbstractNetworkService service, int id, GetTagArrayContentListParams params) {
        super(service, id);
        this.params = params;
        resultParser = new HashMap<String, Object>();
    }

    public GetTagArrayContentListParams getParams() {
        return params;
    }

    public ArrayList<GenericData> getArrayList() {
        return arrayList;
    }

    @Override
    public void handleResponse(byte[] responseBody, String engineHandlerId) {
        parseData(responseBody);
        super.handleResponse(responseBody, engineHandlerId);
    }

    private void parseData(byte[] responseBody) {
        InfinityApplication.log.d("PARSER: "+responseBody);
        Log.d("TAG_TEST","START PARSING");
        // A null body skips parsing and leaves validity untouched; the end-of-parse log still
        // runs.
        if (responseBody != null) {
            String JSONStr = new String(responseBody);
            try {
                JSONObject jsonRead = new JSONObject(JSONStr);
                commonFields(jsonRead);
                if (isValid()) {
                    // The count is taken from resultObj before the emptiness check below, and a
                    // missing key gives 0.
                    setTagArrayContentList_totalResult(resultObj.optInt("staticArrayList_totalResult"));
                    // An empty resultObj marks the reply invalid and returns at once, so arrayList
                    // stays null and the end-of-parse log is skipped.
                    if(resultObj.length() < 1){
                        setValid(false);
                        return;
                    }
                    JSONArray contentList = resultObj.getJSONArray("contentList");
                    arrayList = new ArrayList<GenericData>();
                    ParserResponse parser = new ParserResponse();
                    for (int i = 0; i < contentList.length(); i++) {
                        JSONObject inner_obj = contentList.getJSONObject(i);
                        // optString returns an empty string for a missing contentType, so such an
                        // entry goes to the content parser instead of throwing.
                        if (inner_obj.optString("contentType").equals("VOD") || inner_obj.optString("contentType").equals("EPISODE")) {
                            GenericData videoData = parser.parseVideoDataType(inner_obj.optString("contentType"), inner_obj);
                            arrayList.add(videoData);
                        } else {
                            GenericData datafromReponse = parser.parseContentDataType(inner_obj.optString("contentType"), inner_obj);
                            arrayList.add(datafromReponse);
                        }
                    }
                    // The map's totalResult holds the inherited getTotalResult() value, not
                    // tagArrayContentList_totalResult; both keys are written only after every
                    // entry has parsed.
                    resultParser.put("totalResult", getTotalResult());
                    resultParser.put("arrayList", arrayList);
                }
            } catch (Exception e) {
                // Any parse failure marks the reply invalid; items added before it stay in
                // arrayList, but the map gets no new keys.
                setValid(false);
                e.printStackTrace();
            }
        }
        Log.d("TAG_TEST","END PARSING");
    }

    public HashMap<String, Object> getResultParser() {
        return resultParser;
    }

    public int getTagArrayContentList_totalResult() {
        return tagArrayContentList_totalResult;
    }

    public void setTagArrayContentList_totalResult(int tagArrayContentList_totalResult) {
        this.tagArrayContentList_totalResult = tagArrayContentList_totalResult;
    }
}
