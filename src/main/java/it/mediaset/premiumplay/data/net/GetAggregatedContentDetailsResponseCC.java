/*
 * Turns the JSON body of an aggregated content details reply into an AggregatedContentDetails
 * model. handleResponse runs parseData first and only then hands the bytes to the base class, so
 * getAggregated is already filled when the base handler runs. parseData calls the inherited
 * commonFields on the whole reply. If the inherited validity flag is then set, it reads the
 * inherited resultObj: each contentInfo entry becomes a ContentInfo with its nested
 * additionalData, and each variantsList entry becomes a Variant with its audio and subtitle
 * languages. Any exception during this walk clears the validity flag, and whatever was built up to
 * that point stays on the object.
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
 * Holds the request params it was given and the parsed result, both exposed only through getters.
 */
public class GetAggregatedContentDetailsResponseCC extends BaseResponse {

    /**
     * Request parameters from the three-argument constructor; they stay null when the two-argument
     * constructor is used, and getParams then returns null.
     */
    private GetAggregatedContentDetailsParams params;
    /**
     * Parsed result; null while data is null, when commonFields leaves the reply invalid, or when
     * an exception occurs before it is created.
     */
    private AggregatedContentDetails aggregated;

    public GetAggregatedContentDetailsResponseCC(AbstractNetworkService mainService, int id, GetAggregatedContentDetailsParams p) {
        super(mainService, id);
        this.params = p;
    }

    public GetAggregatedContentDetailsResponseCC(AbstractNetworkService mainService, int id) {
        super(mainService, id);
    }

    @Override
    public void handleResponse(byte[] data, String mime) {
        // Parsing comes before the base handler, so aggregated and the validity flag are already
        // set when super.handleResponse runs.
        parseData(data);
        super.handleResponse(data, mime);
    }

