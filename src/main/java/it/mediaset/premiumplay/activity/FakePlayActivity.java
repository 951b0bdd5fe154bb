/*
 * Lets a user type a manifest URL and play it through StartPlayerActivity, reusing metadata from
 * the in-app video data for everything except the URL. The play button starts hidden and disabled,
 * and it only becomes usable once the handler receives a login-loaded message. doLogin registers
 * that handler with ServerDataManager before starting the login, so the result message can reach
 * it; a failed login shows the button but leaves it disabled.
 */
package it.mediaset.premiumplay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.data.PlayerInitData;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.ContentInfo;
import it.mediaset.premiumplay.data.model.VideoContainer;
import it.mediaset.premiumplay.discretix.StartPlayerActivity;
import it.mediaset.premiumplay.utils.Utils;

/**
 * This class is only for development. It's a quick and dirty solution for
 * playing custom url.
 */
public class FakePlayActivity extends Activity {

	Handler mHandler;
	ImageView play_custom_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fake_play_fragment);

		final EditText play_custom_url_edittext = (EditText) findViewById(R.id.play_custom_url_edittext);
		play_custom_button = (ImageView) findViewById(R.id.play_custom_button);
		// Kept unusable until a login result arrives.
		play_custom_button.setEnabled(false);
		play_custom_button.setVisibility(View.INVISIBLE);
		play_custom_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = play_custom_url_edittext.getText().toString();
				VideoContainer videoContainer = Utils.getInAppVideoData();
				// Every field but the URL comes from the first content info entry of the in-app
				// video's aggregated details; the content type is fixed to "VOD", the source to
				// "CATALOGUE" and the bookmark to 0. The player reads this data from the data
				// model, so it must be set before the activity starts.
				ServerDataManager
						.getInstance()
						.getDataModel()
						.setPlayerInitData(
								new PlayerInitData(videoContainer.getVideoData()
										.getContentId(), videoContainer
										.getVideoData()
										.getAggregatedContentDetails()
										.getContentInfoList().get(0)
										.getContentTitle(), "", url,
										videoContainer.getVideoData()
												.getAggregatedContentDetails()
												.getContentInfoList().get(0)
												.getDescription(),
										videoContainer.getVideoData()
												.getAggregatedContentDetails()
												.getVariantsList(), "VOD",
										"CATALOGUE", videoContainer
												.getVideoData()
												.getAggregatedContentDetails()
												.getContentInfoList().get(0)
												.getDuration(), 0,
										videoContainer.getVideoData()
												.getContentId(), "",
										videoContainer.getVideoData()
												.getAggregatedContentDetails()
												.getContentInfoList().get(0)
												.getExpirationDate()));

				Intent intent = new Intent(FakePlayActivity.this,
						StartPlayerActivity.class);
				startActivityForResult(intent, 0);
			}
		});

		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				InfinityApplication.log.d("handleMessage msg: " + msg.what);

				switch (msg.what) {
				case Constants.Message.GET_LOGIN_FAILED: // no connection
					play_custom_button.setVisibility(View.VISIBLE);
					play_custom_button.setEnabled(false);
					break;
				case Constants.Message.GET_LOGIN_LOADED: // login loaded
					play_custom_button.setVisibility(View.VISIBLE);
					play_custom_button.setEnabled(true);
					break;
				default:
					break;
				}
			}
		};

	}

	public void doLogin(View view) {
		// The handler is registered before login is called so the login result message is
		// delivered to it.
		ServerDataManager.getInstance().addBaseMessageListener(mHandler);
		ServerDataManager
				.getInstance()
				.login("demo@mail.example",
						"PASSWORD_PLACEHOLDER",
						true,
						ServerDataManager.getInstance().getDataModel()
								.getDeviceUniqueID());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			// A first Back press is consumed and does nothing, so Back does not close this screen;
			// only repeated key events from a held key reach the superclass.
			if (event.getRepeatCount() == 0) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
