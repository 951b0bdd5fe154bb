/*
 * Screen shown after an episode ends, offering the next episode of the season. onCreate reads a
 * map of episode positions from the launching intent. If there is no map, or the current episode
 * is the season's last, it hides the next button and shows the current episode's splash image and
 * the passed title. Otherwise it finds the next episode in the category's cached content list,
 * shows its image and titles, and wires the next button to build a StartPlayerActivity intent from
 * data-model lookups and then finish. mHandler is added to ServerDataManager's listeners in
 * onCreate and removed in onDestroy, each only when non-null.
 */
package it.mediaset.premiumplay.discretix;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.cast.CastManager;
import it.mediaset.premiumplay.data.PlayerInitData;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.ContentData;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.utils.CDNUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class WatchNextEpisodeActivity extends FragmentActivity {

	/**
	 * Taken from the shared data model in onCreate. When it is null, the next episode's title and
	 * the category title are left unset.
	 */
	private PlayerInitData playerInitData;
	/**
	 * Set in onCreate and read later by the next-button listener, so the click launches the
	 * episode chosen when the screen was built.
	 */
	private int selectedEpisodeContentId;
	private int selectedCategorytId;
	/**
	 * Stays 0 when the next episode is not found in the category's content list, and is then
	 * passed to the player as is.
	 */
	private int selectedEpisodeSeasonContentId;
    private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        if (mHandler != null) {
            ServerDataManager.getInstance().addBaseMessageListener(mHandler);
        }
        setContentView(R.layout.activity_watch_next_episode);

		playerInitData = ServerDataManager.getInstance().getDataModel()
				.getPlayerInitData();
		
		// Closes the screen without starting anything and without setting a result.
		findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The launching intent must carry extras, because getExtras() is dereferenced. When
		// present, the map is expected to hold NUM_EPISODE_SEASON and ORDER_ID, and for a
		// non-final episode also NEXT_CONTENT_ID and CATEGORY_ID.
		@SuppressWarnings("unchecked")
		HashMap<String, Integer> previousNext = (HashMap<String, Integer>) getIntent()
				.getExtras().get("PREVIOUS_NEXT_EPISODE");
		// This path needs the current episode as the Serializable extra "CURRENT_EPISODE" and its
		// title as "CURRENT_TITLE".
		if (previousNext == null) { // it means, next episode does not exist - i.e.: last one
            findViewById(R.id.nextEp).setVisibility(View.GONE);
            GenericData mCurrentData = (GenericData) this
                    .getIntent().getSerializableExtra("CURRENT_EPISODE");
            ImageView infinity_player_splash_image = (ImageView) this
                    .findViewById(R.id.infinity_player_splash_image);

            ServerDataManager
                    .getInstance()
                    .getImage(infinity_player_splash_image,
                            String.valueOf(mCurrentData.getContentId()),
                            Constants.PARAMS_IMAGE_SERVICE.SPLASH_PLAYER);
            // set title
            TextView title = (TextView) findViewById(R.id.infinity_player_splash_categoryname);
            title.setText(getIntent().getStringExtra("CURRENT_TITLE"));

        } else {
            // Both values are unboxed from Integer, so both keys must be in the map.
            int numEpisodeSeason = previousNext.get("NUM_EPISODE_SEASON");
            int orderId = previousNext.get("ORDER_ID");

            // ORDER_ID is compared with the season's episode count: order 5 of 10 offers episode
            // 6, while order 10 of 10 takes the else branch, which shows the same last-episode
            // layout as a missing map.
            if (orderId != numEpisodeSeason) {
				int nextEpisodeContenid = previousNext.get("NEXT_CONTENT_ID");
				int categoryId = previousNext.get("CATEGORY_ID");

				GenericData mNewEpisode = null;

				selectedEpisodeContentId = nextEpisodeContenid;
				selectedCategorytId = categoryId;

				// Linear scan of the cached list for the category. If no item matches, mNewEpisode
				// stays null and the season id keeps its previous value.
				ArrayList<GenericData> arrayGD = ServerDataManager.getInstance()
						.getDataModel().getContentList(selectedCategorytId);
				for (GenericData item : arrayGD) {
					if (item.getContentId().intValue() == selectedEpisodeContentId) {
						mNewEpisode = item;
						selectedEpisodeSeasonContentId = mNewEpisode.getSeasonContentId();
						break;
					}
				}

				ImageView infinity_player_splash_image = (ImageView) this
						.findViewById(R.id.infinity_player_splash_image);

				// The splash image is requested by the next episode's id, even when the episode
				// was not found in the list.
				ServerDataManager
						.getInstance()
						.getImage(infinity_player_splash_image,
								String.valueOf(selectedEpisodeContentId),
								Constants.PARAMS_IMAGE_SERVICE.SPLASH_PLAYER);

				// The episode title is set only when the episode was found and player init data
				// exists.
				if (playerInitData != null && mNewEpisode != null) {
					TextView title = (TextView) findViewById(R.id.infinity_player_splash_title);
					title.setText(mNewEpisode.getContentTitle());
				}

				// The category line shows the title from the player init data, not the episode's
				// own title.
				TextView title = (TextView) findViewById(R.id.infinity_player_splash_categoryname);
				if (playerInitData != null) {
					title.setText(playerInitData.getContentTitle());
				}

				// The listener reads the launching intent's extras at click time and queries the
				// data model again for the selected episode, so those entries must still be loaded
				// when the button is pressed.
				findViewById(R.id.nextEp).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String mVideoType = getIntent().getStringExtra(
                                "VIDEO_TYPE");
                        getIntent().getStringExtra("EPISODE_SECTION");
                        int skin = getIntent().getIntExtra("SKIN", 0);

                        // The cp id is derived by CDNUtils from the episode's aggregated details
                        // with the argument "SD", and is forwarded as "extra_cp_id".
                        int cpid = CDNUtils.getCpIdAsInt(
                                ServerDataManager
                                        .getInstance()
                                        .getDataModel()
                                        .getEpisodeAggregatedContentDetails(
                                                selectedEpisodeContentId), "SD");

                        String videoUrl = null;

                        // The saved playback position comes from the episode's rights entry and is
                        // passed as "extra_bookmark".
                        int bookMark = ServerDataManager
                                .getInstance()
                                .getDataModel()
                                .getAggregatedContentRightsList(
                                        selectedEpisodeContentId).getBookmark();

                        // A URL is resolved only for "VOD"; any other type launches the player
                        // with a null "video_url". VIDEO_TYPE must be present, because equals is
                        // called on it.
                        if (mVideoType.equals("VOD")) {
                            videoUrl = ServerDataManager.getInstance()
                                    .getDataModel().getCdnVod(cpid).getBody()
                                    .getSwitchData().getVideo().getSrc();
                        }

                        InfinityApplication.log
                                .d("EPISODE BOOKMARK selectedEpisodeContentId["
                                        + selectedEpisodeContentId
                                        + "]["
                                        + ServerDataManager
                                        .getInstance()
                                        .getDataModel()
                                        .getAggregatedContentRightsList(
                                                selectedEpisodeContentId)
                                        .getBookmark()
                                        + "]");

                        // Walks the child categories of the first menu item until one matches the
                        // episode's category ID. Any exception in this lookup is swallowed, so it
                        // cannot stop the launch.
                        try {
                            ArrayList<ContentData> categoryChilds = ((ContentData) ServerDataManager
                                    .getInstance().getDataModel()
                                    .getMenuItems().get(0)).getCategoryChilds();

                            for (ContentData data : categoryChilds) {

                                data.getContentTitle();
                                if (data.getContentTitle() == null || data.getContentTitle().equalsIgnoreCase("")) {
                                    data.getCategoryName();
                                }

                                // stop at the category of the selected episode
                                if (ServerDataManager
                                        .getInstance()
                                        .getDataModel()
                                        .getEpisodeAggregatedContentDetails(
                                                selectedEpisodeContentId)
                                        .getContentInfoList()
                                        .get(0)
                                        .getAdditionalData()
                                        .getCategoryID() == data.getCategoryId())
                                    break;

                            }
                        } catch (Exception e) {

                        }

                        // The list is searched again so the found item can be passed as
                        // "extra_source_content". That extra is null when the episode is not in
                        // the list.
                        GenericData mNewEpisode = null;
                        // Get episode
                        ArrayList<GenericData> arrayGD = ServerDataManager
                                .getInstance().getDataModel()
                                .getContentList(selectedCategorytId);
                        for (GenericData item : arrayGD) {
                            if (item.getContentId().intValue() == selectedEpisodeContentId) {
                                mNewEpisode = item;
                                break;
                            }
                        }

                        // A connected cast session playing different content is stopped before the
                        // new player starts. One already on this episode is left running.
                        if (CastManager.isConnected() && CastManager.getInstance().getCastContentId() != selectedEpisodeContentId) {
                            CastManager.getInstance().stop();
                        }

                        // The player receives the skin and content type forwarded from this
                        // screen's intent, plus ids, bookmark, cp id, details and URL for the
                        // selected episode.
                        Intent mStartPlayerActivity = new Intent(
                                WatchNextEpisodeActivity.this,
                                StartPlayerActivity.class);
                        mStartPlayerActivity.putExtra(
                                "extra_key_skin", skin);
                        mStartPlayerActivity.putExtra(
                                "is_episode", true);

                        mStartPlayerActivity.putExtra(
                                "extra_content_id",
                                selectedEpisodeContentId);
                        mStartPlayerActivity.putExtra(
                                "extra_season_content_id",
                                selectedEpisodeSeasonContentId);
                        mStartPlayerActivity.putExtra(
                                "extra_content_type",
                                mVideoType);
                        mStartPlayerActivity.putExtra(
                                "extra_category_id",
                                selectedCategorytId);
                        mStartPlayerActivity.putExtra(
                                "extra_bookmark", bookMark);
                        // Connection state is read after any stop above. The player is told to
                        // play remotely whenever a cast session is still connected.
                        mStartPlayerActivity.putExtra("should_play_remote", CastManager.isConnected());

                        mStartPlayerActivity
                                .putExtra(
                                        "extra_cp_id",
                                        cpid);
                        mStartPlayerActivity
                                .putExtra(
                                        "extra_aggregated_details",
                                        ServerDataManager
                                                .getInstance()
                                                .getDataModel()
                                                .getEpisodeAggregatedContentDetails(
                                                        selectedEpisodeContentId));

                        mStartPlayerActivity.putExtra("video_url", videoUrl);
                        mStartPlayerActivity.putExtra("extra_source_content", mNewEpisode);
                        // This screen finishes right after launching, so going back from the
                        // player does not return here.
                        startActivityForResult(mStartPlayerActivity, 0);

                        WatchNextEpisodeActivity.this.finish();
                    }
                });
            } else {
                // The last episode of the season gets the same layout as the no-map case: no next
                // button, plus the current episode's image and passed title.
                findViewById(R.id.nextEp).setVisibility(View.GONE);
                GenericData mCurrentData = (GenericData) this
                        .getIntent().getSerializableExtra("CURRENT_EPISODE");
                ImageView infinity_player_splash_image = (ImageView) this
                        .findViewById(R.id.infinity_player_splash_image);

                ServerDataManager
                        .getInstance()
                        .getImage(infinity_player_splash_image,
                                String.valueOf(mCurrentData.getContentId()),
                                Constants.PARAMS_IMAGE_SERVICE.SPLASH_PLAYER);
                // set title
                TextView title = (TextView) findViewById(R.id.infinity_player_splash_categoryname);
                title.setText(getIntent().getStringExtra("CURRENT_TITLE"));
            }
        }
	}

    /**
     * Removes the listener added in onCreate, under the same non-null check, so it does not
     * outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            ServerDataManager.getInstance().removeBaseMessageListener(mHandler);
        }
    }
}
