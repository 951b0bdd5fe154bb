/*
 * Turns the raw JSON body of an aggregated-content-details call into an AggregatedContentDetails
 * model that callers read through getAggregated. handleResponse runs parseData first and only then
 * hands the same bytes and headers to the inherited handler. parseData calls the inherited
 * commonFields, then maps the inherited resultObj only while isValid reports true. Two independent
 * sections are read from it: a list of content-info entries, each with a nested additionalData
 * tree, and a list of variants with their audio and subtitle languages. The request params given
 * at construction are only stored and handed back by getParams.
 */
package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.data.model.AdditionalData;
import it.mediaset.premiumplay.data.model.AggregatedContentDetails;
import it.mediaset.premiumplay.data.model.AreaContratto;
import it.mediaset.premiumplay.data.model.AudioLang;
import it.mediaset.premiumplay.data.model.Category;
import it.mediaset.premiumplay.data.model.ContentInfo;
import it.mediaset.premiumplay.data.model.EtichettaEditorialeElement;
import it.mediaset.premiumplay.data.model.GeneriElement;
import it.mediaset.premiumplay.data.model.LocandinaTestata;
import it.mediaset.premiumplay.data.model.LuminosaElement;
import it.mediaset.premiumplay.data.model.SubtitlesLang;
import it.mediaset.premiumplay.data.model.UltimaVisione;
import it.mediaset.premiumplay.data.model.Variant;
import it.mediaset.premiumplay.data.params.GetAggregatedContentDetailsParams;
import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Response wrapper filled in place by handleResponse; both getters return whatever state parsing
 * left, so reading them before a response has been handled gives null for the model.
 */
public class GetAggregatedContentDetailsResponse extends BaseResponse {

	/**
	 * Stays null when data is null, when the payload is not valid, or when parsing fails before
	 * this point; if a later step throws, it is left non-null but only partly filled while
	 * validity is set to false.
	 */
	private AggregatedContentDetails aggregated;

	/**
	 * Null when the two-argument constructor was used.
	 */
	private GetAggregatedContentDetailsParams params;

    /**
     * Keeps the params that built the request so a consumer of the response can match it to its
     * request through getParams.
     */
    public GetAggregatedContentDetailsResponse(AbstractNetworkService service, int id, GetAggregatedContentDetailsParams params) {
        super(service,id);
        this.params = params;
    }

	/**
	 * Variant without request params; getParams returns null for responses built this way.
	 */
	public GetAggregatedContentDetailsResponse(AbstractNetworkService service, int id) {
		super(service,id);
	}

	@Override
	public void handleResponse(byte[] data, String headers){
		// Parsing runs before the inherited handling, so aggregated and the validity flag already
		// reflect this payload when the base class processes the response.
		parseData(data);
		super.handleResponse(data, headers);
	}

