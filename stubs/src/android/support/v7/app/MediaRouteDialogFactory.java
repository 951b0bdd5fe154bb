/*
 * Stand-in for the support mediarouter-v7 MediaRouteDialogFactory (the library is not served
 * here): makes the chooser and controller dialog fragments that MediaRouteButton shows.
 */
package android.support.v7.app;

import android.support.annotation.NonNull;

public class MediaRouteDialogFactory {

    private static final MediaRouteDialogFactory sDefault = new MediaRouteDialogFactory();

    public MediaRouteDialogFactory() {
    }

    @NonNull
    public static MediaRouteDialogFactory getDefault() {
        return sDefault;
    }

    @NonNull
    public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
        return new MediaRouteChooserDialogFragment();
    }

    @NonNull
    public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        return new MediaRouteControllerDialogFragment();
    }
}
