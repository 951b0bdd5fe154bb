/*
 * Turns a CDN JSON reply into a CDNData tree holding head metadata, a layout size and a video
 * source. parseData runs the inherited commonFields and copies src, height, width and
 * checkCacheResult from resultObj into public fields. It then builds meta, layout and body from
 * those fields and from the inherited resultCode and errorDescription. The tree is built without a
 * validity check, only JSONException is caught, and the base handler is called with null in place
 * of the raw bytes.
 */
package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.data.model.BodyData;
import it.mediaset.premiumplay.data.model.CDNData;
import it.mediaset.premiumplay.data.model.HeadData;
import it.mediaset.premiumplay.data.model.LayOutData;
import it.mediaset.premiumplay.data.model.MetaData;
import it.mediaset.premiumplay.data.model.RootLayout;
import it.mediaset.premiumplay.data.model.SwitchData;
import it.mediaset.premiumplay.data.model.SwitchDataVideo;
import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCDNJsonResponse extends BaseResponse {

    /**
     * Filled from resultObj; optString makes each one an empty string when its key is missing, and
     * they stay null when resultObj itself is absent.
     */
    public String src;
    public String height;
    public String width;
    public String checkCacheResult;

    private String contentId;
    private String cpId;
    private String type;
    /**
     * Built on every parse that gets past JSON decoding; null before handleResponse runs or when
     * the JSON can't be parsed.
     */
    private CDNData cndData;

    public GetCDNJsonResponse(AbstractNetworkService mainService, int id, String contentId, String cpId, String type) {
        super(mainService, id);
        this.contentId = contentId;
        this.cpId = cpId;
        this.type = type;

    }

    @Override
    public void handleResponse(byte[] data, String mime) {
        parseData(data);
        // Passes null rather than data, so the base handler receives no payload from this class;
        // parsing is already finished by then.
        super.handleResponse(null, mime);
    }

    private void parseData(byte[] data) {

        if (data != null) {
            String json = new String(data);
            try {

                JSONObject jsonObject = new JSONObject(json);
                commonFields(jsonObject);

                if (jsonObject != null) {
                    cndData = new CDNData();
                    HeadData head = new HeadData();

                    // systemTime is an inherited field; optLong sets it to 0 when the key is
                    // missing, and the same value is copied into cndData below.
                    systemTime = jsonObject.optLong("systemTime");
                    // This local resultObj shadows the inherited field of the same name, so the
                    // method reads the object straight from jsonObject.
                    JSONObject resultObj = jsonObject.optJSONObject("resultObj");
                    if (resultObj != null) {
                        src = resultObj.optString("src");
                        height = resultObj.optString("height");
                        width = resultObj.optString("width");
                        checkCacheResult = resultObj.optString("checkCacheResult");

                    }

                    // These builders read src, height, width, resultCode and errorDescription, so
                    // they have to run after the fields above are set.
                    ArrayList<MetaData> metaList = createMetalistArray();
                    LayOutData layout = createLayoutData();
                    BodyData bodyData = createBodyData();

                    head.setMeta(metaList);
                    head.setLayOut(layout);

                    cndData.setHead(head);
                    cndData.setBody(bodyData);
                    cndData.setSystemTime(systemTime);
                }

            } catch (JSONException e) {
                // A JSONException raised before cndData is created leaves it null; the validity
                // flag is not touched here.
                e.printStackTrace();
            }
        }
    }

    public String getContentId() {
        return contentId;
    }

    public String getCpId() {
        return cpId;
    }

    public String getType() {
        return type;
    }

    public CDNData getCdnData() {
        return cndData;
    }

    /**
     * Builds three name/content pairs: id holds cpId, result holds resultCode and code holds
     * errorDescription.
     */
    private ArrayList<MetaData> createMetalistArray() {
        ArrayList<MetaData> metaList = new ArrayList<MetaData>();

        MetaData meta = new MetaData();
        meta.setName("id");
        meta.setContent(cpId);

        metaList.add(meta);

        MetaData meta2 = new MetaData();
        meta2.setName("result");
        meta2.setContent(resultCode);
        metaList.add(meta2);

        MetaData meta3 = new MetaData();
        meta3.setName("code");
        meta3.setContent(errorDescription);
        metaList.add(meta3);

        return metaList;

    }

    private LayOutData createLayoutData() {
        // height & width obj
        LayOutData layout = new LayOutData();
        RootLayout root = new RootLayout();
        root.setHeight(height);
        root.setWidth(width);
        layout.setRoot(root);

        return layout;

    }

    /**
     * Places src three levels down (body, switch data, video), which is the only place the video
     * source appears in the tree.
     */
    private BodyData createBodyData() {
        BodyData body = new BodyData();
        SwitchData sw = new SwitchData();
        SwitchDataVideo video = new SwitchDataVideo();
        video.setSrc(src);
        sw.setVideo(video);
        body.setSwitchData(sw);

        return body;
    }

}
