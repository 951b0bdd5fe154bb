/*
 * Stand-in for the support mediarouter-v7 MediaRouteButton (the library is not served here): a
 * real View (so layouts inflate it) that draws its remote indicator and, when clicked, shows the
 * dialog factory's chooser dialog when no route of its selector is selected, else the controller
 * dialog, through the host FragmentActivity's support FragmentManager.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.AttributeSet;
import android.view.View;

public class MediaRouteButton extends View {

    private static final String CHOOSER_FRAGMENT_TAG = "android.support.v7.mediarouter:MediaRouteChooserDialogFragment";
    private static final String CONTROLLER_FRAGMENT_TAG = "android.support.v7.mediarouter:MediaRouteControllerDialogFragment";

    private final MediaRouter mRouter;
    private MediaRouteSelector mSelector;
    private MediaRouteDialogFactory mDialogFactory = MediaRouteDialogFactory.getDefault();
    // replaced by the app through reflection (utils.Utils.setRemoteIndicatorDrawable)
    private Drawable mRemoteIndicator;

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRouter = MediaRouter.getInstance(context);
        setClickable(true);
        setFocusable(true);
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        // A null selector is stored here and later makes a click show nothing; the support
        // library's MediaRouteButton rejects null with IllegalArgumentException.
        mSelector = selector;
    }

    public void setDialogFactory(MediaRouteDialogFactory factory) {
        mDialogFactory = factory;
    }

    @Override
    public boolean performClick() {
        // the click listener (if any) runs first
        boolean handled = super.performClick();
        return showDialog() || handled;
    }

    private boolean showDialog() {
        FragmentActivity activity = getActivity();
        // Without a FragmentActivity host this stub returns false, where the library throws
        // IllegalStateException.
        if (activity == null || mSelector == null) {
            return false;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.findFragmentByTag(CHOOSER_FRAGMENT_TAG) != null || fm.findFragmentByTag(CONTROLLER_FRAGMENT_TAG) != null) {
            return false;
        }
        MediaRouter.RouteInfo route = mRouter.getSelectedRoute();
        if (route.isDefault() || !route.matchesSelector(mSelector)) {
            MediaRouteChooserDialogFragment chooser = mDialogFactory.onCreateChooserDialogFragment();
            chooser.setRouteSelector(mSelector);
            chooser.show(fm, CHOOSER_FRAGMENT_TAG);
        } else {
            mDialogFactory.onCreateControllerDialogFragment().show(fm, CONTROLLER_FRAGMENT_TAG);
        }
        return true;
    }

    private FragmentActivity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight();
        int height = getPaddingTop() + getPaddingBottom();
        if (mRemoteIndicator != null) {
            width += Math.max(0, mRemoteIndicator.getIntrinsicWidth());
            height += Math.max(0, mRemoteIndicator.getIntrinsicHeight());
        }
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRemoteIndicator != null) {
            mRemoteIndicator.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            mRemoteIndicator.draw(canvas);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mRemoteIndicator != null) {
            mRemoteIndicator.setState(getDrawableState());
            invalidate();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who) || who == mRemoteIndicator;
    }
}
