/*
 * Builds a configurable modal dialog whose message, optional checkbox, two buttons and close "X"
 * are set through setters before the dialog is shown, then read once in onCreateDialog. The
 * constructors fix cancel behaviour and the killondismiss flag. A wrapper listener on each button
 * clears that flag before delegating, and dismiss() clears it too. So onDismiss broadcasts the
 * close-app intent only when the dialog closes some other way, such as a cancel, while the flag is
 * still set. Extra constructors switch on an alternate two-button row whose handlers are bound
 * last in onCreateDialog.
 */
package it.mediaset.premiumplay.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.widget.GeometricBoldCondensedTextView;

public class GenericDialog extends BaseDialogFragment{
	public static final String TAG = "GenericDialog";

	/**
	 * When true, a touch outside the dialog cancels it; applied in onCreateDialog.
	 */
	boolean canceledOnTouchOutside; 
	/**
	 * Applied to both the Dialog and the fragment in onCreateDialog, so back-key cancelling
	 * follows the same rule.
	 */
	boolean cancellable;
	/**
	 * When false, the close button is hidden and no handler is attached to it.
	 */
	boolean xpresent; 

	private ImageView closeButton;
	private TextView messageTextView;
	private CheckBox checkBox;
	private TextView highlightedButton;
	private TextView normalButton;

	private ViewGroup leftButtonContainer;
	private ViewGroup rightButtonContainer;

	private String message; 
	private int messageResId;
	/**
	 * Only its nullness is checked: any non-null value turns on the alternate "Ok"/"Annulla" row
	 * with the fixed external link.
	 */
	private String isForRegistered;

	private int checkboxResId;
	private CompoundButton.OnCheckedChangeListener checkboxListener;
	private int highlightResId;
	private View.OnClickListener highlightListener;
	private int normalResId;
	private View.OnClickListener normalListener;
	private View.OnClickListener xListener;

	/**
	 * Set only by the five-argument boolean constructor; when true, onCreateDialog shows the
	 * alternate button row with a data-model link.
	 */
	private boolean isVodafoneClient;
    
	//kill on dismiss
	boolean killondismiss=false;

	/**
	 * Set only by the listener constructor; when non-null, it takes over both alternate-row
	 * buttons, and the layout must contain that row because no null checks are made there.
	 */
	private GenericDialogListener listener;

	/**
	 * Only this constructor and the two that extend it set killondismiss from an argument; the
	 * others leave it false.
	 */
	public GenericDialog(boolean _canceledOnTouchOutside, boolean _cancellable,boolean _xpresent,boolean _killondismiss) {

		canceledOnTouchOutside = _canceledOnTouchOutside;
		cancellable = _cancellable;
		xpresent = _xpresent;
		killondismiss = _killondismiss;

		// The application logger may not be usable at this point, so a failure falls back to the
		// platform log.
		try{
			InfinityApplication.log.d("BaseDialogFragment init killondismiss["+killondismiss+"]");
		}catch(Exception ex){
			Log.d("app.label.filters.tags", "BaseDialogFragment init killondismiss["+killondismiss+"]"+"ex");
		}
	}

	public GenericDialog(boolean _canceledOnTouchOutside, boolean _cancellable,boolean _xpresent,boolean _killondismiss, boolean isVodafoneClient) {

		canceledOnTouchOutside = _canceledOnTouchOutside;
		cancellable = _cancellable;
		xpresent = _xpresent;
		killondismiss = _killondismiss;

		try{
			InfinityApplication.log.d("BaseDialogFragment init killondismiss["+killondismiss+"]");
		}catch(Exception ex){
			Log.d("app.label.filters.tags", "BaseDialogFragment init killondismiss["+killondismiss+"]"+"ex");
		}

		this.isVodafoneClient = isVodafoneClient;
	}
	
