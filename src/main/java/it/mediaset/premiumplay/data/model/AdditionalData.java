/*
 * Holds extra descriptive metadata for a content item: subscription label, contract area,
 * editorial and genre lists, poster header, titles, plot and last-viewing record. All of it is set
 * and read through plain accessors. Only getSubscriptionName and getVodType compute anything. The
 * raw abbonamento string is first turned into a Constants.SUBSCRIPTION_NAME, and getVodType then
 * switches on that enum, so both depend on setAbbonamento having been called. List setters store
 * the reference they are given, and the getters return that same reference.
 */
package it.mediaset.premiumplay.data.model;

import it.mediaset.premiumplay.Constants;

import java.io.Serializable;
import java.util.ArrayList;

public class AdditionalData implements Serializable {
	/**
	 * Kept at 1, so Java serialization treats instances written before a compatible field change
	 * as the same class version.
	 */
	private static final long serialVersionUID = 1L;

	private String abbonamento;
	private AreaContratto areaContratto;
	private String epLabel;
	private ArrayList<EtichettaEditorialeElement> etichettaEditoriale;
	private ArrayList<GeneriElement> generi;
	private LocandinaTestata locandinaTestata;
	private ArrayList<LuminosaElement> luminosa;
	private String subTitle;
	private String contentSubTitle;
	private String tipologia;
	private String contentTitle;
	private String contentUniqueTitle;
	/**
	 * This field shares its name with its type; setUltimaVisione writes it, getUltimaVisione reads
	 * it, and no other method here touches it.
	 */
	private UltimaVisione UltimaVisione;
	private String trama;
	private int categoryID;

	/**
	 * @return the abbonamento
	 */
	public String getAbbonamento() {
		return abbonamento;
	}

	/**
	 * @param abbonamento the abbonamento to set
	 */
	public void setAbbonamento(String abbonamento) {
		this.abbonamento = abbonamento;
	}

	/**
	 * Maps the subscription to a VOD kind in two steps: getSubscriptionName parses abbonamento,
	 * then this switch groups the resulting enum. For example, "Tvod Vip" becomes TVOD_VIP and
	 * yields S_VOD, while "tvod no vip" becomes TVOD_NO_VIP and yields T_VOD. If abbonamento is
	 * null the enum is null and the switch throws NullPointerException, so set it first.
	 */
	public Constants.VOD_TYPE getVodType() {
		Constants.VOD_TYPE vodType;
		switch(getSubscriptionName()){
			case REGISTRATI:
			case FREE:
			case INFINITY:
			case TVOD_VIP:
			case SUPERVIP:
				vodType = Constants.VOD_TYPE.S_VOD;
				break;

			case TVOD:
			case TVOD_NO_VIP:
				vodType = Constants.VOD_TYPE.T_VOD;
				break;

			// Any subscription value not listed above also ends as T_VOD.
			default:
				vodType = Constants.VOD_TYPE.T_VOD;
				break;
		}
		return vodType;
	}

	/**
	 * @return the subscriptionName
	 */
	public Constants.SUBSCRIPTION_NAME getSubscriptionName() {
		// Stays null only when abbonamento is null; every non-null string produces a value.
		Constants.SUBSCRIPTION_NAME subscriptionName = null;
		if(abbonamento != null){
			// Matching is whole-string and case-insensitive, so "TVOD" never matches "TVOD VIP"
			// and the order of the tests does not change the result. Any unmatched text falls
			// through to FREE, which getVodType turns into S_VOD.
			if(abbonamento.equalsIgnoreCase("FREE"))
				subscriptionName = Constants.SUBSCRIPTION_NAME.FREE;
			else if(abbonamento.equalsIgnoreCase("REGISTRATI"))
				subscriptionName = Constants.SUBSCRIPTION_NAME.REGISTRATI;
			else if(abbonamento.equalsIgnoreCase("INFINITY"))
				subscriptionName = Constants.SUBSCRIPTION_NAME.INFINITY;
			else if(abbonamento.equalsIgnoreCase("TVOD VIP"))
				subscriptionName = Constants.SUBSCRIPTION_NAME.TVOD_VIP;
			else if(abbonamento.equalsIgnoreCase("TVOD"))
				subscriptionName = Constants.SUBSCRIPTION_NAME.TVOD;
			else if(abbonamento.equalsIgnoreCase("TVOD NO VIP"))
				subscriptionName = Constants.SUBSCRIPTION_NAME.TVOD_NO_VIP;
			else if(abbonamento.equalsIgnoreCase("SUPERVIP"))
				subscriptionName = Constants.SUBSCRIPTION_NAME.SUPERVIP;
			else
				subscriptionName = Constants.SUBSCRIPTION_NAME.FREE;
		}
		return subscriptionName;
	}
	/**
	 * @return the areaContratto
	 */
	public AreaContratto getAreaContratto() {
		return areaContratto;
	}

