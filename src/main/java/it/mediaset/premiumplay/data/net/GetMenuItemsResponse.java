/*
 * Builds a tree of menu categories from a reply's categoryList, one ContentData per node with its
 * children attached. The favourites entry is recorded in shared static constants instead of being
 * kept as a menu child. parseData walks the top-level array, and parseNode recurses into each
 * nested categoryList.
 */
package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.data.model.ContentData;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.params.GetMenuItemsParams;
import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMenuItemsResponse extends BaseResponse {

    GetMenuItemsParams     params;

    private ArrayList<GenericData>     allContent;

    public GetMenuItemsResponse(AbstractNetworkService networkService, int taskId,
            GetMenuItemsParams params) {
        super(networkService, taskId);
        this.params = params;

    }

    public ArrayList<GenericData> getAllContent() {
        return allContent;
    }

    @Override
    public void handleResponse(byte[] result, String url) {
        parseData(result);
        super.handleResponse(result, url);

    }

    private void parseData(byte[] result) {
        if (result != null) {
            String json = new String(result);
            JSONArray category;
            try {
                JSONObject jsonObj = new JSONObject(json);
                commonFields(jsonObj);

                if (isValid()) {
                    // getJSONArray throws when categoryList is missing, and the catch turns that
                    // into an invalid reply.
                    category = resultObj.getJSONArray("categoryList");
                    allContent = new ArrayList<GenericData>();
                    for (int i = 0; i < category.length(); i++) {
                       allContent.add(parseNode(category.getJSONObject(i)));
                    }
                }
            } catch (Exception e) {
                setValid(false);
                e.printStackTrace();
            }
        }

    }
 
    /**
     * Returns null when the node's contentType cannot be read, because that JSONException is
     * caught here and not passed up.
     */
    public ContentData parseNode(JSONObject nodeJson) {
        ContentData node = null;
        ParserResponse parser= new ParserResponse();
        try {
            node = parser.parseContentDataType(nodeJson.getString("contentType"), nodeJson);
            if ((nodeJson.optJSONArray("categoryList")) != null &&
                    nodeJson.getJSONArray("categoryList").length() > 0) {
                ArrayList<ContentData> children= new ArrayList<ContentData>();
                // A nested node whose type is exactly FAVOURITES only updates
                // Constants.EMBEDDED_IDS and is left out of the children, and a later one
                // overwrites an earlier one. Only nested nodes are checked, so a top-level
                // FAVOURITES entry stays in allContent. A child that came back null makes
                // getContentType throw, which escapes this catch and invalidates the reply in
                // parseData.
                for (int i = 0; i < nodeJson.getJSONArray("categoryList").length(); i++) {
                  ContentData innerNode=  parseNode(nodeJson.getJSONArray("categoryList").getJSONObject(i));
                    if (innerNode.getContentType().equals("FAVOURITES")) {
                        Constants.EMBEDDED_IDS.favourites = innerNode.getContentId();
                        Constants.EMBEDDED_IDS.favourites_label = innerNode.getCategoryName();
                    }else{
                        children.add(innerNode);
                    }
                }
                // Set only when the node has a non-empty nested list; if every child was
                // FAVOURITES, this sets an empty list.
                node.setCategoryChild(children);
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
        return node;
    }

    public GetMenuItemsParams getParams() {
        return params;
    }

}
