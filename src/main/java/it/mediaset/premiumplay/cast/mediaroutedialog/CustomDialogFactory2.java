package it.mediaset.premiumplay.cast.mediaroutedialog;

import android.support.annotation.NonNull;
import android.support.v7.app.MediaRouteChooserDialogFragment;
import android.support.v7.app.MediaRouteControllerDialogFragment;
import android.support.v7.app.MediaRouteDialogFactory;

/**
 * Dialog factory that pairs the pass-through controller fragment with the library's default
 * chooser fragment; it holds no state.
 */
public class CustomDialogFactory2 extends MediaRouteDialogFactory {

    @NonNull
    @Override
    public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        return new CustomControllerDialogFragment2();
    }

    @NonNull
    @Override
    public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
        // The chooser is left to the base factory.
        return super.onCreateChooserDialogFragment();
    }
}
