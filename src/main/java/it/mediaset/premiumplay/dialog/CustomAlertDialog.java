/*
 * Alert dialog with an optional title, an optional message and one or two buttons, laid out
 * vertically or horizontally according to a flag; an error flag recolours the message. Callers
 * build it through makeDialog, which only forwards its arguments to the long constructor. The
 * constructor stores the values, and onCreate applies them when the dialog is first shown. A
 * button click calls the matching CustomAlertDialogListener method, if a listener was given, and
 * then dismisses the dialog. When the message equals one particular data-model string, the
 * negative button gets a smaller text size.
 */
package it.mediaset.premiumplay.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.data.ServerDataManager;

public class CustomAlertDialog extends Dialog {

    private Context context;

    private String title;
    private String textMessage;
    private boolean cancelable;
    private boolean withButtons;
    private boolean positiveAndNegativeButtons;

    private String positiveMessageButton;
    private String negativeMessageButton;

    private int windowGravity;

    /**
     * Create CustomAlert alert with vertical buttons
     */
    private boolean verticalButtons;

    /**
     * Select style to warning message or error
     */
    private boolean isError;

    private CustomAlertDialogListener listener;

    /**
     * A class with empty methods rather than an interface, so callers override only what they
     * handle; the no-connection dialogs in DialogUtils leave onNegativeButtonPressed empty.
     */
    public static class CustomAlertDialogListener {
        public void onPositiveButtonPressed() {
        }

        public void onNegativeButtonPressed() {
        }
    }

    /**
     * Leaves every option at its default, so onCreate uses the horizontal layout with gravity 0
     * and no text or buttons.
     */
    public CustomAlertDialog(Context context) {
        super(context);
        this.context = context;
    }

    public CustomAlertDialog(Activity context, String title, String textMessage, boolean cancelable, boolean withButtons, boolean positiveAndNegativeButtons, String
            positiveMessageButton, String negativeMessageButton, int windowGravity, boolean verticalButtons, boolean isError, CustomAlertDialogListener listener) {

        super(context);
        this.context = context;
        this.title = title;
        this.textMessage = textMessage;
        this.cancelable = cancelable;
        this.withButtons = withButtons;
        this.positiveAndNegativeButtons = positiveAndNegativeButtons;

        this.positiveMessageButton = positiveMessageButton;
        this.negativeMessageButton = negativeMessageButton;

        this.windowGravity = windowGravity;
        this.verticalButtons = verticalButtons;
        this.isError = isError;

        this.listener = listener;

    }


    /**
     * Factory only: it returns a new dialog that is not yet shown, and the caller must call
     * show().
     */
    public static CustomAlertDialog makeDialog(Activity context, String title, String textMessage, boolean cancelable, boolean withButtons, boolean
            positiveAndNegativeButtons, String positiveMessageButton, String negativeMessageButton, int windowGravity, boolean verticalButtons, boolean isError,
                                               CustomAlertDialogListener listener) {

        return new CustomAlertDialog(context, title, textMessage, cancelable, withButtons, positiveAndNegativeButtons, positiveMessageButton, negativeMessageButton,
                windowGravity, verticalButtons, isError, listener);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requested before setContentView, the order Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(windowGravity);

        // Only the horizontal layout gets a transparent window background; the vertical layout
        // keeps the theme's background.
        if (verticalButtons) {
            setContentView(R.layout.custom_dialog_vertical_buttons_layout);
        } else {
            setContentView(R.layout.custom_dialog_horizontal_buttons_layout);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // This governs outside touches only. setCancelable is never called, so back keeps the
        // dialog's default cancel behaviour unless a key listener consumes it, as DialogUtils does
        // on phones.
        if (cancelable) {
            setCanceledOnTouchOutside(true);
        } else {
            setCanceledOnTouchOutside(false);
        }

        TextView titleTextView = (TextView) findViewById(R.id.title_message);
        if (title != null && titleTextView != null) {
            titleTextView.setText(title);
            titleTextView.setVisibility(View.VISIBLE);
        }

        TextView messageTextView = (TextView) findViewById(R.id.text_message);
        if (textMessage != null && messageTextView != null) {
            messageTextView.setText(textMessage);
            messageTextView.setVisibility(View.VISIBLE);
            // The error style paints the message with a red_dark background and white text;
            // otherwise the layout's colours stay.
            if (isError) {
                messageTextView.setBackgroundColor(context.getResources().getColor(R.color.red_dark));
                messageTextView.setTextColor(context.getResources().getColor(R.color.white));
            }
        }

        if (withButtons) {

            // The font is read from the assets each time onCreate runs with buttons, and it is
            // applied to each visible button.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");

            Button positiveButton = (Button) findViewById(R.id.positive_button);

            if (positiveButton != null) {
                positiveButton.setText(positiveMessageButton);
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setTypeface(typeface);

                //In case only positive button is present
                if (!positiveAndNegativeButtons) {
                    // Requires a LinearLayout parent; weight 2 lets the lone positive button take
                    // the space that would otherwise be split with the negative button.
                    LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
                    p.weight = 2;
                    positiveButton.setLayoutParams(p);
                }

                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener runs before dismiss; with no listener, the button only
                        // dismisses.
                        if (listener != null) {
                            listener.onPositiveButtonPressed();
                        }
                        dismiss();
                    }
                });
            }


            if (positiveAndNegativeButtons) {
                Button negativeButton = (Button) findViewById(R.id.negative_button);

                // The message is compared with a string fetched from the shared data model; on an
                // exact match, the negative label is set to size 14 in scaled pixels, the default
                // unit of setTextSize.
                if (textMessage != null && negativeButton != null
                        && textMessage.equals(ServerDataManager.getInstance().getDataModel().getStringProperty("message.info.application.3g.vodafone"))) {
                    negativeButton.setTextSize(14);
                }

                // The label and click handler are attached only when the layout has this view; a
                // null negativeMessageButton is passed as it is to setText.
                if (negativeButton != null) {
                    negativeButton.setText(negativeMessageButton);
                    negativeButton.setTypeface(typeface);
                    negativeButton.setVisibility(View.VISIBLE);

                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onNegativeButtonPressed();
                            }
                            dismiss();
                        }
                    });
                }
            }

        }
    }
}
