/*
 * Parses a rights check for one content item. parseData reads the common fields and decides
 * whether the device is registered. When the reply is valid, it fills an
 * AggregatedContentRightsData with a bookmark and a list of variants, each carrying its own
 * optional list of solution offers. One specific error reply is turned into a valid one, so the
 * caller still gets rights data with the device marked as not registered.
 */
package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.data.model.AggregatedContentRightsData;
import it.mediaset.premiumplay.data.model.SolutionOfferData;
import it.mediaset.premiumplay.data.model.VariantsContentRights;
import it.mediaset.premiumplay.data.params.CheckAggregatedContentRightsParams;
import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCheckAggregatedContentRightsResponse extends BaseResponse {

	private AggregatedContentRightsData aggregatedContentRightsData;
	/**
	 * Taken from the constructor, not from the reply; the two-argument constructor leaves it at 0.
	 */
	private int contentID;

	public GetCheckAggregatedContentRightsResponse(AbstractNetworkService service,
			int requestid, CheckAggregatedContentRightsParams params,int contentID) {
		super(service, requestid);
		
		this.contentID = contentID;
	}

	public GetCheckAggregatedContentRightsResponse(
			AbstractNetworkService service, int requestid) {
		super(service, requestid);
	}

	@Override
	public void handleResponse(byte[] result,String LOG_TAG) {
		parseData(result);
		super.handleResponse(result,LOG_TAG);
	}
	
	private void parseData(byte[] data){
		if(data != null){
			String json = new String(data);
			try{
				JSONObject obj = new JSONObject(json);
				commonFields(obj);
				// Created before any check, so once the JSON parses the getter returns an object,
				// while malformed JSON leaves it null.
				aggregatedContentRightsData = new AggregatedContentRightsData();
				//Viene restituito un KO se il device viene scollegato
				if(obj.optString("resultCode").equalsIgnoreCase("KO")) {
					
					// Il device è scollegato quando viene restiuito un KO con errore ACN_3180
					if ( obj.optString("errorDescription").equalsIgnoreCase("ACN_3180") ) {
						// For ACN_3180 the reply is forced valid, resultCode is rewritten to OK,
						// and resultObj is taken from the raw object if present. The raw obj still
						// says KO, so the check below does not mark the device registered again.
						// Any other KO is left as commonFields set it.
						setValid(true);
						resultCode="OK";
						
						aggregatedContentRightsData.setDeviceRegisterd(false);
						if(obj.has("resultObj")) resultObj = obj.getJSONObject("resultObj");
					}
					
				}
				if(obj.optString("resultCode").equalsIgnoreCase("OK"))
					aggregatedContentRightsData.setDeviceRegisterd(true);
				
				// Example: a KO with ACN_3180 and a resultObj holding bookmark 120 and one variant
				// gives bookmark 120, one variant and device not registered. An absent bookmark
				// gives 0; variantsList is required and its absence marks the reply invalid.
				if(isValid()){
					
					// Imposto il bookmark
					aggregatedContentRightsData.setBookmark(resultObj.optInt("bookmark"));
					
					// Parsing della variantsList
					JSONArray variantsList = resultObj.getJSONArray("variantsList");
					ArrayList<VariantsContentRights> variantsContentRightsList = new ArrayList<VariantsContentRights>();
					for(int i=0; i<variantsList.length(); i++){
						JSONObject variantsListElement = variantsList.getJSONObject(i);
						VariantsContentRights variantsContentRights = new VariantsContentRights();
						variantsContentRights.setCanWatch(variantsListElement.optString("canWatch"));
						variantsContentRights.setCp_id(variantsListElement.optString("cp_id"));
						variantsContentRights.setDwnNumber(variantsListElement.optInt("dwnNumber"));
						// Stored days come from dwnMaxDays and stored hours from dwnNumberHours; a
						// missing number gives 0 and a missing string gives an empty one.
						variantsContentRights.setDwnDays(variantsListElement.optInt("dwnMaxDays"));
						variantsContentRights.setDwnHours(variantsListElement.optInt("dwnNumberHours"));
						
						//Parsing della solutionOfferList
						if(variantsListElement.has("solutionOfferList") && !variantsListElement.isNull("solutionOfferList") ){
							JSONArray solutionOfferList = variantsListElement.getJSONArray("solutionOfferList");
							ArrayList<SolutionOfferData> solutionOfferDataList = new ArrayList<SolutionOfferData>();
							for(int j=0; j<solutionOfferList.length(); j++){
								JSONObject solutionOfferElement = solutionOfferList.getJSONObject(j);
								SolutionOfferData solutionOffer = new SolutionOfferData();
								solutionOffer.setRentalPeriod(solutionOfferElement.optInt("rentalPeriod"));
								solutionOffer.setValidityPeriod(solutionOfferElement.optLong("validityPeriod"));
								solutionOffer.setRights(solutionOfferElement.optString("rights"));
								solutionOffer.setSo_id(solutionOfferElement.optString("so_id"));
								solutionOfferDataList.add(solutionOffer);
							}
							
							variantsContentRights.setSolutionOfferList(solutionOfferDataList);
						}
						variantsContentRightsList.add(variantsContentRights);
					}
					
					aggregatedContentRightsData.setVariantsList(variantsContentRightsList);
				}
			} catch (Exception e){
				setValid(false);
				e.printStackTrace();
			}
		}
	}
	
	public int getContentID() {
		return contentID;
	}
	
	public AggregatedContentRightsData getAggregatedContentRightsData() {
		return aggregatedContentRightsData;
	}
}
