/*
 * Builds the account dialog, which greets the logged-in user and offers a close button and a
 * logout button. Logout first asks for confirmation in a CustomAlertDialog. Confirming shows the
 * loading indicator and asks the server data manager to log out. The reply arrives at the handler
 * assigned to mHandler, which is created at the start of onCreateDialog so that it exists before
 * any logout request can be sent.
 */
package it.mediaset.premiumplay.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.Session;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.activity.HomeActivity;

public class LogoutDialog extends BaseDialogFragment{

	public static final String TAG = "LogoutDialog";
	
	private View closeButton;
	private View logoutButton;
	
	private TextView helloUserTextView;
	private TextView titleTextView;
	
	private boolean isTablet;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		isTablet = getResources().getBoolean(R.bool.isTablet);

		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Success and failure fall through to one branch, so either way the dialog closes,
				// the user is sent home and any Facebook session is cleared.
				switch (msg.what) {
				// logout response, successful or not
				case Constants.Message.LOGOUT_LOADED:
				case Constants.Message.LOGOUT_FAILED:

					dismiss();

					Intent intent = new Intent(getActivity(), HomeActivity.class);
					// CLEAR_TOP with SINGLE_TOP brings an existing HomeActivity forward and
					// removes the activities above it, handing it the intent through onNewIntent
					// instead of creating a second instance.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | 
							Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra(Constants.INTENT_CLOSE_MENU_DRAWER, true);
					startActivity(intent);

					// The token is cleared only when an active Facebook session exists.
					if(Session.getActiveSession() != null ){
						Session.getActiveSession().closeAndClearTokenInformation();
					}

					break;

				}
			}
		};

		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets the layout's own background show without the
		// default dialog frame.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(R.layout.logout_dialog);
		
		if(getDataModel().getUser() != null)
		{
		}
		closeButton = dialog.findViewById(R.id.login_dialog_close_button);
		logoutButton = dialog.findViewById(R.id.login_dialog_logout_button);
		helloUserTextView = (TextView) dialog.findViewById(R.id.hello_user_textview);
		titleTextView = (TextView) dialog.findViewById(R.id.login_dialog_title_textview);
		// With no user, the greeting and the title keep the text from the layout. The greeting is
		// set only when its view exists and the first name is non-null, and the name is
		// upper-cased.
		if(getDataModel().getUser() != null)
		{
			String userFullName = getDataModel().getUser().getProfileData().getFirstName();
			if(helloUserTextView != null && userFullName != null)
			{
				helloUserTextView.setText("Utente loggato: " + userFullName.toUpperCase() );
			}
			if(titleTextView != null)
				titleTextView.setText("ACCOUNT");
		}

		closeButton.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dismiss();
				
			}
		});

		logoutButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				CustomAlertDialog.makeDialog(getActivity(), null, "Confermi il logout?", false, true, true, "Conferma", "Annulla", Gravity.BOTTOM, true, false, new CustomAlertDialog.CustomAlertDialogListener() 
				{
					public void onPositiveButtonPressed() 
					{
						
						// Loading is shown before the request, and the handler's dismiss ends the
						// dialog once either reply arrives.
						showLoading();

						getServerDataManager().requestdoLogOut();
					}

					public void onNegativeButtonPressed() 
					{
						//do nothing
					};
				}).show();
			}
		});
		boolean isTablet = getResources().getBoolean(R.bool.isTablet);
		// Tablets keep the default dialog size, while phones stretch the window to full screen.
		if(isTablet)
		{
			
		}
		else
		{
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT); 
		}
		return dialog; 
	}
}
