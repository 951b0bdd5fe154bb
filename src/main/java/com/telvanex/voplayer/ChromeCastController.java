/*
 * Hands playback between a local VOPlayer and a Google Cast receiver. It listens to the Cast
 * session manager, loads the current stream with its DRM parameters and track list onto the
 * receiver, and mirrors audio and subtitle selection in both directions. On session start the
 * session listener records whether local playback was running, then stops and re-prepares the
 * local player. On session ending it captures the remote active tracks by name, and once the
 * session has ended it reapplies them to the local player. The session and its active flag are
 * static, so every instance and the static helpers share them, and remote track ids 0 stand for
 * "no track" in the lookups.
 */
package com.telvanex.voplayer;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.RemoteMediaClient.MediaChannelResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.telvanex.common.VOLogger;
import com.telvanex.drm.impl.DrmAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances start with either a CastContext or a channel namespace, and the other half comes later
 * through setCastContext2 or setCastChannelName2; in either order the custom channel is attached
 * to the current session if one exists.
 */
final class ChromeCastController
{
	private static final String TAG = "ChromeCast";
	
	/**
	 * Receiver for messages sent by the ChromeCast custom receiver
	 *
	 */
	private final class CastCustomReceiverChannel implements Cast.MessageReceivedCallback
	{
		
		/**
		 * Namespace under which this callback is registered on a session; fixed at construction.
		 */
		private String namespace = null;
		
		CastCustomReceiverChannel(String namespace)
		{
			this.namespace = namespace;
			
		}
		public String getNamespace()
		{
			return this.namespace;
		}
		
		/**
		 * Parses each message as a JSON object and reads its "type". Only "playbackerror" messages
		 * are logged in full at error level; others are logged by type only. A message that is not
		 * JSON or lacks a "type" string ends in the JSONException branch and is logged without its
		 * content.
		 */
		@Override
		public void onMessageReceived(CastDevice castDevice, String namespace, String message)
		{
			String msgType;
			try
			{
				JSONObject json = new JSONObject(message);
				msgType = json.getString("type");
				VOLogger.v(TAG, "CastCustomReceiverChannel - msgType " + msgType);
				if(msgType.equals("playbackerror"))
				{
					VOLogger.e(TAG, "CastCustomReceiverChannel - message " + message);
				}
			}
			catch(JSONException ex)
			{
				VOLogger.e(TAG, "CastCustomReceiverChannel - JSONException");
			}
		}
	}
	
	/**
	 * Reacts to Cast session lifecycle events; only the start, ending and ended events change
	 * state, and the other events only log.
	 */
	private final class CastSessionListener implements SessionManagerListener
	{
		/**
		 * Runs after onSessionEnding has stored the remote track names. It clears the active flag,
		 * re-reads the session, detaches the status callback, flags a remote/local switch and
		 * restarts the local player, then reapplies the stored subtitle and audio names to it.
		 */
		@Override
		public void onSessionEnded(Session session, int error)
		{
			VOLogger.v(TAG, "CHROMECAST_SESSION_ENDED");
			sessionActive = false;
			// currentSession is re-read rather than cleared, so it holds whatever the manager
			// reports after the end; isConnected still reports false because sessionActive was
			// cleared just above.
			currentSession = sessionManager.getCurrentCastSession();
			if((currentSession != null) && (currentSession.getRemoteMediaClient() != null))
			{
				currentSession.getRemoteMediaClient().unregisterCallback(remoteCallback);
			}
			
			setSwitchRemoteLocal(true);
			
			// stop then prepareAsync puts the local player back into preparing; an
			// IllegalStateException from a player in an unsuitable state is swallowed so the track
			// restore below still runs.
			try
			{
				player.stop();
				player.prepareAsync();
			}
			catch(IllegalStateException e)
			{
			}
			
			// A null name means the receiver had no matching active track, so the local player's
			// current choice is left as it is.
			if(subtitleTrackName != null)
			{
				player.setSubtitleTrack(subtitleTrackName, subtitleTrackType);
			}
			if(audioTrackName != null)
			{
				player.setAudioTrack(audioTrackName);
			}
		}
		
		/**
		 * Captures receiver state before the session goes away: whether it was playing, read later
		 * through wasRemotePlaying, and the names of its active subtitle and audio tracks. The
		 * three track fields are reset first, so a session without tracks leaves nulls rather than
		 * values from an earlier session.
		 */
		@Override
		public void onSessionEnding(Session session)
		{
			List<MediaTrack> mediaTracks = null;
			
			// Default of a single id 0 when no media status exists; buildLocalTracksInfo numbers
			// tracks from 1, so this default matches none of the tracks it builds.
			long[] activeTracksId = new long[] { 0 };
			
			subtitleTrackName = null;
			subtitleTrackType = 0;
			audioTrackName = null;
			
			VOLogger.v(TAG, "CHROMECAST_SESSION_ENDING");
			
			// Sampled while the session is still present; onSessionEnded does not read the
			// receiver state again.
			remoteWasPlaying = isRemotePlayerPlaying();
			VOLogger.v(TAG, "mIsRemoteWasPlaying " + remoteWasPlaying);
			
			if((currentSession != null) && (currentSession.getRemoteMediaClient() != null))
			{
				
				if(currentSession.getRemoteMediaClient().getMediaInfo() != null)
				{
					mediaTracks = currentSession.getRemoteMediaClient().getMediaInfo().getMediaTracks();
					if(mediaTracks != null)
					{
						VOLogger.v(TAG, "mediaTracks " + mediaTracks.size());
					}
				}
				if(currentSession.getRemoteMediaClient().getMediaStatus() != null)
				{
					// The returned array can be null, which the combined check below handles by
					// skipping the matching.
					activeTracksId = currentSession.getRemoteMediaClient().getMediaStatus().getActiveTrackIds();
					if(activeTracksId != null)
					{
						VOLogger.v(TAG, "activeTracksId " + activeTracksId.length);
					}
				}
			}
			
			// Matches every active id against every track id; e.g. active ids {1, 3} with tracks 1
			// audio, 2 audio and 3 a "text/vtt" subtitle store track 1's name as audio and track
			// 3's name with subtitle type 3.
			if((mediaTracks != null) && (mediaTracks.size() != 0) && (activeTracksId != null) && (activeTracksId.length != 0))
			{
				for(long activeTrackId : activeTracksId)
				{
					for(MediaTrack mediaTrack : mediaTracks)
					{
						if(activeTrackId == mediaTrack.getId())
						{
							// Only subtitle-subtype text tracks are restored; captions and other
							// text subtypes are ignored. If several tracks of a type are active,
							// the last match wins.
							if((mediaTrack.getType() == MediaTrack.TYPE_TEXT) && (mediaTrack.getSubtype() == MediaTrack.SUBTYPE_SUBTITLES))
							{
								subtitleTrackName = mediaTrack.getName();
								// Turns the remote MIME type back into the local numeric subtitle
								// type that onSessionEnded passes to player.setSubtitleTrack.
								subtitleTrackType = subtitleTypeFromMimeType(mediaTrack.getContentType());
								
								VOLogger.v(TAG, "Found a subtitle track to start on the device " + subtitleTrackName);
							}
							if(mediaTrack.getType() == MediaTrack.TYPE_AUDIO)
							{
								audioTrackName = mediaTrack.getName();
								
								VOLogger.v(TAG, "Found a audio track to start on the device " + audioTrackName);
							}
						}
					}
				}
			}
			if(subtitleTrackName == null)
			{
				VOLogger.v(TAG, "No subtitle track to start on the device ");
			}
			if(audioTrackName == null)
			{
				VOLogger.v(TAG, "No audio track to start on the device ");
			}
			
		}
		
