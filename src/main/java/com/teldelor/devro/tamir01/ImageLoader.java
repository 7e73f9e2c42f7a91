/*
 * Static helper that loads a drawable resource by id and shows it in the given ImageView; the
 * private constructor keeps it from being instantiated.
 */
package com.teldelor.devro.tamir01;

import android.content.res.Resources;
import android.widget.ImageView;

/** Sets a screen's background picture. */
public final class ImageLoader {
    private ImageLoader() {
    }

    public static void loadImage(ImageView imageView, Resources resources, int drawableId) {
        imageView.setImageDrawable(resources.getDrawable(drawableId));
    }
}
