/*
 * Backend stand-in: the data and the work behind BackendServer. It reads stubs/backend-data.json
 * (menu, categories, contents, tags, header items, news, properties, users) and answers each AVS
 * action in the shapes the app's parsers (data/net/*Response) read, keeping sessions, favourites,
 * ratings, last-viewed, bookmarks, devices and rentals per user in memory.
 */
package it.mediaset.premiumplay.backend;

import it.mediaset.premiumplay.backend.BackendServer.Call;
import it.mediaset.premiumplay.backend.BackendServer.Reply;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers the AVS actions that BackendServer routes to it, in the JSON shapes the app's parsers
 * read, from the backend data file plus per-user state kept in memory. The constructor indexes
 * categories, child-to-parent links, contents and users once; after that those maps only change
 * through the synchronized action, impression and log methods, while news, master, subtitles,
 * hasStream and properties read data the constructor filled and take no lock. A request's session
 * comes from its avs_cookie, which login and loginFB hand out through startSession, so every
 * per-user action needs one of those calls first. List-building actions share the path entries or
 * taggedContents, then item or categoryItem, then sort, then page, and the reply is wrapped by ok
 * or ko in the envelope from BackendServer.
 */
class Catalogue {

    /** What the server keeps for one user. */
    private static class UserState {
        /**
         * The user's own record from the data file; its password, pin, cluster, fbUserID, settings
         * and registerOnLogin values steer login, profile, purchase and GetSettings.
         */
        final JSONObject user;
        /**
         * Insertion-ordered, so the favourites list (entry -3) shows contents in the order they
         * were first added; adding an id already present leaves its place unchanged.
         */
        final Set<Integer> favourites = new LinkedHashSet<Integer>();
        /**
         * Content id to the user's rating (0 to 5); every user's ratings also feed the average
         * shown to all users.
         */
        final Map<Integer, Integer> ratings = new HashMap<Integer, Integer>();
        /**
         * Most recent first: viewed() moves an id to index 0, so a content appears at most once.
         */
        final List<Integer> lastViewed = new ArrayList<Integer>();
        /**
         * Content id to the playback position last sent by StopContent; rights() returns it as the
         * bookmark.
         */
        final Map<Integer, Integer> bookmarks = new HashMap<Integer, Integer>();
        /**
         * Registered device ids; its size is checked against maxAllowedDevices in RegisterDevice
         * and startSession, and rights() answers KO when the session's device is not in it.
         */
        final Set<String> devices = new LinkedHashSet<String>();
        /**
         * Devices on which a silent login (identifier without password) is allowed; filled or
         * cleared by a password login's remember flag.
         */
        final Set<String> rememberedDevices = new LinkedHashSet<String>();
        /**
         * Contents made watchable by a purchase without the paid switch; read by canWatch and by
         * entry -1.
         */
        final Set<Integer> rented = new LinkedHashSet<Integer>();
        /**
         * One text record per NotifyDownload call; nothing in the shown code reads it back.
         */
        final List<String> downloads = new ArrayList<String>();
        /**
         * Drives the profile's isFirstLogin and whether GetColdStartContentList offers anything;
         * starts from the data file and is set once a cold-start rating arrives.
         */
        boolean coldStartDone;

        UserState(JSONObject user) {
            this.user = user;
            coldStartDone = user.optBoolean("coldStartDone");
        }
    }

    /**
     * Links a session token to its user and the device id given at login; the device id is
     * reported in the profile and the licence and checked by rights().
     */
    private static class Session {
        final UserState state;
        final String deviceId;

        Session(UserState state, String deviceId) {
            this.state = state;
            this.deviceId = deviceId;
        }
    }

    /**
     * The whole parsed data file; the data file's base-URL placeholder was already replaced by the
     * server before it reached here.
     */
    private final JSONObject data;
    private final String base;
    /**
     * Keyed by categoryId in data-file order; the menu, entries and category names all look up
     * here.
     */
    private final Map<Integer, JSONObject> categories = new LinkedHashMap<Integer, JSONObject>();
    /**
     * Child category id to parent id, built from each category's children list; inCategoryNamed
     * climbs it to match a content against ancestor names. A child listed under two parents keeps
     * the last one.
     */
    private final Map<Integer, Integer> parents = new HashMap<Integer, Integer>();
    /**
     * Linked map, so every scan over contents (lists, search, suggest, similar) follows the data
     * file's order; a repeated contentId keeps the first position but the later object.
     */
    private final Map<Integer, JSONObject> contents = new LinkedHashMap<Integer, JSONObject>();
    /**
     * Keyed by lower-cased username so logins match names without regard to case.
     */
    private final Map<String, UserState> users = new LinkedHashMap<String, UserState>();
    /**
     * Session token (the avs_cookie value) to session; entries are added by startSession and
     * removed only by Logout.
     */
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    /**
     * Impression paths recorded by impression(); nothing in the shown code reads them back.
     */
    private final List<String> impressions = new ArrayList<String>();
    /**
     * Running count of log rows received across all log() calls since the catalogue was made.
     */
    private int loggedRows;

    /**
     * Reads the three required arrays; a missing key or a non-numeric id throws, which
     * BackendServer.start turns into its bad-data error and stops the server.
     */
    Catalogue(JSONObject data, String base) throws Exception {
        this.data = data;
        this.base = base;
        JSONArray cats = data.getJSONArray("categories");
        for (int i = 0; i < cats.length(); i++) {
            JSONObject cat = cats.getJSONObject(i);
            categories.put(cat.getInt("categoryId"), cat);
            JSONArray children = cat.optJSONArray("children");
            // The null check sits in the loop condition so a category without children simply adds
            // no parent links.
            for (int j = 0; children != null && j < children.length(); j++) {
                parents.put(children.getInt(j), cat.getInt("categoryId"));
            }
        }
        JSONArray list = data.getJSONArray("contents");
        for (int i = 0; i < list.length(); i++) {
            contents.put(list.getJSONObject(i).getInt("contentId"), list.getJSONObject(i));
        }
        JSONArray us = data.getJSONArray("users");
        for (int i = 0; i < us.length(); i++) {
            users.put(us.getJSONObject(i).getString("username").toLowerCase(Locale.ROOT), new UserState(us.getJSONObject(i)));
        }
    }

    // ------------------------------------------------------------------ envelopes

    private static Reply ok(Object resultObj) {
        // Success envelope with empty error fields; a null resultObj becomes an empty object in
        // BackendServer.envelope.
        return Reply.json(BackendServer.envelope("OK", "", "", resultObj));
    }

    /**
     * Adds totalResult next to resultObj at the envelope's top level, where the app reads the full
     * count of a paged list.
     */
    private static Reply ok(Object resultObj, int totalResult) throws Exception {
        return Reply.json(BackendServer.envelope("OK", "", "", resultObj).put("totalResult", totalResult));
    }

    /**
     * Failure envelope: code goes in errorDescription and the Italian text in message, with an
     * empty resultObj.
     */
    private static Reply ko(String code, String message) {
        return Reply.json(BackendServer.envelope("KO", code, message, null));
    }

    /**
     * The errorDescription codes that several actions return in their KO envelopes.
     */
    private static final String NO_SESSION = "ACN_3001";
    private static final String NO_CONTENT = "ACN_3042";
    private static final String NO_RIGHTS = "ACN_3100";
    private static final String PURCHASE_REFUSED = "ACN_3120";
    private static final String DEVICE_UNREGISTERED = "ACN_3180";
    private static final String DEVICE_LIMIT = "ACN_3190";
    private static final String LICENCE_REFUSED = "ACN_3300";

    /**
     * The properties object from the data file wrapped in an OK envelope; BackendServer returns it
     * as the reply to the android_properties path.
     */
    JSONObject properties() throws Exception {
        return BackendServer.envelope("OK", "", "", data.getJSONObject("properties"));
    }

    // ------------------------------------------------------------------ actions

