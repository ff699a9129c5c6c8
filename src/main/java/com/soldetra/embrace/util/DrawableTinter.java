/*
 * Tints drawables through DrawableCompat, either loaded from a resource id or as given; a null
 * drawable is returned unchanged.
 */
package com.soldetra.embrace.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

public class DrawableTinter {

    public static Drawable getTintedDrawableRes(int color, int resourceId, Resources resources) {
        return tintDrawable(color, resources.getDrawable(resourceId));
    }

    public static Drawable tintDrawable(int color, Drawable drawable) {
        if(drawable != null) {
            Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
            // Mutating keeps the tint off other drawables loaded from the same resource, which
            // would otherwise share its state.
            drawable.mutate();
            DrawableCompat.setTint(wrappedDrawable, color);

            return wrappedDrawable;
        }
        return drawable;
    }


}
