/*
 * Keeps the app's small persistent values in one private SharedPreferences file: login details,
 * cached content strings per id, CDN data, settings switches and logging rows. init must run
 * first, because it is the only place prefs is assigned, and every other method would throw
 * NullPointerException on a null prefs. Each store method writes through its own editor and
 * commit, which saves synchronously before returning. Only the remove methods for series, seasons
 * and videos pass commit's success flag back to the caller. Cached content for an id goes under a
 * fixed prefix joined to that id.
 */
package it.mediaset.premiumplay.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import it.mediaset.premiumplay.InfinityApplication;

import java.util.Map;

public class DataPreferenceStore{

    private SharedPreferences prefs;

    private static final String PREFS = "data_store";

    public void init(Activity activity){
        // Calling init again reopens the same named file and reruns the download defaults, which
        // only fill in a missing value.
        prefs = activity.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        initDownloadPrefs();
    }
	


    public void storeLoginRememberUser(boolean bool){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("login_remember_user", bool);
        editor.commit();
    }
    
    public boolean retrieveLoginRememberUser(){
        return prefs.getBoolean("login_remember_user", false);
    }

    public void storeLoginMail(String mail){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("login_mail", mail);
        editor.commit();
    }

    public String retrieveLogiMail(){
        return prefs.getString("login_mail", null);
    }

    public void storeUsername(String username){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("login_username", username);
        editor.commit();
    }

    public String retrieveUsername(){
        return prefs.getString("login_username", null);
    }

    public String retrievePassword() {
        return prefs.getString("login_password", null);
    }

