/*
 * Provides a login dialog that sends the entered email, password, remember flag and device id to
 * ServerDataManager and reacts to the outcome through the handler stored in mHandler. A
 * profile-loaded message logs the login duration, dismisses the dialog and closes the home drawer,
 * and the two failure messages show an error text and restore the UI. Phone and tablet layouts
 * differ: phones enable the login button only while both fields have text and show a wait label
 * during the request, and tablets show an invalid-data label for empty fields. The forgot-password
 * and register links open external URLs read from the data model.
 */
package it.mediaset.premiumplay.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.MyConstants;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.activity.HomeActivity;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.objects.BaseAbstractLoggingRow;
import it.mediaset.premiumplay.utils.Utils;

public class LoginDialog extends BaseDialogFragment
{	
	public static final String TAG = "LoginDialog";
	private EditText emailEditText; 
	private EditText passwordEditText;
	private View loginButton;
	private View closeButton;
	private TextView forgotPasswordButton;
	private TextView registerButton;
	private TextView forgotPasswordLabel;
	private TextView registerLabel;
	private TextView erroMessage;
	private CheckBox automaticLoginCheckBox;
	private View registerButton_click;
	private View forgotPasswordButton_click;
	private boolean isTablet;
	private TextView invalidDataLabel;
	private RelativeLayout mHeaderLayout;
	/**
	 * Millisecond timestamps around one login: start is set when the request is sent and end when
	 * the profile loads, and both go to the profiling log.
	 */
	long start = 0;
	long end = 0;
	
