package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.data.model.xml.AdvXMLObject;
import it.mediaset.premiumplay.data.params.GetAdvParams;
import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import org.json.JSONObject;

/**
 * Parses the VAST answer of an advert request into an AdvXMLObject. The response is valid when the
 * answer holds at least one Ad; a JSON answer is the server's error envelope and is never valid.
 */
public class GetAdvResponse extends BaseResponse {

    private GetAdvParams params;
    private AdvXMLObject advXMLObject;

    public GetAdvResponse(AbstractNetworkService service, int id, GetAdvParams params) {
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
        String body = new String(responseBody);
        try {
            if (body.trim().startsWith("{")) {
                commonFields(new JSONObject(body));
                setValid(false);
                return;
            }
            advXMLObject = new ParserResponse().parseXML(body);
            setValid(advXMLObject.getArrayAd() != null && !advXMLObject.getArrayAd().isEmpty());
        } catch (Exception e) {
            setValid(false);
            e.printStackTrace();
        }
    }

    public GetAdvParams getParams() {
        return params;
    }

    public AdvXMLObject getAdvXMLObject() {
        return advXMLObject;
    }
}
