package it.mediaset.premiumplay.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.data.ServerDataManager;

/**
 * TextView whose text comes from the data-model property named by its tag. It is the base class
 * for the font-specific text views.
 */
public class InfinityTextView extends TextView {
	
	private String propertyName;
	
	public InfinityTextView(Context context) {
		super(context);
		init();
	}

	public InfinityTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public InfinityTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The text is read at construction and again when the base properties arrive. Edit mode is skipped so layout previews never call
	 * ServerDataManager, and a view without a tag keeps its XML text.
	 */
	private void init() {
		propertyName = (String)getTag();
		if(propertyName != null && !isInEditMode()) {
			ServerDataManager.getInstance().addPropertiesBaseMessageListener(propertiesHandler);
 			this.setText(ServerDataManager.getInstance().getDataModel().getStringProperty(propertyName));
		}
	}
	
    @Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A view re-attached after detaching registers again, so it keeps receiving property
		// updates.
		if(propertyName != null && !isInEditMode()) {
			ServerDataManager.getInstance().removePropertiesBaseMessageListener(propertiesHandler);
			ServerDataManager.getInstance().addPropertiesBaseMessageListener(propertiesHandler);
		}
	}

    @Override
	protected void onDetachedFromWindow() {
		ServerDataManager.getInstance().removePropertiesBaseMessageListener(propertiesHandler);
		super.onDetachedFromWindow();
	}

	private Handler propertiesHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // This is where you do your work in the UI thread.
            // Your worker tells you in the message what to do.
            switch (msg.what) {
            case Constants.Message.GET_PROPERTIES_LOADED: // base properties set: reload the text
            	setText(ServerDataManager.getInstance().getDataModel().getStringProperty(propertyName));
            	break;
            default:
            	break;
            }
        }
    };
}
