/*
 * Shows the user settings in a ViewSwitcher with two pages: a main page with one row for each
 * setting in the data model and a detail page for list settings. Switch rows write each change to
 * the setting element and to the data store as soon as it happens. Tapping a list row stores it in
 * currentSetting, fills the detail page with one radio button per value and flips the switcher; a
 * radio selection is stored in the same way. populateSettings clears and rebuilds the rows on
 * create, on resume and when going back to the main page, so a value chosen on the detail page
 * shows up in its row.
 */
package it.mediaset.premiumplay.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.lantanor.downloadmanager.frontend.TVCDownloadManager;

import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.SettingsData;
import it.mediaset.premiumplay.user.settings.BaseSettingsElement;
import it.mediaset.premiumplay.user.settings.SettingsFactory;
import it.mediaset.premiumplay.user.settings.SettingsListElement;
import it.mediaset.premiumplay.user.settings.SettingsListElementValue;
import it.mediaset.premiumplay.user.settings.SettingsSwitchElement;
import it.mediaset.premiumplay.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The settings fragment.
 */
public class SettingsFragment extends BaseFragment {
	public static final String TAG = "SettingsFragment";

	private ViewSwitcher viewSwitcher;

	private View backButton;
	private TextView titleTextView;
	private ViewGroup settingsContainer;
	private LayoutInflater inflater;

