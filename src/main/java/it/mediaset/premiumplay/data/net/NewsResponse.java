/*
 * Reads a list of news items and an optional title from a reply, using ParserResponse's news
 * parser with the fixed type NEWS for every element. Items come from the top-level contentData
 * array and the title from array_title. Parsing finishes before the base class handles the reply,
 * so getAllNews() and getTitle() are set by then.
 */
package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.params.GetNewsParams;
import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a news list without calling commonFields, so the base common fields are not read and
 * validity is set true unless the JSON fails to parse.
 */
public class NewsResponse extends BaseResponse {

    private GetNewsParams params;
    private ArrayList<GenericData> allNews;
    private String title;

    public NewsResponse(AbstractNetworkService service, int id, GetNewsParams p) {
        super(service, id);
        this.params = p;
    }

    @Override
    public void handleResponse(byte[] responseBody, String engineHandlerId) {
        parseData(responseBody);
        super.handleResponse(responseBody, engineHandlerId);
    }

    private void parseData(byte[] responseBody) {
        // A null body returns before any setValid call, so validity keeps its prior value and
        // allNews stays null.
        if (responseBody == null) {
            return;
        }
        String JSONStr = new String(responseBody);
        try {
            JSONObject jsonRead = new JSONObject(JSONStr);
            // Validity is set true before and after parsing; a JSON error marks the response
            // invalid instead.
            setValid(true);
            // The list is created before the contentData check, so a reply without contentData
            // still yields an empty list.
            allNews = new ArrayList<GenericData>();
            ParserResponse parser = new ParserResponse();
            if(jsonRead.has("contentData") && !jsonRead.isNull("contentData")) {
                // A missing array_title gives an empty string, not null.
                setTitle(jsonRead.optString("array_title"));
                JSONArray array = jsonRead.getJSONArray("contentData");
                for (int i = 0; i < array.length(); i++) {
                    // Each element is cast to JSONObject, so the array is expected to hold only
                    // objects.
                    JSONObject o = (JSONObject) array.get(i);
                    GenericData contentData = parser.parserNewsDataType("NEWS",o);
                    allNews.add(contentData);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            setValid(false);
            return;
        }
        setValid(true);
    }

    public ArrayList<GenericData> getAllNews() {
        return allNews;
    }

    public GetNewsParams getParams() {
        return params;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
