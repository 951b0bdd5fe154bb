package it.mediaset.premiumplay.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.RadioButton;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.data.ServerDataManager;

public class InfinityRadioButton extends RadioButton {
	
	private String propertyName;
	
	public InfinityRadioButton(Context context) {
		super(context);
		init();
	}

	public InfinityRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public InfinityRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The XML tag names the server property that supplies the text. Without a tag the button
		// keeps its XML text and registers no listener.
		propertyName = (String)getTag();
		if(propertyName != null) {
 			ServerDataManager.getInstance().addPropertiesBaseMessageListener(propertiesHandler);
 			this.setText(ServerDataManager.getInstance().getDataModel().getStringProperty(propertyName));
		}
	}
	
    @Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A button re-attached after detaching registers again, so it keeps receiving property
		// updates.
		if(propertyName != null) {
			ServerDataManager.getInstance().removePropertiesBaseMessageListener(propertiesHandler);
			ServerDataManager.getInstance().addPropertiesBaseMessageListener(propertiesHandler);
		}
	}

    @Override
	protected void onDetachedFromWindow() {
    	ServerDataManager.getInstance().removePropertiesBaseMessageListener(propertiesHandler);
		super.onDetachedFromWindow();
	}

	/**
	 * Field initialisers run before the constructor calls init, so the handler exists when it is
	 * registered. It is bound to the thread that constructs the view.
	 */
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
