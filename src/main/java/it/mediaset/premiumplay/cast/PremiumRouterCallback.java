/*
 * Feeds MediaRouter route discovery into the CastManager singleton's route tally and tells an
 * optional listener whether any routes exist; selection events are only logged.
 */
package it.mediaset.premiumplay.cast;

import android.support.v7.media.MediaRouter;
import android.util.Log;

public class PremiumRouterCallback extends MediaRouter.Callback
{
    public interface RouteCountListener {
        void onRouteCountChanged(boolean hasRoutes);
    }

    /**
     * May be null; each notifying callback checks it first.
     */
    private RouteCountListener mListener;

    public PremiumRouterCallback(RouteCountListener listener)
    {
        mListener = listener;
    }

    @Override
    public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route)
    {
        Log.d(PremiumRouterCallback.class.getName(), "onRouteAdded");

        // Any positive count CastManager returns reports true, so the listener hears true on every
        // addition, e.g. at counts 1, 2 and 3, not only the first.
        int routeCount = CastManager.getInstance().addRoute(route);
        if (routeCount > 0)
        {
            if (mListener != null)
                mListener.onRouteCountChanged(true);
        }
    }

    @Override
    public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route)
    {
        Log.d(PremiumRouterCallback.class.getName(), "onRouteRemoved");

        // Only a count of exactly zero reports false; going from 3 to 2 stays silent.
        int routeCount = CastManager.getInstance().removeRoute(route);
        if (routeCount == 0)
        {
            if (mListener != null)
                mListener.onRouteCountChanged(false);
        }
    }

    @Override
    public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info)
    {
        Log.d(PremiumRouterCallback.class.getName(), "onRouteSelected");
    }

    @Override
    public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo unselectedRoute)
    {
        Log.d(PremiumRouterCallback.class.getName(), "onRouteUnselected");
    }
}
