/*
 * Confirms the purchase of a priced offer. It takes the first SolutionOfferPriceData, shows its
 * price according to the user's first cluster, and collects the purchase PIN unless the PIN is
 * remembered. It then sends a PurchaseItemPGW request, and the handler in mHandler processes the
 * purchase and reset-PIN replies. The phone layout opens the terms page in the ViewAnimator from a
 * container row and uses the back key to return from it. The tablet layout switches pages with
 * radio tabs and shows errors and the reset-PIN notice inline.
 */
package it.mediaset.premiumplay.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.activity.BaseFragmentActivity;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.model.SolutionOfferPriceData;
import it.mediaset.premiumplay.data.objects.BaseAbstractLoggingRow;
import it.mediaset.premiumplay.data.params.PurchaseItemPGWParams;
import it.mediaset.premiumplay.data.params.ResetPinParams;
import it.mediaset.premiumplay.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PurchaseDialog extends BaseDialogFragment
{

	public static final String TAG = "PurchaseDialog";

	private View closeButton;
	private View forgotPinArrowImageView;
	private View tacArrowImageView;
	private View confirmButton;

	private TextView titleTextView;
	private TextView priceTextDiscount;
	private TextView tacTextView;
	private TextView dialogTitleTextView;
	private TextView purchase_dialog_label1;
	private TextView purchase_dialog_insert_pass_label;
	private TextView priceText;
	private TextView forgotPinTextView;
	private TextView invalidDataLabel;

	private RelativeLayout mPurchaseDialogTacContainer;
	private RelativeLayout mPurchaseDialogForgotPinContainer;

	private EditText passwordEditText;

	private CheckBox savePasswordCheckBox;

	private ViewAnimator viewAnimator;

	private RadioGroup tabsRadioGroup;

	private SolutionOfferPriceData solutionOfferPriceData;

	private GenericData videoData;

	private boolean isTablet;

	private Dialog dialog;

	/**
	 * set price data
	 * 
	 * @param solutionOfferPriceList
	 */
	public PurchaseDialog(ArrayList<SolutionOfferPriceData> solutionOfferPriceList)
	{
		super();
		// Only the first offer price is used, and the list must not be empty or get(0) throws.
		solutionOfferPriceData = solutionOfferPriceList.get(0);
	}

	/**
	 * set price data and content data
	 * 
	 * @param solutionOfferPriceList
	 * @param videoData
	 */
	public PurchaseDialog(ArrayList<SolutionOfferPriceData> solutionOfferPriceList, GenericData videoData)
	{
		super();
		solutionOfferPriceData = solutionOfferPriceList.get(0);
		this.videoData = videoData;
	}

	/**
	 * Set just before the purchase request and read on success to log how long the request took.
	 */
	long startTime;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		isTablet = getResources().getBoolean(R.bool.isTablet);

		mHandler = new Handler()
		{

			@Override
			public void handleMessage(Message msg)
			{
				switch( msg.what )
				{
					// purchase succeeded
					case Constants.Message.PURCHASE_ITEM_PGW_LOADED:
						long endtime = System.currentTimeMillis();
						// Logs a purchase profiling row with the offer id and the start and end
						// times.
						Utils.addProfilingLogging(Constants.USER_ENABLED_LOGGING_TYPES.LOGGING_TYPES.PROFILING, BaseAbstractLoggingRow.LOGGING_EVENT_TYPES.PURCHASE, solutionOfferPriceData.getSo_id(), "", "", startTime, endtime, "", "");
						((BaseFragmentActivity)getActivity()).hideLoading();
						dismiss();
						break;
					// purchase failed
					case Constants.Message.PURCHASE_ITEM_PGW_FAILED:

						// The confirm button was hidden and disabled when clicked, and it is
						// restored here so the user can retry.
						confirmButton.setEnabled(true);
						confirmButton.setVisibility(View.VISIBLE);
						((BaseFragmentActivity)getActivity()).hideLoading();
						String errorCode = "";
						// A null msg.obj becomes an empty error code for decodeMessageError. If
						// that returns null, nothing is shown and the user only gets the confirm
						// button back.
						if((String) msg.obj != null){
							errorCode = (String) msg.obj;
						}
						String messageError = getServerDataManager().decodeMessageError(Constants.getPurchaseItemPGW(), errorCode);
						if(messageError != null)
						{
							// Tablets show the error inline. On phones the alert's OK also
							// dismisses the purchase dialog.
							if(isTablet)
							{
								invalidDataLabel.setText(messageError);
								invalidDataLabel.setVisibility(View.VISIBLE);
							}
							else
							{
								CustomAlertDialog.makeDialog(getActivity(), null, messageError, false, true, false, "OK", null, Gravity.CENTER, false, true, new CustomAlertDialog.CustomAlertDialogListener() 
								{
									@Override
									public void onPositiveButtonPressed()
									{
										dismiss();
									}
									@Override
									public void onNegativeButtonPressed() {
									}
								}).show();
							}
						}
						break;

					// PIN reset requested
					case Constants.Message.RESET_PIN_LOADED:

						// Tablets replace the forgot-PIN row with the reset-PIN notice. Phones
						// show an alert built from the "message.info.resetPin" property, with no
						// listener.
						if(isTablet)
						{
							dialog.findViewById(R.id.purchase_dialog_forgot_pin_layout).setVisibility(View.GONE);
							dialog.findViewById(R.id.purchase_dialog_reset_pin_layout).setVisibility(View.VISIBLE);
						}
						else
						{
							CustomAlertDialog.makeDialog(getActivity(), null, getDataModel().getPropertiesList().get("message.info.resetPin"), false, true, false, "OK", null, Gravity.CENTER, false, false, null).show();
						}
						break;
				}
			}
		};

		final Dialog dialog = new Dialog(getActivity());
		// The dialog is stored in a field so the handler can look up views in the reset-PIN case.
		// The final local is the one the listeners below capture.
		this.dialog = dialog;
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(R.layout.purchase_dialog);
		// Back-key handling is attached only on phones, where the terms page is reached from the
		// container row rather than through tabs.
		if(!isTablet)
			dialog.setOnKeyListener(backButtonKeyListener);
		closeButton = dialog.findViewById(R.id.purchase_dialog_close_button);
		tabsRadioGroup = (RadioGroup) dialog.findViewById(R.id.purchase_dialog_tabs_radiogroup);
		viewAnimator = (ViewAnimator) dialog.findViewById(R.id.purchase_dialog_viewanimator);
		purchase_dialog_label1 = (TextView) dialog.findViewById(R.id.purchase_dialog_label1);
		invalidDataLabel = (TextView) dialog.findViewById(R.id.purchase_dialog_invalid_data_label);
		dialogTitleTextView = (TextView) dialog.findViewById(R.id.popup_title_text_view);

		if(!isTablet)
		{
			mPurchaseDialogTacContainer = (RelativeLayout) dialog.findViewById(R.id.purchase_dialog_tac_container);
			mPurchaseDialogForgotPinContainer = (RelativeLayout) dialog.findViewById(R.id.purchase_dialog_forgot_pin_container);

			if(mPurchaseDialogTacContainer != null)
			{
				mPurchaseDialogTacContainer.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Child 1 is the terms page. The close button is hidden there, so the back
						// key handled by backButtonKeyListener is the way back.
						viewAnimator.setDisplayedChild(1);
						dialogTitleTextView.setText("CONDIZIONI DI ACQUISTO");
						closeButton.setVisibility(View.GONE);
					}
				});
			}

			if(mPurchaseDialogForgotPinContainer != null)
			{
				mPurchaseDialogForgotPinContainer.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// The reset-PIN request carries only the channel, and its reply reaches
						// the handler as RESET_PIN_LOADED.
						ResetPinParams param = new ResetPinParams();
						param.setChannel(Constants.getChannel());
						ServerDataManager.getInstance().requestResetPin(param);
					}
				});
			}
		}

		titleTextView = (TextView) dialog.findViewById(R.id.purchase_dialog_title);
		priceTextDiscount = (TextView) dialog.findViewById(R.id.purchase_dialog_price_discount);
		purchase_dialog_insert_pass_label = (TextView) dialog.findViewById(R.id.purchase_dialog_insert_pass_label);
		priceText = (TextView) dialog.findViewById(R.id.purchase_dialog_price);

		if(!isTablet)
		{
			if(videoData != null && videoData.getContentTitle() != null)
			{
				titleTextView.setText(videoData.getContentTitle().toUpperCase());
				titleTextView.setVisibility(View.VISIBLE);
			}
		}

		// The pattern "#0.00" gives at least one integer digit and two decimals, so 5 becomes
		// "5.00" and 0.5 becomes "0.50". The decimal separator follows the default locale.
		DecimalFormat df = new DecimalFormat("#0.00");
		
		String priceCategoryDescription;
		if(solutionOfferPriceData.getPriceCategoryDescription() != null)
		{
			try
			{
				priceCategoryDescription=df.format(Double.parseDouble(solutionOfferPriceData.getPriceCategoryDescription()));
			}catch (Exception e) 
			{
				e.printStackTrace();
				priceCategoryDescription=solutionOfferPriceData.getPriceCategoryDescription();
			}
		}

		String itemPrice;
		try
		{
			// If formatting throws, the raw double text is used instead, for example "4.9".
			itemPrice=df.format(solutionOfferPriceData.getItemPrice());
		}catch (Exception e) 
		{
			e.printStackTrace();
			itemPrice=String.valueOf(solutionOfferPriceData.getItemPrice());
		}
		
		String discountedPrice;
		try
		{
			discountedPrice=df.format(solutionOfferPriceData.getDiscountedPrice());
		}catch (Exception e) 
		{
			e.printStackTrace();
			discountedPrice=String.valueOf(solutionOfferPriceData.getDiscountedPrice());
		}
		
		// The first cluster decides how the price is shown, and the cluster list must not be
		// empty. EXSUBSCRIBER shows the full price with "." turned into ",", so "4.99" becomes
		// "4,99". SUBSCRIBER shows the discounted price with the full price struck through. Any
		// other cluster leaves both price views as in the layout.
		if( getDataModel().getUser().getClusterList().get(0).getClusterName().equalsIgnoreCase("EXSUBSCRIBER") )
		{
			priceText.setVisibility(View.VISIBLE);
			priceText.setText("Prezzo \u20AC " + itemPrice.replace(".", ",")); // €
		}

		if( getDataModel().getUser().getClusterList().get(0).getClusterName().equalsIgnoreCase("SUBSCRIBER") )
		{
			priceTextDiscount.setVisibility(View.VISIBLE);
			priceTextDiscount.setText("Prezzo \u20AC " + discountedPrice + "*"); 
			priceText.setPaintFlags(priceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			// The struck-through original price is written only when it is positive. Otherwise
			// priceText keeps its layout text, though with the strike flag set.
			if(solutionOfferPriceData.getItemPrice() > 0){
				priceText.setText(" anzich\u00e8  \u20AC " + itemPrice);
			}
			purchase_dialog_label1.setText(getDataModel().getStringProperty("message.info.detailpage.areaC.promoPriceNote"));
		}

		passwordEditText = (EditText) dialog.findViewById(R.id.purchase_dialog_password_edittext);

		// On phones the watcher enables confirm from the PIN text. On tablets no watcher is
		// attached, so the button starts in its layout state.
		if(!isTablet)
		{
			if(passwordEditText != null)
				passwordEditText.addTextChangedListener( pinTextWatcher );
		}

		savePasswordCheckBox = (CheckBox) dialog.findViewById(R.id.purchase_dialog_remember_pass_checkbox);
		confirmButton = dialog.findViewById(R.id.purchase_dialog_confirm_button);
		tacTextView = (TextView) dialog.findViewById(R.id.purchase_dialog_tac);

		if(!isTablet)
		{
			tacArrowImageView = dialog.findViewById(R.id.purchase_dialog_tac_click);
		}

		if(isTablet)
		{
			forgotPinArrowImageView = dialog.findViewById(R.id.purchase_dialog_forgot_pin_click);
			forgotPinArrowImageView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					ResetPinParams param = new ResetPinParams();
					param.setChannel(Constants.getChannel());
					ServerDataManager.getInstance().requestResetPin(param);
				}
			});
		}

		closeButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				dismiss();
			}
		});

		if(isTablet)
			tabsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
			{

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId)
				{
					switch( checkedId )
					{
						case R.id.purchase_dialog_tab0:
							viewAnimator.setDisplayedChild(0);
							break;
						case R.id.purchase_dialog_tab1:
							viewAnimator.setDisplayedChild(1);
							break;
					}
				}
			});

		// With a remembered PIN, the PIN entry, the checkbox and the label are hidden and confirm
		// is enabled. The request below then omits the PIN fields.
		if(getDataModel().getUser().getRememberPurchasePin().equalsIgnoreCase("Y"))
		{
			passwordEditText.setVisibility(View.GONE);
			savePasswordCheckBox.setVisibility(View.GONE);
			if(purchase_dialog_insert_pass_label != null)
			{
				purchase_dialog_insert_pass_label.setVisibility(View.GONE);
			}
			confirmButton.setEnabled(true);
		}

		confirmButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// A request is sent only when a PIN was typed or the PIN is remembered; otherwise
				// the click does nothing.
				if( !passwordEditText.getText().toString().equalsIgnoreCase("") || getDataModel().getUser().getRememberPurchasePin().equalsIgnoreCase("Y") )
				{
					// Hiding and disabling the button blocks duplicate requests while one is
					// pending. The failure case restores it.
					confirmButton.setEnabled(false);
					confirmButton.setVisibility(View.GONE);
					// "N" is stored only when the box is unchecked and no PIN is remembered. A
					// remembered PIN stores "Y" whatever the checkbox says.
					if(!savePasswordCheckBox.isChecked() && !getDataModel().getUser().getRememberPurchasePin().equalsIgnoreCase("Y"))
					{
						getDataStore().storePurchasePin("purchasePin", "N");
					}
					else
					{
						getDataStore().storePurchasePin("purchasePin", "Y");
					}
					PurchaseItemPGWParams params = new PurchaseItemPGWParams();
					params.setChannel(Constants.CHANNEL);
					params.setItemID(solutionOfferPriceData.getSo_id());
					params.setItemType("VOD");

					if(!getDataModel().getUser().getRememberPurchasePin().equalsIgnoreCase("Y")){
						params.setRememberPin(savePasswordCheckBox.isChecked() ? "Y" : "N");
						params.setSecurityPin(passwordEditText.getText().toString());
					}

					// Taken immediately before the request so the logged duration covers only the
					// server call.
					startTime = System.currentTimeMillis();
					getServerDataManager().requestPurchaseItemPGW(params);
					((BaseFragmentActivity)getActivity()).showLoading();
				}
			}
		});

		return dialog;
	}

	/**
	 * The back key is consumed only when the terms page is shown: it returns to page 0 and
	 * restores the title and the close button. On page 0 it returns false, so the dialog's default
	 * back handling runs.
	 */
	private DialogInterface.OnKeyListener backButtonKeyListener = new DialogInterface.OnKeyListener()
	{
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		{

			boolean result = false;

			if(keyCode == KeyEvent.KEYCODE_BACK)
			{

				if(viewAnimator.getDisplayedChild() == 1)
				{

					viewAnimator.setDisplayedChild(0);
					dialogTitleTextView.setText("CONFERMA ACQUISTO");
					closeButton.setVisibility(View.VISIBLE);

					result = true;
				}
			}

			return result;
		}
	};

	/**
	 * The watcher is created with the fragment, before the views exist, hence the null checks.
	 * Only afterTextChanged acts: confirm is enabled for any non-empty PIN and disabled when the
	 * field is emptied.
	 */
	private TextWatcher pinTextWatcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			if(confirmButton != null)
			{
				if(passwordEditText != null && passwordEditText.length() > 0)
				{
					confirmButton.setEnabled(true);
				}
				else
				{
					confirmButton.setEnabled(false);
				}
			}
		}
	};
}
