/*
 * Stand-in for the support mediarouter-v7 MediaRouteChooserDialog (the library is not served
 * here): lists the routes that match its selector (the default route left out) in a ListView
 * (id android.R.id.list) and selects the one tapped, then closes. It scans while shown.
 */
package android.support.v7.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class MediaRouteChooserDialog extends Dialog {

    private final MediaRouter mRouter;
    private final List<MediaRouter.RouteInfo> mRoutes = new ArrayList<>();
    private MediaRouteSelector mSelector;
    private ArrayAdapter<String> mAdapter;

    private final MediaRouter.Callback mCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            refreshRoutes();
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
            refreshRoutes();
        }
    };

    public MediaRouteChooserDialog(Context context) {
        this(context, 0);
    }

    public MediaRouteChooserDialog(Context context, int theme) {
        super(context, theme);
        mRouter = MediaRouter.getInstance(context);
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        mSelector = selector;
        refreshRoutes();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Cast to");
        ListView listView = new ListView(getContext());
        listView.setId(android.R.id.list);
        mAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mRouter.selectRoute(mRoutes.get(position));
                dismiss();
            }
        });
        setContentView(listView);
        refreshRoutes();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mRouter.addCallback(mSelector, mCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
        refreshRoutes();
    }

    @Override
    protected void onStop() {
        mRouter.removeCallback(mCallback);
        super.onStop();
    }

    private void refreshRoutes() {
        if (mAdapter == null) {
            return;
        }
        mRoutes.clear();
        mAdapter.clear();
        for (MediaRouter.RouteInfo route : mRouter.getRoutes()) {
            // This stub lists every non-default route matching the selector in the router's order,
            // and a null selector matches all; the library's chooser also leaves out disabled
            // routes and sorts the list by name.
            if (!route.isDefault() && (mSelector == null || route.matchesSelector(mSelector))) {
                mRoutes.add(route);
                mAdapter.add(route.getName());
            }
        }
    }
}
