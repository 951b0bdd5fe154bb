/*
 * Keeps the image hidden and, each time a new drawable is set, reveals a companion layer and runs
 * an ExpandCollapseAnimation on this view. The view starts GONE. setLayerToShow must be called
 * before any setImageDrawable, because setImageDrawable uses the layer directly.
 */
package it.mediaset.premiumplay.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import it.mediaset.premiumplay.utils.ExpandCollapseAnimation;

/**
 * Se arriva una nuova immagine fa partire l'animazione di c_expand
 * 
 */
public class LoadExpandImageView extends ImageView {
    
    private View layerToShow;

    public LoadExpandImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LoadExpandImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadExpandImageView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Starts GONE. Only the expand animation started in setImageDrawable brings the image into
        // play.
        this.setVisibility(View.GONE);
    }

    /**
     * Set quando si setta una variazione c_dell'immagine
     * 
     * @param drawable
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        this.setVisibility(View.GONE);
        // Requires a layer already passed to setLayerToShow. The layer becomes visible on every
        // image change, not just the first.
        layerToShow.setVisibility(View.VISIBLE);

        ExpandCollapseAnimation expandAnimation = new ExpandCollapseAnimation(this, 500);
        this.startAnimation(expandAnimation);
    }

    public void setLayerToShow(View layerToShow) {
        this.layerToShow = layerToShow;
        // Hidden right away, so the layer stays out of sight until the first image arrives.
        this.layerToShow.setVisibility(View.GONE);
    }
}
