/*
 * Shows what is being cast (title, a status line with the device name, a cover and a play/pause
 * button) and lets a logged-in user move playback back to the local player. Tapping the cover or
 * the texts requests aggregated details for the cast content id and raises a flag. The Handler
 * registered with ServerDataManager between onResume and onPause receives the response; if the id
 * matches and the flag is set, it launches StartPlayerActivity with extras read from the MediaInfo
 * custom data. setIconsAndText refreshes the views from the manager state and loads the cover off
 * the main thread through DownloadImageTask.
 */
package it.mediaset.premiumplay.cast.fragment;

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
import it.mediaset.premiumplay.cast.CastManager;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.AggregatedContentDetails;
import it.mediaset.premiumplay.data.params.GetAggregatedContentDetailsParams;
import it.mediaset.premiumplay.discretix.StartPlayerActivity;
import it.mediaset.premiumplay.utils.ImageUrlCreator;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;

public class CastFragment extends BaseCastFragment {


    private Handler mHandler;
    private ImageView mPlayPauseImageView;
    private ImageView mCoverImageView;
    private TextView mTitleTextView;
    private TextView mSubTitleTextView;


    /**
     * Raised by a tap and lowered when a matching response starts the player, so details requested
     * elsewhere for the same id do not open the player.
     */
    private boolean startPlayerOnDetailsResponse = false;


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.cast_fragment, container, false);

        mPlayPauseImageView = (ImageView) rootView.findViewById(R.id.playOrPauseImageView);
        mCoverImageView = (ImageView) rootView.findViewById(R.id.coverImageView);
        mTitleTextView = (TextView) rootView.findViewById(R.id.title_textview);
        mSubTitleTextView = (TextView) rootView.findViewById(R.id.subtitle_textview);
        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.texts_linear_layout);


        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a logged-in user can reopen the content; contentId is parsed as an integer,
                // so an empty or non-numeric value makes Integer.valueOf throw
                // NumberFormatException.
                if(ServerDataManager.getInstance().getDataModel().getUser() != null){

                    GetAggregatedContentDetailsParams paramsAggregated = new GetAggregatedContentDetailsParams(Integer.valueOf(getMediaInfo().getCustomData().optString("contentId")));
                    ServerDataManager.getInstance().requestGetAggregatedContentDetails(paramsAggregated);
                    // Raising the flag after sending is enough, because the reply reaches mHandler
                    // on the main thread only after this click handler returns.
                    startPlayerOnDetailsResponse = true;

                }
            }
        };
        linearLayout.setOnClickListener(onClickListener);
        mCoverImageView.setOnClickListener(onClickListener);


        mPlayPauseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ServerDataManager.getInstance().getDataModel().getUser() != null) {
                    if (CastManager.isCasting()) {
                        // The state is read once: a playing session is paused and the icon is set
                        // from the opposite value, so playing (true) becomes false and shows the
                        // play icon.
                        boolean isPlaying = CastManager.isPlaying();
                        if (isPlaying) {
                            pause();
                            mSubTitleTextView.setText(String.format("In pausa su %s ", getDeviceName()));
                        } else {
                            play();
                            mSubTitleTextView.setText(String.format("In play su %s ", getDeviceName()));
                        }
                        changeIconPlayPause(!isPlaying);

                    }
                }
            }
        });
        // Built here so that onResume, which runs after onCreateView, finds it non-null and
        // registers it.
        createResponseHandler();

        return rootView;

    }


    private void createResponseHandler() {
        // Created on the main thread, so handleMessage runs there and may touch views and start
        // activities.
        mHandler = new Handler() {

            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // aggregated content details response
                    case Constants.Message.GET_AGGREGATED_CONTENT_DETAILS_LOADED:
                        // arg1 is compared with the cast content id, so only a response for the
                        // content on the device, while a tap is pending, starts the player.
                        if(msg.arg1 == Integer.valueOf(getMediaInfo().getCustomData().optString("contentId")) && startPlayerOnDetailsResponse){
                            // The player init data is reset and the flag lowered before launching,
                            // so a second response does not start a second player.
                            ServerDataManager.getInstance().getDataModel().setPlayerInitData(null);
                            startPlayerOnDetailsResponse = false;
                            AggregatedContentDetails vd = (AggregatedContentDetails) msg.obj;
                            Intent intent = new Intent(getActivity(), StartPlayerActivity.class);
                            // Only the first variant's type picks the branch: VOD, LIVE and PPV,
                            // ignoring case, are sent as non-episodes with the title, and any
                            // other type as an episode with its category id.
                            String typeContent = vd.getVariantsList().get(0).getContentType();
                            if (typeContent.equalsIgnoreCase("VOD") || typeContent.equalsIgnoreCase("LIVE") || typeContent.equalsIgnoreCase("PPV")) {
                                intent.putExtra("is_episode", false);
                                intent.putExtra("extra_content_title", getMediaInfo().getCustomData().optString("videoTitle"));
                            } else {
                                intent.putExtra("is_episode", true);
                                intent.putExtra("extra_content_type", "VOD");
                                intent.putExtra("extra_category_id", getMediaInfo().getCustomData().optInt("categoryId"));

                            }
                            intent.putExtra("video_url", getMediaInfo().getCustomData().optString("urlManifest"));
                            // This put replaces the VOD value set in the episode branch, so the
                            // extra ends up holding the first variant's type in both branches.
                            intent.putExtra("extra_content_type", vd.getVariantsList().get(0).getContentType());
                            intent.putExtra("extra_content_id", Integer.valueOf(getMediaInfo().getCustomData().optString("contentId")));
                            intent.putExtra("extra_bookmark", 0);
                            intent.putExtra("should_play_remote", true);
                            intent.putExtra("extra_cp_id_cc", getMediaInfo().getCustomData().optString("cp_id"));
                            intent.putExtra("extra_aggregated_details", vd);
                            startActivityForResult(intent, 0);
                        }
                        break;

                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration mirrors the removal in onPause, so responses are handled only while the
        // fragment is resumed.
        if (mHandler != null) {
            ServerDataManager.getInstance().addBaseMessageListener(mHandler);
        }
        // Views are refreshed only while a session is casting.
        if (CastManager.isCasting()) {
            setIconsAndText();
        }
    }

    @Override
    public void onPause() {
        if (mHandler != null) {
            ServerDataManager.getInstance().removeBaseMessageListener(mHandler);
        }
        super.onPause();
    }


    /**
     * setIconsAndText
     */
    public void setIconsAndText() {
        // Stays false when not casting, so the paused text is shown and the icon is left as it
        // was.
        boolean isPlaying = false;
        if (CastManager.isCasting()) {
            isPlaying = CastManager.isPlaying();
            changeIconPlayPause(isPlaying);
        }

        String deviceName = getDeviceName();

        if (isPlaying) {
            mSubTitleTextView.setText(String.format("In play su %s ", deviceName));
        } else {
            mSubTitleTextView.setText(String.format("In pausa su %s ", deviceName));
        }

        checkIsLiveOrPPV();

        // The placeholder shows at once; the download replaces it only if a bitmap is decoded.
        mCoverImageView.setImageResource(R.drawable.infinity_placeholder_poster);
        ImageUrlCreator imgUrlManager = new ImageUrlCreator();


        // set the image
        if (getResources().getBoolean(R.bool.isTablet)) {
            String urlPicture = imgUrlManager.createThumbsURL(getMediaInfo().getCustomData().optString("contentId"), Constants.PARAMS_IMAGE_SERVICE.SPLASH_PLAYER);
            new DownloadImageTask(mCoverImageView).execute(urlPicture);
        } else {

            String urlPicture = imgUrlManager.createThumbsURL(getMediaInfo().getCustomData().optString("contentId"), Constants.PARAMS_IMAGE_SERVICE.VERTICAL_VH);
            new DownloadImageTask(mCoverImageView).execute(urlPicture);
        }
        // getString throws JSONException when videoTitle is missing; it is caught and the previous
        // title stays.
        try {
            MediaInfo mediaInfo = getMediaInfo();
            if (null != mediaInfo) {
                mTitleTextView.setText(mediaInfo.getCustomData().getString("videoTitle"));
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }

    }

    /**
     * The contentType match is exact and case-sensitive; INVISIBLE keeps the button's space in the
     * layout.
     */
    private void checkIsLiveOrPPV(){

        boolean isLive = getMediaInfo().getCustomData().optString("contentType").equals("LIVE") ? true : false;
        boolean isPPV = getMediaInfo().getCustomData().optString("contentType").equals("PPV") ? true : false;
        if (isLive || isPPV) {
            // live and pay-per-view content can't be paused
            mPlayPauseImageView.setVisibility(View.INVISIBLE);
        } else {
            mPlayPauseImageView.setVisibility(View.VISIBLE);
        }
    }
    public boolean isStartPlayerOnDetailsResponse() {
        return startPlayerOnDetailsResponse;
    }

    public void setStartPlayerOnDetailsResponse(boolean startPlayerOnDetailsResponse) {
        this.startPlayerOnDetailsResponse = startPlayerOnDetailsResponse;
    }


    /**
     * The icon shows the action a tap will take: pause while playing, play otherwise.
     */
    private void changeIconPlayPause(boolean isPlaying) {
        if (isPlaying) {
            mPlayPauseImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_av_pause_light));
        } else {
            mPlayPauseImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_av_play_light));
        }

    }

    /**
     * Loads one image into the given view: the download runs in the background and the result is
     * set on the main thread.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        /**
         * Only the first URL is read; any failure, such as a bad URL or a network error, is logged
         * and returns null, and the stream is closed in finally either way.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            InputStream in = null;
            try {
                in = new URL(urldisplay).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.i("TVC exception", "eccezione downloadImageTask", e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            // A null result leaves the placeholder in place.
            if (result != null) {
                bmImage.setImageBitmap(result);
            }
        }
    }


}
