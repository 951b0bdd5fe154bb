/*
 * Groups static helpers for the secure player: screen size, alert dialogs and toasts, the app
 * version, Google Cast MediaInfo objects for playing content on a cast device, and lookups in a
 * parsed advert XML model. The short buildMediaInfo overload gathers titles, pictures, languages,
 * the user and the CDN server time from aggregated details and the ServerDataManager singleton. It
 * then delegates to the long overload, which packs all of it, plus session cookies, into the
 * custom data JSON. getAdvUrl chains the creative lookup and the media file lookup, and both are
 * limited to PREROLL creatives.
 */
package it.mediaset.premiumplay.discretix.secureplayer.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.cast.CastManager;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.AggregatedContentDetails;
import it.mediaset.premiumplay.data.model.AudioLang;
import it.mediaset.premiumplay.data.model.ContentInfo;
import it.mediaset.premiumplay.data.model.SubtitlesLang;
import it.mediaset.premiumplay.data.model.Variant;
import it.mediaset.premiumplay.data.model.xml.Ad;
import it.mediaset.premiumplay.data.model.xml.AdvXMLObject;
import it.mediaset.premiumplay.data.model.xml.Creative;
import it.mediaset.premiumplay.data.model.xml.Linear;
import it.mediaset.premiumplay.data.model.xml.MediaFile;
import it.mediaset.premiumplay.data.model.xml.Tracking;
import it.mediaset.premiumplay.utils.ImageUrlCreator;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerUtils {

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private PlayerUtils() {
	}
	

	/**
	 * Reads the default display's size in pixels through the window manager and returns it in a
	 * fresh Point, so the caller may change it freely.
	 */
	public static Point getDisplaySize(final Context context) {
		final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		return new Point(width, height);
	}

	/**
	 * Shows an error dialog with a given text message.
	 */
	public static final void showErrorDialog(Context context, String errorString) {
		// The OK button only cancels the dialog; nothing else runs on dismissal.
		new AlertDialog.Builder(context)
				.setTitle(R.string.ccl_error)
				.setMessage(errorString)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).create().show();
	}

	/**
	 * Shows an error dialog with a given text message.
	 */
	public static final void showErrorDialog(Context context, int stringId) {
		// Resolves the string resource before building, so an unknown id throws
		// Resources.NotFoundException here rather than showing an empty dialog.
		new AlertDialog.Builder(context)
				.setTitle(R.string.ccl_error)
				.setMessage(context.getString(stringId))
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).create().show();
	}
	
	/**
	 * Shows a warning dialog with a given text message.
	 */
	public static final void showOopsDialog(Context context, int stringId) {
		// Same as the error dialogs, but titled with the oops text and showing a warning icon.
		new AlertDialog.Builder(context)
				.setTitle(R.string.oops)
				.setMessage(context.getString(stringId))
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).setIcon(R.drawable.ic_action_alerts_and_states_warning).create().show();
	}

    public static void handleException(final Context context, final Exception e) {
        int resourceId = R.string.failed_to_perfrom_action; // default msg
        if (e instanceof TransientNetworkDisconnectionException) {
            resourceId = R.string.connection_lost_retry;
        } else if (e instanceof NoConnectionException) {
            resourceId = R.string.connection_lost;
        } else if (e instanceof RuntimeException || e instanceof IOException || e instanceof CastException) {
            resourceId = R.string.failed_to_perfrom_action;
        }
    }
    
    /**
     * Returns the version name from the Manifest. If it is not found, null will be returned.
     */
    public static String getAppVersionName(Context context) {
        String versionName = null;
        // Catches every Exception, not only a missing package, so any failure here yields null.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            // ignore
        }

        return versionName;
    }

    public static void showToast(Context context, String msg) {
        // Both overloads show a long toast; the int overload resolves the resource id first.
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showToast(Context context, int resourceId) {
        Toast.makeText(context, context.getString(resourceId), Toast.LENGTH_LONG).show();
    }
    
    
    /**
	 * Method that return MediaInfo Instance
	 * @param contentId
	 * @param urlManifest
	 * @param cp_id
	 * @param videoTitle
	 * @param videoSubtitle
	 * @param so_id
	 * @param coverUrl
	 * @param urlForLockcreen
	 * @param categoryId
	 * @param seasonContentId
	 * @param type "VOD" or "TRAILER"
	 * @return the MediaInfo, or null if the custom data could not be built
	 */
	public static MediaInfo buildMediaInfo(String contentId,
			String urlManifest, String cp_id, String videoTitle,
			String videoSubtitle, String so_id, String coverUrl, String urlForLockcreen, int categoryId, int seasonContentId, String description, String userId, long systemTime, long expirationDate, ArrayList<SubtitlesLang> langList, ArrayList<AudioLang> audioList, int orderId, String contentType, String type) {

	    // Title and subtitle go into the standard metadata, and the lock-screen picture becomes
	    // its only image. Uri.parse needs a non-null urlForLockcreen.
	    MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, videoTitle);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, videoSubtitle);
        movieMetadata.putString(MediaMetadata.KEY_STUDIO, "test");
        movieMetadata.addImage(new WebImage(Uri.parse(urlForLockcreen)));

        JSONObject jsonObject = new JSONObject();
        
        // The receiver loads the URL-decoded manifest address, while the custom data below keeps
        // the encoded form; for example, %3A in urlManifest becomes a colon here. A malformed
        // escape such as a lone % throws IllegalArgumentException, which this catch does not
        // handle.
        String url = null;
        try {
			url = URLDecoder.decode(urlManifest, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
		}
        
	    try {
	        jsonObject.put("contentId", contentId);
	        jsonObject.put("urlManifest", urlManifest);
	        jsonObject.put("cp_id", cp_id);
	        jsonObject.put("videoTitle", videoTitle);
	        jsonObject.put("videoSubtitle", videoSubtitle);
	        // The cookie key is always written, as an empty string when there is no AVS cookie.
	        // jsessionId, bigIp and beID below are left out entirely when their cookies are
	        // missing.
	        if(ServerDataManager.getInstance().getNetworkService().getAvsCookie() != null) {
	            jsonObject.put("cookie", ServerDataManager.getInstance().getNetworkService().getAvsCookie().getValue());
	        } else {
	            jsonObject.put("cookie", "");
	        }
	        
	        jsonObject.put("contentType", contentType);
	        jsonObject.put("videoType", type);
	        jsonObject.put("channel", Constants.CHANNEL);
	        jsonObject.put("so_id", so_id);
	        jsonObject.put("section", "catalogue");
	        jsonObject.put("licenseType", "streaming");
	        jsonObject.put("coverUrl", coverUrl);
	        // These go in as JSON numbers. The short overload passes 0 for categoryId and
	        // seasonContentId when the content is not an episode.
	        jsonObject.put("categoryId", categoryId);
	        jsonObject.put("seasonContentId", seasonContentId);
	        jsonObject.put("description", description);
	        jsonObject.put("userId", userId);
	        jsonObject.put("systemTime", systemTime);
	        jsonObject.put("expirationDate", expirationDate);
	        jsonObject.put("orderId", orderId);
	        
	        if(ServerDataManager.getInstance().getNetworkService().getJSessionIdCookie() != null) {
	            jsonObject.put("jsessionId", ServerDataManager.getInstance().getNetworkService().getJSessionIdCookie().getValue());
	        }
	        
	        if(ServerDataManager.getInstance().getNetworkService().getBigIpCookie() != null) {
	            jsonObject.put("bigIp", ServerDataManager.getInstance().getNetworkService().getBigIpCookie().getValue());
	        }
	        
	        if(ServerDataManager.getInstance().getNetworkService().getBeIDCookie() != null) {
	            jsonObject.put("beID", ServerDataManager.getInstance().getNetworkService().getBeIDCookie().getValue());
	        }
	        
	        
	        // Each audio language becomes an object whose name gets the AUDIO prefix, so a name
	        // ITA is sent as AUDIO ITA. A null or empty list leaves the audioLangList key out.
	        if (audioList != null && audioList.size() > 0) {
            	JSONArray jsonArrayAudio = new JSONArray();
	        	for (AudioLang audioLang : audioList) {

	            	JSONObject audioJsonObject = new JSONObject();
	            	audioJsonObject.put("audioLangName", "AUDIO " + audioLang.getAudioLangName());
	                audioJsonObject.put("audioId", audioLang.getAudioId());
	                audioJsonObject.put("isPreferred", audioLang.getIsPreferred());
	                jsonArrayAudio.put(audioJsonObject);
				}
	        	jsonObject.put("audioLangList", jsonArrayAudio);
			}
	        
	        // Subtitle names are sent unchanged, and the key is likewise omitted for a null or
	        // empty list.
	        if (langList != null && langList.size() > 0) {
	        	JSONArray jsonArraySubtitles = new JSONArray();
	        	for (SubtitlesLang subtitleLang : langList) {
	        		JSONObject subtitlesJsonObject = new JSONObject();
	                 subtitlesJsonObject.put("subtitleLangName", subtitleLang.getSubtitleLangName());
	                 subtitlesJsonObject.put("subtitleId", subtitleLang.getSubtitleId());
	                 jsonArraySubtitles.put(subtitlesJsonObject);
				}
	        	jsonObject.put("subtitlesLangList", jsonArraySubtitles);
			}
	        
	    } catch (JSONException e) {
	        // Any JSON failure discards the whole result, so callers must handle a null MediaInfo.
	        return null;
	    }

	    // The decoded URL serves as the content id. The stream is marked buffered, meaning on
	    // demand rather than live.
	    return new MediaInfo.Builder(url)
	            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
	            .setContentType("application/vnd.ms-ss")
	            .setMetadata(movieMetadata)
	            .setCustomData(jsonObject).build();
	}
	
	
	/**
	 * Cast media info of a content from its aggregated details: title, subtitle, description,
	 * pictures and languages come from the first content info and variant. Non-episodes send 0
	 * for the category and season ids, as StartPlayerActivity does.
	 */
	public static MediaInfo buildMediaInfo(String contentId, String urlManifest, String cpIdCC, int categoryId, int seasonContentId, int orderId, boolean isEpisode, boolean isTrailer, AggregatedContentDetails details) {
		// Only the first content info and the first variant are used. Null details, or a null or
		// empty list, give null here, and each argument derived from it then falls back to null or
		// 0.
		ContentInfo contentInfo = (details != null && details.getContentInfoList() != null && !details.getContentInfoList().isEmpty()) ? details.getContentInfoList().get(0) : null;
		Variant variant = (details != null && details.getVariantsList() != null && !details.getVariantsList().isEmpty()) ? details.getVariantsList().get(0) : null;
		String username = ServerDataManager.getInstance().getDataModel().getUser() != null ?
				ServerDataManager.getInstance().getDataModel().getUser().getUsername() : "";
		// cpIdCC must be a decimal integer string, so "12" gives 12. Anything else, null included,
		// throws NumberFormatException.
		int cpId = Integer.parseInt(cpIdCC);
		// The server time comes from the CDN entry for cpId, the trailer or the VOD entry by type,
		// and stays 0 when that entry is missing.
		long systemTime = 0;
		if (isTrailer) {
			if (ServerDataManager.getInstance().getDataModel().getCdnTrailer(cpId) != null)
				systemTime = ServerDataManager.getInstance().getDataModel().getCdnTrailer(cpId).getSystemTime();
		} else if (ServerDataManager.getInstance().getDataModel().getCdnVod(cpId) != null) {
			systemTime = ServerDataManager.getInstance().getDataModel().getCdnVod(cpId).getSystemTime();
		}
		// The lock-screen image is a vertical thumbnail built from the content id, separate from
		// the variant's pictures.
		String urlPictureForLockScreen = new ImageUrlCreator().createThumbsURL(contentId, Constants.PARAMS_IMAGE_SERVICE.VERTICAL_VH);
		// so_id is sent as an empty string. The subtitle list comes before the audio list,
		// matching the long overload's parameter order.
		return buildMediaInfo(contentId, urlManifest, cpIdCC,
				contentInfo != null ? contentInfo.getContentTitle() : null,
				contentInfo != null && contentInfo.getAdditionalData() != null ? contentInfo.getAdditionalData().getContentSubTitle() : null, "",
				variant != null ? variant.getUrlPictures() : null,
				urlPictureForLockScreen, isEpisode ? categoryId : 0, isEpisode ? seasonContentId : 0,
				contentInfo != null ? contentInfo.getDescription() : null, username,
				systemTime,
				contentInfo != null ? contentInfo.getExpirationDate() : 0,
				variant != null ? variant.getSubtitlesLangList() : null,
				variant != null ? variant.getAudioLangList() : null,
				orderId,
				variant != null ? variant.getContentType() : null,
				isTrailer ? "TRAILER" : "VOD");
	}


	/**
	 * URL of the advert to play before the content: the DASH_PC media file of the first ad's
	 * PREROLL creative. Null for a null or empty object, or when there is no such media file.
	 */
	public static String getAdvUrl(AdvXMLObject advXMLObject) {
		if (advXMLObject == null || advXMLObject.getArrayAd() == null || advXMLObject.getArrayAd().isEmpty())
			return null;
		Ad ad = advXMLObject.getArrayAd().get(0);
		if (ad == null || ad.getArrayCreative() == null)
			return null;
		// The creative lookup may return null, and the media file lookup returns null for a null
		// creative, so no check is needed between the two steps.
		Creative creative = getCreativeFromMediaFileId(ad.getArrayCreative(), Constants.MEDIAFILE_ID.DASH_PC);
		MediaFile mediaFile = getMediaFileByMediaFileId(creative, Constants.MEDIAFILE_ID.DASH_PC);
		// The URL is trimmed before use, so surrounding spaces are dropped and a URL made only of
		// spaces counts as absent.
		return mediaFile != null && mediaFile.getUrl() != null && mediaFile.getUrl().trim().length() > 0 ? mediaFile.getUrl().trim() : null;
	}


	/**
	 * Returns the first PREROLL creative (id compared ignoring case) whose linear part lists a
	 * media file named after the enum constant, so DASH_PC matches a file id dash_pc; returns null
	 * when none matches. The list, and each creative's id, linear part and media file list, are
	 * dereferenced without checks, so they must be non-null.
	 */
	public static Creative getCreativeFromMediaFileId(ArrayList<Creative> arrayCreatives, Constants.MEDIAFILE_ID mediaFileId) {
		for (Creative creative : arrayCreatives) {	
			if(!creative.getCreativeId().equalsIgnoreCase(Constants.ADV_FLAG.PREROLL))
				continue;
			Linear linear = creative.getLinear();
			ArrayList<MediaFile> arrayMediaFile = linear.getArrayMediaFiles();
			for (MediaFile mediaFile : arrayMediaFile) {
				if(mediaFile.getMediafileId().equalsIgnoreCase(mediaFileId.name())){
					return creative;
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Repeats the PREROLL check, so a non-preroll creative gives null even when it holds a
	 * matching file. Otherwise returns the first media file whose id equals the constant's name,
	 * ignoring case.
	 */
	public static MediaFile getMediaFileByMediaFileId(Creative creative, Constants.MEDIAFILE_ID mediaFileId){
		
		if(creative == null || mediaFileId == null){
			return null;
		}
		
		if(!creative.getCreativeId().equalsIgnoreCase(Constants.ADV_FLAG.PREROLL))
			return null;
		
		Linear linear = creative.getLinear();
		ArrayList<MediaFile> arrayMediaFile = linear.getArrayMediaFiles();
		for (MediaFile mediaFile : arrayMediaFile) {
			if(mediaFile.getMediafileId().equalsIgnoreCase(mediaFileId.name()))
				return mediaFile;
		}
		return null;
	}
	
	
	/**
	 * Returns the first tracking entry of a PREROLL creative whose event equals the given one,
	 * ignoring case. A null input or a non-preroll creative gives null.
	 */
	public static Tracking getTrakingByEvent(Creative creative, String event) {
		if (creative == null || event == null) {
			return null;
		}
		
		if (!creative.getCreativeId().equalsIgnoreCase(Constants.ADV_FLAG.PREROLL)) {
			return null;
		}
		Linear linear = creative.getLinear();
		ArrayList<Tracking> arrayTracking = linear.getArrayTrakingEvents();
		for (Tracking tracking : arrayTracking) {
			if(tracking.getEvent().equalsIgnoreCase(event))
				return tracking;
		}
		
		return null;
	}
	
	
	/**
	 * Multiplies by 1000, so 5 gives 5000.
	 */
	public static int toSeconds(int seconds) {
		return seconds*1000;
	}   

	/**
	 * The listener reads the connection state when the click happens, not when the listener is
	 * created. The flag therefore reflects whether this particular click starts a selection.
	 */
	public static View.OnClickListener getMediaRouteButtonClickListener() {
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("TEST_TVC_JEMPIS", "onMediaRouteButtonItemClick; Casting is Connected: "
						+ CastManager.isConnected());

				// Mark the cast selection as user-made only when a device is being chosen, not when disconnecting
				if (CastManager.isConnected()) {
					ServerDataManager.getInstance().getDataModel().setIsCCSelectedByuser(false);
				} else {
					ServerDataManager.getInstance().getDataModel().setIsCCSelectedByuser(true);
				}
			}
		};
		return listener;
	}
}
