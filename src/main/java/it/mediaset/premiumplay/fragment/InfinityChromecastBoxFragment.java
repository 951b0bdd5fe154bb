/*
 * Shows a small control box for the media currently being cast, with a cover image, a title, a
 * subtitle naming the device, and a play/pause toggle. Tapping the text block or the cover asks
 * ServerDataManager for aggregated details of the cast content. The handler, registered in
 * onResume and removed in onPause, receives that response and opens StartPlayerActivity with
 * extras taken from the details and from the media's custom data. setIconsAndText refreshes the
 * views from the playback status and custom data, and loads the cover in the background through
 * DownloadImageTask.
 */
package it.mediaset.premiumplay.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.AggregatedContentDetails;
import it.mediaset.premiumplay.data.model.Variants;
import it.mediaset.premiumplay.data.params.GetAggregatedContentDatailsParams;
import it.mediaset.premiumplay.discretix.StartPlayerActivity;
import it.mediaset.premiumplay.discretix.secureplayer.fragments.ChromecastBoxFragment;
import it.mediaset.premiumplay.utils.ImageUrlCreator;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;

public class InfinityChromecastBoxFragment extends ChromecastBoxFragment {

    private ImageView mPlayPauseImageView;
    private ImageView mCoverImageView;
    private TextView mSubTitleTextView;
    private TextView mTitleTextView;

    /**
     * Set when a tap sends the details request and cleared when the matching response is used, so
     * a response for the same content that arrives without a tap is ignored.
     */
    private boolean isGetAggregatedGo = false;
    /**
     * Created in onCreateView; the null checks in onResume and onPause cover a fragment whose view
     * was never created.
     */
    private Handler mHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view is discarded; this fragment returns its own inflated layout.
        super.onCreateView(inflater, container, savedInstanceState);
        final View layout = inflater.inflate(R.layout.chromcast_box_fragment, container, false);
        mPlayPauseImageView = (ImageView) layout.findViewById(R.id.playOrPauseImageView);
        mCoverImageView = (ImageView) layout.findViewById(R.id.coverImageView);
        mTitleTextView = (TextView) layout.findViewById(R.id.title_textview);
        mSubTitleTextView = (TextView) layout.findViewById(R.id.subtitle_textview);
        LinearLayout textLinearLayout = (LinearLayout) layout.findViewById(R.id.texts_linear_layout);

