/*
 * Builds the list of contents similar to a requested item from a reply, keeping the request params
 * for the caller. Each entry goes to ParserResponse: VOD and EPISODE entries to the video parser,
 * all other types to the generic content parser, and results keep the reply's order. Parsing
 * finishes before the base class handles the reply.
 */
package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.params.GetSimilarContentsParams;
import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetSimilarContentsResponse extends BaseResponse {
    private GetSimilarContentsParams params;
    private ArrayList<GenericData> arrayList;

    public GetSimilarContentsResponse(AbstractNetworkService service, int id, GetSimilarContentsParams params) {
        super(service, id);
        this.params = params;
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
            ParserResponse parser = new ParserResponse();
            JSONObject jsonRead = new JSONObject(JSONStr);
            commonFields(jsonRead);
            if (isValid()) {
                // A missing or null contentList returns early without changing validity, so
                // getContentList() stays null even for a valid reply.
                if (!resultObj.has("contentList") || resultObj.isNull("contentList")) return;
                JSONArray array = resultObj.getJSONArray("contentList");
                arrayList = new ArrayList<GenericData>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject inner_obj = array.getJSONObject(i);
                    // getString throws when contentType is absent, which drops to the catch and
                    // marks the whole reply invalid, leaving entries already added in the list.
                    if (inner_obj.getString("contentType").equals("VOD") || inner_obj.getString("contentType").equals("EPISODE")) {
                        GenericData videoData = parser.parseVideoDataType(inner_obj.getString("contentType"), inner_obj);
                        arrayList.add(videoData);
                    } else {
                        GenericData genericData = parser.parseContentDataType(inner_obj.getString("contentType"), inner_obj);
                        arrayList.add(genericData);
                    }
                }
            }
        } catch (Exception e) {
            setValid(false);
            e.printStackTrace();
        }
    }

    public GetSimilarContentsParams getParams() {
        return params;
    }

    public ArrayList<GenericData> getContentList() {
        return arrayList;
    }
}
