package com.telvanex.voplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.telvanex.common.VOLogger;
import com.telvanex.common.VOUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This class is responsible of :
 * <ul>
 * <li>Pulling CodecType from the FAAS server
 * <li>Sending fragmentation reports to the server
 * <li>Sending experience evaluation reports to the server
 * </ul>
 */

class VOFragmentationManager {
	// static Variables used
	private static final String TAG = VOFragmentationManager.class
			.getSimpleName();

	// operation modes
	private static final int DO_NOTHING_WITH_FAAS = -1;
	private static final int SEND_FAAS_REPORT = 0;
	private static final int GET_CODEC_EXCEPTION = 1;
	private static final int SEND_EXPERIENCE_EVALUATION = 2;

	// offline mode
	private static String offlineDatabaseUri = null;

	private static final int requestCodecException(
			final VOSystemInfo voSystemInfo, final String sdk_version,
			final boolean secondary) {
		VOLogger.logMethod(TAG, "getCodecExceptionFromServer", voSystemInfo,
				sdk_version);

		// get complete device info
		String formatedModel = voSystemInfo.deviceModel.replace(" ", "_");
		String formatedBrand = voSystemInfo.deviceBrand.replace(" ", "_");
		String formatedDevicePlatform = voSystemInfo.devicePlatform
				.replace(" ", "_");

		try {
			formatedModel = URLEncoder.encode(formatedModel, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			VOLogger.d(TAG,
					"getCodecExceptionFromServer not possible to encode formatedBuildModel - use it as is");
		}

		int apiMajorVersion = Build.VERSION.SDK_INT;
		String codecName = voSystemInfo.codecName;
		int codecColorFormat = voSystemInfo.codecColorFormat;
		String osArch = voSystemInfo.osArch;
		VOLogger.logMethod(TAG, "getDefaultCodecMode");
		String defaultQualityMode = Integer.toString(_getDefaultCodecMode(Build.VERSION.SDK_INT));

		String contentVersion = "v1.2/";

		String uriBase = "http://codec-primary.example/";
		if (secondary) {
			uriBase = "https://codec-secondary.example/";
		}

		// build request path
		String parameters = sdk_version
				+ "/" + apiMajorVersion
				+ "/" + formatedModel
				+ "/" + formatedBrand
				+ "/" + codecName
				+ "/" + codecColorFormat
				+ "/" + osArch
				+ "/" + defaultQualityMode
				+ "/" + formatedDevicePlatform;

		// build request URI
		String getURI = uriBase + contentVersion + parameters;

		VOLogger.d(TAG, "getCodecExceptionFromServer requestUri=" + getURI);

		String generatedHeader = createHeader(contentVersion, parameters,
				null);
		VOLogger.d(TAG, "getCodecExceptionFromServer payloadHash = "
				+ generatedHeader);

		HashMap<String, String> headers = new HashMap<String, String>(
				0);
		headers.put("Payload-Hash",
				generatedHeader);

		VOUtils.HttpResult result = VOUtils.sendHTTPRequest(getURI, "GET",
				null, headers);

		if (null != result) {
			if (result.responseCode >= 200 && result.responseCode < 300) {
				VOLogger.d(TAG,
						"getCodecExceptionFromServer - request succesful");
				return parseFAASCodecExceptionResponse(contentVersion + parameters,
						result);
			} else {
				VOLogger.w(TAG,
						"getCodecExceptionFromServer - request  failed");
			}
		} else {
			VOLogger.w(TAG,
					"getCodecExceptionFromServer - request failed (null)");
		}

		return DO_NOTHING_WITH_FAAS;
	}

	private static final native int _getDefaultCodecMode(int versionCode);

	private final static int parseFAASCodecExceptionResponse(String urlPath,
			VOUtils.HttpResult result) {
		VOLogger.logMethod(TAG, "parseFAASCodecExceptionResponse", urlPath,
				result);

		int codecAvailability = DO_NOTHING_WITH_FAAS;
		String headerHash = null;

		// if we get a header signature (else keep DO_NOTHING_WITH_FAAS as
		// default mode)
		if (result.headers
				.containsKey("Payload-Hash")) {
			headerHash = (String) ((List) result.headers.get(
					"Payload-Hash")).get(0);
		}

		String responseText = null;

		if (null != result.body) {
			responseText = new String(result.body);
			VOLogger.d(TAG,
					"getCodecExceptionFromServer - request response: ["
							+ responseText + "]");

			VOLogger.logMethod(TAG, "isFAASResponseValid", urlPath,
					responseText, headerHash);

			int msgLength = urlPath.length() + responseText.length();

			// Calculate the SHA-256 hash code value of the given input.
			String calculatedHash = VOUtils.bytesToHex(VOUtils
					.getSHA256Hash(urlPath + responseText + msgLength
							+ "<PAYLOAD_HASH_KEY>"));
			if (!calculatedHash.equalsIgnoreCase(headerHash)) {
				VOLogger.w(TAG,
						"getCodecExceptionFromServer - invalid FAAS response");
			} else {
				try {
					JSONObject json = new JSONObject(responseText);
					codecAvailability = json
							.getInt("codecException");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return codecAvailability;

	}

	private final static String createHeader(final String contentVersion,
			final String urlPath, final String dataInput) {
		String data = contentVersion + urlPath;
		int msgLength = contentVersion.length() + urlPath.length();
		data = data + msgLength + "<PAYLOAD_HASH_KEY>";
		if (null != dataInput) {
			data = data + dataInput + dataInput.length();
		}
		String hash = VOUtils.bytesToHex(VOUtils.getSHA256Hash(data))
				.toLowerCase();
		VOLogger.d(TAG, "createHeader: " + hash);
		return hash;
	}

	/**
	 * Send fragmentation report.
	 * @param context an ApplicationContext
	 * @param sdk_version indicates the version of the sdk that has generated this report
	 */
	static void sendFragmentationReportInternal(final Context context,
			VOSystemInfo systemInfo, String sdk_version) {

		VOLogger.logMethod(TAG, "sendFragmentationReportInternal");

		String formatedModel = systemInfo.deviceModel.replace(" ", "_");
		try {
			formatedModel = URLEncoder.encode(formatedModel, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			VOLogger.d(
					TAG,
					"sendFragmentationReportInternal not possible to encode formatedBuildModel - use it as is");
		}

		String parameters = "/" + sdk_version
				+ "/"
				+ formatedModel + "/"
				+ Build.VERSION.SDK_INT
				+ "/";
		String contentVersion = "/v1/market_info";
		String uriBase = "http://report-server.example";
		String getURI = uriBase + contentVersion + parameters;

		VOLogger.d(TAG, "sendFragmentationReportInternal - requestUri="
				+ getURI);

		String fragmentationReport = "";

		fragmentationReport += "ColorFormat=0x"
				+ Integer.toHexString(systemInfo.codecColorFormat) + "\n";
		fragmentationReport += "CodecName="
				+ systemInfo.codecName + "\n";
		fragmentationReport += "ScreenWidth="
				+ systemInfo.screenWidth + "\n";
		fragmentationReport += "ScreenHeight="
				+ systemInfo.screenHeight + "\n";
		fragmentationReport += "CPUCount="
				+ systemInfo.cpuCount + "\n";
		fragmentationReport += "CPUFrequency="
				+ systemInfo.cpuMaxFrequency + "\n";
		fragmentationReport += "CPUArch="
				+ systemInfo.osArch + "\n";
		fragmentationReport += "DevicePlatform="
				+ systemInfo.devicePlatform + "\n";
		fragmentationReport += "DeviceBrand="
				+ Build.BRAND + "\n";
		fragmentationReport += "GPUBenchmark="
				+ systemInfo.gpuTextureUpScore + "\n";
		fragmentationReport += "CPUBenchmark="
				+ systemInfo.cpuBenchmarkScore + "\n";
		fragmentationReport += "MemcopyBenchmark="
				+ systemInfo.copyBenchmarkScore;

		String generatedHeader = createHeader(contentVersion, parameters, fragmentationReport);

		HashMap<String, String> headers = new HashMap<String, String>(
				0);
		headers.put("payload-hash", generatedHeader);
		VOUtils.HttpResult result = VOUtils.sendHTTPRequest(getURI,
				"PUT", fragmentationReport.getBytes(), headers);

		if (null != result && 200 <= result.responseCode && 300 > result.responseCode) {
			VOLogger.d(TAG,
					"sendFragmentationReportInternal - request succesful");

			// get preferences to store fragmentation report done
			SharedPreferences VOPlayerActivationPrefs = context
					.getSharedPreferences(
							"quickplayerActivationPrefs",
							Context.MODE_PRIVATE);
			SharedPreferences.Editor editorSP = VOPlayerActivationPrefs
					.edit();
			editorSP.putString(
					"lastFrag_OSSignature",
					Build.VERSION.RELEASE);
			editorSP.putString(
					"lastFrag_SdkVersion",
					sdk_version);
			editorSP.commit();
		} else {
			VOLogger.w(TAG,
					"sendFragmentationReportInternal - request  failed");
		}
	}

	/**
	 * Sends experience evaluation report.<br>
	 * @param systemInfo an object containing the VOSystemInfo for the device where the player is running
	 * @param sdk_version the VOPlayer SDK version in use
	 * @param fail_value value representing the buffering performance
	 * @param success_value value representing the buffering performance
	 * @param packageName the application package name
	 * @param context used to store the reported values in the preferences
	 */
	static void sendExperienceReportInternal(VOSystemInfo systemInfo,
			String sdk_version, int fail_value, int success_value,
			String packageName, final Context context) {
		VOLogger.logMethod(TAG, "sendExperienceReportInternal");

		//Open sharedpref
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
		
		String formatedModel = systemInfo.deviceModel.replace(" ", "_");
		try {
			formatedModel = URLEncoder.encode(formatedModel, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			VOLogger.d(TAG, "sendExperienceReportInternal not possible to encode formatedBuildModel - use it as is");
		}
		
		String parameters = "/" + sdk_version
				+ "/"
				+ formatedModel + "/"
				+ Build.VERSION.SDK_INT
				+ "/" + packageName
				+ "/";
		String contentVersion = "/v1/ExperienceEvaluation";
		String uriBase = "http://evaluation-server.example";
		String getURI = uriBase + contentVersion + parameters;

		String fragmentationReport = "";

		fragmentationReport += "limit_fail="
				+ fail_value + "\n";
		fragmentationReport += "limit_success="
				+ success_value;

		String generatedHeader = createHeader(contentVersion, parameters, fragmentationReport);

		HashMap<String, String> headers = new HashMap<String, String>(
				0);
		headers.put("payload-hash", generatedHeader);
		VOUtils.HttpResult result = VOUtils.sendHTTPRequest(getURI,
				"PUT", fragmentationReport.getBytes(), headers);

		if (null != result) {
			if (200 <= result.responseCode && 300 > result.responseCode) {
				VOLogger.d(TAG,
						"sendExperienceReportInternal - request succesful");
				//Store value to preferences
				editor.putInt("SUCCESS_BUFFER", success_value);
				editor.putInt("FAIL_BUFFER", fail_value);
                editor.commit();
			} else {
				VOLogger.w(TAG,
						"sendExperienceReportInternal - request  failed");
			}
		} else {
			VOLogger.w(TAG,
					"sendExperienceReportInternal - request failed (null)");
		}
	}

	private static boolean isNetworkAvailable(Context context) {
		// network available by default
		boolean result = true;

		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if ((null == cm.getActiveNetworkInfo())
					|| (false == cm.getActiveNetworkInfo().isConnected())) {
				result = false;
			}
		} catch (SecurityException e) {
			VOLogger.e(TAG,
					"isNetworkAvailable - Security Exception returned");
		}

		return result;
	}

	static boolean runFAASRequestForCodecMode(final Context context,
			final String sdk_version) {
		VOSystemInfo systemInfo = VOSystemInfoRetriever.getSystemInfo(context);
		String version = VOPlayer.getFaasSdkVersion(context);

		VOLogger.logMethod(TAG, "runFAASRequestForCodecMode", context,
				sdk_version, version);

		boolean result = true;
		int codecException = DO_NOTHING_WITH_FAAS;

		// offline mode is disabled by default
		if (null == offlineDatabaseUri) {
			codecException = requestCodecException(systemInfo, version, false);
			if (DO_NOTHING_WITH_FAAS == codecException) {
				VOLogger.w(TAG,
						"runFAASRequestForCodecMode - primary server request failed, try secondary");
				// if request or parsing failed, retry to secondary server		
				codecException = requestCodecException(systemInfo, version, true);
			}
		} else {
			// request codec exception to the database in offline mode
			VOLogger.logMethod(TAG,
					"runFAASRequestForCodecMode in offline mode");
			codecException = OfflineFragmentationManager
					.getCodecExceptionOffline(context, systemInfo, version,
							offlineDatabaseUri);
			//reset value
			offlineDatabaseUri = null;
		}

		if (DO_NOTHING_WITH_FAAS != codecException) {
			// memorize new codec exception
			VOLogger.logMethod(TAG, "memorizeCodecException", context,
					codecException);
			// get preferences to store codec mode response
			SharedPreferences VOPlayerBenchmarkPreferences = context
					.getSharedPreferences(
							"VOPlayerBenchmarkPrefs",
							Context.MODE_PRIVATE);
			SharedPreferences.Editor editorSP = VOPlayerBenchmarkPreferences
					.edit();
			editorSP.putString(
					"lastFAAS_OSSignature",
					Build.VERSION.RELEASE);
			editorSP.putString(
					"lastFAAS_SdkVersion",
					VOPlayer.getSdkVersion(context));
			editorSP.putLong(
					"lastFAAS_RequestTime",
					System.currentTimeMillis());
			editorSP.putInt("lastCodecExceptionType",
					codecException);
			editorSP.commit();
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * Returns the codec exception type or -1 if no codec exception was returned.
	 * @param context an ApplicationContext
	 * @param isNetworkAllowed a boolean flag that shows if the FAAS server may be contacted
	 * @return the codec exception
	 */
	public static int getCodecTypeException(final Context context,
			final boolean isNetworkAllowed) {
		
		int result = DO_NOTHING_WITH_FAAS;

		VOLogger.logMethod(TAG, "getCodecTypeException", context, isNetworkAllowed);

		if (isNetworkAllowed) {
			// check if faas request is necessary
			boolean requestRequired = isFAASRequestRequired(context);
			if (requestRequired && (isNetworkAvailable(context) || (null != offlineDatabaseUri))) {
				VOLogger.d(TAG,
						"getCodecTypeException - faas request is required");
				// if necessary do it
				String sdk_version = VOPlayer.getSdkVersion(context).replace(".", "_");

				Semaphore mutex = new Semaphore(0);
				new BackgroundThread(context, sdk_version, GET_CODEC_EXCEPTION,
						mutex).start();

				boolean isExpired = false;

				try {
					isExpired = !mutex.tryAcquire(5000,
							TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					VOLogger.w(TAG,
							"getCodecTypeException - Semaphore wait interrupted");
					isExpired = true;
				}

				if (isExpired) {
					VOLogger.w(TAG,
							"getCodecTypeException - Semaphore wait expired");
				}

				context.getSharedPreferences("VOPlayerBenchmarkPrefs", Context.MODE_PRIVATE);

				// get returned codec exception
				SharedPreferences VOPlayerBenchmarkPreferences = context
						.getSharedPreferences(
								"VOPlayerBenchmarkPrefs",
								Context.MODE_PRIVATE);
				
				result = VOPlayerBenchmarkPreferences
						.getInt("lastCodecExceptionType", DO_NOTHING_WITH_FAAS);
				
				VOLogger.d(TAG, "getCodecTypeException - returning mode "+result);
			} else {
				// get result from shared preference (previous store value)
				VOLogger.d(TAG,
						"getCodecTypeException - read shared preferences");
				// get preferences and check values
				SharedPreferences VOPlayerBenchmarkPreferences = context
						.getSharedPreferences(
								"VOPlayerBenchmarkPrefs",
								Context.MODE_PRIVATE);

				if (VOPlayerBenchmarkPreferences
						.contains("lastCodecExceptionType")) {
					result = VOPlayerBenchmarkPreferences
							.getInt("lastCodecExceptionType",DO_NOTHING_WITH_FAAS);
				}
			}
		} else {
			VOLogger.d(TAG,
					"getCodecTypeException - not allowed to connect to FAAS server");
			// get preferences and check values
			SharedPreferences VOPlayerBenchmarkPreferences = context
					.getSharedPreferences(
							"VOPlayerBenchmarkPrefs",
							Context.MODE_PRIVATE);

			if (VOPlayerBenchmarkPreferences.contains(
					"lastCodecExceptionType")) {
				result = VOPlayerBenchmarkPreferences
						.getInt("lastCodecExceptionType",DO_NOTHING_WITH_FAAS);	
				VOLogger.d(TAG,
						"getCodecTypeException - pref found: "+ result);
			}
		}

		return result;
	}

	private static final boolean isFAASRequestRequired(final Context context) {
		VOLogger.logMethod(TAG, "isFAASRequestRequired", context);

		boolean result = true;

		// get preferences and check values
		SharedPreferences VOPlayerBenchmarkPreferences = context
				.getSharedPreferences("VOPlayerBenchmarkPrefs",
						Context.MODE_PRIVATE);

		if (VOPlayerBenchmarkPreferences
				.contains("lastCodecExceptionType")) {
			long lastRequestTime = VOPlayerBenchmarkPreferences.getLong(
					"lastFAAS_RequestTime",
					0L);
			if (lastRequestTime > 0) {
				// check SDK version
				String lastSDKVersion = VOPlayerBenchmarkPreferences
						.getString(
								"lastFAAS_SdkVersion",
								null);
				String lastOSVersion = VOPlayerBenchmarkPreferences
						.getString(
								"lastFAAS_OSSignature",
								null);

				// print what is done so far
				VOLogger.d(TAG, "isFAASRequestRequired, lastSDK=" + lastSDKVersion + ", lastOS=" + lastOSVersion);
				String currentSdkVersion = VOPlayer.getSdkVersion(context);
				if (Build.VERSION.RELEASE.equals(lastOSVersion)
						&& currentSdkVersion.equals(lastSDKVersion)) {
					VOLogger.d(
							TAG,
							"isFAASRequestRequired - same OS and SKD signatures, check time");
					long currentTime = System.currentTimeMillis();
					long delta = (currentTime - lastRequestTime) / 1000;
					VOLogger.d(TAG, "isFAASRequestRequired - delta=" + delta);
					if (delta > 60 * 60 * 24) {
						result = true;
					} else {
						result = false;
					}
				} else {
					result = true;
				}
			}
		} else {
			VOLogger.d(TAG,
					"isFAASRequestRequired - key not found in prefs, return true");
		}

		return result;
	}

	public static boolean isFragmentationReportRequired(Context context,
			String sdk_version) {
		boolean result = false;

		VOLogger.d(TAG,
				"isFragmentationReportRequired - check for previous report");

		// get preferences to check if report is required
		SharedPreferences VOPlayerActivationPrefs = context
				.getSharedPreferences(
						"quickplayerActivationPrefs",
						Context.MODE_PRIVATE);
		boolean OSSignatureIsNew = !VOPlayerActivationPrefs
				.getString(
						"lastFrag_OSSignature",
						"")
				.equalsIgnoreCase(Build.VERSION.RELEASE);
		boolean SDKVersionIsNew = !VOPlayerActivationPrefs
				.getString(
						"lastFrag_SdkVersion",
						"")
				.equalsIgnoreCase(
						sdk_version);

		// if new, report is required
		if (OSSignatureIsNew || SDKVersionIsNew) {
			VOLogger.d(TAG, "isFragmentationReportRequired returns true");
			result = true;
		} else {
			VOLogger.d(TAG, "isFragmentationReportRequired returns false");
		}

		return result;
	}

	/**Generate a thread to send the new experience evaluation report for the 
	 * given play.
	 * @param context the context of the app.
	 * @param sdk_version the version of the SDK
	 * @param fail_value a value describing the bufferning performance
	 * @param success_value a value describing the bufferning performance
	 */
	public static void sendExperienceReport(Context context,
			String sdk_version, int fail_value, int success_value) {

		VOLogger.logMethod(TAG, "sendExperienceReport");
		
		new BackgroundThread(context, sdk_version, fail_value,
				success_value).start();
	
	}

	/**Send a fragmentation report in a background thread for the concerned platform.
	 * Background thread mode is chosen because the process contains long benchmarks.
	 * @param context the context of the app.
	 * @param sdk_version the version of the SDK
	 */
	public static void sendFragmentationReport(final Context context,
			final String sdk_version) {

		VOLogger.logMethod(TAG, "sendFragmentationReport");
		new BackgroundThread(context, sdk_version, SEND_FAAS_REPORT, null)
				.start();

	}

	private final static class BackgroundThread extends Thread {
		private Context context = null;
		private String sdk_version = null;
		private int action = DO_NOTHING_WITH_FAAS;
		private Semaphore semaphore = null;
		private String packageName = null;
		private int fail_value = -1;
		private int success_value = -1;

		BackgroundThread(final Context context, final String sdk_version,
				final int fail_value, final int success_value) {
			this.context = context;
			this.sdk_version = sdk_version;
			this.packageName = context.getPackageName();
			this.action = SEND_EXPERIENCE_EVALUATION;
			this.semaphore = null;
			this.success_value = success_value;
			this.fail_value = fail_value;
			VOLogger.d(TAG, "new FragmentationManagerBackgroundThread for action: " + this.action);
			VOLogger.d(TAG, "new FragmentationManagerBackgroundThread fail_value: " + this.fail_value + "sucess_value:" + this.success_value);
		}

		// constructor for GET_CODEC_EXCEPTION AND SEND_FAAS_REPORT
		BackgroundThread(final Context context, final String sdk_version,
				final int action, final Semaphore semaphore) {
			this.context = context;
			this.sdk_version = sdk_version;
			this.action = action;
			this.semaphore = semaphore;
			VOLogger.d(TAG, "new FragmentationManagerBackgroundThread for action: " + this.action);
		}

		@Override
		public final void run() {
			VOLogger.d(TAG, "FragmentationManagerBackgroundThread - doInBackground, action: "
					+ this.action);

			if (SEND_FAAS_REPORT == this.action) {
				// run the deferred benchmarks before reporting
				if (VOSystemInfoRetriever.runDeferredCpuBenchmark()) {
					sendFragmentationReportInternal(this.context,
							VOSystemInfoRetriever
									.getSystemInfo(this.context),
							this.sdk_version);
				} else {
					VOLogger.w(TAG,
							"FragmentationManagerBackgroundThread run() - long benchmarks error");
				}
			} else {
				if (GET_CODEC_EXCEPTION == this.action) {
					runFAASRequestForCodecMode(this.context, this.sdk_version);
				} else {
					if (SEND_EXPERIENCE_EVALUATION == this.action) {
						// run the deferred benchmarks before reporting
						if (VOSystemInfoRetriever.runDeferredCpuBenchmark()) {
							sendExperienceReportInternal(
									VOSystemInfoRetriever
											.getSystemInfo(this.context),
									this.sdk_version, this.fail_value,
									this.success_value, this.packageName,
									this.context);
						} else {
							VOLogger.w(TAG,
									"ExperienceManagerBackgroundThread run() - long benchmarks error");
						}
					}
				}
			}

			// release Mutex if applicable
			if (null != this.semaphore) {
				this.semaphore.release();
			}
		}
	}

	/**
	 * Set offline mode and the database URI. The next codec exception request
	 * is done against this database instead of the FAAS server.
	 * @param qpOfflineModeDatabaseURI Uri for the offline Database
	 */
	public static void setOfflineMode(String qpOfflineModeDatabaseURI) {

		VOLogger.logMethod(TAG,
				"setOfflineMode with qpOfflineModeDatabaseURI = " + qpOfflineModeDatabaseURI);

		// OfflineModeDatabase is by default disabled
		offlineDatabaseUri = qpOfflineModeDatabaseURI;
	}

}