	public GenericDialog(boolean _canceledOnTouchOutside, boolean _cancellable,boolean _xpresent,boolean _killondismiss, String isForRegistered) {

		canceledOnTouchOutside = _canceledOnTouchOutside;
		cancellable = _cancellable;
		xpresent = _xpresent;
		killondismiss = _killondismiss;

		try{
			InfinityApplication.log.d("BaseDialogFragment init killondismiss["+killondismiss+"]");
		}catch(Exception ex){
			Log.d("app.label.filters.tags", "BaseDialogFragment init killondismiss["+killondismiss+"]"+"ex");
		}

		this.isForRegistered = isForRegistered;
	}


	/**
	 * Not cancellable and no outside-touch cancel, so the user must use the X or one of the
	 * listener's buttons.
	 */
	public GenericDialog(GenericDialogListener listener){
		this.listener = listener;
		canceledOnTouchOutside = false;
		cancellable = false;
		xpresent = true;
	}
	/**
	 * Default values:
	 * canceledOnTouchOutside true
	 * cancellable true
	 * xpresent true (X button present)
	 */
	public GenericDialog() {
		super();

		canceledOnTouchOutside = true;
		cancellable = true;
		xpresent = true;
	}

	/**
	 * Create a pre-set No Connection dialog
	 * @return a No Connection dialog
	 */
	public static GenericDialog getNoConnDialog(){
		// Neither cancellable nor closable by X, so the caller must dismiss it in code; it does
		// not close the app on dismiss.
		return new GenericDialog(false, false, false,false);
	}
	/**
	 * Create a pre-set 3G dialog
	 * @return a 3G dialog
	 */
	public static GenericDialog get3gDialog(){
		// Closable by back key or outside touch, but shows no X.
		return new GenericDialog(true, true, false,false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Builds a plain Dialog instead of inflating a fragment view, so setters called after this
		// point have no effect on the shown dialog.
		Dialog dialog =  new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(R.layout.generic_dialog);
		closeButton = (ImageView) dialog.findViewById(R.id.generic_dialog_close_button);
		messageTextView = (TextView) dialog.findViewById(R.id.generic_dialog_message_textview);
		checkBox = (CheckBox) dialog.findViewById(R.id.generic_dialog_checkbox);
		highlightedButton = (TextView) dialog.findViewById(R.id.generic_dialog_highlighted_button);
		normalButton = (TextView) dialog.findViewById(R.id.generic_dialog_normal_button);
		
		leftButtonContainer = (ViewGroup) dialog.findViewById(R.id.leftButtonContainer);
		rightButtonContainer = (ViewGroup) dialog.findViewById(R.id.rightButtonContainer);


		// A string message wins over a resource id; with neither set, the layout's own text stays.
		if (message != null ){
			messageTextView.setText(message);
		}
		else if (messageResId != 0){
			messageTextView.setText(messageResId);
		}

		// The checkbox appears only with a listener, and checkboxResId must then be a valid string
		// resource because setText(int) throws for an unknown id.
		if (checkboxListener != null){
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setText(checkboxResId);
			checkBox.setOnCheckedChangeListener(checkboxListener);
		}
		else{
			checkBox.setVisibility(View.GONE);
		}

		if (highlightListener != null){
			leftButtonContainer.setVisibility(View.VISIBLE);
			highlightedButton.setVisibility(View.VISIBLE);
			highlightedButton.setText(highlightResId);
			// The wrapper clears killondismiss before calling the caller's listener; it does not
			// dismiss the dialog itself.
			highlightedButton.setOnClickListener(new CustomHighlightClickListener());
		}
		else{
			leftButtonContainer.setVisibility(View.GONE);
			
			highlightedButton.setVisibility(View.GONE);
		}

		if (normalListener != null){
			rightButtonContainer.setVisibility(View.VISIBLE);
			normalButton.setVisibility(View.VISIBLE);
			normalButton.setText(normalResId);
			normalButton.setOnClickListener(new CustomNormalClickListener());
		}
		else{
			rightButtonContainer.setVisibility(View.GONE);
			normalButton.setVisibility(View.GONE);
		}

		// With a custom X listener, the wrapper only clears the flag and delegates, so that
		// listener is responsible for dismissing.
		if (xpresent){
			if (xListener != null){
				closeButton.setOnClickListener(new CustomXClickListener());
			}
			else{
				closeButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						killondismiss=false;
						GenericDialog.this.dismiss();						
					}
				});
			}
		}
		else{
			closeButton.setVisibility(View.GONE);
		}
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		dialog.setCancelable(cancellable);
		// The fragment's cancelable setting is applied to its dialog again when the fragment
		// starts, so setting only the dialog would be overwritten.
		setCancelable(cancellable);

		boolean isTablet = getResources().getBoolean(R.bool.isTablet);

		// Phones fill the screen with the dialog window; tablets keep the layout's own size.
		if (!isTablet){
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}

		if(isVodafoneClient){

			GeometricBoldCondensedTextView linkVodafoneButton = (GeometricBoldCondensedTextView) dialog.findViewById(R.id.generic_dialog_link_vodafone_button);
			GeometricBoldCondensedTextView closeVodafoneButton = (GeometricBoldCondensedTextView) dialog.findViewById(R.id.generic_dialog_vodafone_close_button);
			LinearLayout vodafone_layout = (LinearLayout) dialog.findViewById(R.id.generic_dialog_vodafone_layout);

			// The views are looked up defensively, so a layout without the alternate row just
			// skips this block.
			if(vodafone_layout != null && linkVodafoneButton!=null && closeVodafoneButton != null){
				vodafone_layout.setVisibility(View.VISIBLE);
				linkVodafoneButton.setText("Controlla Consumi");
				closeVodafoneButton.setText("Chiudi");

				// Hides the highlighted button even if setButtonHighlighted set it up above, so
				// the alternate row replaces it.
				highlightedButton.setVisibility(View.GONE);

				linkVodafoneButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismissing first clears killondismiss, so opening the browser never
						// triggers the close-app broadcast.
						GenericDialog.this.dismiss();
						String linkUrl =  getDataModel().getStringProperty("app.externalurl.vodafone");
						startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(linkUrl)));
					}
				});

				closeVodafoneButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						GenericDialog.this.dismiss();
					}
				});


			}
		}

		if(isForRegistered != null){
			GeometricBoldCondensedTextView linkButton = (GeometricBoldCondensedTextView) dialog.findViewById(R.id.generic_dialog_link_vodafone_button);
			// This local shadows the closeButton field; the field still refers to the X image.
			GeometricBoldCondensedTextView closeButton = (GeometricBoldCondensedTextView) dialog.findViewById(R.id.generic_dialog_vodafone_close_button);
			LinearLayout vodafone_layout = (LinearLayout) dialog.findViewById(R.id.generic_dialog_vodafone_layout);

			if(vodafone_layout != null && linkButton!=null && closeButton != null){
				vodafone_layout.setVisibility(View.VISIBLE);
				
				linkButton.setBackgroundResource(R.drawable.infinity_btn_orange);
				closeButton.setBackgroundResource(R.drawable.infinity_btn_gray);
				linkButton.setText("Ok");
				closeButton.setText("Annulla");

				highlightedButton.setVisibility(View.GONE);

				linkButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						GenericDialog.this.dismiss();
						String linkUrl =  "http://www.tvservice.example";
						startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(linkUrl)));
					}
				});
				
				closeButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						GenericDialog.this.dismiss();
					}
				});
			}
		}

		
		// Runs last, so its click handlers replace any bound by the two blocks above on the same
		// views.
		if(listener!=null){
			GeometricBoldCondensedTextView linkButton = (GeometricBoldCondensedTextView) dialog.findViewById(R.id.generic_dialog_link_vodafone_button);
			GeometricBoldCondensedTextView closeButton = (GeometricBoldCondensedTextView) dialog.findViewById(R.id.generic_dialog_vodafone_close_button);
			linkButton.setText("Ok");
			closeButton.setText("Annulla");
			LinearLayout vodafone_layout = (LinearLayout) dialog.findViewById(R.id.generic_dialog_vodafone_layout);
			vodafone_layout.setVisibility(View.VISIBLE);
			
			linkButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The callback runs before dismissal, so it still sees the dialog attached to
					// its activity.
					listener.onPositiveButtonPressed();
					GenericDialog.this.dismiss();
				}
			});
			
			closeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onNegativeButtonPressed();
					GenericDialog.this.dismiss();
				}
			});
		}
		
		return dialog;
	}

	/**
	 * Ignored when a string message is also set; both setters must run before the dialog is
	 * created.
	 */
	public void setMessage(int messageResId){
		this.messageResId = messageResId;
	}

	public void setMessage(String message){
		this.message = message;
	}

	public void setCheckBox(int textResId, OnCheckedChangeListener listener){
		this.checkboxResId = textResId;
		this.checkboxListener = listener;
	}

	public void setButtonHighlighted(int textResId, OnClickListener listener){
		this.highlightResId = textResId;
		this.highlightListener = listener;
	}

	public void setButtonNormal(int textResId, OnClickListener listener){
		this.normalResId = textResId;
		this.normalListener = listener;
	}

	/**
	 * Has an effect only when xpresent is true.
	 */
	public void setXListener(View.OnClickListener listener){
		this.xListener = listener;
	}




	/**
	 * Dismisses the dialog
	 */
	@Override
	public void dismiss(){

		InfinityApplication.log.d("BaseDialogFragment dismiss killondismiss["+killondismiss+"]");
		// Clearing the flag before super.dismiss() matters because the base dismissal ends up in
		// onDismiss, which reads it.
		killondismiss=false;
		
		super.dismiss();
	}
	/**
	 * Dismisses the dialog without closing the app
	 */
	public void dismissPopup() {
		InfinityApplication.log.d("BaseDialogFragment dismissPopup killondismiss["+killondismiss+"]");
		killondismiss=false;
		super.dismiss();
	}

	/**
	 * Called when the dialog is dismissed; asks the app to close if killondismiss is still set
	 */ 
	@Override
	public void onDismiss(DialogInterface dialog) {

		InfinityApplication.log.d("BaseDialogFragment onDismiss killondismiss["+killondismiss+"]");
		if (killondismiss){
			  Intent intent = new Intent();
              intent.setAction(Constants.INTENT_CLOSE_APP);
              try{
            	  // A detached fragment has no activity here, and the catch swallows that failure,
            	  // so the broadcast is skipped.
            	  getActivity().sendBroadcast(intent);
              }catch(Exception ex){}
		}


		super.onDismiss(dialog);
	}


	/**
	 * The listener called when clicking on the highlighted button
	 *
	 */
	public class CustomHighlightClickListener implements OnClickListener {

		public void onClick(View v) {
			killondismiss=false;
			if (highlightListener != null){
				highlightListener.onClick(v);
			}
		}
	}

	/**
	 * The listener called when clicking on the normal button
	 *
	 */
	public class CustomNormalClickListener implements OnClickListener {

		public void onClick(View v) {
			killondismiss=false;
			if (normalListener != null){
				normalListener.onClick(v);
			}
		}
	}

	/**
	 * The listener called when clicking on the X button
	 *
	 */
	public class CustomXClickListener implements OnClickListener {

		public void onClick(View v) {
			killondismiss=false;
			if (xListener != null){
				xListener.onClick(v);
			}
		}
	}

	/**
	 * Generic dialog listener with only positive and negative buttons
	 *
	 */
	public interface GenericDialogListener{

		public void onPositiveButtonPressed();

		public void onNegativeButtonPressed();
	}
}