    public void storePassword(String string) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("login_password", string);
        editor.commit();
    }
    
    public String retrieveVideoContent(String id) {
    	// Keys are the prefix joined to the id with no separator, so storeVideoContent("42", data)
    	// and retrieveVideoContent("42") both use video_content42. A null result means nothing is
    	// stored for that id.
    	return prefs.getString("video_content"+id, null);
    }

    public boolean isVideoDataPresentOnDevice(){
        Map<String, ?> keys = prefs.getAll();
        boolean dataIsPresent=false;
        for(Map.Entry<String,?> entry : keys.entrySet()){
            // Scans every stored entry and stops at the first key with the video_content prefix
            // that still holds a non-null string; returns false when the file is empty or no such
            // key exists.
            if(entry.getKey() != null && entry.getKey().startsWith("video_content") && prefs.getString(entry.getKey(),null)!=null){
                dataIsPresent = true;
                break;
            }
        }

        return dataIsPresent;
    }
   

    public String retrieveSerie(String id) {
    	return prefs.getString("serie_content"+id, null);
    }

    public void storeSerie(String serieId, String data) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("serie_content"+serieId, data);
        editor.commit();
    }

    public boolean removeSerie(String serieId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("serie_content"+serieId);
        return editor.commit();
    }

  

    public String retrieveSeason(String id) {
    	return prefs.getString("season_content"+id, null);
    }

    public void storeSeason(String serieId, String data) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("season_content"+serieId, data);
        editor.commit();
    }

    public boolean removeSeason(String serieId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("season_content"+serieId);
        return editor.commit();
    }
    
    public void storeVideoContent(String videoId, String data) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("video_content"+videoId, data);
        editor.commit();
    }

    public boolean removeVideoContent(String videoId) {
          SharedPreferences.Editor editor = prefs.edit();
          // Putting null into a SharedPreferences editor acts as a remove, so the key is deleted
          // rather than kept with a null value, and isVideoDataPresentOnDevice stops counting it.
          editor.putString("video_content"+videoId, null);
          return editor.commit(); 
    }


    public void storeCDNData(String cdnData) {
    	InfinityApplication.log.d("storeCDN for STOP_CONTENT about to storeCDNData");
        SharedPreferences.Editor editor = prefs.edit();
        // Plain and cast CDN data use separate keys, CDN and CDN_CAST, so storing or removing one
        // leaves the other in place.
        editor.putString("CDN", cdnData);
        editor.commit();
        InfinityApplication.log.d("storeCDN for STOP_CONTENT storeCDNData executed");
    }

    public void storeCastCDNData(String cdnData) {
    	InfinityApplication.log.d("storeCDN for CAST_STOP_CONTENT about to storeCastCDNData");
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putString("CDN_CAST", cdnData);
    	editor.commit();
    	InfinityApplication.log.d("storeCDN for CAST_STOP_CONTENT storeCastCDNData executed");
    }
    
    public String retrieveCDNData() {
    	return prefs.getString("CDN", null);
    }

    public String retrieveCastCDNData() {
    	return prefs.getString("CDN_CAST", null);
    }
    
    public void removeCDNData() {
    	SharedPreferences.Editor editor = prefs.edit();
        editor.remove("CDN");
      //save the data to memory 
        editor.commit();
        return;
    }

    public void removeCastCDNData() {
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.remove("CDN_CAST");
    	//save the data to memory 
    	editor.commit();
    	return;
    }
    
    /**
     * The settings methods take the key from the caller and share the file with the fixed keys
     * used elsewhere in this class, so a caller key such as CDN would overwrite that value, and
     * reading a key with a getter of another type throws ClassCastException.
     */
    public boolean retrieveSettingsSwitch(String value, boolean defaultValue) {
    	return prefs.getBoolean(value, defaultValue);
    }

    public void storeSettingsSwitch(String switchName, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(switchName, value);
        editor.commit();
    }
    
    public int retrieveSettingsInt(String value, int defaultValue) {
    	return prefs.getInt(value, defaultValue);
    }

    public void storeSettingsInt(String elementInt, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(elementInt, value);
        editor.commit();
    }
    
    public String retrieveSettingsList(String value, String defaultValue) {
    	return prefs.getString(value, defaultValue);
    }

    public void storeSettingsList(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }
    

    public void storePurchasePin(String key, String string) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, string);
        editor.commit();
    }

    /**
     * Reads the fixed key purchasePin whatever argument is passed, so it only finds a pin that
     * storePurchasePin saved under the key purchasePin.
     */
    public String retrievePurchasePin(String ke){
        return prefs.getString("purchasePin", null);
    }

    public String retrieveLoggingRows() {
        return prefs.getString("logging_rows", null);
    }
    
    public void resetLoggingRows() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("logging_rows");
        editor.commit();
        return;
    }

    public void storeLoggingRows(String rows) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("logging_rows", rows);
        editor.commit();
    }

    
    public void saveLoggingsSentDate(){
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("logging_rows_sent_date");
        // Overwrites any earlier time with the current time in milliseconds since the epoch.
        editor.putLong("logging_rows_sent_date",System.currentTimeMillis());
        editor.commit();
    }
    public void updateLoggingsSentDate() {
        long loggingsSentDate = prefs.getLong("logging_rows_sent_date", -1);
        // Only fills in the time when none is stored, with -1 as the not-stored marker; an
        // existing time is left unchanged.
        if(loggingsSentDate == -1){
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("logging_rows_sent_date");
            editor.putLong("logging_rows_sent_date",System.currentTimeMillis());
            editor.commit();
        }
    }

    public long getLoggingsSentDate(){
        // When no time is stored, the current time comes back, so an elapsed time computed from it
        // is zero rather than a large value.
        return prefs.getLong("logging_rows_sent_date", System.currentTimeMillis());
    }

    public void initDownloadPrefs(){
    	// Sets automaticDownload to true only when the key is absent, so a value the user switched
    	// to false survives later init calls.
    	if (!prefs.contains("automaticDownload"))
    		storeSettingsSwitch("automaticDownload", true);
    }
    
    public void clearDownloadPreferences(){
    	// Unlike initDownloadPrefs, this overwrites both download switches with true whatever
    	// their current values.
    	storeSettingsSwitch("automaticDownload", true);
    	storeSettingsSwitch("Download3gKey", true);
    }
}
