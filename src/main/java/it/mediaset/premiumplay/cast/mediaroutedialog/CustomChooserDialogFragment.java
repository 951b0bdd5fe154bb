/*
 * Chooser dialog fragment that builds a CustomChooserDialog carrying the listener passed to its
 * constructor.
 */
package it.mediaset.premiumplay.cast.mediaroutedialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.MediaRouteChooserDialog;
import android.support.v7.app.MediaRouteChooserDialogFragment;

public class CustomChooserDialogFragment extends MediaRouteChooserDialogFragment {

    private Context mContext;
    private CustomDialogFactory.CustomCastingDialogListener mListenerChooser;

    /**
     * This constructor leaves the listener null, and a dialog built from such an instance receives
     * null.
     */
    public CustomChooserDialogFragment() {

    }

    public CustomChooserDialogFragment(Context context, CustomDialogFactory.CustomCastingDialogListener listenerChooser){
        super();
        mContext = context;
        mListenerChooser = listenerChooser;

    }

    @Override
    public MediaRouteChooserDialog onCreateChooserDialog(Context context, Bundle savedInstanceState) {
        // The context passed in by the framework replaces the one from the constructor.
        mContext = context;
        return new CustomChooserDialog(mContext, mListenerChooser);
    }
}