		@Override
		public void onSessionResumeFailed(Session session, int error)
		{
			VOLogger.v(TAG, "CHROMECAST_SESSION_RESUME_FAILED");
		}
		
		@Override
		public void onSessionResumed(Session session, boolean wasSuspended)
		{
			VOLogger.v(TAG, "CHROMECAST_SESSION_RESUMED");
		}
		
		@Override
		public void onSessionResuming(Session session, String sessionId)
		{
			VOLogger.v(TAG, "CHROMECAST_SESSION_RESUMING");
		}
		
		@Override
		public void onSessionStartFailed(Session session, int error)
		{
			VOLogger.v(TAG, "CHROMECAST_SESSION_START_FAILED");
		}
		
		/**
		 * Adopts the new session, attaches the custom channel and status callback, and records
		 * whether the local player was playing. It then stops and re-prepares the local player.
		 */
		@Override
		public void onSessionStarted(Session session, String sessionId)
		{
			VOLogger.v(TAG, "CHROMECAST_SESSION_STARTED");
			currentSession = sessionManager.getCurrentCastSession();
			sessionActive = true;
			
			if((castMessageChannel != null) && (currentSession != null))
			{
				try
				{
					currentSession.setMessageReceivedCallbacks(castMessageChannel.getNamespace(), castMessageChannel);
				}
				catch(IOException e)
				{
					VOLogger.e(TAG, "Exception while creating receiver channel " + e);
				}
			}
			
			if((currentSession != null) && (currentSession.getRemoteMediaClient() != null))
			{
				currentSession.getRemoteMediaClient().registerCallback(remoteCallback);
			}
			
			// Read before the player is stopped below, so it reflects the local state at session
			// start; RemoteStatusCallback uses it to hold the receiver paused.
			localWasPlaying = player.isPlaying();
			if(localWasPlaying)
			{
				VOLogger.v(TAG, "local player playing ");
			}
			else
			{
				VOLogger.v(TAG, "local player paused ");
			}
			
			// Set to true on both session start and session end; callers read it back through
			// getSwitchRemoteLocal.
			setSwitchRemoteLocal(true);
			
			try
			{
				player.stop();
				player.prepareAsync();
			}
			catch(IllegalStateException e)
			{
			}
		}
		
		@Override
		public void onSessionStarting(Session session)
		{
			VOLogger.v(TAG, "CHROMECAST_SESSION_STARTING");
		}
		
		@Override
		public void onSessionSuspended(Session session, int reason)
		{
			VOLogger.v(TAG, "CHROMECAST_SESSION_SUSPENDED");
		}
		
	}
	
	/**
	 * Receives status updates for the session it is registered on. Registration happens in
	 * onSessionStarted and setCastContext2, and removal in onSessionEnded, setCastContext2(null)
	 * and release.
	 */
	private final class RemoteStatusCallback extends RemoteMediaClient.Callback
	{
		
		@Override
		public void onStatusUpdated()
		{
			
			// Reads currentSession and its media client directly, so it relies on being registered
			// only while a session with a media client exists.
			int playerState = currentSession.getRemoteMediaClient().getPlayerState();
			switch(playerState)
			{
			case MediaStatus.PLAYER_STATE_PLAYING:
				VOLogger.v(TAG, "PLAYER_STATE_PLAYING");
				break;
			case MediaStatus.PLAYER_STATE_PAUSED:
				VOLogger.v(TAG, "PLAYER_STATE_PAUSED");
				break;
			case MediaStatus.PLAYER_STATE_IDLE:
				VOLogger.v(TAG, "PLAYER_STATE_IDLE");
				break;
			case MediaStatus.PLAYER_STATE_BUFFERING:
				VOLogger.v(TAG, "PLAYER_STATE_BUFFERING");
				break;
			case MediaStatus.PLAYER_STATE_UNKNOWN:
				VOLogger.v(TAG, "PLAYER_STATE_UNKNOWN");
				break;
			}
			
			super.onMetadataUpdated();
			
			// the local player was paused: keep the remote player paused too
			if((playerState == MediaStatus.PLAYER_STATE_PLAYING) && (localWasPlaying == false))
			{
				// localWasPlaying is then set to true, so later PLAYING updates in the same
				// session are left alone until onSessionStarted records the local state again.
				pauseRemote();
				localWasPlaying = true;
			}
			
		}
	}
	
	private final long loadId = 0;
	private CastContext castContext = null;
	/**
	 * Guards setPlayer so only the first player passed in is stored; later calls leave it
	 * unchanged.
	 */
	private boolean initialized = false;
	private VOPlayer player = null;
	/**
	 * Static, so it is shared by every instance and by static helpers such as pauseRemote,
	 * seekRemotePlayback and resetRemote, which require it to be non-null.
	 */
	private static CastSession currentSession = null;
	private SessionManager sessionManager = null;
	private MediaMetadata metadata = null;
	/**
	 * Set on session start, and by setCastChannelName2 when a session already exists; cleared on
	 * session end. isConnected combines it with currentSession.
	 */
	private static boolean sessionActive = false;
	private boolean switchRemoteLocal = false;
	/**
	 * Stored and returned as given; this class does not use it otherwise.
	 */
	private int playbackTime = 0;
	/**
	 * Track state captured in onSessionEnding and reapplied in onSessionEnded; subtitleTrackType
	 * uses the numeric codes of subtitleTypeFromMimeType.
	 */
	private String subtitleTrackName = null;
	private int subtitleTrackType = 0;
	private String audioTrackName = null;
	/**
	 * Alternate parameters: when non-null, each replaces its default counterpart in startCasting
	 * and loadRemoteMedia, and this class never clears them once set.
	 */
	private String alternateStreamUrl = null;
	private String alternateLicenseUrl = null;
	private String alternateProtectionSystem = null;
	private String[] alternateCookies = null;
	private String alternateLicenseCustomData = null;
	/**
	 * Default stream and DRM parameters, used when the matching alternate is null; drmType's
	 * string form is sent as the protection system.
	 */
	private String streamUrl = null;
	private String licenseCustomData = null;
	private String[] cookies = null;
	private String licenseUrl = null;
	private DrmAgent.EDrmType drmType = DrmAgent.EDrmType.DRM_TYPE_UNKNOWN;
	/**
	 * Both start true. localWasPlaying false makes the next PLAYING status pause the receiver, and
	 * remoteWasPlaying holds the receiver state sampled at session end.
	 */
	private boolean localWasPlaying = true;
	private boolean remoteWasPlaying = true;
	private CastCustomReceiverChannel castMessageChannel = null;
	/**
	 * The same callback object is used for every register and unregister call, so unregistering
	 * removes the instance that was registered.
	 */
	private final RemoteMediaClient.Callback remoteCallback = new RemoteStatusCallback();
	/**
	 * Created lazily in setCastContext2 and reused, so later calls add and remove the same
	 * listener object.
	 */
	private SessionManagerListener sessionListener = null;
	
	/**
	 * Stores the player and attaches to the Cast framework at once; no custom channel exists yet,
	 * so no channel is attached here.
	 */
	protected ChromeCastController(CastContext castContext, VOPlayer player)
	{
		setPlayer(player);
		setCastContext2(castContext);
		
	}
	