	private void parseData(byte[] data) {
        // With null data nothing is parsed: aggregated stays as it was and this method does not
        // touch the validity flag.
        if (data != null) {
            // Decodes with the platform default charset, since no charset is passed.
            String json = new String(data);

            try {
                JSONObject jsonObject = new JSONObject(json);
                // resultObj and isValid, used below, come from the base class; this call comes
                // first so they describe this payload, and the body is only mapped when isValid
                // reports true.
                commonFields(jsonObject);
                if (isValid()) {
                	aggregated = new AggregatedContentDetails();
                	// The has plus isNull pair skips both a missing key and an explicit JSON null;
                	// in either case no content-info list is set on aggregated.
                	if(resultObj.has("contentInfo") && !resultObj.isNull("contentInfo")){
                		JSONArray contentInfoListJson = resultObj.getJSONArray("contentInfo");
                		ArrayList<ContentInfo> contentInfoList = new ArrayList<>();
                		// Each array element must be a JSON object, otherwise getJSONObject throws
                		// and control jumps to the outer catch, which marks the whole response
                		// invalid.
                		for(int i=0; i<contentInfoListJson.length();i++){
                			ContentInfo contentInfo = new ContentInfo();
                			JSONObject contentInfoElement = contentInfoListJson.getJSONObject(i);
                			// optString yields an empty string for a missing key, and optInt or
                			// optLong yield 0, so absent fields never throw here; expirationDate,
                			// for example, becomes 0 when omitted.
                			contentInfo.setContentTitle(contentInfoElement.optString("contentTitle"));
                			// The JSON key is spelled contentSubTitle with a capital T; the setter
                			// name differs only in case.
                			contentInfo.setContentSubtitle(contentInfoElement.optString("contentSubTitle"));
                			contentInfo.setPcExtendedRatings(contentInfoElement.optString("pcExtendedRatings"));
                			contentInfo.setPcLevelVod(contentInfoElement.optInt("pcLevelVod"));
                			contentInfo.setIsNew(contentInfoElement.optString("isNew"));
                			contentInfo.setIsLastDays(contentInfoElement.optString("isLastDays"));
                			contentInfo.setDuration(contentInfoElement.optInt("duration"));
                			contentInfo.setExpirationDate(contentInfoElement.optLong("expirationDate"));
                			contentInfo.setDescription(contentInfoElement.optString("description"));
                			contentInfo.setCountry(contentInfoElement.optString("country"));
                			contentInfo.setYear(contentInfoElement.optString("year"));
                			contentInfo.setDirectors(contentInfoElement.optString("directors"));
                			contentInfo.setActors(contentInfoElement.optString("actors"));
                			contentInfo.setAnchors(contentInfoElement.optString("anchors"));
                			contentInfo.setGenre(contentInfoElement.optString("genre"));
                			contentInfo.setEncrypted(contentInfoElement.optString("encrypted"));
                			contentInfo.setFilter(contentInfoElement.optString("filter"));
                			contentInfo.setBroadcastChannelName(contentInfoElement.optString("broadcastChannelName"));
                			if(contentInfoElement.has("categoryList") && !contentInfoElement.isNull("categoryList")){
                				ArrayList<Category> categoryList = new ArrayList<>();
                				JSONArray categoryListJson = contentInfoElement.getJSONArray("categoryList");
                				for(int j=0;j<categoryListJson.length();j++){
                					JSONObject categoryElement = categoryListJson.getJSONObject(j);
                					Category cat = new Category();
                					cat.setCategoryId(categoryElement.optString("categoryId"));
                					cat.setCategoryName(categoryElement.optString("categoryName"));
                					categoryList.add(cat);
                				}
                			}
                			// The additionalData block runs only when the key is present and
                			// non-null, so a content entry without it gets no AdditionalData at
                			// all.
                			if(contentInfoElement.has("additionalData") && !contentInfoElement.isNull("additionalData")){
                				JSONObject additionalDataJsonElement = new JSONObject();
                				try{
                					// If the value is not a JSON object, getJSONObject throws; the
                					// catch prints the trace and the empty object created above is
                					// kept, so every optString below returns an empty string and
                					// every has check fails.
                					additionalDataJsonElement = contentInfoElement.getJSONObject("additionalData");
                				}
                				catch (Exception e){
                					e.printStackTrace();
                				}
                    			// Built whenever the additionalData key is present, even if it
                    			// fell back to the empty object.
                    			AdditionalData addData = new AdditionalData();
                    			addData.setAbbonamento(additionalDataJsonElement.optString("Abbonamento"));
                    			// AreaContratto is only attached when present; otherwise the
                    			// AdditionalData keeps whatever default its own class gives that
                    			// field.
                    			if(additionalDataJsonElement.has("AreaContratto") && !additionalDataJsonElement.isNull("AreaContratto")){
                    				AreaContratto areaContratto = new AreaContratto();
                    				JSONObject areaContrattoJsonElement = additionalDataJsonElement.getJSONObject("AreaContratto");
                    				areaContratto.setAdvPreroll(areaContrattoJsonElement.optString("AdvPreroll"));
                    				areaContratto.setADVBannerScheda(areaContrattoJsonElement.optString("ADVBannerScheda"));
                    				areaContratto.setADVBannerVideo(areaContrattoJsonElement.optString("ADVBannerVideo"));
                    				areaContratto.setADVPubblicita(areaContrattoJsonElement.optString("ADVPubblicit\u00ef\u00bf\u00bd"));
                    				areaContratto.setDWNDeviceJailbreack(areaContrattoJsonElement.optString("DWNDeviceJailbreack"));
                    				areaContratto.setDWNNumeroConsentitoTitolo(areaContrattoJsonElement.optString("DWNNumeroConsentitoTitolo"));
                    				areaContratto.setDWNNumeroGiorniMaxDevice(areaContrattoJsonElement.optString("DWNNumeroGiorniMaxDevice"));
                    				areaContratto.setDWNNumeroOreVisionePrimoPlay(areaContrattoJsonElement.optString("DWNNumeroOreVisionePrimoPlay"));
                    				// The JSON keys for the device flags use shorter names than
                    				// the setters, so "DwnPC3G" feeds setDWNPCTablet3G and
                    				// "StrPCWIFI" feeds setSTRPCTabletWIFI; keep this mapping in
                    				// step with the server keys.
                    				areaContratto.setDWNPCTablet3G(areaContrattoJsonElement.optString("DwnPC3G"));
                    				areaContratto.setDWNPCTabletWIFI(areaContrattoJsonElement.optString("DwnPCWifi"));
                    				areaContratto.setDWNSmartphone3G(areaContrattoJsonElement.optString("DwnSmartphone3G"));
                    				areaContratto.setDWNSmartphoneWIFI(areaContrattoJsonElement.optString("DwnSmartphoneWifi"));
                    				areaContratto.setDistributore(areaContrattoJsonElement.optString("Distributore"));
                    				areaContratto.setEncrypt(areaContrattoJsonElement.optString("Encrypt"));
                    				areaContratto.setSTRDeviceJailbreack(areaContrattoJsonElement.optString("STRDeviceJailbreack"));
                    				areaContratto.setSTRPCTablet3G(areaContrattoJsonElement.optString("StrPC3G"));
                    				areaContratto.setSTRPCTabletHD(areaContrattoJsonElement.optString("STRPCTabletHD"));
                    				areaContratto.setSTRPCTabletWIFI(areaContrattoJsonElement.optString("StrPCWIFI"));
                    				areaContratto.setSTRSmartphone3G(areaContrattoJsonElement.optString("StrSmartphone3G"));
                    				areaContratto.setSTRSmartphoneWIFI(areaContrattoJsonElement.optString("StrSmartphoneWifi"));
                    				areaContratto.setSTRTV(areaContrattoJsonElement.optString("StrTV"));
                    				areaContratto.setSTRTVHD(areaContrattoJsonElement.optString("StrTVHD"));
                    				areaContratto.setTemplateDistributore(areaContrattoJsonElement.optString("TemplateDistributore"));
                    				addData.setAreaContratto(areaContratto);
                    			}
                    			addData.setEpLabel(additionalDataJsonElement.optString("EpLabel"));
                    			// Editorial labels are collected in JSON array order with their
                    			// start and end values kept as strings.
                    			if(additionalDataJsonElement.has("EtichettaEditoriale") && !additionalDataJsonElement.isNull("EtichettaEditoriale")){
                    				ArrayList<EtichettaEditorialeElement> etichettaEditoriale = new ArrayList<>();
                    				JSONArray etichettaEditorialeJson = additionalDataJsonElement.getJSONArray("EtichettaEditoriale");
                    				for(int k=0;k<etichettaEditorialeJson.length();k++){
                    					EtichettaEditorialeElement el =  new EtichettaEditorialeElement();
                    					JSONObject etichettaEditorialeJsonElement = etichettaEditorialeJson.getJSONObject(k);
                    					el.setDataFine(etichettaEditorialeJsonElement.optString("DataFine"));
                    					el.setDataInizio(etichettaEditorialeJsonElement.optString("DataInizio"));
                    					el.setEtichetta(etichettaEditorialeJsonElement.optString("Etichetta"));
                    					etichettaEditoriale.add(el);
                    				}
                    				addData.setEtichettaEditoriale(etichettaEditoriale);
                    			}
                    			if(additionalDataJsonElement.has("Generi") && !additionalDataJsonElement.isNull("Generi")){
                    				ArrayList<GeneriElement> generi = new ArrayList<>();
                    				JSONArray generiJson = additionalDataJsonElement.getJSONArray("Generi");
                    				for(int k=0;k<generiJson.length();k++){
                    					GeneriElement el =  new GeneriElement();
                    					JSONObject generiJsonElement = generiJson.getJSONObject(k);
                    					el.setGenere(generiJsonElement.optString("Genere"));
                    					// A missing Posizione becomes 0 through optInt, which
                    					// places that genre first after sorting.
                    					el.setPosizione(generiJsonElement.optInt("Posizione"));
                    					generi.add(el);
                    				}
                    				// Sorts genres by Posizione ascending; Collections.sort is
                    				// stable, so equal positions keep their JSON order, and
                    				// positions 3, 1, 2 end up as 1, 2, 3.
                    				Collections.sort(generi, new Comparator<GeneriElement>() {
                    					@Override
                    					public int compare(GeneriElement lhs, GeneriElement rhs) {
											return lhs.getPosizione() - rhs.getPosizione(); // ascending order
                    					}
                    				});
                    				addData.setGeneri(generi);
                    			}
                    			// LocandinaTestata is a single object, not an array, and is
                    			// attached only when present and non-null.
                    			if(additionalDataJsonElement.has("LocandinaTestata") && !additionalDataJsonElement.isNull("LocandinaTestata")){
                    				JSONObject locandinaTestataJson = additionalDataJsonElement.getJSONObject("LocandinaTestata");
                    				LocandinaTestata el =  new LocandinaTestata();
                    				el.setFileLocandinaUrl(locandinaTestataJson.optString("FileLocandinaUrl"));
                    				el.setPosizioneTesto(locandinaTestataJson.optString("PosizioneTesto"));
                    				addData.setLocandinaTestata(el);
                    			}
                    			// Luminosa entries keep JSON order; position values are stored as
                    			// strings, not parsed.
                    			if(additionalDataJsonElement.has("Luminosa") && !additionalDataJsonElement.isNull("Luminosa")){
                    				ArrayList<LuminosaElement> luminosa = new ArrayList<>();
                    				JSONArray luminosaElementJson = additionalDataJsonElement.getJSONArray("Luminosa");
                    				for(int k=0;k<luminosaElementJson.length();k++){
                    					LuminosaElement el =  new LuminosaElement();
                    					JSONObject luminosaElementJsonElement = luminosaElementJson.getJSONObject(k);
                    					el.setDescLuminosa(luminosaElementJsonElement.optString("DescLuminosa"));
                    					el.setPosLuminosa(luminosaElementJsonElement.optString("PosLuminosa"));
                    					luminosa.add(el);
                    				}
                    				addData.setLuminosa(luminosa);
                    			}
                    			// Server keys are in Italian and map to differently named fields:
                    			// SottoTitolo to subTitle, SottoTitoloUI to contentSubTitle and,
                    			// below, TitoloUI to contentTitle.
                    			addData.setSubTitle(additionalDataJsonElement.optString("SottoTitolo"));
                    			addData.setContentSubTitle(additionalDataJsonElement.optString("SottoTitoloUI"));
                    			addData.setTipologia(additionalDataJsonElement.optString("Tipologia"));
                    			addData.setContentTitle(additionalDataJsonElement.optString("TitoloUI"));
                    			addData.setContentUniqueTitle(additionalDataJsonElement.optString("TitoloUnicoUI"));
                    			addData.setTrama(additionalDataJsonElement.optString("Trama"));
                    			// categoryID is read as an int; a missing or non-numeric value
                    			// gives 0.
                    			addData.setCategoryID(additionalDataJsonElement.optInt("categoryID"));
                    			// UltimaVisione is attached only when present and non-null; its
                    			// JSON key CodiceCanele is read exactly as spelled.
                    			if(additionalDataJsonElement.has("UltimaVisione") && !additionalDataJsonElement.isNull("UltimaVisione")){
                    				JSONObject ultimaVisioneJson = additionalDataJsonElement.getJSONObject("UltimaVisione");
                    				UltimaVisione el =  new UltimaVisione();
                    				el.setCanale(ultimaVisioneJson.optString("Canale"));
                    				el.setCodiceCanele(ultimaVisioneJson.optString("CodiceCanele"));
                    				el.setData(ultimaVisioneJson.optString("Data"));
                    				addData.setUltimaVisione(el);
                    			}
                    			contentInfo.setAdditionalData(addData);
                			}
							// Set for every content entry, whether or not additionalData was
							// present.
							contentInfo.setAvailableAlso(contentInfoElement.optString("availableAlso"));
                			// Entries are appended in JSON array order, one ContentInfo per
                			// element.
                			contentInfoList.add(contentInfo);
                		}
                		// An empty JSON array still sets an empty list, which callers can tell
                		// apart from a null list meaning the key was absent.
                		aggregated.setContentInfoList(contentInfoList);
                	}
                	// The variants section is read independently of contentInfo, so either list
                	// can be set while the other stays null.
                	if(resultObj.has("variantsList") && !resultObj.isNull("variantsList")){
                		JSONArray variantsListJson = resultObj.getJSONArray("variantsList");
                		ArrayList<Variant> variantsList = new ArrayList<>();
                		for(int i=0;i<variantsListJson.length();i++){
                			Variant variant = new Variant();
                			JSONObject variantsObj = variantsListJson.getJSONObject(i);
                			variant.setContentType(variantsObj.optString("contentType"));
                			variant.setCp_id(variantsObj.optString("cp_id"));
                			variant.setUrlPictures(variantsObj.optString("urlPictures"));
                			variant.setVideoType(variantsObj.optString("videoType"));
                			// Audio languages are attached only when the list key is present and
                			// non-null.
                			if(variantsObj.has("audioLangList") && !variantsObj.isNull("audioLangList")){
                				ArrayList<AudioLang> audioLangList = new ArrayList<>();
                				JSONArray audioLangListJson = variantsObj.getJSONArray("audioLangList");
                				for(int j=0;j<audioLangListJson.length();j++){
                					AudioLang audio = new AudioLang();
                					JSONObject audioJson = audioLangListJson.getJSONObject(j);
                					audio.setAudioId(audioJson.optString("audioId"));
                					audio.setAudioLangName(audioJson.optString("audioLangName"));
                					// isPreferred is kept as the raw string, so callers must
                					// compare its text rather than a boolean.
                					audio.setIsPreferred(audioJson.optString("isPreferred"));
                					audioLangList.add(audio);
                				}
                				variant.setAudioLangList(audioLangList);
                			}
                			// Subtitle languages follow the same has and isNull rule; a variant
                			// without them keeps no subtitle list.
                			if(variantsObj.has("subtitlesLangList") && !variantsObj.isNull("subtitlesLangList")){
                				ArrayList<SubtitlesLang> subtitlesList = new ArrayList<>();
                				JSONArray subtitlesListJson = variantsObj.getJSONArray("subtitlesLangList");
                				for(int j=0; j<subtitlesListJson.length();j++){
                					JSONObject subJson = subtitlesListJson.getJSONObject(j);
                					SubtitlesLang sub = new SubtitlesLang();
                					sub.setSubtitleId(subJson.optString("subtitleId"));
                					sub.setSubtitleLangName(subJson.optString("subtitleLangName"));
                					subtitlesList.add(sub);
                				}
                				variant.setSubtitlesLangList(subtitlesList);
                			}
                			variantsList.add(variant);
                		}
                		// Set even for an empty array, after every variant has parsed without
                		// throwing.
                		aggregated.setVariantsList(variantsList);
                	}
                }
            } catch (Exception e) {
            	// Any exception in the block, including malformed JSON or a value of the wrong
            	// JSON type, marks the response invalid; fields already assigned, including
            	// aggregated, are not rolled back.
            	setValid(false);
                e.printStackTrace();
            }
        }
    }

	/**
	 * Returns null unless a valid payload reached the parsing step; check validity before trusting
	 * a non-null result.
	 */
	public AggregatedContentDetails getAggregated() {
		return aggregated;
	}

	/**
	 * Returns the params given to the three-argument constructor, or null.
	 */
	public GetAggregatedContentDetailsParams getParams() {
		return params;
	}

}
