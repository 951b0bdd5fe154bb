/*
 * Check box whose label is a string property from ServerDataManager's data model, keyed by the
 * view's tag. The handler is registered with ServerDataManager and, on GET_PROPERTIES_LOADED,
 * reloads the label. The view registers in init and again on attach (remove then add), and
 * unregisters on detach. A view without a tag never registers and keeps its own text.
 */
package it.mediaset.premiumplay.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.CheckBox;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.data.ServerDataManager;

public class PremiumPlayCheckBox extends CheckBox {

    private String propertyName;
    /**
     * A Handler built without a Looper runs on the thread that created the view.
     */
    private Handler propertiesHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Other message codes are ignored.
            switch (msg.what) {
            case Constants.Message.GET_PROPERTIES_LOADED:
                PremiumPlayCheckBox.this.setText(ServerDataManager.getInstance().getDataModel()
                        .getStringProperty(propertyName));
                break;

            default:
                break;
            }
        }
    };

    public PremiumPlayCheckBox(Context context) {
        super(context);
        init();
    }

    public PremiumPlayCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PremiumPlayCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        // Read in the constructor, so only a tag set at inflation (android:tag) counts. The
        // Context-only constructor gets null here.
        propertyName = (String) getTag();
        if (propertyName != null) {
            ServerDataManager.getInstance().addPropertiesBaseMessageListener(propertiesHandler);
            this.setText(ServerDataManager.getInstance().getDataModel()
                    .getStringProperty(propertyName));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (propertyName != null) {
            // Removing first keeps the handler from being registered twice, since init may already
            // have added it.
            ServerDataManager.getInstance().removePropertiesBaseMessageListener(propertiesHandler);
            ServerDataManager.getInstance().addPropertiesBaseMessageListener(propertiesHandler);
            // Re-reads the property so a value that changed while detached shows up.
            this.setText(ServerDataManager.getInstance().getDataModel()
                    .getStringProperty(propertyName));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // rimuovere il listener
        ServerDataManager.getInstance().removePropertiesBaseMessageListener(propertiesHandler);

        super.onDetachedFromWindow();
    }

}
