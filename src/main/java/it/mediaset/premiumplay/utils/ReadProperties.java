/*
 * Loads a Java properties file from the app's assets into a HashMap of labels. The file name comes
 * from the BASE_LABEL string resource.
 */
package it.mediaset.premiumplay.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import it.mediaset.premiumplay.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

public class ReadProperties {

	Context context;
	
	public ReadProperties(Context context){
		this.context = context;
	}
	
	/**
	 * Returns every key and value in the file. If opening or reading fails, the stack trace is
	 * printed and whatever was copied so far is returned, an empty map if the file did not open.
	 */
	public HashMap<String, String> labelBaseRead(){ 
 
		Resources resources 			= context.getResources();
	    AssetManager assetManager 		= resources.getAssets();
		String							file_prop = resources.getString(R.string.BASE_LABEL);
		HashMap<String, String> labelBase = new HashMap<String, String>();
	    
	    InputStream inputStream = null;
	    try {
	        inputStream = assetManager.open(file_prop);
	        Properties properties 	= new Properties();
	            
	        properties.load(inputStream);
	          
	        Enumeration<Object> keys = properties.keys();
	        while (keys.hasMoreElements()) {
		        // Properties.load only produces String keys, so this cast holds for anything read
		        // from the file.
		        String key = (String) keys.nextElement();
		        labelBase.put(key, properties.getProperty(key));
	        }
	    } catch (IOException e) {
	    	e.printStackTrace();
	    } finally {
	    	// The stream is closed in finally so it is released on both success and failure.
	    	if (inputStream != null) {
	    		try {
	    			inputStream.close();
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    		}
	    	}
	    }
	          
	    return labelBase;
	   }
	 
	
}
