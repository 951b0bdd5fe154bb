/*
 * Caches Typefaces loaded from the assets' fonts folder, keyed by file name, in one static table.
 * Repeated requests for the same font then reuse one Typeface instead of reloading the asset.
 */
package it.mediaset.premiumplay.widget;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/*
 * TypeFaceProvider.java
 *
 * Contains code that will be used by all text-based controls
 */

public class TypeFaceProvider
{

    /**
     * 4 is only the initial capacity, and the table grows as more fonts are requested.
     */
    private static Hashtable<String, Typeface> sTypeFaces = new Hashtable<String, Typeface>(4);

    public static Typeface getTypeFace(Context context, String font_type)
    {
        Typeface tempTypeface = sTypeFaces.get(font_type);

        if (tempTypeface == null)
        {
            // Only a cache miss reaches the assets, and the result is stored for later calls with
            // the same name.
            tempTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + font_type);
            sTypeFaces.put(font_type, tempTypeface);
        }

        return tempTypeface;
    }

}
