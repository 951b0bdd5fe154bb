/*
 * Before its own setup, broadcasts the close-app intent, then puts the application into silent
 * execution with the keep-alive counter active and shows an UpdateFragment in the home content
 * frame. The fragment is placed under the tag "HomeFragment".
 */
package it.mediaset.premiumplay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.fragment.UpdateFragment;

public class UpdateActivity extends FragmentActivity {
	private Fragment newFragment;
	private String newFragmentTag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Sent before super.onCreate, so receivers listening for the close-app action are notified
		// before this screen is built.
		Intent i = new Intent();
		i.setAction(Constants.INTENT_CLOSE_APP);
		sendBroadcast(i);
		
		super.onCreate(savedInstanceState);
		InfinityApplication.setExecSilent(true);
		InfinityApplication.getInstance().setCounterKeepAliveActive(true);
		
		setContentView(R.layout.update_activity);

		newFragment = new UpdateFragment();
		newFragmentTag = "HomeFragment";
		
		switchFragment(newFragment, newFragmentTag);
	}
	
	public void switchFragment(Fragment fragmentToAdd, String newFragmentTagToAdd) {
		// A null fragment is ignored; otherwise it replaces whatever the home content frame holds,
		// under the given tag.
		if (fragmentToAdd != null) {
			 getSupportFragmentManager().beginTransaction().replace(R.id.home_content_frame, fragmentToAdd, newFragmentTagToAdd).commit();
		}
	}

}
