/*
 * Builds a dialog with no title bar from the cold_start_close_dialog layout. Constructor flags
 * switch on its optional title, message, one or two buttons and animated loading image. The long
 * constructor only stores the settings, and onCreate applies them, so they must be given before
 * the dialog is first shown. Each button calls the listener, if there is one, and then dismisses
 * the dialog. The key listener consumes every key, so the only ways out are the buttons or, when
 * cancelable is set, a touch outside.
 */
package it.mediaset.premiumplay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.mediaset.premiumplay.R;

public class ColdStartCloseDialog extends Dialog {

    private Context context;

    private String title;
    private String textMessage;
    /**
     * Affects only cancelling on an outside touch; back is consumed by the key listener either
     * way.
     */
    private boolean cancelable;
    private boolean withLoading;
    private boolean withButtons;
    /**
     * When false, only the positive button appears, and its LinearLayout weight is raised to 2.
     */
    private boolean positiveAndNegativeButtons;

    private String positiveMessageButton;
    private String negativeMessageButton;

    private int windowGravity;
    @SuppressWarnings("unused")
	private boolean isTablet;

    private ColdStartCloseDialogListener listener;

    /**
     * Button callbacks; both must be implemented, and each runs before the dialog dismisses
     * itself.
     */
    public interface ColdStartCloseDialogListener {
        public void onPositiveButtonPressed();

        public void onNegativeButtonPressed();
    }

    /**
     * Leaves every option at its default: gravity 0, and no title, message, buttons or loading
     * image.
     */
    public ColdStartCloseDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ColdStartCloseDialog(Context context, int theme, String title, String textMessage, boolean cancelable, boolean withLoading, boolean withButtons, boolean positiveAndNegativeButtons, String positiveMessageButton, String negativeMessageButton, int windowGravity, ColdStartCloseDialogListener listener) {
        super(context, theme);
        this.context = context;
        this.title = title;
        this.textMessage = textMessage;
        this.cancelable = cancelable;
        this.withLoading = withLoading;
        this.withButtons = withButtons;
        this.positiveAndNegativeButtons = positiveAndNegativeButtons;

        this.positiveMessageButton = positiveMessageButton;
        this.negativeMessageButton = negativeMessageButton;

        this.windowGravity = windowGravity;

        this.listener = listener;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(windowGravity);
        setContentView(R.layout.cold_start_close_dialog);
        // Replaces the theme's window background with transparency, so only the inflated layout
        // paints.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // swallow every key, including back
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                return true;
            }
        });

        // setCanceledOnTouchOutside(true) also makes the dialog cancelable, but back still never
        // cancels it because the key listener consumes the key first.
        if (cancelable) {
            setCanceledOnTouchOutside(true);
        } else {
            setCanceledOnTouchOutside(false);
        }

        TextView titleTextView = (TextView) findViewById(R.id.title);
        // The view is filled and made visible only when the text is non-null and the layout has
        // the view.
        if (title != null && titleTextView != null) {
            titleTextView.setText(title);
            titleTextView.setVisibility(View.VISIBLE);
        }

        TextView messageTextView = (TextView) findViewById(R.id.text_message);
        if (textMessage != null && messageTextView != null) {
            messageTextView.setText(textMessage);
            messageTextView.setVisibility(View.VISIBLE);
        }

        if (withButtons) {

            // The font is read from the assets on every onCreate that shows buttons, and both
            // buttons use it.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");

            Button positiveButton = (Button) findViewById(R.id.positive_button);

            if (positiveButton != null) {
                positiveButton.setText(positiveMessageButton);
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setTypeface(typeface);

                //In case only positive button is present
                if (!positiveAndNegativeButtons) {
                    // The cast needs the button's parent to be a LinearLayout; weight 2 gives the
                    // single button the row share that the two buttons would otherwise split.
                    LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
                    p.weight = 2;
                    positiveButton.setLayoutParams(p);
                }

                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener runs first, while the dialog is still showing; dismiss
                        // follows in every case, including when the listener is null.
                        if (listener != null) {
                            listener.onPositiveButtonPressed();
                        }
                        dismiss();
                    }
                });

            }

            // The negative button is configured only when both buttons are requested; otherwise it
            // keeps the visibility the layout gives it.
            if (positiveAndNegativeButtons) {
                Button negativeButton = (Button) findViewById(R.id.negative_button);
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

        if (withLoading) {
            // There is no null check here: with withLoading set, the layout must contain this
            // ImageView, and its drawable must be an AnimationDrawable for the cast below.
            ImageView loading = (ImageView) findViewById(R.id.cold_start_loading_layer);
            loading.setVisibility(View.VISIBLE);
            AnimationDrawable animation = (AnimationDrawable) loading.getDrawable();
            // The animation is started here and never stopped by this class.
            animation.start();
        }


    }


}