	/**
	 * Stores the player and creates the custom channel; session listening starts only when
	 * setCastContext2 is called later.
	 */
	protected ChromeCastController(String castChannelNamespace, VOPlayer player)
	{
		setPlayer(player);
		setCastChannelName2(castChannelNamespace);
	}
	
	/**
	 * Collects the MediaTracks and the ids to activate for one load; buildLocalTracksInfo builds a
	 * fresh one for each call.
	 */
	private final class TrackSelection
	{
		public TrackSelection()
		{
		}
		
		/**
		 * Unboxes the collected ids into the primitive array that MediaLoadOptions takes; an empty
		 * selection yields an empty array.
		 */
		public long[] getActiveTracksId()
		{
			long[] activeTracks = new long[activeTrackIds.size()];
			int i = 0;
			for(Long track : activeTrackIds)
			{
				activeTracks[i] = track;
				i++;
			}
			return activeTracks;
		}
		
		public List<MediaTrack> getTracks()
		{
			return tracks;
		}
		
		/**
		 * Ids are appended without a duplicate check; buildLocalTracksInfo passes each id at most
		 * once because its counter advances per track.
		 */
		public void setActiveTrackId(long activeTrackId)
		{
			VOLogger.d(TAG, "setActiveTrackId: " + activeTrackId);
			activeTrackIds.add(activeTrackId);
		}
		
		public void setTrack(MediaTrack track)
		{
			tracks.add(track);
		}
		
		private List<MediaTrack> tracks = new ArrayList<MediaTrack>();
		private List<Long> activeTrackIds = new ArrayList<Long>();
	}
	
	/**
	 * Keep the player on first initialization
	 *
	 * @param player
	 */
	private void setPlayer(VOPlayer player)
	{
		VOLogger.logMethod(TAG, "init", player);
		if(!initialized)
		{
			this.player = player;
			initialized = true;
		}
	}
	
	/**
	 * Maps a MIME type to the local numeric subtitle type, the inverse of the switch in
	 * buildLocalTracksInfo: "text/vtt" gives 3, TTML or "application/mp4" gives 6, "text/cea-708"
	 * gives 2, and anything else gives 0 with a warning. Since 6 maps back only to TTML, an MP4
	 * subtitle track comes back as TTML after a round trip.
	 */
	private static int subtitleTypeFromMimeType(String mimeType)
	{
		int subtitleType = 0;
		if(mimeType.equals("text/vtt"))
		{
			subtitleType = 3;
		}
		else if(mimeType.equals("application/ttml+xml") || mimeType.equals("application/mp4"))
		{
			subtitleType = 6;
		}
		else if(mimeType.equals("text/cea-708"))
		{
			subtitleType = 2;
		}
		else
		{
			VOLogger.w(TAG, "Unexpected mimeType " + mimeType);
		}
		return subtitleType;
	}
	
	/**
	 * Picks the Cast content type from the first substring found, checked in the order .mpd,
	 * .m3u8, .ism; e.g. "a/live.ism/Manifest" gives the Smooth Streaming type. The match may occur
	 * anywhere in the string, query included, and an unmatched URL yields an empty string.
	 */
	private static String getContentTypeFromUrl(String streamUrl)
	{
		String contentType = "";
		if(streamUrl.indexOf(".mpd") != -1)
		{
			VOLogger.d(TAG, "Content type DASH");
			contentType = "application/dash+xml";
		}
		else if(streamUrl.indexOf(".m3u8") != -1)
		{
			VOLogger.d(TAG, "Content type HLS");
			contentType = "application/x-mpegurl";
		}
		else if(streamUrl.indexOf(".ism") != -1)
		{
			VOLogger.d(TAG, "Content type MSS");
			contentType = "application/vnd.ms-sstr+xml";
		}
		else
		{
			VOLogger.e(TAG, "Unknown content type " + streamUrl);
		}
		return contentType;
	}
	
	/**
	 * Compares the receiver's loaded content id, and the licenseUrl and protectionSystem in its
	 * custom data, with the given values; startCasting calls it only once the media client has
	 * media info. Content counts as the same when the stream URLs are equal and either both
	 * license URLs are absent, or the license URLs and the protection systems are both equal.
	 */
	private static boolean isSameContentOnRemote(String alternateStreamUrl, String alternateLicenseUrl, String alternateProtectionSystem)
	{
		boolean isSame = true;
		VOLogger.logMethod(TAG, "isSameContentOnremote", alternateStreamUrl, alternateLicenseUrl, alternateProtectionSystem);
		String remoteStream = null;
		String remoteLicenser = null;
		String remoteProtectionSystem = null;
		RemoteMediaClient remoteMediaClient = currentSession.getRemoteMediaClient();
		remoteStream = remoteMediaClient.getMediaInfo().getContentId();
		VOLogger.d(TAG, "isSameContentOnremote, remote stream " + remoteStream);
		
		// A missing key makes getString throw, so a missing "licenseUrl" leaves both remote values
		// null. Android's org.json drops a key that was put with a null value, so a load without a
		// license URL stores no such key.
		try
		{
			JSONObject mediaData = remoteMediaClient.getMediaInfo().getCustomData();
			remoteLicenser = mediaData.getString("licenseUrl");
			VOLogger.d(TAG, "isSameContentOnremote: remote licenser " + remoteLicenser);
			remoteProtectionSystem = mediaData.getString("protectionSystem");
			VOLogger.d(TAG, "isSameContentOnremote: remote protectionSystem " + remoteProtectionSystem);
		}
		catch(JSONException e)
		{
			VOLogger.d(TAG, "isSameContentOnremote: " + e.getMessage());
		}
		
		if((remoteStream != null) && remoteStream.equals(alternateStreamUrl))
		{
			VOLogger.d(TAG, "isSameContentOnremote: same stream url");
			// When both license URLs are absent the protection system is not compared; e.g.
			// unencrypted content loaded twice counts as the same.
			if((remoteLicenser == null) && (alternateLicenseUrl == null))
			{
				VOLogger.d(TAG, "isSameContentOnremote: same license URL none");
				
			}
			else if((remoteLicenser != null) && remoteLicenser.equals(alternateLicenseUrl))
			{
				VOLogger.d(TAG, "isSameContentOnremote: same license url");
				if((remoteProtectionSystem != null) && remoteProtectionSystem.equals(alternateProtectionSystem))
				{
					VOLogger.d(TAG, "isSameContentOnremote: same protection system");
					
				}
				else
				{
					VOLogger.d(TAG, "isSameContentOnremote: different protection system");
					isSame = false;
				}
			}
			else
			{
				VOLogger.d(TAG, "isSameContentOnremote: different license URL");
				isSame = false;
			}
		}
		else
		{
			VOLogger.d(TAG, "isSameContentOnremote: different stream url");
			isSame = false;
		}
		return isSame;
		
	}
	
