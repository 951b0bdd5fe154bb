package it.mediaset.premiumplay.data.model;

import java.io.Serializable;

/**
 * Serializable holder of per-contract settings, grouped as distributor, STR, advertisement,
 * encryption and DWN fields. Every value is held as a String, including the DWNNumero counts, so
 * callers do any parsing and must handle null for values that were never set.
 */
public class AreaContratto implements Serializable {

    /**
     * Keep this value fixed; changing it breaks deserialization of instances stored with the
     * current value.
     */
    private static final long serialVersionUID = 1L;

    /*Distributor fields*/
    private String Distributore;
    private String TemplateDistributore;
    /*STR fields*/
    private String STRSmartphoneWIFI;
    /**
     * Smartphone and PCTablet settings come in WIFI and 3G pairs. Each field is set on its own,
     * and nothing here keeps a pair consistent.
     */
    private String STRSmartphone3G;
    private String STRPCTabletHD;
    private String STRPCTabletWIFI;
    private String STRPCTablet3G;
    private String STRTV;
    private String STRTVHD;
    /**
     * This STR value is separate from DWNDeviceJailbreack; each has its own accessor pair.
     */
    private String STRDeviceJailbreack;
    /*Advertisement fields*/
    private String ADVPubblicita;
    /**
     * This is the only advertisement field in mixed case, so its accessors are getAdvPreroll and
     * setAdvPreroll rather than an ADV prefix.
     */
    private String AdvPreroll;
    private String ADVBannerScheda;
    private String ADVBannerVideo;
    /*Encryption*/
    private String Encrypt;
    /* DWN Fields */
    private String DWNDeviceJailbreack;
    private String DWNPCTabletWIFI;
    private String DWNPCTablet3G;
    private String DWNSmartphoneWIFI;
    private String DWNSmartphone3G;
    /**
     * These counts arrive as text. No parsing or range check happens in this class.
     */
    private String DWNNumeroGiorniMaxDevice;
    private String DWNNumeroOreVisionePrimoPlay;
    private String DWNNumeroConsentitoTitolo;

    /**
     * @return the advPreroll
     */
    public String getAdvPreroll() {
        return AdvPreroll;
    }

    /**
     * @param advPreroll the advPreroll to set
     */
    public void setAdvPreroll(String advPreroll) {
        // Field names differ from the parameters only in letter case, and Java is case-sensitive,
        // so the assignment needs no this. If a parameter were renamed to exactly the field name,
        // the line would assign the parameter to itself and leave the field unchanged.
        AdvPreroll = advPreroll;
    }

    /**
     * @return the aDVBannerScheda
     */
    public String getADVBannerScheda() {
        return ADVBannerScheda;
    }

    /**
     * @param aDVBannerScheda the aDVBannerScheda to set
     */
    public void setADVBannerScheda(String aDVBannerScheda) {
        // Each parameter is the field name with a lower-case first letter; the same rule applies
        // to every setter below.
        ADVBannerScheda = aDVBannerScheda;
    }

    /**
     * @return the aDVBannerVideo
     */
    public String getADVBannerVideo() {
        return ADVBannerVideo;
    }

    /**
     * @param aDVBannerVideo the aDVBannerVideo to set
     */
    public void setADVBannerVideo(String aDVBannerVideo) {
        ADVBannerVideo = aDVBannerVideo;
    }

    /**
     * @return the aDVPubblicita
     */
    public String getADVPubblicita() {
        return ADVPubblicita;
    }

    /**
     * @param aDVPubblicita the aDVPubblicita to set
     */
    public void setADVPubblicita(String aDVPubblicita) {
        ADVPubblicita = aDVPubblicita;
    }

    /**
     * @return the dWNDeviceJailbreack
     */
    public String getDWNDeviceJailbreack() {
        return DWNDeviceJailbreack;
    }

    /**
     * @param dWNDeviceJailbreack the dWNDeviceJailbreack to set
     */
    public void setDWNDeviceJailbreack(String dWNDeviceJailbreack) {
        DWNDeviceJailbreack = dWNDeviceJailbreack;
    }

    /**
     * @return the dWNNumeroConsentitoTitolo
     */
    public String getDWNNumeroConsentitoTitolo() {
        return DWNNumeroConsentitoTitolo;
    }

    /**
     * @param dWNNumeroConsentitoTitolo the dWNNumeroConsentitoTitolo to set
     */
    public void setDWNNumeroConsentitoTitolo(String dWNNumeroConsentitoTitolo) {
        DWNNumeroConsentitoTitolo = dWNNumeroConsentitoTitolo;
    }

    /**
     * @return the dWNNumeroGiorniMaxDevice
     */
    public String getDWNNumeroGiorniMaxDevice() {
        return DWNNumeroGiorniMaxDevice;
    }

    /**
     * @param dWNNumeroGiorniMaxDevice the dWNNumeroGiorniMaxDevice to set
     */
    public void setDWNNumeroGiorniMaxDevice(String dWNNumeroGiorniMaxDevice) {
        DWNNumeroGiorniMaxDevice = dWNNumeroGiorniMaxDevice;
    }

    /**
     * @return the dWNNumeroOreVisionePrimoPlay
     */
    public String getDWNNumeroOreVisionePrimoPlay() {
        return DWNNumeroOreVisionePrimoPlay;
    }

    /**
     * @param dWNNumeroOreVisionePrimoPlay the dWNNumeroOreVisionePrimoPlay to set
     */
    public void setDWNNumeroOreVisionePrimoPlay(String dWNNumeroOreVisionePrimoPlay) {
        DWNNumeroOreVisionePrimoPlay = dWNNumeroOreVisionePrimoPlay;
    }

