/*
 * Builder creates the view, writes the target and title fields directly, and build adds it over
 * the decor view. onDraw takes the target's screen point minus this view's own screen offset as
 * the circle centre. It then fills everything outside the circle with the dim colour and writes
 * the title lines below the circle. Every click ends in hide, which detaches the view from its
 * parent.
 */
package it.mediaset.premiumplay.discretix.secureplayer.player.views.custom.showcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import it.mediaset.premiumplay.discretix.secureplayer.player.views.custom.showcaseview.targets.Target;

/**
 * Full-screen hint overlay: the screen is dimmed except for a circle around the target, and the
 * title is written below it. A tap hides the overlay (after the click listener has run). With
 * singleShot the hint is shown only once per id, remembered in the app's preferences.
 */
public class ShowcaseView extends View {

    private static final String PREFS_SHOWCASE = "showcase_internal";
    /**
     * ARGB partly transparent black, so the screen shows through the dim.
     */
    private static final int DIM_COLOUR = 0xB3000000;

    private Target target;
    private String contentTitle;
    private boolean shouldCentreText;
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    ShowcaseView(Context context) {
        super(context);
        dimPaint.setColor(DIM_COLOUR);
        textPaint.setColor(Color.WHITE);
        // 18 scaled pixels, so the size follows the user's font scale.
        textPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        setClickable(true);
        // Calls super directly, bypassing the override below, so a plain tap just hides the
        // overlay.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    public void setShouldCentreText(boolean shouldCentreText) {
        this.shouldCentreText = shouldCentreText;
        invalidate();
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // Wraps the listener so hide always runs after it. A null listener only hides.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                hide();
            }
        });
    }

    public void hide() {
        // Does nothing when the view is not attached, as with a single-shot hint already shown.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no target, the circle sits at the centre of the view.
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        float radius = 48 * getResources().getDisplayMetrics().density;
        if (target != null) {
            int[] location = new int[2];
            // The target gives screen coordinates. Subtracting this view's screen origin turns
            // point (300,500) with the view at (0,75) into (300,425).
            getLocationOnScreen(location);
            Point point = target.getPoint();
            x = point.x - location[0];
            y = point.y - location[1];
        }
        path.reset();
        path.addCircle(x, y, radius, Path.Direction.CW);
        // Inverse fill paints everything outside the circle, leaving it as a clear hole.
        path.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(path, dimPaint);

        if (contentTitle != null) {
            textPaint.setTextAlign(shouldCentreText ? Paint.Align.CENTER : Paint.Align.LEFT);
            // Left-aligned text starts at the circle's left edge, clamped to 0.
            float textX = shouldCentreText ? getWidth() / 2f : Math.max(0, x - radius);
            // The first baseline is 1.5 text sizes below the circle's bottom, and each later line
            // is 1.2 text sizes lower.
            float lineY = y + radius + textPaint.getTextSize() * 1.5f;
            for (String line : contentTitle.split("\n")) {
                canvas.drawText(line, textX, lineY, textPaint);
                lineY += textPaint.getTextSize() * 1.2f;
            }
        }
    }

    /**
     * Builds the overlay and puts it over the activity's content.
     */
    public static class Builder {

        private final Activity activity;
        private final ShowcaseView showcaseView;
        /**
         * -1 means not single-shot; any other id, 0 included, enables it.
         */
        private long singleShotId = -1;

        public Builder(Activity activity, boolean useNewStyle) {
            this.activity = activity;
            this.showcaseView = new ShowcaseView(activity);
        }

        public Builder setTarget(Target target) {
            showcaseView.target = target;
            return this;
        }

        public Builder setContentTitle(String title) {
            showcaseView.contentTitle = title;
            return this;
        }

        public Builder singleShot(long shotId) {
            singleShotId = shotId;
            return this;
        }

        /**
         * Takes the text colour from the style.
         */
        public Builder setStyle(int theme) {
            // Falls back to white when the style has no textColor.
            TypedArray styled = activity.obtainStyledAttributes(theme, new int[] { android.R.attr.textColor });
            showcaseView.textPaint.setColor(styled.getColor(0, Color.WHITE));
            styled.recycle();
            return this;
        }

        /**
         * A single-shot hint that was already shown is returned without being added.
         */
        public ShowcaseView build() {
            // The flag is written before the view is added, so the hint counts as shown even if it
            // is never tapped.
            if (singleShotId != -1) {
                SharedPreferences prefs = activity.getSharedPreferences(PREFS_SHOWCASE, Context.MODE_PRIVATE);
                // For example, id 3 gives the key "hasShot3".
                String key = "hasShot" + singleShotId;
                if (prefs.getBoolean(key, false)) {
                    // Returned without being attached, so calling hide on it does nothing.
                    return showcaseView;
                }
                prefs.edit().putBoolean(key, true).apply();
            }
            ((ViewGroup) activity.getWindow().getDecorView()).addView(showcaseView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return showcaseView;
        }
    }
}