	/**
	 * Turns the local audio tracks, then the subtitle tracks, into Cast MediaTracks with
	 * consecutive ids from 1, and marks active each track whose name equals the current name. E.g.
	 * audio [en, fr] with current "fr" and subtitles [de] with current "de" give ids 1, 2, 3 and
	 * active ids {2, 3}.
	 */
	private TrackSelection buildLocalTracksInfo(VOAudioTrack[] audioTracksInfo, String currentAudioTrackName, VOSubtitleTrack[] subtitleTracksInfo, String currentSubtitleTrackName)
	{
		VOLogger.logMethod(TAG, "getLocalTracksInfo");
		TrackSelection localTracksSelection = new TrackSelection();
		
		// Starts at 1 because the remote lookup helpers use 0 to mean "no track".
		long localTrackId = 1;
		
		if(audioTracksInfo != null)
		{
			// An IllegalStateException raised inside the loop stops it; tracks added before the
			// exception stay in the selection.
			try
			{
				for(VOAudioTrack audioTrackInfo : audioTracksInfo)
				{
					if(audioTrackInfo.getName().equals(currentAudioTrackName))
					{
						localTracksSelection.setActiveTrackId(localTrackId);
					}
					
					MediaTrack audioTrack = new MediaTrack.Builder(localTrackId, MediaTrack.TYPE_AUDIO).setContentType(audioTrackInfo.getCodec())
							.setLanguage(audioTrackInfo.getLanguage()).setName(audioTrackInfo.getName()).build();
					localTracksSelection.setTrack(audioTrack);
					localTrackId++;
					
				}
			}
			catch(IllegalStateException e)
			{
			}
		}
		
		if(subtitleTracksInfo != null)
		{
			try
			{
				for(VOSubtitleTrack subtitleTrackInfo : subtitleTracksInfo)
				{
					if(subtitleTrackInfo.getName().equals(currentSubtitleTrackName))
					{
						localTracksSelection.setActiveTrackId(localTrackId);
					}
					
					MediaTrack.Builder builder = new MediaTrack.Builder(localTrackId, MediaTrack.TYPE_TEXT).setSubtype(MediaTrack.SUBTYPE_SUBTITLES);
					String mimeType = "";
					int subtitleType = subtitleTrackInfo.getSubtitleType();
					// Inverse of subtitleTypeFromMimeType; an unknown type is sent with an empty
					// content type.
					switch(subtitleType)
					{
					case 2:
						mimeType = "text/cea-708";
						break;
					case 3:
						mimeType = "text/vtt";
						break;
					case 6:
						mimeType = "application/ttml+xml";
						break;
					default:
						VOLogger.w(TAG, "Unexpected subtitleType " + subtitleType);
						break;
					}
					MediaTrack subtitleTrack = builder.setContentType(mimeType).setLanguage(subtitleTrackInfo.getLanguage()).setName(subtitleTrackInfo.getName())
							.build();
					
					localTracksSelection.setTrack(subtitleTrack);
					// The counter continues from the audio loop, so subtitle ids follow the audio
					// ids without overlap.
					localTrackId++;
				}
			}
			catch(IllegalStateException e)
			{
			}
		}
		
		if(localTracksSelection.getTracks().size() == 0)
		{
			VOLogger.d(TAG, " getLocalTracksInfo, no tracks");
		}
		else
		{
			VOLogger.d(TAG, "getLocalTracksInfo returns " + localTracksSelection.getTracks().size() + " tracks");
		}
		return localTracksSelection;
	}
	
	/**
	 * Builds the custom data the receiver reads (license URL, protection system, license custom
	 * data, cookies), then loads the stream with autoplay at the given position and the local
	 * track selection as active tracks. Alternate custom data and cookies take precedence over the
	 * defaults.
	 */
	private void loadRemoteMedia(String stream, String licenser, String protectionSystem, double playPosition, boolean isLive, int[] seekRange, VOAudioTrack[] audioTracksInfo,
			String currentAudioTrackName, VOSubtitleTrack[] subtitleTracksInfo, String currentSubtitleTrackName)
	{
		VOLogger.logMethod(TAG, "chromeCastLoad", stream, licenser, protectionSystem, playPosition);
		
		TrackSelection tracksSelection = buildLocalTracksInfo(audioTracksInfo, currentAudioTrackName, subtitleTracksInfo, currentSubtitleTrackName);
		
		try
		{
			JSONObject mediaData = new JSONObject();
			mediaData.put("licenseUrl", licenser);
			mediaData.put("protectionSystem", protectionSystem);
			String sLicenseCustomData = (alternateLicenseCustomData == null) ? licenseCustomData : alternateLicenseCustomData;
			mediaData.put("licenseCustomData", sLicenseCustomData);
			
			// The cookies key is added only when some cookie array exists, with alternateCookies
			// preferred over cookies.
			if((alternateCookies != null) || (cookies != null))
			{
				String[] localCookies = (alternateCookies == null) ? cookies : alternateCookies;
				JSONArray cookiesArray = new JSONArray(localCookies);
				mediaData.put("cookies", cookiesArray);
			}
			
			// Reached only after the JSON is built, so a JSONException skips the load entirely.
			RemoteMediaClient remoteMediaClient = currentSession.getRemoteMediaClient();
			if(remoteMediaClient != null)
			{
				// VOD loads as a buffered stream at playPosition, cast to long so any fraction is
				// dropped, e.g. 12.7 becomes 12.
				if(isLive == false)
				{
					remoteMediaClient.load(
							new MediaInfo.Builder(stream).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setContentType(getContentTypeFromUrl(stream)).setMetadata(metadata)
									.setMediaTracks(tracksSelection.getTracks()).setCustomData(mediaData).build(),
							new MediaLoadOptions.Builder().setAutoplay(true).setPlayPosition((long) playPosition).setActiveTrackIds(tracksSelection.getActiveTracksId()).build());
				}
				else
				{
					// For live, a position of 0 is replaced by the width of the seek range; e.g.
					// seekRange {100, 400} gives 300. seekRange therefore needs at least two
					// entries in this case.
					if(playPosition != 0)
					{
						playPosition = (long) playPosition;
					}
					else
					{
						playPosition = seekRange[1] - seekRange[0];
					}
					
					remoteMediaClient.load(
							new MediaInfo.Builder(stream).setStreamType(MediaInfo.STREAM_TYPE_LIVE).setContentType(getContentTypeFromUrl(stream)).setMetadata(metadata)
									.setMediaTracks(tracksSelection.getTracks()).setCustomData(mediaData).build(),
							new MediaLoadOptions.Builder().setAutoplay(true).setPlayPosition((long) playPosition).setActiveTrackIds(tracksSelection.getActiveTracksId()).build());
					
				}
			}
			else
			{
				VOLogger.e(TAG, "chromeCastLoad: Fails, no chromecast session ");
			}
		}
		catch(JSONException e)
		{
			VOLogger.e(TAG, "chromeCastLoad: Fails, no chromecast session " + e.getMessage());
		}
		
	}
	
	/**
	 * Scans the receiver's active ids for trackId and returns false when there is no media status
	 * or no active ids; requires currentSession and its media client to be non-null.
	 */
	private static boolean isRemoteTrackSelectedById(long trackId)
	{
		VOLogger.logMethod(TAG, "isRemoteTrackSelectedById", trackId);
		boolean selected = false;
		
		if((currentSession.getRemoteMediaClient().getMediaStatus() != null) && (currentSession.getRemoteMediaClient().getMediaStatus().getActiveTrackIds() != null))
		{
			long[] activeTracksId = currentSession.getRemoteMediaClient().getMediaStatus().getActiveTrackIds();
			for(long activeTrackId : activeTracksId)
			{
				if(activeTrackId == trackId)
				{
					selected = true;
				}
			}
		}
		VOLogger.d(TAG, "isRemoteTrackSelectedById returns " + selected);
		return selected;
	}
	
