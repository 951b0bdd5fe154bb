/*
 * Parses a content list reply into a list of GenericData objects, choosing the parser method by
 * each entry's contentType. handleResponse parses first and then calls the base handler. parseData
 * runs the inherited commonFields and, when the reply is valid, walks resultObj.contentList with
 * one shared ParserResponse. Any exception clears the validity flag.
 */
package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.params.GetArrayContentListParams;
import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetArrayContentListResponse extends BaseResponse {

    private GetArrayContentListParams params;
    /**
     * Null until a valid reply is parsed; an empty list, not null, when the reply is valid but has
     * no contentList.
     */
    private ArrayList<GenericData> arrayList;

    public GetArrayContentListResponse(AbstractNetworkService mainService, int id, GetArrayContentListParams p) {
        super(mainService, id);
        this.params = p;
    }

    public GetArrayContentListParams getParams() {
        return params;
    }

    public ArrayList<GenericData> getArrayList() {
        return arrayList;
    }

    @Override
    public void handleResponse(byte[] data, String mime) {
        parseData(data);
        super.handleResponse(data, mime);
    }

    private void parseData(byte[] data) {
        if (data != null) {
            String json = new String(data);
            try {
                JSONObject jsonObject = new JSONObject(json);
                commonFields(jsonObject);

                if (isValid()) {

                    arrayList = new ArrayList<GenericData>();

                    if (resultObj.has("contentList") && !resultObj.isNull("contentList")) {

                        JSONArray contentList = resultObj.getJSONArray("contentList");
                        ParserResponse parser = new ParserResponse();
                        for (int i = 0; i < contentList.length(); i++) {

                            JSONObject inner_obj = contentList.getJSONObject(i);
                            // VOD, EPISODE, PPV and LIVE go to parseVideoDataType and every other
                            // type goes to parseContentDataType; getString throws when contentType
                            // is missing, which stops the whole list and marks the reply invalid.
                            if (inner_obj.getString("contentType").equals("VOD") || inner_obj.getString("contentType").equals("EPISODE") || inner_obj.getString("contentType").equals("PPV") || inner_obj.getString("contentType").equals("LIVE")) {
                                arrayList.add(parser.parseVideoDataType(inner_obj.getString("contentType"), inner_obj));
                            } else {
                                arrayList.add(parser.parseContentDataType(inner_obj.getString("contentType"), inner_obj));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                setValid(false);
                e.printStackTrace();
            }
        }
    }
}
