/*
 * Text view that applies the bold OpenSans font from the assets, fetched through
 * TypeFaceProvider's shared cache, whichever constructor is used.
 */
package it.mediaset.premiumplay.widget;

import android.content.Context;
import android.util.AttributeSet;

public class OpenSansBoltTextView extends InfinityTextView
{
    public OpenSansBoltTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public OpenSansBoltTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public OpenSansBoltTextView(Context context)
    {
        super(context);
        init();
    }

    private void init()
    {
        // Skipped in the layout editor preview, where the font is not loaded.
        if (!isInEditMode()) {
            setTypeface(TypeFaceProvider.getTypeFace(getContext(), "OpenSans-Bold.ttf"));
        }
    }
}
