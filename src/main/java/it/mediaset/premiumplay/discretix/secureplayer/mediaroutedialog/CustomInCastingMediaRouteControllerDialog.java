package it.mediaset.premiumplay.discretix.secureplayer.mediaroutedialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.MediaRouteControllerDialog;
import android.view.View;

import it.mediaset.premiumplay.R;

/**
 * This class customize the content of the dialog in the base 
 * of the default layout
 *
 */
public class CustomInCastingMediaRouteControllerDialog extends MediaRouteControllerDialog {

	Context mContext;	
	
	public CustomInCastingMediaRouteControllerDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View onCreateMediaControlView(Bundle savedInstanceState) {
        // Replaces the default media control area. Inflating with a null parent ignores layout
        // params on the layout's root.
        return getLayoutInflater().inflate(R.layout.custom_in_casting_media_router_controller_dialog_fragment, null);
    }
}