	/**
	 * Passes playPosition straight to RemoteMediaClient.seek; requires a current session with a
	 * media client.
	 */
	protected static void seekRemotePlayback(int playPosition)
	{
		VOLogger.d(TAG, "seek remote playback to " + playPosition);
		RemoteMediaClient remoteMediaClient = currentSession.getRemoteMediaClient();
		remoteMediaClient.seek(playPosition);
	}
	
	/**
	 * Returns the id of an active remote track of the given type, or 0 when the type is neither
	 * audio nor text or any session data is missing. With several active tracks of the type, the
	 * last in media-track order wins; e.g. tracks 1 audio, 2 audio and 3 text with active ids {2,
	 * 3} give 2 for audio and 3 for text.
	 */
	private static long getRemoteActiveTrackIdByType(int trackType)
	{
		VOLogger.logMethod(TAG, "getRemoteActiveTrackIdByType", trackType);
		long remoteTrackId = 0;
		if((trackType == MediaTrack.TYPE_AUDIO) || (trackType == MediaTrack.TYPE_TEXT))
		{
			if((currentSession != null) && (currentSession.getRemoteMediaClient() != null) && (currentSession.getRemoteMediaClient().getMediaInfo() != null)
					&& (currentSession.getRemoteMediaClient().getMediaInfo().getMediaTracks() != null) && (currentSession.getRemoteMediaClient().getMediaStatus() != null)
					&& (currentSession.getRemoteMediaClient().getMediaStatus().getActiveTrackIds() != null))
			{
				List<MediaTrack> mediaTracks = currentSession.getRemoteMediaClient().getMediaInfo().getMediaTracks();
				for(MediaTrack mediaTrack : mediaTracks)
				{
					int currentMediaTrackType = mediaTrack.getType();
					if(currentMediaTrackType == trackType)
					{
						long[] activeTracksId = currentSession.getRemoteMediaClient().getMediaStatus().getActiveTrackIds();
						for(long activeTrackId : activeTracksId)
						{
							if(activeTrackId == mediaTrack.getId())
							{
								remoteTrackId = mediaTrack.getId();
							}
						}
					}
				}
			}
		}
		VOLogger.d(TAG, "getRemoteActiveTrackIdByType returns " + remoteTrackId);
		return remoteTrackId;
	}
	
	/**
	 * Looks up a remote track by exact name and type among all loaded tracks, active or not. It
	 * returns 0 if there is no match and the last match when names repeat; tracks with a null name
	 * are skipped.
	 */
	private static long getRemoteTrackIdByNameAndType(String trackName, int trackType)
	{
		VOLogger.logMethod(TAG, "getRemoteTrackIdByNameByType ", trackName, trackType);
		long remoteTrackId = 0;
		if((trackType == MediaTrack.TYPE_AUDIO) || (trackType == MediaTrack.TYPE_TEXT))
		{
			if((currentSession != null) && (currentSession.getRemoteMediaClient() != null) && (currentSession.getRemoteMediaClient().getMediaInfo() != null)
					&& (currentSession.getRemoteMediaClient().getMediaInfo().getMediaTracks() != null))
			{
				List<MediaTrack> mediaTracks = currentSession.getRemoteMediaClient().getMediaInfo().getMediaTracks();
				for(MediaTrack mediaTrack : mediaTracks)
				{
					int currentMediaTrackType = mediaTrack.getType();
					if((currentMediaTrackType == trackType) && (mediaTrack.getName() != null) && (mediaTrack.getName().equals(trackName)))
					{
						remoteTrackId = mediaTrack.getId();
					}
				}
			}
		}
		
		VOLogger.d(TAG, "getRemoteTrackIdByNameByType returns " + remoteTrackId);
		return remoteTrackId;
	}
	
	/**
	 * Set ChromeCast media metadata
	 *
	 * @param castMetadata
	 */
	protected final void setMetadata2(MediaMetadata castMetadata)
	{
		VOLogger.d(TAG, "setCastMetadata(" + castMetadata + ")");
		// Only stored here; the metadata takes effect at the next loadRemoteMedia call.
		metadata = castMetadata;
	}
	
	/**
	 * Attach to the CastContext
	 *
	 * @param castContext
	 */
	protected final void setCastContext2(CastContext castContext)
	{
		// A non-null context attaches the listener, the current session, the custom channel and
		// the status callback. A null context detaches the same things and clears the static
		// session for all instances.
		this.castContext = castContext;
		
		VOLogger.d(TAG, "setCastContext(" + castContext + ")");
		
		if(this.castContext != null)
		{
			if(sessionListener == null)
			{
				sessionListener = new CastSessionListener();
			}
			sessionManager = this.castContext.getSessionManager();
			sessionManager.addSessionManagerListener(sessionListener);
			
			// Adopts a session that is already running when the context is attached, without
			// waiting for a listener event.
			currentSession = sessionManager.getCurrentCastSession();
			
			if((castMessageChannel != null) && (currentSession != null))
			{
				try
				{
					currentSession.setMessageReceivedCallbacks(castMessageChannel.getNamespace(), castMessageChannel);
				}
				catch(IOException e)
				{
					VOLogger.e(TAG, "Exception while creating receiver channel " + e);
				}
			}
			if((currentSession != null))
			{
				if((currentSession.getRemoteMediaClient() != null))
				{
					currentSession.getRemoteMediaClient().registerCallback(remoteCallback);
				}
				else
				{
					VOLogger.e(TAG, "setCastContext: Fails, no chromecast session ");
				}
			}
		}
		else
		{
			if(sessionManager != null)
			{
				sessionManager.removeSessionManagerListener(sessionListener);
			}
			if((currentSession != null))
			{
				if((currentSession.getRemoteMediaClient() != null))
				{
					currentSession.getRemoteMediaClient().unregisterCallback(remoteCallback);
				}
				else
				{
					VOLogger.e(TAG, "setCastContext: Fails, no chromecast session ");
				}
			}
			
			sessionManager = null;
			currentSession = null;
			// With the channel dropped, a later session gets no custom channel until
			// setCastChannelName2 creates one again.
			castMessageChannel = null;
		}
	}
	
	/**
	 * Default protection system; its string form is sent when no alternate protection system is
	 * set.
	 */
	protected final void setDrmType(DrmAgent.EDrmType drmType)
	{
		this.drmType = drmType;
	}
	
	/**
	 * Name the ChromeCast custom receiver channel
	 *
	 * @param castChannelNamespace
	 */
	protected final void setCastChannelName2(String castChannelNamespace)
	{
		VOLogger.d(TAG, "setCastChannelName(" + castChannelNamespace + ")");
		// Only the first namespace is kept; later calls are ignored until setCastContext2(null)
		// clears the channel.
		if(castMessageChannel == null)
		{
			castMessageChannel = new CastCustomReceiverChannel(castChannelNamespace);
			if(currentSession != null)
			{
				// An already existing session counts as active here, so isConnected turns true
				// without a session start event.
				sessionActive = true;
				try
				{
					currentSession.setMessageReceivedCallbacks(castMessageChannel.getNamespace(), castMessageChannel);
				}
				catch(IOException e)
				{
					VOLogger.e(TAG, "Exception while creating receiver channel " + e);
				}
			}
		}
	}
	