    private void parseData(byte[] data) {
        if (data != null) {
            // Decodes the bytes with the platform default charset, so non-ASCII text comes out
            // right only when that charset matches the encoding of the reply.
            String json = new String(data);
            try {
                JSONObject jsonObject = new JSONObject(json);
                // commonFields is inherited; isValid and resultObj are read only after it has run
                // on the whole reply.
                commonFields(jsonObject);

                if (isValid()) {
                    // Created before its lists are filled, so if an exception stops parsing midway
                    // the object stays non-null but only partly filled, while the reply is marked
                    // invalid.
                    aggregated = new AggregatedContentDetails();

                    // Checking both has and isNull means an absent key and an explicit JSON null
                    // both skip the list, leaving the content info list unset on aggregated.
                    if (resultObj.has("contentInfo") && !resultObj.isNull("contentInfo")) {
                        JSONArray contentInfoListJson = resultObj.getJSONArray("contentInfo");
                        ArrayList<ContentInfo> contentInfoList = new ArrayList<ContentInfo>();
                        // Each element must be a JSON object; getJSONObject throws otherwise, and
                        // that throw goes to the outer catch and invalidates the whole reply.
                        for (int i = 0; i < contentInfoListJson.length(); i++) {
                            ContentInfo contentInfo = new ContentInfo();

                            JSONObject contentInfoElement = contentInfoListJson.getJSONObject(i);
                            // optString, optInt and optLong return an empty string or 0 for a
                            // missing key, so absent scalar fields never throw; the JSON key here
                            // is contentSubTitle while the setter is setContentSubtitle.
                            contentInfo.setContentTitle(contentInfoElement.optString("contentTitle"));
                            contentInfo.setContentSubtitle(contentInfoElement.optString("contentSubTitle"));
                            contentInfo.setPcExtendedRatings(contentInfoElement.optString("pcExtendedRatings"));
                            contentInfo.setPcLevelVod(contentInfoElement.optInt("pcLevelVod"));
                            contentInfo.setIsNew(contentInfoElement.optString("isNew"));
                            contentInfo.setIsLastDays(contentInfoElement.optString("isLastDays"));
                            contentInfo.setDuration(contentInfoElement.optInt("duration"));
                            // expirationDate is read as a long and defaults to 0 when missing or
                            // not numeric.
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

                            //categoryList
                            if (contentInfoElement.has("categoryList")
                                    && !contentInfoElement.isNull("categoryList")) {
                                ArrayList<Category> categoryList = new ArrayList<Category>();
                                JSONArray categoryListJson = contentInfoElement.getJSONArray("categoryList");

                                for (int j = 0; j < categoryListJson.length(); j++) {
                                    JSONObject categoryElement = categoryListJson.getJSONObject(j);
                                    Category cat = new Category();
                                    cat.setCategoryId(categoryElement.optString("categoryId"));
                                    cat.setCategoryName(categoryElement.optString("categoryName"));
                                    categoryList.add(cat);
                                }
                            }

                            //additionalData
                            if (contentInfoElement.has("additionalData")
                                    && !contentInfoElement.isNull("additionalData")) {

                                // Starts from an empty object so that, if getJSONObject throws
                                // because additionalData is not an object, the catch below leaves
                                // every opt call returning an empty string or 0 and every has
                                // check false, and an AdditionalData holding only defaults is
                                // still attached.
                                JSONObject additionalDataJsonElement = new JSONObject();
                                try {
                                    additionalDataJsonElement = contentInfoElement.getJSONObject("additionalData");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                AdditionalData addData = new AdditionalData();
                                // Abbonamento is read before the nested blocks; like every
                                // optString here it becomes an empty string when missing.
                                addData.setAbbonamento(additionalDataJsonElement.optString("Abbonamento"));

                                if (additionalDataJsonElement.has("AreaContratto")
                                        && !additionalDataJsonElement.isNull("AreaContratto")) {

                                    AreaContratto areaContratto = new AreaContratto();
                                    // This getJSONObject is outside the inner try, so an
                                    // AreaContratto value that is not an object throws to the
                                    // outer catch and marks the whole reply invalid.
                                    JSONObject areaContrattoJsonElement = additionalDataJsonElement.getJSONObject("AreaContratto");

                                    areaContratto.setAdvPreroll(areaContrattoJsonElement.optString("AdvPreroll"));
                                    areaContratto.setADVBannerScheda(areaContrattoJsonElement.optString("ADVBannerScheda"));
                                    areaContratto.setADVBannerVideo(areaContrattoJsonElement.optString("ADVBannerVideo"));
                                    areaContratto.setADVPubblicita(areaContrattoJsonElement.optString("ADVPubblicitï¿½"));

                                    areaContratto.setDWNDeviceJailbreack(areaContrattoJsonElement.optString("DWNDeviceJailbreack"));
                                    areaContratto.setDWNNumeroConsentitoTitolo(areaContrattoJsonElement.optString("DWNNumeroConsentitoTitolo"));
                                    areaContratto.setDWNNumeroGiorniMaxDevice(areaContrattoJsonElement.optString("DWNNumeroGiorniMaxDevice"));
                                    areaContratto.setDWNNumeroOreVisionePrimoPlay(areaContrattoJsonElement.optString("DWNNumeroOreVisionePrimoPlay"));

                                    // From here on, several JSON keys (DwnPC3G, DwnPCWifi,
                                    // StrPC3G, StrPCWIFI and others) differ from the setter names,
                                    // so a change in the reply's key spelling has to be made in
                                    // these strings.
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
                                // EpLabel is read whether or not AreaContratto was present.
                                addData.setEpLabel(additionalDataJsonElement.optString("EpLabel"));


                                if (additionalDataJsonElement.has("EtichettaEditoriale")
                                        && !additionalDataJsonElement.isNull("EtichettaEditoriale")) {

                                    ArrayList<EtichettaEditorialeElement> etichettaEditoriale = new ArrayList<EtichettaEditorialeElement>();
                                    JSONArray etichettaEditorialeJson = additionalDataJsonElement.getJSONArray("EtichettaEditoriale");

                                    // Keeps the order of the JSON array; every element must be an
                                    // object, or getJSONObject throws to the outer catch.
                                    for (int k = 0; k < etichettaEditorialeJson.length(); k++) {
                                        EtichettaEditorialeElement el = new EtichettaEditorialeElement();
                                        JSONObject etichettaEditorialeJsonElement = etichettaEditorialeJson.getJSONObject(k);
                                        el.setDataFine(etichettaEditorialeJsonElement.optString("DataFine"));
                                        el.setDataInizio(etichettaEditorialeJsonElement.optString("DataInizio"));
                                        el.setEtichetta(etichettaEditorialeJsonElement.optString("Etichetta"));
                                        etichettaEditoriale.add(el);
                                    }
                                    addData.setEtichettaEditoriale(etichettaEditoriale);
                                }

                                if (additionalDataJsonElement.has("Generi")
                                        && !additionalDataJsonElement.isNull("Generi")) {

                                    ArrayList<GeneriElement> generi = new ArrayList<GeneriElement>();
                                    JSONArray generiJson = additionalDataJsonElement.getJSONArray("Generi");

                                    for (int k = 0; k < generiJson.length(); k++) {
                                        GeneriElement el = new GeneriElement();
                                        JSONObject generiJsonElement = generiJson.getJSONObject(k);
                                        // Posizione is read with optInt, so a missing or
                                        // non-numeric value becomes 0 and takes part in the sort
                                        // below as 0.
                                        el.setGenere(generiJsonElement.optString("Genere"));
                                        el.setPosizione(generiJsonElement.optInt("Posizione"));
                                        generi.add(el);
                                    }
                                    // Sorts ascending by Posizione: for positions 3 and 1 the
                                    // comparator returns 3 - 1 = 2, so the element at 1 comes
                                    // first; Collections.sort is stable, so entries with equal
                                    // positions keep the order of the JSON array.
                                    Collections.sort(generi, new Comparator<GeneriElement>() {
                                        public int compare(GeneriElement lhs, GeneriElement rhs) {
                                            return lhs.getPosizione() - rhs.getPosizione();
                                        }
                                    });
                                    addData.setGeneri(generi);
                                }


                                if (additionalDataJsonElement.has("LocandinaTestata")
                                        && !additionalDataJsonElement.isNull("LocandinaTestata")) {

                                    // LocandinaTestata is a single object, not an array, so it is
                                    // built once and attached directly.
                                    JSONObject locandinaTestataJson = additionalDataJsonElement.getJSONObject("LocandinaTestata");
                                    LocandinaTestata el = new LocandinaTestata();
                                    el.setFileLocandinaUrl(locandinaTestataJson.optString("FileLocandinaUrl"));
                                    el.setPosizioneTesto(locandinaTestataJson.optString("PosizioneTesto"));
                                    addData.setLocandinaTestata(el);
                                }


                                if (additionalDataJsonElement.has("Luminosa")
                                        && !additionalDataJsonElement.isNull("Luminosa")) {

                                    ArrayList<LuminosaElement> luminosa = new ArrayList<LuminosaElement>();
                                    JSONArray luminosaElementJson = additionalDataJsonElement.getJSONArray("Luminosa");

                                    // Luminosa entries are kept in array order without sorting,
                                    // unlike Generi.
                                    for (int k = 0; k < luminosaElementJson.length(); k++) {
                                        LuminosaElement el = new LuminosaElement();
                                        JSONObject luminosaElementJsonElement = luminosaElementJson.getJSONObject(k);
                                        el.setDescLuminosa(luminosaElementJsonElement.optString("DescLuminosa"));
                                        el.setPosLuminosa(luminosaElementJsonElement.optString("PosLuminosa"));
                                        luminosa.add(el);
                                    }
                                    addData.setLuminosa(luminosa);
                                }

                                // SottoTitolo, SottoTitoloUI, TitoloUI and TitoloUnicoUI feed
                                // fields on AdditionalData, separate from the title and subtitle
                                // already set on ContentInfo from contentTitle and
                                // contentSubTitle.
                                addData.setSubTitle(additionalDataJsonElement.optString("SottoTitolo"));
                                addData.setContentSubTitle(additionalDataJsonElement.optString("SottoTitoloUI"));
                                addData.setTipologia(additionalDataJsonElement.optString("Tipologia"));
                                addData.setContentTitle(additionalDataJsonElement.optString("TitoloUI"));
                                addData.setContentUniqueTitle(additionalDataJsonElement.optString("TitoloUnicoUI"));
                                addData.setTrama(additionalDataJsonElement.optString("Trama"));
                                // categoryID is an int on AdditionalData; optInt gives 0 when the
                                // key is missing or its value can't be read as a number.
                                addData.setCategoryID(additionalDataJsonElement.optInt("categoryID"));

                                if (additionalDataJsonElement.has("UltimaVisione")
                                        && !additionalDataJsonElement.isNull("UltimaVisione")) {


                                    // UltimaVisione is a single object; each of its three fields
                                    // falls back to an empty string when absent.
                                    JSONObject ultimaVisioneJson = additionalDataJsonElement.getJSONObject("UltimaVisione");
                                    UltimaVisione el = new UltimaVisione();
                                    el.setCanale(ultimaVisioneJson.optString("Canale"));
                                    el.setCodiceCanele(ultimaVisioneJson.optString("CodiceCanele"));
                                    el.setData(ultimaVisioneJson.optString("Data"));
                                    addData.setUltimaVisione(el);
                                }
                                // Attached only inside this block, so a ContentInfo whose
                                // additionalData is missing or null never has additional data set
                                // here.
                                contentInfo.setAdditionalData(addData);

                            }
                            // Read after the additionalData block, so availableAlso is set on
                            // every entry whether or not additionalData exists.
                            contentInfo.setAvailableAlso(contentInfoElement.optString("availableAlso"));
                            contentInfoList.add(contentInfo);
                        }
                        aggregated.setContentInfoList(contentInfoList);
                    }
                    // Parsed independently of contentInfo, so either list can be present on
                    // aggregated without the other.
                    if (resultObj.has("variantsList") && !resultObj.isNull("variantsList")) {


                        JSONArray variantsListJson = resultObj.getJSONArray("variantsList");
                        ArrayList<Variant> variantsList = new ArrayList<Variant>();
                        for (int i = 0; i < variantsListJson.length(); i++) {

                            Variant variant = new Variant();

                            JSONObject variantsObj = variantsListJson.getJSONObject(i);

                            // contentType, cp_id, urlPictures and videoType become empty strings
                            // when missing.
                            variant.setContentType(variantsObj.optString("contentType"));
                            variant.setCp_id(variantsObj.optString("cp_id"));
                            variant.setUrlPictures(variantsObj.optString("urlPictures"));
                            variant.setVideoType(variantsObj.optString("videoType"));

                            // The audio list is set only when present and not null; otherwise the
                            // Variant's audio list is left as the Variant creates it.
                            if (variantsObj.has("audioLangList") && !variantsObj.isNull("audioLangList")) {
                                ArrayList<AudioLang> audioLangList = new ArrayList<AudioLang>();
                                JSONArray audioLangListJson = variantsObj.getJSONArray("audioLangList");

                                for (int j = 0; j < audioLangListJson.length(); j++) {
                                    AudioLang audio = new AudioLang();
                                    JSONObject audioJson = audioLangListJson.getJSONObject(j);
                                    audio.setAudioId(audioJson.optString("audioId"));
                                    audio.setAudioLangName(audioJson.optString("audioLangName"));
                                    // isPreferred is stored as the raw string, not converted to a
                                    // boolean.
                                    audio.setIsPreferred(audioJson.optString("isPreferred"));
                                    audioLangList.add(audio);
                                }
                                variant.setAudioLangList(audioLangList);
                            }

                            // The same presence rule as the audio list applies to subtitles.
                            if (variantsObj.has("subtitlesLangList") && !variantsObj.isNull("subtitlesLangList")) {
                                ArrayList<SubtitlesLang> subtitlesList = new ArrayList<SubtitlesLang>();
                                JSONArray subtitlesListJson = variantsObj.getJSONArray("subtitlesLangList");

                                for (int j = 0; j < subtitlesListJson.length(); j++) {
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
                        aggregated.setVariantsList(variantsList);
                    }
                }
            } catch (Exception e) {
                // Reached by any exception in the walk, including type mismatches from
                // getJSONArray or getJSONObject; clearing the flag is the only signal of failure,
                // because aggregated keeps whatever was built before the throw.
                setValid(false);
                e.printStackTrace();
            }
        }
    }

    /**
     * Null unless a valid reply started parsing; if an exception followed, the value may be partly
     * filled, and the validity flag is then false.
     */
    public AggregatedContentDetails getAggregated() {
        return aggregated;
    }

    public GetAggregatedContentDetailsParams getParams() {
        return params;
    }
}