    synchronized Reply action(Call call) throws Exception {
        // An absent action parameter is read as the empty string, which reaches the default case
        // and its unknown-action KO.
        String action = call.get("action");
        // The session lookup comes first because most cases need the user; a missing or unknown
        // cookie leaves both session and user null.
        Session session = sessions.get(call.cookies.get("avs_cookie"));
        UserState user = session == null ? null : session.state;
        switch (action) {
        case "Login":
            return login(call);
        case "LoginFB":
            return loginFB(call);
        // Logout answers OK whether or not a session existed, and always expires the four cookies
        // startSession sets by giving each a past Expires and Max-Age 0.
        case "Logout":
            if (call.cookies.get("avs_cookie") != null) {
                sessions.remove(call.cookies.get("avs_cookie"));
            }
            Reply out = ok(null);
            for (String name : new String[] { "avs_cookie", "JSESSIONID", "beID", "BIGipServerPL_infinity_portal_be" }) {
                out.cookies.add(name + "=deleted; Path=/; Max-Age=0; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
            }
            return out;
        case "GetProfile":
            return user == null ? ko(NO_SESSION, "Sessione scaduta") : ok(profile(session));
        case "GetMenuItems":
            // The menu is the tree below the data's menu category, wrapped in a one-element
            // categoryList.
            return ok(new JSONObject().put("categoryList", new JSONArray().put(menuNode(data.getInt("menu")))));
        case "GetStaticArrayList":
            return staticArrayList(call, user);
        // The header items for a category are listed by content id under its id in the headers
        // object; an unknown category gives an empty list. orderId counts from 1.
        case "GetHeaderInfo": {
            JSONArray ids = data.getJSONObject("headers").optJSONArray(call.get("categoryId"));
            JSONArray items = new JSONArray();
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject item = item(contents.get(ids.getInt(i)), user, i + 1);
                items.put(item.put("linkMode", "DETAIL_PAGE"));
            }
            return ok(new JSONObject().put("arrayList", items));
        }
        case "GetArrayContentList": {
            // A missing or non-numeric categoryId becomes 0.
            int categoryId = call.getInt("categoryId", 0);
            // the favourites category itself (the player's menu asks it) lists the user's favourites
            JSONObject cat = categories.get(categoryId);
            List<JSONObject> list = entries(cat != null && cat.getString("contentType").equals("FAVOURITES") ? -3 : categoryId, user);
            // Always the first page: hits 0 lists everything, otherwise only the first hits items.
            return ok(new JSONObject().put("contentList", page(list, call.getInt("hits", 0), 1)));
        }
        case "GetContentList":
            return contentList(call, user);
        case "GetCatalogueTreeArrayList":
            return catalogueTree(call);
        // Sends the count twice, inside resultObj and as the envelope's totalResult, while
        // contentList holds only the first page.
        case "GetTagArrayContentList": {
            List<JSONObject> list = taggedContents(call.get("tagId"), call.get("tagName"), user);
            return ok(new JSONObject().put("staticArrayList_totalResult", list.size())
                    .put("contentList", page(list, call.getInt("hits", 0), 1)), list.size());
        }
        // Resolves a tag to the category named in its categoryId field; a tag whose category is
        // not in the data gets the same KO as an unknown tag.
        case "GetCategoryByTagName": {
            JSONObject tag = tag(call.get("tagId"), call.get("tagName"));
            if (tag == null || !categories.containsKey(tag.getInt("categoryId"))) {
                return ko("ACN_3044", "Tag sconosciuto");
            }
            return ok(categoryItem(categories.get(tag.getInt("categoryId")), null, 0));
        }
        case "SearchContents":
            return search(call, user);
        case "GetSuggestList":
            return suggest(call);
        case "GetSimilarContents":
            return similar(call, user);
        case "GetAggregatedContentDetails": {
            JSONObject content = contents.get(call.getInt("contentId", 0));
            if (content == null) {
                return ko(NO_CONTENT, "Contenuto non disponibile");
            }
            // details() builds a fresh object each call, so changing the variant here does not
            // touch the stored content.
            JSONObject details = details(content);
            // the cast channel (property app.channelCC) has its own HD variant, cp_id "6" + contentId
            if (call.get("channel").equals(data.getJSONObject("properties").optString("app.channelCC", "-"))) {
                details.getJSONArray("variantsList").getJSONObject(0).put("cp_id", "6" + content.getInt("contentId")).put("videoType", "HD");
            }
            return ok(details);
        }
        case "GetRating":
        // GetRating works without a session and reports userExplRating 0; GetUserRating needs one.
        case "GetUserRating": {
            if (action.equals("GetUserRating") && user == null) {
                return ko(NO_SESSION, "Sessione scaduta");
            }
            JSONObject content = contents.get(call.getInt("contentId", 0));
            if (content == null) {
                return ko(NO_CONTENT, "Contenuto non disponibile");
            }
            Integer mine = user == null ? null : user.ratings.get(content.getInt("contentId"));
            // ratersAverageRating is the blended average from average(), not the data file's raw
            // value.
            return ok(new JSONObject().put("ratersAverageRating", average(content))
                    .put("userExplRating", mine == null ? 0 : mine.intValue()));
        }
        case "SetRating": {
            if (user == null) {
                return ko(NO_SESSION, "Sessione scaduta");
            }
            // A missing rating reads as -1 and fails the range check; 0 to 5 inclusive is
            // accepted.
            int rating = call.getInt("userRating", -1);
            if (!contents.containsKey(call.getInt("contentId", 0)) || rating < 0 || rating > 5) {
                return ko(NO_CONTENT, "Voto non valido");
            }
            user.ratings.put(call.getInt("contentId", 0), rating);
            // Either cold-start parameter, with any non-empty value, marks the user's cold start
            // as done, so isFirstLogin turns N and later cold-start lists come back empty.
            if (!call.get("coldStartRating").isEmpty() || !call.get("coldStartWishView").isEmpty()) {
                user.coldStartDone = true;
            }
            return ok(null);
        }
        case "SetFavorite": {
            if (user == null) {
                return ko(NO_SESSION, "Sessione scaduta");
            }
            int id = call.getInt("contentId", 0);
            if (!contents.containsKey(id)) {
                return ko(NO_CONTENT, "Contenuto non disponibile");
            }
            // Only Y, in either case, adds; any other value, including none, removes.
            if (call.get("isFavorite").equalsIgnoreCase("Y")) {
                user.favourites.add(id);
            } else {
                user.favourites.remove(id);
            }
            return ok(null);
        }
        case "GetIsFavoriteContent":
            if (user == null) {
                return ko(NO_SESSION, "Sessione scaduta");
            }
            // The answer is carried by the envelope alone: OK with an empty object when the
            // content is a favourite, KO otherwise.
            return user.favourites.contains(call.getInt("contentId", 0)) ? ok(null) : ko("ACN_3400", "Non tra i preferiti");
        case "RemoveLastViewedContent":
            if (user == null) {
                return ko(NO_SESSION, "Sessione scaduta");
            }
            // Removing by Integer object, not by index; an id not in the list leaves it unchanged
            // and still answers OK.
            user.lastViewed.remove(Integer.valueOf(call.getInt("contentId", 0)));
            return ok(null);
        case "GetSettings":
            // a user may have settings of his own (the live-or-home choice)
            return ok(user != null && user.user.has("settings") ? user.user.getJSONArray("settings") : data.getJSONArray("settings"));
        case "GetColdStartContentList":
            return coldStart(call, user);
        case "GetAdv":
            // VAST goes back as XML, outside the JSON envelope.
            return Reply.text(vast(call), "application/xml; charset=UTF-8");
        case "GetCDN":
            return cdn(call, session);
        case "GetWidevineExternalKey": {
            // the licence (its keys, for the device's CDM) only for a paying user (tests switch it on)
            if (user != null && BackendServer.isPaid() && contentByCpId(call.get("cp_id")) != null) {
                // The body is plain text naming the cp_id and the session's device, not a real
                // licence.
                return Reply.text("licence " + call.get("cp_id") + " " + session.deviceId, "application/octet-stream");
            }
            // The refusal carries both a KO envelope and HTTP 403.
            Reply r = ko(LICENCE_REFUSED, "Licenza non concessa");
            r.status = 403;
            return r;
        }
        case "CheckAggregatedContentRights":
            return rights(call, session);
        case "GetPrice":
            return price(call);
        case "PurchaseItemPGW":
            return purchase(call, user);
        case "ResetPin":
            // Any PIN reset request with a session succeeds and changes nothing.
            return user == null ? ko(NO_SESSION, "Sessione scaduta") : ok(null);
        case "RegisterDevice": {
            if (user == null) {
                return ko(NO_SESSION, "Sessione scaduta");
            }
            String device = call.get("deviceId");
            // A device already registered always passes, even when the count is at the limit; a
            // new one is refused once the limit is reached.
            if (!user.devices.contains(device) && user.devices.size() >= data.getInt("maxAllowedDevices")) {
                return ko(DEVICE_LIMIT, "Numero massimo di dispositivi raggiunto");
            }
            user.devices.add(device);
            return ok(null);
        }
        case "GetAccountDeviceList": {
            if (user == null) {
                return ko(NO_SESSION, "Sessione scaduta");
            }
            // The device ids themselves are not sent; only the limit, as text, and the count as
            // totalResult.
            return ok(new JSONObject().put("maxAllowedDevices", String.valueOf(data.getInt("maxAllowedDevices"))),
                    user.devices.size());
        }
        case "KeepAlive": {
            if (user == null) {
                return ko(NO_SESSION, "Sessione scaduta");
            }
            // Each keep-alive moves the content to the front of last-viewed; an unknown content id
            // is ignored by viewed().
            viewed(user, call.getInt("contentId", 0));
            // The interval comes from the app.navigation.keepalive.timer property, 600 when
            // absent, and the token is new on each call.
            return ok(new JSONObject().put("keepAlive",
                    data.getJSONObject("properties").optString("app.navigation.keepalive.timer", "600"))
                    .put("token", UUID.randomUUID().toString()));
        }
        // Answers OK with threshold 30 even without a session or for an unknown content, in which
        // case nothing is stored.
        case "StopContent": {
            int id = call.getInt("contentId", 0);
            if (user != null && contents.containsKey(id)) {
                viewed(user, id);
                // A missing bookmark stores 0, which rights() will then report.
                user.bookmarks.put(id, call.getInt("bookmark", 0));
            }
            return ok(new JSONObject().put("threshold", 30));
        }
        case "NotifyDownload":
            if (user == null) {
                return ko(NO_SESSION, "Sessione scaduta");
            }
            // Example: contentId 7, type D, stop 1, delta 10, total 50 records as
            // 7:D:stop=1:delta=10:total=50; absent parameters leave empty slots.
            user.downloads.add(call.get("contentId") + ":" + call.get("type") + ":stop=" + call.get("stop")
                    + ":delta=" + call.get("delta") + ":total=" + call.get("total"));
            return ok(null);
        default:
            return ko("ACN_9999", "Azione sconosciuta: " + action);
        }
    }

