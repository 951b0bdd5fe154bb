/*
 * Builds the settings screen model. The constructor initialises a preference store for the
 * activity, then updateFields clears the shared SettingsData and adds three sections in order: the
 * automatic download switch, the 3G download switch and the download quality list. Labels and
 * defaults come from the ServerDataManager data model, and each current value is read from the
 * store under the section's key. getSettings returns that same SettingsData instance, which any
 * later updateFields call rewrites.
 */
package it.mediaset.premiumplay.user.settings;

import android.app.Activity;

import it.mediaset.premiumplay.data.DataModel;
import it.mediaset.premiumplay.data.DataPreferenceStore;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.SettingsData;

import java.util.ArrayList;

public class SettingsFactory {

	private SettingsData settings;

	private DataPreferenceStore dataStore;

	private Activity activity;

	public SettingsFactory(Activity _activity) {

		activity = _activity;
		// The store must be initialised before updateFields, which reads every section's current
		// value from it.
		dataStore = new DataPreferenceStore();
		dataStore.init(_activity);
		settings = new SettingsData();

		updateFields();

	}

	/**
	 * Maps an index to a quality value string: 0 is low, 1 is mid and 2 is high. An out-of-range
	 * index such as 3 or -1 throws inside the try, the trace is printed, and the mid value is
	 * returned.
	 */
	public static String getDownloadQualityValue(int index) {

		String valueDownloadQ = "app.settings.DownloadQualityMidValue";
		String[] values = {"app.settings.DownloadQualityLowValue", "app.settings.DownloadQualityMidValue",
			"app.settings.DownloadQualityHighValue"};
		try {
			valueDownloadQ = values[index];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return valueDownloadQ;

	}

	public void updateFields() {

		// Reset before the three sections are added again; the constructor and any later refresh
		// both go through here.
		settings.clean();

		SettingsSwitchElement autoDownload = new SettingsSwitchElement();

		String autoDownload_txt = getStrProperty("app.label.settings.AutomaticDownload");
		autoDownload.setSectionTitle(autoDownload_txt);
		autoDownload.setDescription(getStrProperty("app.label.settings.AutomaticDownloadDesc"));

		autoDownload.setKey("automaticDownload");
		autoDownload.setValue(
			dataStore.retrieveSettingsSwitch(
				autoDownload.getKey(),
				getBoolProperty("app.settings.AutomaticDownloadDefValue")
			)
		);

		settings.addSettingsSection(autoDownload);

		SettingsSwitchElement download3g = new SettingsSwitchElement();

		String download3g_txt = getStrProperty("app.label.settings.Dowload3G");
		download3g.setSectionTitle(download3g_txt);
		download3g.setDescription(getStrProperty("app.label.settings.Dowload3GDesc"));

		download3g.setKey("Download3gKey");
		download3g.setValue(
			dataStore.retrieveSettingsSwitch(
				download3g.getKey(),
				getBoolProperty("app.settings.Dowload3GDefValue")
			)
		);

		settings.addSettingsSection(download3g);

		SettingsListElement downloadQuality = new SettingsListElement();

		String downloadQuality_txt = getStrProperty("app.label.settings.DownloadQuality");
		downloadQuality.setSectionTitle(downloadQuality_txt);

		// Type 0 options carry the same value strings that getDownloadQualityValue returns, so
		// getValueString can match the stored value back to a label.
		downloadQuality.setValueList(createListValue(0));

		downloadQuality.setDescription(getStrProperty("app.label.settings.DownloadQualityDesc"));

		downloadQuality.setKey("DownloadQualityKey");
		// The default is an integer property turned into a value string: 2 becomes the
		// high-quality value string, and anything outside 0 to 2 becomes the mid one.
		downloadQuality.setValue(
			dataStore.retrieveSettingsList(
				downloadQuality.getKey(),
				getDownloadQualityValue(ServerDataManager.getInstance().getDataModel().getIntegerProperty("app.settings.DownloadQualityDefValue"))
			)
		);

		settings.addSettingsSection(downloadQuality);

	}

	/**
	 * Type 0 gives download-quality options and type 1 gives 3G-streaming options, each low, mid
	 * and high with a localised label as key; any other type returns an empty list.
	 */
	private ArrayList<SettingsListElementValue> createListValue(int type) {

		ArrayList<SettingsListElementValue> map = new ArrayList<SettingsListElementValue>();

		switch (type) {
			case 0:
				map.add(new SettingsListElementValue(getStrProperty("app.label.settings.low"), "app.settings.DownloadQualityLowValue"));
				map.add(new SettingsListElementValue(getStrProperty("app.label.settings.mid"), "app.settings.DownloadQualityMidValue"));
				map.add(new SettingsListElementValue(getStrProperty("app.label.settings.high"), "app.settings.DownloadQualityHighValue"));
				break;
			case 1:
				map.add(new SettingsListElementValue(getStrProperty("app.label.settings.low"), "app.settings.3GStreamingLowValue"));
				map.add(new SettingsListElementValue(getStrProperty("app.label.settings.mid"), "app.settings.3GStreamingMidValue"));
				map.add(new SettingsListElementValue(getStrProperty("app.label.settings.high"), "app.settings.3GStreamingHighValue"));
				break;
			default:
				break;
		}

		return map;

	}

	public SettingsData getSettings() {

		return settings;

	}

	private int getIntProperty(String key) {

		DataModel dataModel = ServerDataManager.getInstance().getDataModel();

		return dataModel.getIntegerProperty(key);

	}

	private boolean getBoolProperty(String key) {

		DataModel dataModel = ServerDataManager.getInstance().getDataModel();

		return dataModel.getBooleanProperty(key);

	}

	private String getStrProperty(String key) {

		DataModel dataModel = ServerDataManager.getInstance().getDataModel();

		return dataModel.getStringProperty(key);

	}

}