	// The detail
	private TextView detailDescription;
	private RadioGroup detailRadioGroup;
	/**
	 * Set by a list row click just before showDetail; showDetail and the radio listener both read
	 * it.
	 */
	private SettingsListElement currentSetting;
	View layout;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// The handler ignores every message.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					default: 
						break;
				}
			}
		};

		layout = inflater.inflate(R.layout.settings_fragment, container, false);

		viewSwitcher = (ViewSwitcher) layout.findViewById(R.id.settings_fragment_viewswitcher);
		backButton = layout.findViewById(R.id.overlay_header_back_button);
		titleTextView = (TextView) layout.findViewById(R.id.overlay_header_title);
		settingsContainer = (ViewGroup) layout.findViewById(R.id.settings_fragment_settings_container);

		detailDescription = (TextView) layout.findViewById(R.id.settings_fragment_detail_description);
		detailRadioGroup = (RadioGroup) layout.findViewById(R.id.settings_fragment_detail_radiogroup);

		// Kept because populateSettings and showDetail inflate rows after onCreateView has
		// returned.
		this.inflater = inflater;

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showMain();
			}
		});

		populateSettings();
		hideFullfragmentLoading();
		return layout;
	}

	private void populateSettings() {

		// Remove all entries first
		settingsContainer.removeAllViews();

		// Get new list
		SettingsData settingsData = getDataModel().getAllSettings();
		if (settingsData != null) {
			ArrayList<BaseSettingsElement> settings = settingsData.getAllSettings();
			for (final BaseSettingsElement setting : settings) {
				View row = null;
				// Section type 0 builds a switch row and 1 builds a list row; any other value
				// leaves row null, and that setting is skipped below.
				switch (setting.getSectionType()) {
					case 0:
						// Switch setting
						row = inflater.inflate(R.layout.setting_row_switch, settingsContainer, false);
						((TextView) row.findViewById(R.id.setting_row_title)).setText(setting.getSectionTitle().toUpperCase());
						((TextView) row.findViewById(R.id.setting_row_description)).setText(setting.getDescription());
						if (!isTablet) {
							((TextView) row.findViewById(R.id.setting_row_title)).setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
						}

						row.findViewById(R.id.setting_row_switch).setVisibility(View.VISIBLE);
						((SwitchCompat) row.findViewById(R.id.setting_row_switch)).setChecked(((SettingsSwitchElement) setting).getValue());
						((SwitchCompat) row.findViewById(R.id.setting_row_switch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								((SettingsSwitchElement) setting).setValue(isChecked);
								getDataStore().storeSettingsSwitch(setting.getKey(), isChecked);
							}
						});

						break;

					case 1:
						// List setting
						row = inflater.inflate(R.layout.setting_row_list, settingsContainer, false);
						((TextView) row.findViewById(R.id.setting_row_title)).setText(setting.getSectionTitle());
						((TextView) row.findViewById(R.id.setting_row_value)).setText(((SettingsListElement) setting).getValueString());
						row.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								currentSetting = (SettingsListElement) setting;
								showDetail();
							}
						});
						break;
				}
				if (row != null)
					settingsContainer.addView(row);
			}
		}
	}

	@Override
	public void onResume() {
		populateSettings();
		super.onResume();
	}

	public void showMain() {
		// Rebuilds the rows first so that a value picked on the detail page appears in its list
		// row.
		populateSettings();
		titleTextView.setText("Impostazioni");
		backButton.setVisibility(View.GONE);
		viewSwitcher.setInAnimation(getActivity(), R.anim.slide_in_left);
		viewSwitcher.setOutAnimation(getActivity(), R.anim.slide_out_right);
		// With two children, showPrevious toggles between page 0 and page 1, so both showMain and
		// showDetail use it to flip the page.
		viewSwitcher.showPrevious();
	}

	private void showDetail() {
		// The header title is "Impostazioni", then the divider string, then the setting's section
		// title.
		titleTextView.setText("Impostazioni" + getActivity().getString(R.string.header_title_divider) + currentSetting.getSectionTitle());
		if (!isTablet){
			backButton.setVisibility(View.GONE);
		}
		// Fill in the data
		// 1. Description
		if (isTablet){
			backButton.setVisibility(View.VISIBLE);
		}
		detailDescription.setText(currentSetting.getDescription());

		// 2. Radiogroup
		detailRadioGroup.removeAllViews();
		// The old listener is removed before the buttons are rebuilt, so checking the preselected
		// button below does not store anything.
		detailRadioGroup.setOnCheckedChangeListener(null);
		int pos = 0;
		View v;
		RadioButton radioButton;
		for (SettingsListElementValue element : currentSetting.getValueList()) {
			v = inflater.inflate(R.layout.setting_radiobutton, detailRadioGroup, false);
			radioButton = ((RadioButton) v.findViewById(R.id.setting_radiobutton));
			radioButton.setTag(element.getValue());
			// The id is the button's index, so the ids are 0 to n-1 and unique within the group.
			radioButton.setId(pos);
			radioButton.setText(element.getKey());
			// Only the download quality setting gets a preselected button: the stored
			// DownloadQualityKey value, which defaults to the value SettingsFactory maps from the
			// configured default, is compared with each element value.
			if (currentSetting.getSectionTitle().equalsIgnoreCase(getDataModel().getStringProperty("app.label.settings.DownloadQuality"))) {
				String selectedBitrate = ServerDataManager.getInstance().getDataStore().retrieveSettingsList("DownloadQualityKey", SettingsFactory.getDownloadQualityValue(ServerDataManager.getInstance().getDataModel().getIntegerProperty("app.settings.DownloadQualityDefValue")));
				if (element.getValue() == selectedBitrate
						|| (selectedBitrate != null && selectedBitrate.equals(element.getValue()))) {
					radioButton.setChecked(true);
				}
			}
			pos++;
			detailRadioGroup.addView(v);
		}
		detailRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Retrieve the selected value using the tag of the selected item
				String key = (String) group.findViewById(group.getCheckedRadioButtonId()).getTag();
				currentSetting.setValue(key);
				getDataStore().storeSettingsList(currentSetting.getKey(), key);
			}
		});

		viewSwitcher.setInAnimation(getActivity(), R.anim.slide_in_right);
		viewSwitcher.setOutAnimation(getActivity(), R.anim.slide_out_left);
		viewSwitcher.showPrevious();
	}

	public boolean isDetailSettingsVisible() {
		// Child 1 is the detail page, so this is true only while a list setting's values are
		// showing.
		return viewSwitcher.getDisplayedChild() == 1;
	}

	@Override
	public void onSizeOfDownloadedContentById(String identifier, Number onSize) {

	}

	@Override
	public void onIdentifierListForAllDownloads(String[] arrayIdentifiers) {

	}

	@Override
	public void onNumberOfDownloads(Number nDownloads) {

	}

	@Override
	public void onDownloadStatus(TVCDownloadManager.DOWNLOAD_STATES state, String identifier, HashMap<String, Object> status) {

	}

	@Override
	public void onDownloadRemoved(String identifier) {

	}

	@Override
	public void onStoredVideoDataChanged(String identifier, TVCDownloadManager.DOWNLOAD_STATES state) {

	}

	@Override
	public void onError(TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS e) {

	}

	@Override
	public void onPathManifest(String id, String absolutePath) {

	}

	@Override
	public void onPathForSRT(String id, String srtAbsolutePath) {

	}

	@Override
	public void onPathForTs(String id, String tsAbsolutePath) {

	}

	@Override
	public void onEmptyQueue() {

	}

	@Override
	public void onDCStop() {

	}

	@Override
	public void onDCResume() {

	}

	@Override
	public void onNetworkChanged(NetworkUtil.NETWORK_CONNECTION_TYPE newType) {

	}

}
