/*
 * Route chooser dialog in the CastDialog style that lists only the routes Cast.routeAllowed
 * accepts, with discovery limited by the manager's route selector. Picking a row selects that
 * route in MediaRouter, reports it to the listener and dismisses the dialog. getDialogWidth sizes
 * the window from the fixed-width dimension resources, chosen by screen orientation.
 */
package it.mediaset.premiumplay.cast.mediaroutedialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.MediaRouteChooserDialog;
import android.support.v7.media.MediaRouter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.cast.CastDevice;

import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.cast.Cast;
import it.mediaset.premiumplay.cast.CastManager;
import it.mediaset.premiumplay.cast.mediaroutedialog.adapter.ChooserDialogAdapter;

import java.util.ArrayList;
import java.util.List;

public class CustomChooserDialog extends MediaRouteChooserDialog {

    private MediaRouter mMediaRouter;
    private MediaRouter.Callback mRouterCallback;
    private ChooserDialogAdapter mAdapter;
    private CastDevice mSelectedDevice;
    private Context mContext;
    private CustomDialogFactory.CustomCastingDialogListener mListenerChooser;
    private CastManager mCastManager;

    public CustomChooserDialog(Context context) {
        super(context);
        mContext = context;
    }

    public CustomChooserDialog(Context context, CustomDialogFactory.CustomCastingDialogListener listenerChooser) {
        super(context, R.style.CastDialog);
        mContext = context;
        mCastManager = CastManager.getInstance();
        mListenerChooser = listenerChooser;
        mMediaRouter = MediaRouter.getInstance(mContext);
        // The selector taken from the manager limits which routes the base dialog discovers.
        setRouteSelector(mCastManager.getMediaRouteSelector()
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list is built once in onCreate from the router's current routes; routes that appear
        // later are not added.
        List<MediaRouter.RouteInfo> routes = new ArrayList<>();
        for (MediaRouter.RouteInfo route : mMediaRouter.getRoutes()) {
            if (Cast.routeAllowed(route)) {
                routes.add(route);
            }
        }

        // With no allowed route the custom layout is not set and the base dialog's own content is
        // kept.
        if (!routes.isEmpty()) {
            setContentView(R.layout.cast_chooser_dialog);

            ListView listview = (ListView) findViewById(R.id.listview_device);
            mAdapter = new ChooserDialogAdapter(mContext, routes);
            listview.setAdapter(mAdapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // The route is selected in the router before the listener hears of it, and the
                    // dialog closes last.
                    MediaRouter.RouteInfo route = mAdapter.getItem(position);
                    mMediaRouter.selectRoute(route);
                    mListenerChooser.onSelectedDevice(route);
                    dismiss();
                }
            });

            // The width is applied after the custom content is set; the height wraps the list.
            getWindow().setLayout(getDialogWidth(mContext), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Portrait means width below height, so a square screen counts as landscape. A fraction
     * resource is taken as a share of the screen width: for example, 0.8 on 1080 pixels gives 864.
     * A dimension resource is converted to pixels with the metrics, and any other type falls back
     * to WRAP_CONTENT.
     */
    public static int getDialogWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // the fixed dialog width depends on the screen orientation
        boolean isPortrait = metrics.widthPixels < metrics.heightPixels;
        TypedValue value = new TypedValue();
        context.getResources().getValue(isPortrait
                        ? R.dimen.mr_dialog_fixed_width_minor
                        : R.dimen.mr_dialog_fixed_width_major, value, true);
        if (value.type == TypedValue.TYPE_FRACTION) {
            return (int) value.getFraction(metrics.widthPixels, metrics.widthPixels);
        } else if (value.type == TypedValue.TYPE_DIMENSION) {
            return (int) value.getDimension(metrics);
        } else {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }
}