	/**
	 * @param areaContratto the areaContratto to set
	 */
	public void setAreaContratto(AreaContratto areaContratto) {
		this.areaContratto = areaContratto;
	}

	/**
	 * @return the epLabel
	 */
	public String getEpLabel() {
		return epLabel;
	}

	/**
	 * @param epLabel the epLabel to set
	 */
	public void setEpLabel(String epLabel) {
		this.epLabel = epLabel;
	}

	/**
	 * @return the etichettaEditoriale
	 */
	public ArrayList<EtichettaEditorialeElement> getEtichettaEditoriale() {
		return etichettaEditoriale;
	}

	/**
	 * @param etichettaEditoriale the etichettaEditoriale to set
	 */
	public void setEtichettaEditoriale(ArrayList<EtichettaEditorialeElement> etichettaEditoriale) {
		this.etichettaEditoriale = etichettaEditoriale;
	}

	/**
	 * @return the generi
	 */
	public ArrayList<GeneriElement> getGeneri() {
		return generi;
	}

	/**
	 * @param generi the generi to set
	 */
	public void setGeneri(ArrayList<GeneriElement> generi) {
		this.generi = generi;
	}

	/**
	 * @return the locandinaTestata
	 */
	public LocandinaTestata getLocandinaTestata() {
		return locandinaTestata;
	}

	/**
	 * @param locandinaTestata the locandinaTestata to set
	 */
	public void setLocandinaTestata(LocandinaTestata locandinaTestata) {
		this.locandinaTestata = locandinaTestata;
	}

	/**
	 * @return the luminosa
	 */
	public ArrayList<LuminosaElement> getLuminosa() {
		return luminosa;
	}

	/**
	 * @param luminosa the luminosa to set
	 */
	public void setLuminosa(ArrayList<LuminosaElement> luminosa) {
		this.luminosa = luminosa;
	}

	/**
	 * @return the subTitle
	 */
	public String getSubTitle() {
		return subTitle;
	}

	/**
	 * @param subTitle the subTitle to set
	 */
	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	/**
	 * @return the contentSubTitle
	 */
	public String getContentSubTitle() {
		return contentSubTitle;
	}

	/**
	 * @param contentSubTitle the contentSubTitle to set
	 */
	public void setContentSubTitle(String contentSubTitle) {
		this.contentSubTitle = contentSubTitle;
	}

	public String getTipologia() {
		return tipologia;
	}

	public void setTipologia(String tipologia) {
		this.tipologia = tipologia;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}

	public String getContentUniqueTitle() {
		return contentUniqueTitle;
	}

	public void setContentUniqueTitle(String contentUniqueTitle) {
		this.contentUniqueTitle = contentUniqueTitle;
	}

	public String getTrama() {
		return trama;
	}

	public void setTrama(String trama) {
		this.trama = trama;
	}

	public UltimaVisione getUltimaVisione() {
		return UltimaVisione;
	}

	public void setUltimaVisione(UltimaVisione ultimaVisione) {
		UltimaVisione = ultimaVisione;
	}

	public int getCategoryID() {
		return categoryID;
	}

	/**
	 * This class keeps its own categoryID, separate from the categoryId stored by GenericData and
	 * ContentData.
	 */
	public void setCategoryID(int categoryID) {
		this.categoryID = categoryID;
	}
}
