/*
 * User account record filled through setters. It holds identity and CRM status strings, a purchase
 * threshold, device ids, parental-control and PIN values, quality and streaming settings, a
 * profile, an extension object, and lists of clusters, packages and payments. Most flags are
 * strings rather than booleans, so their meaning depends on the text callers store. Lists are
 * stored and returned by reference without copying, so a caller that changes a returned list
 * changes this object. No constructor initializes anything, so every reference field starts null.
 */
package it.mediaset.premiumplay.data.model;

import java.util.ArrayList;

public class UserData {

	private String username;
	private String crmAccountStatus;
	private String crmAccountType;
	/**
	 * A String, not a boolean, so checks must compare text; null means it was never set.
	 */
	private String isFirstLogin;
	/**
	 * Primitive int, so it reads 0 when never set, and a real threshold of 0 looks the same.
	 */
	private int crmAccountPurchaseBlockingThresholdValue;
	/**
	 * Package-private unlike the other fields, so classes in this package can read or replace it
	 * without going through the accessors.
	 */
	ArrayList<ClusterData> clusterList;
	/**
	 * The package, payment and cluster lists are never created here; their getters return null
	 * until a setter supplies a list.
	 */
	private ArrayList<PackageData> packageList;
	private ArrayList<PaymentData> paymentList;
	private String accountDeviceId;
	private String accountDeviceIdType;
	private UserProfileData profileData;
	private String qualitySetting;
	private String statusDescription;
	/**
	 * The two level fields have different capitalization, as in getUserPCLevelEpg and
	 * getUserPcLevelVod, so a rename or search must cover both spellings.
	 */
	private String userPCLevelEpg;
	private String userPcLevelVod;
	private String userPcExtendedRatings;
	/**
	 * Flag strings are stored exactly as given; nothing here normalizes them to true or false.
	 */
	private String userRememberPinFlag;
	private String userParentalControl;
	private String streamingEnabled;
	private String flagPayPal;
	private ExtObjectData extObject;
	private String rememberPurchasePin;
	private String loglevel;

	public String getAccountDeviceId() {
		return accountDeviceId;
	}

	public void setAccountDeviceId(String accountDeviceId) {
		this.accountDeviceId = accountDeviceId;
	}

	public String getAccountDeviceIdType() {
		return accountDeviceIdType;
	}

	public void setAccountDeviceIdType(String accountDeviceIdType) {
		this.accountDeviceIdType = accountDeviceIdType;
	}

	/**
	 * Returns the stored primitive, so an unset threshold comes back as 0, not null.
	 */
	public int getCrmAccountPurchaseBlockingThresholdValue() {
		return crmAccountPurchaseBlockingThresholdValue;
	}

	public void setCrmAccountPurchaseBlockingThresholdValue(
			int crmAccountPurchaseBlockingThresholdValue) {
		this.crmAccountPurchaseBlockingThresholdValue = crmAccountPurchaseBlockingThresholdValue;
	}

	public String getUserPcLevelVod() {
		return userPcLevelVod;
	}

	public void setUserPcLevelVod( String userPcLevelVod ) {
		this.userPcLevelVod = userPcLevelVod;
	}

	public String getUserPCLevelEpg() {
		return userPCLevelEpg;
	}

	public void setUserPCLevelEpg( String userPCLevelEpg ) {
		this.userPCLevelEpg = userPCLevelEpg;
	}

	public String getUserRememberPinFlag() {
		return userRememberPinFlag;
	}

	public void setUserRememberPinFlag( String userRememberPinFlag ) {
		this.userRememberPinFlag = userRememberPinFlag;
	}

	public String getCrmAccountStatus() {
		return crmAccountStatus;
	}

	public void setCrmAccountStatus(String crmAccountStatus) {
		this.crmAccountStatus = crmAccountStatus;
	}

	public String getStatusDescription() {
		return statusDescription;
	}

	public void setStatusDescription(String statusDescription) {
		this.statusDescription = statusDescription;
	}

	public String getIsFirstLogin() {
		return isFirstLogin;
	}

