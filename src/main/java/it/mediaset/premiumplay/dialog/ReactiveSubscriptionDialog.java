/*
 * Shows a dialog offering to reactivate the user's subscription, with its texts taken from string
 * properties of the shared data model. Clicking the confirm button hides the button, shows loading
 * and sends a reactivation request. The handler stored in mHandler then reacts to the success or
 * failure message. In both cases it requests the profile again, hides loading, dismisses the
 * dialog and calls the listener given to the constructor.
 */
package it.mediaset.premiumplay.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.params.ReactiveSubscriptionParams;

public class ReactiveSubscriptionDialog extends BaseDialogFragment {
    public static final String TAG = "ReactiveSubscriptionDialog";

    /**
     * The listener is called after either outcome of the request, so it must not be null.
     */
    public ReactiveSubscriptionDialog(ReactiveSubscriptionDialogListener listener){
        this.listener = listener;
    }


    private View closeButton;
    private TextView reactiveButton;

    private TextView reactive_redText;
    private TextView reactive_subscription_Text;
    public ReactiveSubscriptionDialogListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Failure takes the same path as success: the profile is reloaded and the
                    // listener is called. The only difference is that the button is re-enabled and
                    // shown again before the dialog is dismissed.
                    case Constants.Message.REACTIVE_SUBSCRIPTION_FAILED:
                        //Request The profile
                        getServerDataManager().requestGetProfile();
                        //stop loading
                        hideLoading();
                        reactiveButton.setEnabled(true);
                        reactiveButton.setVisibility(View.VISIBLE);
                        //Dismiss the dialog
                        dismiss();
                        listener.onReactiveSubscriptionLoaded();
                        break;
                    case Constants.Message.REACTIVE_SUBSCRIPTION_LOADED:
                        //Request The profile
                        getServerDataManager().requestGetProfile();
                        //stop loading
                        hideLoading();
                        //Dismiss the dialog
                        dismiss();
                        listener.onReactiveSubscriptionLoaded();
                        break;
                }
            }
        };

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.reactive_subscription_dialog);

        closeButton = dialog.findViewById(R.id.reactive_dialog_close_button);
        reactiveButton = (TextView) dialog.findViewById(R.id.reactive_confirm_button);
        // Each label is a string property of the shared data model. The subscription text joins
        // two properties with one space; for example, "A" and "B" give "A B".
        reactiveButton.setText(ServerDataManager.getInstance().getDataModel().getStringProperty("message.info.reactivesubscription.reactive"));
        reactive_redText = (TextView) dialog.findViewById(R.id.reactive_redText);
        reactive_redText.setText(ServerDataManager.getInstance().getDataModel().getStringProperty("message.info.reactivesubscription.redMessage"));
        reactive_subscription_Text = (TextView) dialog.findViewById(R.id.reactive_subscription_Text);
        reactive_subscription_Text.setText(ServerDataManager.getInstance().getDataModel().getStringProperty("message.info.reactivesubscription.purpleSubscription")+ " " +ServerDataManager.getInstance().getDataModel().getStringProperty("message.info.reactivesubscription.purpleSubscriptionType"));

        reactiveButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Disabling and hiding the button stops a second request while one is running;
                // only the failure path shows it again.
                reactiveButton.setEnabled(false);
                reactiveButton.setVisibility(View.GONE);
                showLoading();

                ReactiveSubscriptionParams params = new ReactiveSubscriptionParams();
                // The request carries the app channel constant and the fixed item type
                // "Subscription".
                params.setChannel(Constants.CHANNEL);
                params.setItemType("Subscription");
                getServerDataManager().requestReactiveSubscription(params);

            }
        });

        // Closing with this button does not call the listener; only a reply message does.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return dialog;
    }

    /**
     * Called right after the dialog is dismissed, once the reactivation request has finished,
     * whether it succeeded or failed.
     */
    public interface ReactiveSubscriptionDialogListener{
        public void onReactiveSubscriptionLoaded();
    }

}
