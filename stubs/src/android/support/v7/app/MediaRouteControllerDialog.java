/*
 * Stand-in for the support mediarouter-v7 MediaRouteControllerDialog (the library is not served
 * here): shows the selected route's name, the media control view a subclass provides, and a
 * "Stop casting" button (id android.R.id.button1) that unselects the route and closes.
 */
package android.support.v7.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class MediaRouteControllerDialog extends Dialog {

    private final MediaRouter mRouter;

    public MediaRouteControllerDialog(Context context) {
        this(context, 0);
    }

    public MediaRouteControllerDialog(Context context, int theme) {
        super(context, theme);
        mRouter = MediaRouter.getInstance(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(mRouter.getSelectedRoute().getName());
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        View mediaControlView = onCreateMediaControlView(savedInstanceState);
        if (mediaControlView != null) {
            layout.addView(mediaControlView);
        }
        Button stopButton = new Button(getContext());
        stopButton.setId(android.R.id.button1);
        stopButton.setText("Stop casting");
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRouter.unselect(MediaRouter.UNSELECT_REASON_STOPPED);
                dismiss();
            }
        });
        layout.addView(stopButton);
        setContentView(layout);
    }

    /**
     * A subclass's view of media controls for the dialog's body; none by default.
     */
    public View onCreateMediaControlView(Bundle savedInstanceState) {
        return null;
    }
}