	public void setIsFirstLogin(String isFirstLogin) {
		this.isFirstLogin = isFirstLogin;
	}

	public UserProfileData getProfileData() {
		return profileData;
	}

	public void setProfileData(UserProfileData profileData) {
		this.profileData = profileData;
	}

	public String getQualitySetting() {
		return qualitySetting;
	}

	public void setQualitySetting(String qualitySetting) {
		this.qualitySetting = qualitySetting;
	}

	public String getCrmAccountType() {
		return crmAccountType;
	}

	public void setCrmAccountType(String crmAccountType) {
		this.crmAccountType = crmAccountType;
	}

	/**
	 * Returns the stored list itself, so adding to it changes this UserData.
	 */
	public ArrayList<PackageData> getPackageList() {
		return packageList;
	}

	public void setPackageList(ArrayList<PackageData> packageList) {
		this.packageList = packageList;
	}

	public String getUserPcExtendedRatings() {
		return userPcExtendedRatings;
	}

	public void setUserPcExtendedRatings(String userPcExtendedRatings) {
		this.userPcExtendedRatings = userPcExtendedRatings;
	}

	/**
	 * @return the userParentalControl
	 */
	public String getUserParentalControl()
	{
		return userParentalControl;
	}

	/**
	 * @param userParentalControl
	 *            the userParentalControl to set
	 */
	public void setUserParentalControl( String userParentalControl )
	{
		this.userParentalControl = userParentalControl;
	}

	/**
	 * @return the streamingEnabled
	 */
	public String getStreamingEnabled()
	{
		return streamingEnabled;
	}

	/**
	 * @param streamingEnabled
	 *            the streamingEnabled to set
	 */
	public void setStreamingEnabled( String streamingEnabled )
	{
		this.streamingEnabled = streamingEnabled;
	}

	/**
	 * @return the username
	 */
	public String getUsername()
	{
		return username;
	}

	/**
	 * @param username
	 *            the username to set
	 */
	public void setUsername( String username )
	{
		this.username = username;
	}

	/**
	 * @return the flagPayPal
	 */
	public String getFlagPayPal()
	{
		return flagPayPal;
	}

	/**
	 * @param flagPayPal
	 *            the flagPayPal to set
	 */
	public void setFlagPayPal( String flagPayPal )
	{
		this.flagPayPal = flagPayPal;
	}

	/**
	 * @return the extObject
	 */
	public ExtObjectData getExtObject()
	{
		return extObject;
	}

	/**
	 * @param extObject
	 *            the extObject to set
	 */
	public void setExtObject( ExtObjectData extObject )
	{
		this.extObject = extObject;
	}

	/**
	 * @return the paymentList
	 */
	public ArrayList<PaymentData> getPaymentList()
	{
		// Same by-reference behaviour as the package list; null until setPaymentList runs.
		return paymentList;
	}

	/**
	 * @param paymentList
	 *            the paymentList to set
	 */
	public void setPaymentList( ArrayList<PaymentData> paymentList )
	{
		this.paymentList = paymentList;
	}

	/**
	 * Returns the same list that code in this package can reach through the field directly.
	 */
	public ArrayList<ClusterData> getClusterList()
	{
		return clusterList;
	}

	public void setClusterList( ArrayList<ClusterData> clusterList )
	{
		this.clusterList = clusterList;
	}

	/**
	 * Restituisce l'informazione che indica se l'utente ha attiva
	 * l'opzione 'ricorda pin acquisti'
	 */
	public String getRememberPurchasePin() {
		return rememberPurchasePin;
	}

	/**
	 * The parameter name differs from the field, but the value is assigned unchanged; no JSON
	 * parsing happens here.
	 */
	public void setRememberPurchasePin( String rememberJson ) {
		this.rememberPurchasePin = rememberJson;
	}
	
	/**
	 * loglevel is text; nothing here maps it to a logging level.
	 */
	public String getLoglevel()
	{
		return loglevel;
	}

	public void setLoglevel( String loglevel )
	{
		this.loglevel = loglevel;
	}
	
}