    // ------------------------------------------------------------------ login and profile

    private Reply login(Call call) throws Exception {
        UserState user;
        // The device id is used both for remembered-device checks and for registering and
        // recording the session.
        String device = call.get("accountDeviceId");
        // A non-empty identifier selects silent login and the password is not checked at all.
        if (!call.get("identifier").isEmpty()) {
            // silent login: only from a device the user asked to be remembered on
            user = users.get(call.get("identifier").toLowerCase(Locale.ROOT));
            if (user == null || !user.rememberedDevices.contains(device)) {
                return ko("ACN_2002", "Accesso automatico non disponibile");
            }
        } else {
            user = users.get(call.get("username").toLowerCase(Locale.ROOT));
            if (user == null || !user.user.getString("password").equals(call.get("password"))) {
                return ko("ACN_2001", "Nome utente o password errati");
            }
            // The remember choice is stored per device: Y adds this device, anything else removes
            // it, so a later silent login from it is refused.
            if (call.get("remember").equalsIgnoreCase("Y")) {
                user.rememberedDevices.add(device);
            } else {
                user.rememberedDevices.remove(device);
            }
        }
        return startSession(user, device);
    }

    private Reply loginFB(Call call) throws Exception {
        // Scans all users in data-file order and takes the first whose fbUserID equals the one
        // sent; an empty fbUserID never matches.
        for (UserState user : users.values()) {
            if (!call.get("fbUserID").isEmpty() && call.get("fbUserID").equals(user.user.optString("fbUserID"))) {
                return startSession(user, call.get("accountDeviceId"));
            }
        }
        return ko("ACN_2003", "Account Facebook non associato");
    }

