/*
 * Stand-in for the support mediarouter-v7 MediaRouter (the library is not served here). It knows
 * the phone's own default route and one stand-in cast device. While at least one callback asks for
 * an active scan the device is "discovered" (reported with onRouteAdded on the main looper); when
 * the last scanning callback goes, discovery stops and the device route is removed a minute
 * later unless it is selected. Selecting and unselecting a route report onRouteSelected /
 * onRouteUnselected. No network is used.
 */
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Routes, callbacks and the selection live in plain fields of one router per application, and each
 * route event reaches the callbacks synchronously inside the call that caused it, whereas the
 * support library's MediaRouter delivers them later through a handler and throws when called off
 * the main thread.
 */
public final class MediaRouter {

    public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;
    public static final int AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE = 1;

    public static final int UNSELECT_REASON_DISCONNECTED = 1;
    public static final int UNSELECT_REASON_STOPPED = 2;

    private static final long FORGET_DELAY_MS = 60000;

    /** Control category prefix of cast receivers; the stand-in device accepts every receiver app. */
    static final String CAST_CATEGORY_PREFIX = "com.google.android.gms.cast.CATEGORY_CAST";

    private static MediaRouter sInstance;

    private final Context mAppContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<CallbackRecord> mCallbacks = new ArrayList<>();
    private final List<RouteInfo> mRoutes = new ArrayList<>();
    private final RouteInfo mDefaultRoute;
    private final RouteInfo mDeviceRoute;
    private RouteInfo mSelectedRoute;
    private boolean mScanning;
    private boolean mDeviceAvailable = true;

    private MediaRouter(Context appContext) {
        mAppContext = appContext;
        mDefaultRoute = new RouteInfo("DEFAULT_ROUTE", "Phone", null, null, null);
        Bundle extras = new Bundle();
        // read back by CastDevice.getFromBundle
        extras.putString("deviceId", "stand-in-cast-device");
        extras.putString("friendlyName", "Stand-in TV");
        mDeviceRoute = new RouteInfo("stand-in-cast-device", "Stand-in TV", "Stand-in cast device", extras, CAST_CATEGORY_PREFIX);
        mRoutes.add(mDefaultRoute);
        mSelectedRoute = mDefaultRoute;
    }

