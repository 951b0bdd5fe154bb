/*
 * Stand-in for the support mediarouter-v7 MediaRouteChooserDialogFragment (the library is not
 * served here): hosts a MediaRouteChooserDialog for the selector given by MediaRouteButton.
 */
package android.support.v7.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.media.MediaRouteSelector;

public class MediaRouteChooserDialogFragment extends DialogFragment {

    private MediaRouteSelector mSelector;

    public MediaRouteChooserDialogFragment() {
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        mSelector = selector;
    }

    public MediaRouteChooserDialog onCreateChooserDialog(Context context, Bundle savedInstanceState) {
        return new MediaRouteChooserDialog(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MediaRouteChooserDialog dialog = onCreateChooserDialog(getContext(), savedInstanceState);
        dialog.setRouteSelector(mSelector);
        return dialog;
    }
}
