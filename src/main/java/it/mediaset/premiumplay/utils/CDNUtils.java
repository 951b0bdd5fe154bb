/*
 * Reads the CDN responses kept in the shared DataModel (reached through ServerDataManager) to tell
 * whether a content's playback data came back with result OK, to turn its error code into a
 * message and to get its manifest URL. The getCpId overloads all lead to the variant-list version,
 * which picks a cp id by quality, and the getCpIdAsInt overloads parse that string. storeCDN
 * serializes the stop-content parameters with the network service's current cookies,
 * Base64-encodes them and writes them to the data store in a regular or a cast slot. getCDN and
 * getCastCDN read those slots back, and removeCDN and removeCastCDN clear them.
 */
package it.mediaset.premiumplay.utils;

import android.support.annotation.NonNull;
import android.util.Base64;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.cast.Cast;
import it.mediaset.premiumplay.data.DataModel;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.AggregatedContentDetails;
import it.mediaset.premiumplay.data.model.CDNData;
import it.mediaset.premiumplay.data.model.MetaData;
import it.mediaset.premiumplay.data.model.Variant;
import it.mediaset.premiumplay.data.model.VideoData;
import it.mediaset.premiumplay.data.params.StopContentParams;
import it.mediaset.premiumplay.objects.BasicSerializableCookie;
import it.mediaset.premiumplay.objects.CDNContainer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;

public class CDNUtils {