    /**
     * One router per application; a new application (as each Robolectric test has) gets a new one.
     */
    public static synchronized MediaRouter getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mAppContext != appContext) {
            sInstance = new MediaRouter(appContext);
        }
        return sInstance;
    }

    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        CallbackRecord record = findRecord(callback);
        if (record == null) {
            record = new CallbackRecord(callback);
            mCallbacks.add(record);
        }
        // A callback added again has its selector and flags replaced here; the library instead
        // adds the new selector's categories to the old ones and ORs in the new flags, and it
        // throws IllegalArgumentException on a null selector or callback.
        record.selector = selector;
        record.flags = flags;
        updateDiscovery();
    }

    public void removeCallback(Callback callback) {
        CallbackRecord record = findRecord(callback);
        if (record != null) {
            mCallbacks.remove(record);
            updateDiscovery();
        }
    }

    public List<RouteInfo> getRoutes() {
        return Collections.unmodifiableList(new ArrayList<>(mRoutes));
    }

    public RouteInfo getSelectedRoute() {
        return mSelectedRoute;
    }

    public boolean isRouteAvailable(MediaRouteSelector selector, int flags) {
        for (RouteInfo route : mRoutes) {
            if (route.isDefault() && (flags & AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE) != 0) {
                continue;
            }
            if (route.matchesSelector(selector)) {
                return true;
            }
        }
        return false;
    }

    public void selectRoute(RouteInfo route) {
        // A null route just returns here, where the library throws IllegalArgumentException.
        if (route == mSelectedRoute || !mRoutes.contains(route)) {
            return;
        }
        RouteInfo old = mSelectedRoute;
        mSelectedRoute = route;
        if (!old.isDefault()) {
            dispatch(Event.UNSELECTED, old);
        }
        if (!route.isDefault()) {
            dispatch(Event.SELECTED, route);
        }
    }

    /**
     * The stand-in treats every reason alike.
     */
    public void unselect(int reason) {
        if (!mSelectedRoute.isDefault()) {
            RouteInfo old = mSelectedRoute;
            mSelectedRoute = mDefaultRoute;
            dispatch(Event.UNSELECTED, old);
            if (!mScanning) {
                mHandler.postDelayed(mForgetDevice, FORGET_DELAY_MS);
            }
        }
    }

    /**
     * Test hook: switches the stand-in cast device on or off. Off removes its route (unselecting
     * it first if selected); on lets the running scan find it again.
     */
    public void setDeviceAvailable(boolean available) {
        mDeviceAvailable = available;
        if (available) {
            if (mScanning) {
                addDeviceRoute();
            }
        } else {
            if (mSelectedRoute == mDeviceRoute) {
                unselect(UNSELECT_REASON_DISCONNECTED);
            }
            removeDeviceRoute();
        }
    }

    private void updateDiscovery() {
        boolean scan = false;
        for (CallbackRecord record : mCallbacks) {
            if ((record.flags & CALLBACK_FLAG_PERFORM_ACTIVE_SCAN) != 0) {
                scan = true;
            }
        }
        if (scan && !mScanning) {
            mScanning = true;
            // the device answers the scan a moment later, as a real one does
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mScanning && mDeviceAvailable) {
                        addDeviceRoute();
                    }
                }
            });
        } else if (!scan && mScanning) {
            mScanning = false;
            mHandler.postDelayed(mForgetDevice, FORGET_DELAY_MS);
        }
    }

    /** A device no longer scanned for is forgotten a while later, unless its route is in use. */
    private final Runnable mForgetDevice = new Runnable() {
        @Override
        public void run() {
            if (!mScanning && mSelectedRoute != mDeviceRoute) {
                removeDeviceRoute();
            }
        }
    };

    private void addDeviceRoute() {
        if (!mRoutes.contains(mDeviceRoute)) {
            mRoutes.add(mDeviceRoute);
            dispatch(Event.ADDED, mDeviceRoute);
        }
    }

    private void removeDeviceRoute() {
        if (mRoutes.remove(mDeviceRoute)) {
            dispatch(Event.REMOVED, mDeviceRoute);
        }
    }

    private CallbackRecord findRecord(Callback callback) {
        for (CallbackRecord record : mCallbacks) {
            if (record.callback == callback) {
                return record;
            }
        }
        return null;
    }

    private enum Event { ADDED, REMOVED, SELECTED, UNSELECTED }

    private void dispatch(Event event, RouteInfo route) {
        // a copy: callbacks add and remove callbacks while they are told
        for (CallbackRecord record : new ArrayList<>(mCallbacks)) {
            if (!mCallbacks.contains(record) || (record.selector != null && !route.matchesSelector(record.selector))) {
                continue;
            }
            switch (event) {
                case ADDED:
                    record.callback.onRouteAdded(this, route);
                    break;
                case REMOVED:
                    record.callback.onRouteRemoved(this, route);
                    break;
                case SELECTED:
                    record.callback.onRouteSelected(this, route);
                    break;
                case UNSELECTED:
                    record.callback.onRouteUnselected(this, route);
                    break;
            }
        }
    }

    private static final class CallbackRecord {
        final Callback callback;
        MediaRouteSelector selector;
        int flags;

        CallbackRecord(Callback callback) {
            this.callback = callback;
        }
    }

    public static class RouteInfo {
        private final String mId;
        private final String mName;
        private final String mDescription;
        private final Bundle mExtras;
        private final String mCategoryPrefix;

        RouteInfo(String id, String name, String description, Bundle extras, String categoryPrefix) {
            mId = id;
            mName = name;
            mDescription = description;
            mExtras = extras;
            mCategoryPrefix = categoryPrefix;
        }

        public String getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }

        public String getDescription() {
            return mDescription;
        }

        public Bundle getExtras() {
            return mExtras;
        }

        public boolean isDefault() {
            return mCategoryPrefix == null;
        }

        public boolean supportsControlCategory(String category) {
            return mCategoryPrefix != null && category != null && category.startsWith(mCategoryPrefix);
        }

        public boolean matchesSelector(MediaRouteSelector selector) {
            // The library throws IllegalArgumentException on a null selector rather than answering
            // false.
            if (selector == null) {
                return false;
            }
            for (String category : selector.getControlCategories()) {
                if (supportsControlCategory(category)) {
                    return true;
                }
            }
            return false;
        }
    }

    public static final class ProviderInfo {
    }

    public static abstract class Callback {
        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
        }

        public void onRouteChanged(MediaRouter router, RouteInfo route) {
        }

        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }

        public void onRoutePresentationDisplayChanged(MediaRouter router, RouteInfo route) {
        }

        public void onProviderAdded(MediaRouter router, ProviderInfo provider) {
        }

        public void onProviderRemoved(MediaRouter router, ProviderInfo provider) {
        }
    }
}
