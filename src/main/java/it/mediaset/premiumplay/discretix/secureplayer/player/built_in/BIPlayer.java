/*
 * Plays content through Android's MediaPlayer behind the Player interface. setVideoURI stores the
 * URI, and openVideo builds a fresh MediaPlayer, makes this object its listener for every callback
 * and prepares it asynchronously. Start and seek requests made before preparation are queued, and
 * onPrepared applies them after reporting the audio tracks. isInPlaybackState guards each direct
 * player call. suspend and stopPlayback release the player, and resume reopens the kept URI. The
 * surface callbacks attach or detach the display independently of the player's life, so either the
 * surface or the player may come first.
 */
package it.mediaset.premiumplay.discretix.secureplayer.player.built_in;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import it.mediaset.premiumplay.discretix.secureplayer.player.Player;
import it.mediaset.premiumplay.discretix.secureplayer.player.settings.model.Asset;

import java.io.IOException;
import java.util.ArrayList;

/**
 * BIPlayer is the built-in player: Android's own MediaPlayer, drawing on a SurfaceView, with
 * subtitles shown in a TextView over it.
 *<p>
 * Events sent through OnPlayerListener: INFO with "OPEN_COMPLETED" and the audio tracks
 * ("ASSET_AUDIO") once the content is prepared; INFO with "INFO" set to FIRST_FRAME_RENDERED,
 * BUFFERING (with "START"), RESUME (the surface is back after being destroyed) or
 * PLAYBACK_COMPLETED; ERROR with "WHAT" and "EXTRA".
 *</p>
 */
public class BIPlayer extends Player implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnTimedTextListener {

    /**
     * Null before the first open and after each release. openVideo builds a new instance every
     * time instead of reusing one.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Null while the surface is destroyed. openVideo attaches it only when it is set; otherwise
     * surfaceCreated attaches it later.
     */
    private SurfaceHolder mSurfaceHolder;
    private TextView mSubtitleView;
    /**
     * Kept across release so resume can reopen the same content.
     */
    private Uri mUri;
    /**
     * start and seekTo made before the content is prepared, or kept by suspend, apply once it is.
     */
    private boolean mStartWhenPrepared = false;
    /**
     * Pending position in milliseconds. Zero means none, and onPrepared applies only values above
     * zero.
     */
    private int mSeekWhenPrepared = 0;
    private int mBufferPercentage = 0;
    private boolean isCompleted = false;
    private boolean isOpenPlayerCompleted = false;
    /**
     * Lets surfaceCreated tell a first creation apart from the surface coming back.
     */
    private boolean isSurfaceLost = false;

    public BIPlayer(Context context) {
        super(context);
    }

