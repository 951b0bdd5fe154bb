/*
 * Rights-acquisition task that holds a content identifier, a provider id, a content type and a
 * flag choosing download or streaming licensing. The background step returns a result with a null
 * message and a false flag. Private helpers read a file or a URL into a string, build an XML
 * custom-data block that carries the network session cookie, and pick an override license URL for
 * downloads.
 */
package it.mediaset.premiumplay.discretix.task;

import android.app.Activity;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.data.ServerDataManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

public class DrmTask extends DxAsyncTaskBase {
	/**
	 * Set only by the second constructor; the default false selects streaming.
	 */
	boolean isForDownload=false;
	String identifierId;
	String cp_id;
	String contentType;
	
	public DrmTask(Activity activity, String _identifierId, String _cp_id, String _contentType ) {
		super(activity, "Acquiring Rights");
		identifierId= _identifierId;
		cp_id=_cp_id;
		contentType=_contentType;
		
	}
	public DrmTask(Activity activity, boolean _isForDownload, String _identifierId, String _cp_id, String _contentType ) {
		super(activity, "Acquiring Rights");
		isForDownload=_isForDownload;
		identifierId=_identifierId;
		cp_id=_cp_id;
		contentType=_contentType;
	}
	


	/**
	 * new File never yields null; exists() is true for directories as well as files.
	 */
	public static boolean checkFileExists(String path) {
		File file = new File(path);
		if (file != null && file.exists()) {
			return true;
		}
		return false;
	}


	@Override
	protected DxResult doInBackground(Void... arg0) {
		String userMessage = null;
		Boolean isPassed = false;
		System.currentTimeMillis();
		System.currentTimeMillis();

		return new DxResult(userMessage, isPassed);
	}

	private String readFile(String path) throws IOException {

		Reader reader = null;
		try {
			reader = new BufferedReader(new FileReader(path));
			StringBuilder builder = new StringBuilder();
			char[] buffer = new char[8192];
			int read;
			while ((read = reader.read(buffer, 0, buffer.length)) > 0) {
				builder.append(buffer, 0, read);
			}
			return builder.toString();
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
	}

	private String readUrl(String path) throws IOException {
		StringBuilder customData = new StringBuilder();
		BufferedReader bufferedReader = null;

		try {
			URL theUrl = new URL(path);
			bufferedReader = new BufferedReader(
					new InputStreamReader(theUrl.openConnection()
							.getInputStream()));
			String inputLine;

			// readLine drops line terminators, so the lines are joined with nothing between them:
			// "a\nb" becomes "ab".
			while ((inputLine = bufferedReader.readLine()) != null)
				customData.append(inputLine);

		} finally {
			if (bufferedReader != null) {
				bufferedReader.close();
			}
		}
		return customData.toString();
	}
	
	private String getCustomData() throws IOException {
		

		// An empty string when there is no cookie, so the cookie element is still present but
		// empty.
		String cookieValue="";
		if(ServerDataManager.getInstance().getNetworkService().getAvsCookie()!=null)
			 cookieValue=ServerDataManager.getInstance().getNetworkService().getAvsCookie().getValue();
		
		String customData = "<Auth><cookie>"+cookieValue+"</cookie><contentId>"+cp_id+"</contentId><type>" + contentType + "</type><channel>"+Constants.CHANNEL+"</channel><licenseType>streaming</licenseType></Auth>";
		// The two XML blocks differ only in the licenseType text, streaming or download.
		if(isForDownload)
		{
			customData = "<Auth><cookie>"+cookieValue+"</cookie><contentId>"+cp_id+"</contentId><type>" + contentType + "</type><channel>"+Constants.CHANNEL+"</channel><licenseType>download</licenseType></Auth>";

		}
		

		return customData;
	}

	private String getCustomUrl() {
		// An override is returned only for downloads and only when the property is non-null and
		// non-empty; every other case yields null.
		if(isForDownload)
		{String url=ServerDataManager.getInstance().getDataModel().getStringProperty("app.override.licenseurl");
		if(url!=null && !url.equals(""))
			return url;
		}

		return null;
	}

	private String[] getCookiesArry() {
		

		return null;

	}
}