    private Reply startSession(UserState user, String device) throws Exception {
        // Logging in registers the device only while there is room and unless the user's
        // registerOnLogin is false; a full account still logs in, but rights() will then answer KO
        // for the unregistered device.
        if (!device.isEmpty() && user.user.optBoolean("registerOnLogin", true)
                && user.devices.size() < data.getInt("maxAllowedDevices")) {
            user.devices.add(device);
        }
        // A random UUID without dashes, 32 hex characters; each login makes a new session and
        // leaves any earlier ones for the same user valid.
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Session(user, device));
        // The login result object is just the user's crmAccountId string.
        Reply r = Reply.json(BackendServer.envelope("OK", "", "", user.user.getString("crmAccountId")));
        r.cookies.add("avs_cookie=" + token + "; Path=/");
        r.cookies.add("JSESSIONID=" + UUID.randomUUID().toString().replace("-", "") + "; Path=/");
        // The remainder of the hash can be negative, so abs keeps the server label in BE0 to BE99.
        r.cookies.add("beID=BE" + Math.abs(token.hashCode() % 100) + "; Path=/");
        r.cookies.add("BIGipServerPL_infinity_portal_be=stand-in; Path=/");
        return r;
    }

    private JSONObject profile(Session session) throws Exception {
        UserState state = session.state;
        JSONObject u = state.user;
        boolean paid = BackendServer.isPaid();
        // The paid switch overrides the user's cluster so every user looks like a subscriber;
        // otherwise the data's cluster, or REGISTERED when absent.
        String cluster = paid ? "SUBSCRIBER" : u.optString("cluster", "REGISTERED");
        JSONObject p = new JSONObject();
        p.put("accountDeviceId", session.deviceId);
        p.put("accountDeviceIdType", "1");
        p.put("clusterList", new JSONArray().put(new JSONObject().put("clusterName", cluster)
                .put("clusterPriority", 1).put("clusterType", "USER")));
        p.put("crmAccountPurchaseBlockingThresholdValue", 0);
        p.put("userPcLevelVod", "5");
        p.put("userPCLevelEpg", "5");
        p.put("userRememberPinFlag", "N");
        p.put("crmAccountStatus", "ACTIVE");
        p.put("rememberPurchasePin", "N");
        p.put("statusDescription", "");
        // A user who has not finished cold start is reported as on a first login.
        p.put("isFirstLogin", state.coldStartDone ? "N" : "Y");
        p.put("loglevel", u.optString("loglevel"));
        p.put("userProfileData", new JSONObject().put("firstName", u.optString("firstName")).put("surname", u.optString("surname"))
                .put("gender", "").put("birthdate", 0).put("country", "IT").put("city", "")
                .put("notificationData", new JSONObject().put("newSubscriptions", "N").put("newsletters", "N")
                        .put("subscriptionRenew", "N"))
                .put("pinCode", u.optString("pin")));
        p.put("qualitySetting", "SD");
        p.put("crmAccountType", cluster);
        JSONArray packages = new JSONArray();
        // A single subscription package is listed only while the paid switch is on; otherwise the
        // list is empty.
        if (paid) {
            packages.put(new JSONObject().put("packageId", "P1").put("packageName", "Abbonamento").put("packageType", "SUBSCRIPTION"));
        }
        p.put("packageList", packages);
        p.put("userPcExtendedRatings", "");
        p.put("userParentalControl", "N");
        p.put("streamingEnabled", "Y");
        p.put("username", u.getString("username"));
        p.put("flagPayPal", "N");
        p.put("extObject", new JSONObject().put("userProfileType", "").put("userProvider", "").put("device", ""));
        p.put("paymentList", new JSONArray());
        return p;
    }

    // ------------------------------------------------------------------ items

    private static boolean isVideo(String type) {
        // These four types become ITEM-V list items with rating and link fields; every other type
        // is treated as a category-like item.
        return type.equals("VOD") || type.equals("EPISODE") || type.equals("PPV") || type.equals("LIVE");
    }

    /**
     * An explicit categoryId wins; otherwise the first entry of categories, and 0 when there is
     * none.
     */
    private int primaryCategory(JSONObject content) throws Exception {
        if (content.has("categoryId")) {
            return content.getInt("categoryId");
        }
        JSONArray cats = content.optJSONArray("categories");
        return cats == null || cats.length() == 0 ? 0 : cats.getInt(0);
    }

    /** A content as a list item: ITEM-V for videos, ITEM-C for series and seasons. */
    private JSONObject item(JSONObject content, UserState user, int orderId) throws Exception {
        // The content must not be null: callers pass ids taken from contents or from user lists
        // that only ever receive known ids.
        String type = content.getString("contentType");
        int id = content.getInt("contentId");
        int categoryId = primaryCategory(content);
        JSONObject item = new JSONObject();
        item.put("contentType", type);
        item.put("contentId", id);
        item.put("contentTitle", content.optString("contentTitle"));
        item.put("categoryId", categoryId);
        item.put("orderId", orderId);
        // Pictures are named by the content id; BackendServer's media handler returns a plain
        // image for any path.
        item.put("urlPictures", String.valueOf(id));
        item.put("averageRating", average(content));
        item.put("technicalPackage", "");
        for (String key : new String[] { "seriesId", "seriesContentId", "seasonId", "seasonContentId" }) {
            // optInt yields 0 for absent series and season links, so every item carries all four
            // keys.
            item.put(key, content.optInt(key));
        }
        if (isVideo(type)) {
            item.put("contentSubtitle", content.optString("contentSubtitle"));
            item.put("pcLevelVod", String.valueOf(content.optInt("pcLevelVod")));
            item.put("pcExtendedRatings", "");
            Integer mine = user == null ? null : user.ratings.get(id);
            // 0 stands for not rated, as for anonymous callers.
            item.put("userRating", mine == null ? 0 : mine.intValue());
            item.put("linkUrl", "");
            item.put("linkMode", "DETAIL_PAGE");
        } else {
            JSONObject cat = categories.get(categoryId);
            // Falls back to the content's own title when its primary category is not in the data.
            item.put("categoryName", cat == null ? content.optString("contentTitle") : cat.optString("categoryName"));
            item.put("categoryType", type);
        }
        return item;
    }

    /** A category as ITEM-C; fields of extra (a static array entry) win. */
    private JSONObject categoryItem(JSONObject cat, JSONObject extra, int orderId) throws Exception {
        JSONObject item = new JSONObject();
        if (cat != null) {
            item.put("contentType", cat.getString("contentType"));
            item.put("categoryId", cat.getInt("categoryId"));
            item.put("categoryName", cat.optString("categoryName"));
            item.put("contentTitle", cat.optString("contentTitle", cat.optString("categoryName")));
            // optInt gives 0 when the category has no contentId.
            item.put("contentId", cat.optInt("contentId"));
            // The c prefix keeps category picture names apart from content ids, which are bare
            // numbers.
            item.put("urlPictures", "c" + cat.getInt("categoryId"));
            if (cat.optBoolean("isCategoryPage")) {
                item.put("isCategoryPage", true);
            }
        }
        item.put("orderId", orderId);
        if (extra != null) {
            for (Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Every key of extra overwrites the same key already set, including contentType
                // and orderId.
                item.put(key, extra.get(key));
            }
        }
        return item;
    }

    private JSONObject menuNode(int categoryId) throws Exception {
        // The category must exist: categoryItem accepts null, but optJSONArray on a null category
        // would throw.
        JSONObject cat = categories.get(categoryId);
        JSONObject node = categoryItem(cat, null, 0);
        JSONArray children = cat.optJSONArray("children");
        if (children != null) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < children.length(); i++) {
                JSONObject child = menuNode(children.getInt(i));
                // Children are numbered from 1 in their listed order while the root keeps orderId
                // 0.
                list.put(child.put("orderId", i + 1));
            }
            node.put("categoryList", list);
        }
        return node;
    }

    /**
     * The entries of a category: its child categories for a node, its contents for a leaf, a
     * series or a season, and the user's rentals (-1), last viewed (-2) or favourites (-3).
     */
    private List<JSONObject> entries(int categoryId, UserState user) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        // Negative ids are virtual lists: -1 rentals, -2 last viewed, -3 favourites, and any other
        // negative id falls to favourites. Without a user they are empty.
        if (categoryId < 0) {
            Iterable<Integer> ids = user == null ? new ArrayList<Integer>()
                    : categoryId == -1 ? user.rented : categoryId == -2 ? user.lastViewed : user.favourites;
            for (Integer id : ids) {
                // orderId is the running position, so the first entry is 1.
                out.add(item(contents.get(id), user, out.size() + 1));
            }
            return out;
        }
        JSONObject cat = categories.get(categoryId);
        // An unknown category has no children and falls to the content scan, which finds only
        // contents that list its id.
        JSONArray children = cat == null ? null : cat.optJSONArray("children");
        if (children != null) {
            for (int i = 0; i < children.length(); i++) {
                out.add(categoryItem(categories.get(children.getInt(i)), null, i + 1));
            }
            return out;
        }
        // Membership comes from each content's categories array only; a content with just a
        // categoryId field is not found here.
        for (JSONObject content : contents.values()) {
            if (inArray(content.optJSONArray("categories"), categoryId)) {
                out.add(item(content, user, out.size() + 1));
            }
        }
        return out;
    }

    private List<JSONObject> taggedContents(String tagId, String tagName, UserState user) throws Exception {
        // An unknown tag leaves tag null, which the inner loop condition turns into an empty list
        // without extra checks.
        JSONObject tag = tag(tagId, tagName);
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject content : contents.values()) {
            JSONArray tags = content.optJSONArray("tags");
            for (int i = 0; tag != null && tags != null && i < tags.length(); i++) {
                if (tags.getString(i).equals(tag.getString("tagId"))) {
                    out.add(item(content, user, out.size() + 1));
                }
            }
        }
        return out;
    }

    private JSONObject tag(String tagId, String tagName) throws Exception {
        JSONArray tags = data.getJSONArray("tags");
        for (int i = 0; i < tags.length(); i++) {
            JSONObject tag = tags.getJSONObject(i);
            // The detail page's genre links send the genre name as both tag id and tag name.
            if ((!tagId.isEmpty() && (tag.getString("tagId").equals(tagId) || tag.getString("tagName").equalsIgnoreCase(tagId)))
                    || (tagId.isEmpty() && tag.getString("tagName").equalsIgnoreCase(tagName))) {
                return tag;
            }
        }
        return null;
    }

    private static boolean inArray(JSONArray array, int value) throws Exception {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.getInt(i) == value) {
                return true;
            }
        }
        return false;
    }

    /** One page: hits items from page offset (the app counts pages from 1); hits 0 gives all. */
    private static JSONArray page(List<JSONObject> list, int hits, int offset) throws Exception {
        JSONArray out = new JSONArray();
        // offset counts pages from 1 and values below 1 are treated as 1. Example: hits 10 and
        // offset 2 give items 11 to 20, that is indices 10 to 19.
        int from = hits <= 0 ? 0 : (Math.max(offset, 1) - 1) * hits;
        // A page past the end gives from at or beyond size, so the loop does not run and the list
        // is empty.
        int to = hits <= 0 ? list.size() : Math.min(list.size(), from + hits);
        // The app orders each reply by orderId, so it carries the position in the sorted list.
        for (int i = from; i < to; i++) {
            // put changes the item object itself; each list is built fresh per request, so nothing
            // stored is altered.
            out.put(list.get(i).put("orderId", i + 1));
        }
        return out;
    }

    private double average(JSONObject content) throws Exception {
        // The data file's average counts as ten votes so a few user ratings move it only a little.
        double sum = content.optDouble("averageRating", 0) * 10;
        int count = 10;
        for (UserState u : users.values()) {
            Integer r = u.ratings.get(content.getInt("contentId"));
            if (r != null) {
                sum += r;
                count++;
            }
        }
        // Rounds to one decimal. Example: stored 4.0 and one user rating of 1 give (40 + 1) / 11 =
        // 3.727, so 3.7.
        return Math.round(sum / count * 10) / 10.0;
    }

    private void viewed(UserState user, int contentId) {
        // Unknown ids are ignored so the last-viewed list only holds contents that item() can
        // render.
        if (contents.containsKey(contentId)) {
            user.lastViewed.remove(Integer.valueOf(contentId));
            user.lastViewed.add(0, contentId);
        }
    }

    // ------------------------------------------------------------------ lists

    private Reply staticArrayList(Call call, UserState user) throws Exception {
        int categoryId = call.getInt("categoryId", 0);
        JSONArray list = new JSONArray();
        JSONObject cat = categories.get(categoryId);
        // The favourites page gives the configured sections, each copied through its JSON text so
        // the shared data file entry is not changed, and only with a session.
        if (cat != null && cat.getString("contentType").equals("FAVOURITES")) {
            JSONArray sections = data.getJSONArray("favouriteSections");
            for (int i = 0; user != null && i < sections.length(); i++) {
                JSONObject section = new JSONObject(sections.getJSONObject(i).toString());
                // Each section is forced to CATEGORY_LEAF, replacing any contentType the data gave
                // it.
                list.put(section.put("contentType", "CATEGORY_LEAF").put("orderId", i + 1));
            }
        } else if (data.getJSONObject("staticArrays").has(String.valueOf(categoryId))) {
            JSONArray defs = data.getJSONObject("staticArrays").getJSONArray(String.valueOf(categoryId));
            for (int i = 0; i < defs.length(); i++) {
                JSONObject def = defs.getJSONObject(i);
                list.put(categoryItem(categories.get(def.getInt("categoryId")), def, i + 1));
            }
        } else {
            for (JSONObject entry : entries(categoryId, user)) {
                list.put(entry);
            }
        }
        JSONObject env = BackendServer.envelope("OK", "", "", new JSONObject().put("arrayList", list));
        // The whole list is sent at once, so both totals equal its length; no tag cloud is
        // offered.
        env.put("totalResult", list.length()).put("staticArrayList_totalResult", list.length())
                .put("tagsInArray", 0).put("showTagCloud", false);
        return Reply.json(env);
    }

    private Reply contentList(Call call, UserState user) throws Exception {
        int categoryId = call.getInt("categoryId", 0);
        // An id that is neither a known category nor a virtual list is read as a tag search by
        // categoryName.
        List<JSONObject> all = categories.containsKey(categoryId) || categoryId < 0 ? entries(categoryId, user)
                : taggedContents("", call.get("categoryName"), user);
        Set<String> facets = new LinkedHashSet<String>();
        List<JSONObject> kept = new ArrayList<JSONObject>();
        for (JSONObject item : all) {
            JSONObject content = contents.get(item.optInt("contentId"));
            // Entries without a matching content, such as child categories, skip both facets and
            // filters and are always kept.
            if (content != null) {
                // Facets are gathered before filtering, so the facet list does not shrink as
                // filters are applied; a content without genre adds an empty facet.
                facets.add(content.optString("genre"));
                if (!matchesFilters(content, call)) {
                    continue;
                }
            }
            kept.add(item);
        }
        sort(kept, call.get("orderBy"), call.get("sortDirection"));
        JSONArray facetList = new JSONArray();
        for (String facet : facets) {
            facetList.put(new JSONObject().put("facetName", facet));
        }
        // totalResult counts every kept entry while contentList holds only the requested page.
        return ok(new JSONObject().put("facetList", facetList)
                .put("contentList", page(kept, call.getInt("hits", 0), call.getInt("offset", 1))), kept.size());
    }

    /** Genre facets, subtitle languages (italian, original) and original audio. */
    private static boolean matchesFilters(JSONObject content, Call call) throws Exception {
        String genres = call.get("filterGenres");
        // Genres come comma-separated and are matched trimmed and without regard to case.
        if (!genres.isEmpty() && !listContains(genres.split(","), content.optString("genre"))) {
            return false;
        }
        JSONArray subtitles = content.optJSONArray("subtitles");
        // An absent filter splits into one empty string, which matches neither case and so passes.
        for (String wanted : call.get("filterSubtitles").split(",")) {
            // italian needs an Italiano subtitle track; original needs at least one track in
            // another language.
            if (wanted.equals("italian") && !jsonContains(subtitles, "Italiano")) {
                return false;
            }
            if (wanted.equals("original") && !hasOtherThanItalian(subtitles)) {
                return false;
            }
        }
        // Original audio means any audio language other than Italiano; a content without an audio
        // list fails that filter.
        return !call.get("filterLanguage").equals("original") || hasOtherThanItalian(content.optJSONArray("audio"));
    }

    private static boolean listContains(String[] values, String value) {
        for (String v : values) {
            if (v.trim().equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean jsonContains(JSONArray array, String value) throws Exception {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.getString(i).equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasOtherThanItalian(JSONArray array) throws Exception {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (!array.getString(i).equalsIgnoreCase("Italiano")) {
                return true;
            }
        }
        return false;
    }

    /** Orders by title, date (year) or rating, the values of app.filters.orderBy.values; others keep data order. */
    private void sort(List<JSONObject> items, final String orderBy, String direction) {
        // Any other orderBy value, including none, leaves the list in the order it was built.
        if (!orderBy.equals("title") && !orderBy.equals("date") && !orderBy.equals("rating")) {
            return;
        }
        // Only desc, in any case, reverses; every other direction sorts ascending.
        final int sign = direction.equalsIgnoreCase("desc") ? -1 : 1;
        Collections.sort(items, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                JSONObject ca = contents.get(a.optInt("contentId"));
                JSONObject cb = contents.get(b.optInt("contentId"));
                // Entries without a content compare equal to everything; Collections.sort is
                // stable, so they keep their relative place.
                if (ca == null || cb == null) {
                    return 0;
                }
                int c;
                if (orderBy.equals("title")) {
                    c = ca.optString("contentTitle").compareToIgnoreCase(cb.optString("contentTitle"));
                } else if (orderBy.equals("date")) {
                    // Years compare as text, which orders four-digit years correctly; a missing
                    // year is empty and sorts first when ascending.
                    c = ca.optString("year").compareTo(cb.optString("year"));
                } else {
                    // Rating uses the item's blended averageRating, not the data file's stored
                    // value.
                    c = Double.compare(a.optDouble("averageRating", 0), b.optDouble("averageRating", 0));
                }
                return sign * c;
            }
        });
    }

    private Reply catalogueTree(Call call) throws Exception {
        int nodeId = call.getInt("categoryId", 0);
        int hits = call.getInt("hits", 0);
        JSONArray tags = data.getJSONArray("tags");
        JSONArray out = new JSONArray();
        // hits 0 or less lists all tags of the node; otherwise it stops once hits tags are
        // collected.
        for (int i = 0; i < tags.length() && (hits <= 0 || out.length() < hits); i++) {
            JSONObject tag = tags.getJSONObject(i);
            if (tag.getInt("nodeId") == nodeId) {
                // The first tag found for the node is the primary one, and orderId is set before
                // the tag is added, so it starts at 1.
                out.put(new JSONObject().put("tagId", tag.getString("tagId")).put("tagName", tag.getString("tagName"))
                        .put("orderId", out.length() + 1).put("isPrimaryTag", out.length() == 0).put("score", 1)
                        .put("estimatedResults", taggedContents(tag.getString("tagId"), "", null).size()));
            }
        }
        return ok(new JSONObject().put("arrayList", out));
    }

    // ------------------------------------------------------------------ search

    /** names: one category name, or several separated by commas as the app sends them. */
    private boolean inCategoryNamed(JSONObject content, String names) throws Exception {
        JSONArray cats = content.optJSONArray("categories");
        for (int i = 0; cats != null && i < cats.length(); i++) {
            // Climbs from each of the content's categories through its parents to the top, so a
            // content matches a name given to any ancestor. The loop ends when parents has no
            // entry for the id.
            for (Integer id = cats.getInt(i); id != null; id = parents.get(id)) {
                JSONObject cat = categories.get(id);
                for (String name : names.split(",")) {
                    if (cat != null && cat.optString("categoryName").equalsIgnoreCase(name.trim())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private Reply search(Call call, UserState user) throws Exception {
        String query = call.get("query").trim().toLowerCase(Locale.ROOT);
        boolean exact = call.get("exactMatch").equalsIgnoreCase("Y");
        // Without filterType every field is searched; an unknown field name adds nothing to the
        // match.
        String fields = call.get("filterType").isEmpty() ? "TITLE,DIRECTOR,CAST,GENRE" : call.get("filterType");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject content : contents.values()) {
            String type = content.getString("contentType");
            // Only films and series are searchable; episodes, seasons and live items never appear.
            if (!type.equals("VOD") && !type.equals("SERIES")) {
                continue;
            }
            if (!call.get("categoryName").isEmpty() && !inCategoryNamed(content, call.get("categoryName"))) {
                continue;
            }
            boolean match = false;
            for (String field : fields.split(",")) {
                String key = field.equals("TITLE") ? "contentTitle" : field.equals("DIRECTOR") ? "directors"
                        : field.equals("CAST") ? "actors" : field.equals("GENRE") ? "genre" : null;
                // Both sides are lower-cased, so even an exact match ignores case; a missing field
                // becomes empty text.
                String value = key == null ? "" : content.optString(key).toLowerCase(Locale.ROOT);
                match |= key != null && (exact ? value.equals(query) : value.contains(query));
            }
            // An empty query never matches, even though an empty string is contained in every
            // value.
            if (match && !query.isEmpty()) {
                found.add(item(content, user, found.size() + 1));
            }
        }
        sort(found, call.get("orderBy"), call.get("sortDirection"));
        return ok(new JSONObject().put("contentList", page(found, call.getInt("hits", 0), call.getInt("offset", 1))),
                found.size());
    }

    private Reply suggest(Call call) throws Exception {
        String query = call.get("query").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject content : contents.values()) {
            String type = content.getString("contentType");
            String title = content.optString("contentTitle");
            if ((type.equals("VOD") || type.equals("SERIES")) && !query.isEmpty()
                    && title.toLowerCase(Locale.ROOT).contains(query)) {
                // Items are built without a user, so suggestions always carry userRating 0.
                JSONObject item = item(content, null, found.size() + 1);
                // Each suggestion states that it matched on the title, the only field suggest()
                // searches.
                item.put("matchedMetadata", new JSONObject().put("metaId", "MVR_META_1").put("metaValue", "TITOLO")
                        .put("suggest", title).put("isVisible", "Y"));
                found.add(item);
            }
        }
        return ok(new JSONObject().put("suggestList", page(found, call.getInt("hits", 0), call.getInt("offset", 1))),
                found.size());
    }

    private Reply similar(Call call, UserState user) throws Exception {
        JSONObject content = contents.get(call.getInt("contentId", 0));
        if (content == null) {
            return ko(NO_CONTENT, "Contenuto non disponibile");
        }
        // maxResults defaults to 10 when absent or not a number.
        int max = call.getInt("maxResults", 10);
        JSONArray out = new JSONArray();
        for (JSONObject other : contents.values()) {
            // Same type and same genre, the content itself excluded; contents with no genre all
            // match one another.
            if (other != content && other.getString("contentType").equals(content.getString("contentType"))
                    && other.optString("genre").equals(content.optString("genre")) && out.length() < max) {
                out.put(item(other, user, out.length() + 1));
            }
        }
        return ok(new JSONObject().put("contentList", out));
    }

    private Reply coldStart(Call call, UserState user) throws Exception {
        if (user == null) {
            return ko(NO_SESSION, "Sessione scaduta");
        }
        JSONArray out = new JSONArray();
        boolean skipCheck = call.get("skipCheck").equalsIgnoreCase("Y");
        // Six titles by default.
        int hits = call.getInt("hits", 6);
        // skipCheck Y returns titles even to a user whose cold start is done; otherwise such a
        // user gets an empty list.
        if (skipCheck || !user.coldStartDone) {
            for (JSONObject content : contents.values()) {
                // Offers only films the user has not rated yet, in data order, until hits are
                // collected.
                if (content.getString("contentType").equals("VOD") && !user.ratings.containsKey(content.getInt("contentId"))
                        && out.length() < hits) {
                    out.put(item(content, user, out.length() + 1));
                }
            }
        }
        JSONObject env = BackendServer.envelope("OK", "", "", new JSONObject().put("contentList", out));
        // The rating scale for the cold-start screen is 1 to 5, although SetRating also accepts 0.
        env.put("coldStartMinRating", 1).put("coldStartMaxRating", 5);
        return Reply.json(env);
    }

    // ------------------------------------------------------------------ details, rights, play

    private JSONObject details(JSONObject content) throws Exception {
        String type = content.getString("contentType");
        boolean video = isVideo(type);
        JSONObject info = new JSONObject();
        // an episode's details carry the show's title; its own is in its list item
        JSONObject show = type.equals("EPISODE") ? contents.get(content.optInt("seriesContentId")) : null;
        info.put("contentTitle", (show != null ? show : content).optString("contentTitle"));
        info.put("contentSubTitle", content.optString("contentSubtitle"));
        info.put("pcExtendedRatings", "");
        info.put("pcLevelVod", content.optInt("pcLevelVod", 1));
        info.put("isNew", "N");
        info.put("isLastDays", "N");
        info.put("duration", content.optInt("duration"));
        // Seconds since the epoch, always 90 days ahead of the request: 90 × 24 × 3600 = 7,776,000
        // seconds.
        info.put("expirationDate", System.currentTimeMillis() / 1000 + 90L * 24 * 3600);
        for (String key : new String[] { "description", "country", "year", "directors", "actors", "genre" }) {
            info.put(key, content.optString(key));
        }
        info.put("anchors", "");
        info.put("encrypted", "Y");
        info.put("filter", "");
        info.put("broadcastChannelName", "");
        info.put("availableAlso", "");
        JSONArray catList = new JSONArray();
        JSONArray cats = content.optJSONArray("categories");
        for (int i = 0; cats != null && i < cats.length(); i++) {
            JSONObject cat = categories.get(cats.getInt(i));
            // Category ids go out as strings, and an id not in the data gets an empty name.
            catList.put(new JSONObject().put("categoryId", String.valueOf(cats.getInt(i)))
                    .put("categoryName", cat == null ? "" : cat.optString("categoryName")));
        }
        info.put("categoryList", catList);
        JSONObject area = new JSONObject();
        // The preroll advert flag is on for video types only, so series and seasons never request
        // one.
        area.put("AdvPreroll", video ? "S" : "N");
        area.put("ADVBannerScheda", "N");
        area.put("ADVBannerVideo", "N");
        area.put("ADVPubblicit\u00ef\u00bf\u00bd", video ? "S" : "N");
        for (String key : new String[] { "DwnPC3G", "DwnPCWifi", "DwnSmartphone3G", "DwnSmartphoneWifi", "StrPC3G",
                "STRPCTabletHD", "StrPCWIFI", "StrSmartphone3G", "StrSmartphoneWifi", "StrTV", "StrTVHD", "Encrypt" }) {
            // Every streaming, download and encryption permission is granted for every content.
            area.put(key, "S");
        }
        area.put("DWNDeviceJailbreack", "N");
        area.put("STRDeviceJailbreack", "N");
        area.put("DWNNumeroConsentitoTitolo", "3");
        area.put("DWNNumeroGiorniMaxDevice", "30");
        area.put("DWNNumeroOreVisionePrimoPlay", "48");
        area.put("Distributore", "stand-in");
        area.put("TemplateDistributore", "");
        JSONObject add = new JSONObject();
        // Contents without abbonamento are reported as FREE.
        add.put("Abbonamento", content.optString("abbonamento", "FREE"));
        add.put("AreaContratto", area);
        add.put("EpLabel", content.optString("contentSubtitle"));
        add.put("EtichettaEditoriale", new JSONArray());
        add.put("Generi", new JSONArray().put(new JSONObject().put("Genere", content.optString("genre")).put("Posizione", 1)));
        // The header picture URL points at BackendServer's media path, so any content gets an
        // image.
        add.put("LocandinaTestata", new JSONObject().put("FileLocandinaUrl", base + "/media/header/" + content.getInt("contentId") + ".png")
                .put("PosizioneTesto", "SX"));
        add.put("Luminosa", new JSONArray());
        add.put("SottoTitolo", content.optString("contentSubtitle"));
        add.put("SottoTitoloUI", content.optString("contentSubtitle"));
        add.put("Tipologia", type);
        add.put("TitoloUI", content.optString("contentTitle"));
        add.put("TitoloUnicoUI", content.optString("contentTitle"));
        add.put("Trama", content.optString("description"));
        add.put("categoryID", primaryCategory(content));
        info.put("additionalData", add);

        JSONObject variant = new JSONObject();
        variant.put("contentType", type);
        // getString makes cp_id required on every content asked for in detail.
        variant.put("cp_id", content.getString("cp_id"));
        variant.put("urlPictures", String.valueOf(content.getInt("contentId")));
        variant.put("videoType", "SD");
        JSONArray audio = new JSONArray();
        JSONArray langs = content.optJSONArray("audio");
        for (int i = 0; langs != null && i < langs.length(); i++) {
            // Audio ids count from 1 in the data's order and the first language is the preferred
            // one.
            audio.put(new JSONObject().put("audioId", String.valueOf(i + 1)).put("audioLangName", langs.getString(i))
                    .put("isPreferred", i == 0 ? "Y" : "N"));
        }
        variant.put("audioLangList", audio);
        JSONArray subs = new JSONArray();
        langs = content.optJSONArray("subtitles");
        for (int i = 0; langs != null && i < langs.length(); i++) {
            // Subtitle ids count from 1, the same numbers subtitles() accepts in its path.
            subs.put(new JSONObject().put("subtitleId", String.valueOf(i + 1)).put("subtitleLangName", langs.getString(i)));
        }
        variant.put("subtitlesLangList", subs);
        // Exactly one content info and one SD variant; GetAggregatedContentDetails may turn the
        // variant into HD.
        return new JSONObject().put("contentInfo", new JSONArray().put(info)).put("variantsList", new JSONArray().put(variant));
    }

    private JSONObject contentByCpId(String cpId) throws Exception {
        for (JSONObject content : contents.values()) {
            // The HD form is 6 followed by the content id; example: contentId 12 is found by cp_id
            // 612 as well as by its own cp_id.
            if (content.optString("cp_id").equals(cpId) || ("6" + content.optInt("contentId")).equals(cpId)) {
                return content;
            }
        }
        return null;
    }

    boolean hasStream(String cpId) {
        try {
            // The advert's cp_id also has a stream so its clear playlist can be served; a missing
            // advert object makes the check fail as false.
            return contentByCpId(cpId) != null || data.getJSONObject("advert").getString("cp_id").equals(cpId);
        } catch (Exception e) {
            return false;
        }
    }

    private boolean canWatch(UserState user, JSONObject content) throws Exception {
        // The paid switch opens every content; otherwise only rented contents, and never without a
        // session.
        return user != null && (BackendServer.isPaid() || user.rented.contains(content.getInt("contentId")));
    }

    /** Trailers play for anyone; the film needs a session and rights. */
    private Reply cdn(Call call, Session session) throws Exception {
        JSONObject content = contentByCpId(call.get("cp_id"));
        if (content == null) {
            return ko(NO_CONTENT, "Contenuto non disponibile");
        }
        // Every type other than TRAILER counts as the full content and needs a session and rights.
        if (!call.get("type").equals("TRAILER")) {
            if (session == null) {
                return ko(NO_SESSION, "Sessione scaduta");
            }
            if (!canWatch(session.state, content)) {
                return ko(NO_RIGHTS, "Contenuto non incluso nel tuo abbonamento");
            }
            // Starting the film puts it first in last-viewed.
            viewed(session.state, content.getInt("contentId"));
        }
        // The URL always uses the content's own cp_id, even when it was asked by the HD form;
        // trailer.m3u8 gives the clear variant and master.m3u8 the Widevine one.
        JSONObject env = BackendServer.envelope("OK", "", "", new JSONObject()
                .put("src", base + "/hls/" + content.getString("cp_id")
                        + (call.get("type").equals("TRAILER") ? "/trailer.m3u8" : "/master.m3u8"))
                .put("height", "720").put("width", "1280").put("checkCacheResult", "OK"));
        // systemTime is milliseconds since the epoch, unlike the seconds used for expirationDate.
        env.put("systemTime", System.currentTimeMillis());
        return Reply.json(env);
    }

    /** Without a session every variant answers canWatch N (the app draws its anonymous offers from it). */
    private Reply rights(Call call, Session session) throws Exception {
        // An absent reqJSON is read as an empty object, which has no variantsList and gives no
        // variants; reqJSON that is not JSON throws and BackendServer answers 500.
        JSONArray asked = new JSONObject(call.get("reqJSON").isEmpty() ? "{}" : call.get("reqJSON")).optJSONArray("variantsList");
        JSONArray variants = new JSONArray();
        int bookmark = 0;
        for (int i = 0; asked != null && i < asked.length(); i++) {
            JSONObject content = contentByCpId(asked.getJSONObject(i).optString("cp_id"));
            // Unknown cp_ids are dropped from the answer rather than reported.
            if (content == null) {
                continue;
            }
            Integer mark = session == null ? null : session.state.bookmarks.get(content.getInt("contentId"));
            // With several variants asked, the last one that has a bookmark sets it; 0 when none
            // do.
            bookmark = mark == null ? bookmark : mark.intValue();
            JSONArray offers = new JSONArray();
            JSONArray defs = content.optJSONArray("offers");
            for (int j = 0; defs != null && j < defs.length(); j++) {
                JSONObject def = defs.getJSONObject(j);
                // Every offer is valid for 30 days, sent in seconds (2,592,000).
                offers.put(new JSONObject().put("so_id", def.getString("so_id")).put("rights", def.getString("rights"))
                        .put("rentalPeriod", def.optInt("rentalPeriod")).put("validityPeriod", 30L * 24 * 3600));
            }
            // The download limits sent here are fixed and match those put in details().
            variants.put(new JSONObject().put("canWatch", session != null && canWatch(session.state, content) ? "Y" : "N")
                    .put("cp_id", content.getString("cp_id")).put("dwnNumber", 3).put("dwnMaxDays", 30)
                    .put("dwnNumberHours", 48).put("solutionOfferList", offers));
        }
        JSONObject result = new JSONObject().put("bookmark", bookmark).put("variantsList", variants);
        // A session on an unregistered device gets KO with the full result still attached, so the
        // app can read the offers and ask to register.
        if (session != null && !session.state.devices.contains(session.deviceId)) {
            return Reply.json(BackendServer.envelope("KO", DEVICE_UNREGISTERED, "Dispositivo non registrato", result));
        }
        return ok(result);
    }

    /**
     * The first offer with that so_id in content order; offers are shared by id across contents.
     */
    private JSONObject offer(String soId) throws Exception {
        for (JSONObject content : contents.values()) {
            JSONArray defs = content.optJSONArray("offers");
            for (int j = 0; defs != null && j < defs.length(); j++) {
                if (defs.getJSONObject(j).getString("so_id").equals(soId)) {
                    return defs.getJSONObject(j);
                }
            }
        }
        return null;
    }

    private Reply price(Call call) throws Exception {
        List<String> soIds = new ArrayList<String>();
        // An so_idList in reqJSON wins; otherwise every offer of the content named by cp_id is
        // priced.
        JSONArray asked = call.get("reqJSON").isEmpty() ? null : new JSONObject(call.get("reqJSON")).optJSONArray("so_idList");
        for (int i = 0; asked != null && i < asked.length(); i++) {
            soIds.add(asked.getJSONObject(i).optString("so_id"));
        }
        JSONObject content = contentByCpId(call.get("cp_id"));
        JSONArray defs = content == null ? null : content.optJSONArray("offers");
        for (int i = 0; asked == null && defs != null && i < defs.length(); i++) {
            soIds.add(defs.getJSONObject(i).getString("so_id"));
        }
        JSONArray out = new JSONArray();
        for (String soId : soIds) {
            JSONObject def = offer(soId);
            if (def != null) {
                // Only SUBSCRIPTION rights get a recurring price; every other right has 0 there,
                // and no discount is ever applied.
                boolean subscription = def.getString("rights").equals("SUBSCRIPTION");
                double price = def.getDouble("price");
                out.put(new JSONObject().put("so_id", soId).put("itemPrice", price).put("discountedPrice", price)
                        .put("itemRecurringPrice", subscription ? price : 0).put("discountedRecurringPrice", subscription ? price : 0)
                        .put("priceCategoryDescription", String.valueOf(price)).put("currency", "EUR"));
            }
        }
        return ok(new JSONObject().put("solutionOfferList", out));
    }

    /** Purchases and subscriptions go through only for a paying user (tests switch it on). */
    private Reply purchase(Call call, UserState user) throws Exception {
        if (user == null) {
            return ko(NO_SESSION, "Sessione scaduta");
        }
        // The paid switch must be on before anything else is checked, so without it even a valid
        // PIN is refused.
        if (!BackendServer.isPaid()) {
            return ko(PURCHASE_REFUSED, "Acquisto non consentito: nessun metodo di pagamento");
        }
        String soId = call.get("itemId");
        // An empty itemId succeeds without renting anything.
        if (!soId.isEmpty()) {
            // The PIN must equal the user's pin from the data file; a user without one passes only
            // with an empty PIN.
            if (offer(soId) == null || !user.user.optString("pin").equals(call.get("pin"))) {
                return ko(PURCHASE_REFUSED, "Acquisto non valido");
            }
            // Every content that lists this offer becomes rented, not only the first found.
            for (JSONObject content : contents.values()) {
                JSONArray defs = content.optJSONArray("offers");
                for (int j = 0; defs != null && j < defs.length(); j++) {
                    if (defs.getJSONObject(j).getString("so_id").equals(soId)) {
                        user.rented.add(content.getInt("contentId"));
                    }
                }
            }
        }
        return ok(null);
    }

    // ------------------------------------------------------------------ news, adverts, subtitles, logs

    JSONObject news(String categoryId) throws Exception {
        // The path's leading digits name the news set; a missing one gives an empty title and list
        // instead of an error.
        JSONObject news = data.getJSONObject("news").optJSONObject(categoryId);
        return news != null ? news : new JSONObject().put("array_title", "").put("contentData", new JSONArray());
    }

    private String vast(Call call) throws Exception {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"2.0\">");
        // An advert is offered only when isAdvVodEnabled is Y, the section is CATALOGUE and the
        // content exists; otherwise the VAST document is empty.
        boolean enabled = data.getJSONObject("properties").optString("isAdvVodEnabled").equals("Y");
        if (enabled && call.get("section").equals("CATALOGUE") && contents.containsKey(call.getInt("contentId", 0))) {
            JSONObject adv = data.getJSONObject("advert");
            // The advert plays the clear HLS stream that BackendServer serves as index.m3u8.
            String url = base + "/hls/" + adv.getString("cp_id") + "/index.m3u8";
            // The impression URL ends in the advert id and the content id, the path BackendServer
            // passes on to impression().
            xml.append("<Ad id=\"").append(adv.getString("id")).append("\"><InLine><AdSystem>")
                    .append(adv.getString("system")).append("</AdSystem><AdTitle>").append(adv.getString("title"))
                    .append("</AdTitle><Impression id=\"imp1\"><![CDATA[").append(base).append("/adv/impression/")
                    .append(adv.getString("id")).append('/').append(call.getInt("contentId", 0))
                    .append("]]></Impression><Creatives><Creative id=\"preroll\" AdID=\"").append(adv.getString("id"))
                    .append("\"><Linear skipoffset=\"").append(adv.getString("skipoffset")).append("\"><Duration>")
                    .append(adv.getString("duration")).append("</Duration><MediaFiles>");
            // Both media file entries point at the same stream URL.
            for (String id : new String[] { "SS", "DASH_PC" }) {
                xml.append("<MediaFile id=\"").append(id).append("\" delivery=\"streaming\" type=\"application/x-mpegURL\"")
                        .append(" width=\"1280\" height=\"720\"><![CDATA[").append(url).append("]]></MediaFile>");
            }
            xml.append("</MediaFiles></Linear></Creative></Creatives></InLine></Ad>");
        }
        return xml.append("</VAST>").toString();
    }

    synchronized void impression(String what) {
        // Synchronized on the catalogue like action(), since impressions come in on server
        // threads.
        impressions.add(what);
    }

    /** The master playlist of a content's stream (null for others): its audio and subtitle languages, one variant. */
    String master(String cpId) {
        // Any exception in building, including language names of fewer than three characters,
        // gives null, as for an unknown content.
        try {
            JSONObject content = contentByCpId(cpId);
            if (content == null) {
                return null;
            }
            StringBuilder m = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:5\n");
            String groups = "";
            for (String type : new String[] { "audio", "subtitles" }) {
                JSONArray langs = content.optJSONArray(type);
                for (int i = 0; langs != null && i < langs.length(); i++) {
                    String name = langs.getString(i);
                    // Language codes are the first three letters of the name, lower-cased, except
                    // Inglese; example: Italiano gives ita.
                    String code = name.equals("Inglese") ? "eng" : name.substring(0, 3).toLowerCase(Locale.ROOT);
                    m.append("#EXT-X-MEDIA:TYPE=").append(type.equals("audio") ? "AUDIO,GROUP-ID=\"aud\"" : "SUBTITLES,GROUP-ID=\"sub\"")
                            .append(",NAME=\"").append(name).append("\",LANGUAGE=\"").append(code).append("\",DEFAULT=")
                            .append(i == 0 && type.equals("audio") ? "YES" : "NO");
                    if (type.equals("subtitles")) {
                        // Each subtitle track points at the subtitles path with its 1-based
                        // number, which subtitles() checks against the same list.
                        m.append(",URI=\"").append(base).append("/subtitles/").append(content.getInt("contentId")).append('/')
                                .append(i + 1).append(".srt\"");
                    }
                    m.append('\n');
                }
                // A group is named on the variant only when it has at least one track, so a
                // content without subtitles has no SUBTITLES attribute.
                groups += langs == null || langs.length() == 0 ? "" : type.equals("audio") ? ",AUDIO=\"aud\"" : ",SUBTITLES=\"sub\"";
            }
            // The variant is always wv.m3u8; BackendServer swaps it for video.m3u8 to make the
            // trailer playlist.
            return m.append("#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=1280x720").append(groups).append("\nwv.m3u8\n").toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** subtitles/<contentId>/<subtitleId>.srt: two cues made from the content. */
    String subtitles(String path) throws Exception {
        // Example: 12/1.srt becomes the parts 12 and 1; any other number of parts or a non-numeric
        // content id gives null.
        String[] parts = path.replace(".srt", "").split("/");
        JSONObject content = parts.length == 2 && parts[0].matches("\\d+") ? contents.get(Integer.parseInt(parts[0])) : null;
        JSONArray langs = content == null ? null : content.optJSONArray("subtitles");
        // The subtitle number must lie between 1 and the content's subtitle count; the second
        // check's range is the same one master() numbers from.
        if (langs == null || !parts[1].matches("\\d+") || Integer.parseInt(parts[1]) < 1 || Integer.parseInt(parts[1]) > langs.length()) {
            return null;
        }
        // The same two cues, title then description, for every language of a content.
        return "1\n00:00:01,000 --> 00:00:05,000\n" + content.optString("contentTitle") + "\n\n2\n00:00:06,000 --> 00:00:10,000\n"
                + content.optString("description") + "\n";
    }

    synchronized JSONObject log(Call call) throws Exception {
        // Only a POST naming the sender in nome is counted; other calls get a KO object without
        // the usual envelope fields.
        if (!call.method.equals("POST") || call.get("nome").isEmpty()) {
            return new JSONObject().put("resultCode", "KO").put("errorDescription", "nome mancante");
        }
        // the rows come as {d1:"row",d2:"row"}, URL-encoded once more inside the form
        loggedRows += URLDecoder.decode(call.get("data"), "UTF-8").split("(^\\{|\",)d\\d+:\"").length - 1;
        // rows reports the total so far across all calls, not the count in this call.
        return new JSONObject().put("resultCode", "OK").put("errorDescription", "").put("rows", loggedRows);
    }
}