	/**
	 * Alternate drm parameters, used instead of the default ones when set
	 *
	 * @param streamURL
	 * @param licenseURl
	 * @param drmType
	 * @param dRMLicenseAcquisitionCookies
	 * @param licenseCustomData
	 */
	protected final void setAlternateDrmParameters(String streamURL, String licenseURl, DrmAgent.EDrmType drmType, String[] dRMLicenseAcquisitionCookies, String licenseCustomData)
	{
		VOLogger.logMethod(TAG, "setChromeCastAlternateDRMParameters ", streamURL, licenseURl, drmType, (dRMLicenseAcquisitionCookies != null) ? dRMLicenseAcquisitionCookies.length : 0,
				(licenseCustomData != null) ? "<hidden>" : null);
		
		// Each value overwrites its alternate only when present. A null stream, a null or empty
		// license URL, a null or UNKNOWN DRM type, null or empty cookies, or null or empty custom
		// data keep the earlier alternate.
		if(streamURL != null)
		{
			alternateStreamUrl = streamURL;
		}
		
		if((licenseURl != null) && !licenseURl.isEmpty())
		{
			alternateLicenseUrl = licenseURl;
		}
		
		if((drmType != null) && !drmType.toString().equals("UNKNOWN"))
		{
			alternateProtectionSystem = drmType.toString();
		}
		if((dRMLicenseAcquisitionCookies != null) && (dRMLicenseAcquisitionCookies.length != 0))
		{
			// The array is copied, so later changes to the caller's array do not change the
			// alternate cookies.
			alternateCookies = new String[dRMLicenseAcquisitionCookies.length];
			System.arraycopy(dRMLicenseAcquisitionCookies, 0, alternateCookies, 0, dRMLicenseAcquisitionCookies.length);
		}
		
		if((licenseCustomData != null) && !licenseCustomData.isEmpty())
		{
			alternateLicenseCustomData = licenseCustomData;
		}
		
	}
	
	/**
	 * Read back through getSwitchRemoteLocal; the session listener sets it to true on both session
	 * start and session end.
	 */
	protected final void setSwitchRemoteLocal(boolean switchRemoteLocal)
	{
		VOLogger.logMethod(TAG, "setSwitchRemoteLocal", switchRemoteLocal);
		this.switchRemoteLocal = switchRemoteLocal;
	}
	
	/**
	 * Only the first element is used, split on ';' into separate cookies; e.g. {"a=1; b=2"} gives
	 * {"a=1", " b=2"}, keeping the space. An empty array throws ArrayIndexOutOfBoundsException at
	 * the index.
	 */
	protected final void setDrmLicenseCookies(String[] dRMLicenseAcquisitionCookies)
	{
		
		if(dRMLicenseAcquisitionCookies != null)
		{
			VOLogger.logMethod(TAG, "setDRMLicenseAcquisitionCookies ", dRMLicenseAcquisitionCookies.length);
			cookies = dRMLicenseAcquisitionCookies[0].split(";");
		}
		else
		{
			VOLogger.logMethod(TAG, "setDRMLicenseAcquisitionCookies", "null");
			
			cookies = null;
		}
		
	}
	
	/**
	 * chromeCastLoad media stream and start playback on Chromecast
	 */
	protected final void startCasting(double localPlaybackPosition, VOAudioTrack[] audioTracksInfo, String currentAudioTrackName, VOSubtitleTrack[] subtitleTracksInfo,
			String currentSubtitleTrackName, boolean isLive, int[] seekRange)
	{
		// seekRange is dereferenced here for logging, so it must be non-null even for VOD.
		VOLogger.logMethod(TAG, "chromeCastStart", localPlaybackPosition, (audioTracksInfo != null) ? audioTracksInfo.length : 0, currentAudioTrackName,
				(subtitleTracksInfo != null) ? subtitleTracksInfo.length : 0, currentSubtitleTrackName, isLive, seekRange.length);
		
		String stream = (alternateStreamUrl == null) ? streamUrl : alternateStreamUrl;
		String licenser = (alternateLicenseUrl == null) ? licenseUrl : alternateLicenseUrl;
		String protectionSystem = (alternateProtectionSystem == null) ? drmType.toString() : alternateProtectionSystem;
		
		VOLogger.d(TAG, "chromeCastStart, stream " + stream);
		VOLogger.d(TAG, "chromeCastStart, licenser " + licenser);
		VOLogger.d(TAG, "chromeCastStart, protectionSystem " + protectionSystem);
		
		// Requires a current session; only a missing media client is handled below.
		RemoteMediaClient remoteMediaClient = currentSession.getRemoteMediaClient();
		if(remoteMediaClient != null)
		{
			// Three cases: if nothing is loaded on the receiver, load; if the same stream, license
			// and protection system are loaded, resume when paused or else leave it; if the
			// content differs, stop and then load.
			if((remoteMediaClient.hasMediaSession() == false) || (remoteMediaClient.getMediaInfo() == null))
			{
				VOLogger.d(TAG, "chromeCastStart: load remote playback");
				loadRemoteMedia(stream, licenser, protectionSystem, localPlaybackPosition, isLive, seekRange, audioTracksInfo, currentAudioTrackName, subtitleTracksInfo,
						currentSubtitleTrackName);
				
			}
			else if(isSameContentOnRemote(stream, licenser, protectionSystem) == true)
			{
				if(remoteMediaClient.isPaused())
				{
					VOLogger.d(TAG, "chromeCastStart: resume remote playback");
					
					remoteMediaClient.play();
				}
				else
				{
					VOLogger.d(TAG, "chromeCastStart: hold the same remote playback in playing state");
					
				}
			}
			else
			{
				VOLogger.d(TAG, "chromeCastStart: stop remote playback");
				
				// The load follows at once, without waiting for the stop request's result.
				remoteMediaClient.stop();
				VOLogger.d(TAG, "chromeCastStart: load remote playback");
				
				loadRemoteMedia(stream, licenser, protectionSystem, localPlaybackPosition, isLive, seekRange, audioTracksInfo, currentAudioTrackName, subtitleTracksInfo,
						currentSubtitleTrackName);
				
			}
		}
		else
		{
			VOLogger.w(TAG, "chromeCastStart: Fails, no chromecast session");
		}
		
	}
	
	/**
	 * Release internal state
	 */
	protected final void release()
	{
		VOLogger.logMethod(TAG, "release");
		
		// Detaches the session listener and the remote status callback; the channel stays
		// registered.
		if(sessionManager != null)
		{
			sessionManager.removeSessionManagerListener(sessionListener);
		}
		if((currentSession != null) && (currentSession.getRemoteMediaClient() != null))
		{
			currentSession.getRemoteMediaClient().unregisterCallback(remoteCallback);
		}
	}
	
	/**
	 * Set the active text track on ChromeCast.
	 *
	 * @param subtitleTrackName
	 * @param subtitleTrackSubtype
	 * @return int errorCode
	 */
	protected final int setSubtitleTrack(String subtitleTrackName, int subtitleTrackSubtype)
	{
		VOLogger.logMethod(TAG, "setSubtitleTrack", subtitleTrackName, subtitleTrackSubtype);
		int errorCode = 0;
		// Resolves the name among remote text tracks; subtitleTrackSubtype is only logged. Returns
		// -1 when no track has that name, otherwise the result of replaceRemoteTrack.
		long subtitleTrackId = getRemoteTrackIdByNameAndType(subtitleTrackName, MediaTrack.TYPE_TEXT);
		if(0 != subtitleTrackId)
		{
			errorCode = replaceRemoteTrack(subtitleTrackId, MediaTrack.TYPE_TEXT);
		}
		else
		{
			errorCode = -1;
			VOLogger.w(TAG, "setSubtitleTrack on ChromeCast, Can't find trackID for " + subtitleTrackName);
		}
		return errorCode;
	}
	
