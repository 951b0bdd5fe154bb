/*
 * Shows the screen for when no connection is available, with two buttons. One opens the download
 * section through HomeActivity, the other finishes the host activity. It loads no data, and the
 * download manager and network callbacks have empty bodies.
 */
package it.mediaset.premiumplay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lantanor.downloadmanager.frontend.TVCDownloadManager;

import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.activity.HomeActivity;
import it.mediaset.premiumplay.utils.NetworkUtil;

import java.util.HashMap;

/**
 * @class NoConnectionFragment.java
 * 
 * Fragment che visualizza la schermata quando non è disponibile la connessione
 * 
 * 
 */
public class NoConnectionFragment extends BaseFragment {


	public static final String TAG = NoConnectionFragment.class.getSimpleName();
	
	/**
	 * Root view inflated in onCreateView; the two buttons are found inside it.
	 */
	private View mLayout;
	private Button mGoInDownload;
	private Button mCloseButton;


	public NoConnectionFragment() {
		super();
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.no_connection_fragment, container, false);

		// Both buttons must exist in no_connection_fragment, since their listeners are set right
		// after.
		mGoInDownload = (Button)mLayout.findViewById(R.id.go_in_download_button);
		mCloseButton = (Button)mLayout.findViewById(R.id.close_button);
		
		mGoInDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a HomeActivity host can open the download section; in any other host the
				// tap does nothing.
				if(getActivity() instanceof HomeActivity) {
					((HomeActivity)getActivity()).openDownloadSection();
				}
			}
		});
		
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing the activity closes the whole screen, not only this fragment.
				getActivity().finish();
			}
		});

		// ritorno la view per il fragment
		return mLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**************************************************** TVCDownloadManagerDelegate ****************************************************/
	
	@Override
	public void onIdentifierListForAllDownloads(String[] identifierListForAllDownloads) {}
	
	/**
	 * The download manager callbacks below are accepted with empty bodies.
	 */
	@Override
	public void onDownloadStatus(TVCDownloadManager.DOWNLOAD_STATES downloadStatus, String videoFileName, HashMap<String, Object> properties) {
	}
	
	@Override
	public void onStoredVideoDataChanged(String videoFileName, TVCDownloadManager.DOWNLOAD_STATES downloadStatus) {	}
	
	@Override
	public void onDownloadRemoved(String videoFileNameRemoved) {}
	
	@Override
	public void onError(TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS error) {}
	
	@Override
	public void onPathManifest(String videoFileName, String pathForResult) {
	}
	
	@Override
	public void onPathForSRT(String identifier, String pathForResult) {}

	@Override
	public void onPathForTs(String videoFileName, String pathForResult) {}

	@Override
	public void onEmptyQueue() {}
	
	@Override
	public void onSizeOfDownloadedContentById(String videoFileName, Number downloadedSize) {
	}
	@Override
	public void onNumberOfDownloads(Number numberOfDownload) {}

	@Override
	public void onDCStop() {}

	@Override
	public void onDCResume() {}
	
	/**************************************************** /TVCDownloadManagerDelegate ****************************************************/

	@Override
	public void onNetworkChanged(NetworkUtil.NETWORK_CONNECTION_TYPE networkstatus) {
		//ignorato
	}
}
