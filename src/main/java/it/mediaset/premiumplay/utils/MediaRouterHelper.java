/*
 * Shared holder for a MediaRouter.Callback that keeps a map of known route names and forwards
 * every router event to one listener. getInstance lazily creates the shared instance, and a caller
 * adds getMediaRouterCallback() to its MediaRouter. Route additions and removals then update the
 * map that thereIsARoute reads. A listener must be set before the router delivers any event,
 * because each callback calls it without a null check.
 */
package it.mediaset.premiumplay.utils;

import android.support.v7.media.MediaRouter;
import android.util.Log;

import java.util.HashMap;

public class MediaRouterHelper {
    private static MediaRouterHelper mInstance;
    private MediaRouteListener mListener;
    private MediaRouter.Callback mMediaRouterCallback;
    /**
     * Keyed by route name, with the value always true. Two routes with the same name share one
     * entry, and removing either of them removes it.
     */
    private HashMap<String, Boolean> mRouteInfoHashMap;

    public interface MediaRouteListener {
        void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route);

        void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route);

        void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route);

        void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route);

        void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo route);

        void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route);

        void onProviderAdded(MediaRouter router, MediaRouter.ProviderInfo provider);

        void onProviderRemoved(MediaRouter router, MediaRouter.ProviderInfo provider);
    }

    public static MediaRouterHelper getInstance() {
        if (mInstance == null) {
            mInstance = new MediaRouterHelper();
        }
        return mInstance;
    }

    /**
     * The constructor is public, so instances other than the shared one can be made, each with its
     * own map and callback.
     */
    public MediaRouterHelper() {
        mMediaRouterCallback = new MyMediaRouterCallback();
        mRouteInfoHashMap = new HashMap<String, Boolean>();
    }

    /**
     * Only one listener is held; setting another replaces it, and later events go only to the new
     * one.
     */
    public void setListener(MediaRouteListener listener) {
        mListener = listener;
    }

    /**
     * True while at least one route name added through onRouteAdded has not been removed;
     * selection events do not change it.
     */
    public boolean thereIsARoute() {
        return mRouteInfoHashMap.isEmpty() == false;
    }

    /**
     * The callback a caller adds to its MediaRouter (with the selector of the routes to watch), so
     * that the router's events reach the route map and the listener.
     */
    public MediaRouter.Callback getMediaRouterCallback() {
        return mMediaRouterCallback;
    }

    /**
     * Each override calls the superclass first and then the listener; only route addition and
     * removal also touch the map.
     */
    private class MyMediaRouterCallback extends MediaRouter.Callback {

        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            super.onRouteAdded(router, route);
            try {
                // A failure to update the map is logged and swallowed, so the listener still hears
                // of the route.
                mRouteInfoHashMap.put(route.getName(), true);
            } catch (Exception e) {
                Log.d("mRouteInfoHashMap.put", e.getMessage());
            }
            mListener.onRouteAdded(router, route);
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
            super.onRouteRemoved(router, route);
            try {
                mRouteInfoHashMap.remove(route.getName());
            } catch (Exception e) {
                Log.d("mRouteInfoHashMap.put", e.getMessage());
            }
            mListener.onRouteRemoved(router, route);
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
            super.onRouteSelected(router, info);
            mListener.onRouteSelected(router, info);
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
            super.onRouteUnselected(router, info);
            mListener.onRouteUnselected(router, info);
        }

        @Override
        public void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo info) {
            super.onRoutePresentationDisplayChanged(router, info);
            mListener.onRoutePresentationDisplayChanged(router, info);
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
            super.onRouteChanged(router, route);
            mListener.onRouteChanged(router, route);
        }

        @Override
        public void onProviderAdded(MediaRouter router, MediaRouter.ProviderInfo provider) {
            super.onProviderAdded(router, provider);
            mListener.onProviderAdded(router, provider);
        }

        @Override
        public void onProviderRemoved(MediaRouter router, MediaRouter.ProviderInfo provider) {
            super.onProviderRemoved(router, provider);
            mListener.onProviderRemoved(router, provider);
        }

    }
}