    /**
     * @return the dWNPCTablet3G
     */
    public String getDWNPCTablet3G() {
        return DWNPCTablet3G;
    }

    /**
     * @param dWNPCTablet3G the dWNPCTablet3G to set
     */
    public void setDWNPCTablet3G(String dWNPCTablet3G) {
        DWNPCTablet3G = dWNPCTablet3G;
    }

    /**
     * @return the dWNPCTabletWIFI
     */
    public String getDWNPCTabletWIFI() {
        return DWNPCTabletWIFI;
    }

    /**
     * @param dWNPCTabletWIFI the dWNPCTabletWIFI to set
     */
    public void setDWNPCTabletWIFI(String dWNPCTabletWIFI) {
        DWNPCTabletWIFI = dWNPCTabletWIFI;
    }

    /**
     * @return the dWNSmartphone3G
     */
    public String getDWNSmartphone3G() {
        return DWNSmartphone3G;
    }

    /**
     * @param dWNSmartphone3G the dWNSmartphone3G to set
     */
    public void setDWNSmartphone3G(String dWNSmartphone3G) {
        DWNSmartphone3G = dWNSmartphone3G;
    }

    /**
     * @return the dWNSmartphoneWIFI
     */
    public String getDWNSmartphoneWIFI() {
        return DWNSmartphoneWIFI;
    }

    /**
     * @param dWNSmartphoneWIFI the dWNSmartphoneWIFI to set
     */
    public void setDWNSmartphoneWIFI(String dWNSmartphoneWIFI) {
        DWNSmartphoneWIFI = dWNSmartphoneWIFI;
    }

    /**
     * @return the distributore
     */
    public String getDistributore() {
        return Distributore;
    }

    /**
     * @param distributore the distributore to set
     */
    public void setDistributore(String distributore) {
        Distributore = distributore;
    }

    /**
     * @return the encrypt
     */
    public String getEncrypt() {
        // The raw string is returned as is. Nothing here reads it as a flag.
        return Encrypt;
    }

    /**
     * @param encrypt the encrypt to set
     */
    public void setEncrypt(String encrypt) {
        Encrypt = encrypt;
    }

    /**
     * @return the sTRDeviceJailbreack
     */
    public String getSTRDeviceJailbreack() {
        return STRDeviceJailbreack;
    }

    /**
     * @param sTRDeviceJailbreack the sTRDeviceJailbreack to set
     */
    public void setSTRDeviceJailbreack(String sTRDeviceJailbreack) {
        STRDeviceJailbreack = sTRDeviceJailbreack;
    }

    /**
     * @return the sTRPCTablet3G
     */
    public String getSTRPCTablet3G() {
        return STRPCTablet3G;
    }

    /**
     * @param sTRPCTablet3G the sTRPCTablet3G to set
     */
    public void setSTRPCTablet3G(String sTRPCTablet3G) {
        STRPCTablet3G = sTRPCTablet3G;
    }

    /**
     * @return the sTRPCTabletHD
     */
    public String getSTRPCTabletHD() {
        return STRPCTabletHD;
    }

    /**
     * @param sTRPCTabletHD the sTRPCTabletHD to set
     */
    public void setSTRPCTabletHD(String sTRPCTabletHD) {
        STRPCTabletHD = sTRPCTabletHD;
    }

    /**
     * @return the sTRPCTabletWIFI
     */
    public String getSTRPCTabletWIFI() {
        return STRPCTabletWIFI;
    }

    /**
     * @param sTRPCTabletWIFI the sTRPCTabletWIFI to set
     */
    public void setSTRPCTabletWIFI(String sTRPCTabletWIFI) {
        STRPCTabletWIFI = sTRPCTabletWIFI;
    }

    /**
     * @return the sTRSmartphone3G
     */
    public String getSTRSmartphone3G() {
        return STRSmartphone3G;
    }

    /**
     * @param sTRSmartphone3G the sTRSmartphone3G to set
     */
    public void setSTRSmartphone3G(String sTRSmartphone3G) {
        STRSmartphone3G = sTRSmartphone3G;
    }

    /**
     * @return the sTRSmartphoneWIFI
     */
    public String getSTRSmartphoneWIFI() {
        return STRSmartphoneWIFI;
    }

    /**
     * @param sTRSmartphoneWIFI the sTRSmartphoneWIFI to set
     */
    public void setSTRSmartphoneWIFI(String sTRSmartphoneWIFI) {
        STRSmartphoneWIFI = sTRSmartphoneWIFI;
    }

    /**
     * @return the sTRTV
     */
    public String getSTRTV() {
        return STRTV;
    }

    /**
     * @param sTRTV the sTRTV to set
     */
    public void setSTRTV(String sTRTV) {
        STRTV = sTRTV;
    }

    /**
     * @return the sTRTVHD
     */
    public String getSTRTVHD() {
        return STRTVHD;
    }

    /**
     * @param sTRTVHD the sTRTVHD to set
     */
    public void setSTRTVHD(String sTRTVHD) {
        STRTVHD = sTRTVHD;
    }

    /**
     * @return the templateDistributore
     */
    public String getTemplateDistributore() {
        return TemplateDistributore;
    }

    /**
     * @param templateDistributore the templateDistributore to set
     */
    public void setTemplateDistributore(String templateDistributore) {
        TemplateDistributore = templateDistributore;
    }
}