    @Override
    public void init() {
        // init must run before any open, stop or suspend, because release writes to the subtitle
        // view created here.
        mPlayerStatus = PLAYER_STATUS.IDLE;
        SurfaceView surfaceView = new SurfaceView(mContext);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mSubtitleView = new TextView(mContext);
        mSubtitleView.setGravity(Gravity.CENTER);
        // Added after the surface, so it lies above it in child order, pinned to the bottom.
        addView(mSubtitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * The playlist is shown by the controller; the player takes its choices through setAssetOnClick.
     */
    @Override
    public void setAsset(ArrayList<Asset> playlist) {
    }

    /**
     * An audio asset selects the audio track its id indexes (as listed in "ASSET_AUDIO"). A subtitle
     * asset with a local SubRip file (path) shows it; one without turns subtitles off.
     */
    @Override
    public void setAssetOnClick(Asset asset) {
        // Track calls need a prepared player, so a choice made earlier is dropped.
        if (!isInPlaybackState())
            return;
        if (asset.assetType == Asset.ASSET_TYPE.AUDIO) {
            // The id is the index in the full track list set by onPrepared; for tracks [video,
            // audio, audio] the audio ids are 1 and 2.
            mMediaPlayer.selectTrack(asset.id);
            return;
        }
        // Returns -1 when no subtitle track is selected, hence the check.
        int selected = mMediaPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
        if (selected >= 0)
            mMediaPlayer.deselectTrack(selected);
        // Clears the last cue so no old text stays after switching or turning subtitles off.
        mSubtitleView.setText("");
        if (asset.path == null || asset.path.length() == 0)
            return;
        try {
            mMediaPlayer.addTimedTextSource(asset.path, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
            // Selects the last track, taking the newly added source to be appended at the end of
            // the list.
            mMediaPlayer.selectTrack(mMediaPlayer.getTrackInfo().length - 1);
        } catch (IOException e) {
            sendError(MediaPlayer.MEDIA_ERROR_UNKNOWN, e.toString());
        }
    }

    @Override
    public boolean isCompleted() {
        return isCompleted;
    }

    @Override
    public boolean isOpenPlayerCompleted() {
        return isOpenPlayerCompleted;
    }

    @Override
    public void setIsCompleted(boolean isCompleted) {
        this.isCompleted = isCompleted;
    }

    @Override
    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    /**
     * MediaPlayer picks the stream's variants itself and takes no such limits, so only the path is
     * used.
     */
    @Override
    public void setVideoPath(String path, int offsetStartExpire, int offsetEndExpire) {
        setVideoPath(path);
    }

    @Override
    public void setVideoURI(Uri uri) {
        mUri = uri;
        // New content starts from the beginning, and a seek kept for earlier content is dropped.
        mSeekWhenPrepared = 0;
        openVideo();
    }

    @Override
    public void start() {
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mPlayerStatus = PLAYER_STATUS.PLAYING;
            isCompleted = false;
        } else {
            // Only records the request, and onPrepared starts playback.
            mStartWhenPrepared = true;
        }
    }

    @Override
    public void pause() {
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mPlayerStatus = PLAYER_STATUS.PAUSED;
        }
        // Also cancels a queued start, so a pause during preparation keeps the content from
        // starting once prepared.
        mStartWhenPrepared = false;
    }

    @Override
    public void stopPlayback() {
        release();
        mStartWhenPrepared = false;
        // mUri is kept, so a later resume reopens the content from the beginning.
        mSeekWhenPrepared = 0;
    }

    @Override
    public int getDuration() {
        // A negative value, as reported for an unknown duration, becomes 0.
        return isInPlaybackState() ? Math.max(mMediaPlayer.getDuration(), 0) : 0;
    }

    @Override
    public int getCurrentPosition() {
        // Before preparation or after suspend this reports the pending seek, which is where
        // playback will begin.
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : mSeekWhenPrepared;
    }

    @Override
    public void seekTo(int millis) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(millis);
            // Clears the pending value so onPrepared, which calls this method with it, does not
            // seek again on a later reopen.
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = millis;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return mMediaPlayer != null ? mBufferPercentage : 0;
    }

    @Override
    public int getAudioSessionId() {
        return mMediaPlayer != null ? mMediaPlayer.getAudioSessionId() : 0;
    }

    /**
     * Live content has no duration and cannot be sought.
     */
    @Override
    public boolean canSeekBackward() {
        // Also false before preparation, since getDuration is 0 then.
        return getDuration() > 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return getDuration() > 0;
    }

    /**
     * Frees the MediaPlayer, keeping the position for resume.
     */
    @Override
    public void suspend() {
        if (mMediaPlayer == null)
            return;
        // If the player is still preparing, this returns the pending seek, so that seek carries
        // over to resume.
        mSeekWhenPrepared = getCurrentPosition();
        release();
    }

    /**
     * Reopens the content after suspend and plays it from the kept position, or starts it again.
     */
    @Override
    public void resume() {
        // After suspend or stopPlayback the player is null. If mUri is also null, openVideo does
        // nothing and the start request stays set for the next setVideoURI.
        if (mMediaPlayer == null) {
            mStartWhenPrepared = true;
            openVideo();
        } else {
            start();
        }
    }

    private boolean isInPlaybackState() {
        // Any status other than these three counts, e.g. PREPARED, PLAYING, PAUSED or
        // PLAYBACK_COMPLETED.
        return mMediaPlayer != null && mPlayerStatus != PLAYER_STATUS.IDLE
                && mPlayerStatus != PLAYER_STATUS.PREPARING && mPlayerStatus != PLAYER_STATUS.ERROR;
    }