    /**
     * Picks the trailer or the VOD response for cpId and returns true only if one of its head meta
     * entries is named "result" with content "OK". No stored response, or a null anywhere along
     * head, meta list, name or content, gives false.
     */
    public static boolean isCdnReady(int cpId, boolean isTrailer) {
        boolean result = false;
        DataModel mDataModel = ServerDataManager.getInstance().getDataModel();
        CDNData cdn = null;
        
        if (isTrailer) {
        	cdn = mDataModel.getCdnTrailer(cpId);
        }else {
        	cdn = mDataModel.getCdnVod(cpId);
        }
        if (cdn != null) {
            try {
                for (MetaData meta : cdn.getHead().getMeta()) {
                    if (meta.name.equals("result") && meta.Content.equals("OK")) {
                        result = true;
                        break;
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                return result;
            }
        }
        return result;
    }

    /**
     * Always reads the VOD response, never the trailer one, and takes the content of the first
     * meta named "code". With no such entry the empty string is passed to decodeMessageError under
     * the GetCDN service key. A VOD response with a head must already be stored for cpId, since
     * nothing here checks for null.
     */
    public static String getCdnErrorMessage(int cpId) {
        String errorCode = "";
        DataModel mDataModel = ServerDataManager.getInstance().getDataModel();
        CDNData cdn = mDataModel.getCdnVod(cpId);
        for (MetaData meta : cdn.getHead().getMeta()) {
            if (meta.name.equals("code")) {
                errorCode = meta.Content;
                break;
            }
        }
        return ServerDataManager.getInstance().decodeMessageError(Constants.getGetCDN(), errorCode);
    }
    
    /**
     * Same selection as getCpId(ArrayList, String), except that the wanted type is the enum
     * value's toString(), compared ignoring case.
     */
    @Deprecated
    public static String getCpIdFromVariants(ArrayList<Variant> listVariants,
            Constants.VIDEO_CONTAINER_TYPE.VARIANT_VIDEO_TYPES quality) {
        if (listVariants != null && listVariants.isEmpty() == false) {
            Variant varSd = null;
            for (Variant item : listVariants) {
                    if (quality.toString().equalsIgnoreCase(item.getVideoType())) {
                          return item.getCp_id();
                }
                if ("NA".equalsIgnoreCase(item.getVideoType())) {
                    varSd = item;
                }
            }
            if (varSd != null) {
                return varSd.getCp_id();
            }
            return listVariants.get(0).getCp_id();
        }
        return "0";
    }
    
    /**
     * For an episode the details are looked up by contentId; otherwise the data model's current
     * aggregated details are used and contentId plays no part.
     */
    public static String getCpId(int contentId, boolean isEpisode, @NonNull String quality) {
        AggregatedContentDetails aggegrate;
        if (isEpisode) {
            aggegrate = ServerDataManager.getInstance().getDataModel().getEpisodeAggregatedContentDetails(contentId);
        } else {
            aggegrate = ServerDataManager.getInstance().getDataModel().getAggregatedContentDetails();
        }
        return getCpId(aggegrate, quality);
    }

    public static String getCpId(VideoData result, @NonNull String quality) {
        return getCpId(result.getAggregatedContentDetails(), quality);
    }

    public static String getCpId(AggregatedContentDetails aggregatedContentDetails, @NonNull String quality) {
        ArrayList<Variant> listVariants = aggregatedContentDetails.getVariantsList();
        return getCpId(listVariants, quality);
    }

    /**
     * Returns the cp id of the first variant whose video type equals quality ignoring case.
     * Without a match it returns the last variant typed "NA", failing that the first variant, and
     * "0" for a null or empty list. Example: types [HD, NA, SD] with quality "sd" give SD's id,
     * with "4k" give NA's id, and [HD, SD] with "4k" give HD's id.
     */
    public static String getCpId(ArrayList<Variant> listVariants, @NonNull String quality) {
        if (listVariants != null && listVariants.isEmpty() == false) {
            Variant varSd = null;
            for (Variant item : listVariants) {
                if (quality.equalsIgnoreCase(item.getVideoType())) {
                    return item.getCp_id();
                }
                if ("NA".equalsIgnoreCase(item.getVideoType())) {
                    varSd = item;
                }
            }
            if (varSd != null) {
                return varSd.getCp_id();
            }
            return listVariants.get(0).getCp_id();
        }
        return "0";
    }

    /**
     * Integer.parseInt throws NumberFormatException when the chosen cp id is not a decimal
     * integer; the "0" fallback for an empty list parses to 0.
     */
    public static int getCpIdAsInt(int contentId, boolean isEpisode, @NonNull String quality) {
        return Integer.parseInt(getCpId(contentId, isEpisode, quality));
    }

    public static int getCpIdAsInt(VideoData result, @NonNull String quality) {
        return Integer.parseInt(getCpId(result, quality));
    }

    public static int getCpIdAsInt(AggregatedContentDetails aggregatedContentDetails, @NonNull String quality) {
        return Integer.parseInt(getCpId(aggregatedContentDetails, quality));
    }

    public static int getCpIdAsInt(ArrayList<Variant> listVariants, @NonNull String quality) {
        return Integer.parseInt(getCpId(listVariants, quality));
    }

    /**
     * Follows the VOD response for cpId through body, switch data and video to its src; any
     * missing step throws NullPointerException.
     */
    public static String getManifestUrl(int cpId) {
        DataModel dm = ServerDataManager.getInstance().getDataModel();
        return dm.getCdnVod(cpId).getBody().getSwitchData().getVideo().getSrc();
    }

    /**
     * The snapshot holds the parameters plus copies of the cookies, so a later getCDN or
     * getCastCDN can rebuild both. testSlider becomes the vision percentage and so_id is always
     * empty.
     */
    public static void storeCDN(int contentId, String type, String section, String bookmark, String threshold, double testSlider, String channel) {
        StopContentParams params = new StopContentParams();
        params.setContentId(contentId);
        params.setType(type);
        params.setSection(section);
        params.setBookmark(bookmark);
        params.setChannel(channel);
        params.setSo_id("");
        params.setDeltaThreshold(threshold);
        params.setVisionPercentage(testSlider);
        CDNContainer cdnContainer = new CDNContainer();
        cdnContainer.params = params;
        List<org.apache.http.cookie.Cookie> cks = ServerDataManager.getInstance().getNetworkService().getCookies();
        ArrayList<BasicSerializableCookie> cookies = new ArrayList<>();
        // Each cookie's fields are copied into a BasicSerializableCookie so the whole container
        // can go through Utils.serializeObject.
        for (Cookie cookie : cks) {
            BasicSerializableCookie c = new BasicSerializableCookie(cookie.getName(), cookie.getValue());
            c.comment = cookie.getComment();
            c.commentURL = cookie.getCommentURL();
            c.domain = cookie.getDomain();
            c.expiryDate = cookie.getExpiryDate();
            c.path = cookie.getPath();
            c.ports = cookie.getPorts();
            c.version = cookie.getVersion();
            cookies.add(c);
        }
        cdnContainer.cookies = cookies;

        byte[] cdnContainerBytes = Utils.serializeObject(cdnContainer);
        if (cdnContainerBytes != null) {
            // Base64 turns the bytes into a string the data store can keep; getCDN and getCastCDN
            // decode with the same DEFAULT flags.
            String encodedContent = Base64.encodeToString(cdnContainerBytes, Base64.DEFAULT);
            if (encodedContent != null) {
                // A channel matching Cast.getChannel(), ignoring case, goes to the cast slot, so
                // cast and regular snapshots are kept apart.
                if (Cast.getChannel().equalsIgnoreCase(channel)) {
                    ServerDataManager.getInstance().getDataStore().storeCastCDNData(encodedContent);
                } else {
                    ServerDataManager.getInstance().getDataStore().storeCDNData(encodedContent);
                }
            } else {
                InfinityApplication.log.d("storeCDN for STOP_CONTENT no encodedContent available");
            }
        } else {
            InfinityApplication.log.d("storeCDN for STOP_CONTENT no cdnContainerBytes available");
        }
    }

    /**
     * Reverses storeCDN for the regular slot. It returns null when nothing or an empty string is
     * stored, and also when Base64 decoding, deserialization or the cast fails, since every
     * exception is swallowed.
     */
    public static CDNContainer getCDN() {

        Object dataSerial = null;
        CDNContainer cdnContainer = null;
        String encodedVideoData = ServerDataManager.getInstance().getDataStore().retrieveCDNData();
        if ((encodedVideoData != null) && (!encodedVideoData.equalsIgnoreCase(""))) {
            try {
                byte[] encrequestBytes = Base64.decode(encodedVideoData, Base64.DEFAULT);
                dataSerial = Utils.deserializeObjectFromBytes(encrequestBytes);
                cdnContainer = (CDNContainer) dataSerial;
            } catch (Exception e) {
            }
        }
        return cdnContainer;

    }

    /**
     * Same as getCDN but for the cast slot, written when storeCDN gets the cast channel.
     */
    public static CDNContainer getCastCDN() {

        Object dataSerial = null;
        CDNContainer cdnContainer = null;
        String encodedVideoData = ServerDataManager.getInstance().getDataStore().retrieveCastCDNData();
        if ((encodedVideoData != null) && (!encodedVideoData.equalsIgnoreCase(""))) {
            try {
                byte[] encrequestBytes = Base64.decode(encodedVideoData, Base64.DEFAULT);
                dataSerial = Utils.deserializeObjectFromBytes(encrequestBytes);
                cdnContainer = (CDNContainer) dataSerial;
            } catch (Exception e) {
            }
        }
        return cdnContainer;

    }

    /**
     * Clears only the regular slot; removeCastCDN clears the cast one.
     */
    public static void removeCDN() {
        ServerDataManager.getInstance().getDataStore().removeCDNData();
    }

    public static void removeCastCDN() {
        ServerDataManager.getInstance().getDataStore().removeCastCDNData();
    }
}
