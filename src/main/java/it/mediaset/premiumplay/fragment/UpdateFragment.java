package it.mediaset.premiumplay.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.utils.Utils;

/**
 * @class UpdateFragment.java
 * 
 * Screen shown by UpdateActivity when the installed version is older than the published one:
 * a message and a button that opens the app's page in the store it was installed from.
 * 
 */
public class UpdateFragment extends Fragment {

	public UpdateFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);

		TextView message = new TextView(getActivity());
		message.setGravity(Gravity.CENTER);
		message.setText("È disponibile una nuova versione dell'app. Aggiornala per continuare.");
		layout.addView(message);

		Button updateButton = new Button(getActivity());
		updateButton.setText("Aggiorna");
		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getStoreUrl(getActivity().getPackageName()))));
				getActivity().finish();
			}
		});
		layout.addView(updateButton);

		return layout;
	}

	private static String getStoreUrl(String packageName) {
		Constants.MARKET_TYPE marketType = Utils.getMarketType();
		if (marketType.equals(Constants.MARKET_TYPE.AMAZON)) {
			return "amzn://apps/android?p=" + packageName;
		} else if (marketType.equals(Constants.MARKET_TYPE.SAMSUNG_APPS)) {
			return "samsungapps://ProductDetail/" + packageName;
		}
		return "market://details?id=" + packageName;
	}
}
