/*
 * Controller dialog fragment that forwards dialog creation to the library base class, so the stock
 * controller dialog is shown.
 */
package it.mediaset.premiumplay.cast.mediaroutedialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.MediaRouteControllerDialog;
import android.support.v7.app.MediaRouteControllerDialogFragment;

public class CustomControllerDialogFragment2 extends MediaRouteControllerDialogFragment {

    @Override
    public MediaRouteControllerDialog onCreateControllerDialog(Context context, Bundle savedInstanceState) {
        return super.onCreateControllerDialog(context, savedInstanceState);
    }
}