	@Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState)
	{
    	// Read first, because both the handler and the view setup branch on it.
    	isTablet = getResources().getBoolean(R.bool.isTablet);
		mHandler = new Handler()
		{
			public void handleMessage(Message msg) 
			{
				switch (msg.what)
				{
				case Constants.Message.GET_PROFILE_LOADED :
					if(isTablet)
					{
						LoginDialog.this.invalidDataLabel.setVisibility(View.GONE);
						// mHeaderLayout is found only on tablets with enhancements enabled, so it
						// can be null here.
						if(isTablet && LoginDialog.this.mHeaderLayout != null)
							LoginDialog.this.mHeaderLayout.setBackgroundColor(getResources().getColor(R.color.black));
					}
					end = System.currentTimeMillis();
					Utils.addProfilingLogging(Constants.USER_ENABLED_LOGGING_TYPES.LOGGING_TYPES.PROFILING, BaseAbstractLoggingRow.LOGGING_EVENT_TYPES.LOGIN, "", "", "", start, end, "", "");
		        	hideLoading();
		            dismiss();

		            if (getActivity() instanceof HomeActivity)
		            {
		            	((HomeActivity)getActivity()).closeDrawerMenu();
		            }
					break;
					
					
				// A null payload is treated as an empty error code. If decoding gives null, no
				// text is shown, but the loading dialog is still hidden.
				case Constants.Message.GET_LOGIN_FAILED :
					if(!isTablet)
					{
						resetLoginButton();
					}
					String messageCode = "";
					if(((String)msg.obj) != null)
						messageCode = (String) msg.obj;
	            	String errorMessage = getServerDataManager().decodeMessageError(Constants.getLoginEndpoint(), messageCode);
					if (errorMessage != null)
					{
						if(isTablet)
						{
							// Tablets with enhancements show the error in the same label as
							// phones; other tablets use the invalid-data label.
							if(InfinityApplication.getInstance().areEnhancementsEnabled())
							{
								erroMessage.setText(errorMessage);
								erroMessage.setVisibility(View.VISIBLE);
							}
							else
							{
								invalidDataLabel.setText(errorMessage);
								invalidDataLabel.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							erroMessage.setText(errorMessage);
							erroMessage.setVisibility(View.VISIBLE);
						}
					}
		        	hideLoading();
		        	
					break;

					// Unlike a login failure, this path resets the login button on both layouts
					// and shows a fixed string instead of a decoded one.
					case Constants.Message.GET_PROFILE_FAILED :

						if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "LoginDialog -> handleMessage -> GET_PROFILE_FAILED");
						erroMessage.setText(getString(R.string.ERR_LOGIN_GET_PROFILE_FAILED));
						erroMessage.setVisibility(View.VISIBLE);

						resetLoginButton();
						hideLoading();
						break;
			}
		}
		};
	    
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	    dialog.setContentView(R.layout.login_dialog);
	    
	    // The close button is looked up only on phones, so its listener below must stay behind the
	    // same !isTablet guard to avoid a null reference.
	    if (!isTablet)
	    	closeButton = dialog.findViewById(R.id.login_dialog_close_button);
        emailEditText = (EditText)dialog.findViewById(R.id.login_dialog_email_edittext);
        passwordEditText = (EditText)dialog.findViewById(R.id.login_dialog_password_edittext);
        erroMessage = (TextView)dialog.findViewById(R.id.login_dialog_error_message);
        automaticLoginCheckBox = (CheckBox)dialog.findViewById(R.id.login_dialog_automatic_login_checkbox);
        loginButton = dialog.findViewById(R.id.login_dialog_login_button);
        
        // Only phones watch the fields to enable or disable the button; tablets validate on click.
        if(!isTablet)
        {
	        emailEditText.addTextChangedListener(loginTextWatcher);
	        passwordEditText.addTextChangedListener(loginTextWatcher);
        }
        
        invalidDataLabel = (TextView)dialog.findViewById(R.id.login_dialog_invalid_data_label);
    	
        forgotPasswordButton = (TextView)dialog.findViewById(R.id.login_dialog_forgot_password);
        forgotPasswordButton.setPaintFlags(forgotPasswordButton.getPaintFlags() |
						        		   Paint.UNDERLINE_TEXT_FLAG);
        registerButton = (TextView)dialog.findViewById(R.id.login_dialog_register);
        registerButton.setPaintFlags(registerButton.getPaintFlags() |
				        		   		Paint.UNDERLINE_TEXT_FLAG);

        // On rooted devices the remember checkbox is hidden, but its checked state, including the
        // stored preference applied below, is still read at login.
        if (Utils.isRooted())
        {
        	automaticLoginCheckBox.setVisibility(CheckBox.INVISIBLE);
        	automaticLoginCheckBox.setEnabled(true);
        }
        
        forgotPasswordButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String url = getDataModel().getStringProperty("app.externalurl.retrievePassword");
			    Intent i = new Intent(Intent.ACTION_VIEW);
			    i.setData(Uri.parse(url));
			    startActivity(i);
			}
        });
        
        registerButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String url = getDataModel().getStringProperty("app.externalurl.registration");
			    Intent i = new Intent(Intent.ACTION_VIEW);
			    i.setData(Uri.parse(url));
			    startActivity(i);
			}
        });
        
        // Pre-checks the box from the stored remember-user preference.
        if(getDataStore().retrieveLoginRememberUser())
        	automaticLoginCheckBox.setChecked(true);
        
        if (!isTablet)
        {
	        closeButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					dismiss();
					if(isTablet)
						if(LoginDialog.this.mHeaderLayout != null)
							LoginDialog.this.mHeaderLayout.setBackgroundColor(getResources().getColor(R.color.black));
				}
	        });
        }
        
        loginButton.setOnClickListener(new View.OnClickListener()
  		{
  			@Override
  			public void onClick(View v)
  			{
  				// Hides any earlier invalid-data message before checking the fields again.
  				if(isTablet)
  					invalidDataLabel.setVisibility(View.INVISIBLE);
  				
                boolean remember = automaticLoginCheckBox.isChecked();

                String email = emailEditText.getText().toString();
                String pass = passwordEditText.getText().toString();

                // Empty fields send no request; only tablets show a message for them.
                if(pass.equals("") || email.equals(""))
                {
                	if(isTablet)
                	{
                		invalidDataLabel.setVisibility(View.VISIBLE);
                	}
                }
                else
                {
	                // The wait label also disables the button, blocking a second submit until a
	                // failure message calls resetLoginButton.
	                if(!isTablet)
	        			makeLoginWaitButton();

	                start = System.currentTimeMillis();
	                showLoading();

	                String deviceId =  ServerDataManager.getInstance().getDataModel().getDeviceUniqueID();
	                getServerDataManager().login(email, pass,remember,deviceId);
                }

  			}
        });
        
        if(InfinityApplication.getInstance().areEnhancementsEnabled() && isTablet)
        	mHeaderLayout = (RelativeLayout)dialog.findViewById(R.id.title_layout);
        
	    return dialog;
	}
	
    /**
     * Clears both fields only when both views have been created.
     */
    private void resetEmailPasswordEditText()
    {
    	if (emailEditText != null && passwordEditText != null)
    	{
			emailEditText.setText("");
			passwordEditText.setText("");
    	}
    }
    
    /**
     * loginButton is cast to Button, so the layout's login view must be a Button.
     */
    private void resetLoginButton()
	{
		if (loginButton != null)
		{
			loginButton.setEnabled(true);
			((Button)loginButton).setText(getResources().getString(R.string.label_button_login));
		}
	}
    
    private void makeLoginWaitButton()
	{
		if (loginButton != null)
		{
			loginButton.setEnabled(false);
			((Button)loginButton).setText(getResources().getString(R.string.label_button_wait));
		}
	}
    
    /**
     * Enables the login button only while both fields hold at least one character; it is attached
     * on phones only.
     */
    private TextWatcher loginTextWatcher = new TextWatcher()
	{
	    public void afterTextChanged(Editable s)
	    {
	    	if(emailEditText != null &&
	    	   emailEditText.length() > 0 &&
	    	   passwordEditText != null &&
	    	   passwordEditText.length() > 0)
	    	{
	    		if(loginButton != null)
	    		{
	    			loginButton.setEnabled(true);
	    		}
	    	}
	    	else
	    	{
	    		if(loginButton != null)
	    		{
	    			loginButton.setEnabled(false);
	    		}
	    	}
	    }

	    public void beforeTextChanged(CharSequence s, int start, int count, int after)
	    {
	    }

	    public void onTextChanged(CharSequence s, int start, int before, int count)
	    {
	    }
	};
}
