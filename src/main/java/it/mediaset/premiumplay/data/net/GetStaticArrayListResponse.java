/*
 * Parses a static array list reply into GenericData items plus three counters, and also packs
 * those results into a HashMap for code that reads them by key. The counters come from the top
 * level of the JSON while the items come from the arrayList array of resultObj. Parsing finishes
 * before the base class handles the reply, so getArrayList() and getResultParser() are filled by
 * then.
 */
package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.params.GetStaticArrayListParams;
import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetStaticArrayListResponse extends BaseResponse {

    private int staticArrayList_totalResult;
    private int tagsInArray;
    private boolean showTagCloud;

    private GetStaticArrayListParams params;
    private ArrayList<GenericData> arrayList;
    /**
     * Created in the constructor, so it is never null, but it is filled only after a parse
     * finishes without an exception.
     */
    private HashMap<String, Object> resultParser;

    public GetStaticArrayListResponse(AbstractNetworkService service, int id, GetStaticArrayListParams params) {
        super(service, id);
        this.params = params;
        resultParser = new HashMap<String, Object>();
    }

    public GetStaticArrayListParams getParams() {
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
        if (responseBody == null) {
            return;
        }
        String JSONStr = new String(responseBody);
        try {
            JSONObject jsonRead = new JSONObject(JSONStr);
            commonFields(jsonRead);
            if (isValid()) {
                // These three are read from the top-level object, not from resultObj; missing keys
                // give 0, 0 and false.
                setStaticArrayList_totalResult(jsonRead.optInt("staticArrayList_totalResult"));
                setTagsInArray(jsonRead.optInt("tagsInArray"));
                setShowTagCloud(jsonRead.optBoolean("showTagCloud"));
                // A missing arrayList key throws, which marks the reply invalid and leaves
                // arrayList null.
                JSONArray contentList = resultObj.getJSONArray("arrayList");
                arrayList = new ArrayList<GenericData>();
                ParserResponse parser = new ParserResponse();
                for (int i = 0; i < contentList.length(); i++) {
                    JSONObject inner_obj = contentList.getJSONObject(i);
                        // Empty objects are skipped, so an array of three entries with one {}
                        // yields two items.
                        if (inner_obj.length() > 0) {
                            // getString throws when an entry lacks contentType, aborting the loop
                            // before anything is put into resultParser.
                            GenericData datafromReponse = parser.parseContentDataType(inner_obj.getString("contentType"), inner_obj);
                            arrayList.add(datafromReponse);
                        }
                }
                // The totalResult key holds the inherited getTotalResult() value, not the
                // staticArrayList_totalResult read above.
                resultParser.put("totalResult", getTotalResult());
                resultParser.put("tagsInArray", getTagsInArray());
                resultParser.put("showTagCloud", isShowTagCloud());
                resultParser.put("arrayList", arrayList);
            }
        } catch (Exception e) {
            setValid(false);
            e.printStackTrace();
        }
    }

    public int getStaticArrayList_totalResult() {
        return staticArrayList_totalResult;
    }

    public void setStaticArrayList_totalResult(int staticArrayList_totalResult) {
        this.staticArrayList_totalResult = staticArrayList_totalResult;
    }

    public int getTagsInArray() {
        return tagsInArray;
    }

    public void setTagsInArray(int tagsInArray) {
        this.tagsInArray = tagsInArray;
    }


    public boolean isShowTagCloud() {
        return showTagCloud;
    }

    public void setShowTagCloud(boolean showTagCloud) {
        this.showTagCloud = showTagCloud;
    }

    public HashMap<String, Object> getResultParser() {
        return resultParser;
    }
}
