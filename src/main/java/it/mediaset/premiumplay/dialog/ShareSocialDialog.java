/*
 * A bottom-anchored dialog without a title bar that offers sharing of one content item. The
 * Facebook button hands that item to the hosting activity's share method and then closes the
 * dialog, and the cancel button just closes it. Each button is wired only if the layout contains
 * it.
 */
package it.mediaset.premiumplay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.activity.BaseFragmentActivity;
import it.mediaset.premiumplay.data.model.GenericData;

public class ShareSocialDialog extends Dialog {

    private Context context;
    private ShareSocialDialogListener listener;
    private GenericData  content;

    public ShareSocialDialog(Context context, GenericData content) {
        super(context);
        this.context = context;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      
      super.onCreate(savedInstanceState);
      
      // The title feature must be requested before setContentView, since a window cannot change
      // its features once content is added.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().setGravity(Gravity.BOTTOM);
      setContentView(R.layout.share_dialog_layout);
      
      setCanceledOnTouchOutside(true);

      Button facebookButton = (Button) findViewById(R.id.facebook_button);
      if (null != facebookButton) {
        facebookButton.setText("Condividi su Facebook");
        // The dialog's context must be a BaseFragmentActivity, or this cast fails when the button
        // is tapped; the dialog closes after handing the content over.
        facebookButton.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            ((BaseFragmentActivity)context).shareFacebook(content);
            dismiss();
          }
        });
      }

      Button tweeterButton = (Button) findViewById(R.id.tweeter_button);
      if (null != tweeterButton) {
        tweeterButton.setText("Condividi su Tweeter");
        tweeterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
      }

      Button cancelButton = (Button) findViewById(R.id.cancel_button);
      if (null != cancelButton) {
        cancelButton.setText("Annulla");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
      }
    }
  
    
    public interface ShareSocialDialogListener  {
        void onFacebookButtonPressed();
        void onTweetButtonPressed();
    }
}
