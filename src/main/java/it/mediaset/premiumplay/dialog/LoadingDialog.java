/*
 * Shows a blocking, untitled, transparent-background progress dialog that the user cannot dismiss.
 */
package it.mediaset.premiumplay.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import it.mediaset.premiumplay.R;

public class LoadingDialog extends BaseDialogFragment
{
	public static final String TAG = "LoadingDialog";
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	    dialog.setContentView(R.layout.loading_dialog);
	    dialog.setCancelable(false);
        // The fragment's own flag is set too, because DialogFragment applies its cancelable flag
        // to the dialog and would replace the dialog-level setting.
        setCancelable(false);
        
	    return dialog;
	}
}