    private void openVideo() {
        if (mUri == null)
            return;
        // Frees any earlier player and resets status and flags, so only one MediaPlayer exists at
        // a time.
        release();
        mMediaPlayer = new MediaPlayer();
        // Listeners are set before preparation begins so no callback is missed.
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnInfoListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnTimedTextListener(this);
        try {
            mMediaPlayer.setDataSource(mContext, mUri);
            // The surface may not exist yet. surfaceCreated attaches it when it appears.
            if (mSurfaceHolder != null)
                mMediaPlayer.setDisplay(mSurfaceHolder);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            // Returns at once; onPrepared or onError follows.
            mMediaPlayer.prepareAsync();
            mPlayerStatus = PLAYER_STATUS.PREPARING;
        } catch (IOException | RuntimeException e) {
            // The new player stays referenced, but ERROR keeps it out of playback state.
            mPlayerStatus = PLAYER_STATUS.ERROR;
            sendError(MediaPlayer.MEDIA_ERROR_UNKNOWN, e.toString());
        }
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Reset even when there was no player.
        mPlayerStatus = PLAYER_STATUS.IDLE;
        mBufferPercentage = 0;
        isOpenPlayerCompleted = false;
        mSubtitleView.setText("");
    }

    private void sendInfo(Bundle data) {
        // Events are dropped when no listener is set.
        if (mListener != null)
            mListener.onPlayerEvent(PLAYER_EVENT.INFO, data);
    }

    private void sendInfo(PLAYER_STATUS status) {
        Bundle data = new Bundle();
        data.putSerializable("INFO", status);
        sendInfo(data);
    }

    private void sendError(int what, String extra) {
        if (mListener != null) {
            Bundle data = new Bundle();
            data.putInt("WHAT", what);
            data.putString("EXTRA", extra);
            mListener.onPlayerEvent(PLAYER_EVENT.ERROR, data);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Set first because the seekTo and start calls below check isInPlaybackState.
        mPlayerStatus = PLAYER_STATUS.PREPARED;
        isOpenPlayerCompleted = true;
        ArrayList<Asset> audioAssets = new ArrayList<Asset>();
        MediaPlayer.TrackInfo[] tracks = mp.getTrackInfo();
        for (int i = 0; i < tracks.length; i++) {
            if (tracks[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                Asset asset = new Asset(true);
                // The index counts all tracks, not only audio ones, to match selectTrack in
                // setAssetOnClick.
                asset.id = i;
                asset.name = tracks[i].getLanguage();
                asset.value = tracks[i].getLanguage();
                asset.arrayKey = new String[] {"language"};
                audioAssets.add(asset);
            }
        }
        Bundle data = new Bundle();
        data.putBoolean("OPEN_COMPLETED", true);
        data.putParcelableArrayList("ASSET_AUDIO", audioAssets);
        sendInfo(data);
        // The seek comes before start, so playback begins at the kept position.
        if (mSeekWhenPrepared > 0)
            seekTo(mSeekWhenPrepared);
        if (mStartWhenPrepared)
            start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mPlayerStatus = PLAYER_STATUS.PLAYBACK_COMPLETED;
        isCompleted = true;
        // Prevents a later reopen of the content from starting by itself.
        mStartWhenPrepared = false;
        sendInfo(PLAYER_STATUS.PLAYBACK_COMPLETED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mPlayerStatus = PLAYER_STATUS.ERROR;
        mStartWhenPrepared = false;
        sendError(what, String.valueOf(extra));
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            sendInfo(PLAYER_STATUS.FIRST_FRAME_RENDERED);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START || what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            Bundle data = new Bundle();
            data.putSerializable("INFO", PLAYER_STATUS.BUFFERING);
            // true when buffering begins, false when it ends.
            data.putBoolean("START", what == MediaPlayer.MEDIA_INFO_BUFFERING_START);
            sendInfo(data);
        }
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        mBufferPercentage = percent;
    }

    @Override
    public void onTimedText(MediaPlayer mp, TimedText text) {
        // A null text marks the end of a cue and clears the view.
        mSubtitleView.setText(text != null ? text.getText() : "");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
            // RESUME is sent only when the surface returns after being lost and the content is
            // prepared, never on first creation.
            if (isSurfaceLost && isOpenPlayerCompleted)
                sendInfo(PLAYER_STATUS.RESUME);
        }
        isSurfaceLost = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceHolder = null;
        isSurfaceLost = true;
        if (mMediaPlayer != null)
            mMediaPlayer.setDisplay(null);
    }
}
