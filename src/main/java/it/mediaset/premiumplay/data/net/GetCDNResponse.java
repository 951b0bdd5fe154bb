/*
 * Turns a SMIL XML reply into a CDNData tree. handleResponse feeds the bytes to an anonymous pull
 * parser, whose parseXML walks the smil element. It builds a HeadData from the meta and layout
 * tags and a BodyData from the body, switch and video tags, then stores the result in cndData. A
 * meta named code whose value is anything but 200 also sets the inherited errorCode and
 * errorDescription. contentId and type are only carried from the constructor to the getters, so a
 * caller can tell which request this reply belongs to.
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
import it.mediaset.premiumplay.util.xml.BaseXMLPullParser;

import java.util.ArrayList;

public class GetCDNResponse extends BaseResponseXML {
	
	/**
	 * Result of parsing; it stays null until a smil tag is read, and each smil tag builds a new
	 * object in its place.
	 */
	private CDNData cndData;
	private String contentId;
	private String type;
	
	BaseXMLPullParser	responseParser	= new BaseXMLPullParser() {

		@Override
		protected void parseXML(String currentTagName) {
			
			parser.setReturnEmptyTextAsEmptyString(true);
			String tag;
			while ( (tag = parser.getNextTag()) != null) {

				if ("smil".equals(tag)) {
								
					cndData = new CDNData();
					HeadData head = new HeadData();
					ArrayList<MetaData> meta = new ArrayList<MetaData>();
					LayOutData layout = new LayOutData();
					// Children of head are read until that element ends; only meta and layout tags
					// are acted on, and any other tag is passed over.
					while ( (tag = parser.getNextInnerTagOf("head")) != null) {
						
						//---------------------------Inizio parsing META---------------------------
						if(tag.equals("meta")){
							//popolo il MetaData
							MetaData metaData = new MetaData();
							metaData.setName(parser.getAttributeValue("name"));
							metaData.setContent(parser.getAttributeValue("contentData"));
							
							// The name is compared trimmed and case-insensitively, the content
							// trimmed and exactly: name " Code " with content "404" sets errorCode
							// to "404", while content "200" leaves both error fields untouched.
							// The meta is added to the list in either case.
							if(metaData.getName().trim().equalsIgnoreCase("code"))
								if(!metaData.getContent().trim().equals("200")){
									errorCode = metaData.getContent();
									errorDescription = "CDN generic error";
								}
							meta.add(metaData);
						}
						//---------------------------Fine parsing META---------------------------
						
						
						//---------------------------Inizio parsing LAYOUT-------------------------
						if(tag.equals("layout")){
							String valTag;
							// Only root-layout children are read; each one found is passed to
							// setRoot of the single shared LayOutData, with height and width kept
							// as raw attribute strings.
							while(( (valTag = parser.getNextInnerTagOf("root-layout")) != null)){
								
								if(valTag.equals("root-layout")){
									RootLayout rootLayout = new RootLayout();
									rootLayout.setHeight( parser.getAttributeValue("height") );
									rootLayout.setWidth( parser.getAttributeValue("width") );
									
									layout.setRoot(rootLayout);		
								}
							}
							
							//aggiungo il layout ad head
							head.setLayOut(layout);
						}
						//---------------------------Fine parsing LAYOUT-------------------------		
					}
					
					//facio il setting degli oggetti meta e layout nell'oggetto head
									
					head.setMeta(meta);
					
					//facio il setting dell'oggetto head nell'oggetto principale cdnData
					
					cndData.setHead(head);
					
					//---------------------------Inizio parsing BODY-------------------------	
					while ( (tag = parser.getNextInnerTagOf("body")) != null) {
						BodyData body = new BodyData();
						
						while ( (tag = parser.getNextInnerTagOf("switch")) != null) {
							SwitchData switchData = new SwitchData();							
							
							// A SwitchDataVideo is made and passed to setVideo for every inner
							// tag, so a tag other than video yields one with no src set.
							while ( (tag = parser.getNextInnerTagOf("video")) != null) {
								//popolo l'oggetto Video di Switch
								SwitchDataVideo video = new SwitchDataVideo();
								
								if(tag.equals("video")){
									video.setSrc(parser.getAttributeValue("src"));
								}
								switchData.setVideo(video);
							}
							
							body.setSwitchData(switchData);
						}
						
						// The body is attached only when getSwitchData reports a switch, and the
						// switch loop above is the only place that sets it.
						if(body!=null && body.getSwitchData()!=null)
							cndData.setBody(body);
					}
				
					//---------------------------Fine parsing BODY-------------------------
				}
			}
		}
	};
	
	

	public GetCDNResponse(AbstractNetworkService service, int requestid, String contentId, String type) {
		super(service, requestid);
		this.contentId = contentId;
		this.type = type;
	}
	
	@Override
	public void handleResponse(byte[] result,String LOG_TAG) {

		// Parsing runs first, so cndData and the error fields are filled before the base handler
		// runs; that handler receives null rather than the bytes.
		responseParser.load(result);
		
		super.handleResponse(null,LOG_TAG);
	}


	public CDNData getCndData() {
		return cndData;
	}

	public String getContentId() {
		return contentId;
	}



	public String getType() {
		return type;
	}
}