	/**
	 * Set the current audio track on ChromeCast.
	 *
	 * @param audioTrackName
	 * @return int errorCode
	 */
	protected final int setAudioTrack(String audioTrackName)
	{
		VOLogger.logMethod(TAG, "setAudioTrack", audioTrackName);
		int errorCode = 0;
		// A 0 result means the request was sent, not that the receiver accepted it, because
		// setRemoteMediaTracks reports the outcome only in its asynchronous callback.
		long audioTrackId = getRemoteTrackIdByNameAndType(audioTrackName, MediaTrack.TYPE_AUDIO);
		if(0 != audioTrackId)
		{
			errorCode = replaceRemoteTrack(audioTrackId, MediaTrack.TYPE_AUDIO);
		}
		else
		{
			errorCode = -1;
			VOLogger.w(TAG, "setAudioTrack on ChromeCast, Can't find trackID for " + audioTrackName);
		}
		return errorCode;
	}
	
	/**
	 * Stops the receiver's media; requires a current session, and only a missing media client is
	 * handled.
	 */
	protected static void resetRemote()
	{
		VOLogger.d(TAG, "reset");
		RemoteMediaClient remoteMediaClient = currentSession.getRemoteMediaClient();
		if(remoteMediaClient != null)
		{
			remoteMediaClient.stop();
		}
		else
		{
			VOLogger.w(TAG, "reset: Fails, no chromecast session");
		}
	}
	
	/**
	 * Set the active tracks on ChromeCast.
	 *
	 * @param activeTracksId
	 * @return int errorCode
	 */
	private int setRemoteMediaTracks(long[] activeTracksId)
	{
		int errorCode = 0;
		VOLogger.logMethod(TAG, "setRemoteMediaTracks", (Object) activeTracksId);
		
		if((currentSession != null) && (currentSession.getRemoteMediaClient() != null))
		{
			
			// A null array is still passed on to setActiveMediaTracks; only the logging differs.
			if(activeTracksId != null)
			{
				for(long activeTrackId : activeTracksId)
				{
					VOLogger.d(TAG, "setRemoteMediaTracks on ChromeCast, trackId " + activeTrackId);
				}
			}
			else
			{
				VOLogger.d(TAG, "setRemoteMediaTracks (null) ");
			}
			// The request is asynchronous: the returned code only shows whether it could be sent,
			// and the receiver's success or failure is only logged in the callback.
			PendingResult<MediaChannelResult> setTracksResult = currentSession.getRemoteMediaClient().setActiveMediaTracks(activeTracksId);
			setTracksResult.setResultCallback(new ResultCallback()
			{
				@Override
				public void onResult(Result result)
				{
					if(result instanceof MediaChannelResult)
					{
						MediaChannelResult mediaChannelResult = (MediaChannelResult) result;
						if(!mediaChannelResult.getStatus().isSuccess())
						{
							VOLogger.e(TAG, "setRemoteMediaTracks failed with status code: " + mediaChannelResult.getStatus().getStatusCode());
							
						}
						else
						{
							VOLogger.d(TAG, "setRemoteMediaTracks succeded");
							
						}
					}
				}
			});
		}
		else
		{
			VOLogger.w(TAG, "setRemoteMediaTracks: Fails, no chromecast session");
			errorCode = -1;
		}
		return errorCode;
	}
	
	/**
	 * Replace the active remote track of the given type by the given track.
	 *
	 * @param trackId
	 * @param trackType
	 * @return int errorCode
	 */
	private int replaceRemoteTrack(long trackId, int trackType)
	{
		VOLogger.logMethod(TAG, "replaceRemoteMediaTrackByType", trackId, trackType);
		// Returns -1 for id 0, for a type other than text or audio, or when there is no media
		// status; otherwise the result of setRemoteMediaTracks.
		int errorCode = -1;
		if((trackId != 0) && ((trackType == MediaTrack.TYPE_TEXT) || (trackType == MediaTrack.TYPE_AUDIO)))
		{
			
			if(((currentSession != null) && (currentSession.getRemoteMediaClient() != null)) && (currentSession.getRemoteMediaClient().getMediaStatus() != null))
			{
				long[] activeTracksId;
				
				if(currentSession.getRemoteMediaClient().getMediaStatus().getActiveTrackIds() != null)
				{
					int activeTracksNber = currentSession.getRemoteMediaClient().getMediaStatus().getActiveTrackIds().length;
					List<Long> tracksToActivate = new ArrayList<Long>();
					if(activeTracksNber != 0)
					{
						// copy old tracks for all tracks except the one to replace by the new track
						for(long activeTrackId : currentSession.getRemoteMediaClient().getMediaStatus().getActiveTrackIds())
						{
							// The active id of that type is looked up again for each entry; e.g.
							// active {2, 3} with text track 3 replaced by 4 sends {2, 4}. If two
							// tracks of the type are active, only the one
							// getRemoteActiveTrackIdByType reports is dropped.
							if(activeTrackId != getRemoteActiveTrackIdByType(trackType))
							{
								tracksToActivate.add(activeTrackId);
							}
						}
						// replace track id for the current track id
						tracksToActivate.add(trackId);
						
						activeTracksId = new long[tracksToActivate.size()];
						int i = 0;
						for(Long trackIdToActivate : tracksToActivate)
						{
							activeTracksId[i++] = trackIdToActivate;
						}
					}
					else
					// no active track, all track replaced
					{
						activeTracksId = new long[1];
						activeTracksId[0] = trackId;
					}
				}
				else
				// no active track, all track replaced
				{
					activeTracksId = new long[1];
					activeTracksId[0] = trackId;
				}
				
				errorCode = setRemoteMediaTracks(activeTracksId);
			}
			else
			{
				errorCode = -1;
			}
		}
		return errorCode;
	}
	
	/**
	 * Needs both the session and the active flag, since currentSession can stay non-null after
	 * onSessionEnded re-reads it.
	 */
	static protected boolean isConnected()
	{
		return((currentSession != null) && (sessionActive));
	}
	
	/**
	 * Returns false, without throwing, when there is no session, no media client or no media
	 * session.
	 */
	protected static boolean isRemotePlayerPlaying()
	{
		boolean playing = false;
		if(currentSession != null)
		{
			RemoteMediaClient remoteMediaClient = currentSession.getRemoteMediaClient();
			if((remoteMediaClient != null) && (remoteMediaClient.hasMediaSession()))
			{
				playing = remoteMediaClient.isPlaying();
			}
		}
		return playing;
	}
	
	/**
	 * Returns the client's estimated stream position truncated to int, or 0 without a media
	 * client; requires a current session.
	 */
	protected static int getRemoteCurrentPosition()
	{
		int playbackPosition = 0;
		RemoteMediaClient remoteMediaClient = currentSession.getRemoteMediaClient();
		if(remoteMediaClient != null)
		{
			playbackPosition = (int) remoteMediaClient.getApproximateStreamPosition();
		}
		else
		{
			VOLogger.w(TAG, "getCurrentPosition: Fails, no chromecast session");
		}
		return playbackPosition;
	}
	