        // Shared by the text block and the cover. It sends the request only while a user is
        // present. contentId is stored as a string in the custom data and parsed, so "42" becomes
        // 42, while a non-numeric value throws NumberFormatException.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ServerDataManager.getInstance().getDataModel().getUser() != null) {
                    GetAggregatedContentDatailsParams paramsAggregated = new GetAggregatedContentDatailsParams(Integer.valueOf(getRemoteMediaInformation().getCustomData().optString("contentId")));
                    ServerDataManager.getInstance().requestGetAggregatedContentDetails(paramsAggregated);
                    isGetAggregatedGo = true;
                }
            }
        };

        textLinearLayout.setOnClickListener(listener);
        mCoverImageView.setOnClickListener(listener);
        mPlayPauseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 2 pauses and status 3 resumes; any other status leaves the box unchanged.
                // The subtitle and icon are updated at once, without waiting for the receiver to
                // report the new state.
                if (ServerDataManager.getInstance().getDataModel().getUser() != null) {
                    // 2 = playing, 3 = paused
                    if (2 == getPlaybackStatus() || getPlaybackStatus() == 3) {
                        boolean isPlaying = 2 == getPlaybackStatus();
                        if (isPlaying) {
                            pause();
                            mSubTitleTextView.setText(String.format("In pausa su %s ", getDeviceName()));
                        } else {
                            play();
                            mSubTitleTextView.setText(String.format("In play su %s ", getDeviceName()));
                        }
                        // Shows the new state: pausing a playing item (isPlaying true) passes
                        // false, which shows the play icon.
                        changeIconPlayPause(!isPlaying);
                    }
                }
            }
        });
        // Built on the UI thread in onCreateView, so messages are handled there and the views can
        // be touched safely.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // aggregated content details response
                    case Constants.Message.GET_AGGREGATED_CONTENT_DETAILS_LOADED:
                        // All four checks must hold. For example, after a tap on content 42 a
                        // response with arg1 42 is used, while one with arg1 7 is skipped and the
                        // flag stays set.
                        if (getRemoteMediaInformation() != null && getRemoteMediaInformation().getCustomData() != null && msg.arg1 == Integer.valueOf(getRemoteMediaInformation().getCustomData().optString("contentId")) && isGetAggregatedGo) {
                            // The current player init data moves into the old slot and is cleared
                            // before the player is started.
                            ServerDataManager.getInstance().getDataModel().setOldPlayerInitData(ServerDataManager.getInstance().getDataModel().getPlayerInitData());
                            ServerDataManager.getInstance().getDataModel().setPlayerInitData(null);
                            isGetAggregatedGo = false;
                            AggregatedContentDetails agg = (AggregatedContentDetails) msg.obj;
                            Intent intent = new Intent(getActivity(), StartPlayerActivity.class);

                            // The type comes from the first variant, so an empty variants list
                            // throws here. VOD, LIVE and PPV, in any letter case, get skin 0 and a
                            // title. Every other type gets skin 1, the episode flag and the
                            // category id.
                            String contentType = ((Variants) agg.getVariantsList().get(0)).getContentType();
                            if (contentType.equalsIgnoreCase("VOD") || contentType.equalsIgnoreCase("LIVE") || contentType.equalsIgnoreCase("PPV")) {
                                intent.putExtra("extra_key_skin", 0);
                                intent.putExtra("is_episode", false);
                                intent.putExtra("content_title", getRemoteMediaInformation().getCustomData().optString("videoTitle"));
                            } else {
                                intent.putExtra("extra_key_skin", 1);
                                intent.putExtra("is_episode", true);
                                intent.putExtra("extra_content_type", "VOD");
                                intent.putExtra("extra_category_id", getRemoteMediaInformation().getCustomData().optInt("categoryId"));
                            }
                            intent.putExtra("video_url", getRemoteMediaInformation().getCustomData().optString("urlManifest"));
                            // Putting the key again replaces the earlier value, so in both
                            // branches the extra ends up holding the variant's type.
                            intent.putExtra("extra_content_type", ((Variants) agg.getVariantsList().get(0)).getContentType());
                            intent.putExtra("extra_content_id", Integer.valueOf(getRemoteMediaInformation().getCustomData().optString("contentId")));
                            intent.putExtra("extra_bookmark", 0);
                            intent.putExtra("should_play_remote", true);
                            intent.putExtra("extra_cp_id_cc", getRemoteMediaInformation().getCustomData().optString("cp_id"));
                            intent.putExtra("extra_aggregated_details",agg);
                            startActivityForResult(intent, 0);
                        }
                        break;
                }
            }
        };
        return layout;
    }


    @Override
    public void onResume() {
        super.onResume();
        // setIconsAndText reads the remote media's custom data, so it runs only while casting.
        if (mHandler != null)
            ServerDataManager.getInstance().addBaseMessageListener(mHandler);
        if (isCasting()) {
            setIconsAndText();
        }
    }


    @Override
    public void onPause() {
        // Removed before super.onPause. A response that arrives while paused is never seen, and
        // isGetAggregatedGo stays true until a later matching response arrives.
        if (mHandler != null)
            ServerDataManager.getInstance().removeBaseMessageListener(mHandler);
        super.onPause();
    }

    /**
     * isPlaying is true only for status 2, so every other status shows the paused subtitle. The
     * icon is changed only for statuses 2 and 3. The method needs remote media info with custom
     * data, because that data is read without a null check.
     */
    public void setIconsAndText() {
        boolean isPlaying = false;
        if (2 == getPlaybackStatus() || getPlaybackStatus() == 3) {
            isPlaying = 2 == getPlaybackStatus();
            changeIconPlayPause(isPlaying);
        }

        if (isPlaying) {
            mSubTitleTextView.setText(String.format("In play su %s ", getDeviceName()));
        } else {
            mSubTitleTextView.setText(String.format("In pausa su %s ", getDeviceName()));
        }
        checkIsLiveOrPPV();
        // The placeholder shows until the download succeeds; a failed download leaves it in place.
        mCoverImageView.setImageResource(R.drawable.infinity_placeholder_poster);

        ImageUrlCreator imgUrlManager = new ImageUrlCreator();
        String urlPicture;
        // Tablets request the SPLASH_PLAYER image format and phones request VERTICAL_VH, both
        // keyed by contentId.
        if (getResources().getBoolean(R.bool.isTablet)) {
            urlPicture = imgUrlManager.createThumbsURL(getRemoteMediaInformation().getCustomData().optString("contentId"), Constants.PARAMS_IMAGE_SERVICE.SPLASH_PLAYER);
            new DownloadImageTask(mCoverImageView).execute(urlPicture);
        } else {
            urlPicture = imgUrlManager.createThumbsURL(getRemoteMediaInformation().getCustomData().optString("contentId"), Constants.PARAMS_IMAGE_SERVICE.VERTICAL_VH);
            new DownloadImageTask(mCoverImageView).execute(urlPicture);
        }
        // getString throws JSONException when videoTitle is missing, unlike the optString calls
        // elsewhere. The exception is caught and the title keeps its previous text.
        try {
            MediaInfo mediaInfo = getRemoteMediaInformation();
            if (mediaInfo != null) {
                mTitleTextView.setText(mediaInfo.getCustomData().getString("videoTitle"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * doInBackground runs on a worker thread and onPostExecute runs on the UI thread, which is the
     * only place the bitmap is set on the view. Only the first URL passed to execute is used.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        /**
         * Any failure to open or decode the stream yields null, and onPostExecute then leaves the
         * view as it is.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            InputStream in = null;
            try {
                in = new URL(urldisplay).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.i("TVC exception", "eccezione downloadImageTask");
            } finally {
                // The stream is closed whether or not decoding succeeded, and an error while
                // closing is only logged.
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        Log.i("TVC exception", "eccezione downloadImageTask");
                    }
                }
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                bmImage.setImageBitmap(result);
            }
        }
    }

    /**
     * This check reads contentType from the custom data with a case-sensitive comparison, whereas
     * the handler checks the variant's type ignoring case. LIVE and PPV hide the toggle with
     * INVISIBLE, so the button still takes up its space in the layout.
     */
    private void checkIsLiveOrPPV() {
        boolean isLive = getRemoteMediaInformation().getCustomData().optString("contentType").equals("LIVE");
        boolean isPPV = getRemoteMediaInformation().getCustomData().optString("contentType").equals("PPV");
        if (isLive || isPPV) {
            mPlayPauseImageView.setVisibility(View.INVISIBLE);
        } else {
            mPlayPauseImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The icon shows the action that is available: the pause drawable while playing and the play
     * drawable otherwise.
     */
    private void changeIconPlayPause(boolean isPlaying) {
        if (isPlaying)
            mPlayPauseImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_av_pause_light));
        else
            mPlayPauseImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_av_play_light));
    }

}