	/**
	 * Requires a current session; an IllegalStateException from pause is logged and swallowed, so
	 * callers such as RemoteStatusCallback are not interrupted.
	 */
	protected static void pauseRemote()
	{
		VOLogger.d(TAG, "pause remote playback");
		
		RemoteMediaClient remoteMediaClient = currentSession.getRemoteMediaClient();
		if(remoteMediaClient != null)
		{
			try
			{
				remoteMediaClient.pause();
			}
			catch(IllegalStateException e)
			{
				VOLogger.d(TAG, "pause: Fails, " + e.getMessage());
			}
		}
		else
		{
			VOLogger.d(TAG, "pause: Fails, no chromecast session");
			
		}
	}
	
	/**
	 * Default stream, overridden by a non-null alternate set through setAlternateDrmParameters;
	 * read at the next startCasting.
	 */
	protected final void setStreamUrl(String streamUrl)
	{
		this.streamUrl = streamUrl;
	}
	
	/**
	 * Sent as licenseCustomData in the load's custom data unless an alternate custom data is set.
	 */
	protected final void setLicenseCustomData(String licenseCustomData)
	{
		this.licenseCustomData = licenseCustomData;
	}
	
	protected final void setLicenseUrl(String licenseUrl)
	{
		this.licenseUrl = licenseUrl;
		
	}
	
	/**
	 * Deactivates the active subtitle track on the receiver and keeps the other active tracks;
	 * does nothing when no text track is active or the status is missing. E.g. active {1, 3} with
	 * text track 3 sends {1}, and active {3} alone sends an empty array.
	 */
	protected final void removeRemoteMediaTrack()
	{
		long subtitleTrackId = getRemoteActiveTrackIdByType(MediaTrack.TYPE_TEXT);
		VOLogger.logMethod(TAG, "removeRemoteMediaTrack", subtitleTrackId);
		
		long[] activeTracksId = null;
		List<Long> tracksToActivate = new ArrayList<Long>();
		if(((0L != subtitleTrackId) && (currentSession != null)) && (currentSession.getRemoteMediaClient() != null))
		{
			if((currentSession.getRemoteMediaClient().getMediaStatus() != null) && (currentSession.getRemoteMediaClient().getMediaStatus().getActiveTrackIds() != null))
			{
				// if the subtitle track is the only active track, clear all active tracks;
				// otherwise remove it from the active tracks
				if(currentSession.getRemoteMediaClient().getMediaStatus().getActiveTrackIds().length > 1)
				{
					// copy all active tracks
					for(long activeTrackId : currentSession.getRemoteMediaClient().getMediaStatus().getActiveTrackIds())
					{
						tracksToActivate.add(activeTrackId);
						
					}
					// remove the current track id
					tracksToActivate.remove(Long.valueOf(subtitleTrackId));
					activeTracksId = new long[tracksToActivate.size()];
					int i = 0;
					for(Long trackIdToActivate : tracksToActivate)
					{
						activeTracksId[i++] = trackIdToActivate;
					}
				}
				else
				// one active track
				{
					// An empty array clears every active track; here the single active id is the
					// subtitle track found above.
					activeTracksId = new long[0];
					
				}
				setRemoteMediaTracks(activeTracksId);
			}
			
		}
	}
	
	protected final boolean getSwitchRemoteLocal()
	{
		VOLogger.d(TAG, "getSwitchRemoteLocal returns " + switchRemoteLocal);
		return switchRemoteLocal;
	}
	
	/**
	 * Kept for the caller between calls; this class neither reads nor changes it otherwise.
	 */
	protected final void setPlaybackTime(int playbackTime)
	{
		this.playbackTime = playbackTime;
	}
	
	protected final int getPlaybackTime()
	{
		VOLogger.d(TAG, "getPlaybackTime returns " + playbackTime);
		return playbackTime;
	}
	
	/**
	 * Returns the receiver state sampled in onSessionEnding; it stays true until a session has
	 * ended.
	 */
	protected final boolean wasRemotePlaying()
	{
		VOLogger.d(TAG, "isRemotePlaying returns " + remoteWasPlaying);
		return remoteWasPlaying;
	}
	
	/**
	 * Converts every remote text track, not only subtitle-subtype ones, into a VOSubtitleTrack,
	 * with its numeric type taken from the MIME type and its selected state from the active ids.
	 * Returns null when any session data is missing, and an empty array when there are no text
	 * tracks.
	 */
	protected final static VOSubtitleTrack[] getRemoteSubtitleTracks()
	{
		VOSubtitleTrack remoteSubtitleTracks[];
		if((currentSession != null) && (currentSession.getRemoteMediaClient() != null) && (currentSession.getRemoteMediaClient().getMediaInfo() != null)
				&& (currentSession.getRemoteMediaClient().getMediaInfo().getMediaTracks() != null) && (currentSession.getRemoteMediaClient().getMediaStatus() != null)
				&& (currentSession.getRemoteMediaClient().getMediaStatus().getActiveTrackIds() != null))
		{
			List<MediaTrack> mediaTracks = currentSession.getRemoteMediaClient().getMediaInfo().getMediaTracks();
			List<VOSubtitleTrack> remoteSubtitleTracksList = new ArrayList<VOSubtitleTrack>();
			for(MediaTrack mediaTrack : mediaTracks)
			{
				int remoteMediaTrackType = mediaTrack.getType();
				if(remoteMediaTrackType == MediaTrack.TYPE_TEXT)
				{
					remoteSubtitleTracksList.add(
							new VOSubtitleTrack(mediaTrack.getName(), mediaTrack.getLanguage(), subtitleTypeFromMimeType(mediaTrack.getContentType()), isRemoteTrackSelectedById(mediaTrack.getId()), mediaTrack.getSubtype()));
				}
			}
			
			remoteSubtitleTracks = remoteSubtitleTracksList.toArray(new VOSubtitleTrack[remoteSubtitleTracksList.size()]);
		}
		else
		{
			remoteSubtitleTracks = null;
		}
		return remoteSubtitleTracks;
	}
	
	/**
	 * Same conversion for audio tracks: the content type is passed on as is, and the last
	 * constructor argument is always false; null or empty results follow the same rules as for
	 * subtitles.
	 */
	static protected final VOAudioTrack[] getRemoteAudioTracks()
	{
		VOAudioTrack remoteAudioTracks[];
		if((currentSession != null) && (currentSession.getRemoteMediaClient() != null) && (currentSession.getRemoteMediaClient().getMediaInfo() != null)
				&& (currentSession.getRemoteMediaClient().getMediaInfo().getMediaTracks() != null) && (currentSession.getRemoteMediaClient().getMediaStatus() != null)
				&& (currentSession.getRemoteMediaClient().getMediaStatus().getActiveTrackIds() != null))
		{
			List<MediaTrack> mediaTracks = currentSession.getRemoteMediaClient().getMediaInfo().getMediaTracks();
			List<VOAudioTrack> remoteAudioTracksList = new ArrayList<VOAudioTrack>();
			for(MediaTrack mediaTrack : mediaTracks)
			{
				int remoteMediaTrackType = mediaTrack.getType();
				if(remoteMediaTrackType == MediaTrack.TYPE_AUDIO)
				{
					remoteAudioTracksList.add(new VOAudioTrack(mediaTrack.getName(), mediaTrack.getLanguage(), mediaTrack.getContentType(), isRemoteTrackSelectedById(mediaTrack.getId()),
							false));
				}
			}
			remoteAudioTracks = remoteAudioTracksList.toArray(new VOAudioTrack[remoteAudioTracksList.size()]);
		}
		else
		{
			remoteAudioTracks = null;
		}
		return remoteAudioTracks;
	}
	
}
